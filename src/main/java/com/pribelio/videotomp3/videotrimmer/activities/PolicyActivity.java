/*
 * Shows a fixed layout under a toolbar whose up arrow acts as Back; the screen holds no other
 * state or logic.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pribelio.videotomp3.videotrimmer.R;

/**
 * Shows the privacy policy text from the layout.
 */
public class PolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        initToolbar();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The back icon and title are set only when the toolbar became the action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.browse_policy_title);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Back closes this screen, and then the super result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
