/*
 * Wraps a remote music service in static helpers. Callers bind through bind(), the connection
 * callback stores the service proxy in the static service field, and the helpers forward to that
 * proxy. While the field is null those helpers do nothing or return defaults such as 0, -1, an
 * empty string or an empty queue, and most remote failures are swallowed. One connection per
 * ContextWrapper is kept in a weak map, and removing the last one clears service. It also creates
 * MediaStore playlists and appends tracks to them, reusing one shared ContentValues batch for bulk
 * inserts.
 */
package jn.jmobilemediaapp.musicplayer.tempo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.widget.Toast;

import java.util.Arrays;
import java.util.WeakHashMap;

import jn.jmobilemediaapp.musicplayer.tempo.loaders.SongLoader;
import jn.jmobilemediaapp.musicplayer.tempo.utils.AlbumArtLoader;

public class PlaybackManager
{

    /**
     * Set in onServiceConnected and cleared on disconnect or when the last binding is removed;
     * every caller shares it.
     */
    public static IMusicService service = null;

    /**
     * Refilled by fillBulkValues and read by addToPlaylist right after each fill.
     */
    private static ContentValues[] bulkValues = null;

    /**
     * Keyed by the wrapper that each ServiceBinding token holds, so unbind can find the
     * connection; weak keys let an entry go once nothing references the wrapper.
     */
    private static final WeakHashMap<Context, BoundServiceConnection> bindings = new WeakHashMap<>();

    private static final long[] emptyQueue = new long[0];

    public static final ServiceBinding bind(Context context, ServiceConnection callback)
    {
        // context must be an Activity; a child activity is replaced by its parent so the binding
        // sits on the top-level activity.
        Activity realActivity = ((Activity)context).getParent();
        if (realActivity == null) {
            realActivity = (Activity)context;
        }
        ContextWrapper contextWrapper = new ContextWrapper(realActivity);
        // The service is started before binding, and bind flags of 0 mean bindService itself does
        // not create it.
        contextWrapper.startService(new Intent(contextWrapper, MusicService.class));
        ServiceBinding binder = null;
        BoundServiceConnection binding = new BoundServiceConnection(callback, contextWrapper.getApplicationContext());

        // Returns null when binding fails; only a successful bind is recorded.
        if (contextWrapper.bindService(new Intent().setClass(contextWrapper, MusicService.class), binding, 0)) {
            bindings.put(contextWrapper, binding);
            binder = new ServiceBinding(contextWrapper);
        }
        return binder;
    }

    public static void unbind(ServiceBinding token)
    {
        if (token != null) {
            ContextWrapper contextWrapper = token.context;
            BoundServiceConnection binding = bindings.remove(contextWrapper);
            if (binding != null) {
                contextWrapper.unbindService(binding);
                // service is cleared only when no bindings remain, since other contexts may still
                // use it.
                if (bindings.isEmpty()) {
                    service = null;
                }
            }
        }
    }

    public static void initialize(Context context)
    {
        // Called once the service is connected; nothing to set up.
    }

    public static void playNext() {
        try {
            if (service != null) {
                service.next();
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * Sends an intent to MusicService instead of calling the proxy, so it does not depend on
     * service being set; force picks the other action string.
     */
    public static void playPrevious(Context context, boolean force) {
        Intent previous = new Intent(context, MusicService.class);
        if (force) {
            previous.setAction("jn.jmobilemediaapp.musicplayer.tempo.previous.force");
        }
        else {
            previous.setAction("jn.jmobilemediaapp.musicplayer.tempo.previous");
        }
        context.startService(previous);
    }

    public static final boolean isPlaying()
    {
        boolean playing = false;
        if (service != null) {
            try {
                playing = service.isPlaying();
            } catch (RemoteException e) {
                playing = false;
            }
        }
        return playing;
    }

    /**
     * Calls pause() when playing and resume() otherwise. Any exception is swallowed.
     */
    public static void togglePlayPause() {
        try {
            if (service != null) {
                if (service.isPlaying())
                    service.pause();
                else
                    service.resume();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Branches on getStatus(): 0 -> setRepeatMode(2); 2 -> setRepeatMode(1), plus setShuffleMode(0)
     * when getShuffleMode() is nonzero; any other value -> setRepeatMode(0). Starting from 0 the cycle is
     * 0, 2, 1, 0.
     */
    public static void cycleRepeat() {
        try {
            if (service != null) {
                switch (service.getStatus()) {
                    case 0:
                        service.setRepeatMode(2);
                        break;
                    case 2:
                        service.setRepeatMode(1);
                        if (service.getShuffleMode() != 0)
                            service.setShuffleMode(0);
                        break;
                    default:
                        service.setRepeatMode(0);
                        break;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Branches on getShuffleMode(): 0 -> setShuffleMode(1), then setRepeatMode(2) if getStatus() is 1. 1
     * and 2 -> setShuffleMode(0). Other values are left unchanged. Only RemoteException is caught
     * here.
     */
    public static void cycleShuffle() {
        try {
            if (service != null) {
                switch (service.getShuffleMode()) {
                    case 0:
                        service.setShuffleMode(1);
                        if (service.getStatus() == 1)
                            service.setRepeatMode(2);
                        break;
                    case 1:
                        service.setShuffleMode(0);
                        break;
                    case 2:
                        service.setShuffleMode(0);
                        break;
                    default:
                        break;
                }
            }
        } catch (RemoteException e) {
        }
    }

    /**
     * Reads service.getShuffleMode(). Returns 0 when unbound.
     */
    public static final int getShuffleMode()
    {
        int shuffleMode = 0;
        if (service != null) {
            try {
                shuffleMode = service.getShuffleMode();
            } catch (RemoteException e) {
                shuffleMode = 0;
            }
        }
        return shuffleMode;
    }

    public static final int getRepeatMode()
    {
        int repeatMode = 0;
        if (service != null) {
            try {
                repeatMode = service.getStatus();
            } catch (RemoteException e) {
                repeatMode = 0;
            }
        }
        return repeatMode;
    }

    public static final String getTrackTitle()
    {
        String text = "";
        if (service != null) {
            try {
                text = service.getTitle();
            } catch (RemoteException e) {
                text = "";
            }
        }
        return text;
    }

    public static final String getArtistName()
    {
        String text = "";
        if (service != null) {
            try {
                text = service.getArtist();
            } catch (RemoteException e) {
                text = "";
            }
        }
        return text;
    }

    public static final String getAlbumName()
    {
        String text = "";
        if (service != null) {
            try {
                text = service.getAlbum();
            } catch (RemoteException e) {
                text = "";
            }
        }
        return text;
    }

    public static final long getProgress()
    {
        long l = -1;
        if (service != null) {
            try {
                l = service.getAudioSessionId();
            } catch (RemoteException e) {
                l = -1;
            }
        }
        return l;
    }

    /**
     * Returns service.getCurrentTrackId(), or -1 when unavailable. playTracks compares this
     * value against track ids.
     */
    public static final long getTrackId()
    {
        long l = -1;
        if (service != null) {
            try {
                l = service.getCurrentTrackId();
            } catch (RemoteException e) {
                l = -1;
            }
        }
        return l;
    }

    public static final long[] getQueue()
    {
        try {
            if (service != null) {
                return service.getQueue();
            }
        } catch (RemoteException e) {
        }
        return emptyQueue;
    }

    /**
     * Reads getSessionId(). Any exception yields -1.
     */
    public static final int getAudioSessionId()
    {
        int i = -1;
        if (service != null) {
            try {
                i = service.getSessionId();
            } catch (Exception e) {
                i = -1;
            }
        }
        return i;
    }

    /**
     * Reads getQueuePosition(). The 0 fallback cannot be told apart from a real position 0.
     */
    public static final int getQueuePosition()
    {
        try {
            if (service != null) {
                return service.getQueuePosition();
            }
        } catch (RemoteException e) {
        }
        return 0;
    }

    /**
     * Calls service.stop().
     */
    public static void stop() {
        try {
            if (service != null)
                service.stop();
        } catch (RemoteException e) {
        }
    }

    /**
     * Any exception, IllegalStateException included, yields 0, the same as when unbound.
     */
    public static final long getPosition()
    {
        long l = 0;
        if (service != null) {
            try {
                l = service.getPosition();
            } catch (IllegalStateException e) {
                l = 0;
            } catch (RemoteException e) {
                l = 0;
            } catch (Exception e1) {
                l = 0;
            }
        }
        return l;
    }

    /**
     * 0 covers unbound, failure and a real zero duration alike.
     */
    public static final long getDuration()
    {
        long l = 0;
        if (service != null) {
            try {
                l = service.getDurationMs();
            } catch (IllegalStateException e) {
                l = 0;
            } catch (RemoteException e) {
                l = 0;
            } catch (Exception e1) {
                l = 0;
            }
        }
        return l;
    }

    public static void clearQueue() {
        if (service != null) {
            try {
                // Removing indexes 0 through Integer.MAX_VALUE covers the whole queue.
                service.removeTracks(0, Integer.MAX_VALUE);
            } catch (RemoteException e) {
            }
        }
    }

    public static void skipTo(int index) {
        if (service != null) {
            try {
                // The index is forwarded to skipToIndex.
                service.skipToIndex(index);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Returns 0 when unbound or on failure, which looks the same as a real index 0.
     */
    public static final int indexOfTrack(long trackId) {
        try {
            if (service != null) {
                return service.getIndexOfTrack(trackId);
            }
        } catch (RemoteException e) {
        }
        return 0;
    }

    /**
     * Does nothing for a null or empty trackIds, or while unbound. If the requested track is
     * already current and the queue is identical, only resume() is called and nothing is reloaded.
     * When shuffling, -1 is sent as the start index instead of position.
     */
    public static void playTracks(Context context, long[] trackIds, int position, long sourceId, AlbumArtLoader.SourceType sourceType, boolean shuffle)
    {
        if ((trackIds != null) && (trackIds.length != 0) && (service != null)) {
            try {
                if (shuffle) {
                    // Shuffle is set before the same-queue check, so it takes effect even when
                    // only resume() follows.
                    service.setShuffleMode(1);
                }
                long currentTrack = service.getCurrentTrackId();
                int queuePosition = getQueuePosition();
                // All four must hold to just resume; for example, tapping the track already
                // playing at that index, in an identical queue, resumes without reloading.
                if ((position != -1) && (queuePosition == position) && (currentTrack == trackIds[position]) && (Arrays.equals(trackIds, getQueue()))) {
                    service.resume();
                } else {
                    // -1 also reaches here because it skips the check above, and any negative
                    // start becomes 0.
                    if (position < 0) {
                        position = 0;
                    }
                    if (shuffle) {
                        service.playTracks(trackIds, -1, sourceId, sourceType.id);
                    } else {
                        service.playTracks(trackIds, position, sourceId, sourceType.id);
                    }
                    service.resume();
                }
            } catch (Exception e) {
                // Any failure, remote or not, is only printed.
                e.printStackTrace();
            }
        }
    }

    public static void playLibrary(Context context) {
        Cursor cursor = SongLoader.query(context, null, null);
        long[] trackIds = SongLoader.toIdArray(cursor);
        if (cursor != null) {
            // The cursor is closed once its ids have been copied out.
            cursor.close();
        }
        // Always shuffles; the resume-only check works like playTracks with position 0.
        if ((trackIds.length != 0) && (service != null)) {
            try {
                service.setShuffleMode(1);
                long currentTrack = service.getCurrentTrackId();
                int queuePosition = getQueuePosition();
                if ((queuePosition == 0) && (currentTrack == trackIds[0]) && (Arrays.equals(trackIds, getQueue()))) {
                    service.resume();
                } else {
                    // Start index -1 and source id -1 with the NA source type, since the whole
                    // library has no single source.
                    service.playTracks(trackIds, -1, -1L, AlbumArtLoader.SourceType.NA.id);
                    service.resume();
                }
            } catch (RemoteException remoteException) {
            }
        }
    }

    public static void removeTrack(long position) {
        if (service != null) {
            try {
                // The value is forwarded to removeTrackAt.
                service.removeTrackAt(position);
            } catch (RemoteException e) {
            }
        }
    }

    public static void playPath(String path) {
        if (service != null) {
            try {
                service.setDataSource(path);
            } catch (RemoteException e) {
            } catch (Exception e) {
            }
        }
    }

    public static void addToPlaylist(Context context, long[] trackIds, long playlistId) {
        int size = trackIds.length;
        ContentResolver resolver = context.getContentResolver();
        String[] projection = { "max(" + "play_order" + ")" };
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Cursor cursor = null;
        // New members go after the highest play_order; a max of 4 gives base 5, and if the query
        // returns no row the base stays 0.
        int base = 0;
        try {
            cursor = resolver.query(uri, projection, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst())
                    base = 1 + cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        int numinserted = 0;
        // Inserts in batches of 1000: 2500 ids go in at offsets 0, 1000 and 2000, with the last
        // batch holding 500.
        for (int offset = 0; offset < size; offset += 1000) {
            fillBulkValues(trackIds, offset, 1000, base);
            // Sums the rows each batch reports, and that total picks the toast's plural form.
            numinserted += resolver.bulkInsert(uri, bulkValues);
        }
        String message = context.getResources().getQuantityString(R.plurals.NNNtrackstoplaylist, numinserted, Integer.valueOf(numinserted));
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void fillBulkValues(long[] trackIds, int offset, int len, int base)
    {
        // Cuts the last batch to the ids left: offset 2000 with len 1000 over 2500 ids gives len
        // 500.
        if (offset + len > trackIds.length) {
            len = trackIds.length - offset;
        }
        // The array is reallocated only when the batch size changes, so full batches of 1000 reuse
        // it and a shorter last batch gets a new one.
        if ((bulkValues == null) || (bulkValues.length != len)) {
            bulkValues = new ContentValues[len];
        }
        for (int i = 0; i < len; i++) {
            if (bulkValues[i] == null) {
                bulkValues[i] = new ContentValues();
            }
            // Both keys are written every time, so reused entries are fully overwritten; the id at
            // offset+i gets play_order base+offset+i, and numbering continues across batches.
            bulkValues[i].put("play_order", Integer.valueOf(base + offset + i));
            bulkValues[i].put("audio_id", Long.valueOf(trackIds[(offset + i)]));
        }
    }

    public static final long createPlaylist(Context context, String name) {
        long playlistId = -1;
        // Returns -1 for a null or empty name or when a playlist with exactly that name exists;
        // otherwise the id is parsed from the last path segment of the inserted row's URI.
        if ((name != null) && (name.length() > 0)) {
            ContentResolver resolver = context.getContentResolver();
            String[] projection = {"name"};
            String selection = "name" + " = ?";
            Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, selection, new String[] { name }, null);
            if (cursor.getCount() <= 0) {
                ContentValues values = new ContentValues(1);
                values.put("name", name);
                Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                playlistId = Long.parseLong(uri.getLastPathSegment());
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                playlistId = -1;
            }
        }
        return playlistId;
    }

    /**
     * Token returned by bind and passed back to unbind; its wrapper is the key into bindings.
     */
    public static final class ServiceBinding {
        public ContextWrapper context;
        public ServiceBinding(ContextWrapper contextWrapper) {
            context = contextWrapper;
        }
    }

    /**
     * Wraps the caller's ServiceConnection so the static service field is updated around the
     * caller's callbacks.
     */
    public static final class BoundServiceConnection implements ServiceConnection {
        private final ServiceConnection delegate;
        private final Context appContext;

        public BoundServiceConnection(ServiceConnection connection, Context context) {
            delegate = connection;
            appContext = context;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // service is set before the caller's callback runs, so the helpers already work inside
            // that callback.
            PlaybackManager.service = IMusicService.Stub.asInterface(binder);

            if (delegate != null)
                delegate.onServiceConnected(name, binder);
            PlaybackManager.initialize(appContext);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The caller is notified first and service is cleared afterwards, so it is still set
            // during the callback.
            if (delegate != null)
                delegate.onServiceDisconnected(name);
            PlaybackManager.service = null;
        }
    }

}
