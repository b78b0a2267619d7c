/*
 * Lets the user build a list of songs to join into one file, then hands that list to MergingNow.
 * Each song comes back from ChooseSongForMergeActivity under request code 111. addSongRow adds a
 * row to songContainer and the song to selectedSongs, keeping the two in step; the clear button
 * and each row's cross remove from both. The merge button needs at least two songs and opens a
 * save dialog with a generated name. Saving checks the name, passes the list, name and chosen type
 * on, and finishes this screen.
 */
package jn.jmobilemediaapp.musicplayer.tempo.Activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.BaseAdView;

import java.util.ArrayList;

import jn.jmobilemediaapp.musicplayer.tempo.Myapplication;
import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.model.Song;
import jn.jmobilemediaapp.musicplayer.tempo.utils.AlbumArtLoader;
import jn.jmobilemediaapp.musicplayer.tempo.utils.MediaScanHelper;
import jn.jmobilemediaapp.musicplayer.tempo.utils.SearchLauncher;

public class MergerActivity extends AppCompatActivity {
    private FloatingActionButton addSongButton,mergeButton;
    private Button cancelButton,clearButton;
    private LinearLayout songContainer,firstAdLayout,secondAdLayout;
    private ArrayList<Song> selectedSongs;
    private TextView dialogTitleText,useAsText,errorText;
    private Spinner typeSpinner;
    private EditText filenameField;
    private Button saveButton,dialogCancelButton;
    private Toolbar toolbar;
    private Dialog saveDialog;
    private BaseAdView adView;
    /**
     * Number of added songs at which an interstitial shows; 3 until onCreate replaces it with
     * Myapplication.randomAdInterval().
     */
    private int adSongCount=3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Myapplication.showInterstitialAdAlt();
        setContentView(R.layout.activity_merger);
        toolbar= (Toolbar)findViewById(R.id.toolbar);
        if(toolbar!=null){
            toolbar.setTitle(getResources().getString(R.string.merge_mp3));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        // Order matters: bindViews finds the buttons and creates selectedSongs, and
        // setupSaveDialog finds the dialog's views. setListeners uses all of these, so it must run
        // last.
        bindViews();
        setupSaveDialog();
        setListeners();
        adSongCount=Myapplication.randomAdInterval();
        if (Myapplication.isNetworkAvailable(MergerActivity.this)) {
            // Loaded ahead so addSongRow can show it when the count is reached; with no network it
            // is not loaded here.
            Myapplication.loadInterstitialAd(MergerActivity.this);
        }
    }
    private void bindViews(){
        songContainer = (LinearLayout) findViewById(R.id.Mp3ContentLayout);
        addSongButton = (FloatingActionButton) findViewById(R.id.AddAudiolayout);
        mergeButton = (FloatingActionButton) findViewById(R.id.MergeAudioLayout);
        cancelButton=(Button)findViewById(R.id.cancelButton);
        clearButton=(Button)findViewById(R.id.clearlayout);
        selectedSongs = new ArrayList<>();
        firstAdLayout=(LinearLayout)findViewById(R.id.MergeBannerFirstLayout);
        secondAdLayout=(LinearLayout)findViewById(R.id.MergeBannerSecondLayout);
        if (Myapplication.isNetworkAvailable(MergerActivity.this)) {
            adView=Myapplication.createBannerAd(MergerActivity.this );
            if (adView!=null) {
                // An even randomNumber puts the banner in the first layout and an odd one in the
                // second, the reverse of GeneratedFileActivity's choice.
                if(Myapplication.randomNumber()%2==0){
                    firstAdLayout.addView(adView);
                }
                else {
                    secondAdLayout.addView(adView);
                }
            }
        }
    }
    private void setListeners() {
        addSongButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent songPickIntent = new Intent(MergerActivity.this, ChooseSongForMergeActivity.class);
                // The chosen song comes back to onActivityResult under this code, 111.
                startActivityForResult(songPickIntent,111);
            }
        });
        mergeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Merging needs two or more songs. The name field is refilled with a fresh
                // generated name each time the dialog opens, replacing any earlier edit.
                if(selectedSongs.size()>=2) {
                    filenameField.setText(MediaScanHelper.buildFileName("audiomerge"));
                    saveDialog.show();
                }else{
                    Toast.makeText(MergerActivity.this,getResources().getString(R.string.song_required),Toast.LENGTH_SHORT).show();
                }
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedSongs!=null){
                    selectedSongs.clear();
                }
                // Clears both the list and the rows so they stay in step.
                songContainer.removeAllViews();
            }
        });
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
                filenameField.setText("");
                // Leaves the screen; the selected songs are not passed anywhere.
                MergerActivity.this.onBackPressed();

            }
        });
        dialogCancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
            }
        });
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String fileName= filenameField.getText().toString().trim();
                int saveAs=typeSpinner.getSelectedItemPosition();

                // Empty is checked first because the pattern's * would accept an empty name.
                if (fileName.length() == 0) {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getResources().getString(R.string.error));
                    filenameField.requestFocus();
                }else {
                    // Allows only letters, digits, underscore, space and hyphen. For example, "my
                    // mix-2" passes and "mix.mp3" fails on the dot; spaces at the ends were
                    // already trimmed.
                    if (fileName.matches("^[a-zA-Z0-9_ -]*$")) {
                        saveDialog.dismiss();
                        Intent mergingIntent=new Intent(MergerActivity.this,MergingNow.class);
                        mergingIntent.putParcelableArrayListExtra("MergerList",selectedSongs);
                        mergingIntent.putExtra("FileName",fileName);
                        // The spinner position is sent as is: 0 music, 1 alarm, 2 notification, 3
                        // ringtone, following the order of types in setupSaveDialog.
                        mergingIntent.putExtra("sav_as",saveAs);
                        startActivity(mergingIntent);
                        // Finishing removes this screen, so going back from MergingNow does not
                        // return to the old list.
                        finish();
                    }else{
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(getResources().getString(R.string.error_msg));
                        filenameField.requestFocus();
                    }
                }
            }
        });
    }
    private void setupSaveDialog(){
        saveDialog = new Dialog(this,R.style.PlayerDialog);
        saveDialog.setContentView(R.layout.file_savedialog);
        dialogTitleText = (TextView) saveDialog.findViewById(R.id.appsaveDialogtitle);
        useAsText = (TextView) saveDialog.findViewById(R.id.useas);
        filenameField = (EditText) saveDialog.findViewById(R.id.filename);
        typeSpinner = (Spinner) saveDialog.findViewById(R.id.ringtone_type);
        errorText = (TextView) saveDialog.findViewById(R.id.mp3CutnameError);
        saveButton = (Button) saveDialog.findViewById(R.id.save);
        dialogCancelButton = (Button) saveDialog.findViewById(R.id.cancel);

        Myapplication.setFont(useAsText, "Lato-SemiBold.ttf");
        Myapplication.setFont(dialogTitleText, "Lato-SemiBold.ttf");
        Myapplication.setFont(filenameField, "Lato-Regular.ttf");
        Myapplication.setFont(errorText, "Lato-Light.ttf");
        Myapplication.setFont(saveButton, "Lato-SemiBold.ttf");
        Myapplication.setFont(dialogCancelButton, "Lato-SemiBold.ttf");
        Myapplication.clearTextOnChange(filenameField,errorText);
        ArrayList<String> types = new ArrayList<>();
        types.add(getResources().getString(R.string.type_music));
        types.add(getResources().getString(R.string.type_alarm));
        types.add(getResources().getString(R.string.type_notification));
        types.add(getResources().getString(R.string.type_ringtone));

        // Both overrides set the light font on every view the spinner shows, the closed one and
        // each drop-down row.
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_default_view, types){
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position,convertView,parent);
                Myapplication.setFont(v, "Lato-Light.ttf");
                return v;
            }
            public View getDropDownView(int position, View convertView,ViewGroup parent) {
                View v =super.getDropDownView(position, convertView, parent);
                Myapplication.setFont(v, "Lato-Light.ttf");
                return v;
            }
        };
        typeAdapter.setDropDownViewResource(R.layout.spinner_layout);
        typeSpinner.setAdapter(typeAdapter);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only code 111 with RESULT_OK and data adds a row. Any exception from reading the Song or
        // building its row is caught, and nothing is reported.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            if (data != null) {
                try {
                    addSongRow((Song) data.getParcelableExtra("Song"));
                } catch (Exception exception) {
                }
            }
        }
    }
    private void addSongRow(final Song song) {
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View singleRow = vi.inflate(R.layout.item_layout_merger, null);
        TextView name = (TextView) singleRow.findViewById(R.id.mergesongName);
        TextView album = (TextView) singleRow.findViewById(R.id.mergesongalbumname);
        TextView duration = (TextView) singleRow.findViewById(R.id.mergesongduration);
        TextView extensionText=(TextView)singleRow.findViewById(R.id.mergeSongType) ;
        ImageView crossImage=(ImageView)singleRow.findViewById(R.id.crossimage);
        Myapplication.setFont(name,"Lato-Regular.ttf");
        Myapplication.setFont(album,"Lato-Regular.ttf");
        Myapplication.setFont(duration,"Lato-Regular.ttf");
        Myapplication.setFont(extensionText,"Lato-Regular.ttf");
        name.setText(song.title);
        album.setText(song.album);
        // Shows the text from the last dot, e.g. "/music/a.b.mp3" gives ".mp3". A path with no dot
        // shows no type, and the row is still added.
        extensionText.setText(song.path.contains(".") ? song.path.substring(song.path.lastIndexOf("."),song.path.length()) : "");
        duration.setText( AlbumArtLoader.formatDuration( this, song.duration / 1000 ));
        songContainer.addView(singleRow);
        // The row and the list entry are added together, so the list order passed to MergingNow is
        // the on-screen order.
        selectedSongs.add(song);
        crossImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes this row and, through ArrayList.remove, the first list element equal to
                // this song.
                songContainer.removeView(singleRow);
                songContainer.removeView(v);
                selectedSongs.remove(song);
            }
        });
        // Shows the interstitial only when the count equals adSongCount exactly. With 3, the third
        // song triggers it and the fourth does not; removing one and adding again reaches 3 and
        // triggers it again.
        if(selectedSongs.size()==adSongCount){
           Myapplication.showInterstitialAd();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem toolbaritem) {
        boolean handled;
        switch(toolbaritem.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            // Shares a text with the app's store listing; the chooser is started for a result with
            // code 233, which onActivityResult does not act on.
            case R.id.action_share:
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.extra_text) + "https://play.google.com/store/apps/details?id=" + getApplication().getPackageName());
                startActivityForResult(Intent.createChooser(share, getResources().getString(R.string.app_name)), 233);
                handled = true;
                break;
            case R.id.action_rate:
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                Intent rateintent = new Intent(Intent.ACTION_VIEW, uri);
                // If no activity can open the listing, the store's main page is opened instead.
                try {
                    startActivity(rateintent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store?hl=en")));
                }
                handled = true;
                break;
            case R.id.action_moreapp:
                Uri moreuri = Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID");
                Intent moreintent = new Intent(Intent.ACTION_VIEW, moreuri);
                try {
                    startActivity(moreintent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store?hl=en")));
                }
                handled = true;
                break;
            case R.id.action_search:
                SearchLauncher.launch(this);
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(toolbaritem);
        }
        return handled;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.other_menu, menu);
        return true;
    }
    @Override
    public void onResume(){
        super.onResume();
        // Each ad lifecycle call also needs the network to be up at that moment; with none,
        // resume, pause or destroy is skipped even if adView was created.
        if (Myapplication.isNetworkAvailable(MergerActivity.this) && adView!= null){
            adView.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (Myapplication.isNetworkAvailable(MergerActivity.this) && adView != null){
            adView.pause();
        }
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (Myapplication.isNetworkAvailable(MergerActivity.this) && adView != null){
            adView.destroy();
        }
    }

}
