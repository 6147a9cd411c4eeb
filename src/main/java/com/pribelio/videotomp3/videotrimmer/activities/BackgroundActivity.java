/*
 * Shows progress while a BackgroundService converts one or more ConvertTask items. One of three
 * static starters packs the tasks into a bundle; onCreate unpacks them, starts the service engine
 * with the list and binds to it, and the connection registers this activity as a listener so
 * progress, cancel and finish callbacks reach it. Progress only moves the wave view forward, and a
 * finished run waits until at least MIN_ENCODER_TIME has passed since the start before opening
 * ResultActivity with non-empty results. Back is blocked with a toast, the cancel button stops the
 * engine, and the run-in-background button returns to HomeActivity without stopping the engine.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import com.android.matrixad.AdListener;
import com.android.matrixad.ads.nativead.NativeAdView;
import com.android.matrixad.ads.nativead.template.NativeAdViewBuilder;
import com.android.matrixad.ads.nativead.template.NativeAdLayoutType;
import com.android.matrixad.utils.AdUnitUtils;
import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.task.ConvertTask;
import com.pribelio.videotomp3.videotrimmer.model.EditResult;
import com.pribelio.videotomp3.videotrimmer.config.AdUnitIds;
import com.pribelio.videotomp3.videotrimmer.utils.AppLog;
import com.pribelio.videotomp3.videotrimmer.services.BackgroundService;
import com.pribelio.videotomp3.videotrimmer.ui.customs.FlyingIconView;

import java.util.ArrayList;

import me.itangqi.waveloadingview.WaveLoadingView;

public class BackgroundActivity extends AppCompatActivity implements BackgroundService.BackgroundCallback {
    /**
     * Minimum time in milliseconds the progress screen stays up before the result screen opens,
     * counted from startEncoderTime.
     */
    public static final long MIN_ENCODER_TIME = 2000;

    public static final String BUNDLE_KEY = "bundle";
    public static final String KEY_DATA = "data";
    public static final String KEY_DATA_LIST = "data_list";

    private AppCompatButton mButtonCancel;
    private AppCompatButton mButtonRunInBackground;
    private WaveLoadingView mWaveLoadingView;
    private FlyingIconView mLayoutAnimationView;

    private BackgroundService mBackgroundService;

    private ArrayList<ConvertTask> mListData;
    private boolean isBound = false;

    /**
     * Set at construction but reset in getData just before the engine starts, so the minimum
     * display time counts from the real start.
     */
    private long startEncoderTime = System.currentTimeMillis();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_background_layout);
        // Views must be looked up before initFunctions attaches listeners to them; getData may
        // call finish when no task arrives, yet bindService still runs afterwards.
        initViews();
        initFunctions();
        getData();
        bindService();
    }

    private void initViews() {
        mButtonCancel = findViewById(R.id.cancel_btn);
        mButtonRunInBackground = findViewById(R.id.run_background_btn);
        mWaveLoadingView = findViewById(R.id.waveLoadingView);
        mLayoutAnimationView = findViewById(R.id.layout_animation);

        initAds();
    }

    private void initFunctions() {
        mButtonRunInBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once progress passes 98 percent the click does nothing, so the screen waits for
                // onBackgroundFinished instead.
                if (mWaveLoadingView.getProgressValue() > 98) {
                    return;
                }

                Intent backHome = new Intent(BackgroundActivity.this, HomeActivity.class);
                // CLEAR_TOP closes any activities stacked above an existing HomeActivity in this
                // task.
                backHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(backHome);
                finish();
            }
        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same 98 percent guard: near the end a cancel is ignored.
                if (mWaveLoadingView.getProgressValue() > 98) {
                    return;
                }

                // The service may not be bound yet; then the screen just closes without stopping
                // the engine.
                if (mBackgroundService != null) {
                    mBackgroundService.stopEngine();
                }

                finish();
            }
        });
    }

    private void initAds() {
        final CardView adsCardView = findViewById(R.id.adsCard);

        NativeAdView adView = new NativeAdView(this);
        adView.setAdUnits(AdUnitUtils.parse(AdUnitIds.get(AdUnitIds.NATIVE_BACKGROUND)));
        NativeAdViewBuilder builder = NativeAdViewBuilder.create(this, NativeAdLayoutType.BIG_NATIVE_4);
        builder.setBackgroundColor(Color.WHITE);
        adView.setNativeContentView(builder.build());
        adView.setAutoRefreshInSecond(60);
        // The card hides on a load failure and shows when an ad arrives, so the ad area collapses
        // when there is nothing to show.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad() {
                adsCardView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adsCardView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd();

        adsCardView.addView(adView);
    }

    private void bindService() {
        Intent intent = new Intent(this, BackgroundService.class);
        // bindService returns whether the system accepted the bind request; isBound records that
        // so onDestroy unbinds only when a bind is in place.
        isBound = bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast relies on the service running in this process and handing back its
            // LocalBinder.
            BackgroundService.LocalBinder binder = (BackgroundService.LocalBinder) service;
            mBackgroundService = binder.getService();
            if (mBackgroundService != null) {
                mBackgroundService.addListener(BackgroundActivity.this);
                // A run already in progress reports its current value at once, so a reopened
                // screen does not start from zero.
                if (mBackgroundService.isRunning()) {
                    onBackgroundProgressChanged(mBackgroundService.getProgress());
                }
            }
            isBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The listener is dropped and the reference cleared, so the cancel button's null check
            // skips stopEngine afterwards.
            isBound = false;
            if (mBackgroundService != null) {
                mBackgroundService.removeListener(BackgroundActivity.this);
            }
            mBackgroundService = null;
        }
    };

    /**
     * Single-task starters put one ConvertTask under KEY_DATA; getData wraps it into a one-item
     * list.
     */
    public static void startForConvertAudio(Context context, ConvertTask data) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BackgroundActivity.KEY_DATA, data);
        Intent intent = new Intent(context, BackgroundActivity.class);
        intent.putExtra(BUNDLE_KEY, bundle);

        context.startActivity(intent);
    }

    public static void startForMultiCompress(Context context, ArrayList<ConvertTask> list) {
        Bundle bundle = new Bundle();
        // The list goes under KEY_DATA_LIST, which getData checks before KEY_DATA.
        bundle.putParcelableArrayList(BackgroundActivity.KEY_DATA_LIST, list);
        Intent intent = new Intent(context, BackgroundActivity.class);
        intent.putExtra(BUNDLE_KEY, bundle);

        context.startActivity(intent);
    }

    public static void startForSingleFileAction(Context context, ConvertTask singleData) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BackgroundActivity.KEY_DATA, singleData);
        Intent intent = new Intent(context, BackgroundActivity.class);
        intent.putExtra(BUNDLE_KEY, bundle);

        context.startActivity(intent);
    }

    private void getData() {
        Bundle bundle = getIntent().getBundleExtra(BUNDLE_KEY);
        if (bundle != null) {
            // A list takes priority over a single item; for example, a bundle from
            // startForMultiCompress with three tasks gives mListData of size three.
            ArrayList<ConvertTask> dataListArray = bundle.getParcelableArrayList(BackgroundActivity.KEY_DATA_LIST);
            if (dataListArray != null) {
                mListData = dataListArray;
            } else {
                ConvertTask singleData = bundle.getParcelable(BackgroundActivity.KEY_DATA);
                if (singleData != null) {
                    mListData = new ArrayList<ConvertTask>();
                    mListData.add(singleData);
                }
            }
        }

        // A missing bundle, an empty list or an absent single item leaves nothing to run, so the
        // screen closes instead of starting the engine.
        if (mListData != null && mListData.size() > 0) {
            startEncoderTime = System.currentTimeMillis();
            BackgroundService.startEngine(this, mListData);
        } else {
            finish();
        }
    }

    private void setWaveProgress(int progress) {
        // Progress only moves forward: for example, at 40 a report of 35 is ignored and 45 shows
        // 45%; repeats of the same value are dropped too.
        if (progress > mWaveLoadingView.getProgressValue()) {
            mWaveLoadingView.setProgressValue(progress);
            mWaveLoadingView.setCenterTitle(progress + "%");
        }
    }

    @Override
    public void onBackgroundProgressChanged(int progress) {
        setWaveProgress(progress);
    }

    @Override
    public void onBackgroundCancel() {
        finish();
    }

    @Override
    public void onBackgroundFinished(final ArrayList<EditResult> result) {
        // The flying icon animation is stopped and its children removed before any delay, so it
        // does not keep running while waiting.
        mLayoutAnimationView.clearAnimation();
        mLayoutAnimationView.removeAllViews();

        long encoderTime = System.currentTimeMillis() - startEncoderTime;
        // Example: if encoding took 500 ms, the result screen opens after a further 1500 ms; at
        // 2500 ms it opens at once.
        if (encoderTime < MIN_ENCODER_TIME) {
            mWaveLoadingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startResultActivity(result);
                }
            }, MIN_ENCODER_TIME - encoderTime);
        } else {
            startResultActivity(result);
        }
    }

    private void startResultActivity(ArrayList<EditResult> result) {
        // A null or empty result still closes this screen but opens no result screen.
        if (result != null && result.size() > 0) {
            ResultActivity.startResultActivity(this, result);
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.log("BackgroundActivity onNewIntent");
    }

    @Override
    public void onBackPressed() {
        // Back never closes this screen; only the cancel or run-in-background buttons, or a
        // service callback, do.
        Toast.makeText(this, getString(R.string.msg_please_wait), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before unbinding so the service stops calling into this
        // destroyed activity.
        if (mBackgroundService != null) {
            mBackgroundService.removeListener(this);
        }

        // Unbinds once bindService or onServiceConnected has set isBound.
        if (mServiceConnection != null && isBound) {
            unbindService(mServiceConnection);
        }

        super.onDestroy();
    }
}
