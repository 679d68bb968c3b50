// Stand-in for the Sina Weibo open API's user model (not rebuilt).
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads only four fields, unlike the SDK's User, which parses many more.
 */
public class User {
    public String screen_name;
    public String profile_image_url;
    public String location;
    public String gender;

    public static User parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            User user = new User();
            user.screen_name = object.optString("screen_name", "");
            user.profile_image_url = object.optString("profile_image_url", "");
            user.location = object.optString("location", "");
            user.gender = object.optString("gender", "");
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
