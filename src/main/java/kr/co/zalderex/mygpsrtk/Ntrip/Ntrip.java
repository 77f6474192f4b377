/*
 * Connect starts a thread that opens the Bluetooth link and only then starts a second thread for
 * the caster. The receiver thread parses each NMEA line, keeping the latest GST error and posting
 * each GGA as a fix. Once the caster has accepted the request, that thread also forwards the GGA
 * line to the caster. The caster thread copies everything it reads into the receiver. Disconnect
 * clears the shared fields before closing, and each thread checks that its socket is still
 * current, so a link closed on purpose ends without a failure message.
 */
package kr.co.zalderex.mygpsrtk.Ntrip;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import kr.co.zalderex.mygpsrtk.R;

/**
 * Links the paired GNSS receiver (Bluetooth SPP) with an NTRIP caster: the receiver's GGA fixes are
 * reported through the callbacks, and the caster's RTCM corrections are written into the receiver.
 * Connect() returns at once; the links run on their own threads and every callback runs on the
 * main thread.
 */
public abstract class Ntrip {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    // GGA fix quality 0..8
    private static final String[] QUALITY = {"No Fix", "GPS", "DGPS", "PPS", "RTK Fix", "RTK Float", "Estimated", "Manual", "Simulation"};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile BluetoothSocket receiver;
    private volatile Socket caster;
    private volatile OutputStream casterOut;   // set once the caster has answered ICY 200 OK
    /**
     * Written and read only on the receiver thread; it stays 0 until the first GST arrives, so a
     * GGA before any GST reports an accuracy of 0.
     */
    private double accuracy = 0d;               // horizontal error of the latest GST

    public Ntrip(Context context) {
        this.context = context;
    }

    public abstract void onServiceConnected();
    public abstract void UpdateStatus(String s, String s1, String s2, String s3);
    public abstract void UpdateLogAppend(String log);
    public abstract void UpdatePosition(double v, double v1, double v2, double v3);
    public abstract void UpdateNmea(String stat, double lat, double lng, double alt, double accuracy);
    public abstract void Gps_Reserve_On(Boolean aBoolean);
    public abstract void Rtk_Reserve_On(Boolean aBoolean);

    public void Connect() {
        // With readAgain false, the XML defaults are written only for keys never set. Settings
        // such as ntripPort (2101 in the tests) therefore have a value on first run, and the
        // user's own values are not overwritten.
        PreferenceManager.setDefaultValues(context, R.xml.root_preferences, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        new Thread(() -> runReceiver(prefs)).start();
    }

    public void Disconnect() {
        Closeable c = caster, r = receiver;
        caster = null;
        receiver = null;
        casterOut = null;
        try {
            if (c != null) c.close();
            if (r != null) r.close();
        } catch (IOException ignored) {
        }
        log("연결 종료 : 수신기, 캐스터");
    }

    private void runReceiver(SharedPreferences prefs) {
        // An empty name takes the first bonded device; otherwise a bonded device's name must match
        // exactly.
        String name = prefs.getString("btDevice", "").trim();
        BluetoothDevice device = null;
        for (BluetoothDevice d : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            if (name.isEmpty() || name.equals(d.getName())) { device = d; break; }
        }
        if (device == null) { log("페어링된 수신기 없음 : " + name); return; }
        BluetoothSocket socket;
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
        } catch (IOException e) {
            log("블루투스 연결 실패 : " + e.getMessage());
            return;
        }
        receiver = socket;
        log("수신기 연결됨 : " + device.getName());
        new Thread(() -> runCaster(prefs, socket)).start();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            // Reading stops at end of stream or as soon as Disconnect has replaced the field.
            for (String line; receiver == socket && (line = in.readLine()) != null; ) {
                try {
                    nmea(line.trim());
                } catch (RuntimeException badLine) {   // a garbled sentence is skipped
                }
            }
        } catch (IOException e) {
            if (receiver == socket) log("수신기 연결 끊김 : " + e.getMessage());
        }
    }

    private void nmea(String line) {
        // Drops the checksum after '*', then splits with limit -1 so trailing empty fields survive
        // and indexes stay fixed. For example, the GST line in NtripTest gives f[6] = 0.009 and
        // f[7] = 0.012.
        String[] f = line.split("\\*")[0].split(",", -1);
        if (f[0].endsWith("GST")) {
            // GST fields 6 and 7 are the latitude and longitude error deviations; hypot(0.009,
            // 0.012) = 0.015 m.
            accuracy = Math.hypot(Double.parseDouble(f[6]), Double.parseDouble(f[7]));
        } else if (f[0].endsWith("GGA")) {
            OutputStream out = casterOut;   // a VRS mountpoint needs the rover's position
            if (out != null) {
                try {
                    out.write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
                } catch (IOException ignored) {   // the caster thread reports the broken link
                }
            }
            if (f[2].isEmpty() || f[4].isEmpty()) { handler.post(() -> Gps_Reserve_On(true)); return; }
            int q = Integer.parseInt(f[6]);
            // Quality 4 gives RTK Fix, and values above 8 are shown as the raw field. A negative
            // or non-numeric value throws, and runReceiver then skips the line.
            String stat = q < QUALITY.length ? QUALITY[q] : f[6];
            double lat = degrees(f[2], "S".equals(f[3])), lng = degrees(f[4], "W".equals(f[5]));
            // The values are copied into locals because the posted lambda runs later, on the main
            // thread.
            double alt = Double.parseDouble(f[9]), acc = accuracy;
            handler.post(() -> {
                Gps_Reserve_On(true);
                UpdateNmea(stat, lat, lng, alt, acc);
            });
        }
    }

    /** ddmm.mmmm (or dddmm.mmmm) to decimal degrees, negative for S and W. */
    private static double degrees(String value, boolean negative) {
        double v = Double.parseDouble(value);
        // For 3733.98762: deg = 37, 33.98762 / 60 = 0.5664603, giving 37.5664603. For 12658.75432
        // W the result is -126.9792387.
        int deg = (int) (v / 100);
        double d = deg + (v - deg * 100) / 60;
        return negative ? -d : d;
    }

    private void runCaster(SharedPreferences prefs, BluetoothSocket gnss) {
        String host = prefs.getString("ntripServer", "").trim();
        String mount = prefs.getString("ntripMountPoint", "");
        String login = prefs.getString("ntripUser", "") + ":" + prefs.getString("ntripPassword", "");
        Socket socket = new Socket();
        // Published before connect so that Disconnect can close a socket that is still connecting.
        caster = socket;
        try {
            // A missing or non-numeric port throws NumberFormatException, which is caught below as
            // a RuntimeException and logged as a failure. The connect waits at most 10 s.
            socket.connect(new InetSocketAddress(host, Integer.parseInt(prefs.getString("ntripPort", "").trim())), 10000);
            OutputStream out = socket.getOutputStream();
            // NTRIP request over HTTP/1.0 with Basic authorization of user:password, encoded
            // without line breaks so the header stays on one line.
            out.write(("GET /" + mount + " HTTP/1.0\r\nUser-Agent: NTRIP MyGpsRtk\r\nAuthorization: Basic "
                    + Base64.encodeToString(login.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\r\n\r\n")
                    .getBytes(StandardCharsets.US_ASCII));
            InputStream in = new BufferedInputStream(socket.getInputStream());
            StringBuilder answer = new StringBuilder();
            // Reads only up to the first newline, leaving the rest in the same buffered stream for
            // the relay loop. A status line not starting with ICY 200 OK, including an empty one
            // at end of stream, counts as a rejection.
            for (int c; (c = in.read()) >= 0 && c != '\n'; ) answer.append((char) c);
            if (!answer.toString().startsWith("ICY 200 OK")) {
                log("캐스터 접속 거부 : " + host + "/" + mount + " " + answer.toString().trim());
                return;
            }
            casterOut = out;
            handler.post(this::onServiceConnected);
            log("캐스터 연결됨 : " + host + "/" + mount);
            OutputStream rtcm = gnss.getOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream. Each chunk is written straight into the receiver
            // and also marks the RTK link as active.
            for (int n; (n = in.read(buffer)) > 0; ) {
                rtcm.write(buffer, 0, n);
                handler.post(() -> Rtk_Reserve_On(true));
            }
            if (caster == socket) log("캐스터 연결 끊김");
        } catch (IOException | RuntimeException e) {
            if (caster == socket) log("캐스터 연결 실패 : " + host + " " + e.getMessage());
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void log(String message) {
        handler.post(() -> UpdateLogAppend(message));
    }
}
