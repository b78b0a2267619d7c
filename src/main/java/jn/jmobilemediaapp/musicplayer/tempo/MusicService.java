/*
 * Owns one MediaPlayer and a queue of MediaStore audio ids, and exposes control through the
 * ServiceStub binder. Every track change goes through openQueueItem or open, which look the row up
 * in MediaStore, reset the player, prepare it asynchronously and apply the saved equalizer
 * settings. prepared and playWhenPrepared carry the handoff to onPrepared, which starts playback
 * if it was requested meanwhile. position is the current item's index, kept in step by the
 * queue-editing methods, and each change is announced by a local broadcast. onCompletion and
 * nextIndex pick what plays next from the shuffle and repeat modes.
 */
package jn.jmobilemediaapp.musicplayer.tempo;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import jn.jmobilemediaapp.musicplayer.tempo.helpers.TrackInfo;

/**
 * Plays the queue with one MediaPlayer. PlaybackManager is its only caller, and each binder method
 * does what the PlaybackManager helper that calls it is named for (see the comments below).
 */
public class MusicService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Sent by notifyChange through LocalBroadcastManager, so receivers must register with that
     * same manager.
     */
    public static final String PLAYSTATE_CHANGED = "jn.jmobilemediaapp.musicplayer.tempo.playstatechanged";
    public static final String META_CHANGED = "jn.jmobilemediaapp.musicplayer.tempo.metachanged";
    public static final String QUEUE_CHANGED = "jn.jmobilemediaapp.musicplayer.tempo.queuechanged";
    /**
     * Actions for onStartCommand: the plain one may restart the current track, the forced one
     * always steps back.
     */
    public static final String PREVIOUS_ACTION = "jn.jmobilemediaapp.musicplayer.tempo.previous";
    public static final String PREVIOUS_FORCE_ACTION = "jn.jmobilemediaapp.musicplayer.tempo.previous.force";

    /**
     * lookUp reads columns by index in this order: 0 id, 1 title, 2 artist, 3 album, 4 path, 5
     * duration, 6 album id, 7 artist id.
     */
    private static final String[] PROJECTION = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST_ID
    };

    private final ServiceStub binder = new ServiceStub();
    /**
     * Audio row ids in play order; duplicates are allowed, and indexOf then finds the first.
     */
    private final ArrayList<Long> queue = new ArrayList<Long>();
    private final Random random = new Random();
    private MediaPlayer player;
    /** On the player's audio session; EqualizerActivity's saved settings, applied per track. */
    private Equalizer equalizer;
    private TrackInfo current;
    /**
     * position is the current queue index, or -1 for none; shuffleMode 0 is off and any other
     * value on; repeatMode 1 repeats the track and 2 the queue; errorCode holds the last onError
     * code.
     */
    private int position = -1, shuffleMode, repeatMode, sourceType, errorCode;
    /**
     * prepared is true only from onPrepared until the next open or error; playWhenPrepared records
     * a play request made before that point, which onPrepared then carries out.
     */
    private boolean prepared, playWhenPrepared;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once and reused for every track through reset; released only in onDestroy.
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Handles the actions PlaybackManager.playPrevious sends. The plain one restarts a track that
     * has played more than 3 seconds.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        // Example: at 5,000 ms a plain previous seeks to 0 and keeps playing; at 2,000 ms, or when
        // not prepared, it falls to the branch below and opens the prior item.
        if (PREVIOUS_ACTION.equals(action) && prepared && player.getCurrentPosition() > 3000) {
            player.seekTo(0);
            binder.play();
        } else if (PREVIOUS_ACTION.equals(action) || PREVIOUS_FORCE_ACTION.equals(action)) {
            if (!queue.isEmpty()) {
                // Clamped at 0, so previous on the first item reopens it from the start; an empty
                // queue is ignored.
                openQueueItem(Math.max(position - 1, 0), true);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed; the null intent
        // it may then deliver is handled above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The equalizer is released before the player whose session it is attached to.
        if (equalizer != null) {
            equalizer.release();
        }
        player.release();
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set before calling play so play passes its prepared check.
        prepared = true;
        if (playWhenPrepared) {
            binder.play();
        }
    }

    /**
     * Repeat mode 1 replays the track; otherwise the next queue item plays, if there is one.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Replays without reopening: starting a completed MediaPlayer plays it again from the
        // beginning.
        if (repeatMode == 1) {
            binder.play();
            return;
        }
        int next = nextIndex();
        if (next >= 0) {
            openQueueItem(next, true);
        } else {
            // End of the queue: nothing new opens, and listeners are told the play state changed.
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false makes MediaPlayer call onCompletion as well, so after an error the next
        // item is tried according to the modes.
        errorCode = what;
        prepared = false;
        return false;
    }

    /**
     * Shuffle picks any item; otherwise the following one, wrapping round only in repeat mode 2.
     * -1 when there is none.
     */
    private int nextIndex() {
        if (queue.isEmpty()) {
            return -1;
        }
        if (shuffleMode != 0) {
            // Shuffle can choose the current item again; with a single item it always does.
            return random.nextInt(queue.size());
        }
        if (position + 1 < queue.size()) {
            return position + 1;
        }
        // Example: a queue of 3 at position 2 gives 0 in repeat mode 2 and -1 otherwise.
        return repeatMode == 2 ? 0 : -1;
    }

    private void openQueueItem(int index, boolean play) {
        // Set before the lookup, so getQueuePosition already reports the new index while the track
        // prepares.
        position = index;
        TrackInfo track = lookUp(MediaStore.Audio.Media._ID, String.valueOf(queue.get(index)));
        open(track.path, track, play);
    }

    private void open(String path, TrackInfo track, boolean play) {
        current = track;
        // Cleared before reset so play and the position getters wait for onPrepared instead of
        // using an unprepared player.
        prepared = false;
        playWhenPrepared = play;
        player.reset();
        try {
            player.setDataSource(path);
            // onPrepared fires later; an IOException from setDataSource is logged and skips the
            // prepare.
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Applied on every open, because the saved equalizer settings may have changed since the
        // last track.
        applyEqualizer();
        // Sent as soon as the track is chosen, before it is prepared, so listeners see the new
        // metadata while it loads.
        notifyChange(META_CHANGED);
    }

    /**
     * Sets the equalizer to what EqualizerActivity saved on back: prefEqualizerSettings, switched
     * on by prefUseEqualizer.
     */
    private void applyEqualizer() {
        SharedPreferences prefs = Myapplication.getPrefs();
        try {
            if (equalizer == null) {
                // Created once, at priority 0, on the player's audio session.
                equalizer = new Equalizer(0, player.getAudioSessionId());
            }
            String settings = prefs.getString("prefEqualizerSettings", null);
            if (settings != null) {
                // Equalizer.Settings throws IllegalArgumentException on a malformed string; that
                // lands in the catch, so setEnabled below is skipped for this track.
                equalizer.setProperties(new Equalizer.Settings(settings));
            }
            // Off unless prefUseEqualizer is true, so saved settings are loaded but not heard by
            // default.
            equalizer.setEnabled(prefs.getBoolean("prefUseEqualizer", false));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * The audio row whose column equals value, or null when there is none.
     */
    private TrackInfo lookUp(String column, String value) {
        TrackInfo track = null;
        // The value is bound as a selection argument rather than spliced into the text, so paths
        // containing quotes match as they are.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, column + " = ?", new String[] { value }, null);
        if (cursor != null) {
            // Only the first matching row is read.
            if (cursor.moveToFirst()) {
                track = new TrackInfo(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getLong(5), cursor.getLong(6), cursor.getLong(7));
            }
            cursor.close();
        }
        return track;
    }

    private void notifyChange(String what) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(what));
    }

    private class ServiceStub extends IMusicService.Stub {

        /**
         * playPath: opens the file; togglePlayPause then starts it.
         */
        @Override
        public void setDataSource(String path) {
            // Looks the row up by file path for metadata; a file not in MediaStore leaves current
            // null while the path still plays. The queue and position are untouched.
            open(path, lookUp(MediaStore.Audio.Media.DATA, path), false);
        }

        /**
         * Replaces the queue and plays from position; -1 starts at a random item.
         */
        @Override
        public void playTracks(long[] trackIds, int startPosition, long sourceId, int type) {
            // Precondition: trackIds is not empty, because both the random start and openQueueItem
            // index into it.
            queue.clear();
            for (long id : trackIds) {
                queue.add(id);
            }
            sourceType = type;
            if (startPosition == -1) {
                startPosition = random.nextInt(trackIds.length);
            }
            // QUEUE_CHANGED goes out before the META_CHANGED that open sends.
            notifyChange(QUEUE_CHANGED);
            openQueueItem(startPosition, true);
        }

        @Override
        public void play() {
            // Before preparation the request is only recorded, and onPrepared calls play again.
            if (prepared) {
                player.start();
                notifyChange(PLAYSTATE_CHANGED);
            } else {
                playWhenPrepared = true;
            }
        }

        @Override
        public void pause() {
            // Cleared first so a pause during preparation cancels the pending start.
            playWhenPrepared = false;
            if (player.isPlaying()) {
                player.pause();
                notifyChange(PLAYSTATE_CHANGED);
            }
        }

        /**
         * togglePlayPause and playTracks: starts or resumes playback.
         */
        @Override
        public void resume() {
            play();
        }

        @Override
        public void setShuffle(boolean enable) {
            // Maps onto the int modes used elsewhere: 1 for on, 0 for off.
            shuffleMode = enable ? 1 : 0;
        }

        @Override
        public void next() {
            // At the end of a non-repeating queue nothing happens.
            int next = nextIndex();
            if (next >= 0) {
                openQueueItem(next, true);
            }
        }

        @Override
        public void queueTracks(long[] trackIds, int listType, long listId, int pos) {
            // Appends only; listType, listId and pos are unused, and the current track does not
            // change.
            for (long id : trackIds) {
                queue.add(id);
            }
            notifyChange(QUEUE_CHANGED);
        }

        /**
         * skipTo: plays the queue item at index.
         */
        @Override
        public void skipToIndex(int index) {
            openQueueItem(index, true);
        }

        /**
         * playTracks, playLibrary, cycleShuffle, cycleRepeat: the shuffle mode.
         */
        @Override
        public void setShuffleMode(int mode) {
            shuffleMode = mode;
        }

        /**
         * cycleRepeat, cycleShuffle: the repeat mode.
         */
        @Override
        public void setRepeatMode(int mode) {
            repeatMode = mode;
        }

        @Override
        public void moveQueueItem(int from, int to) {
            // Removes, then inserts at to, which counts from after the removal. Example: current
            // at 2, move 0 to 3: the current item shifts down, so position becomes 1; moving 3 to
            // 0 with current at 1 makes it 2.
            queue.add(to, queue.remove(from));
            if (position == from) {
                position = to;
            } else if (from < position && to >= position) {
                position--;
            } else if (from > position && to <= position) {
                position++;
            }
            notifyChange(QUEUE_CHANGED);
        }

        /**
         * PlaybackManager.stop: stops playback, back at the start of the track.
         */
        @Override
        public void stop() {
            // pause clears any pending start, and rewind seeks to 0 only when prepared.
            pause();
            rewind();
        }

        @Override
        public void rewind() {
            if (prepared) {
                player.seekTo(0);
            }
        }

        @Override
        public boolean isPlaying() {
            // Read straight from MediaPlayer, so it is false while preparing even if play is
            // pending.
            return player.isPlaying();
        }

        @Override
        public long[] getQueue() {
            // A fresh array, so callers cannot change the queue through it.
            long[] ids = new long[queue.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = queue.get(i);
            }
            return ids;
        }

        @Override
        public long getQueueItemId(int index) {
            // Throws IndexOutOfBoundsException for an index outside the queue.
            return queue.get(index);
        }

        @Override
        public int getCurrentIndex() {
            return position;
        }

        /**
         * getQueuePosition: the position in the queue.
         */
        @Override
        public int getQueuePosition() {
            return position;
        }

        /**
         * The source type the queue was played from.
         */
        @Override
        public int getTrackType(int pos) {
            // pos is ignored; every item reports the type the whole queue was played with.
            return sourceType;
        }

        @Override
        public int getRepeatMode() {
            return repeatMode;
        }

        /**
         * Shuffle picks at random as it goes, so the queue keeps its own order.
         */
        @Override
        public int[] getShuffleOrder() {
            // Identity order 0, 1, 2 and so on, for the queue's length.
            int[] order = new int[queue.size()];
            for (int i = 0; i < order.length; i++) {
                order[i] = i;
            }
            return order;
        }

        /**
         * getDuration: the track's duration in ms.
         */
        @Override
        public long getDurationMs() {
            // 0 before preparation, when MediaPlayer has no duration to report.
            return prepared ? player.getDuration() : 0;
        }

        /**
         * getPosition: the playback position in ms.
         */
        @Override
        public long getPosition() {
            return prepared ? player.getCurrentPosition() : 0;
        }

        /**
         * removeTrack(position): removes the queue item at pos; returns how many were removed.
         */
        @Override
        public long removeTrackAt(long pos) {
            // Narrowed to int; returns 1 when the item is removed, or 0 when pos is past the end.
            return removeTracks((int) pos, (int) pos);
        }

        @Override
        public void skipToTrack(long trackId) {
            // Plays the first queue item with this id; an id not in the queue is ignored.
            int index = queue.indexOf(trackId);
            if (index >= 0) {
                openQueueItem(index, true);
            }
        }

        /**
         * getTrackId: the current track's id, -1 for none.
         */
        @Override
        public long getCurrentTrackId() {
            // The track last opened, which may still be preparing.
            return current != null ? current.id : -1;
        }

        @Override
        public TrackInfo getCurrentTrack() {
            return current;
        }

        @Override
        public TrackInfo getTrackAt(int index) {
            // A fresh MediaStore lookup on every call, null if the row no longer exists.
            return lookUp(MediaStore.Audio.Media._ID, String.valueOf(queue.get(index)));
        }

        @Override
        public long getAlbumId() {
            return current != null ? current.albumId : -1;
        }

        @Override
        public long getArtistId() {
            return current != null ? current.artistId : -1;
        }

        @Override
        public long getTrackId() {
            return getCurrentTrackId();
        }

        @Override
        public long getAudioSessionId() {
            // The same value getSessionId returns, widened to long.
            return player.getAudioSessionId();
        }

        /**
         * getArtistName: the artist.
         */
        @Override
        public String getArtist() {
            return current != null ? current.artist : null;
        }

        /**
         * getTrackTitle: the title.
         */
        @Override
        public String getTitle() {
            return current != null ? current.title : null;
        }

        @Override
        public String getAlbum() {
            return current != null ? current.album : null;
        }

        @Override
        public String getPath() {
            return current != null ? current.path : null;
        }

        /**
         * getShuffleMode, cycleShuffle, cycleRepeat: the shuffle mode.
         */
        @Override
        public int getShuffleMode() {
            return shuffleMode;
        }

        /**
         * clearQueue: removes the queue items from..to (to is clipped to the queue); returns how
         * many were removed. Removing the current item leaves no current position.
         */
        @Override
        public int removeTracks(int from, int to) {
            // Example: with 5 items and position 4, removeTracks(1, 9) clips last to 4 and removes
            // four items including the current one, so position becomes -1; removeTracks(1, 2)
            // removes two and position drops to 2.
            int last = Math.min(to, queue.size() - 1);
            if (from > last) {
                return 0;
            }
            queue.subList(from, last + 1).clear();
            if (position > last) {
                position -= last - from + 1;
            } else if (position >= from) {
                position = -1;
            }
            notifyChange(QUEUE_CHANGED);
            return last - from + 1;
        }

        @Override
        public int getIndexOfTrack(long trackId) {
            return queue.indexOf(trackId);
        }

        @Override
        public boolean removeTrack(long id, int pos) {
            // Removes only if the id at pos still matches, so a pos taken from an older queue does
            // nothing; the Long is unboxed for the comparison.
            return queue.get(pos) == id && removeTracks(pos, pos) > 0;
        }

        /**
         * getRepeatMode, cycleRepeat: the repeat mode.
         */
        @Override
        public int getStatus() {
            return repeatMode;
        }

        @Override
        public int getErrorCode() {
            // Only onError sets it, so it keeps the last failure's code even after later tracks
            // play.
            return errorCode;
        }

        /**
         * getAudioSessionId (EqualizerActivity's session): the audio session id.
         */
        @Override
        public int getSessionId() {
            return player.getAudioSessionId();
        }
    }
}
