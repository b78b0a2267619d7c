/*
 * Lists the device's songs and lets the user pick one to convert into another audio format.
 * onCreate builds the views and starts LoadFilesTask, which builds the song adapter off the UI
 * thread and attaches it to the list on the UI thread. A tapped song opens a save dialog prefilled
 * with a timestamped name and an extension spinner; a non-empty name starts ConverterActivity with
 * the extras that activity reads. The options menu shares the app, opens its store page or the
 * developer's page, and a banner ad follows the activity lifecycle.
 */
package jn.jmobilemediaapp.musicplayer.tempo.Activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.BaseAdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jn.jmobilemediaapp.musicplayer.tempo.Myapplication;
import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.adapter.SongListAdapter;
import jn.jmobilemediaapp.musicplayer.tempo.listener.ItemClickListener;
import jn.jmobilemediaapp.musicplayer.tempo.loaders.SongLoader;
import jn.jmobilemediaapp.musicplayer.tempo.model.Song;
import jn.jmobilemediaapp.musicplayer.tempo.utils.AdViewFactory;
import android.support.v7.widget.DividerItemDecoration;
import jn.jmobilemediaapp.musicplayer.tempo.widget.FastScroller;

public class ConverterListActivity extends PlayerActivity implements ItemClickListener {

    private Toolbar toolbar;
    private BaseAdView adView;
    private LinearLayout adLayout;
    private AdViewFactory helper;
    private RecyclerView recyclerView;

    private SongListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Myapplication.onScreenOpened();
        setContentView(R.layout.activity_converter_list);
        initViews();

        // The string argument is passed through to loadFiles, which does not use it.
        new LoadFilesTask().execute("");
    }

    /**
     * doInBackground runs loadFiles away from the UI thread; onPostExecute then runs showFiles on
     * the UI thread, so the adapter is only attached to the list after loading finishes.
     */
    private class LoadFilesTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... values) {
            return loadFiles(values);
        }

        protected void onPostExecute(String result) {
            showFiles(result);
        }
    }

    /**
     * Builds the adapter from SongLoader's result and stores it in the field that showFiles and
     * onQueueChanged read; the returned string is ignored by showFiles.
     */
    protected String loadFiles(String... values) {
        adapter = new SongListAdapter(ConverterListActivity.this, SongLoader.loadSongs(ConverterListActivity.this), false, false);
        return "Executed";
    }

    /**
     * Runs once per LoadFilesTask, so the divider decoration is added once when the task runs once
     * from onCreate.
     */
    protected void showFiles(String result) {

        adapter.setClickListener(ConverterListActivity.this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(ConverterListActivity.this, DividerItemDecoration.VERTICAL));

    }

    @Override
    public void onItemClick(Song song, int position) {
        // Skips the dialog when the activity is already closing, since a dialog then has no window
        // to attach to.
        if (!isFinishing()) {
            showSaveDialog(song);
        }

    }

    public static String buildFileName(String title, String operation) {
        // Produces "<title> tempo <operation> <yyyyMMdd_HHmmss>", e.g. "Intro tempo convert "
        // followed by the current local timestamp. Two calls in the same second give the same
        // name; ConverterActivity then adds a counter.
        return title + " tempo " + operation + " " + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
    }

    private void showSaveDialog(final Song song) {
        final Dialog dialog = new Dialog(ConverterListActivity.this, R.style.NewDialog);
        dialog.setContentView(R.layout.mp3_converter_savedialog);
        // Full width, height fitted to the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        final EditText editText = (EditText) dialog.findViewById(R.id.filename);
        final Spinner fileTypeSpinner = (Spinner) dialog.findViewById(R.id.FileTypeSpinner);
        // Example: a song titled "Intro" gets a prefilled name like "Intro tempo convert
        // 20240101_120000", built from the current local time.
        String buildName = buildFileName(song.title, "convert");

        editText.setText(buildName);
        Button okButton = (Button) dialog.findViewById(R.id.save);
        Button backButton = (Button) dialog.findViewById(R.id.cancel);
        TextView Dialogtitle = (TextView) dialog.findViewById(R.id.Dialogtitle);
        final TextView errorTextView = (TextView) dialog.findViewById(R.id.mp3CutnameError);
        TextView FormateRateLabel = (TextView) dialog.findViewById(R.id.FormateRateLabel);

        Myapplication.setFont(okButton, "Lato-Regular.ttf");
        Myapplication.setFont(backButton, "Lato-Regular.ttf");
        Myapplication.setFont(Dialogtitle, "Lato-Regular.ttf");
        Myapplication.setFont(errorTextView, "Lato-Regular.ttf");
        Myapplication.setFont(FormateRateLabel, "Lato-Regular.ttf");
        Myapplication.setFont(editText, "Lato-Regular.ttf");

        // These are file extensions. ConverterActivity prepends "." to the chosen one, and the
        // first entry, mp3, is selected by default.
        ArrayList<String> fileTypeList = new ArrayList<>();
        fileTypeList.add("mp3");
        fileTypeList.add("wav");
        fileTypeList.add("aac");
        fileTypeList.add("m4a");

        setupSpinner(fileTypeSpinner, fileTypeList);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, so a name of only spaces counts as empty: the error text is
                // shown and the dialog stays open.
                String fileName = editText.getText().toString().trim();
                // The selected spinner item is one of the extension strings listed above and is
                // passed on as is.
                String fileType = fileTypeSpinner.getSelectedItem().toString();
                if (fileName.length() == 0) {
                    errorTextView.setVisibility(View.VISIBLE);
                    errorTextView.setText(getResources().getString(R.string.require_field));
                    editText.requestFocus();
                    return;
                }
                dialog.dismiss();
                startConverter(fileName, fileType, song);
            }
        });

        dialog.show();
    }

    /**
     * The extra keys must match those read in ConverterActivity.onCreate; the song's path is the
     * FFmpeg input and its duration is the total used for the percent.
     */
    private void startConverter(String fileName, String fileType, Song song) {
        Intent intent = new Intent(ConverterListActivity.this, ConverterActivity.class);
        intent.putExtra("filename", fileName);
        intent.putExtra("fileType", fileType);
        intent.putExtra("inputfile", song.path);
        intent.putExtra("totalduration", song.duration);
        startActivity(intent);
        // Zero for both animations opens the converter screen without a transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Both the closed spinner view and each dropdown row get the Lato-Light font, since the two
     * are built by separate methods of the adapter.
     */
    private void setupSpinner(Spinner spinner, ArrayList<String> arrayList) {
        ArrayAdapter<String> comadapter = new ArrayAdapter<String>(ConverterListActivity.this, R.layout.spinner_default_view, arrayList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Myapplication.setFont(view, "Lato-Light.ttf");
                return view;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Myapplication.setFont(view, "Lato-Light.ttf");
                return view;
            }
        };
        comadapter.setDropDownViewResource(R.layout.spinner_layout);
        spinner.setAdapter(comadapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.other_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_share:
                // Shares a text made of the extra_text string followed by the store link for this
                // app's package, through a chooser titled with the app name.
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.extra_text) + "https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
                startActivityForResult(Intent.createChooser(sharingIntent, getResources().getString(R.string.app_name)), 233);
                return true;

            case R.id.action_rate:
                // Opens this app's store page; if no activity can handle the link, the store home
                // page is opened instead.
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store?hl=en")));
                }
                return true;

            case R.id.action_moreapp:
                // Opens the developer's store page, with the same fallback to the store home page.
                Uri uri2 = Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
                Intent goToMarket2 = new Intent(Intent.ACTION_VIEW, uri2);
                try {
                    startActivity(goToMarket2);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store?hl=en")));
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPlayStateChanged() {
    }

    @Override
    public void onMetaChanged() {
    }

    @Override
    public void onQueueChanged() {
        // The list may be asked to refresh before LoadFilesTask has built the adapter, hence the
        // null check.
        if (adapter != null) {
            adapter.refresh();
        }
    }

    private void initViews() {

        // Keeps the AdViewFactory instance for this screen; the banner itself is built by
        // Myapplication below.
        helper = AdViewFactory.getInstance(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        FastScroller fastScroller = (FastScroller) findViewById(R.id.fastscroller);
        // The fast scroller is tied to the list before the adapter arrives; the adapter is set
        // later in showFiles.
        fastScroller.setRecyclerView(recyclerView);

        adLayout = (LinearLayout) findViewById(R.id.MixerFirstAdLayout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.mp3_converter));
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }


        // A banner is created only when a network is available, so adView can stay null and every
        // lifecycle method checks it.
        if (Myapplication.isNetworkAvailable(ConverterListActivity.this)) {
            adView = Myapplication.createBannerAd(ConverterListActivity.this);
            if (adView != null) {
                adLayout.addView(adView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adView != null) {
            adView.destroy();
        }
    }
}
