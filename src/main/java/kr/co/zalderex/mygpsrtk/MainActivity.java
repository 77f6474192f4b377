/*
 * Runs the main screen of a GNSS correction client. onCreate requests permissions and checks the
 * network and Bluetooth, then reads the mock-location preference. It builds an Ntrip subclass
 * whose callbacks send log lines to LogMessage and position fixes to NmeaUpdate. The connector
 * button starts or stops both NtripService and the Ntrip connection. NmeaUpdate shows each fix
 * against an optional reference altitude that setAlti sets, and forwards the fix to the mock
 * provider when that is enabled. Leaving goes through the exit dialog to app_finish.
 */
package kr.co.zalderex.mygpsrtk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import java.util.Locale;
import java.util.Set;

import kr.co.zalderex.mygpsrtk.Ntrip.MockLocationProvider;
import kr.co.zalderex.mygpsrtk.Ntrip.Ntrip;
import kr.co.zalderex.mygpsrtk.Ntrip.NtripService;

public class MainActivity extends AppCompatActivity {
    /**
     * Used as the request code for the Bluetooth enable intent, and Permissions reuses it for the
     * permission request.
     */
    static final int BT_REQUEST_ENABLE = 1;
    /**
     * Loaded from the "mockLocation" preference in onCreate; while true, each fix shown is also
     * pushed to mockGps.
     */
    Boolean ismockLocation =false;
    /**
     * Assigned in bluetoothOn and null on devices without Bluetooth; the pairing check and the
     * state receiver read it.
     */
    BluetoothAdapter bluetoothAdapter;
    ScrollView scrollView;
    TextView   messageView;
    TextView   txtStat;
    TextView   txtLati ;
    TextView   txtLng;
    TextView   txtAlti;
    TextView   txtAcc;

    ImageView  gpsImage;
    ImageView  rtkImage;
    Button connector ;

    /**
     * Static, so it is shared by every instance, and each onCreate replaces it.
     */
    private static MockLocationProvider mockGps;
    private Ntrip ntrip;

    /**
     * Latest altitude from NmeaUpdate, rounded to three decimals; setAlti also shows it as the
     * dialog's starting value.
     */
    double  device_alti_Value = 0d;
    /**
     * Reference altitude subtracted from the display; 0 means no reference, and the raw altitude
     * is shown.
     */
    double set_alti_Value = 0d;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO) ;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.mygps101);

        // The permission request is asynchronous, so the checks below run without waiting for the
        // user's answers.
        Permissions.setPermissions(this);

        getOnBackPressedDispatcher().addCallback(this,callback);

        txtStat = findViewById(R.id.txt_stat) ;
        txtLati = findViewById(R.id.txt_lati) ;
        txtLng      =  findViewById(R.id.txt_lng) ;
        txtAlti     =  findViewById(R.id.txt_alti) ;
        txtAcc     =  findViewById(R.id.txt_accuracy) ;
        gpsImage   = findViewById(R.id.gps_image) ;
        rtkImage   = findViewById(R.id.rtk_image) ;

        messageView = findViewById(R.id.textView_message) ;
        messageView.setMovementMethod(new ScrollingMovementMethod()) ;
        connector = findViewById(R.id.btn_Connector);
        scrollView = findViewById(R.id.svLog) ;

        // Without cellular or Wi-Fi this opens the wireless settings, but setup below still
        // continues.
        if (Permissions.setNetWork(this) == false) startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        // bluetoothOn returns false only when there is no adapter; when Bluetooth is merely off it
        // asks to enable it and returns true.
        if (bluetoothOn() == false)  {  // 블루투스 미 사용기기
             new AlertDialog.Builder(this)
                     .setTitle("MyGpsRtk 종료")
                     .setMessage("블루투스를 사용할수 없는 기종으로 MyGpsRtk을 사용할수 없음.")
                     .setPositiveButton("종료", new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              finish();
                          } }).show();
        }
        // The adapter is null when the device has no Bluetooth. The exit dialog has already been
        // raised in that case, so the pairing check is skipped. While Bluetooth is off the bonded set
        // is empty and the enable request is pending, so the check is skipped then too.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() && isPairedBluetooth() == false) { // 페어링된 디바이스 있는지 체크
            Toast.makeText(this, " ??? 연결된 블루투스가 없음니다. ??? ", Toast.LENGTH_LONG).show();
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));   // 블루투스 설정 화면
             finish();
         }
        // PreferenceManager는 SharedPreferences 객체를 제공
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Created for the GPS provider name before the preference is read, so it exists even when
        // mock location is off.
        mockGps = new MockLocationProvider(LocationManager.GPS_PROVIDER, this);

        ismockLocation = prefs.getBoolean("mockLocation",false);
        if (ismockLocation == true && mockGps == null) {
               mockGps.shutdown();
               startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
        }
        // Anonymous Ntrip subclass: log lines go to LogMessage, NMEA fixes go to NmeaUpdate, the
        // two reserve callbacks flip the status icons, and the other callbacks do nothing.
        ntrip = new Ntrip(this) {
            @Override
            public void onServiceConnected() {}
            @Override
            public void UpdateStatus(String s, String s1, String s2, String s3) {}
            @Override
            public void UpdateLogAppend(String log) {  LogMessage(log) ; }
            @Override
            public void UpdatePosition(double v, double v1, double v2, double v3) {}
            @Override
            public void UpdateNmea(String stat, double lat, double lng, double alt, double accuracy) {
                NmeaUpdate(stat, lat,  lng  ,  alt ,  accuracy); // 좌표 즉시 업데이트
            }
            @Override
            public void Gps_Reserve_On(Boolean aBoolean) {
                // Each call flips the flag, whatever the argument, so the icon alternates between
                // on and Bluetooth on every call.
                isGpsOnOff = !isGpsOnOff;
                if (isGpsOnOff) gpsImage.setImageResource(R.drawable.baseline_on) ;
                else gpsImage.setImageResource(R.drawable.baseline_bluetooth_24);
        }
            @Override
            public void Rtk_Reserve_On(Boolean aBoolean) {
                // Same toggling as the GPS icon, using the LED on and off images.
                isRtkOnOff = !isRtkOnOff;
                if (isRtkOnOff) rtkImage.setImageResource(R.drawable.led_on) ;
                else rtkImage.setImageResource(R.drawable.led_off);
            }

        };
        // The button label doubles as connection state; connecterservice compares against this
        // exact text, so both strings must stay identical.
        connector.setText("연결 시작");
        connector.setOnClickListener(connecterservice);

        // A long press on the altitude field opens the reference-altitude dialog; returning true
        // consumes the event.
        txtAlti.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                setAlti();
                return true;
            }
        });

        Button btn_exit= findViewById(R.id.btn_Main_Exit) ;
        btn_exit.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 show_ExitDialog();
             }
        });
    }

    Boolean  isGpsOnOff = false;
    Boolean  isRtkOnOff = false;

    /**
     * Decides the action from the button label: on "연결 시작" it logs, starts NtripService, connects
     * and relabels the button; otherwise it disconnects, stops the service and restores the start
     * label.
     */
    private View.OnClickListener connecterservice = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
             // Makes the framework rebuild the options menu on its next display.
             invalidateOptionsMenu();                 // 옵션 메뉴를 다시 그리도록 표시 합니다.
             if ( connector.getText().equals("연결 시작")) {
                 LogMessage("연결시작....");
                 startService(new Intent(MainActivity.this, NtripService.class));
                 ntrip.Connect();
                 connector.setText("연결 종료");
             } else {
                 ntrip.Disconnect();
                 stopService(new Intent(MainActivity.this, NtripService.class));
                 connector.setText("연결 시작");
             }
        }
    };

    /**
     * Lets the user enter a reference altitude; the input starts at the current device altitude
     * and accepts decimal numbers.
     */
    private void setAlti() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("고도 기준값 설정");
        alert.setMessage("숫자 입력");

        final EditText altValue = new EditText(this);
        altValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        altValue.setText(String.valueOf(device_alti_Value));
        alert.setView(altValue);

        alert.setPositiveButton("설정",new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int which) {
                                   try {
                                       // Empty or lone-"." input throws here, and the early return
                                       // leaves both the reference and the display unchanged.
                                       set_alti_Value = Double.valueOf(altValue.getText().toString());
                                   } catch (NumberFormatException e) {   // 빈 값이나 "." 은 기준값을 바꾸지 않음
                                       return;
                                   }
                                   // Entering 0 clears the reference, so the raw altitude is shown
                                   // exactly as NmeaUpdate would.
                                   if (set_alti_Value == 0d) {
                                       txtAlti.setText(String.format("%.3f", device_alti_Value) + " m" );
                                   } else {
                                       // For example, device 12.345 with reference 10 shows "2.345
                                       // ( 10.000 ) m"; later NmeaUpdate calls keep this format.
                                       txtAlti.setText(  String.format("%.3f", (device_alti_Value-set_alti_Value)) + " ( " + String.format("%.3f",set_alti_Value) + " ) m");
                                   }
                            }
                        });
        // Cancel resets the reference to 0 and restores the plain altitude display.
        alert.setNegativeButton("취소(0)",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                                set_alti_Value = 0;
                                                txtAlti.setText(String.format("%.3f", device_alti_Value) + " m" );
                                            }
                                        });
        alert.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_option,menu) ;
        return true ;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items start their activity and then still fall through to the superclass,
        // whose result is returned.
        switch (item.getItemId()) {
            case R.id.menu_About:
                   Intent intent = new Intent(this, AboutActivity.class);
                   startActivity(intent);
                   break ;
            case R.id.menu_Setting:
                Intent  intent1  = new Intent(this, SettingActivity.class);
                startActivity(intent1);
                break ;
        }
        return super.onOptionsItemSelected(item) ;
    }

    // 메인 앱 종료시
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
         show_ExitDialog();
        }
    };
    /**
     * Shared by the back callback and the exit button: "종료" calls app_finish, and "취소" only shows
     * a toast as the dialog closes.
     */
    private  void show_ExitDialog() {
        /* ① AlertDialog Builder 생성 ② Title/Message 설정 ③ 버튼 설정 */
        AlertDialog.Builder msgBuilder = new AlertDialog.Builder(this)
                                                        .setTitle("앱 종료")
                                                        .setMessage("MyGpsRtk 종료")
                                                        .setPositiveButton("종료", new DialogInterface.OnClickListener() {
                                                             @Override
                                                             public void onClick(DialogInterface dialog, int which) {
                                                                 app_finish();
                                                             }
                                                         })
                                                         .setNeutralButton("취소", new DialogInterface.OnClickListener() {
                                                             @Override
                                                             public void onClick(DialogInterface dialog, int which) {
                                                                 Toast.makeText(MainActivity.this, "종료 취소 됨.", Toast.LENGTH_SHORT).show();
                                                             }
         });

         AlertDialog msgDlg = msgBuilder.create();
         msgDlg.show();
    }

    /**
     * Shuts down the mock provider before the process ends, then moves the task to the back,
     * removes it from recents, and kills the process.
     */
    public void app_finish() {
        if (mockGps != null) mockGps.shutdown();
        moveTaskToBack(true);  // 태스크를 백그라운드로 이동
        finishAndRemoveTask(); // 액티비티 종료 + 태스크 리스트에서 지우기
        android.os.Process.killProcess(android.os.Process.myPid());  // 앱 프로세스 종료
    }

    /**
     * Stores the default adapter in bluetoothAdapter, the field that the pairing check and the
     * receiver use.
     */
    public boolean bluetoothOn() {
         bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
             Toast.makeText(this, " *** 중요 : 핸드폰은 블루투스를 지원 하지 않음니다.", Toast.LENGTH_SHORT).show();
             return false ;
        } else if (bluetoothAdapter.isEnabled()) {  // 블루투스 켜져 있는지 체크
            return true ;
        } else {   /* 블루투스가 꺼져 있을 경우에는 블루투스 활성화 요청 메세지 보냄  */
            Intent intentBluetoothEnable = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intentBluetoothEnable, BT_REQUEST_ENABLE);  // Bluetooth Enable 켜기창 호출
            // The state receiver is registered only in this branch, which is why onDestroy
            // tolerates it being unregistered.
            IntentFilter BTIntent = new IntentFilter(bluetoothAdapter.ACTION_STATE_CHANGED) ;
            this.registerReceiver(mBroadCastReceiver, BTIntent);
            return true ;
        }
    }
    /**
     * Only shows a toast for each Bluetooth state change and does not change app state.
     */
    private final BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(bluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra yields ERROR, which matches no case, so nothing is shown.
                int btstate = intent.getIntExtra(bluetoothAdapter.EXTRA_STATE, bluetoothAdapter.ERROR);
                switch (btstate) {
                    case BluetoothAdapter.STATE_OFF:   //블루투스 상태변화 : 꺼짐
                        Toast.makeText(getApplicationContext(), "블루투스 종료중", Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF: //블루투스 상태변화 : 종료중
                        Toast.makeText(getApplicationContext(), "블루투스 끄기", Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothAdapter.STATE_ON://블루투스 상태변화 : 켜짐
                        Toast.makeText(getApplicationContext(), "블루투스 실행중", Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON://블루투스 상태변화 : 켜는 중
                        Toast.makeText(getApplicationContext(), "블루투스 켜기", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(mBroadCastReceiver);   // registered only while Bluetooth was off at start
        } catch (IllegalArgumentException notRegistered) {
        }
    }
    /**
     * Returns true when at least one bonded device exists; onCreate calls it only with a non-null,
     * enabled adapter.
     */
    private boolean isPairedBluetooth() {
         Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices() ;
         if ( pairedDevices.size() >0 ) { return true; }
         else { return false ;}
    }

    /**
     * Trims, appends and scrolls on the UI thread, so callers on any thread can log.
     */
    private void LogMessage(String m) {
        // The worker thread only posts to the UI thread, so callers on any thread can log.
        new Thread(new Runnable() {
            public void run() {
                runOnUiThread(new Runnable() {
                    int charCnt = 1000 ;
                    public void run() {
                        // Past 1000 characters the view keeps only the text after its last
                        // newline; for example, a 1200-character log ending in "abc" becomes "abc"
                        // before the new line is appended.
                        if (messageView.getText().length() > charCnt) {
                            String templog = messageView.getText().toString();
                            int tempi = templog.lastIndexOf("\n");
                            messageView.setText(templog.substring(tempi+1));
                        }
                        messageView.append("\n" +m);
                        scrollView.post(new Runnable() {   // after the appended line is laid out
                            public void run() { scrollView.fullScroll(ScrollView.FOCUS_DOWN); }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * Formats a fix into the status, coordinate, altitude and accuracy fields, with coordinates
     * shown to seven decimals.
     */
    private void NmeaUpdate(String stat,double  lat, double  lng, double  alt, double Accuracy ) {
        txtStat.setText(stat);
        txtLati.setText(String.format("%.7f",lat));
        txtLng.setText(String.format("%.7f",lng));
        // Locale.ROOT keeps a dot as the decimal separator, so parseDouble can read the rounded
        // text; for example, 12.34567 becomes 12.346.
        device_alti_Value = Double.parseDouble(String.format(Locale.ROOT, "%.3f",alt));
        if ( set_alti_Value == 0d) {
             txtAlti.setText(String.format("%.3f", device_alti_Value ) + " m" );
        }  else {
            txtAlti.setText( String.format("%.3f", (device_alti_Value - set_alti_Value )) + " ( " + String.format("%.3f",set_alti_Value) + " ) m" );
        }
        txtAcc.setText(String.format("%.3f",Accuracy) + " m" );

        // The mock provider receives the unrounded altitude, not the three-decimal display value.
        if (ismockLocation == true)  mockGps.pushLocation(lat, lng, alt, Accuracy);
    }

    /**
     * Applies the same mock-location guard as NmeaUpdate before pushing a fix.
     */
    private void MockLocation(double lat, double lon, double alt, double acc) {
            if (ismockLocation == true) {
                 mockGps.pushLocation(lat,lon,alt,acc);
            }

    }
}
