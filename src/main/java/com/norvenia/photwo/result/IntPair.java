package com.norvenia.photwo.result;

/**
 * Immutable pair: a becomes first, b becomes second.
 */
public class IntPair {

    public final int first, second;

    public IntPair(int a, int b) {
        this.first = a;
        this.second = b;
    }
}
