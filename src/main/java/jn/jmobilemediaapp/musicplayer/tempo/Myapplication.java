/*
 * Application class that runs once per process start and holds app-wide static state and helpers.
 * onCreate creates the output folders under tempo/MyCreation on external storage, opens the
 * "Tempo_Pref" preferences into prefs and prefsEditor, applies the saved language to each activity
 * as it is created, calls ConsentHelper.requestConsent and AppInitializer.init, and writes four
 * default theme configurations. The static helpers share that preferences file: a click counter
 * decides when showInterstitialAd runs, and the banner and interstitial loaders build their
 * requests through buildAdRequest, whose test devices depend on testMode. onCreate must have run
 * before any helper that touches prefs or prefsEditor.
 */
package jn.jmobilemediaapp.musicplayer.tempo;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.appthemeengine.ATE;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.u.securekeys.SecureEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Locale;
import java.util.Random;

import jn.jmobilemediaapp.musicplayer.tempo.converter.ConsentHelper;
import jn.jmobilemediaapp.musicplayer.tempo.consent.callback.ConsentCallback;
import jn.jmobilemediaapp.musicplayer.tempo.font.FontLoader;
import jn.jmobilemediaapp.musicplayer.tempo.startup.AppInitializer;

public class Myapplication extends Application {
    private static Myapplication instance;

    public static final String TAG = Myapplication.class.getSimpleName();
    /** Shared preferences */
    public static SharedPreferences prefs;
    /** Editor for shared preferences */
    public static SharedPreferences.Editor prefsEditor;

    /**
     * Two independent interstitial slots, each filled by its own load method and shown by its own
     * show method; both start null.
     */
    public static InterstitialAd interstitialAdAlt;
    public static InterstitialAd interstitialAd;

    /**
     * Read by buildAdRequest; when true, every request built there carries the listed test device
     * ids.
     */
    public static boolean testMode = false;

    /**
     * Evaluated once when the class loads and ends with a separator, so the folder constants below
     * append relative paths directly.
     */
    public static final String externalStorageRoot =
            Environment.getExternalStorageDirectory() + File.separator;

    public static final String trimmedSongDir = externalStorageRoot +
            "tempo/MyCreation/TrimmedSong";
    public static final String mergedSongDir = externalStorageRoot +
            "tempo/MyCreation/MergedSong";
    public static final String mixedSongDir = externalStorageRoot +
            "tempo/MyCreation/MixedSong";
    /**
     * Nested inside mixedSongDir, and mergedSongTempDir inside mergedSongDir; mkdirs creates the
     * parent as well.
     */
    public static final String mixedSongTempDir = externalStorageRoot +
            "tempo/MyCreation/MixedSong/temp";
    public static final String mergedSongTempDir = externalStorageRoot +
            "tempo/MyCreation/MergedSong/temp";
    public static final String audioRecorderDir = externalStorageRoot +
            "tempo/MyCreation/AudioRecoder";
    public static final String extractAudioDir = externalStorageRoot +
            "tempo/MyCreation/ExtractAudio";
    /**
     * This folder name contains a space, so code that builds shell commands or URIs from it has to
     * quote or encode it.
     */
    public static final String mp3ConverterDir = externalStorageRoot +
            "tempo/MyCreation/MP3 Converter";
    /** Language codes in the order of SettingActivity's list; "selected_lang" indexes this. */
    private static final String[] languageCodes = {"en", "ar", "de", "es", "fr", "in", "it", "ja", "ko", "ru", "tr"};

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // Order does not matter here: creating mixedSongTempDir before mixedSongDir already makes
        // the parent, and the later call then finds it present and skips it.
        createDirectory(audioRecorderDir);
        createDirectory(trimmedSongDir);
        createDirectory(mergedSongDir);
        createDirectory(mixedSongTempDir);
        createDirectory(mergedSongTempDir);
        createDirectory(mixedSongDir);
        createDirectory(extractAudioDir);
        createDirectory(mp3ConverterDir);
        // Opened here before any activity starts, because the lifecycle callback below and the
        // static ad counter helpers read prefs and prefsEditor without null checks.
        prefs = getApplicationContext().getSharedPreferences("Tempo_Pref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Every screen is shown in the language saved by SettingActivity.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // A copy is changed, not the activity's live Configuration, and
                // updateConfiguration then applies it to that activity's resources.
                Configuration config = new Configuration(activity.getResources().getConfiguration());
                // The stored index must lie in 0..10; 3 gives "es", and an unset value falls back
                // to 0, which gives "en".
                config.locale = new Locale(languageCodes[prefs.getInt("selected_lang", 0)]);
                // This runs while the activity's onCreate is dispatched, so resources the activity
                // loads after that step come from the chosen locale.
                activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
            }
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });

        ConsentHelper.requestConsent(this, new ConsentCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
        AppInitializer.init(this);

        // Each theme is written only if not yet configured, so after the first launch commits
        // these keys, changing the values here does not affect existing installs.
        if (!ATE.config(this, "light_theme").isConfigured()) {
            ATE.config(this, "light_theme")
                    .activityTheme(R.style.AppTheme)
                    .primaryColorRes(R.color.colorPrimary)
                    .accentColorRes(R.color.colorAccent)
                    .coloredNavigationBar(false)
                    .usingMaterialDialogs(true)
                    .commit();
        }

        if (!ATE.config(this, "dark_theme").isConfigured()) {
            ATE.config(this, "dark_theme")
                    .activityTheme(R.style.AppTheme)
                    .primaryColorRes(R.color.colorPrimary)
                    .accentColorRes(R.color.colorAccent)
                    .coloredNavigationBar(false)
                    .usingMaterialDialogs(true)
                    .commit();
        }

        // Themes For No Toolbar
        if (!ATE.config(this, "light_theme_notoolbar").isConfigured()) {
            ATE.config(this, "light_theme_notoolbar")
                    .activityTheme(R.style.AppTheme)
                    .coloredActionBar(false)
                    .primaryColorRes(R.color.colorPrimary)
                    .accentColorRes(R.color.colorAccent)
                    .coloredNavigationBar(false)
                    .usingMaterialDialogs(true)
                    .commit();
        }

        if (!ATE.config(this, "dark_theme_notoolbar").isConfigured()) {
            ATE.config(this, "dark_theme_notoolbar")
                    .activityTheme(R.style.AppTheme)
                    .coloredActionBar(false)
                    .primaryColorRes(R.color.colorPrimary)
                    .accentColorRes(R.color.colorAccent)
                    .coloredNavigationBar(true)
                    .usingMaterialDialogs(true)
                    .commit();
        }

    }

    /**
     * Returns null until onCreate has assigned prefs.
     */
    public static SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * EditText and Button both extend TextView, so for them every matching branch sets the same
     * typeface again; any other view is left unchanged.
     */
    public static void setFont(View view, String fontName) {
        if (view instanceof TextView)
            ((TextView)view).setTypeface(FontLoader.getTypeface(fontName, view.getContext().getApplicationContext()));
        if (view instanceof EditText)
            ((EditText)view).setTypeface(FontLoader.getTypeface(fontName, view.getContext().getApplicationContext()));
        if (view instanceof Button)
            ((Button)view).setTypeface(FontLoader.getTypeface(fontName, view.getContext().getApplicationContext()));
    }

    /**
     * Every change to editText's content, including a programmatic setText, empties textView once
     * the change is applied.
     */
    public static void clearTextOnChange(EditText editText, final TextView textView) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                textView.setText("");
            }
        });
    }

    /**
     * mkdirs also creates missing parent folders, so a nested path needs no separate call for its
     * parent.
     */
    private void createDirectory(String dir) {
        File file = new File(dir);
        if (!file.exists())
            file.mkdirs();
    }

    /**
     * The source bitmap is not changed: it is JPEG-encoded at quality 100 and decoded again into a
     * new, downsampled copy, which is blurred in place with RenderScript and wrapped in a
     * BitmapDrawable.
     */
    public static Drawable blurBitmap(
            Bitmap bitmap, Context context, int sampleSize) {

        RenderScript rs = RenderScript.create(context);

        // blur radius applied to the decoded copy of the bitmap
        final int radius = 8;

        // Load a clean bitmap and work from that.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // For example, sampleSize 2 decodes a 1000x800 image as 500x400; values of 1 or less keep
        // full size.
        options.inSampleSize = sampleSize;

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // JPEG carries no alpha channel, so any transparency in the source is lost in the blurred
        // copy.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        byte[] bitmapdata = stream.toByteArray();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bitmapdata);

        Bitmap originalBitmap = BitmapFactory.decodeStream(inputStream, null, options);

        // Allocate memory for Renderscript to work with
        Allocation input = Allocation.createFromBitmap(rs, originalBitmap);
        // The output allocation has the same size and pixel type as the input, so the blur result
        // maps one to one back onto originalBitmap.
        Allocation output = Allocation.createTyped(rs, input.getType());

        // Load up an instance of the specific script that we want to use.
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        // Set the blur radius
        script.setRadius(radius);

        // Element.U8_4 matches the four 8-bit channels of the default ARGB_8888 decode.
        script.setInput(input);

        // Start the ScriptIntrinsicBlur
        script.forEach(output);

        // Copy the output to the blurred bitmap
        output.copyTo(originalBitmap);
        // The pixels are out, so the script, its allocations and the context are freed.
        script.destroy();
        input.destroy();
        output.destroy();
        rs.destroy();

        return new BitmapDrawable(context.getResources(), originalBitmap);
    }

    /**
     * Read-modify-write of "click_event_ad" through the shared editor; commit writes synchronously
     * before the method returns.
     */
    public static void incrementClickCount()
    {
        int click_event = prefs.getInt("click_event_ad", 0);
        int count = click_event + 1;
        prefsEditor.putInt("click_event_ad", count);
        prefsEditor.commit();
    }

    /**
     * True only for a positive multiple of 3: counts 3, 6 and 9 give true; 0, 1, 2 and 4 give
     * false.
     */
    public static boolean shouldShowClickAd()
    {

        int click_event = prefs.getInt("click_event_ad",0);
        boolean should_show_click_event = false;
        // 0 % 3 is 0, so this check is what keeps an unset counter from showing an ad.
        if(click_event !=0)
        {
            if(click_event % 3 == 0)
                should_show_click_event = true;
        }
        return should_show_click_event;
    }

    /**
     * Counts a screen opening and shows the interstitial on every third one.
     */
    public static void onScreenOpened()
    {
        // The count rises before the check, so the first and second openings give 1 and 2 and show
        // nothing; the third gives 3 and shows the ad only if one has finished loading, otherwise
        // the next chance is the sixth.
        incrementClickCount();
        if (shouldShowClickAd())
            showInterstitialAd();
    }

    /**
     * Ad unit ids below are read through this method by key instead of being written into this
     * class.
     */
    public static String getSecureValue(String key)
    {
        return SecureEnvironment.getString(key);
    }

    /**
     * Returns the view at once while the ad loads asynchronously; the caller must add it to a
     * layout for it to appear.
     */
    public static AdView createBannerAd(Context context) {

        String banner_id = getSecureValue("banner_id");

        AdView mAdView = new AdView(context);
        mAdView.setAdUnitId(banner_id);
        // SMART_BANNER sizes the banner to the screen width.
        mAdView.setAdSize(AdSize.SMART_BANNER);

        AdRequest adRequest  = buildAdRequest().build();
        // The listener is set before loadAd, so both load outcomes reach it; each outcome is only
        // printed to standard output.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                System.out.println(" Failed To Load Banner Ad view" +i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                System.out.println(" onAdLoaded Load Banner Ad view");
            }
        });
        mAdView.loadAd(adRequest);

        return mAdView;
    }

    /**
     * nextInt(3) yields 0, 1 or 2, so both 2 and 4 can be returned.
     */
    public static int randomAdInterval() {

        // Get an instance of the Random class
        Random random = new Random();

        // Generate a random integer between 2 and 4
        return 2 + random.nextInt(3);
    }

    /**
     * nextInt(100) yields 0 to 99, so the result covers 1 to 100 inclusive.
     */
    public static int randomNumber() {

        // Get an instance of the Random class
        Random random = new Random();

        // Generate a random integer between 1 and 100
        return 1 + random.nextInt(100);
    }

    /**
     * Device ids are added only when testMode is true; otherwise the builder is empty. Callers
     * call build() on the result themselves, so they can add to it first.
     */
    public static AdRequest.Builder buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();

        if (testMode) {
            builder.addTestDevice("22DFAA62C589F904965B8A70A39607E6");
            builder.addTestDevice("30313ECE26289E562E625C3AB40A182B");
            builder.addTestDevice("667A28C56CD6A6372FDD453FE47791A1");
            builder.addTestDevice("212F2FDD521D4AE63DA4F8122909726C");
            builder.addTestDevice("E688FD1BB6C717EF71FF68C09807820D");
            builder.addTestDevice("F825EF7D6766AB81B31975D72C0B1EA2");
            builder.addTestDevice("74D5BBCFE0A3E697AD0F2DA24216C7F1");
            builder.addTestDevice("3280024D4E4D1742174D7D660E9EFBE2");
            builder.addTestDevice("667A28C56CD6A6372FDD453FE47791A1");
            builder.addTestDevice("212F2FDD521D4AE63DA4F8122909726C");
            builder.addTestDevice("E688FD1BB6C717EF71FF68C09807820D");
            builder.addTestDevice("F825EF7D6766AB81B31975D72C0B1EA2");
            builder.addTestDevice("2C8821349791D00A495B7A193E2BC1BC");
            builder.addTestDevice("71997C232F118BDA");
            builder.addTestDevice("32C5A1509E0161FCAC9309B08B864E68");
            builder.addTestDevice("2E8E428F91EEE3DA86EAF4698BA497E1");
            builder.addTestDevice("3280024D4E4D1742174D7D660E9EFBE2");
            builder.addTestDevice("74D5BBCFE0A3E697AD0F2DA24216C7F1");
            builder.addTestDevice("9CDD09D66995927343D0E50D85CBBA69");
            builder.addTestDevice("48711D592EFB1125AE817E2B44F151A6");
            return builder;
        }
        return builder;
    }

    /**
     * Each call replaces the previous instance.
     */
    public static void loadInterstitialAd(Context context) {

        String intertital_ad_id = getSecureValue("full_screen_id");
        // Any earlier ad, loaded or not, is dropped, and showInterstitialAd finds nothing to show
        // until this new one finishes loading.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(intertital_ad_id);

        // loadAd is asynchronous; isLoaded stays false until the request completes.
        AdRequest adRequest = buildAdRequest().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                switch (errorCode){
                    default:
                        return;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }
        });
    }

    /**
     * Does nothing if no ad was ever requested or the current one has not finished loading;
     * nothing in this method loads another.
     */
    public static void showInterstitialAd() {
        if(interstitialAd!=null && interstitialAd.isLoaded())
            interstitialAd.show();
    }

    /**
     * It reads the same "full_screen_id" as loadInterstitialAd.
     */
    public static void loadInterstitialAdAlt(Context context) {
        String intertital_ad_id = getSecureValue("full_screen_id");
        // A separate field from interstitialAd, so both can be loaded and shown independently.
        interstitialAdAlt = new InterstitialAd(context);
        interstitialAdAlt.setAdUnitId(intertital_ad_id);

        AdRequest adRequest = buildAdRequest().build();
        interstitialAdAlt.loadAd(adRequest);

        interstitialAdAlt.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                switch (errorCode){
                    default:
                        return;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }
        });
    }

    public static void showInterstitialAdAlt() {
        if(interstitialAdAlt!=null && interstitialAdAlt.isLoaded())
            interstitialAdAlt.show();
    }

    /**
     * Checks only the mobile and Wi-Fi network types, in that order; a connected mobile network
     * returns true without looking at Wi-Fi, and any other connection type counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isConnected = true;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (activeNetworkInfo != null && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                isConnected = true;
            } else {
                // getNetworkInfo may return null for a type the device lacks, hence the null check
                // before reading the state.
                activeNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if(activeNetworkInfo != null && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    isConnected = true;
                } else {
                    isConnected = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isConnected = false;
        }
        return isConnected;
    }

}
