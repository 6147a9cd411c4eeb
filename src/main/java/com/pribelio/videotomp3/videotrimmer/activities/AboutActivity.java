/*
 * Shows the about screen: onCreate inflates the layout, installs the toolbar as the action bar
 * with a back arrow and title, then formats a fixed version label into its text view.
 */
package com.pribelio.videotomp3.videotrimmer.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pribelio.videotomp3.videotrimmer.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_layout);
        initToolbar();
        initVersion();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.mToolbar);
        setSupportActionBar(toolbar);
        // The action bar getter can return null, so every styling call sits behind this check.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(R.string.about_app);
        }
    }

    private void initVersion() {
        TextView version = findViewById(R.id.txtVersion);
        version.setText(getString(R.string.version, "1.1.1_armv7"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses the back-press path, so both close the screen the same way.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
