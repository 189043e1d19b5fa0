package com.valdario.sequin.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.valdario.sequin.R;
import com.valdario.sequin.helpers.LocaleHelper;

/**
 * Shows the privacy statement from privacy_policy_text. Opened from SettingsActivity; the back
 * button and the system back key both just finish it.
 */
public class PrivacyPolicyActivity extends AppCompatActivity implements View.OnClickListener {

    View btnBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        btnBack = findViewById(R.id.privacyPolicyBack);
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.privacyPolicyBack) {
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Same saved language as the other screens, "en" when none is stored.
        String language = newBase.getSharedPreferences("Locale", MODE_PRIVATE).getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, language));
    }
}
