/*
 * Settings screen where the user picks a language, opens the change log, sends feedback by email,
 * and shares, rates or browses the app's store listing. onCreate must run initViews before loadAd
 * and setClickListeners, because the listeners and showLanguageDialog read the preferences and
 * layouts it binds. The language dialog lists fixed names and marks the index saved under
 * "selected_lang". applyLanguage writes the chosen index back to that key and can recreate the
 * activity. The banner ad, when one is created, is resumed, paused and destroyed along with the
 * activity.
 */
package jn.jmobilemediaapp.musicplayer.tempo.Activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DividerItemDecoration;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.BaseAdView;

import java.util.ArrayList;

import jn.jmobilemediaapp.musicplayer.tempo.Myapplication;
import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.adapter.LanguageAdapter;
import jn.jmobilemediaapp.musicplayer.tempo.utils.SearchLauncher;

public class SettingActivity extends PlayerActivity {

    RecyclerView languageList;
    Toolbar toolbar;
    TextView changeLangTitle, enjoyText, changeLogText, sendFeedbackText;
    BaseAdView adView;
    SharedPreferences preferences;
    RelativeLayout adLayout;
    /**
     * Kept as a field so applyLanguage can dismiss it from outside the dialog's own listeners. It
     * is null until the first showLanguageDialog call, and each later call replaces it with a new
     * Dialog.
     */
    Dialog languageDialog;
    LinearLayout settingLayout, changeLogLayout, sendFeedbackLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including the one caused by recreate() in applyLanguage.
        Myapplication.showInterstitialAdAlt();
        setContentView(R.layout.activity_setting);
        // Must come first: it sets preferences and the three layouts that setClickListeners
        // attaches to, so calling it later would leave those fields null when listeners are set.
        initViews();
        loadAd();
        setClickListeners();
    }

    private void setClickListeners() {

        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
            }
        });

        changeLogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this,ChaneLogActivity.class));
            }
        });

        // The listener is on the text view, not on sendFeedbackLayout, so only taps on the text
        // itself open the mail chooser.
        sendFeedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI narrows the chooser to apps that handle email.
                // The subject is the app name, a space, then the feedback string.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto","feedback@mail.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name)
                        +" "+getResources().getString(R.string.feedback));
                startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.choose_client)));
            }
        });
    }

    private void showLanguageDialog() {
        // A fresh dialog and adapter are built on every tap, so the highlighted row always
        // reflects the index currently saved.
        languageDialog = new Dialog(this, R.style.NewDialog);
        languageDialog.setContentView(R.layout.change_language_dialog);
        // Set after setContentView so the dialog spans the screen width and grows only as tall as
        // its content.
        languageDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        languageList = (RecyclerView)languageDialog.findViewById(R.id.language_list);
        ImageView closeDialog = (ImageView)languageDialog.findViewById(R.id.cross_image);
        TextView title = (TextView)languageDialog.findViewById(R.id.title);
        Myapplication.setFont(title,"Lato-SemiBold.ttf");
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                languageDialog.dismiss();
            }
        });
        // A one-column grid, which lays the entries out as a single vertical list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        languageList.setLayoutManager(layoutManager);
        // The order of these entries is the index stored in "selected_lang". Inserting, removing
        // or reordering an entry makes an already saved index point at a different language.
        ArrayList<String> languageListArray = new ArrayList<>();
        languageListArray.add("English(US)");
        languageListArray.add("عربى");
        languageListArray.add("Deutsche");
        languageListArray.add("Español");
        languageListArray.add("Francés");
        languageListArray.add("Bahasa Indonesia");
        languageListArray.add("Italiano");
        languageListArray.add("日本語");
        languageListArray.add("한국어");
        languageListArray.add("русский");
        languageListArray.add("Türk");
        LanguageAdapter languageAdapter = new LanguageAdapter(this, languageListArray);
        // The default of 0 highlights the first entry, "English(US)", when nothing has been saved
        // yet.
        languageAdapter.setSelectedPosition(preferences.getInt("selected_lang", 0));
        languageList.setAdapter(languageAdapter);
        // The RecyclerView comes from a new dialog each time, so this divider is added once per
        // list and does not stack across openings.
        languageList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        languageDialog.show();
    }

    private void loadAd() {
        // The container is always looked up. The banner is added only when the network is
        // available and createBannerAd returns a view, so adView can stay null, which the
        // lifecycle methods check.
        adLayout = (RelativeLayout)findViewById(R.id.adView);
        if(Myapplication.isNetworkAvailable(this)) {
            adView = Myapplication.createBannerAd(this);
            if(adView!=null)
                adLayout.addView(adView);
        }
    }

    private void initViews() {
        // This one SharedPreferences object is read in showLanguageDialog and written in
        // applyLanguage.
        preferences = Myapplication.getPrefs();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        changeLangTitle = (TextView)findViewById(R.id.change_lang_title);
        enjoyText = (TextView)findViewById(R.id.enjoy_txt);
        sendFeedbackLayout = (LinearLayout)findViewById(R.id.send_feedback_layout);
        changeLogLayout = (LinearLayout)findViewById(R.id.change_log_layout);
        settingLayout = (LinearLayout)findViewById(R.id.setting_layout);
        sendFeedbackText = (TextView)findViewById(R.id.send_feedback);
        changeLogText =(TextView)findViewById(R.id.change_log);
        Myapplication.setFont(changeLogText,"Lato-SemiBold.ttf");
        Myapplication.setFont(sendFeedbackText,"Lato-SemiBold.ttf");
        Myapplication.setFont(changeLangTitle,"Lato-SemiBold.ttf");
        Myapplication.setFont(enjoyText,"Lato-Light.ttf");
        setupToolbar();
    }

    private void setupToolbar() {
        // Both checks allow for a layout without a toolbar or a missing action bar. The home arrow
        // enabled here arrives in onOptionsItemSelected as android.R.id.home and goes to
        // onBackPressed.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if(getSupportActionBar() != null){
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setTitle(R.string.setting);
            }
        }
    }



    @Override
    public void onBackPressed() {
        // Goes to DashBoard instead of the previous screen. CLEAR_TOP reuses a DashBoard already
        // in the task by removing the activities above it, and finishAffinity then finishes this
        // activity and those below it that share its affinity.
        Intent intent = new Intent(SettingActivity.this, DashBoard.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finishAffinity();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.other_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Becomes true only for the five item ids below; any other item is passed to the
        // superclass.
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                onBackPressed();
                break;

            case R.id.action_share:
                handled = true;
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.setType("text/plain");
                // The shared text is the extra_text string followed directly by a store listing
                // link built from this app's package name. The chooser is started for a result
                // with request code 233.
                i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.extra_text)+ "https://play.google.com/store/apps/details?id="  + getApplication().getPackageName());
                startActivityForResult(Intent.createChooser(i, getResources().getString(R.string.app_name)), 233);
                break;
            case R.id.action_rate:
                handled = true;
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
                        + getPackageName());
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                // If no app can open the listing URL, the ActivityNotFoundException is caught and
                // the store's front page is opened in its place.
                try {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException anf) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store?hl=en")));
                }
                break;

            case R.id.action_moreapp:
                handled = true;
                Uri moreAppsUri = Uri.parse("https://play.google.com/store/apps/developer?id=Example%20Studio");
                Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW, moreAppsUri);
                try {
                    startActivity(moreAppsIntent);
                } catch (ActivityNotFoundException anf) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store?hl=en")));
                }
                break;

            case R.id.action_search:
                handled = true;
                SearchLauncher.launch(SettingActivity.this);
                break;
        }
        return handled
                || super.onOptionsItemSelected(item);
    }

    /**
     * position indexes languageListArray as built in showLanguageDialog. The dialog is dismissed
     * first so it is not left attached when recreate() tears the activity down. apply() makes the
     * new value visible in memory at once, so the recreated activity reads it. With isRecreate
     * false, the index is only saved.
     */
    public void applyLanguage(int position, boolean isRecreate) {
        if(languageDialog != null) {
            languageDialog.dismiss();
        }
        preferences.edit().putInt("selected_lang", position).apply();
        if(isRecreate) {
            recreate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // adView is null when there was no network or no banner was created, so each lifecycle
        // hook checks it first.
        if(adView != null)
            adView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adView != null)
            adView.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adView != null)
            adView.destroy();
    }

}
