/*
 * Hosts the preference fragment in ContainerView and wires the two buttons. The defaults button
 * clears the stored settings, rewrites the XML defaults, and then replaces the fragment so the
 * screen shows the new values.
 */
package kr.co.zalderex.mygpsrtk;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

/**
 * Shows root_preferences. Back press and the close button just finish this screen; 기본값 puts
 * every setting back to its default.
 */
public class SettingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        getSupportActionBar().setTitle("MyGpsRtk ==> 설정");
        // After a configuration change the fragment manager restores the fragment itself, so it is
        // added only on first creation.
        if (savedInstanceState == null) showSettings();

        Button btn_exit = findViewById(R.id.btn_Exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Button btn_default = findViewById(R.id.btn_Default);
        btn_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceManager.getDefaultSharedPreferences(SettingActivity.this).edit().clear().commit();
                // readAgain true writes every XML default even if defaults were applied before.
                // Keys without a default, such as ntripServer in the test, stay absent.
                PreferenceManager.setDefaultValues(SettingActivity.this, R.xml.root_preferences, true);
                // The fragment in place still shows the old values, so it is replaced.
                showSettings();
            }
        });
    }

    private void showSettings() {
        getSupportFragmentManager().beginTransaction().replace(R.id.ContainerView, new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);
        }
    }
}
