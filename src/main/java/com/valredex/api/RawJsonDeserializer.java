/*
 * Turns any JSON element back into its JSON text, so a value Gson would read as a String stays raw
 * JSON.
 */
package com.valredex.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Returns the raw JSON text of the element.
 */
public class RawJsonDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return json.toString();
    }
}
