/*
 * Copies a raw PCM file behind a fixed 44-byte WAV header into a new file, and calls the listener
 * with the elapsed audio time after each 16 KB block. Instances come from create, and each
 * encodeTo call writes one output. I/O errors are only printed, so the caller sees no failure and
 * the listener simply stops being called.
 */
package jn.jmobilemediaapp.musicplayer.tempo.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Wraps raw 16-bit little-endian stereo 44100 Hz PCM into a WAV file.
 */
public class AudioMerger {

    private static final int SAMPLE_RATE = 44100;
    /**
     * Two channels times two bytes per 16-bit sample.
     */
    private static final int BYTES_PER_FRAME = 4;
    private final String pcmPath;
    private final MergeProgress.ProgressListener listener;

    private AudioMerger(String pcmPath, MergeProgress.ProgressListener listener) {
        this.pcmPath = pcmPath;
        this.listener = listener;
    }

    public static AudioMerger create(String pcmPath, MergeProgress.ProgressListener listener) {
        return new AudioMerger(pcmPath, listener);
    }

    /**
     * Writes a 44-byte WAV header and then the PCM, reporting the microseconds written after each
     * block.
     */
    public void encodeTo(String outputPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // The header needs the data length before any byte is copied, so it is taken from the
            // file size.
            int dataSize = (int) new File(pcmPath).length();
            in = new FileInputStream(pcmPath);
            out = new FileOutputStream(outputPath);
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
            // Chunk size 16, format 1 (PCM), 2 channels, 44100 Hz, byte rate 176400, block align
            // 4, 16 bits per sample.
            header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2)
                    .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * BYTES_PER_FRAME)
                    .putShort((short) BYTES_PER_FRAME).putShort((short) 16);
            header.put("data".getBytes()).putInt(dataSize);
            out.write(header.array());
            byte[] buffer = new byte[16384];
            long written = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                // Bytes become frames, then microseconds: after the first 16384-byte block, 4096
                // frames × 1000000 / 44100 gives 92879 µs.
                listener.onProgress(written / BYTES_PER_FRAME * 1000000L / SAMPLE_RATE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
