/*
 * Lets the user pick two songs from the device library and hand them to a mixing preview screen.
 * Once storage permission is confirmed, loadSongs fills a searchable list. Tapping a song
 * (onItemClick) or getting one back from another screen (onActivityResult with code 111) puts it
 * into the first empty slot, and a slot counts as empty when its label text is empty. The two
 * single-song slot lists are copied into mixList only when merge is pressed, and all three lists
 * are cleared once the preview starts. When a banner ad is created, it follows the activity's
 * resume, pause and destroy calls.
 */
package jn.jmobilemediaapp.musicplayer.tempo.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.BaseAdView;

import java.util.ArrayList;
import java.util.List;

import jn.jmobilemediaapp.musicplayer.tempo.Myapplication;
import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.adapter.AudioMixerAdapter;
import jn.jmobilemediaapp.musicplayer.tempo.listener.ItemClickListener;
import jn.jmobilemediaapp.musicplayer.tempo.loaders.SongLoader;
import jn.jmobilemediaapp.musicplayer.tempo.model.Song;
import jn.jmobilemediaapp.musicplayer.tempo.widget.FastScroller;

// The Activity for picking two songs to mix
public class AudioMixer extends AppCompatActivity implements View.OnClickListener, ItemClickListener {

    private Toolbar toolbar;
    private Button mergeButton;
    private ImageView firstCancelButton;
    private ImageView secondCancelButton;
    private LinearLayout firstAdLayout;
    private TextView firstSongText;
    private TextView secondSongText;
    private List<Song> songs;
    private AudioMixerAdapter adapter;
    private RecyclerView songRecycler;
    /**
     * Static, so the last query outlives this activity instance and is replayed by
     * onCreateOptionsMenu when the screen opens again. It keeps the raw text, not the trimmed
     * lower-case form.
     */
    private static String lastSearchQuery = null;
    /**
     * Songs handed to the preview screen. It is filled from the two slot lists only when merge is
     * pressed, and cleared after the preview is started or when fewer than two were chosen.
     */
    private ArrayList<Song> mixList;
    /**
     * Each slot list holds at most one song, because every add is preceded by clear. The matching
     * TextView, not these lists, decides whether a slot is free.
     */
    private ArrayList<Song> firstSongList,secondSongList;
    private SearchView searchView;
    private LinearLayout firstSongLayout,secondSongLayout;
    private LinearLayout secondAdLayout;
    /**
     * Stays null when there is no network or no banner was returned, so every lifecycle call on it
     * is null-checked.
     */
    private BaseAdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Myapplication.showInterstitialAdAlt();
        setContentView(R.layout.activity_audio_mixer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.mix_mp3));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        // initViews must run first. It allocates the slot lists and mixList and may already load
        // songs through checkPermissions, and applyFonts and setClickListeners use the views it
        // binds.
        initViews();
        applyFonts();
        setClickListeners();
    }

    private void initViews() {
        mergeButton = (Button) findViewById(R.id.MergeAudioLayout);
        firstSongText = (TextView) findViewById(R.id.song1);
        secondSongText = (TextView) findViewById(R.id.song2);
        firstCancelButton  = (ImageView) findViewById(R.id.song1_cancel);
        secondCancelButton = (ImageView) findViewById(R.id.song2_cancel);
        firstAdLayout = (LinearLayout) findViewById(R.id.MixerFirstAdLayout) ;
        secondAdLayout = (LinearLayout) findViewById(R.id.MixerSecondAdLayout);
        firstSongLayout = (LinearLayout) findViewById(R.id.FirstSongLinearLayout);
        secondSongLayout = (LinearLayout) findViewById(R.id.SecondSongLinearLayout);
        mixList = new ArrayList<>();
        firstSongList = new ArrayList<>();
        secondSongList = new ArrayList<>();
        // A banner is only attempted when a network is available. Otherwise firstAdLayout stays
        // empty and adView stays null.
        if (Myapplication.isNetworkAvailable(AudioMixer.this)) {
            adView = Myapplication.createBannerAd(this);
            if (adView!=null) {
                firstAdLayout.addView(adView);
            }
        }
        checkPermissions();
    }

    /**
     * Loads songs at once below Android 6.0 or when both storage permissions are held. Otherwise
     * it asks for them and leaves loading to onRequestPermissionsResult.
     */
    private void checkPermissions() {
        // Check permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If either storage permission is missing, all three are requested together (the
            // special WRITE_SETTINGS never reads granted here). Code 101 is matched in
            // onRequestPermissionsResult.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS}, 101);
            } else {
                loadSongs();
            }
        } else {
            loadSongs();
        }
    }

    /**
     * Reads the whole library, wires the RecyclerView and fast scroller, then shows the full list.
     * songRecycler is only bound here, so a showSongs call made before this runs builds an adapter
     * that is never attached.
     */
    public void loadSongs() {
        songs = SongLoader.loadSongs(AudioMixer.this);
        songRecycler = (RecyclerView) findViewById(R.id.DialogSongListView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(AudioMixer.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        songRecycler.setLayoutManager(linearLayoutManager);
        FastScroller fastScroller = (FastScroller) findViewById(R.id.fastscroller);
        fastScroller.setRecyclerView(songRecycler);
        showSongs(songs);
    }

    public void showSongs(List<Song> songs) {

        // A new adapter is built for every list shown, including each filter result, and its
        // clicks come back to onItemClick.
        adapter = new AudioMixerAdapter(this, songs, false,false);
        adapter.setClickListener(this);
        if (songRecycler != null)
            songRecycler.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case 101:
                // Only the first result, for WRITE_EXTERNAL_STORAGE, decides the outcome. An empty
                // results array falls to the dialog branch.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        loadSongs();
                    } catch (SecurityException e) {
                        System.out.println("SecurityException:\n" + e.toString());

                    }
                } else {
                    // Grant opens this app's system settings page with code 1000, and
                    // onActivityResult re-runs checkPermissions on return. Cancel closes the
                    // screen.
                    AlertDialog adb = new AlertDialog.Builder(this ,R.style.playlistdialog)
                            .setTitle(getResources().getString(R.string.app_name))
                            .setMessage(R.string.storage_permission)
                            .setPositiveButton(R.string.action_Grant, new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Launch settings in order to grant permission
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));

                                    startActivityForResult(intent, 1000);


                                }
                            })
                            .setNegativeButton(R.string.action_cancel, new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    finish();
                                }
                            })
                            .show();
                    // Button colours are set after show(), since the dialog's buttons are only
                    // available once it has been created.
                    adb.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black) );
                    adb.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black) );
                }
                break;

        }
    }

    private void applyFonts() {
        Myapplication.setFont(mergeButton, "Lato-Regular.ttf");
        Myapplication.setFont(firstSongText, "Lato-Regular.ttf");
        Myapplication.setFont(secondSongText, "Lato-Regular.ttf");
    }

    private void setClickListeners() {
        mergeButton.setOnClickListener(this);
        firstCancelButton.setOnClickListener(this);
        secondCancelButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back is routed to DashBoard instead of the default handling. With
        // FLAG_ACTIVITY_CLEAR_TOP, if DashBoard already exists in the task, the activities above
        // it are closed.
        mixList.clear();
        Intent homeIntent = new Intent(this, DashBoard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_search, menu);
        MenuItem menuItem = menu.findItem(R.id.search);
        searchView = (SearchView) menuItem.getActionView();
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // query submitted
            @Override
            public boolean onQueryTextSubmit(String query) {
                filterSongs(query);
                AudioMixer.this.searchView.clearFocus();
                return true;
            }

            // query text changed
            @Override
            public boolean onQueryTextChange(String newText) {
                filterSongs(newText);
                return true;
            }
        });

        // A saved query is replayed with submit=true, which goes through onQueryTextSubmit and
        // filters the list at once. With no saved query the field just takes focus.
        if (lastSearchQuery != null && !lastSearchQuery.isEmpty()) {
            searchView.setQuery(lastSearchQuery, true);
        } else {
            searchView.requestFocus();
        }
        return true;
    }

    /**
     * Trims and lower-cases the query for matching, so "  Love " becomes "love". A query that is
     * empty after trimming reloads and shows the full library instead of filtering.
     */
    public void filterSongs(CharSequence query) {
        String trimmedQuery = query.toString().trim().toLowerCase();
        lastSearchQuery = query.toString();

        clearCache();
        if (!trimmedQuery.isEmpty()) {
            searchSongs(trimmedQuery);
        } else {
            songs = SongLoader.loadSongs(AudioMixer.this);
            showSongs(songs);
        }
    }

    private final List<Song> songCache = new ArrayList<Song>();

    private void clearCache() {
        songCache.clear();
    }

    /**
     * Reloads the library on every call and keeps songs whose lower-cased title contains the
     * query, so "love" matches "Lovely Day". Matches keep the order SongLoader returns.
     */
    private void searchSongs(String query) {
        ArrayList<Song> filteredList = new ArrayList<Song>();

        for (Song song : SongLoader.loadSongs(AudioMixer.this)) {
            if (song.title.toLowerCase().contains(query)) {
                filteredList.add(song);
            }
        }

        showSongs(filteredList);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {

            // Search is handled by the SearchView action view, so selecting the item only consumes
            // the event.
            case R.id.search:
                break;
            case R.id.action_share:

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT,  getResources().getString(R.string.extra_text) + "https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
                startActivityForResult(Intent.createChooser(sendIntent, getResources().getString(R.string.app_name)), 233);
                break;

            // If no app can open the store link, the ActivityNotFoundException handler opens a
            // plain store web page instead.
            case R.id.action_rate:
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store?hl=en")));
                }
                break;

            case R.id.action_moreapp:
                Uri uri1 = Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000");
                Intent goToMarket1 = new Intent(Intent.ACTION_VIEW, uri1);
                try {
                    startActivity(goToMarket1);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store?hl=en")));
                }
                break;

            // The toolbar up arrow behaves exactly like Back.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.song1_cancel:

                //removing one song from mixer1-item
                if (firstSongList.size() != 0) {
                    if(mixList != null) {
                        if (mixList.size() > 0) {
                            for (int i = 0; i < mixList.size(); i++) {
                                if (mixList.get(i).id == firstSongList.get(0).id) {
                                    mixList.remove(i);
                                }
                            }
                        }
                    }
                if (firstSongList != null)
                    firstSongList.clear();
                firstSongText.setText(null);
                animateLayout(firstSongLayout);
                }
                break;

            case R.id.song2_cancel:
                //removing one song from mixer2-item

                if (secondSongList.size() != 0) {
                    if(mixList != null) {
                        if (mixList.size() > 0) {
                            for (int i = 0; i < mixList.size(); i++) {
                                if (mixList.get(i).id == secondSongList.get(0).id) {
                                    mixList.remove(i);
                                }
                            }
                        }
                    }
                    if (secondSongList != null)
                        secondSongList.clear();
                    secondSongText.setText(null);
                    animateLayout(secondSongLayout);
                }
                break;

            case R.id.MergeAudioLayout:

                // Appends the first slot, then the second. With only one slot filled mixList has
                // size 1, so the else branch clears it and shows the "song required" message.
                if(firstSongList != null) {
                    if(firstSongList.size() != 0)
                        mixList.addAll(firstSongList);
                }
                if(secondSongList != null) {
                    if(secondSongList.size() != 0)
                        mixList.addAll(secondSongList);
                }

                // With two songs the list goes to MixerPreviewActivity under the key "MixerList".
                // The labels and all three lists are then reset, so the screen starts empty on
                // return.
                if(mixList.size()>=2) {
                    Intent i = new Intent(AudioMixer.this,MixerPreviewActivity.class);
                    i.putParcelableArrayListExtra("MixerList", mixList);
                    startActivity(i);
                    firstSongText.setText(null);
                    secondSongText.setText(null);
                    if(mixList != null)
                        mixList.clear();
                    if(firstSongList != null)
                        firstSongList.clear();
                    if(secondSongList != null)
                        secondSongList.clear();
                }
                else{
                    mixList.clear();
                    Toast.makeText(AudioMixer.this,getResources().getString(R.string.song_required),Toast.LENGTH_SHORT).show();
                }

                break;
        }

    }

    private void animateLayout(LinearLayout layout){
       // Fades from 30% to full opacity over 200 ms. A repeat count of 3 means four runs, about
       // 800 ms of blinking, to mark the slot that changed.
       Animation anim = new AlphaAnimation(0.3f, 1.0f);
        anim.setDuration(200); //You can manage the blinking time with this parameter
        anim.setRepeatCount(3);
        layout.startAnimation(anim);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            // Code 1000 is the return from the app settings page opened by the permission dialog.
            // Permission is checked again, and songs load if it is now granted.
            if (requestCode == 1000) {
                //check permission here
                checkPermissions();
            }

            // Code 111 brings back a Song under "Song" and fills a slot by the same
            // first-empty-label rule as onItemClick. Any exception thrown in this block is caught
            // and dropped.
            if (requestCode == 111 && resultCode == Activity.RESULT_OK && data!= null) {
                Song mixSong = data.getParcelableExtra("Song");
                if(mixList.size()>=2){
                    Toast.makeText(AudioMixer.this, getResources().getString(R.string.song_required), Toast.LENGTH_LONG).show();
                }
                else {
                    String firstText = firstSongText.getText().toString();
                    String secondText = secondSongText.getText().toString();
                    if (firstText.isEmpty()) {
                        firstSongList.clear();
                        firstSongList.add(mixSong);
                        firstSongText.setText(mixSong.title);
                        animateLayout(firstSongLayout);
                    } else if (secondText.isEmpty()) {
                        secondSongList.clear();
                        secondSongList.add(mixSong);
                        secondSongText.setText(mixSong.title);
                        animateLayout(secondSongLayout);
                    } else {
                        Toast.makeText(AudioMixer.this, getResources().getString(R.string.max_2song_mix), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }catch (Exception e){
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed, paused and destroyed along with the activity, each time only if
        // one was created.
        if (adView != null)
            adView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null)
            adView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null)
            adView.destroy();
    }


    @Override
    public void onItemClick(Song song, int position) {
        // Refuses the pick when mixList already holds two songs.
        if(mixList.size()>=2){
         Toast.makeText(AudioMixer.this, getResources().getString(R.string.max_2song_mix), Toast.LENGTH_LONG).show();
        }
        else {
            String firstText = firstSongText.getText().toString();
            String secondText = secondSongText.getText().toString();
            // Slot one is tried first, then slot two, judged by label text. With both labels set,
            // the pick is rejected with the two-song limit message.
            if (firstText.isEmpty()) {
                firstSongList.clear();
                try {
                    firstSongList.add(song);
                    firstSongText.setText(song.title);
                }catch (IndexOutOfBoundsException ex){
                    // ignored
                }
                animateLayout(firstSongLayout);
            } else if (secondText.isEmpty()) {
                secondSongList.clear();
                try {
                    secondSongList.add(song);
                    secondSongText.setText(song.title);
                }catch (IndexOutOfBoundsException ex){
                    // ignored
                }
                animateLayout(secondSongLayout);
            } else {
                Toast.makeText(AudioMixer.this, getResources().getString(R.string.max_2song_mix), Toast.LENGTH_LONG).show();
            }
        }
    }

}
