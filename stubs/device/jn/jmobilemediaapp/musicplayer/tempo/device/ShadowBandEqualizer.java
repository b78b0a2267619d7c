// Stand-in for a part of the phone (its equalizer effect), for tests and the start command only.
// Registered in src/test/resources/robolectric.properties. Robolectric's own shadow answers only
// the band and preset counts; this one answers as a phone's five-band equalizer: levels from
// -1500 to 1500 millibels, kept as set, distinct centre frequencies and
// named presets, each name ending with a zero byte as a phone's effect answers it.
package jn.jmobilemediaapp.musicplayer.tempo.device;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

@Implements(Equalizer.class)
public class ShadowBandEqualizer extends ShadowEqualizer {

    /** Equalizer's own id for its whole state (current preset, band count, band levels). */
    private static final int PARAM_PROPERTIES = 9;
    /** In milliHertz, as Equalizer.getCenterFreq reports them. */
    private static final int[] CENTER_FREQUENCIES = {60000, 230000, 910000, 3600000, 14000000};
    /**
     * Only four presets exist here, while the Android platform's bundled equalizer effect offers
     * ten.
     */
    private static final String[] PRESET_NAMES = {"Normal", "Classical", "Dance", "Rock"};
    private static final short[][] PRESET_LEVELS = {
            {300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100}, {500, 300, -100, 300, 500}};

    private final short[] levels = new short[CENTER_FREQUENCIES.length];
    private short preset = -1;

    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        ByteBuffer p = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
        ByteBuffer v = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder());
        switch (p.getInt(0)) {
            case Equalizer.PARAM_BAND_LEVEL:
                levels[p.getInt(4)] = v.getShort(0);
                return 0;
            case Equalizer.PARAM_CURRENT_PRESET:
                preset = v.getShort(0);
                System.arraycopy(PRESET_LEVELS[preset], 0, levels, 0, levels.length);
                return 0;
            case PARAM_PROPERTIES:
                preset = v.getShort(0);
                for (int i = 0; i < levels.length; i++) {
                    levels[i] = v.getShort(4 + 2 * i);
                }
                return 0;
            default:
                return super.native_setParameter(psize, param, vsize, value);
        }
    }

    /** Writes the answer into value; returns its size in bytes. */
    @Implementation
    @Override
    protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
        ByteBuffer p = ByteBuffer.wrap(param).order(ByteOrder.nativeOrder());
        ByteBuffer v = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder());
        int argument = psize >= 8 ? p.getInt(4) : 0;
        switch (p.getInt(0)) {
            case Equalizer.PARAM_NUM_BANDS:
                v.putShort((short) levels.length);
                break;
            case Equalizer.PARAM_LEVEL_RANGE:
                v.putShort((short) -1500).putShort((short) 1500);
                break;
            case Equalizer.PARAM_BAND_LEVEL:
                v.putShort(levels[argument]);
                break;
            case Equalizer.PARAM_CENTER_FREQ:
                v.putInt(CENTER_FREQUENCIES[argument]);
                break;
            case Equalizer.PARAM_CURRENT_PRESET:
                v.putShort(preset);
                break;
            case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                v.putShort((short) PRESET_NAMES.length);
                break;
            case Equalizer.PARAM_GET_PRESET_NAME:
                v.put(PRESET_NAMES[argument].getBytes(StandardCharsets.ISO_8859_1)).put((byte) 0);
                break;
            case PARAM_PROPERTIES:
                v.putShort(preset).putShort((short) levels.length);
                for (short level : levels) {
                    v.putShort(level);
                }
                break;
            default:
                return super.native_getParameter(psize, param, vsize, value);
        }
        return v.position();
    }
}
