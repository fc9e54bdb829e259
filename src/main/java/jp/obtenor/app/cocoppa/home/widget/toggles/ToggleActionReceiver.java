/*
 * Handles taps on the toggle notification. Each TOGGLE_INTENT_ACTION_ string selects one handler,
 * which flips Wi-Fi or Bluetooth, opens the alarm list, the camera or the theme viewer, or passes
 * the torch tap on as a TORCH_ACTION broadcast to NotificationTogglesService. The handlers that
 * open screens first close the notification shade. The alarm and camera handlers try a standard
 * intent before searching installed launchers by label.
 */
package jp.obtenor.app.cocoppa.home.widget.toggles;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiManager;
import android.provider.AlarmClock;
import android.provider.MediaStore;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.home.IntentUtil;
import jp.obtenor.app.cocoppa.home.Launcher;
import jp.obtenor.app.cocoppa.home.ThemerPrefs;

public class ToggleActionReceiver extends BroadcastReceiver {
	
	// Global bluetooth adapter
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Like bluetoothAdapter, this is looked up again on each toggle, so it carries nothing between
	 * broadcasts.
	 */
	private WifiManager wifiManager;
	
	/**
	 * Same string as NotificationTogglesService.TORCH_ACTION; the service's toggleReceiver listens
	 * for it.
	 */
	public final static String TORCH_ACTION          		= "jp.obtenor.app.cocoppa.home.notification_TORCH_ACTION";
    /**
     * These six actions are the ones NotificationTogglesService puts on its button PendingIntents.
     */
    public final static String TOGGLE_INTENT_ACTION_TORCH       = "jp.obtenor.app.cocoppa.home.notification_TOGGLE_INTENT_ACTION_TORCH";
    public final static String TOGGLE_INTENT_ACTION_BLUETOOTH   = "jp.obtenor.app.cocoppa.home.notification_TOGGLE_INTENT_ACTION_BLUETOOTH";
    public final static String TOGGLE_INTENT_ACTION_WIFI        = "jp.obtenor.app.cocoppa.home.notification_TOGGLE_INTENT_ACTION_WIFI";
    public final static String TOGGLE_INTENT_ACTION_CAMERA      = "jp.obtenor.app.cocoppa.home.notification_TOGGLE_INTENT_ACTION_CAMERA";
    public final static String TOGGLE_INTENT_ACTION_ALARM       = "jp.obtenor.app.cocoppa.home.notification_TOGGLE_INTENT_ACTION_ALARM";
    public final static String TOGGLE_INTENT_ACTION_THEMER      = "jp.obtenor.app.cocoppa.home.notification_TOGGLE_INTENT_ACTION_THEMER";
	
	@Override
	public void onReceive(Context context, Intent intent) {

        // An action that matches none of the six is ignored.
        String intentAction = intent.getAction();
        if (intentAction.equals(TOGGLE_INTENT_ACTION_TORCH)) {
            // toggle torch on/off
            sendTorchBroadcast(context);
        } else if (intentAction.equals(TOGGLE_INTENT_ACTION_BLUETOOTH)) {
            // toggles bluetooth on/off
            toggleBluetooth(context);
        } else if (intentAction.equals(TOGGLE_INTENT_ACTION_WIFI)) {
            // toggles wifi on/off
            toggleWifi(context);
        } else if (intentAction.equals(TOGGLE_INTENT_ACTION_ALARM)) {
            // open the alarm clock
            openAlarm(context);
        } else if (intentAction.equals(TOGGLE_INTENT_ACTION_CAMERA)) {
            // open the camera
            openCamera(context);
        } else if (intentAction.equals(TOGGLE_INTENT_ACTION_THEMER)) {
            // open theme view
            launchThemer(context);
        } 
	}
	
	private void launchThemer(Context context) {
		
		// Collapses the notification shade so the screen being opened is not left hidden behind
		// it.
		closeSystemDialogs(context);
		
        Intent themer = new Intent(context, Launcher.class);
        themer.putExtra("EXTRA_LAUNCH_TO_THEMEVIEWER", true);
        // The context here is not an activity, so starting an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        themer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(themer);
	}
	
	private void openCamera(Context context) {
		
		closeSystemDialogs(context);
		
		// check for mobile rom camera
		Intent camera = IntentUtil.resolveIntentActivity(context, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), false);
		
		// if no known camera from the android api's found, look for app with camera in name
		if (camera == null) {
			// Fallback: the first installed launcher whose label matches "camera" is used.
			ArrayList<ResolveInfo> cameras = IntentUtil.findLaunchersByLabel(context.getPackageManager(), new String[]{"camera"});
			// If no label matches, the bare ACTION_IMAGE_CAPTURE intent is tried anyway. When
			// nothing handles it, the ActivityNotFoundException is caught below.
			camera = cameras.size() > 0 ? IntentUtil.getLaunchIntent(context, cameras.get(0).activityInfo.packageName) : 
							new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		}
		
		if (camera != null) {
			camera.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			try {
				context.startActivity(camera);
			} catch (ActivityNotFoundException anf) {
				anf.printStackTrace();
			}
		}
	}
	
	private void openAlarm(Context context) {
		
		closeSystemDialogs(context);
		
		// check for mobile rom clock
		Intent clock = IntentUtil.resolveIntentActivity(context, new Intent(AlarmClock.ACTION_SHOW_ALARMS), false);
		
		// if no known clock from the android api's found, look for app by name
        if (clock == null) {
            ArrayList<ResolveInfo> clocks = IntentUtil.findLaunchersByLabel(context.getPackageManager(), new String[]{"clock", "alarm"});
            // This chain has no last fallback, so with no matching clock or alarm app the tap does
            // nothing.
            clock = clocks.size() > 0 ? IntentUtil.getLaunchIntent(context, clocks.get(0).activityInfo.packageName) : null;
        }
		
		if (clock != null) {
			clock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(clock);
		}
	}
	
	private void closeSystemDialogs(Context context) {
		
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
	
	/**
	 * Turn wifi off/on depending on state
	 */
	private void toggleWifi(Context context) {
		

        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            if (wifiManager.isWifiEnabled()) {
                // Inverts the current Wi-Fi state; the service hears the change through
                // WIFI_STATE_CHANGED_ACTION.
                wifiManager.setWifiEnabled(false);
            } else {
                wifiManager.setWifiEnabled(true);
            }
        }
	}
	
	/**
	 * Turn bluetooth off/on depending on state
	 */
	private void toggleBluetooth(Context context) {
		
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // no bluetooth adapter on this device
        if (bluetoothAdapter == null) {
            // With no adapter, the notification-bar setting is turned off and hideToggles is
            // called, and the method returns without toggling.
            ThemerPrefs.setNotificationBar(false);
            MyApplication.hideToggles();
            return;
        }

        // Toggle bluetooth on/off
        if (bluetoothAdapter.isEnabled()) 
        	bluetoothAdapter.disable();
        else 
        	bluetoothAdapter.enable();
	}
	
	/**
	 * Send the torch broadcast to turn the torch on or off
	 */
	private void sendTorchBroadcast(Context context) {
		
		// The broadcast has no target component. The service's toggleReceiver picks it up, and
		// that receiver is registered only when debugMode is on.
		context.sendBroadcast(new Intent(TORCH_ACTION));
	}
}
