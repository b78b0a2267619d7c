/*
 * Shows a fixed two-entry change log in a list, a version label, an optional banner ad, and two
 * links that open an email app to send a suggestion or a problem report. bindViews must run before
 * setupRecycler and setClickListeners, because both use the views it finds.
 */
package jn.jmobilemediaapp.musicplayer.tempo.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.BaseAdView;

import jn.jmobilemediaapp.musicplayer.tempo.Myapplication;
import jn.jmobilemediaapp.musicplayer.tempo.R;

public class ChaneLogActivity extends AppCompatActivity {

    RecyclerView versionList;
    ChangeLogAdapter changeLogAdapter;
    RelativeLayout adContainer;
    BaseAdView adView;
    TextView suggestText,reportText,appNameText;
    TextView versionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chane_log);
        bindViews();
        setupRecycler();
        setClickListeners();
    }

    private void setClickListeners() {
        // ACTION_SENDTO with a mailto Uri limits the chooser to email apps. The subject is the app
        // name, a space, then the suggestions text.
        suggestText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null) );
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " " +getResources().getString(R.string.suggestions) );

                startActivity(Intent.createChooser(intent, getResources().getString(R.string.choose_client)));
            }
        });

        // Same as the suggestion link, except that the subject ends with the report text.
        reportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null) );
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.report_small) );
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.choose_client)));
            }
        });
    }

    private void setupRecycler() {
        changeLogAdapter = new ChangeLogAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        versionList.setLayoutManager(linearLayoutManager);
        versionList.setAdapter(changeLogAdapter);
    }

    private void bindViews() {
        versionList = (RecyclerView) findViewById(R.id.version_recycle);
        reportText = (TextView) findViewById(R.id.report);
        suggestText = (TextView) findViewById(R.id.suggest);
        versionText = (TextView) findViewById(R.id.version_name);
        adContainer = (RelativeLayout) findViewById(R.id.adView);
        appNameText = (TextView) findViewById(R.id.app_name_changelog);

        Myapplication.setFont(reportText,"Lato-SemiBold.ttf");
        Myapplication.setFont(suggestText,"Lato-SemiBold.ttf");
        Myapplication.setFont(versionText,"Lato-Light.ttf");
        Myapplication.setFont(appNameText,"Lato-Regular.ttf");

        // A banner is only created when a network is available. Otherwise adView stays null and
        // the lifecycle methods below skip it.
        if (Myapplication.isNetworkAvailable(ChaneLogActivity.this)) {
            adView = Myapplication.createBannerAd(this);
            if (adView!=null) {
                adContainer.addView(adView);
            }
        }

        // The version label is a fixed string, not read from package info, and the newest row in
        // onBindViewHolder shows the same number.
        versionText.setText("1.0.14");
    }



    /**
     * Row contents are hard-coded by position rather than held in a data list, so getItemCount
     * must agree with the branches in onBindViewHolder.
     */
    private class ChangeLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // creates the view holder
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.change_log_item,parent,false);
            return new ChangeLogViewHolder(view);
        }

        // binds the entry at the given position
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            ChangeLogViewHolder changeLogViewHolder = (ChangeLogViewHolder) holder;
            // Position 0 is the newest entry and shows only its title and description. Both
            // branches set each optional view's visibility because holders are recycled. Without
            // the VISIBLE calls in the else branch, a holder first bound at position 0 would keep
            // its subtitle, detail and dividers hidden.
            if(position == 0){
                changeLogViewHolder.versionTitle.setText("V 1.0.14");
                changeLogViewHolder.titleText.setText(getResources().getString(R.string.text_11));
                changeLogViewHolder.descriptionText.setText(getResources().getString(R.string.text_12));
                changeLogViewHolder.subtitleText.setVisibility(View.GONE);
                changeLogViewHolder.divider1.setVisibility(View.GONE);
                changeLogViewHolder.detailText.setVisibility(View.GONE);
                changeLogViewHolder.divider2.setVisibility(View.GONE);
            }else {
                changeLogViewHolder.versionTitle.setText("V 1.0.13");
                changeLogViewHolder.titleText.setText(getResources().getString(R.string.text_15));
                changeLogViewHolder.descriptionText.setText(getResources().getString(R.string.text_16));

                changeLogViewHolder.subtitleText.setVisibility(View.VISIBLE);
                changeLogViewHolder.subtitleText.setText(getResources().getString(R.string.text_13));
                changeLogViewHolder.detailText.setText(getResources().getString(R.string.text_14));

                changeLogViewHolder.divider1.setVisibility(View.VISIBLE);
                changeLogViewHolder.detailText.setVisibility(View.VISIBLE);
                changeLogViewHolder.divider2.setVisibility(View.VISIBLE);

            }

        }

        // number of entries
        @Override
        public int getItemCount() {
            // Any position other than 0 falls to the older entry, so raising this count alone
            // would repeat that entry.
            return 2;
        }

        public class ChangeLogViewHolder extends RecyclerView.ViewHolder{

            TextView versionTitle;
            TextView titleText;
            TextView descriptionText;
            TextView subtitleText;
            View  divider1,divider2;
            TextView detailText;

            /**
             * Finds the row views and sets their fonts once per holder, so binding only changes
             * text and visibility.
             */
            public ChangeLogViewHolder(View itemView) {
                super(itemView);

                versionTitle = (TextView) itemView.findViewById(R.id.version_name);
                titleText = (TextView) itemView.findViewById(R.id.text1);
                descriptionText = (TextView) itemView.findViewById(R.id.text2);
                subtitleText = (TextView) itemView.findViewById(R.id.text3);

                divider1 = itemView.findViewById(R.id.view3);
                divider2 = itemView.findViewById(R.id.view4);

                detailText = (TextView) itemView.findViewById(R.id.text4);

                Myapplication.setFont(versionTitle,"Lato-SemiBold.ttf");
                Myapplication.setFont(titleText,"Lato-Light.ttf");
                Myapplication.setFont(descriptionText,"Lato-Light.ttf");
                Myapplication.setFont(subtitleText,"Lato-Light.ttf");
                Myapplication.setFont(detailText,"Lato-Light.ttf");
            }
        }
    }

    /**
     * Ad lifecycle calls are forwarded only when a banner was created in bindViews.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null){
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null ){
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null ){
            adView.destroy();
        }
    }
}
