/*
 * Launch screen that either opens HomeActivity after a fixed delay or shows a native ad with a
 * countdown first. Ads are tried only when a network is present and this is not the first launch.
 * A delayed runnable opens home after 5 s with ads or 2 s without, unless an ad has already been
 * shown. A loaded ad replaces the content with the ad layout and starts a 9 s countdown, which
 * ends in skipAction. isFinished makes sure home is opened only once across the timeout, the
 * countdown, the skip button and onDestroy.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.library.fcm.FcmHelper;
import com.android.matrixad.AdListener;
import com.android.matrixad.ads.nativead.NativeAdView;
import com.android.matrixad.ads.nativead.template.NativeAdViewBuilder;
import com.android.matrixad.ads.nativead.template.NativeAdLayoutType;
import com.android.matrixad.utils.AdUnitUtils;
import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.config.AppPreferences;
import com.pribelio.videotomp3.videotrimmer.config.AdUnitIds;
import com.pribelio.videotomp3.videotrimmer.utils.AppLog;
import com.pribelio.videotomp3.videotrimmer.ui.CircleProgressBar;


public class SplashActivity extends AppCompatActivity {
    /**
     * In milliseconds. It is used both as the countdown length and as the progress bar's maximum,
     * so a full bar means the countdown is over.
     */
    private static final int MAX_COUNT_TIME = 9000;

    private CountDownTimer countDownTimer;
    private CircleProgressBar adsCountdownProgressBar;
    private TextView adsCountdownText;
    private View adsLayoutView;
    private FrameLayout adsContainer;
    private View contentView;
    /**
     * Set by the ad listener. Once true, the delayed runnable leaves navigation to the countdown.
     */
    private boolean isAdsShow;
    /**
     * Set when home is started and in onDestroy, so any timer, runnable or ad callback that fires
     * late does nothing.
     */
    private boolean isFinished;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FcmHelper.init(this);
        setContentView(R.layout.a_splash);
        findViewID();
        boolean isShowAds = isShowAds();
        if (isShowAds) {
            initAds();
        }
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the ad loads only after this timeout has already opened home, isFinished is
                // true by then and onAdLoaded skips the animation.
                if (isFinished || isAdsShow) {
                    //Đã được gọi ở onAdLoaded, không cần gọi startMainActivity lần nữa
                    return;
                }

                startMainActivity();
            }
        }, isShowAds ? 5000 : 2000);

    }

    private void initAds() {
        NativeAdView nativeAdView = new NativeAdView(this);
        nativeAdView.setAdUnits(AdUnitUtils.parse(AdUnitIds.get(AdUnitIds.SPLASH_NATIVE)));
        nativeAdView.setNativeContentView(
                NativeAdViewBuilder.create(this, NativeAdLayoutType.BIG_NATIVE_1).build()
        );
        nativeAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad() {
                AppLog.debug("onAdFailedToLoad");
                // Leaving the flag false lets the delayed runnable open home at the 5 s mark.
                isAdsShow = false;
            }

            @Override
            public void onAdLoaded() {
                AppLog.debug("onAdLoaded");
                isAdsShow = true;
                if (!isFinished)
                    showAdsAnimation();
            }
        });
        nativeAdView.loadAd();
        adsContainer.addView(nativeAdView);
    }

    private void findViewID() {
        contentView = findViewById(R.id.contentView);
        findViewById(R.id.adsCountDownTextLayoutFl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipAction();
            }
        });
        adsCountdownProgressBar = findViewById(R.id.adsCountdownProgressBar);
        adsCountdownProgressBar.setMax(MAX_COUNT_TIME);
        adsCountdownText = findViewById(R.id.adsCountdownTextTv);
        adsLayoutView = findViewById(R.id.adsLayout);
        adsContainer = findViewById(R.id.ads_container);
    }


    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any non-null active network counts as online. Its connected state is not checked.
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Has a side effect: the first call ever clears the first-launch flag and returns false. This
     * is why onCreate calls it only once and keeps the result.
     */
    private boolean isShowAds() {
        AppPreferences appPreferences = AppPreferences.getInstance();
        boolean isFirstLaunch = appPreferences.getBoolean("first_time_use_application", true);
        if (isFirstLaunch) {
            AppPreferences.getInstance().putBoolean("first_time_use_application", false);
        }

        return isNetworkConnected() && !isFirstLaunch;
    }

    private void showAdsAnimation() {
        contentView.setVisibility(View.GONE);
        adsLayoutView.setVisibility(View.VISIBLE);
        adsLayoutView.setAlpha(0f);
        adsLayoutView.animate().setDuration(250).alpha(1f).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The countdown starts only after the 250 ms fade-in, so the ad gets its full 9 s
                // on screen.
                startCounter();
            }
        });
    }

    private void startCounter() {
        countDownTimer = new CountDownTimer(MAX_COUNT_TIME, 100) {
            public void onTick(long millisUntilFinished) {
                // The extra 100 puts the bar one tick ahead. With 8900 ms left, progress is 9000 -
                // 8900 + 100 = 200, and the text shows (int)8.9 = 8.
                adsCountdownProgressBar.setProgressWithAnimation(MAX_COUNT_TIME - millisUntilFinished + 100);
                adsCountdownText.setText(Integer.toString((int) (millisUntilFinished / 1000f)));
            }

            public void onFinish() {
                adsCountdownProgressBar.setProgressWithAnimation(MAX_COUNT_TIME);
                // Fills the bar completely, then leaves through the same guarded path as the skip
                // button.
                skipAction();
            }
        }.start();
    }

    public void skipAction() {
        if (!isFinished) {
            startMainActivity();
        }
    }

    public void startMainActivity() {
        isFinished = true;
        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
        // Called after finish() to turn off the transition animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer prevents onFinish from starting home after destruction. isFinished
        // also stops the pending delayed runnable, which is never removed from the view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
        isFinished = true;
    }

}
