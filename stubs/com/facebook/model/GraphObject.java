// Stand-in for the Facebook SDK 3 GraphObject: a Graph API object backed by a JSONObject.
package com.facebook.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphObject {

    public static class Factory {
        public static GraphObject create() {
            return new GraphObject(new JSONObject());
        }
    }

    private final JSONObject json;

    GraphObject(JSONObject json) {
        this.json = json;
    }

    public Object getProperty(String name) {
        return json.opt(name);
    }

    public void setProperty(String name, Object value) {
        try {
            json.put(name, JSONObject.wrap(value));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }
}
