// Stand-in for the Facebook SDK 3 OpenGraphAction: a JSON-backed Open Graph action to post.
package com.facebook.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class OpenGraphAction extends GraphObject {

    public static class Factory {
        public static OpenGraphAction createForPost(String type) {
            OpenGraphAction action = new OpenGraphAction();
            action.setProperty("type", type);
            return action;
        }
    }

    private OpenGraphAction() {
        super(new JSONObject());
    }

    public void setImage(List<JSONObject> images) {
        setProperty("image", new JSONArray(images));
    }

    public void setMessage(String message) {
        setProperty("message", message);
    }

    public void setExplicitlyShared(boolean explicitlyShared) {
        setProperty("fb:explicitly_shared", explicitlyShared);
    }
}
