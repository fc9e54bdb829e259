/*
 * Shows a preview icon and label styled from the saved icon settings, for either the home screen
 * or the drawer. Tapping a row opens a size, text size or colour dialog. refreshViews reads the
 * matching settings afresh each time it runs and applies them to the preview; onCreate calls it
 * once after the views are found.
 */
package jp.obtenor.app.cocoppa.home.preferences.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs.Settings.HomeScreenSettings;
import jp.obtenor.app.cocoppa.home.preferences.dialog.ColorPickerDialog;
import jp.obtenor.app.cocoppa.home.preferences.dialog.IconSizeDialog;
import jp.obtenor.app.cocoppa.home.preferences.dialog.TextSizeDialog;
import jp.obtenor.app.cocoppa.home.widget.SquareLayout;

/**
 * Icon size, label size and label colour of the home screen (key_is_workspace true) or of the
 * app drawer, with a preview icon and label. Each row opens its dialog, which saves the choice;
 * the preview is then drawn again from the saved settings.
 */
public class IconEditActivity extends Activity implements View.OnClickListener {

	public boolean isWorkspace;
	public SquareLayout iconPreview;
	public TextView iconLabel;
	public View colorPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra, the screen edits the home screen settings, not the drawer's.
		isWorkspace = getIntent().getBooleanExtra("key_is_workspace", true);
		setContentView(R.layout.activity_icon_edit);
		iconPreview = (SquareLayout) findViewById(R.id.icon_edit_preview);
		iconLabel = (TextView) findViewById(R.id.icon_edit_label);
		colorPanel = findViewById(R.id.icon_edit_color_panel);
		findViewById(R.id.icon_edit_size).setOnClickListener(this);
		findViewById(R.id.icon_edit_text_size).setOnClickListener(this);
		findViewById(R.id.icon_edit_text_color).setOnClickListener(this);
		refreshViews();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.icon_edit_size) {
			new IconSizeDialog().show(getFragmentManager(), "dialog");
		} else if (v.getId() == R.id.icon_edit_text_size) {
			new TextSizeDialog().show(getFragmentManager(), "dialog");
		} else {
			new ColorPickerDialog().show(getFragmentManager(), "dialog");
		}
	}

	public void refreshViews() {
		int size = isWorkspace ? HomeScreenSettings.getIconDimension(this)
				: HomeScreenSettings.getIconDimensionDrawer(this);
		// New params replace the preview's existing ones, making it a square of the stored pixel
		// size; any margins set on it in the layout are not kept.
		iconPreview.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		int color = isWorkspace ? HomeScreenSettings.getIconTextColor(this)
				: HomeScreenSettings.getIconTextColorDrawer(this);
		iconLabel.setTextColor(color);
		colorPanel.setBackgroundColor(color);
		// COMPLEX_UNIT_PX because the stored size is already in pixels; the default unit would
		// treat it as sp and scale it again.
		iconLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, isWorkspace ? HomeScreenSettings.getIconTextSize(this)
				: HomeScreenSettings.getIconTextSizeDrawer(this));
	}
}
