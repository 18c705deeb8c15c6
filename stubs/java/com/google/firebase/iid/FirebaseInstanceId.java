// Stand-in for Firebase instance id's FirebaseInstanceId (com.google.firebase.iid): a per-install
// random id and push token, created on first use and kept in the app's SharedPreferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    /** The action FirebaseInstanceIdService subclasses are declared for; started when a token is made. */
    private static final String TOKEN_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Context context;
    private final SharedPreferences preferences;

    private FirebaseInstanceId(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
    }

    public String getId() {
        synchronized (FirebaseInstanceId.class) {
            String id = preferences.getString("id", null);
            if (id == null) {
                id = random(8);
                preferences.edit().putString("id", id).apply();
            }
            return id;
        }
    }

    /** The push token; the first one made tells the app's FirebaseInstanceIdService (onTokenRefresh). */
    public String getToken() {
        // The token is made at once on the calling thread and is never null, while Firebase's
        // getToken() may return null while a token is still being fetched.
        synchronized (FirebaseInstanceId.class) {
            String token = preferences.getString("token", null);
            if (token == null) {
                token = getId() + ":" + random(105);
                preferences.edit().putString("token", token).apply();
                context.startService(new Intent(TOKEN_EVENT).setPackage(context.getPackageName()));
            }
            return token;
        }
    }

    public Task<InstanceIdResult> getInstanceId() {
        String token = getToken();
        // The task is already complete here, while Firebase's completes only once a token has been
        // fetched.
        return Tasks.forResult(() -> token);
    }

    private static String random(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
