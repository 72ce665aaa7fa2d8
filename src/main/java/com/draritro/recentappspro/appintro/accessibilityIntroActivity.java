package com.draritro.recentappspro.appintro;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.draritro.recentappspro.R;

/**
 * Tells the user that the app needs its accessibility service to see which app comes to the
 * front, and opens the system's accessibility settings to turn it on.
 */
public class accessibilityIntroActivity extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accessibility_intro_layout);
        findViewById(R.id.btnOpenAccessibilitySettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the system's list of accessibility services rather than this app's
                // own entry, so the user still has to find the service and turn it on.
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            }
        });
    }
}
