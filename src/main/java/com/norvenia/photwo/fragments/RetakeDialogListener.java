/*
 * Callback that receives a retake dialog's action and target types together with the chosen image
 * source.
 */
package com.norvenia.photwo.fragments;

public interface RetakeDialogListener {

    void onResultSelected(RetakeDialog.ActionType actionType, RetakeDialog.TargetType targetType, RetakeDialog.ResultType resultType);
}
