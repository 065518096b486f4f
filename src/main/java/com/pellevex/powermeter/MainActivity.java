package com.pellevex.powermeter;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry screen. It runs three checks in a fixed order: permissions, then location, then bluetooth.
 * Each check may hand off to a system dialog, and the result callback re-enters the chain,
 * unless a permission was denied.
 * MyService is bound only after all three checks pass.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set in onCreate and used by the click listener, onBackPressed and BindService. It is null
     * until onCreate runs.
     */
    private MainActivity activity = null;

    private final String TAG = "MainActivity";

    /**
     * Both request codes lead back to checkAndRequestPermissions, so the chain repeats until
     * nothing is left to ask for or a permission is denied.
     */
    private final int REQUEST_PERMISSION = 1;
    private final int REQUEST_FUNCTION = 2;

    private Handler handler;
    private Messenger activityMessenger;
    private Messenger serviceMessenger;
    private ServiceConnection serviceConnection;
    private boolean serviceBound = false;

    public MainActivity() {

        // Make a handler for the messages from the service, unknown messages are only logged
        this.handler = new Handler(new Handler.Callback() {

            // Runs on the looper of the thread that built the activity. Returning false for
            // unknown codes leaves the message to the Handler's own handleMessage.
            @Override
            public boolean handleMessage(Message message) {

                switch (message.what) {

                    // Service side
                    case MyService.MSG_WHAT_SERVICE:

                        Log.d(TAG, "MSG_WHAT_SERVICE");

                        // MSG_WHAT_SERVICE is the reply to the handshake. Answering with
                        // MSG_WHAT_VOID makes the service clear its scan flag and stop scanning,
                        // so each new binding starts with no scan running.
                        SendMessage(MyService.MSG_WHAT_VOID, null);

                        return (true);

                    // Other
                    default:

                        Log.d(TAG, "MSG_WHAT_UNKNOWN");

                        return (false);
                }
            }
        });

        // Pass the handler to an activity messenger
        this.activityMessenger = new Messenger(this.handler);

        // By default, blank the service messenger
        this.serviceMessenger = null;

        // Make a service connection that relates to the service messenger
        this.serviceConnection = new ServiceConnection() {

            // The service can only talk back once it has replyTo. Until this handshake arrives,
            // the service has no messenger to reply on.
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                // Pass the service to a new service messenger
                serviceMessenger = new Messenger(service);

                // Build the message to send to the service
                Message message = Message.obtain();
                message.what = MyService.MSG_WHAT_ACTIVITY;
                message.replyTo = activityMessenger;

                try {

                    // Send the activity messenger to the service
                    serviceMessenger.send(message);

                } catch (RemoteException e) {

                    // If this send fails, the handshake is lost and no MSG_WHAT_SERVICE will
                    // arrive, but serviceMessenger stays set.
                    e.printStackTrace();
                }
            }

            // After this, SendMessage silently drops every message until the service connects
            // again.
            @Override
            public void onServiceDisconnected(ComponentName name) {

                // Blank the service messenger
                serviceMessenger = null;
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Must be assigned before any listener can fire or any check can call BindService.
        activity = this;

        // Configure the scan button
        ConstraintLayout clScanOfMain = findViewById(R.id.clScanOfMain);
        clScanOfMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Jump to the Activity list
                Intent intent = new Intent();
                // The list screen takes over and this screen finishes, so pressing back there does
                // not return here.
                intent.setClass(activity, ListActivity.class);
                startActivity(intent);

                // Close myself
                MainActivity.this.activity.finish();
            }
        });

        // Start to check necessary permissions
        checkAndRequestPermissions();
    }

    // Check and request some necessary permissions
    private void checkAndRequestPermissions() {

        // Check if some necessary permissions are granted
        if (RequirePermissions()) {

            // Will continue after the approval of permission requests
            return;
        }

        // Check if the location service is enabled
        if (EnableLocation()) {

            // Will continue after the approval of location request
            return;
        }

        // Check if the bluetooth is enabled
        if (EnableBluetooth()) {

            // Will continue after the approval of bluetooth request
            return;
        }

        // Bind the service, use "BIND AUTO CREATE"
        BindService();
    }

    // Override the default behaviour when pressing the back button
    @Override
    public void onBackPressed() {

        // Close myself
        activity.finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            // Handle the permission request result
            case REQUEST_PERMISSION:

                // The chain runs again only when every permission was granted. A denial, or a
                // request cut short with no results, ends it here, since asking again would come
                // back denied at once and loop.
                boolean granted = (grantResults.length > 0);
                for (int result : grantResults) {
                    granted &= (result == PackageManager.PERMISSION_GRANTED);
                }
                if (granted) {
                    checkAndRequestPermissions();
                }

                break;

            default:

                Log.d(TAG, "REQUEST_UNKNOWN");

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // Handle the function request result
            case REQUEST_FUNCTION:

                // resultCode is ignored here. Re-running the chain reads the real location and
                // bluetooth state instead.
                checkAndRequestPermissions();

                break;

            default:

                Log.d(TAG, "UNKNOWN REQUEST CODE");

                break;
        }
    }

    // Check and request necessary permissions for bluetooth scan
    private boolean RequirePermissions() {

        // Create list to store the permissions we need but not granted yet
        List<String> permissionsNeeded = new ArrayList<>();

        // Check permissions on android 12 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            // Check the scan permission, and push it to the list if it's not granted
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                // From Android 12 on, BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime
                // permissions. On older versions they are not requested.
                permissionsNeeded.add(Manifest.permission.BLUETOOTH_SCAN);
            }

            // Check the connect permission, and push it to the list if it's not granted
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.BLUETOOTH_CONNECT);
            }
        }

        // Check the location permission, and push it to the list if it's not granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Fine location is requested on every version, including Android 12 and above.
            permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // Check if there is anything need to apply
        if (!permissionsNeeded.isEmpty()) {

            // Apply for the permissions
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[0]), REQUEST_PERMISSION);

            // Ignore the following steps (wait the permission approvals)
            return (true);
        }

        // Nothing to do
        return (false);
    }

    // Check and set the location
    private boolean EnableLocation() {

        // Get location manager and check GPS is available
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only the GPS provider is tested, so location that runs only on the network provider
        // still counts as off.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            // Jump to GPS enable setting
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Returning true stops the chain. onActivityResult with REQUEST_FUNCTION restarts it
            // after the settings screen closes.
            startActivityForResult(intent, REQUEST_FUNCTION);

            // Ignore the following steps (wait the setting)
            return (true);
        }

        // Nothing to do
        return (false);
    }

    // Check and enable the bluetooth
    private boolean EnableBluetooth() {

        // Get bluetooth adapter, refer to the Android framework
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Bluetooth exists
        if (bluetoothAdapter != null) {

            // Bluetooth already enable
            if (bluetoothAdapter.isEnabled()) {

                // Nothing to do
                return (false);
            }
        }

        // Jump the Bluetooth enable setting
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // Reached whenever the adapter is missing or disabled. The chain continues in
        // onActivityResult.
        startActivityForResult(intent, REQUEST_FUNCTION);

        // Ignore the following steps (wait the setting)
        return (true);
    }

    // Bind to the service
    private void BindService() {

        // Build the service intent
        Intent intent = new Intent(activity, MyService.class);

        // Bind the service, use "BIND AUTO CREATE"
        bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
        this.serviceBound = true;
    }

    // Unbind the service when this screen ends, so a finished or rotated screen leaks no binding
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.serviceBound) {
            unbindService(this.serviceConnection);
        }
    }

    // Send the message to the service
    private void SendMessage(int what, Object object) {

        // Verify the service messenger
        if (this.serviceMessenger == null) {

            // Blank messenger leads to blank link between activity and service, nothing to do
            return;

        } else {

            // Build a message
            Message message = Message.obtain();

            // Set the message
            message.what = what;
            message.obj = object;

            try {

                // Send the message to the service
                this.serviceMessenger.send(message);

            } catch (RemoteException e) {

                // A failed send is only printed. The message is not retried.
                e.printStackTrace();
            }
        }
    }
}
