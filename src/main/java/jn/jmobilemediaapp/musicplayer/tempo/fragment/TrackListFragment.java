/*
 * Builds a plain RecyclerView when the view is created, from the folder chosen by the "list_type"
 * argument. It lists that folder's regular files with their name and formatted size. The inner
 * adapter and view holder read the fragment's files list directly. A tap starts
 * SongPreviewActivity with the file's absolute path. The long-press dialog hands the path to the
 * host GeneratedFileActivity, which must be supplied through setHostActivity before the dialog
 * item is chosen.
 */
package jn.jmobilemediaapp.musicplayer.tempo.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import jn.jmobilemediaapp.musicplayer.tempo.Activity.GeneratedFileActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.SongPreviewActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Myapplication;
import jn.jmobilemediaapp.musicplayer.tempo.R;

/**
 * One My Creations tab: the files of MyCreation folder number listType (1 trimmed, 2 mixed,
 * 3 merged, 4 recorded, 5 extracted, 6 converted). A tap opens the preview; a long press offers
 * to set the file as a contact's ringtone.
 */
public class TrackListFragment extends Fragment {

    /**
     * Not saved with the fragment, so a fragment recreated by the system has it null until
     * setHostActivity is called again.
     */
    private GeneratedFileActivity hostActivity;
    /**
     * Refilled on every onCreateView, so returning to the tab rescans the folder.
     */
    private ArrayList<File> files = new ArrayList<>();

    /**
     * Used when the system restores the fragment; the list type comes back with the arguments.
     */
    public TrackListFragment() {
    }

    public TrackListFragment(int listType) {
        Bundle args = new Bundle();
        args.putInt("list_type", listType);
        // Arguments survive recreation while fields do not, which is why list_type is kept here.
        setArguments(args);
    }

    public void setHostActivity(GeneratedFileActivity hostActivity) {
        this.hostActivity = hostActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView trackList = new RecyclerView(getActivity());
        trackList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Cleared first so that a recreated view does not list the files twice.
        files.clear();
        // listFiles returns null when the folder is missing or cannot be read, which leaves the
        // list empty.
        File[] folderFiles = new File(getFolder(getArguments().getInt("list_type"))).listFiles();
        if (folderFiles != null) {
            for (File file : folderFiles) {
                // Files only: the temp folders inside MixedSong and MergedSong are left out.
                if (file.isFile()) {
                    files.add(file);
                }
            }
        }
        // A new adapter for each view; it keeps no data of its own and reads files by position.
        trackList.setAdapter(new TrackAdapter());
        return trackList;
    }

    /**
     * Maps the tab number to its folder; 6 and any unexpected value fall through to the converter
     * folder.
     */
    private String getFolder(int listType) {
        switch (listType) {
            case 1:
                return Myapplication.trimmedSongDir;
            case 2:
                return Myapplication.mixedSongDir;
            case 3:
                return Myapplication.mergedSongDir;
            case 4:
                return Myapplication.audioRecorderDir;
            case 5:
                return Myapplication.extractAudioDir;
            default:
                return Myapplication.mp3ConverterDir;
        }
    }

    private class TrackAdapter extends RecyclerView.Adapter<TrackViewHolder> {

        @Override
        public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track, parent, false);
            return new TrackViewHolder(v);
        }

        @Override
        public void onBindViewHolder(TrackViewHolder holder, int position) {
            final File file = files.get(position);
            holder.titleText.setText(file.getName());
            // Formatter turns the byte count into a short, localized size string.
            holder.sizeText.setText(Formatter.formatFileSize(getActivity(), file.length()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getActivity(), SongPreviewActivity.class)
                            .putExtra("newsonguri", file.getAbsolutePath()));
                }
            });
            // Returning true consumes the long press, so the click listener does not also open the
            // preview.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    new AlertDialog.Builder(getActivity(), R.style.playlistdialog)
                            .setTitle(file.getName())
                            .setItems(new String[]{getString(R.string.set_contact_ringtone)}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // The dialog has a single item, so which is not checked.
                                    hostActivity.pickContactForRingtone(file.getAbsolutePath());
                                }
                            }).show();
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }

    private class TrackViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView sizeText;

        TrackViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.track_title);
            sizeText = (TextView) view.findViewById(R.id.track_info);
        }
    }
}
