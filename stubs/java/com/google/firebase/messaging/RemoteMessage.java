// Stand-in for Firebase messaging's RemoteMessage (com.google.firebase.messaging): a push message,
// built from the Bundle of extras it arrived with.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : new Bundle(bundle);
    }

    /** The message's data payload: its string extras. */
    public Map<String, String> getData() {
        // Every string extra counts as data here, while Firebase leaves out its own google.* and
        // gcm.* keys.
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            String value = bundle.getString(key);
            if (value != null) {
                data.put(key, value);
            }
        }
        return data;
    }
}
