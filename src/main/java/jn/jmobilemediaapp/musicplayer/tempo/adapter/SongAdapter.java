/*
 * Binds Song objects to two-line rows and starts SongPreviewActivity with the tapped song's file
 * path under the "newsonguri" extra. The list can be swapped with setSongs and shown with refresh.
 * buildSongIds returns the ids in the same order as the rows.
 */
package jn.jmobilemediaapp.musicplayer.tempo.adapter;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import jn.jmobilemediaapp.musicplayer.tempo.Activity.SongPreviewActivity;
import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.model.Song;

/**
 * Song rows (title, artist) of an album or of search results; a tap opens the song's preview.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.SongViewHolder> {

    private AppCompatActivity activity;
    /**
     * Kept by reference, so changes the caller makes to this list appear at the next bind or
     * refresh.
     */
    private ArrayList<Song> songs;

    /**
     * albumId is the album the rows come from (-1 for none); the rows do not need it.
     */
    public SongAdapter(AppCompatActivity activity, ArrayList<Song> songs, long albumId) {
        this.activity = activity;
        this.songs = songs;
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track, parent, false);
        return new SongViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        final Song song = songs.get(position);
        holder.titleText.setText(song.title);
        holder.artistText.setText(song.artist);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preview receives the file path, not the id, under the same key
                // TrackListFragment uses for its files.
                activity.startActivity(new Intent(activity, SongPreviewActivity.class)
                        .putExtra("newsonguri", song.path));
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * The song ids in list order.
     */
    public long[] buildSongIds() {
        // Same index as the rows, so ret[k] is the id of row k; an empty list gives an empty
        // array.
        long[] ret = new long[songs.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = songs.get(i).id;
        }
        return ret;
    }

    /**
     * Replaces the rows; refresh() shows them (it may run off the main thread).
     */
    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public class SongViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleText;
        protected TextView artistText;

        public SongViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.track_title);
            artistText = (TextView) view.findViewById(R.id.track_info);
        }
    }
}
