// Stand-in for Firebase instance id's FirebaseInstanceIdService (com.google.firebase.iid): an
// Android Service, declared for the action com.google.firebase.INSTANCE_ID_EVENT, that is started
// when a token is made and hands that to onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called on the main thread when a token has been made; read it with FirebaseInstanceId.getToken(). */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
