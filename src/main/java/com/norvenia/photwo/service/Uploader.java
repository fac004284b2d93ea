/*
 * Background service that uploads shared images to an image host and builds a photoset page from
 * them. Each start intent that carries the content extra queues an UploadTask on a single-thread
 * executor, so batches run one at a time in arrival order. An intent carrying INTERRUPT replaces
 * the executor and interrupts the running task. Progress, completion and errors go out as sticky
 * EventBus events that carry the image list, and a created set is also announced in a broadcast
 * restricted by permission. Cancellation is cooperative: the upload steps check the thread's
 * interrupt flag between network calls.
 */
package com.norvenia.photwo.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import com.norvenia.photwo.events.ErrorEvent;
import com.norvenia.photwo.events.ShareCompleteEvent;
import com.norvenia.photwo.events.ShareStartEvent;
import com.norvenia.photwo.camera.selfie_collage.R;
import com.norvenia.photwo.model.CompressedImage;
import com.norvenia.photwo.model.ShareImage;
import com.norvenia.photwo.utils.BitmapLoader;
import com.norvenia.photwo.utils.StreamBody;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Uploader extends Service {

    private static final String TAG = "UploaderService";

    /**
     * Sent as the app_key form part in every request to the host.
     */
    private static final String API_KEY = "YOUR_APP_KEY";

    /**
     * Passed to compressImage as both the required width and the required height when the decode
     * sample size is chosen.
     */
    private static final int THUMB_SIDE_SIZE = 1080;

    /** The signature permission a receiver of the photoset broadcast must hold. */
    private static final String ADD_PHOTOSET_PERMISSION = "com.norvenia.photwo.camera.selfie_collage.permission.ADD_PHOTOSET";

    /**
     * Created once per service instance and returned on every bind.
     */
    private final ServiceBinder binder = new ServiceBinder(this);

    /**
     * Not final because an interrupt swaps in a new instance; code that submits work locks on
     * whichever instance it currently reads.
     */
    private ThreadPoolExecutor executor = newExecutor();

    /**
     * The image host's URL; the system property "photwo.imagehost" (a base URL such as
     * http://127.0.0.1:8080) points the uploads at another host.
     */
    private static String hostUrl(String url) {
        String host = System.getProperty("photwo.imagehost");
        return host == null ? url : url.replace("http://api.imagehost.example", host);
    }

    /**
     * One core thread, one maximum thread and an unbounded queue, so queued UploadTasks run
     * strictly one after another.
     */
    private static ThreadPoolExecutor newExecutor() {
        return new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Uploads each image that lacks remote links, then creates one photoset from the whole list
     * and posts its link as the completion event. If the thread is interrupted between steps, the
     * method returns without posting any further event.
     */
    final void processImages(ArrayList<ShareImage> images) throws IOException, JSONException {
        Log.i(TAG, "process ShareImage count = " + images.size());
        String setLink;
        // The counter is the 1-based list position and also advances for reused images, so
        // progress follows position in the list rather than the number of uploads done.
        int i = 1;
        // A lone image without remote links takes a shortcut in which one request both uploads the
        // file and creates the set.
        if (images.size() == 1 && images.get(0) != null && !images.get(0).hasRemoteUrls()) {
            setLink = createPhotosetFromFirst(images);
        } else {
            for (ShareImage image : images) {
                if (isThreadInterrupted()) {
                    return;
                }

                if (image == null || !image.hasRemoteUrls()) {
                    uploadImage(image);
                    Log.d(TAG, "Link created: " + image);

                    if (isThreadInterrupted()) {
                        return;
                    }

                    // Dividing by size plus one keeps this phase below 100: with 3 images the
                    // values are 25, 50 and 75, leaving the last step for creating the set.
                    postProgress(images, 100 * i / (1 + images.size()));
                } else {
                    Log.d(TAG, "Link reused: " + image);
                }
                i++;
            }

            if (isThreadInterrupted()) {
                return;
            }

            // At this point each image holds a remote direct link, which createPhotoset sends as a
            // URL source.
            setLink = createPhotoset(images);
        }

        Log.d(TAG, "Set link created = " + setLink);
        if (isThreadInterrupted()) {
            return;
        }

        postLinkCreated(images, setLink);
    }

    /**
     * The event is sticky, so a subscriber that registers after the upload ends still receives the
     * set link, and the service then stops itself.
     */
    private void postLinkCreated(ArrayList<ShareImage> images, String setLink) {
        EventBus.getDefault().postSticky(new ShareCompleteEvent(images, setLink));
        stopSelf();
    }

    private void postProgress(ArrayList<ShareImage> images, int progress) {
        EventBus.getDefault().postSticky(new ShareStartEvent(images, progress));
    }

    /**
     * Package-private so that UploadTask and enqueueUpload can report failures as sticky error
     * events.
     */
    void postError(ArrayList<ShareImage> images, Throwable error) {
        EventBus.getDefault().postSticky(new ErrorEvent(images, error));
    }

    /**
     * Creates a set on the host from images that are already uploaded by sending their direct URLs
     * as sources. A status other than 200 throws with the reason phrase; otherwise the response's
     * web_page link is returned.
     */
    private String createPhotoset(ArrayList<ShareImage> images) throws IOException, JSONException {
        MultipartEntity entity = new MultipartEntity();

        HttpClient client = null;
        HttpPost httpPost = null;
        try {

            client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);

            httpPost = new HttpPost(hostUrl("http://api.imagehost.example/v1/photosets"));
            entity.addPart("app_key", new StringBody(API_KEY));

            for (int i = 0; i < images.size(); i++) {
                // Form indices are 1-based, giving images[1][src], images[2][src] and so on, in
                // list order.
                entity.addPart("images[" + (i + 1) + "][src_type]", new StringBody("url"));
                entity.addPart("images[" + (i + 1) + "][src]",
                        new StringBody(images.get(i).getRemoteDirect()));
            }

            httpPost.setEntity(entity);

            HttpResponse response = client.execute(httpPost);

            int code = response.getStatusLine().getStatusCode();
            if (code != HttpStatus.SC_OK) {
                throw new IllegalStateException(response.getStatusLine().getReasonPhrase());
            }

            String json = EntityUtils.toString(response.getEntity());
            JSONObject object = new JSONObject(json);
            broadcastAddPhotoset(object, images.size());
            return object.getJSONObject("links").getString("web_page");

        } finally {
            // Aborting in finally releases the connection whether the request succeeded or threw.
            if (httpPost != null) {
                httpPost.abort();
            }
        }
    }

    /**
     * Uploads the first image's file straight to the photoset endpoint. The first entry of the
     * response's images array supplies the image's original link, and the set's web_page link is
     * both stored as the image's web link and returned.
     */
    private String createPhotosetFromFirst(ArrayList<ShareImage> images) throws IOException, JSONException {
        HttpClient client = null;
        HttpPost httpPost = null;
        CompressedImage compressedImage = null;
        try {
            ShareImage imageData = images.get(0);
            compressedImage = compressImage(imageData.getLocal(), THUMB_SIDE_SIZE);

            client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);

            httpPost = new HttpPost(hostUrl("http://api.imagehost.example/v1/photosets"));

            String json = postImageFile(client, httpPost, compressedImage);
            JSONObject object = new JSONObject(json);
            broadcastAddPhotoset(object, images.size());
            String webLink = object.getJSONObject("links").getString("web_page");

            JSONArray array = object.getJSONArray("images");
            JSONObject linksObject = array.getJSONObject(0).getJSONObject("links");
            imageData.setRemoteDirect(linksObject.getString("original"));
            imageData.setRemoteWeb(webLink);

            return webLink;
        } finally {
            if (httpPost != null) {
                httpPost.abort();
            }

            if (compressedImage != null) {
                compressedImage.stream.close();
            }
        }
    }

    /**
     * Compresses the local file, posts it to the single-image endpoint and writes the returned
     * links into the image, closing the in-memory stream even when the upload fails.
     */
    private JSONObject uploadImage(ShareImage image) throws IOException, JSONException {
        CompressedImage compressed = null;
        try {
            compressed = compressImage(image.getLocal(), THUMB_SIDE_SIZE);
            return postImageAndSetLinks(compressed, image);
        } finally {
            if (compressed != null) {
                compressed.stream.close();
            }
        }
    }

    /**
     * Decodes the file at a reduced size and re-encodes it as JPEG at quality 90 in memory,
     * recording the byte count so the multipart body can declare its length.
     */
    private CompressedImage compressImage(String path, int side)
            throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // sides are swapped for images rotated by 90 or 270 degrees
        int rotation = BitmapLoader.getExifRotation(path);
        // For a 4000 by 3000 photo with an EXIF rotation of 90, width becomes 3000 and height
        // 4000.
        int width = (rotation == 0 || rotation == 180) ? options.outWidth : options.outHeight;
        int height = (rotation == 0  || rotation == 180) ? options.outHeight : options.outWidth;
        // A side of Integer.MAX_VALUE or below zero means no limit, so the longest oriented side
        // is used as the target.
        if (side == Integer.MAX_VALUE || side < 0) {
            side = Math.max(width, height);
        }

        // The sample size is computed from the bounds still held in options; inJustDecodeBounds
        // must then be cleared, or the next decode would again return only bounds.
        options.inSampleSize = BitmapLoader.calculateInSampleSize(options, side, side);
        options.inJustDecodeBounds = false;

        Bitmap decoded = BitmapLoader.decodeFile(path, options);
        // Continuing the rotated example with a sample size of 2, the bitmap is scaled to 1500 by
        // 2000.
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, width / options.inSampleSize, height / options.inSampleSize, true);
        CompressedImage compressed = new CompressedImage();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // Both bitmaps are recycled right after encoding because only the JPEG bytes are kept.
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            scaled.recycle();
            decoded.recycle();

            compressed.size = out.size();
            compressed.stream = new ByteArrayInputStream(out.toByteArray());
        } finally {
            out.close();
        }
        return compressed;
    }

    /**
     * Posts the image and copies the original and web_page links from the response into it, so a
     * later createPhotoset can send its direct link.
     */
    private static JSONObject postImageAndSetLinks(CompressedImage compressed, ShareImage imageData)
            throws IOException, JSONException {
        JSONObject object = postImage(compressed);

        JSONObject links = object.getJSONObject("links");
        imageData.setRemoteDirect(links.getString("original"));
        imageData.setRemoteWeb(links.getString("web_page"));

        return object;
    }

    private static JSONObject postImage(CompressedImage compressed)
            throws IOException, JSONException {
        HttpClient client = null;
        HttpPost httpPost = null;
        try {

            client = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);

            httpPost = new HttpPost(hostUrl("http://api.imagehost.example/v1/images"));

            String json = postImageFile(client, httpPost, compressed);

            // This endpoint answers with a JSON array, and only its first element, describing the
            // uploaded image, is used.
            return new JSONArray(json).getJSONObject(0);

        } finally {
            if (httpPost != null) {
                httpPost.abort();
            }
        }
    }

    /**
     * Sends the compressed bytes as a file part named file.jpeg with a known length, using the
     * caller's client and request so the caller can abort it. Returns the body as text, or throws
     * IllegalStateException with the reason phrase for any status other than 200.
     */
    private static String postImageFile(HttpClient client, HttpPost httpPost, CompressedImage compressed)
            throws IOException {
        MultipartEntity entity = new MultipartEntity();

        entity.addPart("app_key", new StringBody(API_KEY));
        entity.addPart("images[src_type]", new StringBody("file"));
        entity.addPart("images[src]", new StreamBody(compressed.stream, compressed.size, "image/*", "file.jpeg"));

        httpPost.setEntity(entity);

        HttpResponse response = client.execute(httpPost);

        int code = response.getStatusLine().getStatusCode();
        if (code != HttpStatus.SC_OK) {
            throw new IllegalStateException(response.getStatusLine().getReasonPhrase());
        }

        return EntityUtils.toString(response.getEntity());
    }

    /**
     * Announces a new set to receivers holding ADD_PHOTOSET_PERMISSION, passing its id, admin
     * token, links, image count and send time. Any failure, such as a missing JSON field, is only
     * printed, so the upload still completes without the broadcast.
     */
    private void broadcastAddPhotoset(JSONObject object, int imagesCount) {
        try {
            String id = object.getString("id");
            String token = object.getString("admin_token");
            String title = getString(R.string.share_server_caption);

            JSONObject links = object.getJSONObject("links");
            String webLink = links.getString("web_page");
            String coverUrl = links.getString("cover");

            Intent broadcast = new Intent("to.pho.share.addphotoset");
            broadcast.putExtra("v", 2);
            broadcast.putExtra("id", id);
            broadcast.putExtra("token", token);
            broadcast.putExtra("title", title);
            broadcast.putExtra("size", imagesCount);
            broadcast.putExtra("cover", coverUrl);
            broadcast.putExtra("web_link", webLink);
            broadcast.putExtra("timestamp", System.currentTimeMillis());
            broadcast.putExtra("is_photoset", false);
            sendBroadcast(broadcast, ADD_PHOTOSET_PERMISSION);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Reads the interrupt flag without clearing it, unlike Thread.interrupted(), so each later
     * check in the same task still sees the cancel.
     */
    public static boolean isThreadInterrupted() {
        if (Thread.currentThread().isInterrupted()) {
            Log.d(TAG, "Thread.interrupted()");
            return true;
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (intent != null && intent.hasExtra("INTERRUPT")) {
            Log.d(TAG, "UploaderService.onStartCommand(): INTERRUPT_KEY executor.getPoolSize()=" + executor.getPoolSize());
            // Runs only when a worker thread exists; shutdownNow interrupts the running task and
            // drops queued ones, while the fresh executor accepts later uploads.
            if (executor.getPoolSize() > 0) {
                final ThreadPoolExecutor oldExecutor = executor;
                // enqueueUpload also locks on the executor it reads, so a submit and this swap
                // never overlap on the same instance.
                synchronized (oldExecutor) {
                    executor = newExecutor();
                    Log.d(TAG, "oldExecutor.shutdown()");
                    oldExecutor.shutdownNow();
                }
            }

            // Called right after the interrupt; content in the same intent is still queued below
            // on the new executor.
            stopSelf();
        }

        if (intent != null && intent.hasExtra("com.norvenia.photwo.NewResultActivity.content")) {
            // Only the presence of this extra selects the Facebook path; its value is not read.
            boolean useFbSocialProvider = intent.hasExtra("USE_FB_SOCIAL_PROVIDER");
            enqueueUpload(intent.<ShareImage>getParcelableArrayListExtra("com.norvenia.photwo.NewResultActivity.content"),
                    useFbSocialProvider);
        }

        // With START_STICKY the system may restart the service with a null intent, which is why
        // both extra checks test for null first.
        return START_STICKY;
    }

    /**
     * Submission failures, such as rejection by an executor that has been shut down, are posted as
     * error events for the same images instead of being thrown.
     */
    void enqueueUpload(ArrayList<ShareImage> images, boolean useFbSocialProvider) {
        try {
            synchronized (executor) {
                executor.execute(new UploadTask(this, useFbSocialProvider, images));
            }
        } catch (Throwable t) {
            postError(images, t);
            t.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets the running and queued tasks finish instead of interrupting them.
        executor.shutdown();
        Log.v("Uploader", "Destroyed");
    }
}
