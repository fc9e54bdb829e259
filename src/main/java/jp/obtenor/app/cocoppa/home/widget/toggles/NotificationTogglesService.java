/*
 * Keeps an ongoing, max-priority notification holding a row of toggle buttons (theme viewer,
 * Wi-Fi, alarm, Bluetooth, torch, camera), and drives the camera flash as a torch. Each button
 * fires a broadcast at ToggleActionReceiver. Wi-Fi, Bluetooth and next-alarm state changes, plus
 * the torch broadcast that receiver sends back, reach toggleReceiver, which rebuilds the whole
 * notification through updateNotification. Torch state lives in camera and torchOn, which
 * turnTorchOn and turnTorchOff set. The receiver and the notification are set up only when
 * MyApplication.debugMode is on, and onDestroy removes both under the same check.
 */
package jp.obtenor.app.cocoppa.home.widget.toggles;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;

public class NotificationTogglesService extends Service {

    /**
     * Set by turnTorchOn and cleared by turnTorchOff. updateNotification checks whether it is
     * non-null to choose the torch button's lit or dimmed look.
     */
    private Camera camera = null;
    /**
     * Decides which way toggleTorch goes. It becomes true only after the preview has started, so a
     * device without a flash, or a failed attempt, leaves it false and the next tap tries to turn
     * the torch on again.
     */
    private boolean torchOn = false;
    /**
     * onStartCommand can run many times for one service instance, so this flag keeps
     * toggleReceiver from being registered more than once.
     */
    private boolean receiverRegistered = false;
    
    /**
     * Holds the same string as ToggleActionReceiver.TORCH_ACTION, which lets a torch tap on the
     * notification reach this service's receiver.
     */
    public final static String TORCH_ACTION                   = "jp.obtenor.app.cocoppa.home.notification_TORCH_ACTION";
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Without debugMode the service stays sticky but registers nothing and posts no
		// notification.
		if (MyApplication.debugMode) {
	        // The filter is rebuilt on every start, but it is registered only on the first start.
	        IntentFilter toggleFilter = new IntentFilter();
	        toggleFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
	        toggleFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
	        toggleFilter.addAction(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED);
	        toggleFilter.addAction(TORCH_ACTION);
	        
	        if (!receiverRegistered) {
	            registerReceiver(toggleReceiver, toggleFilter);
	            receiverRegistered = true;
	        }

	        updateNotification();
		}
		
		// START_STICKY asks the system to recreate the service after it is killed. onStartCommand
		// then runs again and reposts the notification.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {

		getSharedPreferences(ThemerPrefs.getPrefsName(), Context.MODE_MULTI_PROCESS);
        
		if (MyApplication.debugMode) {
	        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	        // 801 is the id that updateNotification posts under, so this removes the toggle row.
	        notificationManager.cancel(801);
	        unregisterReceiver(toggleReceiver);
	    }
        
        // Releasing the camera turns the torch off and frees the camera for other apps.
        if (camera != null){
        	camera.release();
        }
        
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

    /**
     * Update the status notification with the current state of each toggle
     */
    private void updateNotification() {

        // A new RemoteViews is built on each call from the current device state. Posting it under
        // the same id replaces the earlier notification.
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_toggles);
        
        // the notification can't be swiped away (so essentially "sticky")
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.transparent).setContent(contentView).setOngoing(true).setPriority(NotificationCompat.PRIORITY_MAX);
            // Theme viewer
            Intent themerIntent = new Intent(this, ToggleActionReceiver.class);
            themerIntent.setAction(ToggleActionReceiver.TOGGLE_INTENT_ACTION_THEMER);
            // Several buttons share request code 0, but their intents differ by action, so their
            // PendingIntents stay distinct. FLAG_CANCEL_CURRENT replaces any earlier one with the
            // same action.
            contentView.setOnClickPendingIntent(R.id.btn_notification_toggle_settings_fl, PendingIntent.getBroadcast(this, 0, themerIntent, PendingIntent.FLAG_CANCEL_CURRENT));

            // Wifi
            Intent wifiIntent = new Intent(this, ToggleActionReceiver.class);
            wifiIntent.setAction(ToggleActionReceiver.TOGGLE_INTENT_ACTION_WIFI);
            contentView.setOnClickPendingIntent(R.id.btn_notification_toggle_wifi_fl, PendingIntent.getBroadcast(this, 0, wifiIntent, PendingIntent.FLAG_CANCEL_CURRENT));

            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            boolean wifiEnabled = wifiManager.isWifiEnabled();
            // Wi-Fi state is read only when the notification is built. WIFI_STATE_CHANGED_ACTION
            // in the receiver's filter triggers a rebuild once the state changes.
            contentView.setImageViewResource(R.id.btn_notification_toggle_wifi_img, wifiEnabled ? R.drawable.btn_notification_toggle_wifi : R.drawable.btn_notification_toggle_wifi_disable);
            contentView.setTextColor(R.id.btn_notification_toggle_wifi_txt, wifiEnabled ? this.getResources().getColor(R.color.white) : this.getResources().getColor(R.color.notification_toggle_disable_txt_color));

            // Alarm
            Intent alarmIntent = new Intent(this, ToggleActionReceiver.class);
            alarmIntent.setAction(ToggleActionReceiver.TOGGLE_INTENT_ACTION_ALARM);
            String alarmAlert = Settings.System.getString(getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
            // A null or empty next-alarm string counts as no alarm set and gets the dimmed look.
            contentView.setImageViewResource(R.id.btn_notification_toggle_alarm_img, TextUtils.isEmpty(alarmAlert) ? R.drawable.btn_notification_toggle_alarm_disable : R.drawable.btn_notification_toggle_alarm);
            contentView.setTextColor(R.id.btn_notification_toggle_alarm_txt, TextUtils.isEmpty(alarmAlert) ? this.getResources().getColor(R.color.notification_toggle_disable_txt_color) : this.getResources().getColor(R.color.white));
            contentView.setOnClickPendingIntent(R.id.btn_notification_toggle_alarm_fl, PendingIntent.getBroadcast(this, 2, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT));

            // Bluetooth
            Intent bluetoothIntent = new Intent(this, ToggleActionReceiver.class);
            bluetoothIntent.setAction(ToggleActionReceiver.TOGGLE_INTENT_ACTION_BLUETOOTH);
            contentView.setOnClickPendingIntent(R.id.btn_notification_toggle_bluetooth_fl, PendingIntent.getBroadcast(this, 0, bluetoothIntent, PendingIntent.FLAG_CANCEL_CURRENT));

            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A null default adapter means the device has no Bluetooth, so the button shows as
            // disabled.
            boolean bluetoothEnabled = (bluetoothAdapter != null) && bluetoothAdapter.isEnabled();
            contentView.setImageViewResource(R.id.btn_notification_toggle_bluetooth_img, bluetoothEnabled ? R.drawable.btn_notification_toggle_bluetooth : R.drawable.btn_notification_toggle_bluetooth_disable);
            contentView.setTextColor(R.id.btn_notification_toggle_bluetooth_txt, bluetoothEnabled ? this.getResources().getColor(R.color.white) : this.getResources().getColor(R.color.notification_toggle_disable_txt_color));

            // Toggle torch on/off
            Intent torchIntent = new Intent(this, ToggleActionReceiver.class);
            torchIntent.setAction(ToggleActionReceiver.TOGGLE_INTENT_ACTION_TORCH);
            contentView.setOnClickPendingIntent(R.id.btn_notification_toggle_toggle_torch_fl, PendingIntent.getBroadcast(this, 0, torchIntent, PendingIntent.FLAG_CANCEL_CURRENT));
            // The torch look follows whether camera is non-null, not torchOn.
            contentView.setImageViewResource(R.id.btn_notification_toggle_toggle_torch_img, camera != null ? R.drawable.btn_notification_toggle_torch : R.drawable.btn_notification_toggle_torch_disable);
            contentView.setTextColor(R.id.btn_notification_toggle_toggle_torch_txt, camera != null ? this.getResources().getColor(R.color.white) : this.getResources().getColor(R.color.notification_toggle_disable_txt_color));

            // Camera
            Intent cameraIntent = new Intent(this, ToggleActionReceiver.class);
            cameraIntent.setAction(ToggleActionReceiver.TOGGLE_INTENT_ACTION_CAMERA);
            // The camera button only launches something, so it gets no on/off styling.
            contentView.setOnClickPendingIntent(R.id.btn_notification_toggle_camera_fl, PendingIntent.getBroadcast(this, 1, cameraIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        
        // push notification
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        try {
        	// A failure while posting is printed rather than thrown, so it does not stop the
        	// service or the receiver.
        	notificationManager.notify(801, builder.build());
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }
    
    /**
     * Receiver that listens to the various toggle updates and update the notification
     */
    private final BroadcastReceiver toggleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        	// The torch is flipped before the rebuild so that the new notification shows the new
        	// torch state.
        	if(intent.getAction().equals(TORCH_ACTION))
        		toggleTorch();
            
            updateNotification();
        }
    };

    private void toggleTorch(){
		if (torchOn)
			turnTorchOff();
		else
			turnTorchOn();
    }
    
    public void turnTorchOn() {
        try {
            // Without a flash feature nothing happens, and both camera and torchOn stay unchanged.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                camera = Camera.open();
                Parameters p = camera.getParameters();
                p.setFlashMode(Parameters.FLASH_MODE_TORCH);
                camera.setParameters(p);

                // startPreview needs a preview target. An unattached SurfaceTexture serves as one,
                // so the flash stays lit with no visible preview.
                SurfaceTexture surface = new SurfaceTexture(0);
                camera.setPreviewTexture(surface);
                camera.startPreview();
                torchOn = true;
            }
        } catch (Exception ex) {
            Log.e("KeepService", "Exception turning torch on");
            // On failure the camera is released and nulled, so the notification shows the torch as
            // off and the next tap opens the camera afresh.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }
    
    public void turnTorchOff() {
        try {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                // The preview is stopped before release, and both fields are reset together
                // afterwards.
                camera.stopPreview();
                camera.release();
                camera = null;
                torchOn = false;
            }
        } catch (Exception ex) {
            Log.e("KeepService", "Exception turning torch off");
        } 
    }
}
