/*
 * Holds one named boolean status flag with its current and previous value, and renders it as a
 * JSON property under a fixed namespace, with the value spelled as the string True or False.
 */
package com.amazon.alexa.vsk.clientlib;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AlexaClientEventProperty {

    private static final String TAG = AlexaClientEventProperty.class.getSimpleName();

    static final String NAMESPACE = "Alexa.ClientLibrary";

    final String name;

    boolean curValue;
    boolean prevValue;

    AlexaClientEventProperty(final String name,
                             final boolean value) {
        this.name = name;
        this.curValue = value;
        // prevValue starts equal to curValue, so the first setCurValue compares against the
        // initial value.
        this.prevValue = value;
    }

    /**
     * Shifts the old current value into prevValue before storing the new one, and returns true
     * only when the value differs. Setting the same value again returns false but still overwrites
     * prevValue and logs.
     */
    boolean setCurValue(final boolean newValue) {
        prevValue = curValue;
        curValue = newValue;
        Log.i(TAG, name + " property is changed from " +
                prevValue + " to " + newValue);
        return (curValue != prevValue);
    }

    JSONObject getJsonProperty() throws JSONException {
        final JSONObject property = new JSONObject();
        property.put("namespace", NAMESPACE);
        property.put("name", name);
        property.put("value", curValue ? "True" : "False");
        return property;
    }

    /**
     * Builds the same object as getJsonProperty plus a timeOfSample stamp, and appends it to the
     * caller's array instead of returning it.
     */
    void addJsonProperty(final JSONArray array, final String isoTime) throws JSONException {
        final JSONObject property = new JSONObject();
        property.put("namespace", NAMESPACE);
        property.put("name", name);
        property.put("value", curValue ? "True" : "False");
        property.put("timeOfSample", isoTime);
        array.put(property);
    }
}
