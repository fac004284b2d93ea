package com.norvenia.photwo.metadata;

/**
 * When a photo was taken and where; a latitude and longitude of 0 mean no location.
 */
public class PhotoMetadata {
    public final long dateTaken;

    /**
     * This is read together with longitude: when both are 0, there is no location.
     */
    public final double latitude;

    public final double longitude;

    public PhotoMetadata(long dateTaken, double latitude, double longitude) {
        this.dateTaken = dateTaken;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
