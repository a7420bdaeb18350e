package com.fintech.h5container.channel;

import org.json.JSONObject;

/**
 * The answer of a callback channel.
 */
public interface Callback {
    void success(JSONObject data);

    void fail(JSONObject data);
}
