/*
 * End-to-end NTRIP tests: a str2str caster is fed through a local TCP socket, the receiver's side
 * of the Bluetooth link comes from Robolectric, and MainActivity is driven by its connect button.
 * Each test stores the caster settings, starts the activity and polls with await. str2str must be
 * on the PATH.
 */
package kr.co.zalderex.mygpsrtk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import kr.co.zalderex.mygpsrtk.Ntrip.NtripService;

/** Through MainActivity, with a real NTRIP caster (rtklib's str2str) on free local ports. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NtripTest.TestProviders.class)
public class NtripTest {
    /** Robolectric keeps no test providers: a test provider's location becomes the provider's last one, as on a phone. */
    @Implements(LocationManager.class)
    public static class TestProviders extends ShadowLocationManager {
        @Implementation
        protected void setTestProviderLocation(String provider, Location location) {
            simulateLocation(location);
        }
    }

    private Process caster;
    private Socket base;
    private int casterPort;
    private BluetoothDevice receiver;
    private MainActivity activity;

    @Before
    public void startCaster() throws Exception {
        int basePort;
        // Port 0 makes the OS pick free ports; both sockets are closed at once so str2str can bind
        // them.
        try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
            basePort = a.getLocalPort();
            casterPort = b.getLocalPort();
        }
        // str2str takes TCP input on basePort and serves it as mountpoint RTCM32 for user rover
        // with password secret.
        caster = new ProcessBuilder("str2str", "-in", "tcpsvr://:" + basePort,
                "-out", "ntripc://rover:secret@:" + casterPort + "/RTCM32").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Retries every 50 ms until str2str accepts on basePort, giving up after about 100 tries
        // (5 s). Bytes written to base then reach the caster's clients.
        for (int i = 0; base == null; i++) {
            try {
                base = new Socket("127.0.0.1", basePort);
            } catch (java.io.IOException notYet) {
                if (i > 100) throw notYet;
                Thread.sleep(50);
            }
        }
        receiver = Phone.prepare("GNSS");
    }

    @After
    public void stopCaster() throws Exception {
        base.close();
        caster.destroyForcibly();
    }

    private void connect(String password, String btDevice, boolean mockLocation) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ntripServer", "127.0.0.1").putString("ntripPort", String.valueOf(casterPort))
                .putString("ntripMountPoint", "RTCM32").putString("ntripUser", "rover")
                .putString("ntripPassword", password).putString("btDevice", btDevice)
                .putBoolean("mockLocation", mockLocation).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.connector.performClick();
    }

    private void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 × 50 ms = 10 s, idling the main looper each time so posted callbacks
        // reach the views. The final assert fails the test if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private boolean logged(String text) {
        return activity.messageView.getText().toString().contains(text);
    }

    private void feed(ShadowBluetoothSocket link) throws Exception {
        // The GST's 0.009 and 0.012 give 0.015 m. The GGA's quality 4 gives RTK Fix, and
        // 3733.98762 N, 12658.75432 W give 37.5664603 and -126.9792387.
        link.getInputStreamFeeder().write(("$GPGST,010004.00,0.01,,,,0.009,0.012,0.020*45\r\n"
                + "$GPGGA,010004.00,3733.98762,N,12658.75432,W,4,12,0.8,38.124,M,23.1,M,1.0,0000*6F\r\n").getBytes());
    }

    @Test
    public void relaysCorrectionsAndShowsTheFix() throws Exception {
        connect("secret", "", true);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric does not run a started service by itself, so the test builds it from the
        // recorded intent.
        NtripService service = Robolectric.buildService(NtripService.class, started).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        await(() -> logged("캐스터 연결됨"));

        ShadowBluetoothSocket link = Phone.receiverLink(receiver);
        feed(link);
        await(() -> "RTK Fix".equals(activity.txtStat.getText().toString()));
        assertEquals("37.5664603", activity.txtLati.getText().toString());
        assertEquals("-126.9792387", activity.txtLng.getText().toString());
        assertEquals("38.124 m", activity.txtAlti.getText().toString());
        assertEquals("0.015 m", activity.txtAcc.getText().toString());
        // With mockLocation on, the pushed fix becomes the GPS provider's last location through
        // TestProviders.
        Location location = activity.getSystemService(LocationManager.class).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        assertEquals(37.5664603, location.getLatitude(), 1e-7);

        byte[] rtcm = {(byte) 0xD3, 0, 19, 62, (byte) 0xD0};
        base.getOutputStream().write(rtcm);
        // The sink receives whatever the app writes into the Bluetooth link, which is only data
        // relayed from the caster.
        InputStream sink = link.getOutputStreamSink();
        ByteArrayOutputStream relayed = new ByteArrayOutputStream();
        await(() -> {
            try {
                while (sink.available() > 0) relayed.write(sink.read());
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            // ISO-8859-1 maps each byte to one char, so contains compares raw byte sequences and
            // other caster bytes around them don't matter.
            return relayed.toString(java.nio.charset.StandardCharsets.ISO_8859_1).contains(new String(rtcm, java.nio.charset.StandardCharsets.ISO_8859_1));
        });

        // A second click disconnects. The test checks the log, the button text, the closed
        // Bluetooth socket and the stopped service.
        activity.connector.performClick();
        await(() -> logged("연결 종료"));
        assertEquals("연결 시작", activity.connector.getText().toString());
        assertFalse(receiver.createRfcommSocketToServiceRecord(java.util.UUID.randomUUID()).isConnected());
        assertEquals(started.getComponent(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent());
    }

    @Test
    @Config(qualifiers = "de-rDE")   // a comma as the decimal separator
    public void wrongPasswordIsLoggedAndFixesStillShow() throws Exception {
        // The wrong password makes str2str refuse the request, yet the receiver thread keeps
        // running, so fixes still show. The German locale formats 38.124 as 38,124.
        connect("wrong", "", false);
        await(() -> logged("캐스터 접속 거부"));
        feed(Phone.receiverLink(receiver));
        await(() -> "RTK Fix".equals(activity.txtStat.getText().toString()));
        assertEquals("38,124 m", activity.txtAlti.getText().toString());
    }

    @Test
    public void unknownReceiverIsLogged() throws Exception {
        connect("secret", "NoSuchReceiver", false);
        // A btDevice name matching no bonded device ends the receiver thread before any caster
        // connection is tried.
        await(() -> logged("페어링된 수신기 없음 : NoSuchReceiver"));
    }
}
