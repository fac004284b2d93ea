package com.norvenia.photwo;

/**
 * Gets the first look at a back press; onBackPressed is true when it has taken the press.
 */
public interface BackInterceptor {
    /**
     * False leaves the press for the next handler.
     */
    boolean onBackPressed();
}
