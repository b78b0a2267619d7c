/*
 * Shows one album, chosen by the album_id extra, as a collapsing header with art, title and
 * details above a list of its songs, and a floating button that plays the album. onCreate finds
 * the views, then checkPermissions either loads at once or waits for the runtime permission
 * result. A refused request offers the app's settings page, and coming back from there runs the
 * check again. Loading fills the header, toolbar and RecyclerView on the main thread. Each sort
 * menu item passes an order to the AdViewFactory instance and then reloads songs on a background
 * AsyncTask into the existing adapter.
 */
package jn.jmobilemediaapp.musicplayer.tempo.Activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import jn.jmobilemediaapp.musicplayer.tempo.PlaybackManager;
import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.adapter.SongAdapter;
import jn.jmobilemediaapp.musicplayer.tempo.loaders.AlbumLoader;
import jn.jmobilemediaapp.musicplayer.tempo.loaders.SongLoader;
import jn.jmobilemediaapp.musicplayer.tempo.models.Album;
import jn.jmobilemediaapp.musicplayer.tempo.model.Song;
import jn.jmobilemediaapp.musicplayer.tempo.slidinguppanel.SlidingUpPanelLayout;
import jn.jmobilemediaapp.musicplayer.tempo.utils.ActivityRegistry;
import jn.jmobilemediaapp.musicplayer.tempo.utils.AdViewFactory;
import jn.jmobilemediaapp.musicplayer.tempo.utils.AlbumArtLoader;
import jn.jmobilemediaapp.musicplayer.tempo.utils.MediaScanHelper;
import jn.jmobilemediaapp.musicplayer.tempo.utils.SearchLauncher;
import android.support.v7.widget.DividerItemDecoration;

public class AlbumDetailActivity extends PlayerActivity {

    /**
     * Stays -1 when the intent has no extras, and is then passed unchanged to the art lookup, the
     * loaders and playTracks.
     */
    long albumId = -1;
    Album album;
    ImageView albumArt, artistArt;
    TextView albumTitle, albumDetails;


    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBar;
    FloatingActionButton fab;
    RecyclerView list;
    SongAdapter songAdapter;
    SlidingUpPanelLayout slidingLayout;
    Bundle extras;
    private boolean isLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album_detail);
        extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getLong returns 0, not -1, when the extras exist but lack this key.
            albumId = extras.getLong("album_id");
        }
        // Order matters: initViews looks up fab, which setFabClickListener then dereferences.
        initViews();
        setFabClickListener();
    }

    private void setFabClickListener()
    {
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Handler is created on the main thread, so the task runs on that thread 150
                // ms later, after the click has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter comes from the list rather than the songAdapter field; it
                        // exists only once setupSongList has run.
                        SongAdapter adapter = (SongAdapter)list.getAdapter();
                        // Starts at index 0 with shuffle on, so playTracks sends -1 as the start
                        // index; albumId goes as the source id with the Album source type.
                        PlaybackManager.playTracks(AlbumDetailActivity.this, adapter.buildSongIds(), 0, albumId, AlbumArtLoader.SourceType.Album, true);
                        SearchLauncher.launch(AlbumDetailActivity.this, false);
                    }
                }, 150);
            }
        });
    }

    private void initViews()
    {
        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // Fetched here because the sort menu items in onOptionsItemSelected call sortBy on it.
        sortHelper = AdViewFactory.getInstance(this);
        albumArt = (ImageView) findViewById(R.id.album_art);
        artistArt = (ImageView) findViewById(R.id.artist_art);
        albumTitle = (TextView) findViewById(R.id.album_title);
        albumDetails = (TextView) findViewById(R.id.album_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        list = (RecyclerView) findViewById(R.id.recyclerview);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);

        list.setEnabled(false);
        // The layout manager is set before any adapter exists, so rows can be laid out as soon as
        // setupSongList attaches one.
        list.setLayoutManager(new LinearLayoutManager(this));
        // Comes last because loading may run synchronously from here and reads every view looked
        // up above.
        checkPermissions();
    }

    /**
     * Assigned in initViews and used only by the sort menu items.
     */
    private AdViewFactory sortHelper;

    /**
     * On API 23 and above, loading needs write and read storage granted (the special
     * WRITE_SETTINGS never reads granted here). Otherwise request code 101 is sent and loading
     * resumes in onRequestPermissionsResult. Below API 23, permissions are granted at install
     * time.
     */
    private void checkPermissions()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadAlbum();
            } else {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_SETTINGS }, 101);
            }
        } else {
            loadAlbum();
        }
    }

    private void loadAlbum()
    {
        // Art needs only albumId, so it can start before the album record is loaded.
        loadAlbumArt();
        loadAlbumDetails();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            default:
                break;
            case 101:
                // Only the first result decides, which is WRITE_EXTERNAL_STORAGE in the order
                // checkPermissions requests.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    try
                    {
                        loadAlbum();
                    }
                    catch (SecurityException securityException)
                    {
                        // The exception is only printed; loading stops wherever it was thrown.
                        System.out.println("SecurityException:\n" + securityException.toString());
                    }
                } else {
                    // On refusal the dialog offers either the app's settings page or closing the
                    // activity.
                    AlertDialog dialog = new AlertDialog.Builder(this, R.style.playlistdialog).setTitle(getResources().getString(R.string.app_name)).setMessage(R.string.storage_permission).setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogInterface, int which)
                        {
                            // Opens this package's system details page; request code 1000 brings
                            // control back to onActivityResult.
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                            startActivityForResult(intent, 1000);
                        }
                    }).setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialogInterface, int which)
                        {
                            finish();
                        }
                    }).show();
                    // getButton works only after show().
                    Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    negativeButton.setTextColor(getResources().getColor(R.color.black));
                    positiveButton.setTextColor(getResources().getColor(R.color.black));
                }
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-checking after settings loads the album if permission was granted there and asks
        // again if it was not.
        if (requestCode == 1000) {
            checkPermissions();
        }
    }

    /**
     * Needs album to be loaded first, which loadAlbumDetails does.
     */
    private void setupToolbar()
    {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbar.setTitle(album.title);
    }

    private void loadAlbumArt()
    {
        // onResume runs after onCreate and replaces this scrim color with colorPrimaryDark.
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.colorPrimary));
        // Glide loads asynchronously; the launcher icon shows until the image arrives.
        Glide.with(this).load(AlbumArtLoader.getArtUrl(albumId).toString()).centerCrop().placeholder(R.mipmap.ic_launcher).into(albumArt);
    }

    private void showAlbumInfo() {
        // formatSongCount picks the plural form of Nsongs that matches album.songCount.
        String text = AlbumArtLoader.formatSongCount(this, R.plurals.Nsongs, album.songCount);
        // A year of 0 is left out: for year 1999 the details end with " - 1999", and for 0 they
        // end with the song count text.
        String yearText = album.year != 0 ? " - " + String.valueOf(album.year) : "";
        albumTitle.setText(album.title);
        albumDetails.setText(album.artist + " - " + text + yearText);
    }

    private void setupSongList()
    {
        // This first load runs synchronously on the main thread, whereas reloadSongs loads in the
        // background.
        ArrayList<Song> songs = SongLoader.load(this, albumId);
        songAdapter = new SongAdapter(this, songs, albumId);
        // Decorations build up with each call; reloadSongs swaps songs into the same adapter and
        // does not pass through here.
        list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        list.setAdapter(songAdapter);
    }

    private void loadAlbumDetails() {
        // album must be set before setupToolbar and showAlbumInfo, which read its fields.
        album = AlbumLoader.load(this, albumId);
        setupToolbar();
        showAlbumInfo();
        setupSongList();
        ArtistLoader artistLoader = new ArtistLoader();
        artistLoader.execute(new String[] { "" });
        setPanelListener(slidingLayout);
    }

    /**
     * Re-queries after a sort change off the main thread; onPostExecute runs on the main thread
     * and needs songAdapter already built by setupSongList.
     */
    private void reloadSongs() {
        (new AsyncTask<Void, Void, ArrayList<Song>>() {
            @Override
            protected ArrayList<Song> doInBackground(Void... params)
            {
                return SongLoader.load(AlbumDetailActivity.this, albumId);
            }

            @Override
            protected void onPostExecute(ArrayList<Song> songs)
            {
                songAdapter.setSongs(songs);
                songAdapter.refresh();
            }

        }).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The inflated menu holds the sort items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.album_song_sort_by, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Each sort item passes a MediaStore ORDER BY clause and then reloads; for example, track
        // number sorts by TRACK and breaks ties with TITLE_KEY.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The up arrow, enabled in setupToolbar, acts as Back.
                onBackPressed();
                return true;
            case R.id.menu_sort_by_az:
                sortHelper.sortBy(MediaStore.Audio.AudioColumns.TITLE_KEY);
                reloadSongs();
                return true;
            case R.id.menu_sort_by_za:
                // Z to A is the A to Z title key order with DESC added.
                sortHelper.sortBy(MediaStore.Audio.AudioColumns.TITLE_KEY + " DESC");
                reloadSongs();
                return true;
            case R.id.menu_sort_by_year:
                sortHelper.sortBy(MediaStore.Audio.AudioColumns.YEAR + " DESC");
                reloadSongs();
                return true;
            case R.id.menu_sort_by_track_number:
                sortHelper.sortBy(MediaStore.Audio.AudioColumns.TRACK + ", " + MediaStore.Audio.AudioColumns.TITLE_KEY );
                reloadSongs();
                return true;
            case R.id.menu_sort_by_duration:
                sortHelper.sortBy(MediaStore.Audio.AudioColumns.DURATION + " DESC");
                reloadSongs();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every return to the activity, so these colors override the ones set while
        // loading.
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.colorPrimaryDark));
        MediaScanHelper.applyTint(fab, getResources().getColor(R.color.colorPrimaryDark));
        ActivityRegistry.register(this);
    }

}
