/*
 * A compound text field that inflates one of two layouts into itself and wraps an EditText with an
 * optional leading icon and a clear button. Settings come from XML attributes, or defaults, and
 * are applied in initViews. An internal TextWatcher shows the clear button and widens the right
 * padding while there is text, hides the hint while typing, and forwards every text callback to an
 * optional TextListener. Pressing the clear button empties the field and then notifies an optional
 * ClearListener.
 */
package jp.obtenor.app.cocoppa.home.themestore;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import jp.obtenor.app.cocoppa.R;

public class CocoPPaEditText extends FrameLayout {
	/**
	 * Receives the three TextWatcher callbacks unchanged, after the built-in clear-button and hint
	 * handling for onTextChanged.
	 */
	public interface TextListener {
		public void onTextChanged(CharSequence charSequence, int start,
				int before, int count);

		public void onAfterTextChanged(Editable editable);

		public void onBeforeTextChanged(CharSequence charSequence, int start,
				int before, int count);
	}

	/**
	 * Called after the clear button has emptied the field.
	 */
	public interface ClearListener {
		public void onClear();
	}

	private LayoutInflater inflater;
	private EditText editText;
	private ImageView iconView;
	private ImageButton clearButton;
	private TextListener textListener;
	private ClearListener clearListener;
	private int inputType;
	/**
	 * Hint that the watcher restores whenever the field becomes empty; only the constructors and
	 * setHint(int) update it.
	 */
	private String hintText = "";
	private int maxLength;
	private int imeOptions;
	private int iconResId = -1;
	/**
	 * -1 selects notification_edittext; any other value selects notification_edittext2.
	 */
	private int layoutStyle = -1;
	private Context context;

	public CocoPPaEditText(Context c) {
		super(c);
		context = c;
		initViews();
	}

	public CocoPPaEditText(Context c, AttributeSet attrs) {
		super(c, attrs);
		this.context = c;

		// Attributes are read by index: 0 hint, 1 input type, 2 IME option, 3 max length, 4 icon
		// resource, 5 layout style. hintText is null when the attribute is absent.
		TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.CocoPPaEditText);
		hintText = a.getString(0);
		inputType = a.getInt(1, 0);
		// The default 10 matches no case in setImeOptions, so it falls through to
		// IME_ACTION_UNSPECIFIED.
		imeOptions = a.getInt(2, 10);
		maxLength = a.getInt(3, 2000);
		iconResId = a.getResourceId(4, -1);
		layoutStyle = a.getInt(5, -1);
		a.recycle();
		initViews();
	}

	public CocoPPaEditText(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		this.context = c;
		TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.CocoPPaEditText);
		hintText = a.getString(0);
		inputType = a.getInt(1, 0);
		imeOptions = a.getInt(2, 10);
		maxLength = a.getInt(3, 2000);
		iconResId = a.getResourceId(4, -1);
		layoutStyle = a.getInt(5, -1);
		a.recycle();
		initViews();
	}

	/**
	 * Runs from every constructor after the fields are set, because the layout choice and every
	 * applied setting depend on them.
	 */
	private void initViews() {
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(
				layoutStyle == -1 ? R.layout.notification_edittext
						: R.layout.notification_edittext2, this, true);
		editText = (EditText) findViewById(R.id.edittext1);
		setHintText(hintText);
		editText.setHint(hintText);
		setMaxLength(maxLength);

		editText.setTypeface(null, Typeface.NORMAL);
		setInputType(inputType);
		setImeOptions(imeOptions);

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: typing "a" gives length 1, so the clear button appears, the right
				// padding widens and the hint is blanked. Deleting it restores the stored
				// hintText.
				if (s.length() > 0) {
					setPadding(true);
					clearButton.setVisibility(View.VISIBLE);
					editText.setHint("");
				} else {
					setPadding(false);
					clearButton.setVisibility(View.INVISIBLE);
					editText.setHint(hintText);
				}

				if (null != textListener) {
					textListener.onTextChanged(s, start, before, count);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (null != textListener) {
					textListener.onBeforeTextChanged(s, start, count, after);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (null != textListener) {
					textListener.onAfterTextChanged(s);
				}

			}
		});

		clearButton = (ImageButton) findViewById(R.id.btn_clear);
		clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the text fires onTextChanged with length 0, which hides this button and
				// restores the hint before onClear runs.
				editText.setText("");
				if (null != clearListener) {
					clearListener.onClear();
				}

			}
		});

		iconView = (ImageView) findViewById(R.id.iv_icon);
		// Zero or negative ids hide the icon and keep the basic left padding.
		if (iconResId > 0) {
			iconView.setImageResource(iconResId);
			iconView.setVisibility(View.VISIBLE);
			setPadding(true);
		} else {
			iconView.setVisibility(View.GONE);
			setPadding(false);
		}
	}

	public void setHintText(String hintText) {
		this.editText.setHint(hintText);
	}

	public void setText(String str) {
		this.editText.setText(str);
	}

	public String getText() {
		return this.editText.getText().toString();
	}

	// 최대 길이 설정
	public void setMaxLength(int maxLength) {
		// Replaces any existing filters with this single length filter; e.g. the default 2000 caps
		// input at 2000 characters.
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(maxLength);
		editText.setFilters(filterArray);
	}

	public void setInputType(int type) {
		// Codes 1 to 5 map to URI, email, password, web text and phone. Any other code, such as
		// the default 0, leaves the EditText's current input type in place.
		switch (type) {
		case 1:
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_URI);
			break;
		case 2:
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			break;
		case 3:
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case 4:
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
			break;
		case 5:
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		default:
			break;
		}
	}

	public void setImeOptions(int imeOptions) {
		switch (imeOptions) {
		case 11:
			editText.setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);
			break;
		case 12:
			editText.setImeOptions(EditorInfo.IME_ACTION_GO);
			break;
		case 13:
			editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			break;
		case 14:
			editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			break;
		case 15:
			editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			break;
		default:
			editText.setImeOptions(EditorInfo.IME_ACTION_UNSPECIFIED);
			break;
		}
	}

	/**
	 * A positive id shows the icon and reapplies padding with the wide right side. Otherwise the
	 * icon is only hidden.
	 */
	public void setIcon(int res) {
		if (res > 0) {
			iconView.setImageResource(res);
			iconView.setVisibility(View.VISIBLE);
			setPadding(true);
		} else {
			iconView.setVisibility(View.GONE);
		}
	}

	public void setTextListener(TextListener listener) {
		textListener = listener;
	}

	private void setPadding(boolean has) {
		// Left padding is basic only when there is neither an icon drawable nor an icon attribute.
		// For example, setIcon with a valid drawable yields the larger left padding. Top and
		// bottom always use the basic padding.
		int left = iconView.getDrawable() == null && iconResId <= 0 ? getDimenPixelSize(R.dimen.edittext_basic_padding)
				: getDimenPixelSize(R.dimen.edittext_left_padding);
		int right = has ? getDimenPixelSize(R.dimen.edittext_right_padding)
				: getDimenPixelSize(R.dimen.edittext_basic_padding);
		editText.setPadding(left,
				getDimenPixelSize(R.dimen.edittext_basic_padding), right,
				getDimenPixelSize(R.dimen.edittext_basic_padding));
	}

	private int getDimenPixelSize(int resId) {
		return getContext().getResources().getDimensionPixelSize(resId);
	}

	public EditText getEditText() {
		return editText;
	}

	/**
	 * hint설정 R.string.~~ resId에 따르게 한다.
	 */
	public void setHint(int resId) {
		this.hintText = context.getString(resId);
		setHintText(this.hintText);
	}

	public void setClearListener(ClearListener listener) {
		clearListener = listener;
	}
}
