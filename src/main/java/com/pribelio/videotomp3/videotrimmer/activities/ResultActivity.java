/*
 * Shows the outcome of one edit job (audio conversion, trim, video conversion, or single or
 * multi-file compression) and offers ways to share it. The static builders put an action and an
 * extra on an Intent. onCreate reads that action to choose a background, one result view and the
 * share MIME type. It then builds a row of share buttons for apps that accept that type. The call
 * order matters: initData must create the inflater and layout params before the layout step uses
 * them, and the layout step must set mShareIntentDataType before initShareLayout queries share
 * targets with it. A share click reads the output from the first child of the result frame.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.android.matrixad.AdListener;
import com.android.matrixad.ads.nativead.NativeAdView;
import com.android.matrixad.ads.nativead.template.NativeAdViewBuilder;
import com.android.matrixad.ads.nativead.template.NativeAdLayoutType;
import com.android.matrixad.utils.AdUnitUtils;
import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.model.EditResult;
import com.pribelio.videotomp3.videotrimmer.config.AdUnitIds;
import com.pribelio.videotomp3.videotrimmer.utils.AppLog;
import com.pribelio.videotomp3.videotrimmer.utils.ShareType;
import com.pribelio.videotomp3.videotrimmer.helpers.share.ShareTarget;
import com.pribelio.videotomp3.videotrimmer.services.NotificationHelper;
import com.pribelio.videotomp3.videotrimmer.ui.itemview.FileItemView;
import com.pribelio.videotomp3.videotrimmer.ui.itemview.Mp3FileItemView;
import com.pribelio.videotomp3.videotrimmer.ui.itemview.CompressResultItemView;
import com.pribelio.videotomp3.videotrimmer.ui.itemview.SingleResultItemView;
import com.pribelio.videotomp3.videotrimmer.ui.itemview.VideoFileItemView;
import com.pribelio.videotomp3.videotrimmer.ui.dialog.RateDialog;
import com.pribelio.videotomp3.videotrimmer.ui.dialog.ShareBottomSheetDialog;

import java.util.ArrayList;

public class ResultActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set as a view tag and later matched with == in onClick, so the match works because this same
     * constant instance is the one stored on the view.
     */
    public static final String TAG_MORE_APP = "moreapp";

    public static final String EXTRA_FILE_RESULT = "result";
    /**
     * Holds the same key string as EXTRA_AUDIO_PATH. Each is read only under its own action, so
     * the action decides whether the extra is read as a list or a string.
     */
    public static final String EXTRA_MULTI_FILE_RESULT = "audioPath";
    public static final String ACTION_COMPRESS_VIDEO = "com.pribelio.videotomp3.videotrimmer.ACTION_COMPRESS_VIDEO";
    public static final String ACTION_COMPRESS_MULTI_VIDEO = "com.pribelio.videotomp3.videotrimmer.ACTION_COMPRESS_MULTI_VIDEO";

    public static final String ACTION_CONVERT_TO_AUDIO = "com.pribelio.videotomp3.videotrimmer.ACTION_CONVERT_TO_AUDIO";

    public static final String ACTION_TRIM_VIDEO = "com.pribelio.videotomp3.videotrimmer.ACTION_TRIM_VIDEO";
    public static final String EXTRA_AUDIO_PATH = "audioPath";
    /**
     * Shared by the trim and convert-video actions, which both carry a single output path under
     * this key.
     */
    public static final String EXTRA_VIDEO_PATH = "newPath";
    public static final String ACTION_CONVERT_VIDEO = "com.pribelio.videotomp3.videotrimmer.ACTION_CONVERT_VIDEO";

    private ArrayList<ShareTarget> sharePlatformInfoList;
    private FrameLayout.LayoutParams mResultLayoutParams;
    private LinearLayout.LayoutParams mShareLayoutParams;
    /**
     * Set by whichever layout method runs. It stays null when the intent has no action or has an
     * unknown one, and null is then what gets passed to the share-target lookup.
     */
    private String mShareIntentDataType;
    /**
     * Null when the launching intent carried no action.
     */
    private String mAction;

    private LinearLayout mLayoutShare;
    private FrameLayout mLayoutResult;

    private LayoutInflater inflater;

    public static void startResultActivity(Context context, ArrayList<EditResult> editResult) {
        // Logs the current call stack so the trace shows who opened the result screen.
        AppLog.trace("startResultActivity", new Throwable());
        Intent intent = getResultIntent(context, editResult);
        context.startActivity(intent);
    }

    /**
     * Returns null for a null or empty list. For a single result, the flags are checked in this
     * order: audio, trim, video convert, and otherwise compress. A result with several flags set
     * goes to the first match. Any list of two or more, such as two trim results, becomes
     * ACTION_COMPRESS_MULTI_VIDEO whatever its flags are.
     */
    public static Intent getResultIntent(Context context, ArrayList<EditResult> results) {
        if (results == null || results.size() == 0) {
            return null;
        }
        //Trường hợp kết quả là 1 file đơn lẻ
        if (results.size() == 1) {
            EditResult result = results.get(0);

            if (result.isConvertToAudio()) {
                return getResultIntentAfterConvertToMp3(context, result.getOutputPath());
            }
            if (result.isTrim()) {
                return getResultIntentAfterTrim(context, result.getOutputPath());
            }

            if (result.isConvertVideo()) {
                return getResultIntentAfterConvert(context, result.getOutputPath());
            }

            return getResultIntentCompressSingleFile(context, result);
        }


        return getResultIntentAfterCompressMultiFile(context, results);
    }


    public static Intent getResultIntentCompressSingleFile(Context context, EditResult editResult) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.setAction(ACTION_COMPRESS_VIDEO);
        intent.putExtra(EXTRA_FILE_RESULT, editResult);
        return intent;
    }

    public static Intent getResultIntentAfterCompressMultiFile(Context context, ArrayList<EditResult> results) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.setAction(ACTION_COMPRESS_MULTI_VIDEO);
        intent.putParcelableArrayListExtra(EXTRA_MULTI_FILE_RESULT, results);
        return intent;
    }


    public static Intent getResultIntentAfterConvertToMp3(Context context, String audioPath) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.setAction(ACTION_CONVERT_TO_AUDIO);
        intent.putExtra(EXTRA_AUDIO_PATH, audioPath);
        return intent;
    }

    public static Intent getResultIntentAfterTrim(Context context, String resultPath) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.setAction(ACTION_TRIM_VIDEO);
        intent.putExtra(EXTRA_VIDEO_PATH, resultPath);
        return intent;
    }


    public static Intent getResultIntentAfterConvert(Context context, String videoPath) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.setAction(ACTION_CONVERT_VIDEO);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, including recreation after a configuration change, so each of
        // those adds to the rate counter.
        RateDialog.increaseResultCount();
        setContentView(R.layout.activity_result);
        initToolbar();
        initUI();
        initData();
        getDataIntent();
        initShareLayout();
        // The work has finished and its result is on screen, so the app's progress notification is
        // removed here.
        NotificationHelper.cancelNotification(this);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_8);
        }
        setTitle(getString(R.string.title_upload));
    }

    private void initUI() {
        mLayoutResult = findViewById(R.id.layout);
        mLayoutShare = findViewById(R.id.layout_share);
        initAds();
    }

    /**
     * The card stays in the layout but becomes INVISIBLE when the ad fails, so its space is kept.
     * It is shown again on any later successful load, which the 60-second auto refresh can
     * trigger.
     */
    private void initAds() {
        final CardView adsContainer = findViewById(R.id.container);
        NativeAdView nativeAdView = new NativeAdView(this);
        nativeAdView.setAdUnits(AdUnitUtils.parse(AdUnitIds.get(AdUnitIds.RESULT_NATIVE)));
        nativeAdView.setNativeContentView(
                NativeAdViewBuilder.create(this, NativeAdLayoutType.BIG_NATIVE_6).build()
        );
        nativeAdView.setAutoRefreshInSecond(60);
        nativeAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad() {
                adsContainer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAdLoaded() {
                adsContainer.setVisibility(View.VISIBLE);
            }
        });
        nativeAdView.loadAd();
        adsContainer.addView(nativeAdView);
    }

    private void initData() {
        // One params object is shared by whichever single result view the action adds. It fills
        // the width and wraps the height.
        mResultLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Zero width with weight 1 makes every share button take an equal share of the row.
        mShareLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        mShareLayoutParams.weight = 1;
    }

    public void getDataIntent() {
        Intent intent = getIntent();

        if (intent.getAction() != null) {
            mAction = intent.getAction();
            setBackgroundColor(mAction);

            // Convert video reuses the trim layout because both show one video file from a path.
            // For an unknown action, nothing is added to the result frame.
            switch (mAction) {
                case ACTION_CONVERT_TO_AUDIO:
                    initLayoutActionConvertToAudio(intent);
                    break;

                case ACTION_TRIM_VIDEO:
                    initLayoutActionTrim(intent);
                    break;

                case ACTION_CONVERT_VIDEO:
                    initLayoutActionTrim(intent);
                    break;

                case ACTION_COMPRESS_VIDEO:
                    initLayoutActionCompress(intent);
                    break;

                case ACTION_COMPRESS_MULTI_VIDEO:
                    initLayoutActionCompressMultiFile(intent);
                    break;

                default:
                    break;
            }
        }
    }

    private void initLayoutActionCompressMultiFile(Intent intent) {
        mShareIntentDataType = "video/mp4";
        ArrayList<EditResult> results = intent.getParcelableArrayListExtra(EXTRA_MULTI_FILE_RESULT);
        if (results == null) {
            // finish() does not end onCreate, so initShareLayout still runs after this return. The
            // same holds for the other finish() calls below.
            finish();
            return;
        }

        CompressResultItemView view = new CompressResultItemView(this);
        view.setListFileCompressResult(results);
        view.setLayoutParams(mResultLayoutParams);
        mLayoutResult.addView(view);
    }

    private void initLayoutActionCompress(Intent intent) {
        mShareIntentDataType = "video/mp4";

        EditResult editResult = intent.getParcelableExtra(EXTRA_FILE_RESULT);

        if (editResult != null) {
            SingleResultItemView itemView = new SingleResultItemView(this);
            itemView.setFileCompressResult(editResult);
            itemView.setLayoutParams(mResultLayoutParams);
            mLayoutResult.addView(itemView);
        } else {
            finish();
        }
    }

    private void initLayoutActionTrim(Intent intent) {
        mShareIntentDataType = "video/mp4";

        String newPath = intent.getStringExtra(EXTRA_VIDEO_PATH);

        if (newPath != null && !newPath.isEmpty()) {
            VideoFileItemView itemView = new VideoFileItemView(this);
            itemView.setLayoutParams(mResultLayoutParams);
            itemView.setFilePath(newPath);
            mLayoutResult.addView(itemView);
        } else {
            finish();
        }
    }

    private void initLayoutActionConvertToAudio(Intent actionIntent) {
        mShareIntentDataType = "audio/*";

        String audioPath = actionIntent.getStringExtra(EXTRA_AUDIO_PATH);

        if (audioPath != null && !audioPath.isEmpty()) {
            Mp3FileItemView itemView = new Mp3FileItemView(this);
            itemView.setLayoutParams(mResultLayoutParams);
            itemView.setFilePath(audioPath);
            mLayoutResult.addView(itemView);
        } else {
            finish();
        }
    }

    /**
     * Caps the buttons at four. With six targets, indices 0 to 2 show apps and index 3 becomes the
     * "more" button. With two targets, both show apps and there is no "more" button.
     */
    public void initShareLayout() {
        sharePlatformInfoList = ShareType.getShareTargets(this, mShareIntentDataType);

        int count;

        if (sharePlatformInfoList.size() > 3)
            count = 4;
        else
            count = sharePlatformInfoList.size();

        for (int i = 0; i < count; i++) {
            initShareView(i);
        }

    }

    private void initShareView(int index) {
        View view = inflater.inflate(R.layout.item_share, null);
        ImageView img = view.findViewById(R.id.item_share_img);
        TextView txtName = view.findViewById(R.id.item_share_txt_name);
        Object tag;
        // The index < 3 test turns the fourth slot into "more". A null entry in the list also
        // falls back to "more".
        if (sharePlatformInfoList.get(index) != null && index < 3) {
            ShareTarget target = sharePlatformInfoList.get(index);
            tag = target;
            img.setImageDrawable(target.icon);
            txtName.setText(target.label);
        } else {
            tag = TAG_MORE_APP;
            img.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.ic_more_app_2));
            txtName.setText(getString(R.string.more));
        }

        view.setTag(tag);
        view.setLayoutParams(mShareLayoutParams);
        view.setOnClickListener(this);
        mLayoutShare.addView(view);

        // This runs on every button added, so if there are no targets the row keeps whatever
        // visibility the layout gave it.
        mLayoutShare.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomeActivity.class);
        // An audio result returns to the audio studio and every other action returns to the video
        // studio. CLEAR_TOP removes any activities above an existing HomeActivity instead of
        // stacking a new one on top.
        intent.setAction(mAction.equals(ACTION_CONVERT_TO_AUDIO) ? HomeActivity.ACTION_OPEN_MY_AUDIO_STUDIO : HomeActivity.ACTION_OPEN_MY_VIDEO_STUDIO);
        //xoa tat ca activity khac, focus ve mainactvity
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow goes through the same route as the back key, so both lead to
            // the home screen.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        if (v.getTag() != null) {

            //Click nút more
            if (v.getTag() == TAG_MORE_APP) {
                showBottomDialog();
            } else if (v.getTag() instanceof ShareTarget) {
                shareApp((ShareTarget) v.getTag());
            }
        }
    }

    /**
     * The first child of the result frame is the single view added by the layout step, and it is
     * the source of the file. Nothing is shared when the frame is empty or getOutput returns null.
     */
    private void shareApp(ShareTarget target) {
        if (mLayoutResult.getChildAt(0) != null) {
            FileItemView fileItemView = (FileItemView) mLayoutResult.getChildAt(0);
            if (fileItemView.getOutput() != null) {
                ShareType.share(this, target, fileItemView.getOutput(), mShareIntentDataType);
            }
        }

    }

    /**
     * Opens the full chooser for the same output and MIME type, but only when the first child is a
     * FileItemView that has an output.
     */
    private void showBottomDialog() {
        if (mLayoutResult.getChildAt(0) != null) {
            if (mLayoutResult.getChildAt(0) instanceof FileItemView) {
                FileItemView fileItemView = (FileItemView) mLayoutResult.getChildAt(0);
                if (fileItemView.getOutput() != null) {
                    ShareBottomSheetDialog.show(this, mShareIntentDataType, fileItemView.getOutput());
                }
            }
        }
    }

    private void setBackgroundColor(String action) {
        View view = findViewById(R.id.root_view);
        int background;

        switch (action) {
            case ACTION_CONVERT_TO_AUDIO:
                background = R.drawable.gradient_purple;
                break;

            case ACTION_COMPRESS_VIDEO:
                background = R.drawable.gradient_green_2;
                break;

            case ACTION_COMPRESS_MULTI_VIDEO:
                background = R.drawable.gradient_green_2;
                break;

            case ACTION_TRIM_VIDEO:
                background = R.drawable.gradient_orange;
                break;

            default:
                // ACTION_CONVERT_VIDEO, and any other action not listed, falls through to the blue
                // gradient.
                background = R.drawable.gradient_blue_2;
        }

        view.setBackground(ContextCompat.getDrawable(this, background));
    }
}
