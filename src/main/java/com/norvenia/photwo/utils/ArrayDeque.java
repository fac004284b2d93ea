package com.norvenia.photwo.utils;

import java.util.Iterator;

/**
 * The app's own array deque: a ring of slots whose length is always a power of two, so an index
 * wraps with & (length - 1). head is the first element, tail the free slot after the last one.
 */
class ArrayDeque<E> {
    Object[] elements = new Object[16];
    int head;
    int tail;

    /**
     * Adds at the tail, doubling the ring when it becomes full. Null is refused.
     */
    public boolean offer(E e) {
        // A null slot marks emptiness for poll, so null cannot be stored.
        if (e == null) {
            throw new NullPointerException();
        }
        elements[tail] = e;
        tail = (tail + 1) & (elements.length - 1);
        // tail meeting head means the ring is full. It is doubled at once, so after offer a free
        // slot always remains at tail.
        if (tail == head) {
            Object[] grown = new Object[elements.length * 2];
            // For example, with length 16 and head 5, slots 5 to 15 (11 of them) go first, then
            // slots 0 to 4, and tail becomes 16.
            int fromHead = elements.length - head;
            System.arraycopy(elements, head, grown, 0, fromHead);
            System.arraycopy(elements, 0, grown, fromHead, head);
            head = 0;
            tail = elements.length;
            elements = grown;
        }
        return true;
    }

    /**
     * Removes and returns the head element, or null when the deque is empty.
     */
    @SuppressWarnings("unchecked")
    public E poll() {
        E e = (E) elements[head];
        // An empty deque holds null at head, since head then equals tail.
        if (e != null) {
            elements[head] = null;
            head = (head + 1) & (elements.length - 1);
        }
        return e;
    }

    public Iterator<E> iterator() {
        return new DeqIterator(this);
    }

    public Iterator<E> descendingIterator() {
        return new DescendingIterator(this);
    }

    /**
     * Removes the element in slot i by closing the gap from the nearer end. Returns true when the
     * elements after i moved back one slot (tail moved), false when those before it moved forward
     * (head moved).
     */
    boolean delete(int i) {
        int mask = elements.length - 1;
        // front counts the elements before i, back those from i up to tail. For length 16, head
        // 14, tail 3 and i 1, front is 3 and back is 2.
        int front = (i - head) & mask;
        int back = (tail - i) & mask;
        if (front < back) {
            // Moves the earlier elements forward one slot over i, then clears the old head.
            for (int j = i; j != head; j = (j - 1) & mask) {
                elements[j] = elements[(j - 1) & mask];
            }
            elements[head] = null;
            head = (head + 1) & mask;
            return false;
        } else {
            // Moves the later elements back one slot over i, then clears the old last slot.
            for (int j = i; ((j + 1) & mask) != tail; j = (j + 1) & mask) {
                elements[j] = elements[(j + 1) & mask];
            }
            tail = (tail - 1) & mask;
            elements[tail] = null;
            return true;
        }
    }
}
