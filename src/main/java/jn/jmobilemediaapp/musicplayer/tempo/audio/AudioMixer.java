/*
 * Reads several raw PCM files 8 KB at a time, sums their samples and hands each mixed block to the
 * MixListener, then reports the total byte count or an error. The mixer is one process-wide
 * instance with a single listener slot. So setMixListener must be called before mix, and the
 * listener set last receives every callback.
 */
package jn.jmobilemediaapp.musicplayer.tempo.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Mixes raw 16-bit little-endian PCM files by adding them sample by sample, clipped to the
 * 16-bit range. Shorter files are padded with silence, so the result is as long as the longest.
 */
public class AudioMixer {

    public interface MixListener {
        void onMixData(byte[] data) throws IOException;

        void onMixComplete(int size);

        void onMixError();
    }

    private static AudioMixer instance;
    private MixListener listener;

    public static AudioMixer getInstance() {
        if (instance == null) {
            instance = new AudioMixer();
        }
        return instance;
    }

    public void setMixListener(MixListener listener) {
        this.listener = listener;
    }

    public void mix(File[] files) {
        InputStream[] streams = new InputStream[files.length];
        try {
            for (int i = 0; i < files.length; i++) {
                streams[i] = new FileInputStream(files[i]);
            }
            byte[] buffer = new byte[8192];
            int size = 0;
            while (true) {
                // Fresh zeros for each block, so a stream that has ended adds nothing, which is
                // how shorter files become silence.
                int[] sums = new int[buffer.length / 2];
                int longest = 0;
                for (InputStream stream : streams) {
                    // Every stream reads into the same buffer; this works because each stream's
                    // samples are added to sums before the next stream reads.
                    int length = readFully(stream, buffer);
                    for (int j = 0; j + 1 < length; j += 2) {
                        // A little-endian byte pair becomes a signed sample: bytes 0x00, 0x80 give
                        // -32768, because the short cast drops the sign-extended upper bits of the
                        // shifted high byte.
                        sums[j / 2] += (short) ((buffer[j] & 0xff) | (buffer[j + 1] << 8));
                    }
                    // An odd trailing byte is dropped, and the mixed block is as long as the
                    // longest read among the streams.
                    longest = Math.max(longest, length & ~1);
                }
                // Zero only once every stream returns no bytes, that is, when all files have
                // ended.
                if (longest == 0) {
                    break;
                }
                byte[] mixed = new byte[longest];
                for (int j = 0; j < longest; j += 2) {
                    // Clipping example: samples 30000 and 10000 sum to 40000, which is stored as
                    // 32767.
                    int sample = Math.max(-32768, Math.min(32767, sums[j / 2]));
                    mixed[j] = (byte) sample;
                    mixed[j + 1] = (byte) (sample >> 8);
                }
                listener.onMixData(mixed);
                size += longest;
            }
            // size is the sum of all mixed block lengths in bytes.
            listener.onMixComplete(size);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onMixError();
        } finally {
            for (InputStream stream : streams) {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Reads until the buffer is full or the stream ends; returns the bytes read. */
    private static int readFully(InputStream stream, byte[] buffer) throws IOException {
        int total = 0;
        int read;
        while (total < buffer.length && (read = stream.read(buffer, total, buffer.length - total)) != -1) {
            total += read;
        }
        return total;
    }
}
