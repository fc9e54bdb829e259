package jp.obtenor.app.cocoppa.home.preferences.activity;

/**
 * The launcher's help screen, opened by the "setting_other" link: the app's help screen.
 */
public class HelpActivity extends jp.obtenor.app.cocoppa.shortcut.HelpActivity {
}
