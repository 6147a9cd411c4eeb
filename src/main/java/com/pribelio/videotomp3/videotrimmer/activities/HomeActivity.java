/*
 * Builds the home screen, schedules the alarm on every creation, asks for storage access and
 * selects a studio tab from the launching intent's action. Tool buttons start ChooseActivity with
 * one action each, or open settings. Every activity result is forwarded to the pager's fragments,
 * and a storage grant recreates the whole activity. mViewPager is set in initUI, so openStudioTab
 * must run after it.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.helpers.alarm.AlarmScheduler;
import com.pribelio.videotomp3.videotrimmer.studio.fragments.StudioFragmentAdapter;

/**
 * Main screen: one entry for each chooser action and for settings, with My Studio's two tabs
 * below them.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent actions matched in openStudioTab, both when the activity is created and when it
     * receives a new intent.
     */
    public static final String ACTION_OPEN_MY_VIDEO_STUDIO = "HomeActivity.ACTION_OPEN_MY_VIDEO_STUDIO";
    public static final String ACTION_OPEN_MY_AUDIO_STUDIO = "HomeActivity.ACTION_OPEN_MY_AUDIO_STUDIO";

    /**
     * Checked in onRequestPermissionsResult; results with any other code are ignored there.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initToolbar();
        initUI();
        // Runs on every creation, including recreations after rotation or after a permission
        // grant.
        AlarmScheduler.schedule(this);
        AlarmScheduler.markLastUsed();
        requestStoragePermissions();
        // After a recreation the pager keeps the tab the user was on.
        if (savedInstanceState == null) {
            openStudioTab(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this intent rather than the one that
        // first created the activity.
        setIntent(intent);
        openStudioTab(intent);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.browse_home_title);
        }
    }

    private void initUI() {
        findViewById(R.id.home_video_to_mp3).setOnClickListener(this);
        findViewById(R.id.home_video_to_mp4).setOnClickListener(this);
        findViewById(R.id.home_trim_video).setOnClickListener(this);
        findViewById(R.id.home_compress_video).setOnClickListener(this);
        findViewById(R.id.home_multi_compress).setOnClickListener(this);
        findViewById(R.id.home_setting).setOnClickListener(this);

        mViewPager = findViewById(R.id.home_view_pager);
        // The adapter supplies the two studio pages, and setupWithViewPager takes the tab titles
        // from it.
        mViewPager.setAdapter(new StudioFragmentAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.home_tabs);
        tabLayout.setupWithViewPager(mViewPager);
    }

    private void requestStoragePermissions() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Both permissions are requested together as soon as either is missing, and the early
        // return makes at most one request.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
                return;
            }
        }
    }

    /**
     * Tab 0 is the video studio and tab 1 the audio studio, as in StudioFragmentAdapter. Other
     * actions, such as the reminders' "found" and "missing", just show the screen.
     */
    private void openStudioTab(Intent intent) {
        // Switching on a null String throws, so a missing action returns first.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        switch (intent.getAction()) {
            case ACTION_OPEN_MY_VIDEO_STUDIO:
                mViewPager.setCurrentItem(0);
                break;

            case ACTION_OPEN_MY_AUDIO_STUDIO:
                mViewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // VideoPlayerActivity is started by this activity rather than by the fragment, so the
        // studio fragments only see its result when it is passed on here.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Every attached fragment gets every result, whatever the request code, so each must
            // check its own code.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The studio lists were read before the grant, so they are read again with it.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Runs only when the first result, READ_EXTERNAL_STORAGE in the order requested, is
            // granted. After recreate the saved state is non-null, so the intent's tab is not
            // applied again.
            recreate();
        }
    }

    @Override
    public void onClick(View v) {
        // Each tool button maps to one ChooseActivity action; only settings opens another screen
        // directly.
        switch (v.getId()) {
            case R.id.home_video_to_mp3:
                ChooseActivity.start(this, ChooseActivity.ACTION_SINGLE_CHOICE_FOR_AUDIO);
                break;

            case R.id.home_video_to_mp4:
                ChooseActivity.start(this, ChooseActivity.ACTION_SINGLE_CHOICE_MP4_EXCLUDED);
                break;

            case R.id.home_trim_video:
                ChooseActivity.start(this, ChooseActivity.ACTION_SINGLE_CHOICE_FOR_TRIM);
                break;

            case R.id.home_compress_video:
                ChooseActivity.start(this, ChooseActivity.ACTION_SINGLE_CHOICE_FOR_COMPRESS);
                break;

            case R.id.home_multi_compress:
                ChooseActivity.start(this, ChooseActivity.ACTION_MULTI_CHOICE_FOR_COMPRESS);
                break;

            case R.id.home_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
    }
}
