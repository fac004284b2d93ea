package com.norvenia.photwo.utils;

import com.norvenia.stickers.frames.Frame;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The frames offered for the selfie, in switcher order. The first one is the default. A fully
 * transparent stroke is "no frame".
 */
public class FrameList {
    /**
     * Order is the switcher order, and index 0 is the fallback of FrameUtils.getDefaultFrame.
     * Reordering changes the default.
     */
    public static final List<Frame> FRAMES = Collections.unmodifiableList(Arrays.asList(
            new Frame("2|#ffffffff"),
            new Frame("2|#ff000000"),
            new Frame("4|3|frame_texture_3,1|frame_texture_3_sticker"),
            new Frame("2|#ffe53935"),
            new Frame("2|#ff1e88e5"),
            new Frame("2|#ffffd600"),
            new Frame("2|#00000000")));
}
