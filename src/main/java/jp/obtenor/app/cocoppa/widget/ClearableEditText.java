/*
 * Wraps an EditText with a clear button and an optional leading icon, configured from XML
 * attributes. The constructors read hint, input type, IME option, hint colour, maximum length and
 * icon from the ClearableEditText styleable, then call initViews, which inflates the layout and
 * applies them. A text watcher keeps the clear button, hint and padding in step with whether the
 * field is empty. The clear button empties the field and then notifies the OnClearListener, and
 * the remaining methods pass settings through to the inner EditText.
 */
package jp.obtenor.app.cocoppa.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.R;

public class ClearableEditText extends RelativeLayout {

    public interface OnClearListener {
        void onClear();
    }

    private OnClearListener clearListener;
    private EditText editText;
    private ImageButton clearButton;
    private ImageView   iconView;
    private Context context;

    String hint;
    String inputType;
    String imeOptions;
    int hintColor;
    int maxLength;
    int iconRes;

    LayoutInflater inflater;

    public void setListener(OnClearListener listener) {
        this.clearListener = listener;
    }

    public ClearableEditText(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Attributes are read by position in the styleable array. Missing ones fall back to an
        // ARGB hint colour of 0xff696969, a limit of 2000 characters and -1 for no icon.
        TypedArray a = context.obtainStyledAttributes(attrs,
                jp.obtenor.app.cocoppa.R.styleable.ClearableEditText);
        hint = a.getString(0);
        inputType = a.getString(1);
        imeOptions = a.getString(2);
        hintColor = a.getColor(3, 0xff696969);
        maxLength = a.getInt(4, 2000);
        iconRes = a.getResourceId(5, -1);
        // The fields must be set before initViews, which reads them.
        a.recycle();

        initViews();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs,
                jp.obtenor.app.cocoppa.R.styleable.ClearableEditText);
        hint = a.getString(0);
        inputType = a.getString(1);
        imeOptions = a.getString(2);
        hintColor = a.getColor(3, 0xff696969);
        maxLength = a.getInt(4, 2000);
        iconRes = a.getResourceId(5, -1);
        a.recycle();

        initViews();
    }

    /**
     * Without attributes, hint, inputType and imeOptions stay null and iconRes stays 0. The field
     * then keeps the layout's input type, gets no IME action and shows no icon.
     */
    public ClearableEditText(Context context) {
        super(context);
        this.context = context;
        hintColor = 0xff696969;
        maxLength = 2000;
        initViews();
    }

    void initViews() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_clearable_edittext, this, true);
        clearButton = (ImageButton)findViewById(R.id.clear_button);
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher below, which hides this button and restores
                // the hint before the listener runs.
                editText.setText("");
                if (clearListener != null) {
                    clearListener.onClear();
                }
            }
        });
        editText = (EditText)findViewById(R.id.description_item);
        editText.setHint(hint);
        editText.setHintTextColor(hintColor);
        editText.setTypeface(null, Typeface.NORMAL);
        // Tints the EditText background through a colour filter instead of replacing the drawable.
        editText.getBackground().setColorFilter(getResources().getColor(R.color.zblack10_cc), PorterDuff.Mode.SRC_ATOP);
        setInputType(inputType);
        setImeOptions(imeOptions);

        // setFilters replaces any filters from the layout, leaving only the length cap.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(filters);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                // Non-empty text shows the clear button and widens the right padding so text does
                // not run under it, and the hint is cleared while text is present. Empty text puts
                // the hint back from the hint field and drops the right padding to the vertical
                // padding size.
                if(s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    editText.setPadding(getLeftPadding(), getDimenPixelSize(R.dimen.description_item_padding_vertical),
                            getDimenPixelSize(R.dimen.description_item_padding_right), getDimenPixelSize(R.dimen.description_item_padding_vertical));
                    editText.setHint("");
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    editText.setPadding(getLeftPadding(), getDimenPixelSize(R.dimen.description_item_padding_vertical),
                            getDimenPixelSize(R.dimen.description_item_padding_vertical), getDimenPixelSize(R.dimen.description_item_padding_vertical));
                    editText.setHint(hint);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        iconView = (ImageView)findViewById(R.id.icon_view);
        // Resource ids are positive, so both the -1 default and the 0 left by the plain
        // constructor hide the icon. With an icon, the left and right paddings are set up front.
        if (iconRes > 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(VISIBLE);
            editText.setPadding(getLeftPadding(), getDimenPixelSize(R.dimen.description_item_padding_vertical),
                    getDimenPixelSize(R.dimen.description_item_padding_right), getDimenPixelSize(R.dimen.description_item_padding_vertical));
        } else {
            iconView.setVisibility(GONE);
        }
    }

    public void setHintText(String hint) {
        editText.setHint(hint);
    }

    public void setHintTextColor(String color){
        editText.setHintTextColor(Color.parseColor(color));
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Only these five names are recognised; any other value, including null, leaves the current
     * input type untouched.
     */
    public void setInputType(String inputType){
        if("textUri".equals(inputType)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        } else if("textEmailAddress".equals(inputType)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if("textPassword".equals(inputType)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else if("textWebEditText".equals(inputType)) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT);
        } else if("phone".equals(inputType)) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_PHONE);
        }
    }

    /**
     * Disabling hides the clear button, but enabling does not show it again. It reappears on the
     * next text change that leaves text in the field.
     */
    public void setEnable(boolean enable) {
        editText.setEnabled(enable);
        clearButton.setEnabled(enable);
        if (!enable) {
            clearButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only actionSearch is mapped; other values leave the IME options as they are.
     */
    public void setImeOptions(String imeOptions) {
        if("actionSearch".equals(imeOptions)) {
            editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        }
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        editText.setOnEditorActionListener(l);
    }

    public EditText getEditText() {
        return editText;
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * When an icon is present, either as a drawable already on the view or from the icon
     * attribute, the wider left padding is used; otherwise the vertical padding value is used.
     */
    private int getLeftPadding() {
        return (iconView.getDrawable() != null || iconRes > 0) ?
                getDimenPixelSize(R.dimen.description_item_padding_left) :
                    getDimenPixelSize(R.dimen.description_item_padding_vertical);
    }

    private int getDimenPixelSize(int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

}
