/*
 * Fills RecyclerView rows with videos, each showing its title, its duration and readable file
 * size, and a thumbnail decoded from the video file, with the last tapped row highlighted. A tap
 * stores the row's position in selectedPosition, triggers a full rebind so the accent color moves
 * to that row, then passes the Video to the OnVideoClickListener set through setListener, which
 * must be set before any tap. formatFileSize is a static helper that turns a byte count into text
 * such as "1.5 KB". Section titles for SectionTitleProvider come from the first character of each
 * video title.
 */
package jn.jmobilemediaapp.musicplayer.tempo.adapter;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;

import java.text.DecimalFormat;
import java.util.List;

import jn.jmobilemediaapp.musicplayer.tempo.Myapplication;
import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.listener.OnVideoClickListener;
import jn.jmobilemediaapp.musicplayer.tempo.model.Video;
import jn.jmobilemediaapp.musicplayer.tempo.utils.MediaScanHelper;
import jn.jmobilemediaapp.musicplayer.tempo.widget.SectionTitleProvider;

public class VideoListAdapter extends RecyclerView.Adapter implements SectionTitleProvider {


    private List<Video> videos;
    /**
     * Gets the tapped Video; assigned through setListener.
     */
    OnVideoClickListener listener;
    /**
     * Position of the last tapped row, or NO_POSITION (-1) before any tap; each bind compares its
     * position with it to choose the text color.
     */
    int selectedPosition = RecyclerView.NO_POSITION;
    private AppCompatActivity activity;


    public VideoListAdapter(AppCompatActivity activity, List<Video> videos) {
        this.videos = videos;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates a VideoViewHolder for every view type.
        bindItemViewHolder((VideoViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public VideoViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false; the RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_list_item, parent, false);
        return new VideoViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void bindItemViewHolder(final VideoViewHolder holder, final int position) {

        final Video video = videos.get(position);


        holder.titleText.setText(video.getTitle());

        String formattedKB = "";
        try {
            // The size string must parse as a long. Anything else leaves formattedKB empty, so only
            // the time is shown.
            formattedKB = formatFileSize(Long.parseLong(video.getSize()));
        } catch (NumberFormatException n) {
            n.printStackTrace();
        }
        String formattedVdTime = "00:00";
        try {
            // A duration that is not a number keeps the "00:00" default, so the row still shows a
            // time.
            formattedVdTime = MediaScanHelper.formatDuration(Long.valueOf(video.getDuration()));
        } catch (NumberFormatException n) {
            n.printStackTrace();
        }


        // Without a size only the time is shown; otherwise the time and size are joined by a
        // spaced bar, as in time + "   |   1.5 MB".
        if (formattedKB.isEmpty())
            holder.durationText.setText("" + formattedVdTime);
        else
            holder.durationText.setText(formattedVdTime + "   |   " + formattedKB);

        // Glide decodes a still frame from the video file as a bitmap; VideoBitmapDecoder takes
        // its frame time in microseconds, so 6000 * 1000 requests the frame 6 seconds in. The
        // launcher icon shows while loading and if decoding fails.
        Glide.with(activity)
                .load(video.getPath())
                .asBitmap()
                .centerCrop()
                .placeholder(activity.getResources().getDrawable(R.mipmap.ic_launcher))
                .error(activity.getResources().getDrawable(R.mipmap.ic_launcher))
                .videoDecoder(new com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder(new VideoBitmapDecoder(6000 * 1000),
                        Glide.get(activity).getBitmapPool(),
                        com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888))
                .into(holder.thumbnail);

        // Both colors are set in each branch because a recycled holder keeps the colors of the row
        // it showed before.
        if (selectedPosition == position) {
            holder.titleText.setTextColor(activity.getResources().getColor(R.color.colorAccent));
            holder.durationText.setTextColor(activity.getResources().getColor(R.color.colorAccent));
        } else {
            holder.titleText.setTextColor(Color.WHITE);
            holder.durationText.setTextColor(Color.WHITE);

        }

        holder.cellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // notifyDataSetChanged rebinds every row, so the old selection turns white again
                // and this row takes the accent color; the listener is told after the rebind is
                // requested.
                selectedPosition = position;
                notifyDataSetChanged();
                listener.onVideoClick(videos.get(position));


            }
        });
    }


    /**
     * Returns "0" for zero or negative sizes; otherwise divides by the largest power of 1024 not
     * above size. For 1536 the log ratio is about 1.06, so digitGroups is 1 and the result is 1536
     * / 1024 = "1.5 KB"; 500 gives "500 B".
     */
    public static String formatFileSize(long size) {
        String hrSize = "";
        if (size <= 0)
            return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // Floor of the base-1024 logarithm.
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        // The pattern keeps at most one decimal and groups thousands, so 1,100,000 bytes is 1.049
        // MB and prints as "1 MB".
        hrSize = new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
        return hrSize;
    }


    @Override
    public String getSectionTitle(int position) {


        String sectionTitle = "";
        if (videos != null && videos.size() != 0) {
            // Only the first character of the title counts, with digits grouped under "#": "4K
            // Clip" gives "#", "beach" gives "b". A null or empty list gives "".
            char sectionTitleChar = videos.get(position).getTitle().charAt(0);
            if (Character.isDigit(sectionTitleChar)) {
                sectionTitle = "#";
            } else {
                sectionTitle = Character.toString(sectionTitleChar);
            }
        }


        return sectionTitle;
    }

    public void setListener(OnVideoClickListener listener) {
        this.listener = listener;
    }


    /**
     * Holds the title, duration, thumbnail and container views of one row, looked up once at
     * inflation.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleText;
        LinearLayout cellLayout;

        protected TextView durationText;
        protected ImageView thumbnail;

        public VideoViewHolder(View view) {
            super(view);

            titleText = (TextView) view.findViewById(R.id.title_text);

            durationText = (TextView) view.findViewById(R.id.duration_text);

            thumbnail = (ImageView) view.findViewById(R.id.video_image);

            cellLayout = (LinearLayout) view.findViewById(R.id.cell_layout);
            // Fonts are applied once when the holder is created, so each bind only sets text,
            // colors and the thumbnail.
            Myapplication.setFont(titleText, "Lato-SemiBold.ttf");
            Myapplication.setFont(durationText, "Lato-Regular.ttf");

        }
    }
}
