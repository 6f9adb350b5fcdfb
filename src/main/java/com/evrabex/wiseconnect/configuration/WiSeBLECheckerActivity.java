/*
 * Shows whether the phone can do three kinds of Bluetooth operation, each as a text plus either a
 * tick on the primary colour or a red cross, once Bluetooth is reported enabled. The check runs on
 * create and again on every resume, so coming back after turning Bluetooth on reveals the results.
 * A device without the Bluetooth LE feature gets crosses in all three rows; otherwise the
 * capability code from WiSeUtility decides only the advertise row. Continue returns RESULT_OK to
 * the caller and back returns RESULT_CANCELED.
 */
package com.evrabex.wiseconnect.configuration;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrabex.wiseconnect.R;
import com.evrabex.wiseconnect.utility.BleUtilis;
import com.evrabex.wiseconnect.utility.WiSeUtility;

/**
 * This class will check the phone ble capabilities.
 */
public class WiSeBLECheckerActivity extends AppCompatActivity {

    private TextView tv_classic, tv_connectable, tv_advertise;
    private ImageView iv_classic, iv_connectable, iv_advertise;
    Toolbar toolbar;
    Button continueButton;
    /**
     * Shared across instances and set through setPrimaryColor before launch. 0 counts as unset and
     * is replaced by colorPrimary on the first check, so a colour value of exactly 0 cannot be
     * chosen.
     */
    static int primaryColor = 0;

    public static void setPrimaryColor(int color) {
        primaryColor = color;
    }

    LinearLayout mainLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_checker);
        // init must run first, because enableBlueTooth and the listener below use the views it
        // looks up.
        init();
        enableBlueTooth();
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        enableBlueTooth();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * Shows the results 3000 ms after the call, on the looper of the thread that created the
     * Handler.
     */
    private void processTimer() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainLayout.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.VISIBLE);
                setPhoneCapability();
            }
        }, 3000);
    }

    private void enableBlueTooth() {
        BluetoothAdapter.getDefaultAdapter();
        // When Bluetooth is off nothing changes, so the layout and the continue button keep their
        // layout-defined visibility until a later resume finds Bluetooth on.
        if (BleUtilis.isBluetoothEnabled(this)) {
            mainLayout.setVisibility(View.VISIBLE);
            continueButton.setVisibility(View.VISIBLE);
            setPhoneCapability();
        }
    }

    private void setPhoneCapability() {
        int phoneCapability = WiSeUtility.getPhoneBleCapability(this);
        if (primaryColor == 0) {
            primaryColor = getResources().getColor(R.color.colorPrimary);
        }
        // Missing LE support overrides the capability code.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            processNotWorkingBle();
        } else if (phoneCapability == 2) {
            processWorkingAll(true);
        } else {
            processWorkingAll(false);
        }
    }

    private void processNotWorkingBle() {
        tv_classic.setText(getString(R.string.remote_operation_only));
        tv_connectable.setText(getString(R.string.not_support_connectable_operation));
        tv_advertise.setText(getString(R.string.not_support_advertise_operation));
        iv_classic.setImageResource(R.drawable.ic_clear);
        iv_classic.setBackgroundColor(Color.RED);
        iv_connectable.setImageResource(R.drawable.ic_clear);
        iv_connectable.setBackgroundColor(Color.RED);
        iv_advertise.setImageResource(R.drawable.ic_clear);
        iv_advertise.setBackgroundColor(Color.RED);
    }

    /**
     * Always ticks the first two rows; when advertiseSupported is false, the advertise row's text,
     * icon and colour are all replaced by the unsupported versions.
     */
    private void processWorkingAll(boolean advertiseSupported) {
        tv_classic.setText(getString(R.string.remote_operation));
        tv_connectable.setText(getString(R.string.connectable_operation));
        tv_advertise.setText(getString(R.string.advertise_operation));
        iv_classic.setImageResource(R.drawable.ic_done);
        iv_classic.setBackgroundColor(primaryColor);
        iv_connectable.setImageResource(R.drawable.ic_done);
        iv_connectable.setBackgroundColor(primaryColor);
        if (advertiseSupported) {
            iv_advertise.setImageResource(R.drawable.ic_done);
            iv_advertise.setBackgroundColor(primaryColor);
        } else {
            tv_advertise.setText(getString(R.string.not_support_advertise_operation));
            iv_advertise.setImageResource(R.drawable.ic_clear);
            iv_advertise.setBackgroundColor(Color.RED);
        }
    }

    private void init() {
        tv_classic = (TextView) findViewById(R.id.tv_classic);
        tv_connectable = (TextView) findViewById(R.id.tv_connectable);
        tv_advertise = (TextView) findViewById(R.id.tv_advertise);
        iv_classic = (ImageView) findViewById(R.id.iv_classic);
        continueButton = (Button) findViewById(R.id.btn_continue);
        iv_connectable = (ImageView) findViewById(R.id.iv_connectable);
        iv_advertise = (ImageView) findViewById(R.id.iv_advertise);
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorToolbar));
        toolbar.setTitleTextColor(Color.WHITE);
    }
}
