/*
 * Lists songs for the merge screen in RecyclerView rows that show title, artist, duration and
 * album art, and sends the tapped song and its position to the merge activity. RecyclerView's
 * create and bind callbacks hand off to createItemViewHolder and bindItemViewHolder, which inflate
 * and fill a ChooseSongViewHolder. The song list passed in at construction is the single source
 * for row count, row content, the id array and the section titles returned through
 * SectionTitleProvider. setClickListener must be called before the first tap, since the click
 * handler calls the listener directly.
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

import jn.jmobilemediaapp.musicplayer.tempo.Activity.ChooseSongForMergeActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Myapplication;
import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.listener.ItemClickListener;
import jn.jmobilemediaapp.musicplayer.tempo.model.Song;
import jn.jmobilemediaapp.musicplayer.tempo.utils.ActivityRegistry;
import jn.jmobilemediaapp.musicplayer.tempo.utils.AlbumArtLoader;
import jn.jmobilemediaapp.musicplayer.tempo.widget.SectionTitleProvider;

public class ChooseSongAdapter extends RecyclerView.Adapter implements SectionTitleProvider {
    /** Each adapter has its own listener, the screen that set it. */
    private ItemClickListener clickListener;
    private List<Song> songs;
    private AppCompatActivity activity;
    private boolean showFlag;
    /**
     * Snapshot of song ids in list order, built once by the constructor and not rebuilt when the
     * list changes.
     */
    private long[] songIds;
    private String themeKey;
    private boolean enabled;
    private int selectedIndex = RecyclerView.NO_POSITION;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe to cast, as onCreateViewHolder creates a ChooseSongViewHolder whatever the view
        // type.
        bindItemViewHolder((ChooseSongViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ChooseSongAdapter(AppCompatActivity activity, List<Song> songs, boolean showFlag, boolean enabled) {
        this.songs = songs;
        this.activity = activity;
        this.showFlag = showFlag;
        // Depends on songs already being set, because buildSongIds sizes its array from
        // getItemCount; a null list yields a zero-length array.
        songIds = buildSongIds();
        themeKey = ActivityRegistry.getKey(activity);
        this.enabled = enabled;
    }




    public ChooseSongViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot leaves adding the row to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song_cutter, parent, false);
        return new ChooseSongViewHolder(v);
    }

    public void bindItemViewHolder(final ChooseSongViewHolder holder, final int position) {
        final Song song = songs.get(position);
        holder.titleText.setText(song.title);
        holder.artistText.setText(song.artist);
        // song.duration is divided by 1000 before formatting; 184000 reaches the formatter as 184.
        holder.durationText.setText(AlbumArtLoader.formatDuration(activity, (song.duration / 1000)));

        Myapplication.setFont(holder.titleText, "Lato-Regular.ttf");
        Myapplication.setFont(holder.artistText, "Lato-Light.ttf");
        Myapplication.setFont(holder.durationText, "Lato-SemiBold.ttf");

        // The default logo shows until Glide loads the art for song.albumId, which is then
        // center-cropped into the image view.
        Glide.with(activity)
                .load(AlbumArtLoader.getAlbumArtPath(song.albumId).toString()).centerCrop().placeholder(R.drawable.ic_default_logo).into(holder.albumArt);

        // Reapplied on each bind so a recycled row never keeps a different title color.
        holder.titleText.setTextColor(Color.WHITE);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler closes over song and position from this bind, so a tap reports what
                // the row held when it was last bound.
                clickListener.onItemClick(song, position);


            }
        });
    }

    @Override
    public int getItemCount() {
        // Treats a null list as empty, giving zero rows.
        return (songs != null ? songs.size() : 0);
    }

    public long[] buildSongIds() {
        // Fills the array in list order; ids 12, 5 and 40 become {12, 5, 40}.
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
            // Uses the title's first character; any digit collapses to "#", so "1999 Mix" gives
            // "#" and "echo" gives "e". No list, or an empty one, gives "".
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
     * The merge activity is stored as the ItemClickListener, which compiles only because it
     * implements that interface.
     */
    public void setClickListener(ChooseSongForMergeActivity clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * Keeps references to one row's title, artist, art, duration and container views so binding
     * does not search the layout again.
     */
    public class ChooseSongViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleText;
        protected TextView artistText;
        protected ImageView albumArt;
        protected TextView durationText;
        protected RelativeLayout itemLayout;

        public ChooseSongViewHolder(View view) {
            super(view);

            titleText = (TextView) view.findViewById(R.id.song_title);

            artistText = (TextView) view.findViewById(R.id.song_artist);
            albumArt = (ImageView) view.findViewById(R.id.albumArt);

            durationText = (TextView) view.findViewById(R.id.song_duration);

            itemLayout = (RelativeLayout) view.findViewById(R.id.song_item);
        }
    }
}
