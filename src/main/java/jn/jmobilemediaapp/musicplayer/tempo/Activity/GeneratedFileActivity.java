/*
 * Shows the user's created audio files in six tabbed track lists and lets a file be set as a
 * contact's ringtone. onCreate styles the tab strip and toolbar and places a banner ad. It then
 * either builds the pager at once or leaves that to the storage permission result.
 * pickContactForRingtone keeps the file URI in mediaUri, gets the contacts permission if needed
 * and opens the contact picker; onActivityResult then writes that URI as the picked contact's
 * custom ringtone. refreshRunnable, registered in navigationActions, rebuilds the pager on demand.
 */
package jn.jmobilemediaapp.musicplayer.tempo.Activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.BaseAdView;

import java.util.HashMap;
import java.util.Map;

import jn.jmobilemediaapp.musicplayer.tempo.Myapplication;
import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.fragment.TrackListFragment;
import jn.jmobilemediaapp.musicplayer.tempo.slidinguppanel.SlidingUpPanelLayout;

public class GeneratedFileActivity extends PlayerActivity{
    private SongPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private PagerTabStrip tabStrip;
    SlidingUpPanelLayout slidingLayout;
    private Toolbar toolbar;
    private BaseAdView adView;
    private LinearLayout firstAdLayout,secondAdLayout;
    /**
     * File URI of the track chosen as a ringtone; set by pickContactForRingtone and read when the
     * contact pick result arrives, so it must be set before that result comes back.
     */
    Uri mediaUri;
    /**
     * Request code for the contact picker. It equals the storage permission code 101, but the two
     * come back through onActivityResult and onRequestPermissionsResult respectively, so they do
     * not collide.
     */
    private int contactPickRequestCode=101;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Myapplication.showInterstitialAdAlt();
        setContentView(R.layout.activity_generated_file);

        viewPager=(ViewPager)findViewById(R.id.MusicViewPager);
        slidingLayout = (SlidingUpPanelLayout)findViewById(R.id.sliding_layout);

        tabStrip=(PagerTabStrip)findViewById(R.id.strip);
        tabStrip.setTabIndicatorColor(getResources().getColor(R.color.colorAccent));
        // Change tab text font and size
        Typeface font = Typeface.createFromAsset(getAssets(), "Lato-SemiBold.ttf");
        // Only the children the strip holds at this point get the font and the 16sp size; title
        // views added later are not touched by this loop.
        for (int i = 0; i < tabStrip.getChildCount(); ++i) {
            View nextChild = tabStrip.getChildAt(i);
            if (nextChild instanceof TextView) {
                TextView textViewToConvert = (TextView) nextChild;
                textViewToConvert.setTypeface(font);
                textViewToConvert.setTextSize(16);
            }
        }
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.my_creation));
            setSupportActionBar(toolbar);

            toolbar.setNavigationIcon(R.drawable.ic_backdefault);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // Must run after viewPager and slidingLayout are found, since setupPager uses both.
        // Without the permission on SDK 21 and up, the pager stays empty until case 101 of
        // onRequestPermissionsResult builds it.
        checkStoragePermission();
        firstAdLayout=(LinearLayout)findViewById(R.id.SavedFileFirstAdLayout);
        secondAdLayout=(LinearLayout)findViewById(R.id.SavedFileSecondAdLayout);
        if (Myapplication.isNetworkAvailable(GeneratedFileActivity.this)) {
            adView=Myapplication.createBannerAd(GeneratedFileActivity.this);
            if (adView!=null) {
            // An even randomNumber puts the banner in the second layout and an odd one in the
            // first; with no network or a null ad, neither layout gets one.
            if(Myapplication.randomNumber()%2==0){
                secondAdLayout.addView(adView);
            }
            else {
                firstAdLayout.addView(adView);
            }
            }
        }
        // Registers refreshRunnable under the key navigate_library, so a lookup by that key
        // rebuilds the track lists.
        navigationActions.put("navigate_library", refreshRunnable);
    }
    private void checkStoragePermission(){
        // Below SDK 21 the pager is built with no check. From 21 on it is built only if
        // WRITE_EXTERNAL_STORAGE is already granted; otherwise the answer to the request arrives
        // in case 101 of onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                setupPager();
            }else{
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }
        }else{
            setupPager();
        }

    }
    /**
     * Every call builds a new adapter, starts a new QuickControlsTask and sets the panel listener
     * again. It runs from checkStoragePermission, from the storage permission result and from
     * refreshRunnable, so each of those repeats all three steps.
     */
    private void setupPager(){
        pagerAdapter = new SongPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With six pages, up to four on each side of the current one stay loaded; from page 0,
        // pages 1 to 4 are kept and page 5 is created when the user gets near it.
        viewPager.setOffscreenPageLimit(4);
        new QuickControlsTask().execute("");
        setPanelListener(slidingLayout);
    }
    /**
     * Stores the file URI for the path, then opens the contact picker with
     * contactPickRequestCode (101). From SDK 23 onwards READ_CONTACTS must be granted first;
     * otherwise it is requested with code 100.
     */
    public void pickContactForRingtone(String path) {
        mediaUri= Uri.fromFile(new java.io.File(path));
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), contactPickRequestCode);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 100);
            }
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), contactPickRequestCode);
        }

    }

    /**
     * Maps the six tabs to track lists: position p gets a TrackListFragment built with p + 1 and
     * this activity as host, titled by titles[p].
     */
    public class SongPagerAdapter extends FragmentPagerAdapter {

        final int pageCount = 6;
        private String titles[];
        public SongPagerAdapter(FragmentManager fm) {
            super(fm);
            // Titles are in the same order as the cases in getItem, so each tab's title matches
            // its list.
            titles = new String[]{getResources().getString(R.string.trimed_song), getResources().getString(R.string.mixed_song), getResources().getString(R.string.merge_song), getResources().getString(R.string.record_song), getResources().getString(R.string.extracted), getResources().getString(R.string.converted)};
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            TrackListFragment fragmentObj = null;
            // A position outside 0 to 5 matches no case and returns null; getCount keeps the pager
            // within that range.
            switch(position){
                case 0:
                    fragmentObj=new TrackListFragment(1);
                    fragmentObj.setHostActivity(GeneratedFileActivity.this);
                    break;
                case 1:
                    fragmentObj=new TrackListFragment(2);
                    fragmentObj.setHostActivity(GeneratedFileActivity.this);
                    break;
                case 2:
                    fragmentObj=new TrackListFragment(3);
                    fragmentObj.setHostActivity(GeneratedFileActivity.this);
                    break;
                case 3:
                    fragmentObj=new TrackListFragment(4);
                    fragmentObj.setHostActivity(GeneratedFileActivity.this);
                    break;
                case 4:
                    fragmentObj=new TrackListFragment(5);
                    fragmentObj.setHostActivity(GeneratedFileActivity.this);
                    break;
                case 5:
                    fragmentObj=new TrackListFragment(6);
                    fragmentObj.setHostActivity(GeneratedFileActivity.this);
                    break;

            }
            return fragmentObj;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }
    @Override
    public void onResume(){
        super.onResume();
        // adView is null when there was no network or no ad in onCreate, so this and the other ad
        // lifecycle calls are skipped then.
        if (adView!= null){
            adView.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (adView != null){
            adView.pause();
        }
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (adView != null){
            adView.destroy();
        }
    }
    /**
     * Code 101 comes from checkStoragePermission (storage) and code 100 from
     * pickContactForRingtone (contacts). Any other code falls through the switch with no action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100:
                // Each result is handled on its own. A grant opens the contact picker. A denial
                // where no rationale should be shown, as after the user chose not to be asked
                // again, offers the app settings screen instead.
                for (int index = 0; index < grantResults.length; index++) {
                    int grantChecker = grantResults[index];
                    if (grantChecker == PackageManager.PERMISSION_GRANTED) {
                        try {
                            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), contactPickRequestCode);
                        } catch (SecurityException e) {
                            System.out.println("SecurityException:\n" + e.toString());
                        }
                    } else if (grantChecker == PackageManager.PERMISSION_DENIED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[index])) {
                            AlertDialog mAlertDialog = new AlertDialog.Builder(GeneratedFileActivity.this, R.style.playlistdialog)
                                    .setTitle(getResources().getString(R.string.app_name))
                                    .setMessage(getString(R.string.rington_permission))
                                    .setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.parse("package:" + getApplicationContext().getPackageName());
                                            intent.setData(uri);
                                            // Returns through onActivityResult with 101, the
                                            // contact pick code, which acts only on RESULT_OK with
                                            // data.
                                            startActivityForResult(intent, 101);
                                        }
                                    })
                                    .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    }).show();
                            // The dialog's buttons exist only once show() has run, so their colour
                            // is set after it.
                            mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                            mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                        }
                    }
                }
                break;
            case 101:
                // Only the first result is read, since checkStoragePermission asks for a single
                // permission. An empty array, as when the request is interrupted, leaves the screen
                // without a pager and shows no dialog.
                if (0 < grantResults.length) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        try {
                            setupPager();
                        } catch (SecurityException e) {
                            System.out.println("SecurityException:\n" + e.toString());
                        }
                    } else {
                        AlertDialog mAlertDialog = new AlertDialog.Builder(GeneratedFileActivity.this, R.style.playlistdialog)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(R.string.storage_permission)
                                .setPositiveButton(R.string.action_Grant, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.parse("package:" + getApplicationContext().getPackageName());
                                        intent.setData(uri);
                                        // Code 1000 brings the user back through onActivityResult,
                                        // which runs checkStoragePermission again to re-check the
                                        // permission.
                                        startActivityForResult(intent, 1000);
                                    }
                                })
                                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        // Cancelling without storage access closes the screen,
                                        // since it has no pager to show.
                                        finish();

                                    }
                                }).show();
                        mAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.black));
                        mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black));
                    }
                }
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the app settings screen: check the storage permission again
        if (requestCode == 1000) {
            checkStoragePermission();
        }
        // Only a successful pick with returned data sets a ringtone; a cancelled picker leaves
        // contacts unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == contactPickRequestCode) {
                if (data != null) {
                    // Set the custom ringtone of the picked contact
                    Uri contactUri=data.getData();
                    String[] PROJ_People={ContactsContract.Contacts._ID,ContactsContract.Contacts.DISPLAY_NAME};
                    // Reads the id and display name from the first row of the picked contact; a
                    // null or empty cursor ends the method with no change and no toast.
                    Cursor cursor=getContentResolver().query(contactUri,PROJ_People,null,null,null);
                    if (cursor == null || !cursor.moveToFirst()) {
                        return;
                    }
                    String contactID = cursor.getString(cursor.getColumnIndex(PROJ_People[0]));

                    String displayName = cursor.getString(cursor.getColumnIndex(PROJ_People[1]));
                    cursor.close();

                    Uri personUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactID);

                    ContentValues contentValues=new ContentValues();
                    contentValues.put(ContactsContract.Contacts.CUSTOM_RINGTONE,mediaUri.toString());
                    getContentResolver().update(personUri,contentValues,null,null);
                    Toast.makeText(GeneratedFileActivity.this, getResources().getText(R.string.success_contact_ringtone)+" "+displayName,Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Calls through but returns true whatever the superclass returns, so the menu is shown.
        super.onCreateOptionsMenu(menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle toolbar actions
        boolean toolbarHandler = true;
        switch (item.getItemId()) {
            // The home item goes back like the toolbar navigation icon; every other item goes to
            // PlayerActivity's handler.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                toolbarHandler = super.onOptionsItemSelected(item);
        }
        return toolbarHandler;
    }
    /**
     * Rebuilds the pager only once onCreate has found viewPager; before that it does nothing.
     */
    final Runnable refreshRunnable = new Runnable()
    {
        public void run()
        {
            if (viewPager != null) {
                setupPager();
            }
        }
    };
    /**
     * Both field initializers run before onCreate, so the put there finds the map and
     * refreshRunnable ready.
     */
    Map<String, Runnable> navigationActions = new HashMap<String, Runnable>();
}
