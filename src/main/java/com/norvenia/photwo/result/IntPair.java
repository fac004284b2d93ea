/*
 * Exposes two ints as public final fields that the constructor assigns once.
 */
package com.norvenia.photwo.result;

/**
 * Immutable pair of ints.
 */
public class IntPair {

    public final int first, second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
