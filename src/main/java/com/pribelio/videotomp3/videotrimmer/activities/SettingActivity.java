/*
 * Settings screen where each row either opens another screen, shows the rate dialog, shows a
 * toast, or toggles the hardware-acceleration switch. The switch state is kept only in
 * isHardwareChecked, which initData sets to true on every creation. initListener must run after
 * initUI because it attaches listeners to the views that initUI looked up.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.pribelio.videotomp3.videotrimmer.R;
import com.pribelio.videotomp3.videotrimmer.ui.dialog.RateDialog;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {
    // UI
    private LinearLayout mHardwareAcc;
    private SwitchCompat mSwitchHardware;
    private LinearLayout mExportVideo;
    private LinearLayout mAbout;
    private LinearLayout mRate;
    private LinearLayout mTermPrivacy;
    private LinearLayout mLanguage;

    /**
     * Starts at true whatever state the switch has in the layout. It is updated only by the
     * switch's change listener.
     */
    private boolean isHardwareChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initToolbar();
        initUI();
        initData();
        initListener();
    }

    private void initData() {
        isHardwareChecked = true;
    }

    private void initListener() {
        mHardwareAcc.setOnClickListener(this);
        mExportVideo.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mRate.setOnClickListener(this);
        mTermPrivacy.setOnClickListener(this);
        mLanguage.setOnClickListener(this);
        mSwitchHardware.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton switchCompat, boolean isChecked) {
                // Keeps the field in step with the switch so the next row tap knows which state to
                // flip to.
                isHardwareChecked = isChecked;
                Toast.makeText(SettingActivity.this, isChecked ? "on" : "off", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.baseline_arrow_back_24);
        }
        setTitle(getString(R.string.setting));
        // The gradient is applied in code onto the view with id container.
        findViewById(R.id.container).setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_blue));
    }

    private void initUI() {
        mHardwareAcc = findViewById(R.id.layout_hardware_acceleration);
        mExportVideo = findViewById(R.id.layout_export_video);
        mAbout = findViewById(R.id.layout_about);
        mRate = findViewById(R.id.layout_rate);
        mTermPrivacy = findViewById(R.id.layout_term_privacy);
        mLanguage = findViewById(R.id.layout_language);
        mSwitchHardware = findViewById(R.id.switch_hardware);
    }

    @Override
    public void onClick(View v) {

        // Switches on the clicked view's id. Ids not listed, such as the switch itself, fall
        // through and do nothing.
        switch (v.getId()) {
            case R.id.layout_hardware_acceleration:
                // Tapping the row flips the switch through setChecked, which calls the change
                // listener above. For example, when the field is true, a tap sets the switch to
                // false and the listener stores false and shows "off".
                mSwitchHardware.setChecked(!isHardwareChecked);
                break;

            case R.id.layout_export_video:
                Toast.makeText(SettingActivity.this, "Export video path setting", Toast.LENGTH_SHORT).show();
                break;

            case R.id.layout_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;

            case R.id.layout_rate:
                RateDialog rateDialog = new RateDialog(this);
                rateDialog.show();
                break;

            case R.id.layout_term_privacy:
                startActivity(new Intent(this, PolicyActivity.class));
                break;

            case R.id.layout_language:
                Toast.makeText(this, "Languages", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up simply closes this screen and returns to whatever opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
