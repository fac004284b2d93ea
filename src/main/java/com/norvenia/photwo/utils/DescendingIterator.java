/*
 * Walks an ArrayDeque's elements backward from tail to head by reading its backing array. The end
 * index is fixed to the head seen at construction, and each step compares it with the deque's live
 * head to detect outside changes. remove() deletes the last returned slot through the deque and
 * adjusts the cursor and end depending on delete's result.
 */
package com.norvenia.photwo.utils;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

class DescendingIterator implements Iterator {
    private int nextIndex;
    private int endIndex;
    final ArrayDeque deque;
    private int lastReturned;

    DescendingIterator(ArrayDeque deque) {
        this.deque = deque;
        this.nextIndex = deque.tail;
        this.endIndex = deque.head;
        this.lastReturned = -1;
    }

    @Override
    public boolean hasNext() {
        return this.nextIndex != this.endIndex;
    }

    @Override
    public Object next() {
        if(this.nextIndex == this.endIndex) {
            throw new NoSuchElementException();
        } else {
            // The index is decremented before the read because tail is one past the last element;
            // with 16 slots, index 0 wraps to 15.
            this.nextIndex = this.nextIndex - 1 & this.deque.elements.length - 1;
            Object nextValue = this.deque.elements[this.nextIndex];
            // A head that moved, or an empty slot, is reported as a concurrent modification.
            if(this.deque.head != this.endIndex || nextValue == null) {
                throw new ConcurrentModificationException();
            }

            this.lastReturned = this.nextIndex;
            return nextValue;
        }
    }

    @Override
    public void remove() {
        // lastReturned is -1 before the first next() and after each remove, so a second remove in
        // a row throws.
        if(this.lastReturned < 0) {
            throw new IllegalStateException();
        } else {
            if(!this.deque.delete(this.lastReturned)) {
                this.nextIndex = this.nextIndex + 1 & this.deque.elements.length - 1;
                this.endIndex = this.deque.head;
            }

            this.lastReturned = -1;
        }
    }
}
