/*
 * Shows a full-screen switch tied to the shake preference. It starts at the stored value, and each
 * flip is written straight back through Constant, with no separate save step.
 */
package com.tormerex.mp3musicplayer;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.tormerex.mp3musicplayer.utils.Constant;

/**
 * Turns "shake to change song" on and off.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.setting_activity);

        SwitchCompat switchShake = findViewById(R.id.switchShake);
        // The value is set before the listener is attached, so loading it does not write the same
        // value back.
        switchShake.setChecked(Constant.getShakeOnOff(this));
        switchShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Constant.setShakeOnOff(SettingActivity.this, isChecked);
            }
        });
    }
}
