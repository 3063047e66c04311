/*
 * Screen that shows the connection and battery state of a Sentinel device and takes the user
 * through Bluetooth permissions and turning Bluetooth on, after which a background SentinelService
 * does the connecting. The Connect button and the first onResume start a chain through
 * ActivitySentinelPermissionsDispatcher. BLUETOOTH_CONNECT leads to
 * askForEnablingBluetoothAndPermissionIfNecessary, ACCESS_FINE_LOCATION leads to StepOne, and
 * BLUETOOTH_SCAN leads to StepTwo. StepTwo either asks the system to enable Bluetooth or starts or
 * notifies the service. This screen talks to the service over the default EventBus, posting state,
 * battery and permission-done messages and receiving status and battery messages, but only between
 * onStart and onStop while it is registered.
 */
package com.evmebex.activities;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evmebex.PreferencesManager;
import com.evmebex.R;
import com.evmebex.events.MessageBTPermissionDone;
import com.evmebex.events.MessageCurveWarning;
import com.evmebex.events.MessageSentineGetState;
import com.evmebex.events.MessageSentinelBattery;
import com.evmebex.events.MessageSentinelGetBattery;
import com.evmebex.events.MessageSentinelStatus;
import com.evmebex.services.SentinelService;
import com.evmebex.utils.AnalyticsUtils;
import com.evmebex.utils.Utils;
import com.evmebex.utils.UtilsBatterySentinel;
import com.evmebex.utils.UtilsFont;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivitySentinel extends AppCompatActivity {

    /**
     * Battery row: hidden by a not-connected status and shown only when a battery message arrives.
     */
    LinearLayout layoutSentinelBattery;
    TextView textConnectionStatus, textBattery;
    ImageView imageSentinelProduct, imageBattery, imageConnection;
    Button buttonSentinelBuyNow;
    AppCompatImageButton buttonTestSentinel;
    Button buttonSentinelConnect;
    /**
     * Request code for the system enable-Bluetooth dialog; onActivityResult matches on it, and it
     * differs from the dispatcher's permission codes 2, 3 and 4.
     */
    int REQUEST_ENABLE_BT = 352;

    /**
     * Set to false on the first onResume so the fade-in plays once per instance; a recreated
     * activity starts with true again and fades in anew.
     */
    boolean isFirstResumeForAnimation = true;
    /**
     * Guards the automatic permission prompt in onResume so it runs on the first resume of this
     * instance only; coming back from other screens does not prompt again.
     */
    boolean isFirstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sentinel);
        AnalyticsUtils.logEventParameterless(this, "sentinel_settings_oncreate");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        UtilsFont.setTitleActivity(this, getString(R.string.title_sentinel_configuration));

        layoutSentinelBattery = findViewById(R.id.layoutSentinelBattery);
        textConnectionStatus = findViewById(R.id.textSentinelConnectionInfo);
        textBattery = findViewById(R.id.textSentinelBattery);
        imageSentinelProduct = findViewById(R.id.imageSentinelProduct);
        imageBattery = findViewById(R.id.imageSentinelBattery);
        imageConnection = findViewById(R.id.imageSentinelConnectionInfo);
        buttonSentinelBuyNow = findViewById(R.id.buttonSentinelBuyNow);
        buttonSentinelBuyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getResources().getString(R.string.link_sentinel_buy_now)));
                startActivity(intent);
                AnalyticsUtils.logEventParameterless(ActivitySentinel.this, "click_buy_now_sentinel");
            }
        });

        buttonTestSentinel = findViewById(R.id.buttonTestSentinel);
        buttonSentinelConnect = findViewById(R.id.buttonSentinelConnect);

        // Posts a curve warning with force set to true, leaving its handling to whatever
        // subscribes to that message on the event bus.
        buttonTestSentinel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageCurveWarning curveWarning = new MessageCurveWarning();
                curveWarning.force = true;
                EventBus.getDefault().post(curveWarning);
            }
        });

        buttonSentinelConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the chain at its first step, so each tap rechecks BLUETOOTH_CONNECT, then
                // fine location, then scan before anything connects.
                ActivitySentinelPermissionsDispatcher.askForEnablingBluetoothAndPermissionIfNecessaryWithPermissionCheck(ActivitySentinel.this);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("Motobit", "onResume");

        // Any exception thrown while starting the service is caught and ignored, so the rest of
        // onResume still runs.
        if (!Utils.isMyServiceRunning(SentinelService.class, this)) {
            try {
                SentinelService.startService(this);
            } catch (Exception e) {

            }
        }
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean blEnabled = mBluetoothAdapter.isEnabled();


        boolean hasBluScanPermission = SentinelService.hasBluetoothScanPermission(this);
        // check if we have permission to scan, possibly send
        if (hasBluScanPermission && blEnabled) {
            // A status reply, if the service posts one, reaches onMessageStatus because
            // registration in onStart always precedes onResume.
            MessageSentineGetState messageSentineGetState = new MessageSentineGetState();
            EventBus.getDefault().post(messageSentineGetState);
        }

        if (isFirstResumeForAnimation) {
            isFirstResumeForAnimation = false;
            // Fades the product image from transparent to opaque over 1200 ms after a 200 ms
            // delay; fillAfter keeps it opaque once the animation ends.
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(1200);
            animation.setStartOffset(200);
            animation.setFillAfter(true);
            imageSentinelProduct.startAnimation(animation);
        }

        if (isFirstResume) {
            isFirstResume = false;

            // Below Android 12 (S) the Bluetooth connect and scan runtime permissions do not
            // exist, so the chain is skipped and StepTwo goes straight to the Bluetooth-enabled
            // check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                askForEnablingBluetoothAndPermissionIfNecessaryStepTwo();

            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                // Already granted: the connect gate passes at once and the chain moves on to
                // location and scan.
                ActivitySentinelPermissionsDispatcher.askForEnablingBluetoothAndPermissionIfNecessaryWithPermissionCheck(ActivitySentinel.this);

            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.BLUETOOTH_CONNECT)) {
                // The platform reports the user denied before but may still be asked, so the
                // request is made again.
                ActivitySentinelPermissionsDispatcher.askForEnablingBluetoothAndPermissionIfNecessaryWithPermissionCheck(ActivitySentinel.this);

            } else {
                // Neither granted nor rationale means either a first request or a permanent
                // denial, which the platform does not tell apart; the stored flag lets this branch
                // prompt only once, and later attempts rely on the Connect button.
                if (!PreferencesManager.getInstance(this).getBluetoothPermissionAskedBefore()) {
                    PreferencesManager.getInstance(this).setBluetoothPermissionAskedBefore(true);
                    ActivitySentinelPermissionsDispatcher.askForEnablingBluetoothAndPermissionIfNecessaryWithPermissionCheck(ActivitySentinel.this);
                }
            }
        }

    }


    /**
     * Runs once BLUETOOTH_CONNECT is held, either straight from the dispatcher check or from its
     * permission callback, and moves on to the fine-location gate.
     */
    public void askForEnablingBluetoothAndPermissionIfNecessary() {
        Log.e("Motobit", "Permission BT Connect given, now checking for Scan");

        ActivitySentinelPermissionsDispatcher.askForEnablingBluetoothAndPermissionIfNecessaryStepOneWithPermissionCheck(ActivitySentinel.this);

    }

    /**
     * Runs once ACCESS_FINE_LOCATION is held and moves on to the BLUETOOTH_SCAN gate.
     */
    public void askForEnablingBluetoothAndPermissionIfNecessaryStepOne() {
        Log.e("Motobit", "ask for background location BT");
        ActivitySentinelPermissionsDispatcher.askForEnablingBluetoothAndPermissionIfNecessaryStepTwoWithPermissionCheck(ActivitySentinel.this);
    }


    /**
     * Last step, also called directly before Android 12: if Bluetooth is off, the enable dialog
     * opens and its outcome arrives in onActivityResult; if it is on, the service is started or
     * notified.
     */
    public void askForEnablingBluetoothAndPermissionIfNecessaryStepTwo() {
        Log.e("Motobit", "Permission BT Scan given, now trying to connect");
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        boolean blEnabled = mBluetoothAdapter.isEnabled();
        if (!blEnabled) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            tryToConnectToSentinel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher continues the chain only when the results report the permission granted;
        // a denial ends the chain without any message to the user.
        ActivitySentinelPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Motobit", "onActivityResult");
        // MessageBTPermissionDone is posted whatever resultCode says, so subscribers learn the
        // dialog closed even if the user refused to turn Bluetooth on.
        if (requestCode == REQUEST_ENABLE_BT) {
            Log.e("Motobit", "onActivityResult: sen MessageBTPermissionDone");
            MessageBTPermissionDone messageBTPermissionDone = new MessageBTPermissionDone();
            EventBus.getDefault().post(messageBTPermissionDone);
        }
    }

    /**
     * When the service is not running, starting it is the connection attempt; when it runs,
     * MessageBTPermissionDone is posted instead, the same message onActivityResult sends after the
     * enable dialog.
     */
    private void tryToConnectToSentinel() {
        Log.e("Motobit", "Try to connect to Sentinel");
        if (!Utils.isMyServiceRunning(SentinelService.class, this)) {
            Log.e("Motobit", "tryToConnectToSentinel, startService");
            SentinelService.startService(this);
        } else {
            MessageBTPermissionDone messageBTPermissionDone = new MessageBTPermissionDone();
            EventBus.getDefault().post(messageBTPermissionDone);
            Log.e("Motobit", "tryToConnectToSentinel, service already running, doing nothing");
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits event delivery to the visible
        // period, so the subscribers never update a stopped screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Delivered on the main thread, so views are touched directly. A fully connected status
     * requests the battery level, which fills the battery row through onMessageBattery, and
     * disables Connect; any other status re-enables Connect, tints the icon red and hides the
     * battery row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageStatus(MessageSentinelStatus msg) {
        Log.e("Motobit", "FragmentRideLive: onMessageSentinelStatus");
        if (msg.fullyConnected) {
            MessageSentinelGetBattery messageSentinelGetBattery = new MessageSentinelGetBattery();
            EventBus.getDefault().post(messageSentinelGetBattery);
            textConnectionStatus.setText(R.string.sentinel_connected);
            buttonSentinelConnect.setEnabled(false);
            imageConnection.setColorFilter(ContextCompat.getColor(this, R.color.clustering_green), PorterDuff.Mode.SRC_IN);
        } else {
            textConnectionStatus.setText(R.string.sentinel_not_connected);
            buttonSentinelConnect.setEnabled(true);
            imageConnection.setColorFilter(ContextCompat.getColor(this, R.color.red_not_connected), PorterDuff.Mode.SRC_IN);
            layoutSentinelBattery.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageBattery(MessageSentinelBattery msg) {
        Log.e("Motobit", "FragmentRideLive: onMessageSentinelBattery");

        int imageID = UtilsBatterySentinel.getDrawableID(msg);
        // The (int) cast drops any fractional part, so 87.9 is shown as 87%.
        int perCent = (int) UtilsBatterySentinel.getPercent(msg);

        imageBattery.setImageResource(imageID);
        textBattery.setText(perCent + "%");

        // The only place the battery row is made visible; a later not-connected status hides it
        // again.
        layoutSentinelBattery.setVisibility(View.VISIBLE);

    }
}
