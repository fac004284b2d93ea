// Stand-in for the Facebook SDK 3 GraphUser: the signed-in user as a JSON-backed Graph object.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

    public GraphUser() {
        super(new JSONObject());
    }

    public String getName() {
        return (String) getProperty("name");
    }
}
