/*
 * Shows the badge settings screen with a live preview badge. onCreate sets up the action bar and
 * finds the views. It makes each picker row scroll the page to the top and open its dialog, then
 * calls loadSettings. loadSettings reads the stored BadgeSettings values into the public fields,
 * paints the picker buttons and calls applyBadgeStyle to build the preview. applyBadgeStyle
 * creates the badgeDrawable that setBackgroundColor, setStrokeColor and setStrokeWidth later
 * change in place, so those setters only work after loadSettings has run. Apart from
 * setStrokeWidth, the setters change only the preview and leave the fields as loaded.
 */
package jp.obtenor.app.cocoppa.home.preferences.activity;

import android.app.ActionBar;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.R;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.home.Utilities;
import jp.obtenor.app.cocoppa.home.preferences.LauncherPrefs.Settings.BadgeSettings;
import jp.obtenor.app.cocoppa.home.preferences.dialog.BadgeShapeDialog;
import jp.obtenor.app.cocoppa.home.preferences.dialog.BadgePositionDialog;
import jp.obtenor.app.cocoppa.home.preferences.dialog.BorderWidthDialog;
import jp.obtenor.app.cocoppa.home.preferences.dialog.ColorPickerDialog;
import jp.obtenor.app.cocoppa.home.widget.SquareLayout;

/**
 * バッジ設定画面を表示する。
 */
public class BadgeSettingActivity extends FragmentActivity {

	/**
	 * Every picker row scrolls this view back to its top before its dialog opens.
	 */
	private ScrollView scrollView;
	/** 形状 */
	public int shapeType;
	/**　表示位置 */
	public int styleType;
	/** 背景色 */
	public int backgroundColor;
	/** ボーダー色 */
	public int strokeColor;
	/** ボーダーの幅 */
	public int strokeWidth;
	/** テキスト色 */
	public int textColor;

	/** 形状設定ボタン */
	private SquareLayout shapeButton;
	/** 表示位置設定ボタン */
	private SquareLayout styleButton;
	/** 背景色設定ボタン */
	private SquareLayout colorButton;
	/** ボーダー色設定ボタン */
	private SquareLayout strokeColorButton;
	/** テキスト色設定ボタン */
	private SquareLayout textColorButton;
	/** ボーダーの幅設定値 */
	private TextView strokeWidthText;

	/** プレビュー用バッジ */
	public TextView previewBadge;

	/** badgeの描画変更用 */
	private GradientDrawable badgeDrawable;

	/**
	 * (非 Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature has to be requested before setContentView below, because Android
		// rejects requestFeature once content has been added.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		ActionBar actionBar = getActionBar();
		actionBar.setLogo(R.drawable.gcmintent_service_3);
		setContentView(R.layout.badge_setting_activity);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		// The inflated custom view carries the screen title, since the standard title is hidden
		// just above.
		View customView = LayoutInflater.from(this).inflate(R.layout.app_badge_setting_activity_3, null);
		TextView title = ((TextView) customView.findViewById(R.id.title));
		title.setText(R.string.badge_setting_activity_title);
		actionBar.setCustomView(customView);

		scrollView = (ScrollView) findViewById(R.id.scrollView);
		previewBadge = (TextView) findViewById(R.id.previewBadge);

		shapeButton = (SquareLayout) findViewById(R.id.shapePicker);
		styleButton = (SquareLayout) findViewById(R.id.stylePicker);
		colorButton = (SquareLayout) findViewById(R.id.colorPicker);
		strokeColorButton = (SquareLayout) findViewById(R.id.strokeColorPicker);
		textColorButton = (SquareLayout) findViewById(R.id.textColorPicker);
		strokeWidthText = (TextView) findViewById(R.id.strokeWidthText);

		findViewById(R.id.shapePickerLayout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollView.smoothScrollTo(0, 0);
				// Every dialog on this screen is shown with the same tag, "dialog".
				BadgeShapeDialog dialog = new BadgeShapeDialog();
				dialog.show(getFragmentManager(), "dialog");
			}
		});

		findViewById(R.id.stylePickerLayout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollView.smoothScrollTo(0, 0);
				BadgePositionDialog dialog = new BadgePositionDialog();
				dialog.show(getFragmentManager(), "dialog");
			}
		});
		findViewById(R.id.colorPickerLayout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollView.smoothScrollTo(0, 0);
				ColorPickerDialog dialog = new ColorPickerDialog();
				Bundle bundle = new Bundle();
				// The two flags tell ColorPickerDialog which color is being picked. This row sends
				// background true and text false, the text color row sends false and true, and the
				// border color row sends false for both.
				bundle.putBoolean("key_is_badgebg", true);
				bundle.putBoolean("key_is_textcolor", false);
				dialog.setArguments(bundle);
				dialog.show(getFragmentManager(), "dialog");
			}
		});
		findViewById(R.id.textColorPickerLayout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollView.smoothScrollTo(0, 0);
				ColorPickerDialog dialog = new ColorPickerDialog();
				Bundle bundle = new Bundle();
				bundle.putBoolean("key_is_badgebg", false);
				bundle.putBoolean("key_is_textcolor", true);
				dialog.setArguments(bundle);
				dialog.show(getFragmentManager(), "dialog");
			}
		});
		findViewById(R.id.strokeColorPickerLayout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollView.smoothScrollTo(0, 0);
				ColorPickerDialog dialog = new ColorPickerDialog();
				Bundle bundle = new Bundle();
				bundle.putBoolean("key_is_badgebg", false);
				bundle.putBoolean("key_is_textcolor", false);
				dialog.setArguments(bundle);
				dialog.show(getFragmentManager(), "dialog");
			}
		});

		findViewById(R.id.strokeWidthPickerLayout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollView.smoothScrollTo(0, 0);
				BorderWidthDialog dialog = new BorderWidthDialog();
				dialog.show(getFragmentManager(), "dialog");
			}
		});
		// Runs last because it writes into the button and preview views found above.
		loadSettings();
	}

	/**
	 * 設定を読み込む。
	 * 
	 */
	public void loadSettings() {
		// 形状
		shapeType = BadgeSettings.getBadgeShape(this);
		// Values 1 and 2 get their own button image and any other value falls back to a third.
		// applyBadgeStyle maps the same three cases to corner radii of 0, 10 dip and 3 dip.
		switch (shapeType) {
			case 1:
				shapeButton.setBackgroundResource(R.drawable.badge_setting_activity_shape_button_3);
				break;
			case 2:
				shapeButton.setBackgroundResource(R.drawable.badge_setting_activity_shape_button);
				break;
			default:
				shapeButton.setBackgroundResource(R.drawable.badge_setting_activity_shape_button_2);
				break;
		}

		// 表示位置
		styleType = BadgeSettings.getBadgePosition(this);
		// Positions 0 to 2 each get an image and any other value uses the fourth. applyBadgeStyle
		// turns the same values into bottom-right, top-right, bottom-left and top-left placement.
		switch (styleType) {
			case 0:
				styleButton.setBackgroundResource(R.drawable.badge_setting_activity_style_button_2);
				break;
			case 1:
				styleButton.setBackgroundResource(R.drawable.badge_setting_activity_style_button_4);
				break;
			case 2:
				styleButton.setBackgroundResource(R.drawable.badge_setting_activity_style_button);
				break;
			default:
				styleButton.setBackgroundResource(R.drawable.badge_setting_activity_style_button_3);
				break;
		}

		backgroundColor = BadgeSettings.getBadgeBgColor(this);
		strokeColor = BadgeSettings.getBadgeBorderColor(this);
		strokeWidth = BadgeSettings.getBadgeBorderWidth(this);
		textColor = BadgeSettings.getBadgeTextColor(this);

		// The three color buttons show the chosen colors as their own backgrounds, while
		// applyBadgeStyle shows the border width as text.
		colorButton.setBackgroundColor(backgroundColor);
		strokeColorButton.setBackgroundColor(strokeColor);
		textColorButton.setBackgroundColor(textColor);
		// Must follow the reads above, because applyBadgeStyle builds the preview from these
		// fields.
		applyBadgeStyle();
	}

	/**
	 * バッジデザイン設定画面に設定を適用する。
	 * 
	 */
	public void applyBadgeStyle() {
		final int[] rules;
		final int radius;
		// Picks two RelativeLayout rules from styleType. For example, 1 gives ALIGN_TOP and
		// ALIGN_RIGHT, which pins the preview to the top-right corner of the
		// badge_setting_activity view.
		switch (styleType) {
			case 0:
				rules= new int[] {RelativeLayout.ALIGN_BOTTOM, RelativeLayout.ALIGN_RIGHT};
				break;
			case 1:
				rules= new int[] {RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_RIGHT};
				break;
			case 2:
				rules= new int[] {RelativeLayout.ALIGN_BOTTOM, RelativeLayout.ALIGN_LEFT};
				break;
			default:
				rules= new int[] {RelativeLayout.ALIGN_TOP, RelativeLayout.ALIGN_LEFT};
				break;
		}
		// shapeType 1 gives square corners, 2 gives a 10 dip radius and any other value gives 3
		// dip, each passed through Utilities.dipToPixels.
		switch (shapeType) {
			case 1:
				radius = 0;
				break;
			case 2:
				radius = Utilities.dipToPixels(getResources(), 10);
				break;
			default:
				radius = Utilities.dipToPixels(getResources(), 3);
				break;
		}
		// A new drawable is built on every call and kept in badgeDrawable, so the setters below
		// change the one the preview is showing.
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(backgroundColor);
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(radius);
		// A width of 0 or less leaves the badge without a border.
		if (strokeWidth > 0) {
			drawable.setStroke(strokeWidth, strokeColor);
		}
		badgeDrawable = drawable;

		// Fresh params drop any rules set by a previous call, so only the two new alignments
		// apply.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(rules[0], R.id.badge_setting_activity);
		params.addRule(rules[1], R.id.badge_setting_activity);
		previewBadge.setLayoutParams(params);
		previewBadge.setBackground(drawable);
		previewBadge.setTextColor(textColor);
		// Shows the width as a bare number, such as "2" for a width of 2.
		strokeWidthText.setText(String.valueOf(strokeWidth));
	}

	/**
	 * プレビュー用バッジの背景色を変更する。
	 * 
	 * @param color 変更後の色
	 */
	public void setBackgroundColor(int color) {
		// Changes the shared drawable in place and leaves the backgroundColor field at its loaded
		// value. badgeDrawable stays null until applyBadgeStyle has run.
		badgeDrawable.setColor(color);
		previewBadge.setBackground(badgeDrawable);
	}

	/**
	 * プレビュー用バッジの枠線色を変更する。
	 * 
	 * @param color 変更後の色
	 */
	public void setStrokeColor(int color) {
		// With no border width the color is ignored and the preview stays borderless.
		if (strokeWidth > 0) {
			badgeDrawable.setStroke(strokeWidth, color);
			previewBadge.setBackground(badgeDrawable);
		}
	}

	/**
	 * プレビュー用バッジのテキスト色を変更する。
	 * 
	 * @param color 変更後の色
	 */
	public void setTextColor(int color) {
		// Only the preview text changes; the textColor field keeps its loaded value.
		previewBadge.setTextColor(color);
	}

	/**
	 * プレビュー用バッジの枠線幅を変更する。
	 * 
	 * @param width 変更後の幅
	 */
	public void setStrokeWidth(int width) {
		// Updates the field, then restrokes with the strokeColor field as loaded by loadSettings,
		// since setStrokeColor leaves that field unchanged.
		strokeWidth = width;
		badgeDrawable.setStroke(strokeWidth, strokeColor);
		previewBadge.setBackground(badgeDrawable);
	}

	/**
	 * (非 Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret= false;
		switch (item.getItemId()) {
			// The home item is the up arrow enabled in onCreate and closes the screen; every other
			// item goes to the superclass.
			case android.R.id.home:
				finish();
				ret= true;
				break;
			default :
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}
	

}
