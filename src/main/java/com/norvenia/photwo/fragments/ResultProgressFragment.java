/*
 * Progress dialog with no title that shows a status text and either a determinate or an
 * indeterminate bar, and can forward a cancel to a background service. The status and the
 * interrupt target are kept in the fragment's arguments bundle, so values set before the view
 * exists are shown when onCreateView runs. setInterruptible stores the service class rather than
 * an instance, and cancelling the dialog sends an interrupt to that class through
 * InterruptibleIntentService.
 */
package com.norvenia.photwo.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvenia.photwo.EditorActivity;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.service.InterruptibleIntentService;

public class ResultProgressFragment extends DialogFragment {

    private TextView statusText;
    private ProgressBar progressBar;

    /**
     * A null status shows the unknown-progress string. Progress of zero or less makes the bar
     * indeterminate: 40 shows a determinate bar at 40, while -1 shows a spinning one.
     */
    private void updateStatus(String status, int progress) {
        statusText.setText(status == null ? getString(R.string.progress_unknown): status);
        if (progress > 0) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
        }
        else {
            progressBar.setIndeterminate(true);
        }
    }

    public void setStatus(String message, int progress){
        // When the fragment has no arguments, the values go into a local bundle only, so just the
        // live views below receive them.
        Bundle bundle = getArguments();
        if (bundle == null)
            bundle = new Bundle();
        bundle.putInt("intStatus", progress);
        bundle.putString("textStatus", message);

        // Before onCreateView the views are not there yet; it shows the values from the arguments.
        if (statusText != null) updateStatus(message, progress);
    }

    /**
     * Cancelability is set on every call, but the bundle is touched only when arguments exist.
     * Passing false or a null class removes any stored interrupt target.
     */
    public void setInterruptible(boolean interruptible, Class clazz) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (interruptible && clazz != null) {  //remember class, don't keep instance
                bundle.putSerializable("INTERRUPT", clazz);
            }
            else {
                bundle.remove("INTERRUPT");
            }
        }
        setCancelable(interruptible);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Log.d("UploaderService", "ResultProgressFragment.onCancel()");

        Bundle bundle = getArguments();
        // Only a stored class triggers an interrupt, so a dialog made cancelable without a class
        // just closes.
        if (bundle != null && bundle.containsKey("INTERRUPT")) {
            InterruptibleIntentService.sendInterrupt(getActivity(), (Class) bundle.getSerializable("INTERRUPT"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hosts that are an EditorActivity get the forced-fullscreen translucent theme; all others
        // get the plain translucent one.
        setStyle(STYLE_NO_TITLE, getActivity() instanceof EditorActivity ? R.style.Theme_Dialog_Translucent_ForceFullscreen : R.style.Theme_Dialog_Translucent);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touches outside the dialog do not cancel it, so a stray tap cannot send the interrupt.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.result_processing, container, false);
        statusText = (TextView) view.findViewById(android.R.id.text1);
        progressBar = (ProgressBar) view.findViewById(android.R.id.progress);

        if (getArguments() != null) {
            // A missing progress value defaults to -1, which shows the indeterminate bar.
            int progress =  getArguments().getInt("intStatus", -1);
            String status = getArguments().getString("textStatus");

            updateStatus(status, progress);
        }

        return view;
    }
}
