package kr.co.zalderex.mygpsrtk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in for the phone that runs MyGpsRtk under Robolectric (see README): Wi-Fi up, Bluetooth on,
 * the app's permissions granted and one paired GNSS receiver, whose side of the Bluetooth link it
 * plays from an NMEA file. It stores the caster settings, launches MainActivity, taps the given
 * views, feeds the NMEA lines about one a second and prints what the screen shows.
 * Properties: receiver, host, port, mountpoint, user, password, taps (view ids), nmea (a file).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    /** Wi-Fi up, Bluetooth on, the permissions granted and one paired receiver of that name. */
    public static BluetoothDevice prepare(String receiverName) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wifi);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice receiver = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(receiver).setName(receiverName);
        shadowOf(adapter).setBondedDevices(Collections.singleton(receiver));
        return receiver;
    }

    /** The receiver's side of the app's Bluetooth link. */
    public static ShadowBluetoothSocket receiverLink(BluetoothDevice receiver) throws Exception {
        return shadowOf(receiver.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
    }

    @Test
    public void run() throws Exception {
        BluetoothDevice receiver = prepare(System.getProperty("receiver", "GNSS"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ntripServer", System.getProperty("host", "127.0.0.1"))
                .putString("ntripPort", System.getProperty("port", "2101"))
                .putString("ntripMountPoint", System.getProperty("mountpoint", "VRS-RTCM32"))
                .putString("ntripUser", System.getProperty("user", ""))
                .putString("ntripPassword", System.getProperty("password", "")).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (String id : System.getProperty("taps", "").split(",")) {
            if (!id.isEmpty()) activity.findViewById(R.id.class.getField(id).getInt(null)).performClick();
        }
        ShadowBluetoothSocket link = receiverLink(receiver);
        InputStream corrections = link.getOutputStreamSink();
        long bytes = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("nmea", "stubs/receiver.nmea")))) {
            link.getInputStreamFeeder().write((line + "\r\n").getBytes());
            for (int i = 0; i < 10; i++) {
                Thread.sleep(100);
                for (int n = corrections.available(); n > 0; n = corrections.available()) bytes += corrections.skip(n);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        int[] ids = {R.id.txt_stat, R.id.txt_lati, R.id.txt_lng, R.id.txt_alti, R.id.txt_accuracy, R.id.textView_message};
        String[] names = {"상태", "위도", "경도", "고도", "정확도", "로그"};
        for (int i = 0; i < ids.length; i++) System.out.println(names[i] + " : " + ((TextView) activity.findViewById(ids[i])).getText());
        System.out.println("보정 데이터 : " + bytes + " bytes");
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/phone.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
