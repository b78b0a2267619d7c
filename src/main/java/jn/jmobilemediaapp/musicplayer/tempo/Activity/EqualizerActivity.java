/*
 * Builds a screen that drives an Android Equalizer attached to the player's audio session. A
 * toolbar switch turns it on or off, a spinner picks Custom or one of the built-in presets, and
 * one slider per band sets that band's level. The sliders and the preset adapter share the same
 * Equalizer: picking a preset reads every band back into the sliders, and letting go of a slider
 * resets the spinner to Custom. Switch state and preset come from shared preferences in onCreate
 * and are written back when leaving by back or the home arrow.
 */
package jn.jmobilemediaapp.musicplayer.tempo.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import jn.jmobilemediaapp.musicplayer.tempo.Myapplication;
import jn.jmobilemediaapp.musicplayer.tempo.PlaybackManager;
import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.utils.AlbumArtLoader;

/**
 * Registers itself as the switch's checked-change listener, so every toggle, whether by the user
 * or by setChecked, goes through setEqualizerEnabled.
 */
public class EqualizerActivity extends AppCompatActivity
        implements CompoundButton.OnCheckedChangeListener {

    private SwitchCompat enableSwitch;
    private Spinner presetSpinner;
    private TextView presetPrefixView;
    /**
     * Stays null when the player reports session 0; it is shared with every band slider and the
     * preset adapter.
     */
    private Equalizer equalizer;
    /**
     * Indexed by band number, so sliders[i] controls band i.
     */
    private EqualizerBandSlider[] sliders;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_equalizer);

        presetPrefixView = (TextView) findViewById(R.id.equalizerPresetPrefix);
        presetSpinner = (Spinner) findViewById(R.id.equalizerPresetSpinner);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitle(R.string.header_equalizer);
            enableSwitch = new SwitchCompat(this);
            enableSwitch.setOnCheckedChangeListener(this);

            Toolbar.LayoutParams params = new Toolbar.LayoutParams(
                    Toolbar.LayoutParams.WRAP_CONTENT,
                    Toolbar.LayoutParams.WRAP_CONTENT,
                    Gravity.END);
            // Converts 16 dp to pixels; for example, a density of 2.0 gives a 32 px margin on each
            // side of the switch.
            int margin = (int) (16 * getResources().getDisplayMetrics().density);
            params.setMargins(margin, 0, margin, 0);
            toolbar.addView(enableSwitch, params);
            // Fades the switch in from fully transparent over the platform's short animation time.
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            anim.setInterpolator(this, android.R.anim.decelerate_interpolator);
            enableSwitch.startAnimation(anim);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        LinearLayout panel = (LinearLayout) findViewById(R.id.equalizer_panel);
        // With session 0 no equalizer is built, so the panel stays empty and the spinner gets no
        // adapter.
        int session = PlaybackManager.getAudioSessionId();
        if (session != 0) {
            try {
                SharedPreferences prefs = Myapplication.getPrefs();
                // Priority 0, attached to the player's session; any exception in this block shows
                // the not-supported toast instead of crashing onCreate.
                this.equalizer = new Equalizer(0, session);
                short bands = equalizer.getNumberOfBands();
                sliders = new EqualizerBandSlider[bands];

                PresetAdapter presetAdapter = new PresetAdapter(this, equalizer, sliders);
                presetSpinner.setAdapter(presetAdapter);
                // The stored value is a preset id, and position = id + 1. The default -1 selects
                // position 0 (Custom), and a saved preset 2 selects position 3.
                presetSpinner.setSelection(1 + prefs.getInt("equalizerPresetId", -1));
                presetSpinner.setOnItemSelectedListener(presetAdapter);
                for (short i = 0; i < bands; ++i) {
                    // With attachToRoot true, each slider layout is appended to the panel, so
                    // child i is band i's row only if the panel starts with no children.
                    getLayoutInflater().inflate(R.layout.instance_eq_slider, panel, true);
                    sliders[i] = new EqualizerBandSlider(panel.getChildAt(i), equalizer, i, presetSpinner);
                }
                // The switch and every control start disabled unless the preference says
                // otherwise.
                setEqualizerEnabled(prefs.getBoolean("prefUseEqualizer", false));
            } catch (Exception e) {
                Toast.makeText(this, R.string.device_not_supported, Toast.LENGTH_SHORT).show();
            }
        }

        // When a system equalizer is found, the note text points to it.
        if (AlbumArtLoader.getSystemEqualizer(this) != null) {
            ((TextView) findViewById(R.id.equalizerNotes)).setText(R.string.equalizerNoteSystem);
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Stores the full equalizer properties, the switch state and the selected preset id (-1
        // for Custom), then releases the effect. Any exception here is only logged, so leaving
        // still goes ahead.
        if (equalizer != null) {
            try {
                Myapplication.getPrefs().edit()
                        .putString("prefEqualizerSettings", equalizer.getProperties().toString())
                        .putBoolean("prefUseEqualizer", enableSwitch.isChecked())
                        .putInt("equalizerPresetId", (int) presetSpinner.getSelectedItemId())
                        .apply();
                equalizer.release();
            }catch (Exception e){
                Log.e("Equalizer","exception"+e);
            }

        }
        finish();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Back has already released it; any other end of the screen releases it here.
        if (equalizer != null) {
            equalizer.release();
        }
    }

    /**
     * If the switch differs, setChecked fires onCheckedChanged, which re-enters this method with
     * the switch already matching, so the rest of the body runs in that inner call and again after
     * it returns.
     */
    private void setEqualizerEnabled(boolean use) {
        if (enableSwitch.isChecked() != use) {
            enableSwitch.setChecked(use);
        }

        if (equalizer != null) {
            equalizer.setEnabled(use);
        }

        if (presetPrefixView != null) {
            presetPrefixView.setEnabled(use);
        }

        if (presetSpinner != null) {
            presetSpinner.setEnabled(use);
        }

        if (sliders != null) {
            for (EqualizerBandSlider slider : sliders) {
                slider.setControlsEnabled(use);
            }
        }

        // Broadcasts an audio-effect control-session intent for the player's session and this
        // package: the open action when use is false, the close action when it is true.
        if(!use) {
            Intent intent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
            intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, PlaybackManager.getAudioSessionId());
            intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
            sendBroadcast(intent);
        }else{
            Intent intent = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
            intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, PlaybackManager.getAudioSessionId());
            intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getPackageName());
            sendBroadcast(intent);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton enableSwitch, boolean isChecked) {
        setEqualizerEnabled(isChecked);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps one band's level range onto a SeekBar that starts at 0, by shifting levels up by the
     * absolute value of the minimum level.
     */
    public static class EqualizerBandSlider implements SeekBar.OnSeekBarChangeListener {
        final Equalizer equalizer;
        final short band;
        final SeekBar slider;
        final TextView bandNameView;
        final Spinner presetSpinner;
        final short minLevel, maxLevel;

        public EqualizerBandSlider(View el, Equalizer equalizer, short band, Spinner presetSpinner) {
            this.equalizer = equalizer;
            this.band = band;
            this.presetSpinner = presetSpinner;

            slider = (SeekBar) el.findViewById(R.id.eq_slider);
            bandNameView = (TextView) el.findViewById(R.id.eq_band_name);

            // center frequency is reported in milliHertz
            int hz = equalizer.getCenterFreq(band) / 1000;
            if (hz > 1000) {
                bandNameView.setText(hz / 1000 + "K");
            } else {
                bandNameView.setText(Integer.toString(hz));
            }

            short[] range = equalizer.getBandLevelRange();
            minLevel = range[0]; maxLevel = range[1];
            // With a range of -1500 to 1500 millibels, the bar runs from 0 to 3000, and a level of
            // 0 sits at progress 1500.
            slider.setMax(maxLevel + Math.abs(minLevel));
            short bandLevel = equalizer.getBandLevel(band);
            slider.setProgress(bandLevel + Math.abs(range[0]));
            slider.setOnSeekBarChangeListener(this);
        }

        public void setControlsEnabled(boolean enabled) {
            slider.setEnabled(enabled);
            bandNameView.setEnabled(enabled);
        }

        /**
         * Takes a band level, not a bar position, and shifts it the same way as the constructor.
         */
        public void setLevelProgress(int progress) {
            slider.setProgress(progress + Math.abs(minLevel));
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Runs for programmatic progress changes too, since fromUser is not checked, so
            // loading a preset writes the same levels straight back to the band.
            if (equalizer != null)
                equalizer.setBandLevel(band, (short) (progress - Math.abs(minLevel)));
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}
        /**
         * Moving the spinner to position 0 (Custom, id -1) marks the levels as hand-made;
         * onItemSelected skips id -1, so the slider levels are kept.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // update spinner
            presetSpinner.setSelection(0);
        }
    }

    /**
     * Serves the spinner's entries and applies the chosen preset to the shared equalizer and
     * sliders.
     */
    private class PresetAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {
        private String[] presetNames;
        private Equalizer equalizer;
        private EqualizerBandSlider[] sliders;
        private Context context;

        PresetAdapter(Context c, Equalizer e, EqualizerBandSlider[] s) {
            context = c;
            equalizer = e;
            sliders = s;
            // Slot 0 is Custom, followed by one slot per device preset; for example, 10 presets
            // give 11 entries, with preset i at index i + 1.
            presetNames = new String[1 + equalizer.getNumberOfPresets()];
            presetNames[0] = "Custom";
            for (short i = 0; i < presetNames.length - 1; ++i) {
                presetNames[i + 1] = equalizer.getPresetName(i);
            }
        }

        @Override
        public int getCount() { return presetNames.length; }

        @Override
        public Object getItem(int position) { return presetNames[position]; }

        /**
         * Turns a position back into a preset number: position 0 gives -1, and position 3 gives
         * preset 2. onBackPressed saves this id.
         */
        @Override
        public long getItemId(int position) { return position - 1; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new TextView on each call rather than reusing convertView.
            TextView text = new TextView(EqualizerActivity.this);
            text.setGravity(Gravity.CENTER);
            text.setPadding(16, 20, 16, 20);
            text.setTextSize(16f);
            text.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_arrow, 0);
            text.setText(presetNames[position]);

            text.setTextColor(context.getResources().getColor(R.color.colorAccent));
            Myapplication.setFont(text,"Lato-SemiBold.ttf");
            return text;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView text = new TextView(EqualizerActivity.this);
            text.setPadding(16, 20, 16, 20);
            text.setTextSize(14f);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setText(presetNames[position]);

            text.setTextColor(context.getResources().getColor(R.color.colorAccent));
            text.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));

            Myapplication.setFont(text,"Lato-Light.ttf");
            return text;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // An unsupported preset is silently ignored, and the sliders are still refreshed from
            // whatever levels the equalizer now reports.
            if (id != -1) {
                try {
                    equalizer.usePreset((short) id);
                } catch (UnsupportedOperationException e) {
                }
                for (short i = 0; i < sliders.length; ++i) {
                    sliders[i].setLevelProgress(equalizer.getBandLevel(i));
                }
            }
        }
        @Override public void onNothingSelected(AdapterView<?> parent) {}
    }
}
