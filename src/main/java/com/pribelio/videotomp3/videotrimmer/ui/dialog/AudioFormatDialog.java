/*
 * Maps each AudioFormat value to a position in a fixed option table. initViews builds a display
 * label for every table entry and preselects each spinner with the entry that best matches the
 * format's current value. On OK, onClick reads each spinner position back as an index into the
 * same table, so each label array must keep its value array's length and order. Volume does not
 * use a table: it is the seek bar's progress, shown through a percent string.
 */
package com.pribelio.videotomp3.videotrimmer.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.model.AudioFormat;

/**
 * Edits bitrate, sample rate, channels, fades, speed and volume of an AudioFormat. OK writes the
 * choices into the format it was given and hands it to the listener; cancel leaves it unchanged.
 */
public class AudioFormatDialog extends AppCompatDialog implements View.OnClickListener {

    /**
     * Option tables. A spinner position is an index into these arrays, both when preselecting and
     * when reading back on OK.
     */
    private static final int[] BITRATES = {32, 64, 96, 128, 160, 192, 256, 320};
    private static final int[] SAMPLE_RATES = {8000, 11025, 22050, 32000, 44100, 48000};
    /**
     * Position 0 is mono and position 1 is stereo, matching the two labels built in initViews.
     */
    private static final int[] CHANNELS = {1, 2};
    private static final int[] FADES = {0, 1, 2, 3, 5, 10};
    private static final float[] SPEEDS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};

    /**
     * The caller's own object, edited in place on OK.
     */
    private AudioFormat audioFormat;
    private OnAudioFormatChangeListener listener;
    private Spinner spinnerBitrate;
    private Spinner spinnerSampleRate;
    private Spinner spinnerChannels;
    private Spinner spinnerFadeIn;
    private Spinner spinnerFadeOut;
    private Spinner spinnerSpeed;
    private SeekBar seekBarVolume;
    private TextView tvVolume;

    public interface OnAudioFormatChangeListener {
        void onAudioFormatChanged(AudioFormat audioFormat);
    }

    public AudioFormatDialog(Context context, AudioFormat audioFormat) {
        super(context);
        this.audioFormat = audioFormat;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_audio_format);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Runs after setContentView, so findViewById can reach the dialog's views.
        initViews();
    }

    public void setOnAudioFormatChangeListener(OnAudioFormatChangeListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        spinnerBitrate = findViewById(R.id.spinner_bitrate);
        spinnerSampleRate = findViewById(R.id.spinner_sample_rate);
        spinnerChannels = findViewById(R.id.spinner_channels);
        spinnerFadeIn = findViewById(R.id.spinner_fade_in);
        spinnerFadeOut = findViewById(R.id.spinner_fade_out);
        spinnerSpeed = findViewById(R.id.spinner_speed);
        seekBarVolume = findViewById(R.id.seek_bar_volume);
        tvVolume = findViewById(R.id.tv_volume);

        String[] bitrates = new String[BITRATES.length];
        for (int i = 0; i < BITRATES.length; i++) {
            bitrates[i] = BITRATES[i] + " kbps";
        }
        String[] sampleRates = new String[SAMPLE_RATES.length];
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            sampleRates[i] = SAMPLE_RATES[i] + " Hz";
        }
        String[] channels = {getContext().getString(R.string.convert_mono), getContext().getString(R.string.convert_stereo)};
        String[] fades = new String[FADES.length];
        for (int i = 0; i < FADES.length; i++) {
            fades[i] = FADES[i] + " s";
        }
        String[] speeds = new String[SPEEDS.length];
        for (int i = 0; i < SPEEDS.length; i++) {
            speeds[i] = SPEEDS[i] + "x";
        }

        // A value missing from a table selects the largest entry below it. For example, a bitrate
        // of 100 selects 96 kbps, and 20 selects 32 kbps because no entry is lower.
        setupSpinner(spinnerBitrate, bitrates, indexOf(BITRATES, audioFormat.getBitrate()));
        setupSpinner(spinnerSampleRate, sampleRates, indexOf(SAMPLE_RATES, audioFormat.getSampleRate()));
        setupSpinner(spinnerChannels, channels, indexOf(CHANNELS, audioFormat.getChannels()));
        setupSpinner(spinnerFadeIn, fades, indexOf(FADES, audioFormat.getFadeIn()));
        setupSpinner(spinnerFadeOut, fades, indexOf(FADES, audioFormat.getFadeOut()));
        // Speed is a float, so the nearest entry is picked instead. The strict less-than keeps the
        // earlier entry on a tie: 0.625 is equally far from 0.5 and 0.75 and selects 0.5x.
        int speedIndex = 0;
        for (int i = 0; i < SPEEDS.length; i++) {
            if (Math.abs(SPEEDS[i] - audioFormat.getSpeed()) < Math.abs(SPEEDS[speedIndex] - audioFormat.getSpeed())) {
                speedIndex = i;
            }
        }
        setupSpinner(spinnerSpeed, speeds, speedIndex);

        seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvVolume.setText(getContext().getString(R.string.convert_percent, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The listener is already set, so a change of progress updates the label here.
        seekBarVolume.setProgress(audioFormat.getVolume());
        // Set explicitly because setProgress does not call the listener when the value equals the
        // current progress, as with a volume of 0. The text is read back from the bar, so an
        // out-of-range volume shows the clamped value.
        tvVolume.setText(getContext().getString(R.string.convert_percent, seekBarVolume.getProgress()));

        findViewById(R.id.btn_audio_format_ok).setOnClickListener(this);
        findViewById(R.id.btn_audio_format_cancel).setOnClickListener(this);
    }

    private void setupSpinner(Spinner spinner, String[] items, int selection) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(selection);
    }

    /**
     * The index of the value, or of the largest entry not above it (0 when all are above).
     */
    private static int indexOf(int[] values, int value) {
        // Relies on the table being sorted in ascending order; the last entry not above the value
        // wins.
        int index = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] <= value) {
                index = i;
            }
        }
        return index;
    }

    @Override
    public void onClick(View v) {
        // Cancel skips every write, and both buttons reach the dismiss below.
        if (v.getId() == R.id.btn_audio_format_ok) {
            audioFormat.setBitrate(BITRATES[spinnerBitrate.getSelectedItemPosition()]);
            audioFormat.setSampleRate(SAMPLE_RATES[spinnerSampleRate.getSelectedItemPosition()]);
            audioFormat.setChannels(CHANNELS[spinnerChannels.getSelectedItemPosition()]);
            audioFormat.setFadeIn(FADES[spinnerFadeIn.getSelectedItemPosition()]);
            audioFormat.setFadeOut(FADES[spinnerFadeOut.getSelectedItemPosition()]);
            audioFormat.setSpeed(SPEEDS[spinnerSpeed.getSelectedItemPosition()]);
            // The bar's progress is stored directly as the volume percentage.
            audioFormat.setVolume(seekBarVolume.getProgress());
            if (listener != null) {
                listener.onAudioFormatChanged(audioFormat);
            }
        }
        dismiss();
    }
}
