/*
 * encodeTo reads the first 12 bytes to choose the WAV or the MP3 path. Both paths pass interleaved
 * 16-bit samples to write, which converts them to stereo 44100 Hz, appends them to the output and
 * gives the same bytes, with a progress fraction, to the listener. The resampling position and the
 * last source frame are fields carried between write calls, so one instance serves one decode. The
 * listener must be set before encodeTo.
 */
package jn.jmobilemediaapp.musicplayer.tempo.audio;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Decodes an MP3 (JLayer) or 16-bit PCM WAV file to raw 16-bit little-endian stereo 44100 Hz
 * PCM. Mono is duplicated into both channels and other rates are resampled linearly, so the
 * duration is kept.
 */
public class Mp3Encoder {

    public interface EncodeListener {
        /** Called with each chunk written and the fraction of the source read so far. */
        void onEncoded(byte[] buffer, double progressFraction) throws IOException;
    }

    private static final int SAMPLE_RATE = 44100;
    private final File source;
    /**
     * Must be set before encodeTo, because write calls it for every chunk.
     */
    private EncodeListener listener;
    // Resampling state carried across chunks: the next output position, in source frames, where
    // position 0 is the last frame of the previous chunk (prevLeft, prevRight).
    private double position = 1;
    private int prevLeft, prevRight;

    private Mp3Encoder(File source) {
        this.source = source;
    }

    public static Mp3Encoder fromFile(String path) {
        return new Mp3Encoder(new File(path));
    }

    public void setEncodeListener(EncodeListener listener) {
        this.listener = listener;
    }

    public void encodeTo(String outputPath) throws IOException {
        FileInputStream in = new FileInputStream(source);
        OutputStream out = new BufferedOutputStream(new FileOutputStream(outputPath));
        try {
            byte[] magic = new byte[12];
            int read = in.read(magic);
            // Moving the channel position also moves the stream, so both decoders start from byte
            // 0.
            in.getChannel().position(0);
            if (read == 12 && new String(magic, 0, 4).equals("RIFF") && new String(magic, 8, 4).equals("WAVE")) {
                decodeWav(in, out);
            } else {
                decodeMp3(in, out);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private void decodeMp3(FileInputStream in, OutputStream out) throws IOException {
        boolean skipTagFrame = firstFrameIsTag(in);
        Bitstream bitstream = new Bitstream(in);
        Decoder decoder = new Decoder();
        try {
            Header header;
            while ((header = bitstream.readFrame()) != null) {
                // Only the first frame can be skipped, and only when firstFrameIsTag found a tag
                // marker in it; it is closed without decoding.
                if (skipTagFrame) {
                    skipTagFrame = false;
                    bitstream.closeFrame();
                    continue;
                }
                SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(header, bitstream);
                write(out, samples.getBuffer(), samples.getBufferLength(), samples.getChannelCount(),
                        samples.getSampleFrequency(), (double) in.getChannel().position() / source.length());
                bitstream.closeFrame();
            }
        } catch (JavaLayerException e) {
            throw new IOException(e);
        }
    }

    /**
     * Whether the first frame (after an ID3v2 tag) is a Xing, Info or VBRI tag frame, which holds
     * no audio. Leaves the stream at its start.
     */
    private static boolean firstFrameIsTag(FileInputStream in) throws IOException {
        byte[] head = new byte[48];
        int start = 0;
        if (in.read(head, 0, 10) == 10 && new String(head, 0, 3, "ISO-8859-1").equals("ID3")) {
            // The ID3v2 size is four 7-bit bytes plus the 10-byte header: size bytes 0 0 2 1 give
            // 2·128 + 1 = 257, so the search starts at byte 267.
            start = 10 + ((head[6] & 0x7f) << 21 | (head[7] & 0x7f) << 14 | (head[8] & 0x7f) << 7 | (head[9] & 0x7f));
        }
        in.getChannel().position(start);
        // The markers are searched only within these 48 bytes; Math.max turns an end-of-file -1
        // into an empty string.
        int length = Math.max(0, in.read(head));
        in.getChannel().position(0);
        String frame = new String(head, 0, length, "ISO-8859-1");
        return frame.contains("Xing") || frame.contains("Info") || frame.contains("VBRI");
    }

    private void decodeWav(FileInputStream in, OutputStream out) throws IOException {
        DataInputStream data = new DataInputStream(in);
        data.skipBytes(12);
        int channels = 2;
        int rate = SAMPLE_RATE;
        while (true) {
            byte[] id = new byte[4];
            data.readFully(id);
            // Chunk sizes are unsigned little-endian; readInt reads big-endian, so the bytes are
            // reversed and masked into a long.
            long size = Integer.reverseBytes(data.readInt()) & 0xffffffffL;
            if (new String(id).equals("fmt ")) {
                // Skips the format code; the sample width is never read, so the samples are taken
                // as 16-bit.
                data.skipBytes(2);
                channels = Short.reverseBytes(data.readShort());
                rate = Integer.reverseBytes(data.readInt());
                // Eight bytes of fmt have been read. The rest is skipped, plus a pad byte when the
                // size is odd: for example 8 more bytes for a 16-byte chunk.
                data.skipBytes((int) size - 8 + (int) (size & 1));
            } else if (new String(id).equals("data")) {
                // Limits the read to what the file actually holds, so a data size larger than the
                // file does not run past its end.
                long remaining = Math.min(size, source.length() - in.getChannel().position());
                // 4096 bytes per channel, which is 2048 16-bit frames per block for any channel
                // count.
                byte[] block = new byte[4096 * channels];
                short[] samples = new short[block.length / 2];
                while (remaining > 0) {
                    int length = (int) Math.min(block.length, remaining);
                    data.readFully(block, 0, length);
                    remaining -= length;
                    ByteBuffer.wrap(block, 0, length).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples, 0, length / 2);
                    write(out, samples, length / 2, channels, rate, (double) in.getChannel().position() / source.length());
                }
                return;
            } else {
                // Other chunks are skipped with their pad byte; if no data chunk follows,
                // readFully ends with an EOFException.
                data.skipBytes((int) (size + (size & 1)));
            }
        }
    }

    /**
     * Writes interleaved samples as stereo 44100 Hz, interpolating linearly between source
     * frames, and hands the chunk to the listener.
     */
    private void write(OutputStream out, short[] samples, int length, int channels, int rate,
                       double fraction) throws IOException {
        int frames = length / channels;
        if (frames == 0) {
            return;
        }
        // Source frames per output frame: at 22050 Hz the step is 0.5, so each source frame yields
        // two output frames.
        double step = (double) rate / SAMPLE_RATE;
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        while (position < frames) {
            int i = (int) position;
            double f = position - i;
            for (int c = 0; c < 2; c++) {
                int channel = Math.min(c, channels - 1);
                // Position i lies between source frame i-1 and frame i of this chunk; at i = 0 the
                // left end is the previous chunk's last frame.
                int a = i == 0 ? (c == 0 ? prevLeft : prevRight) : samples[(i - 1) * channels + channel];
                int b = samples[i * channels + channel];
                int value = (int) Math.round(a + (b - a) * f);
                // ByteArrayOutputStream.write keeps only the low 8 bits, so these two calls store
                // the sample little-endian.
                chunk.write(value);
                chunk.write(value >> 8);
            }
            position += step;
        }
        // Rebases so that 0 means this chunk's last frame. With step 1 and 1152 frames, the loop
        // emits positions 1 to 1151 and stops at 1152, which becomes 0. The next call therefore
        // writes that frame first.
        position -= frames;
        prevLeft = samples[(frames - 1) * channels];
        prevRight = samples[(frames - 1) * channels + channels - 1];
        byte[] bytes = chunk.toByteArray();
        out.write(bytes);
        listener.onEncoded(bytes, fraction);
    }
}
