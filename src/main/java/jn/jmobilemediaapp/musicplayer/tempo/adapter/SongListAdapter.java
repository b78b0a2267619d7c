/*
 * Shows a list of songs as RecyclerView rows with title, artist, duration and album art, and
 * reports taps to any ItemClickListener. The create and bind callbacks delegate to
 * createItemViewHolder and bindItemViewHolder, which inflate and fill a SongViewHolder. Row count,
 * row content, the id array and section titles all come from the list passed to the constructor;
 * refresh rebinds the rows after that list has changed. A listener must be set through
 * setClickListener before any row is tapped, because the click handler calls it without a check.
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

import jn.jmobilemediaapp.musicplayer.tempo.Myapplication;
import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.listener.ItemClickListener;
import jn.jmobilemediaapp.musicplayer.tempo.model.Song;
import jn.jmobilemediaapp.musicplayer.tempo.utils.ActivityRegistry;
import jn.jmobilemediaapp.musicplayer.tempo.utils.AlbumArtLoader;
import jn.jmobilemediaapp.musicplayer.tempo.widget.SectionTitleProvider;

public class SongListAdapter extends RecyclerView.Adapter implements SectionTitleProvider {
    /** Each adapter has its own listener, the screen that set it. */
    private ItemClickListener clickListener;
    private List<Song> songs;
    private AppCompatActivity activity;
    private boolean showFlag;
    /**
     * Song ids in list order, computed once in the constructor; refresh does not rebuild them.
     */
    private long[] songIds;
    private String themeKey;
    private boolean enabled;
    private int selectedIndex = RecyclerView.NO_POSITION;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is valid because onCreateViewHolder produces a SongViewHolder for every view
        // type.
        bindItemViewHolder((SongViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public SongListAdapter(AppCompatActivity activity, List<Song> songs, boolean showFlag, boolean enabled) {
        this.songs = songs;
        this.activity = activity;
        this.showFlag = showFlag;
        // Runs after songs is assigned, since buildSongIds reads it through getItemCount; a null
        // list leads to an empty array.
        songIds = buildSongIds();
        themeKey = ActivityRegistry.getKey(activity);
        this.enabled = enabled;
    }




    public SongViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false; the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song_cutter, parent, false);
        return new SongViewHolder(v);
    }

    public void bindItemViewHolder(final SongViewHolder holder, final int position) {
        final Song song = songs.get(position);
        holder.titleText.setText(song.title);
        holder.artistText.setText(song.artist);
        // The formatter receives song.duration / 1000, so 95000 becomes 95.
        holder.durationText.setText(AlbumArtLoader.formatDuration(activity, (song.duration / 1000)));

        Myapplication.setFont(holder.titleText, "Lato-Regular.ttf");
        Myapplication.setFont(holder.artistText, "Lato-Light.ttf");
        Myapplication.setFont(holder.durationText, "Lato-SemiBold.ttf");

        // The default logo stays until the album art for song.albumId is loaded and center-cropped
        // into place.
        Glide.with(activity)
                .load(AlbumArtLoader.getAlbumArtPath(song.albumId).toString()).centerCrop().placeholder(R.drawable.ic_default_logo).into(holder.albumArt);

        // Set on each bind so a reused row keeps a white title.
        holder.titleText.setTextColor(Color.WHITE);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the song and position captured at bind time; after the list changes, a row
                // reports fresh values only once it is rebound.
                clickListener.onItemClick(song, position);


            }
        });
    }

    @Override
    public int getItemCount() {
        // No list means zero rows.
        return (songs != null ? songs.size() : 0);
    }

    public long[] buildSongIds() {
        // One id per position; ids 4, 8 and 2 give {4, 8, 2}.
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
            // Takes the first character of the title, mapping digits to "#": "3 Days" gives "#",
            // "Zen" gives "Z". A null or empty list gives "".
            char sectionTitleChar = songs.get(position).title.charAt(0);
            if (Character.isDigit(sectionTitleChar)) {
                sectionTitle = "#";
            } else {
                sectionTitle = Character.toString(sectionTitleChar);
            }
        }


        return sectionTitle;
    }

    public void refresh() {
        // Rebinds every row from the current contents of the shared list, which also refreshes the
        // song and position captured by each click handler.
        notifyDataSetChanged();
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * Caches the row's child views, looked up once at inflation.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleText;
        protected TextView artistText;
        protected ImageView albumArt;
        protected TextView durationText;
        protected RelativeLayout itemLayout;

        public SongViewHolder(View view) {
            super(view);

            titleText = (TextView) view.findViewById(R.id.song_title);

            artistText = (TextView) view.findViewById(R.id.song_artist);
            albumArt = (ImageView) view.findViewById(R.id.albumArt);

            durationText = (TextView) view.findViewById(R.id.song_duration);

            itemLayout = (RelativeLayout) view.findViewById(R.id.song_item);
        }
    }
}
