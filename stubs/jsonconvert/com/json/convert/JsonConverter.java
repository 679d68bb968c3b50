// Stand-in for com.json.convert.JsonConverter (a JSON converter of unknown origin, not served): writes an
// object as JSON with Gson.
package com.json.convert;

import com.google.gson.Gson;

public class JsonConverter {

    public String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
