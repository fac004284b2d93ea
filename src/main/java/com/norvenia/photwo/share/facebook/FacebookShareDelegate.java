/*
 * Shares images to Facebook with the Session-based SDK. share copies the usable images, then
 * either starts the Uploader service with them or requests publish permission, whose outcome
 * returns through FacebookSessionCallback. The static uploadImages blocks on its batches: it
 * checks and uploads each file as a staging resource, then publishStory posts an Open Graph object
 * plus an action pointing to it, with retries. Results reach the UI only as sticky events posted
 * through ShareManager.
 */
package com.norvenia.photwo.share.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;
import com.facebook.widget.LoginButton;
import com.norvenia.photwo.AbsResultActivity;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.model.ShareImage;
import com.norvenia.photwo.service.Uploader;
import com.norvenia.photwo.share2.ShareDelegate;
import com.norvenia.photwo.share2.ShareErrorListener;
import com.norvenia.photwo.share2.ShareManager;
import com.norvenia.photwo.utils.ImageFileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FacebookShareDelegate implements ShareDelegate {

    /**
     * Shared with FacebookSessionCallback; the permission checks use containsAll against this
     * one-entry list.
     */
    static final List<String> publishPermissions = Arrays.asList("publish_actions");
    /**
     * Empty, so login asks for no read permissions and the loop in hasRequiredPermissions never
     * runs.
     */
    private static final String[] readPermissions = new String[] {};
    private LoginButton loginButton;
    /**
     * Set by start and package-visible so FacebookSessionCallback and FacebookMeCallback can reach
     * the activity and listener.
     */
    Activity activity;
    ShareErrorListener callback;
    /**
     * Created in start; every lifecycle method dereferences it, so start must run first.
     */
    private UiLifecycleHelper uiHelper;
    private Session.StatusCallback statusCallback = new FacebookSessionCallback(this);

    private static void notifyError(Context context, ArrayList<ShareImage> shareImages,
                                    FacebookRequestError error) {
        String message;
        // A missing error type is reported as no connection, the "Invalid parameter" message as a
        // wrong image format, and anything else with the server's own message.
        if (error.getErrorType() == null) {
            message = context.getString(R.string.no_connection);
        } else if (isInvalidParameterError(error)) {
            message = context.getString(R.string.wrong_image_format);
        } else {
            message = error.getErrorMessage();
        }
        ShareManager.postError(shareImages, message);
    }

    private static void publishStory(Context context, ArrayList<ShareImage> shareImages, ArrayList<String> preparedImages, int retried) {
        // Counts failed responses; success is posted only when it stays zero and the thread was
        // not interrupted.
        int errorCount = 0;

        RequestBatch requestBatch = new RequestBatch();

        List<String> photos = new ArrayList<String>(preparedImages.size());
        List<JSONObject> images = new ArrayList<JSONObject>(preparedImages.size());

        // Each staging URI is used twice: in the object's image URL list and as a user_generated
        // image entry on the action.
        for (String preparedImage : preparedImages) {
            GraphObject photo = GraphObject.Factory.create();
            photo.setProperty("url", preparedImage);
            photo.setProperty("user_generated", "true");
            images.add(photo.getInnerJSONObject());
            photos.add(preparedImage);
        }

        OpenGraphObject object = OpenGraphObject.Factory.createForPost("pho_two:photo");
        object.setTitle(context.getString(R.string.share_server_caption));
        object.setImageUrls(photos);

        // No callback is given because the batch runs synchronously and its responses are read
        // below.
        Request objectRequest = Request.newPostOpenGraphObjectRequest(Session.getActiveSession(), object, null);
        objectRequest.setBatchEntryName("object");
        requestBatch.add(objectRequest);

        OpenGraphAction action = OpenGraphAction.Factory.createForPost("pho_two:take");
        // refers to the id returned by the batch entry named "object"
        action.setProperty("photo", "{result=object:$.id}");
        action.setImage(images);
        action.setMessage(context.getString(R.string.share_server_caption));
        action.setExplicitlyShared(true);
        Request actionRequest = Request.newPostOpenGraphActionRequest(Session.getActiveSession(), action, null);
        requestBatch.add(actionRequest);

        Log.d("UploaderService", "FB.executeAndWait requestBatch: " + requestBatch);
        List<Response> responses = requestBatch.executeAndWait();

        for (Response response : responses) {
            Log.d("UploaderService", "FB.onCompleted response: " + response);

            if (Uploader.isThreadInterrupted()) {
                break;
            }

            FacebookRequestError requestError = response.getError();
            if (requestError != null) {
                errorCount++;

                // Only errors other than "Invalid parameter" are retried, at most twice, and each
                // retry resends the whole batch, object and action. Example: a first failure makes
                // retried 1, posts progress 73, sleeps one second and resends; a second failure
                // gives retried 2 and progress 86; a third reaches the else branch and posts the
                // error.
                if (retried < 2 && !isInvalidParameterError(requestError)) {
                    retried++;
                    Log.d("UploaderServiceRetry", "FB.publishStagingUris retrying = " + retried);
                    ShareManager.postProgress(shareImages, 60 + 13 * retried);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // Cancelled while waiting: the flag is set again and no retry is posted.
                        Thread.currentThread().interrupt();
                        break;
                    }
                    publishStory(context, shareImages, preparedImages, retried);
                    // Returning here lets the recursive call alone post success or error for this
                    // share.
                    return;
                } else {
                    notifyError(context, shareImages, requestError);
                    break;
                }
            }
        }

        // On interruption the last response, which belongs to the action request added last, is
        // deleted by its returned id when it succeeded.
        if (Uploader.isThreadInterrupted()) {
            Log.d("UploaderService", "FB.publishStory isInterrupted try to delete ");
            if (responses != null && responses.size() > 0) {
                Response response = responses.get(responses.size() - 1);
                Log.d("UploaderService", "FB.publishStory isInterrupted response=" + response);
                if (response != null && response.getError() == null) {
                    GraphObject graphObject = response.getGraphObject();
                    if (graphObject != null) {
                        String id = (String) graphObject.getProperty("id");
                        Log.d("UploaderService", "FB.publishStagingUris try to delete id=" + id);
                        Request delObjectRequest = Request.newDeleteObjectRequest(Session.getActiveSession(), id, null);
                        delObjectRequest.executeAndWait();
                        Log.d("UploaderService", "FB.publishStagingUris deleted id=" + id);
                    }
                }
            }
        } else if (errorCount == 0) {
            Log.d("UploaderService", "FB.sendSuccess requestBatch");
            ShareManager.postSuccess(shareImages);
        }
    }

    void onSessionStateChanged(Session session, SessionState state, Exception exception) {
    }

    private static boolean isInvalidParameterError(FacebookRequestError requestError) {
        return "Invalid parameter".equals(requestError.getErrorMessage());
    }

    public static boolean uploadImages(Context context, ArrayList<ShareImage> shareImages) {
        Session session = Session.getActiveSession();
        // A null active session passes this check, as does one holding publish_actions; otherwise
        // an error with an empty message is posted and false is returned.
        if (session == null || session.getPermissions().containsAll(publishPermissions)) {
            if (shareImages != null && shareImages.size() > 0) {
                try {
                    ArrayList<String> preparedImages = uploadStagingUris(context, shareImages);
                    // A shortfall means a file was rejected, a request failed, the thread was
                    // interrupted or a response lacked a uri; publishing is skipped and true is
                    // still returned.
                    if (preparedImages.size() != shareImages.size()) {
                        return true;
                    }
                    publishStory(context, shareImages, preparedImages, 0);
                } catch (Throwable e) {
                    Log.d("UploaderService", "FB.publishStory catch Throwable: " + e);
                    e.printStackTrace();
                    ShareManager.postError(shareImages, context.getString(R.string.share_error));
                }
            }
        } else {
            ShareManager.postError(shareImages, "");
            return false;
        }
        return true;
    }

    private static ArrayList<String> uploadStagingUris(Context context, ArrayList<ShareImage> shareImages) throws FileNotFoundException {
        ArrayList<String> preparedImages = new ArrayList<String>(shareImages.size());

        RequestBatch requestBatch = new RequestBatch();

        for (ShareImage shareImage : shareImages) {
            String path = shareImage.getLocal();

            File file = new File(path);

            boolean isFile = file.exists() && file.isFile();
            // Files of 1000 bytes or less are refused; for example an 800-byte file counts as
            // empty.
            boolean nonEmpty = isFile && file.length() > 1000;

            // The first bad file posts a wrong-format error and returns the list, still empty
            // since nothing has been uploaded yet. With three images whose second is bad,
            // uploadImages sees 0 against 3.
            if (!isFile || !nonEmpty || !ImageFileUtils.isJpeg(path)) {
                Log.d("UploaderService",
                        "FB.createStagingUris: problem with file: " + file + "; cause: " +
                                (!file.exists() ? "Not exists" :
                                        !isFile ? "Not a File" :
                                                !nonEmpty ? "Empty file" :
                                                        "Not Jpeg"));
                ShareManager.postError(shareImages, context.getString(R.string.wrong_image_format));
                return preparedImages;
            }
            // Requests are only queued here; all uploads are sent together by the batch below.
            Request request = Request.newUploadStagingResourceWithImageRequest(Session.getActiveSession(), file, null);
            requestBatch.add(request);
        }

        Log.d("UploaderService", "FB.executeAndWait requestBatch: " + requestBatch);
        List<Response> responses = requestBatch.executeAndWait();

        // Staging URIs are collected in response order. An error posts its message and stops, and
        // a response without a "uri" adds nothing, which leaves the list short.
        for (Response response : responses) {
            Log.d("UploaderService", "FB.onCompleted response: " + response);

            if (Uploader.isThreadInterrupted()) {
                break;
            }

            FacebookRequestError requestError = response.getError();
            if (requestError != null) {
                notifyError(context, shareImages, requestError);
                break;
            }

            GraphObject graphObject = response.getGraphObject();
            if (graphObject != null) {
                JSONObject jsonObject = graphObject.getInnerJSONObject();
                if (jsonObject != null && jsonObject.has("uri")) {
                    preparedImages.add(jsonObject.optString("uri"));
                }
            }

            // The same value, 60, is posted after each response, so progress does not advance per
            // image.
            ShareManager.postProgress(shareImages, 60);
        }

        return preparedImages;
    }

    private boolean publishOrRequestPermissions(ArrayList<ShareImage> shareImages) {
        Session session = Session.getActiveSession();
        // With a null session or publish permission granted, the upload is handed to the Uploader
        // service. Otherwise publish permission is requested.
        if (session == null || session.getPermissions().containsAll(publishPermissions)) {
            String message = activity.getString(R.string.share_start);

            // The progress dialog appears only when the host is an AbsResultActivity.
            if (activity instanceof AbsResultActivity) {
                ((AbsResultActivity) activity).showProgressDialog(message, true, Uploader.class);
            }
            Intent intent = new Intent(activity, Uploader.class);
            intent.putExtra("com.norvenia.photwo.NewResultActivity.content", shareImages);
            // The delegate class is passed as an extra alongside the copied images.
            intent.putExtra("USE_FB_SOCIAL_PROVIDER", FacebookShareDelegate.class);
            activity.startService(intent);
            return true;
        } else {
            try {
                // The outcome arrives later through statusCallback; returning false tells
                // ShareManager not to clear its pending images or dismiss its dialog.
                session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this.activity, publishPermissions));
            } catch (Exception e) {
                e.printStackTrace();
                // A user cancel is not reported as an error.
                if (!(e instanceof FacebookOperationCanceledException)) {
                    ShareManager.postError(shareImages, e);
                }
            }
            return false;
        }
    }

    public static void closeSession() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
    }

    public static void closeSessionAsync() {
        new Thread(new CloseSessionTask()).start();
    }

    @Override
    public View createLoginView(Fragment fragment) {
        // The button is built once and reused, with no read permissions; the fragment, when given,
        // is attached to it.
        if (loginButton == null) {
            loginButton = new LoginButton(activity);
            loginButton.setReadPermissions(readPermissions);
            if (fragment != null) {
                loginButton.setFragment(fragment);
            }
        }
        // The active session is closed and cleared every time the view is requested, so the button
        // is returned with no open session.
        logout();
        return loginButton;
    }

    @Override
    public void onResume() {
        Session session = Session.getActiveSession();
        // An already opened or closed session is reported to onSessionStateChanged before the
        // helper resumes.
        if (session != null && (session.isOpened() || session.isClosed())) {
            onSessionStateChanged(session, session.getState(), null);
        }
        uiHelper.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void start(final Activity activity, ShareErrorListener callback, Bundle savedInstanceState) {
        // Activity and listener are stored before the helper is created, since its status
        // callbacks read them through this object.
        this.activity = activity;

        this.callback = callback;

        uiHelper = new UiLifecycleHelper(activity, statusCallback);
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        uiHelper.onSaveInstanceState(outState);
    }

    @Override
    public boolean share(ArrayList<ShareImage> images) {
        if (images == null) {
            return false;
        }
        int size = images.size();
        if (size <= 0) {
            return false;
        }
        ArrayList<ShareImage> copies = new ArrayList<ShareImage>(size);

        // Null entries and entries without a local path are dropped, and each kept image is
        // copied; for [null, a] the copies are [copy of a]. An all-invalid list still reaches
        // publishOrRequestPermissions as an empty list.
        for (final ShareImage image : images) {
            if (image != null && image.getLocal() != null) {
                copies.add(new ShareImage(image));
            }
        }
        return publishOrRequestPermissions(copies);
    }

    @Override
    public void onPause() {
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        uiHelper.onDestroy();
    }

    @Override
    public boolean hasRequiredPermissions() {
        boolean loggedIn = false;
        Session session = Session.getActiveSession();
        // Because readPermissions is empty, the result is simply whether an active session exists
        // and is open; publish permission is not checked here.
        if (session != null && session.isOpened()) {
            loggedIn = true;
            List<String> permissions = session.getPermissions();
            for (String permission : readPermissions) {
                if (!permissions.contains(permission)) {
                    loggedIn = false;
                    logout();
                    break;
                }
            }
        }
        return loggedIn;
    }

    @Override
    public boolean isSessionClosed() {
        boolean closed = false;
        Session session = Session.getActiveSession();
        // False when there is no active session; true only for an existing, closed one.
        if (session != null && session.isClosed()) {
            closed = true;
        }
        return closed;
    }

    @Override
    public void onStop() {
        uiHelper.onStop();
    }

    /**
     * Closes synchronously on the calling thread, unlike closeSessionAsync.
     */
    public void logout() {
        closeSession();
    }
}
