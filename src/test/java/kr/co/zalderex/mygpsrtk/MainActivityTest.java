/*
 * Robolectric tests of MainActivity's start-up checks, altitude reference, menu and exit dialog.
 * Each test first calls Phone.prepare for Wi-Fi, Bluetooth on, granted permissions and one bonded
 * receiver, then changes only what it tests. The helpers idle the main looper because dialogs and
 * click results are posted rather than shown at once.
 */
package kr.co.zalderex.mygpsrtk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static AlertDialog dialog() {
        // Idles first so that a dialog posted by the last action exists before the latest one is
        // taken.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setReference(MainActivity activity, String text) {
        activity.txtAlti.performLongClick();
        AlertDialog dialog = dialog();
        ((EditText) ((FrameLayout) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(text);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void startsReadyToConnect() {
        Phone.prepare("GNSS");
        MainActivity activity = start();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("연결 시작", activity.connector.getText().toString());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.BLUETOOTH_CONNECT));
        // Robolectric records the permission request as a started activity; the next assert shows
        // nothing else was launched.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sendsTheUserToSettingsForWhatIsMissing() {
        Phone.prepare("GNSS");
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        // With Bluetooth on but no bonded receiver, the app sends the user to Bluetooth settings
        // and closes.
        adapter.setBondedDevices(Collections.emptySet());
        MainActivity activity = start();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());

        Phone.prepare("GNSS");
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // Capabilities with no transport mean no network, so wireless settings are opened. With
        // Bluetooth off the app first asks to enable it and stays open, since an empty bonded list
        // is then expected.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        adapter.setEnabled(false);
        adapter.setBondedDevices(Collections.emptySet());   // as a phone reports while Bluetooth is off
        activity = start();
        assertFalse(activity.isFinishing());
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // Turning Bluetooth on arrives as the state-change broadcast, which MainActivity answers
        // with a toast.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("블루투스 실행중", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutBluetoothOnlyExits() {
        Phone.prepare("GNSS");
        // With Bluetooth unsupported, the dialog's OK is the only way out, and it finishes the
        // activity.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity activity = start();
        AlertDialog dialog = dialog();
        assertEquals("블루투스를 사용할수 없는 기종으로 MyGpsRtk을 사용할수 없음.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void altitudeIsShownAgainstTheReference() {
        Phone.prepare("GNSS");
        MainActivity activity = start();
        activity.device_alti_Value = 38.124;
        // With 38.124 m measured and a 10 m reference, 38.124 - 10 = 28.124 is shown, with the
        // reference in brackets, to three decimals.
        setReference(activity, "10");
        assertEquals("28.124 ( 10.000 ) m", activity.txtAlti.getText().toString());
        activity.txtAlti.performLongClick();
        // The negative button clears the reference; entering an empty value also leaves none set.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("38.124 m", activity.txtAlti.getText().toString());
        setReference(activity, "");
        assertEquals("38.124 m", activity.txtAlti.getText().toString());
    }

    @Test
    public void menuOpensAboutAndSettings() {
        Phone.prepare("GNSS");
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_About);
        // Started activities come out in order, so the About intent is taken before the settings
        // menu adds its own.
        Intent about = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).clickMenuItem(R.id.menu_Setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // About is built from the captured intent; its text carries the version, and its button
        // closes it.
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertTrue(((TextView) aboutActivity.findViewById(R.id.txt_About)).getText().toString().contains("Version  : 3.1.2"));
        aboutActivity.findViewById(R.id.btn_about).performClick();
        assertTrue(aboutActivity.isFinishing());
    }

    @Test
    public void exitAsksFirst() {
        Phone.prepare("GNSS");
        MainActivity activity = start();
        activity.findViewById(R.id.btn_Main_Exit).performClick();
        // The neutral button cancels the exit; back press then opens the same exit dialog instead
        // of finishing.
        click(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("종료 취소 됨.", ShadowToast.getTextOfLatestToast());
        activity.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        assertEquals("앱 종료", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(!activity.isFinishing());
    }
}
