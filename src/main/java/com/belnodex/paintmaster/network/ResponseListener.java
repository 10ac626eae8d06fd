/*
 * Callbacks Network runs on the main thread: one for a parsed object, one for a parsed array, and
 * one for raw error text.
 */
package com.belnodex.paintmaster.network;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface ResponseListener {
    void listenResponse(JSONObject TASK_JSON) throws JSONException;
    void listenResponse(JSONArray TASK_JSON) throws JSONException;
    void listenError(String Error);
}
