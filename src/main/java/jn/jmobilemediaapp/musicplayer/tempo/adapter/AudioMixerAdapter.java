/*
 * Fills RecyclerView rows from a list of songs, showing each song's title, artist, duration and
 * album art, and passes row taps to one click listener. onCreateViewHolder and onBindViewHolder
 * hand off to createItemViewHolder and bindItemViewHolder, which build and fill an
 * AudioMixerViewHolder. The list given to the constructor sets the row count, the row content, the
 * id array and the section titles returned through SectionTitleProvider. The mixer activity has to
 * be registered with setClickListener before a row is tapped, because the click handler calls the
 * listener without a check.
 */
package jn.jmobilemediaapp.musicplayer.tempo.adapter;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import jn.jmobilemediaapp.musicplayer.tempo.Activity.AudioMixer;
import jn.jmobilemediaapp.musicplayer.tempo.Myapplication;
import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.listener.ItemClickListener;
import jn.jmobilemediaapp.musicplayer.tempo.model.Song;
import jn.jmobilemediaapp.musicplayer.tempo.utils.ActivityRegistry;
import jn.jmobilemediaapp.musicplayer.tempo.utils.AlbumArtLoader;
import jn.jmobilemediaapp.musicplayer.tempo.widget.SectionTitleProvider;

public class AudioMixerAdapter extends RecyclerView.Adapter implements SectionTitleProvider {
    /** Each adapter has its own listener, the screen that set it. */
    private ItemClickListener clickListener;
    private List<Song> songs;
    private AppCompatActivity activity;
    private boolean showFlag;
    /**
     * One song id per list position, in list order, taken once in the constructor; later changes
     * to the list do not update it.
     */
    private long[] songIds;
    private String themeKey;
    private boolean enabled;
    private int selectedIndex = RecyclerView.NO_POSITION;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns an AudioMixerViewHolder for every view
        // type.
        bindItemViewHolder((AudioMixerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public AudioMixerAdapter(AppCompatActivity activity, List<Song> songs, boolean showFlag, boolean enabled) {
        this.songs = songs;
        this.activity = activity;
        this.showFlag = showFlag;
        // Must come after songs is assigned, since buildSongIds reads the list through
        // getItemCount; a null list gives an empty array.
        songIds = buildSongIds();
        themeKey = ActivityRegistry.getKey(activity);
        this.enabled = enabled;
    }




    public AudioMixerViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that the RecyclerView, not the inflater, adds the row to the
        // parent.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song_cutter, parent, false);
        return new AudioMixerViewHolder(v);
    }

    public void bindItemViewHolder(final AudioMixerViewHolder holder, final int position) {
        final Song song = songs.get(position);
        holder.titleText.setText(song.title);
        holder.artistText.setText(song.artist);
        // The formatter gets song.duration divided by 1000, so a stored 215000 is passed as 215.
        holder.durationText.setText(AlbumArtLoader.formatDuration(activity, (song.duration / 1000)));

        Myapplication.setFont(holder.titleText, "Lato-Regular.ttf");
        Myapplication.setFont(holder.artistText, "Lato-Light.ttf");
        Myapplication.setFont(holder.durationText, "Lato-SemiBold.ttf");

        // Glide shows the default logo until the art for song.albumId loads, then center-crops it
        // to fill the image view.
        Glide.with(activity)
                .load(AlbumArtLoader.getAlbumArtPath(song.albumId).toString()).centerCrop().placeholder(R.drawable.ic_default_logo).into(holder.albumArt);

        // Set on every bind so a recycled row always shows a white title.
        holder.titleText.setTextColor(Color.WHITE);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // song and position are captured when the row is bound, so a tap reports the
                // values from this row's latest bind.
                clickListener.onItemClick(song, position);


            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter shows no rows.
        return (songs != null ? songs.size() : 0);
    }

    public long[] buildSongIds() {
        // Copies ids position by position; songs with ids 7, 3 and 9 give {7, 3, 9}.
        int len = getItemCount();
        long[] ret = new long[len];
        for (int i = 0; i < len; i++) {
            Song song = songs.get(i);
            ret[i] = song.id;
        }
        return ret;
    }

    @Override
    public String getSectionTitle(int position) {
String sectionTitle = "";
        if(songs != null && songs.size() != 0){
            // Only the first character of the title counts: "2nd Take" gives "#" and "blue" gives
            // "b", with case kept; a null or empty list gives "".
            char sectionTitleChar = songs.get(position).title.charAt(0);
            if (Character.isDigit(sectionTitleChar)) {
                sectionTitle = "#";
            } else {
                sectionTitle = Character.toString(sectionTitleChar);
            }
        }


        return sectionTitle;
    }

    /**
     * The mixer activity is kept as the ItemClickListener, so it must implement that interface.
     */
    public void setClickListener(AudioMixer clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * Holds the five child views of one row, found once when the row is inflated so later binds
     * skip the view lookups.
     */
    public class AudioMixerViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleText;
        protected TextView artistText;
        protected ImageView albumArt;
        protected TextView durationText;
        protected RelativeLayout itemLayout;

        public AudioMixerViewHolder(View view) {
            super(view);

            titleText = (TextView) view.findViewById(R.id.song_title);

            artistText = (TextView) view.findViewById(R.id.song_artist);
            albumArt = (ImageView) view.findViewById(R.id.albumArt);

            durationText = (TextView) view.findViewById(R.id.song_duration);

            itemLayout = (RelativeLayout) view.findViewById(R.id.song_item);
        }
    }
}
