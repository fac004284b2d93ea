package com.norvenia.photwo.model;

import java.io.InputStream;

/**
 * A JPEG compressed in memory for upload: its bytes as a stream and their count.
 */
public class CompressedImage {
    /**
     * The fields stay null and 0 until the producer fills them.
     */
    public InputStream stream;

    public long size;
}
