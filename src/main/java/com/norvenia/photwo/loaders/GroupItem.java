/*
 * Holds one group's title, ids, and start and end times in range.
 */
package com.norvenia.photwo.loaders;

import java.util.ArrayList;

public class GroupItem {
    public String title;
    public ArrayList<Integer> ids = new ArrayList<>();
    public long[] range;
}
