/*
 * Opens settings the way the app does, from MainActivity's menu. It checks that edits reach the
 * default SharedPreferences and that the defaults button restores them.
 */
package kr.co.zalderex.mygpsrtk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private static PreferenceFragmentCompat settings(SettingActivity activity) {
        // Fragment transactions commit asynchronously, so the looper is idled before each lookup;
        // after the defaults button this returns the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.ContainerView);
    }

    @Test
    public void changesAndRestoresTheSettings() {
        Phone.prepare("GNSS");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_Setting);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // When the screen opens, port 2101 is already stored and the mountpoint summary shows
        // VRS-RTCM32.
        assertEquals("2101", prefs.getString("ntripPort", null));
        assertEquals("VRS-RTCM32", settings(activity).findPreference("ntripMountPoint").getSummary());

        EditTextPreference server = settings(activity).findPreference("ntripServer");
        server.setText("caster.example");
        assertEquals("caster.example", prefs.getString("ntripServer", null));
        assertEquals("caster.example", server.getSummary());
        ((EditTextPreference) settings(activity).findPreference("ntripPort")).setText("2102");

        activity.findViewById(R.id.btn_Default).performClick();
        // ntripServer has no XML default, so after the reset it is absent. ntripPort is back at
        // 2101 both in the store and in the new fragment.
        assertEquals(false, prefs.contains("ntripServer"));
        assertEquals("2101", prefs.getString("ntripPort", null));
        assertEquals("2101", ((EditTextPreference) settings(activity).findPreference("ntripPort")).getText());

        activity.findViewById(R.id.btn_Exit).performClick();
        assertTrue(activity.isFinishing());
    }
}
