/*
 * Keeps start and end as the single source of truth. The arguments, seek bar drags and the plus
 * and minus buttons all pass through clamping, then through updateViews, which rewrites both
 * labels and both bars from the fields. Values arrive in the arguments under VidToMp4Activity's
 * keys and leave only through the listener on OK. The listener is a plain field, so a recreated
 * fragment has none, and OK then just closes the dialog.
 */
package com.pribelio.videotomp3.videotrimmer.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.activities.VidToMp4Activity;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;

/**
 * Edits a start and an end time (ms) within the duration given in the arguments. OK hands them to
 * the OnTimeSetListener when the end is after the start.
 */
public class SetTimeDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Step of the plus and minus buttons, in ms.
     */
    private static final long STEP = 1000;

    private long start;
    private long end;
    private long duration;
    private OnTimeSetListener listener;
    private TextView tvStart;
    private TextView tvEnd;
    private SeekBar seekBarStart;
    private SeekBar seekBarEnd;

    public interface OnTimeSetListener {
        void onTimeSet(long start, long end);
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_set_time, container, false);

        Bundle args = getArguments();
        // Without arguments all three values stay 0, so both bars get a maximum of 0.
        if (args != null) {
            // Clamps in dependency order: the duration first, then the end inside [0, duration],
            // then the start inside [0, end]. For example, a duration of 10000, an end of 12000
            // and a start of 15000 all become 10000.
            duration = Math.max(0, args.getLong(VidToMp4Activity.KEY_PUT_DURATION));
            end = Math.max(0, Math.min(args.getLong(VidToMp4Activity.KEY_PUT_END_TIME), duration));
            start = Math.max(0, Math.min(args.getLong(VidToMp4Activity.KEY_PUT_START_TIME), end));
        }

        tvStart = view.findViewById(R.id.tv_set_time_start);
        tvEnd = view.findViewById(R.id.tv_set_time_end);
        seekBarStart = view.findViewById(R.id.seek_bar_start);
        seekBarEnd = view.findViewById(R.id.seek_bar_end);
        // Bar progress equals time in ms, so the long duration is cast to int.
        seekBarStart.setMax((int) duration);
        seekBarEnd.setMax((int) duration);

        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the callbacks that updateViews' own setProgress calls
                // trigger, so only a drag feeds back into the fields.
                if (fromUser && seekBar == seekBarStart) {
                    setStart(progress);
                } else if (fromUser) {
                    // Any other user change comes from the end bar.
                    setEnd(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        seekBarStart.setOnSeekBarChangeListener(seekListener);
        seekBarEnd.setOnSeekBarChangeListener(seekListener);

        view.findViewById(R.id.btn_start_minus).setOnClickListener(this);
        view.findViewById(R.id.btn_start_plus).setOnClickListener(this);
        view.findViewById(R.id.btn_end_minus).setOnClickListener(this);
        view.findViewById(R.id.btn_end_plus).setOnClickListener(this);
        view.findViewById(R.id.btn_set_time_ok).setOnClickListener(this);
        view.findViewById(R.id.btn_set_time_cancel).setOnClickListener(this);

        updateViews();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The dialog's window exists by onStart. Stretching it here makes the dialog full
            // width, with its height fitting the content.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * The start stays between 0 and the end.
     */
    private void setStart(long value) {
        // A drag of the start past the end snaps back. With the end at 5000, dragging to 7000
        // leaves the start at 5000, and updateViews moves the bar back.
        start = Math.max(0, Math.min(value, end));
        updateViews();
    }

    /**
     * The end stays between the start and the duration.
     */
    private void setEnd(long value) {
        // Math.max is applied last, so the end can never fall below the start.
        end = Math.max(start, Math.min(value, duration));
        updateViews();
    }

    private void updateViews() {
        tvStart.setText(FormatUtils.formatTime(start));
        tvEnd.setText(FormatUtils.formatTime(end));
        seekBarStart.setProgress((int) start);
        seekBarEnd.setProgress((int) end);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_minus:
                // Near zero the step is clamped: a start of 500 minus 1000 gives -500, which
                // becomes 0.
                setStart(start - STEP);
                break;
            case R.id.btn_start_plus:
                setStart(start + STEP);
                break;
            case R.id.btn_end_minus:
                setEnd(end - STEP);
                break;
            case R.id.btn_end_plus:
                setEnd(end + STEP);
                break;
            case R.id.btn_set_time_ok:
                // Equal times are refused too. A start pushed up to the end only shows the toast
                // and keeps the dialog open.
                if (end <= start) {
                    Toast.makeText(getContext(), R.string.convert_invalid_time, Toast.LENGTH_SHORT).show();
                } else if (listener != null) {
                    // Does not dismiss; closing is left to the listener.
                    listener.onTimeSet(start, end);
                } else {
                    // Without a listener, a valid range just closes the dialog.
                    dismiss();
                }
                break;
            case R.id.btn_set_time_cancel:
                dismiss();
                break;
        }
    }
}
