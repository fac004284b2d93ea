// Stand-in for the Facebook SDK 3 OpenGraphObject: a JSON-backed Open Graph object to post.
package com.facebook.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

public class OpenGraphObject extends GraphObject {

    public static class Factory {
        public static OpenGraphObject createForPost(String type) {
            // Unlike the SDK, no create-object flag is set.
            OpenGraphObject object = new OpenGraphObject();
            object.setProperty("type", type);
            return object;
        }
    }

    private OpenGraphObject() {
        super(new JSONObject());
    }

    public void setTitle(String title) {
        setProperty("title", title);
    }

    /** Each url becomes an image entry {"url": url}. */
    public void setImageUrls(List<String> urls) {
        JSONArray images = new JSONArray();
        for (String url : urls) {
            GraphObject image = GraphObject.Factory.create();
            image.setProperty("url", url);
            images.put(image.getInnerJSONObject());
        }
        setProperty("image", images);
    }
}
