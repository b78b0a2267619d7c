/*
 * Shows songs for the tag editor in RecyclerView rows with title, artist, duration and album art,
 * and sends a tapped row's song and position to the tag editor screen. RecyclerView's create and
 * bind callbacks delegate to createItemViewHolder and bindItemViewHolder, which inflate and fill a
 * TagEditorViewHolder. Unlike the other song lists, the album art is resolved from both the song
 * id and the album id. The constructor's list drives row count, content, the id array and section
 * titles, and setClickListener must run before the first tap.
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

import jn.jmobilemediaapp.musicplayer.tempo.Activity.TagEditorScreen;
import jn.jmobilemediaapp.musicplayer.tempo.Myapplication;
import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.listener.ItemClickListener;
import jn.jmobilemediaapp.musicplayer.tempo.model.Song;
import jn.jmobilemediaapp.musicplayer.tempo.utils.ActivityRegistry;
import jn.jmobilemediaapp.musicplayer.tempo.utils.AlbumArtLoader;
import jn.jmobilemediaapp.musicplayer.tempo.widget.SectionTitleProvider;

public class TagEditorSongAdapter extends RecyclerView.Adapter implements SectionTitleProvider {
    /** Each adapter has its own listener, the screen that set it. */
    private ItemClickListener clickListener;
    private List<Song> songs;
    private AppCompatActivity activity;
    private boolean showFlag;
    /**
     * Ids of the songs in list order, taken once at construction and not updated afterward.
     */
    private long[] songIds;
    private String themeKey;
    private boolean enabled;
    private int selectedIndex = RecyclerView.NO_POSITION;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Valid cast: onCreateViewHolder returns a TagEditorViewHolder for every view type.
        bindItemViewHolder((TagEditorViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public TagEditorSongAdapter(AppCompatActivity activity, List<Song> songs, boolean showFlag, boolean enabled) {
        this.songs = songs;
        this.activity = activity;
        this.showFlag = showFlag;
        // Needs songs set first, since buildSongIds reads the list through getItemCount; a null
        // list gives an empty array.
        songIds = buildSongIds();
        themeKey = ActivityRegistry.getKey(activity);
        this.enabled = enabled;
    }



    public TagEditorViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so that the RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_song_cutter, parent, false);
        return new TagEditorViewHolder(v);
    }

    public void bindItemViewHolder(final TagEditorViewHolder holder, final int position) {
        final Song song = songs.get(position);
        holder.titleText.setText(song.title);
        holder.artistText.setText(song.artist);
        // Divides song.duration by 1000 before formatting, so 240000 is passed as 240.
        holder.durationText.setText(AlbumArtLoader.formatDuration(activity, (song.duration / 1000)));

        Myapplication.setFont(holder.titleText, "Lato-Regular.ttf");
        Myapplication.setFont(holder.artistText, "Lato-Light.ttf");
        Myapplication.setFont(holder.durationText, "Lato-SemiBold.ttf");

        // The art URI is built from both song.id and song.albumId; the default logo shows until
        // Glide loads it and center-crops it.
        Glide.with(activity)
                .load(AlbumArtLoader.getAlbumArtUri(song.id,song.albumId).toString()).centerCrop().placeholder(R.drawable.ic_default_logo).into(holder.albumArt);

        // Reset on every bind so a recycled row shows a white title.
        holder.titleText.setTextColor(Color.WHITE);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap reports the song and position captured when this row was last bound.
                clickListener.onItemClick(song, position);


            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as having no rows.
        return (songs != null ? songs.size() : 0);
    }

    public long[] buildSongIds() {
        // Ids are copied in position order; ids 21, 6 and 15 give {21, 6, 15}.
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
            // The first character of the title decides the section, with digits grouped under "#":
            // "7 Rings" gives "#", "rain" gives "r". An empty or null list gives "".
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
     * Stores the tag editor screen as the ItemClickListener, so it must implement that interface.
     */
    public void setClickListener(TagEditorScreen clickListener) {
        this.clickListener = clickListener;
    }


    /**
     * Stores one row's child views, found once when the row is created.
     */
    public class TagEditorViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleText;
        protected TextView artistText;
        protected ImageView albumArt;
        protected TextView durationText;
        protected RelativeLayout itemLayout;

        public TagEditorViewHolder(View view) {
            super(view);

            titleText = (TextView) view.findViewById(R.id.song_title);

            artistText = (TextView) view.findViewById(R.id.song_artist);
            albumArt = (ImageView) view.findViewById(R.id.albumArt);

            durationText = (TextView) view.findViewById(R.id.song_duration);

            itemLayout = (RelativeLayout) view.findViewById(R.id.song_item);
        }
    }
}
