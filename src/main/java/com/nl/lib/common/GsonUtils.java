package com.nl.lib.common;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class GsonUtils {

    public static JsonObject stringToGson(String json) {
        // Parses JSON text to its top-level object; a root that is not an object throws.
        return JsonParser.parseString(json).getAsJsonObject();
    }
}
