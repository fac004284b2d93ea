/*
 * Dialog that lists share targets in a grid: a Facebook item added directly, plus the targets from
 * a ShareList built for single- or multi-image sharing. Picking Facebook hands the parcelled
 * images to a ShareManager. Any other target produces an intent that the host performs if it is an
 * AbsResultActivity. The ShareManager is created in onCreate and receives the fragment's lifecycle
 * callbacks and activity results, and the ShareList is unregistered when the view is destroyed.
 */
package com.norvenia.photwo.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.norvenia.photwo.AbsResultActivity;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.model.ShareImage;
import com.norvenia.photwo.model.ShareList;
import com.norvenia.photwo.model.ShareTargetAdapter;
import com.norvenia.photwo.model.ShareTargetItem;
import com.norvenia.photwo.share2.ShareManager;

import java.util.ArrayList;

public class ShareDialog extends DialogFragment {
    public static final String TAG = ShareDialog.class.getName();

    protected View container;
    protected AdapterView gridView;
    protected ArrayList<ShareImage> shareImages;
    private ShareManager shareManager;

    private ShareList shareList;
    private boolean singleImage = false;

    /**
     * Hosts that are not an AbsResultActivity get nothing. ShareItemClickListener calls this for
     * non-Facebook targets.
     */
    final void deliverResult(Intent intent) {
        if (getActivity() instanceof AbsResultActivity) {
            ((AbsResultActivity) getActivity()).performShare(intent);
        }
    }

    protected void setupViews() {
        showShareGrid();
        ((TextView) container.findViewById(android.R.id.title)).setText(R.string.menu_share);
    }

    protected void setupGrid(AdapterView view, LayoutInflater inflater) {
        Context context = getActivity().getApplicationContext();

        ShareTargetAdapter shareItemAdapter = new ShareTargetAdapter(context, inflater);
        shareItemAdapter.addItem(new ShareTargetItem(R.string.banner_facebook, R.drawable.facebook_icon));

        // Both branches name the same file, so only the singleImage flag tells the two lists
        // apart.
        String shareFileName = singleImage ? "share_image1.xml" : "share_image1.xml";

        shareList = ShareList.getInstance(context, shareFileName, singleImage);
        // If the list returned by getInstance was built for the other image mode, it is reset and
        // fetched again so its mode matches singleImage.
        if (shareList.isSingleImage() != singleImage)
        {
            ShareList.reset();
            shareList =  ShareList.getInstance(context, shareFileName, singleImage);
        }

        Intent testIntent = new Intent(Intent.ACTION_SEND);
        testIntent.setType("text/plain");
        shareList.setQueryIntent(testIntent);

        shareItemAdapter.setShareList(shareList);

        view.setAdapter(shareItemAdapter);
        // The listener holds this dialog and adapter so it can share, deliver intents and dismiss.
        view.setOnItemClickListener(new ShareItemClickListener(this, shareItemAdapter));
    }

    /**
     * Replaces whatever is in the content area with a freshly inflated share layout. setupGrid
     * runs before the layout is added, so the grid already has its adapter when it appears.
     */
    protected void showShareGrid() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup contentRoot = (ViewGroup) container.findViewById(android.R.id.content);
        contentRoot.removeAllViews();
        View v = inflater.inflate(R.layout.result_share, contentRoot, false);

        gridView = (AdapterView) v.findViewById(R.id.grid);
        setupGrid(gridView, inflater);

        contentRoot.addView(v);
    }

    protected void share() { // only pure Facebook share
        shareManager.share(shareImages);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each result to the ShareManager after the default handling.
        shareManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Theme_Dialog_Translucent);

        // Created before any view exists, so the lifecycle methods below find a manager. start
        // receives the saved state.
        shareManager = new ShareManager(this);
        shareManager.start(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = inflater.inflate(R.layout.white_dialog, container, false);

        // Arguments must be present. A missing list, or one holding a single image, counts as
        // single-image mode.
        shareImages = getArguments().getParcelableArrayList("EXTRA_SHARE_LIST");
        singleImage = shareImages == null || shareImages.size() == 1;

        // singleImage must be set before this call, because setupGrid chooses the ShareList by it.
        setupViews();

        return this.container;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shareManager.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with setupGrid, which obtains a list each time the view is created.
        if (shareList != null) {
            shareList.unregisterAll();
            shareList = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        shareManager.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        shareManager.resume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        shareManager.saveState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        shareManager.stop();
    }
}
