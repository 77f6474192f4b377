/*
 * Shows a fixed about screen: it builds several lines of app and contact details into one text
 * view and sets the action bar title. Both the back gesture and the on-screen button just finish
 * this activity, which returns to the screen that started it.
 */
package kr.co.zalderex.mygpsrtk;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

public class AboutActivity extends AppCompatActivity {
    /**
     * Registered in onCreate against this activity's lifecycle, so a back press closes the about
     * screen.
     */
    OnBackPressedCallback callback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            finish();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getSupportActionBar().setTitle("MyGpsRtk ==> About");

        getOnBackPressedDispatcher().addCallback(this,callback);
        TextView textView = findViewById(R.id.txt_About) ;
        // Lines are separated by "\n\r" pairs, and the doubled pairs leave a blank line between
        // entries.
        String txt = " \n\r " ;
        txt += " 상호 : (주)예시상사  \n\r\n\r" ;
        txt += " 인터넷  : http://www.company.example \n\r\n\r" ;
        txt += " 사용법  : https://youtube.com/@sample-channel \n\r\n\r" ;
        txt += " 개발자  : http://cafe.daum.net/SampleCafe \n\r\n\r" ;
        txt += " Version  : 3.1.2 \n\r\n\r" ;
        txt += " Sdk Version : Android 10(API 29) 이상  \n\r\n\r" ;
        textView.setText(txt);

        Button  btn_about = findViewById(R.id.btn_about) ;
        btn_about.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
