/*
 * Reports a JSON result on success, or a status code and error name.
 */
package com.bradaria.sdkplay.open.api.callback;

import org.json.JSONObject;

public interface Callback
{
    void succeed(JSONObject object);
    void failed(String statusCode, String errName);
}
