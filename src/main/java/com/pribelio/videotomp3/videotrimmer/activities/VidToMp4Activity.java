/*
 * Shows details of a local video and lets the user choose a time range and an output resolution
 * before converting it to a single MP4 file. receiveData validates the path from the Intent and
 * reads duration, size and extension into the labels. It then starts looping preview playback and
 * builds a resolution popup limited to sizes no larger than the source height. The range comes
 * from SetTimeDialogFragment and the resolution from the popup; both are kept in fields. The
 * convert button copies them into a ConvertTask that BackgroundActivity receives after an ad. The
 * play button opens the file in an outside player through a FileProvider URI.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.ads.AdManager;
import com.pribelio.videotomp3.videotrimmer.task.ConvertTask;
import com.pribelio.videotomp3.videotrimmer.utils.FileUtils;
import com.pribelio.videotomp3.videotrimmer.utils.FormatUtils;
import com.pribelio.videotomp3.videotrimmer.ui.dialog.SetTimeDialogFragment;
import com.pribelio.videotomp3.videotrimmer.ui.player.MyVideoPlayer;

import java.io.File;
import java.util.ArrayList;

public class VidToMp4Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bundle keys under which toggleBottomSheet passes the current range and the total duration to
     * SetTimeDialogFragment.
     */
    public static final String KEY_PUT_START_TIME = "start_time";
    public static final String KEY_PUT_END_TIME = "end_time";
    public static final String KEY_PUT_DURATION = "duration";
    public static final String INPUT_PATH = "input_path";
    /**
     * Ascending list of selectable heights; the popup keeps only a leading run of it, so a row's
     * position is also its index here.
     */
    public static final int[] RESOLUTION_VALUES = {240, 320, 360, 480, 640, 720, 960};

    private PopupWindow resolutionPopup;
    private MyVideoPlayer myVideoPlayer;
    private String videoPath;
    private TextView tvFileName;
    private TextView tvSize;
    private TextView tvFormat;
    private TextView tvDuration;
    private TextView tvSelectingRange;
    private TextView tvResolution;
    private ImageView btnEditDuration;
    private ImageView btnEditResolution;
    private TextView btnConvert;
    /**
     * Starts at 240, the value shown before any choice and the one kept when no option applies.
     */
    private int selectingResolution = 240;
    /**
     * Source height from FormatUtils, or 480 when reading it throws.
     */
    private int originalResolution;
    /**
     * Total length from FileUtils.getDuration; zero or less makes receiveData close the screen.
     */
    private long duration = 0;
    private long curStartTime;
    /**
     * Set to the full duration in receiveData, so by default the whole video is selected from
     * curStartTime, which starts at 0.
     */
    private long curEndTime;
    private ImageView playBtn;

    /**
     * Sets no task flag, unlike the audio screen's starter, so the given context is expected to be
     * an activity.
     */
    public static void start(Context context, String videoPath) {
        Intent intent = new Intent(context, VidToMp4Activity.class);
        intent.putExtra(INPUT_PATH, videoPath);
        context.startActivity(intent);
    }

    private void createResolutionDialog() {
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.layout_resolution_dialog, null);

        dialogLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.soild));

        // resolutionPopup is assigned before the list is filled, because setResolution, called
        // while filling it, dismisses this popup.
        resolutionPopup = new PopupWindow(dialogLayout, RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);

        ArrayList<Integer> list = new ArrayList<>();

        initListViewResolution(dialogLayout, list);

        resolutionPopup.setBackgroundDrawable(ContextCompat.getDrawable(this, android.R.drawable.dialog_holo_light_frame));
        resolutionPopup.setOutsideTouchable(true);
        resolutionPopup.setFocusable(true);
        // Each row gets 52.14dp, so the popup fits every option without scrolling; with 4 options
        // the height is about 208.56dp.
        resolutionPopup.setHeight((int) FormatUtils.dpToPx(52.14f * list.size(), this));
        resolutionPopup.setWidth((int) FormatUtils.dpToPx(100f, this));
    }

    /**
     * Shows a generic error toast and closes the screen; used for every input check in
     * receiveData.
     */
    private void errorInput() {
        Toast.makeText(this, getString(R.string.error_exception), Toast.LENGTH_SHORT).show();
        this.finish();
    }

    /**
     * Must run after the player is set up; it also builds the popup, so the popup exists only when
     * the duration check passed.
     */
    private void getOriginalResolution() {
        try {
            originalResolution = FormatUtils.getVideoResolution(videoPath);
        } catch (Exception e) {
            originalResolution = 480;
        }

        createResolutionDialog();
    }

    private void initListViewResolution(View view, ArrayList<Integer> list) {
        ListView listView = view.findViewById(R.id.resolution_dialog_lv_resolution);

        // A zero or negative height skips filtering and offers only 240; a positive height below
        // 240 adds no option and leaves the selection at 240.
        if (originalResolution > 0) {
            for (int i = 0; i < RESOLUTION_VALUES.length; i++) {
                if (RESOLUTION_VALUES[i] <= originalResolution) {
                    list.add(RESOLUTION_VALUES[i]);
                    // Called for each kept size, so the selection ends on the largest size not
                    // above the source, e.g. 720 gives options 240–720 with 720 selected.
                    setResolution(i);
                }
            }
        } else {
            list.add(240);
        }

        listView.setAdapter(new ResolutionAdapter(list));
        listView.setVerticalScrollBarEnabled(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works because the list is a prefix of RESOLUTION_VALUES, so position 3 maps to
                // 480 both in the list and in the array.
                setResolution(position);
            }
        });
    }

    private void initPlayer(Bundle state) {

        //khởi tạo player
        myVideoPlayer.load(videoPath, new MyVideoPlayer.OnPlaybackCompleteListener() {
            @Override
            public void onPlaybackComplete() {
                // When playback completes the player is released, and the still image and play
                // button are shown in its place.
                myVideoPlayer.release();
                VidToMp4Activity.this.findViewById(R.id.iv_screen_shot).setVisibility(View.VISIBLE);
                playBtn.setVisibility(View.VISIBLE);
            }
        });

        //đặt listener

        myVideoPlayer.setLooping(true);
        myVideoPlayer.setOnPlaybackProgressListener(new MyVideoPlayer.OnPlaybackProgressListener() {

            @Override
            public void onPlayStateChanged(boolean isPlaying) {
            }

            @Override
            public void onProgress(long timeMs) {
                // Progress past the full duration rewinds to 0 and pauses.
                if (timeMs > duration) {
                    myVideoPlayer.seekTo(0);
                    myVideoPlayer.pause();
                }
            }
        });

        //set progress
        myVideoPlayer.setStartPosition(curStartTime);

        // Restores saved playback state after load; state is null on a first launch.
        myVideoPlayer.restoreState(state);

        myVideoPlayer.setPlayButtonImage(R.drawable.ic_play);

        // Preview starts playing as soon as the screen opens.
        myVideoPlayer.play();

    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.text_mp4_convert);
        }

        FrameLayout toolbarLayout = findViewById(R.id.mp4_appbar);
        // Replaces the app bar background with the drawable for this screen.
        toolbarLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_appbar_mp4));
    }

    private void initViewByID() {
        myVideoPlayer = findViewById(R.id.mp4_player);
        tvFileName = findViewById(R.id.tv_file_name);
        tvSize = findViewById(R.id.tv_size);
        tvFormat = findViewById(R.id.tv_format);
        tvDuration = findViewById(R.id.tv_duration);
        tvSelectingRange = findViewById(R.id.tv_selecting_range);
        tvResolution = findViewById(R.id.tv_resolution);
        btnEditDuration = findViewById(R.id.btn_edit_duration);
        btnEditResolution = findViewById(R.id.btn_edit_resolution);
        btnConvert = findViewById(R.id.btn_convert);
        playBtn = findViewById(R.id.iv_play_button);

        playBtn.setOnClickListener(this);
        btnConvert.setOnClickListener(this);
        btnEditResolution.setOnClickListener(this);
        btnEditDuration.setOnClickListener(this);
    }

    private void onSaveClicked() {

        /**
         * bỏ vào backgroundActivity
         */

        ConvertTask task = new ConvertTask(videoPath);
        // The task takes the current range and resolution; no format or tag is set, unlike the
        // audio screen.
        task.setStartTime(curStartTime);
        task.setEndTime(curEndTime);
        task.setResolution(selectingResolution);
        // Marks the task as producing one file; BackgroundActivity starts it through
        // startForSingleFileAction.
        task.setSingleFile(true);

        // The task is built before the ad is shown, so later changes on screen do not affect it.
        AdManager.getInstance().showAd(this, new AdManager.Callback() {
            @Override
            public void onFinished() {
                BackgroundActivity.startForSingleFileAction(VidToMp4Activity.this, task);
            }
        });
    }

    public void toggleBottomSheet() {
        SetTimeDialogFragment dialog = new SetTimeDialogFragment();

        Bundle bundle = new Bundle();
        // The dialog receives the current range and the total duration as arguments.
        bundle.putLong(KEY_PUT_START_TIME, curStartTime);
        bundle.putLong(KEY_PUT_END_TIME, curEndTime);
        bundle.putLong(KEY_PUT_DURATION, duration);
        dialog.setArguments(bundle);
        dialog.setOnTimeSetListener(new SetTimeDialogFragment.OnTimeSetListener() {
            @Override
            public void onTimeSet(long start, long end) {
                // A new range moves the player to the new start and keeps it as the resume point
                // before the label is refreshed.
                myVideoPlayer.seekTo(start);
                myVideoPlayer.setStartPosition(start);
                curStartTime = start;
                curEndTime = end;

                tvSelectingRange.setText(FormatUtils.formatTime(curStartTime) + " - " + FormatUtils.formatTime(curEndTime));
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), dialog.getTag());
    }

    private void openFileWith() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // The authority is the package name plus ".fileprovider", and the read-permission flag
            // lets the chosen player open the URI.
            Uri data = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(videoPath));
            intent.setDataAndType(data, "video/*");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void receiveData(Bundle state) {
        Intent intent = getIntent();
        if (intent == null || intent.getStringExtra(INPUT_PATH) == null) {
            errorInput();
            return;
        }
        videoPath = intent.getStringExtra(INPUT_PATH);

        if (!FileUtils.isValidFile(videoPath)) {
            errorInput();
            return;
        }

        // Duration becomes both the total length and the default end, so the whole video is
        // selected until the user changes the range.
        curEndTime = duration = FileUtils.getDuration(videoPath);

        String outputName = FileUtils.getFileName(videoPath);

        // Upper-cased for the label, e.g. "mp4" becomes "MP4".
        String format = FileUtils.getExtension(videoPath).toUpperCase();

        long fileSize = new File(videoPath).length();

        tvFormat.setText(format);
        tvFileName.setText(outputName);
        tvSize.setText(FormatUtils.formatFileSize(fileSize));
        tvSelectingRange.setText(FormatUtils.formatTime(curStartTime) + " - " + FormatUtils.formatTime(curEndTime));
        tvResolution.setText(selectingResolution + "P");
        tvDuration.setText(FormatUtils.formatTime(duration));
        // Player and resolution popup are set up only for a positive duration; otherwise the
        // screen closes.
        if (duration > 0) {
            initPlayer(state);
            getOriginalResolution();
        } else {
            errorInput();
        }
    }

    private void setResolution(int position) {
        // Maps a popup row to its height and updates the label, e.g. position 2 gives 360 and
        // "360P".
        selectingResolution = RESOLUTION_VALUES[position];
        tvResolution.setText(selectingResolution + "P");
        resolutionPopup.dismiss();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit_duration:
                toggleBottomSheet();
                break;
            case R.id.btn_edit_resolution: {
                // Shows the popup under the edit button only when it is not already open.
                if (!resolutionPopup.isShowing()) {
                    resolutionPopup.showAsDropDown(btnEditResolution);
                }
                break;
            }
            case R.id.btn_convert:
                onSaveClicked();
                break;
            case R.id.iv_play_button:
                openFileWith();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_video_to_mp4);

        initViewByID();
        initToolbar();
        // Views must be bound before receiveData, which writes labels and starts the player.
        receiveData(state);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myVideoPlayer.release();
    }


    @Override
    public void onPause() {
        super.onPause();
        myVideoPlayer.pause();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        myVideoPlayer.prepareForSave();
        // Player state goes into outState before super, and initPlayer reads it back through
        // restoreState.
        myVideoPlayer.saveState(outState);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Pauses again on stop, in addition to the pause in onPause.
        myVideoPlayer.pause();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Shows each height as a row with a "P" suffix.
     */
    public class ResolutionAdapter extends BaseAdapter {

        ArrayList<Integer> items;

        public ResolutionAdapter(ArrayList<Integer> items) {
            this.items = items;
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call and ignores convertView; the list is at most
            // seven rows long.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_resolution, parent, false);

            TextView tvResolution = view.findViewById(R.id.resolution_dialog_tv_item);
            TextView suggest = view.findViewById(R.id.resoltuion_dialog_suggest);
            tvResolution.setText(items.get(position) + "P");

            // Only the 480 row shows the extra marker view; every other row hides it but keeps its
            // space.
            if (items.get(position) == 480) {
                suggest.setVisibility(View.VISIBLE);
            } else suggest.setVisibility(View.INVISIBLE);

            return view;
        }
    }
}
