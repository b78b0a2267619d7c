/*
 * When Firebase issues a new instance token, reads the current token, prints it to standard output
 * and stores it under "token" in Myapplication.prefs.
 */
package jn.jmobilemediaapp.musicplayer.tempo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{
    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh()
    {
        super.onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        System.out.println(" Refresh Token :" +token);
        // prefs is assigned in Myapplication.onCreate; commit writes synchronously.
        Myapplication.prefs.edit().putString("token",token).commit();
    }
}
