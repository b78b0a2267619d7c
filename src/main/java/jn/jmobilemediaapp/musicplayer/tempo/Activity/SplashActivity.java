/*
 * Launch screen that colours the status bar, checks storage permissions, then after a 2-second
 * delay opens the intro on first run or the dashboard otherwise. When permissions are missing it
 * requests them and waits for onRequestPermissionsResult, which goes on to the same next screen.
 * An optional "version" extra is stored as an int in the "Tempo_Pref" preferences.
 */
package jn.jmobilemediaapp.musicplayer.tempo.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import jn.jmobilemediaapp.musicplayer.tempo.R;

public class SplashActivity extends AppCompatActivity {

    SharedPreferences prefs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Guarded by the Lollipop check because setStatusBarColor exists only from API 21.
            // Clearing the translucent flag lets the chosen colour show.
            window.setStatusBarColor(Color.parseColor("#252d2e"));
        }
        // Must be set before checkStoragePermission, since the delayed task in openNextScreen
        // reads "firstrun" from it.
        prefs = getSharedPreferences("jn.jmobilemediaapp.musicplayer.tempo", MODE_PRIVATE);
        setContentView(R.layout.activity_splash);

        checkStoragePermission();

        // The "version" string is parsed as an int and written with commit(), which saves it
        // synchronously under "playstore_version_code".
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("version") != null) {
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("Tempo_Pref", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("playstore_version_code",
                    Integer.parseInt(getIntent().getExtras().getString("version")));
            editor.commit();
        }

    }

    private void checkStoragePermission() {
        // Below API 23, permissions are granted at install time, so the next screen opens
        // directly.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                openNextScreen();
            } else {
                String[] permissionList = {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                };

                ActivityCompat.requestPermissions(this, permissionList, 101);
            }
        } else {
            openNextScreen();
        }
    }

    private void openNextScreen() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // "firstrun" defaults to true, so the intro shows until some other code stores
                // false; this activity never writes the key.
                if (prefs.getBoolean("firstrun", true)) {
                    startActivity(new Intent(SplashActivity.this, AppIntroActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(SplashActivity.this, DashBoard.class));
                    finish();
                }

            }
        }, 2000);
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
            // Code 101 matches the request above. grantResults is not read, so the next screen
            // opens for either answer.
            case 101: openNextScreen();
                break;
            default: break;
        }
    }

}
