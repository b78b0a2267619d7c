// Stand-in for a part of the phone (its equalizer effect), for tests and the start command only.
// Registered in src/test/resources/robolectric.properties. Robolectric's own shadow answers only
// the band and preset counts, and an unset band level as 4 bytes where Equalizer.getBandLevel
// reads 2, so it throws; this one answers an unset band level as 0 millibels, as a phone does.
package jn.jmobilemediaapp.musicplayer.tempo.device;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

@Implements(Equalizer.class)
public class ShadowBandEqualizer extends ShadowEqualizer {

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        // Equalizer.PARAM_BAND_LEVEL (2) followed by the band: two ints in native order.
        if (parameter.capacity() == 8 && parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0) == Equalizer.PARAM_BAND_LEVEL) {
            return Optional.of(ByteBuffer.wrap(new byte[2]));
        }
        return super.getDefaultParameter(parameter);
    }
}
