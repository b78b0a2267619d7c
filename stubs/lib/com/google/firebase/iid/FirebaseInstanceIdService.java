// Stand-in for Firebase's FirebaseInstanceIdService: a plain Service whose onTokenRefresh nothing
// calls by itself; a test calls it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
