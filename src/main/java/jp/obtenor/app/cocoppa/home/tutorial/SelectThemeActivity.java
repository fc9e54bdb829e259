/*
 * An Activity with no code of its own, running only the platform's defaults.
 */
package jp.obtenor.app.cocoppa.home.tutorial;

import android.app.Activity;

public class SelectThemeActivity extends Activity {
}
