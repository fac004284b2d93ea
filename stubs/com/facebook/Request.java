// Stand-in for the Facebook SDK 3 Request: Graph requests answered locally, with results made from their input.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Nothing goes over the network: the me request answers with a local user, a staging upload with
 * a uri made from the file name, a post with an id made from what was posted, and a delete with
 * success. A request needs an open session. In a batch, a string value
 * "{result=NAME:$.FIELD}" is replaced by FIELD of the result of the earlier request named NAME.
 */
public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private static final Pattern RESULT_REFERENCE = Pattern.compile("\\{result=([^:}]+):\\$\\.([^}]+)\\}");
    private static final int ME = 0, STAGING = 1, POST = 2, DELETE = 3;

    private final Session session;
    private final int kind;
    private final JSONObject input;
    private final Callback callback;
    private GraphUserCallback userCallback;
    private String batchEntryName;

    private Request(Session session, int kind, JSONObject input, Callback callback) {
        this.session = session;
        this.kind = kind;
        this.input = input;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        Request request = new Request(session, ME, new JSONObject(), null);
        request.userCallback = callback;
        return request;
    }

    public static Request newUploadStagingResourceWithImageRequest(Session session, File file, Callback callback)
            throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException(file.getPath());
        }
        return new Request(session, STAGING, put(new JSONObject(), "file", file.getName()), callback);
    }

    public static Request newPostOpenGraphObjectRequest(Session session, OpenGraphObject object, Callback callback) {
        return new Request(session, POST, object.getInnerJSONObject(), callback);
    }

    public static Request newPostOpenGraphActionRequest(Session session, OpenGraphAction action, Callback callback) {
        return new Request(session, POST, action.getInnerJSONObject(), callback);
    }

    public static Request newDeleteObjectRequest(Session session, String id, Callback callback) {
        return new Request(session, DELETE, put(new JSONObject(), "id", id), callback);
    }

    public void setBatchEntryName(String batchEntryName) {
        this.batchEntryName = batchEntryName;
    }

    String getBatchEntryName() {
        return batchEntryName;
    }

    public void executeAsync() {
        // Posting to the main looper runs the whole request on the main thread, whatever thread
        // called this; the SDK does the work in a background task.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                executeAndWait();
            }
        });
    }

    public Response executeAndWait() {
        return execute(Collections.<String, Response>emptyMap());
    }

    /** Runs the request against the results of earlier named batch entries and calls its callback. */
    Response execute(Map<String, Response> named) {
        Response response;
        if (session == null || !session.isOpened()) {
            response = new Response(null, new FacebookRequestError("OAuthException", "No open session"));
        } else {
            response = new Response(answer(resolve(named)), null);
        }
        if (callback != null) {
            callback.onCompleted(response);
        }
        if (userCallback != null) {
            userCallback.onCompleted((GraphUser) response.getGraphObject(), response);
        }
        return response;
    }

    private JSONObject resolve(Map<String, Response> named) {
        JSONObject resolved = new JSONObject();
        Iterator<String> keys = input.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = input.opt(key);
            Matcher matcher = value instanceof String ? RESULT_REFERENCE.matcher((String) value) : null;
            // Only a value that is wholly one reference is replaced, and FIELD is read as one
            // top-level property; Graph API batches also resolve references inside longer strings
            // and along deeper paths.
            if (matcher != null && matcher.matches() && named.containsKey(matcher.group(1))) {
                GraphObject result = named.get(matcher.group(1)).getGraphObject();
                value = result == null ? null : result.getProperty(matcher.group(2));
            }
            put(resolved, key, value);
        }
        return resolved;
    }

    private GraphObject answer(JSONObject params) {
        GraphObject result = kind == ME ? new GraphUser() : GraphObject.Factory.create();
        switch (kind) {
            case ME:
                result.setProperty("id", "1");
                result.setProperty("name", "Local user");
                break;
            case STAGING:
                result.setProperty("uri", "fbstaging://staging_resources/" + params.optString("file"));
                break;
            case POST:
                // The id is a hash of the posted JSON, so the same object posted twice gets the
                // same id; the Graph API gives each new object a new id.
                result.setProperty("id", Integer.toString(params.toString().hashCode() & 0x7FFFFFFF));
                break;
            default:
                result.setProperty("success", true);
        }
        return result;
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
