/*
 * Inflates the about layout and fills its version label with this package's versionName, formatted
 * through the about_version_text string.
 */
package com.peltenor.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.peltenor.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        try {
            // Flag 0 asks the PackageManager for no extra package details, since only versionName
            // is read; if the lookup throws, the label keeps the layout's own text.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.about_version_text, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
