// Stand-in for Facebook SDK 3's GraphUser: a user's profile, read from a JSONObject (fields "id",
// "name", "birthday", "link"; a missing field reads as null).
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser {

    private final JSONObject json;

    public GraphUser(JSONObject json) {
        this.json = json;
    }

    public String getId() {
        return field("id");
    }

    public String getName() {
        return field("name");
    }

    public String getBirthday() {
        return field("birthday");
    }

    public String getLink() {
        return field("link");
    }

    private String field(String name) {
        return json.isNull(name) ? null : json.optString(name, null);
    }
}
