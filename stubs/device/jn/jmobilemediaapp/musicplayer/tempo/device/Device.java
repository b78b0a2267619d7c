// Stand-in for a part of the phone (its set-up: granted permissions, MediaStore and contacts
// providers, media-player info, the bound MusicService, the songs and videos on it), for tests
// and the start command only. Media files are made and measured with Debian's ffmpeg/ffprobe.
package jn.jmobilemediaapp.musicplayer.tempo.device;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import jn.jmobilemediaapp.musicplayer.tempo.MusicService;

import static org.robolectric.Shadows.shadowOf;

public final class Device {

    private static final Map<String, String> MIME_TYPES = new HashMap<>();
    /** The providers of the last setUp, closed by the next one (an open database is reported when collected). */
    private static final List<SqlProvider> providers = new ArrayList<>();
    /** The MusicService of the last setUp, that bindService calls reach. */
    private static MusicService musicService;

    static {
        String[] pairs = {"mp3", "audio/mpeg", "wav", "audio/x-wav", "m4a", "audio/mp4", "aac", "audio/aac",
                "ogg", "audio/ogg", "flac", "audio/flac", "amr", "audio/amr", "mp4", "video/mp4",
                "3gp", "video/3gpp", "mkv", "video/x-matroska", "webm", "video/webm", "avi", "video/x-msvideo"};
        for (int i = 0; i < pairs.length; i += 2) {
            MIME_TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    private Device() {
    }

    /**
     * Grants every permission of the manifest, installs MediaProvider and ContactsProvider, gives
     * every MediaPlayer data source its duration, and binds bindService calls to a MusicService.
     */
    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        try {
            shadowApp.grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (SqlProvider provider : providers) {
            provider.shutdown();
        }
        providers.clear();
        providers.add(Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY).get());
        providers.add(Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY).get());
        // A path that is not a file, or that ffprobe cannot time, gets 1000 ms here. On a phone a
        // missing file fails to prepare, and other sources report their real length.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            File file = new File(ReflectionHelpers.<String>getField(dataSource, "dataSource"));
            long ms = file.isFile() ? probeDurationMs(file) : 0;
            return new ShadowMediaPlayer.MediaInfo(ms > 0 ? (int) ms : 1000, 0);
        });
        // A phone calls onServiceDisconnected only when the service dies, not on unbind.
        shadowApp.setUnbindServiceCallsOnServiceDisconnected(false);
        musicService = Robolectric.setupService(MusicService.class);
        shadowApp.setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), musicService.onBind(null));
    }

    public static MusicService musicService() {
        return musicService;
    }

    /** Inserts an audio row for the file; returns its content URI. */
    public static Uri addAudio(File file) {
        Map<String, String> info = probe(file);
        ContentValues values = values(file, info);
        // Untagged files get the artist and album "Unknown" here, while a phone's scanner stores
        // MediaStore.UNKNOWN_STRING, "<unknown>".
        values.put(MediaStore.Audio.Media.ARTIST, info.containsKey("artist") ? info.get("artist") : "Unknown");
        values.put(MediaStore.Audio.Media.ALBUM, info.containsKey("album") ? info.get("album") : "Unknown");
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        return resolverInsert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Inserts a video row for the file; returns its content URI. */
    public static Uri addVideo(File file) {
        return resolverInsert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values(file, probe(file)));
    }

    /** Adds every audio and video file under dir (sub-folders too, by name); returns them. */
    public static List<File> loadFolder(File dir) {
        // Unlike a phone's media scanner, this walk ignores .nomedia files and adds every matching
        // file it finds.
        List<File> loaded = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) {
            return loaded;
        }
        Arrays.sort(files);
        for (File file : files) {
            String mime = mimeType(file);
            if (file.isDirectory()) {
                loaded.addAll(loadFolder(file));
            } else if (mime != null && mime.startsWith("audio/")) {
                addAudio(file);
                loaded.add(file);
            } else if (mime != null && mime.startsWith("video/")) {
                addVideo(file);
                loaded.add(file);
            }
        }
        return loaded;
    }

    /** The MIME type by the file's extension, or null for one that is not audio or video. */
    public static String mimeType(File file) {
        String name = file.getName();
        return MIME_TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase());
    }

    /**
     * Writes a sine tone of hz to out (mp3, wav, ... by its extension); an .mp4 also gets a video
     * track. Returns out.
     */
    public static File makeTone(File out, double seconds, int hz, int channels, int rate) {
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        boolean video = out.getName().toLowerCase().endsWith(".mp4");
        if (video) {
            cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "color=c=blue:s=160x120:r=10:d=" + seconds));
        }
        cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=" + hz + ":sample_rate=" + rate + ":duration=" + seconds,
                "-ac", String.valueOf(channels), "-ar", String.valueOf(rate)));
        if (video) {
            cmd.addAll(Arrays.asList("-pix_fmt", "yuv420p"));
        }
        cmd.add(out.getAbsolutePath());
        if (run(cmd) == null) {
            throw new IllegalStateException("ffmpeg failed: " + cmd);
        }
        return out;
    }

    /** The file's duration in ms by ffprobe, 0 when it has none. */
    public static long probeDurationMs(File file) {
        return durationMs(probe(file));
    }

    private static long durationMs(Map<String, String> info) {
        String duration = info.get("duration");
        try {
            return duration == null ? 0 : Math.round(Double.parseDouble(duration) * 1000);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Idles the main looper, sleeps a few ms and repeats until condition holds or timeoutMs pass
     * (for AsyncTasks and ffmpeg). Returns the condition's last value.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    private static ContentValues values(File file, Map<String, String> info) {
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, info.containsKey("title") ? info.get("title")
                : name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType(file));
        values.put(MediaStore.MediaColumns.SIZE, info.containsKey("size") ? Long.parseLong(info.get("size")) : file.length());
        // date_added here is the file's modification time in seconds, while a phone's provider
        // sets it to the time of insertion.
        values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        values.put("duration", durationMs(info));
        return values;
    }

    private static Uri resolverInsert(Uri table, ContentValues values) {
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /** ffprobe's duration, size and title/artist/album tags of the file (keys lower case). */
    private static Map<String, String> probe(File file) {
        Map<String, String> info = new HashMap<>();
        String out = run(Arrays.asList("ffprobe", "-v", "error", "-show_entries",
                "format=duration,size:format_tags=title,artist,album", "-of", "default=noprint_wrappers=1",
                file.getAbsolutePath()));
        if (out == null) {
            return info;
        }
        for (String line : out.split("\n")) {
            int eq = line.indexOf('=');
            String value = eq < 0 ? "" : line.substring(eq + 1).trim();
            if (eq > 0 && !value.isEmpty() && !value.equals("N/A")) {
                info.put(line.substring(0, eq).replace("TAG:", "").toLowerCase(), value);
            }
        }
        return info;
    }

    /** Runs a command; its standard output, or null when it fails or cannot start. */
    private static String run(List<String> cmd) {
        try {
            Process process = new ProcessBuilder(cmd).redirectError(new File("/dev/null")).start();
            process.getOutputStream().close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return process.waitFor() == 0 ? out.toString("UTF-8") : null;
        } catch (Exception e) {
            return null;
        }
    }
}
