/*
 * Carries one image replacement: the uri, image, action and target fixed at creation, plus the
 * path, size and error that ReplaceImageLoader fills in.
 */
package com.norvenia.photwo.loaders;

import android.net.Uri;

import com.norvenia.photwo.fragments.RetakeDialog;
import com.norvenia.photwo.model.Size;
import com.norvenia.photwo.model.TwoImage;

public class ReplaceImageRequest {
    public final Uri uri;

    public final TwoImage image;

    /**
     * Null whenever the load failed or produced no file.
     */
    public String path;

    public Size size;

    public Throwable error;

    public final RetakeDialog.ActionType actionType;

    public final RetakeDialog.TargetType targetType;

    ReplaceImageRequest(Uri uri, RetakeDialog.ActionType actionType, RetakeDialog.TargetType targetType, TwoImage image) {
        this.uri = uri;
        this.actionType = actionType;
        this.targetType = targetType;
        this.image = image;
    }
}
