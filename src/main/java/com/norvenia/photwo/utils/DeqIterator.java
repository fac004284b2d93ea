/*
 * Walks an ArrayDeque's elements from head toward tail by reading its backing array slot by slot.
 * The end index is fixed to the tail seen at construction. Each step compares that end with the
 * deque's live tail to detect outside changes. remove() deletes the last returned slot through the
 * deque and then adjusts the cursor and end.
 */
package com.norvenia.photwo.utils;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

class DeqIterator implements Iterator {
    private int nextIndex;
    private int endIndex;
    final ArrayDeque deque;
    private int lastReturned;

    DeqIterator(ArrayDeque deque) {
        this.deque = deque;
        this.nextIndex = deque.head;
        this.endIndex = deque.tail;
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
            Object nextValue = this.deque.elements[this.nextIndex];
            // A tail that moved, or an empty slot, means the deque was changed by something other
            // than this iterator.
            if(this.deque.tail != this.endIndex || nextValue == null) {
                throw new ConcurrentModificationException();
            }

            this.lastReturned = this.nextIndex;
            // Masking with length minus one wraps the index and relies on a power-of-two array
            // length; with 16 slots, index 15 steps to 0.
            this.nextIndex = this.nextIndex + 1 & this.deque.elements.length - 1;
            return nextValue;
        }
    }

    @Override
    public void remove() {
        // Only one remove is allowed per call to next(), because lastReturned is reset to -1
        // afterwards.
        if(this.lastReturned < 0) {
            throw new IllegalStateException();
        } else {
            if(this.deque.delete(this.lastReturned)) {
                this.nextIndex = this.nextIndex - 1 & this.deque.elements.length - 1;
                this.endIndex = this.deque.tail;
            }

            this.lastReturned = -1;
        }
    }
}
