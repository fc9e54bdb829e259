/*
 * An image button that sends a piece of text to TranslateHelper when tapped. setBuilder attaches
 * the click listener to the inflated image, so it must run after init has injected mImage.
 */
package jp.obtenor.app.cocoppa.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.page.TranslateHelper;

public class CCTranslateImageView extends CCBaseView {

    public static class TranslateSource {
        public String text;

        public TranslateSource(String text) {
            this.text = text;
        }
    }

    @InjectView(R.id.image_2)
    public ImageView mImage;

    public CCTranslateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CCTranslateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CCTranslateImageView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        LayoutInflater.from(getContext()).inflate(R.layout.cctranslate_image_view, this);
        ButterKnife.inject(this);
    }

    /**
     * The source is captured, not copied, so the text is read at tap time and later changes to
     * source.text are used; a null or empty text makes the tap do nothing.
     */
    public void setBuilder(final TranslateSource source) {
        mImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = source.text;
                if (TextUtils.isEmpty(text)) {
                    return;
                }

                TranslateHelper.translate(getContext(), text);
            }
        });
    }
}
