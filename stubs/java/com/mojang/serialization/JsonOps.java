// Stand-in for DataFixerUpper's com.mojang.serialization.JsonOps: the Gson JsonElement format for codecs.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    protected JsonOps() {
    }

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public String toString() {
        return "JSON";
    }
}
