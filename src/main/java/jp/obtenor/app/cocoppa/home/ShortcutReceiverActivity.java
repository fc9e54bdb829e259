/*
 * Receives a request to add a shortcut and finishes at once. On Android O and later, a pin request
 * in the intent is accepted, and the shortcut is added when this app holds shortcut host
 * permission; other intents go to InstallShortcutReceiver's older path.
 */
package jp.obtenor.app.cocoppa.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class ShortcutReceiverActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent testIntent = getIntent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final LauncherApps.PinItemRequest pinItemRequest = testIntent.getParcelableExtra(
                    LauncherApps.EXTRA_PIN_ITEM_REQUEST);
            if (pinItemRequest != null) {
                installPinnedShortcut(pinItemRequest);
                finish();
                return;
            }
        }

        // compatibility
        InstallShortcutReceiver.processIntent(this, testIntent);
        finish();
    }

    /**
     * A request without shortcut info returns without being accepted. The request is accepted
     * before the permission check, so it is accepted even when the shortcut is not added.
     */
    private void installPinnedShortcut(LauncherApps.PinItemRequest pinItemRequest) {
        final ShortcutInfo shortcutInfo = pinItemRequest.getShortcutInfo();
        if (shortcutInfo == null)
            return;
        pinItemRequest.accept();

        LauncherApps launcherApps = (LauncherApps) getSystemService(Context.LAUNCHER_APPS_SERVICE);
        if (launcherApps.hasShortcutHostPermission()) {
            InstallShortcutReceiver.addShortcut(this, shortcutInfo);
        }
    }

}
