/*
 * Draws a dress-up avatar by stacking bitmap layers for a base figure, body, hair and hat on a
 * fixed 400 by 700 design space scaled to the view's width. The four enums map each choice to
 * drawable resources, and -1 marks a layer that does not exist. The setters only store the choice
 * in a field. Each time onDraw runs it reads all four fields, picks a bitmap per layer and paints
 * the layers from back to front. A null body or hair falls back to the layers of the current
 * AvatarType.
 */
package jp.obtenor.app.cocoppa.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import jp.obtenor.app.cocoppa.R;

public class AvatarDressupView extends View {
    private float scale = 1f;
    /**
     * Defaults to A so that onDraw always has a figure whose layers it can read.
     */
    private AvatarDressupView.AvatarType avatarType = AvatarDressupView.AvatarType.A;
    /**
     * Null means no hat, so neither hat layer is drawn.
     */
    private AvatarDressupView.Hat hat = null;
    /**
     * Null makes onDraw use the AvatarType's baseRes and frontRes instead of a body image.
     */
    private AvatarDressupView.Body body = null;
    /**
     * Null makes onDraw use the AvatarType's upperRes and lowerRes instead of hair images.
     */
    private AvatarDressupView.Hair hair = null;

    public AvatarDressupView(Context context) {
        super(context);
    }

    public AvatarDressupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarDressupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // The avatar layers are laid out on a 400x700 canvas that is scaled to the view width.
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // The height comes from the width alone and the height spec is ignored. For a width of 800
        // px the height is 800 * 700 / 400 = 1400 and scale becomes 2.0.
        int h = (int)((float)w * 700.0F / 400.0F);
        this.setMeasuredDimension(w, h);
        // Kept for onDraw, which scales the canvas so that bitmaps drawn at 0,0 in design units
        // span the measured width.
        this.scale = (float)w / 400.0F;
    }

    protected void onDraw(Canvas canvas) {
        // The translate runs before the scale, so the 64 px upward shift is in view pixels and is
        // not multiplied by scale.
        canvas.translate(0, -64f);
        canvas.scale(this.scale, this.scale);
        // In the layout editor no bitmaps are loaded, and only the canvas transform is applied.
        if(!this.isInEditMode()) {
            try {
                Bitmap bottomBitmap = null;
                Bitmap bitmap;
                // Without a body, the type's own base and front images are used. With a body, the
                // body image replaces the base and one shared bottom image replaces the front.
                if(this.body == null) {
                    bitmap = ((BitmapDrawable)this.getResources().getDrawable(this.avatarType.baseRes)).getBitmap();
                    bottomBitmap = ((BitmapDrawable)this.getResources().getDrawable(this.avatarType.frontRes)).getBitmap();
                } else {
                    bitmap = ((BitmapDrawable)this.getResources().getDrawable(this.body.res)).getBitmap();
                    bottomBitmap = ((BitmapDrawable)this.getResources().getDrawable(R.drawable.avatar_dressup_view_bottom_bitmap)).getBitmap();
                }

                Bitmap shadowBitmap = ((BitmapDrawable)this.getResources().getDrawable(this.avatarType.shadowRes)).getBitmap();
                Bitmap hatBottomBitmap = null;
                Bitmap hatTopBitmap = null;
                // A hat adds a back layer only when backRes is not -1. Of the hats listed below,
                // only _2 has one.
                if(this.hat != null && this.hat.backRes >= 0) {
                    hatBottomBitmap = ((BitmapDrawable)this.getResources().getDrawable(this.hat.backRes)).getBitmap();
                }

                Bitmap hairTopBitmap = null;
                // When hair is chosen, its back image is used. Otherwise the type's upperRes is
                // used, which is -1 for D, so D without hair gets no layer here.
                if(this.hair != null) {
                    if(this.hair.backRes >= 0) {
                        hairTopBitmap = ((BitmapDrawable)this.getResources().getDrawable(this.hair.backRes)).getBitmap();
                    }
                } else if(this.avatarType.upperRes >= 0) {
                    hairTopBitmap = ((BitmapDrawable)this.getResources().getDrawable(this.avatarType.upperRes)).getBitmap();
                }

                Bitmap hairBottomBitmap = null;
                if(this.hair != null) {
                    if(this.hair.frontRes >= 0) {
                        hairBottomBitmap = ((BitmapDrawable)this.getResources().getDrawable(this.hair.frontRes)).getBitmap();
                    }
                } else if(this.avatarType.lowerRes >= 0) {
                    hairBottomBitmap = ((BitmapDrawable)this.getResources().getDrawable(this.avatarType.lowerRes)).getBitmap();
                }

                // The front hat layer has no -1 check, so every Hat needs a valid frontRes.
                if(this.hat != null) {
                    hatTopBitmap = ((BitmapDrawable)this.getResources().getDrawable(this.hat.frontRes)).getBitmap();
                }

                // Fills the whole clip with a fixed color before any layer is painted. drawColor
                // is not affected by the translate and scale above.
                canvas.drawColor(-544);
                // Paint order sets the stacking: hat back, hairTopBitmap, bottom image, body or
                // base, shadow, hairBottomBitmap, then hat front. Every layer is drawn at the same
                // 0,0 origin.
                if(hatBottomBitmap != null) {
                    canvas.drawBitmap(hatBottomBitmap, 0.0F, 0.0F, null);
                }

                if(hairTopBitmap != null) {
                    canvas.drawBitmap(hairTopBitmap, 0.0F, 0.0F, null);
                }

                canvas.drawBitmap(bottomBitmap, 0.0F, 0.0F, null);
                canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
                canvas.drawBitmap(shadowBitmap, 0.0F, 0.0F, null);
                if(hairBottomBitmap != null) {
                    canvas.drawBitmap(hairBottomBitmap, 0.0F, 0.0F, null);
                }

                if(hatTopBitmap != null) {
                    canvas.drawBitmap(hatTopBitmap, 0.0F, 0.0F, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Setters only store the value and do not call invalidate, so the change shows on the next
     * onDraw.
     */
    public void setAvatarType(AvatarDressupView.AvatarType avatarType) {
        this.avatarType = avatarType;
    }

    public void setHat(AvatarDressupView.Hat hat) {
        this.hat = hat;
    }

    public void setBody(AvatarDressupView.Body body) {
        this.body = body;
    }

    public void setHair(AvatarDressupView.Hair hair) {
        this.hair = hair;
    }

    /**
     * Each hair gives frontRes, drawn above the body and shadow, and backRes, drawn behind them.
     */
    public static enum Hair {
        _1(R.drawable.avatar_dressup_view_20, R.drawable.avatar_dressup_view_19),
        _2(R.drawable.avatar_dressup_view_22, R.drawable.avatar_dressup_view_21),
        _3(R.drawable.avatar_dressup_view_24, R.drawable.avatar_dressup_view_23),
        _4(R.drawable.avatar_dressup_view_26, R.drawable.avatar_dressup_view_25),
        _5(R.drawable.avatar_dressup_view_28, R.drawable.avatar_dressup_view_27),
        _6(R.drawable.avatar_dressup_view_30, R.drawable.avatar_dressup_view_29);

        int frontRes;
        int backRes;

        private Hair(int frontRes, int backRes) {
            this.frontRes = frontRes;
            this.backRes = backRes;
        }
    }

    public static enum Body {
        _1(R.drawable.avatar_dressup_view),
        _2(R.drawable.avatar_dressup_view_2),
        _3(R.drawable.avatar_dressup_view_3),
        _4(R.drawable.avatar_dressup_view_4),
        _5(R.drawable.avatar_dressup_view_5),
        _6(R.drawable.avatar_dressup_view_6);

        int res;

        private Body(int res) {
            this.res = res;
        }
    }

    /**
     * The second argument is backRes; -1 means the hat has no back layer.
     */
    public static enum Hat {
        _1(R.drawable.avatar_dressup_view_38, -1),
        _2(R.drawable.avatar_dressup_view_40, R.drawable.avatar_dressup_view_39),
        _3(R.drawable.avatar_dressup_view_41, -1),
        _4(R.drawable.avatar_dressup_view_42, -1),
        _5(R.drawable.avatar_dressup_view_43, -1),
        _6(R.drawable.avatar_dressup_view_44, -1);

        int frontRes;
        int backRes;

        private Hat(int frontRes, int backRes) {
            this.frontRes = frontRes;
            this.backRes = backRes;
        }
    }

    /**
     * baseRes and frontRes are used only when no body is set, and shadowRes is always drawn.
     * lowerRes and upperRes are used only when no hair is set, and -1 skips that layer.
     */
    public static enum AvatarType {
        A(R.drawable.avatar_dressup_view_7, R.drawable.avatar_dressup_view_11, R.drawable.avatar_dressup_view_32, R.drawable.avatar_dressup_view_31, R.drawable.avatar_dressup_view_15),
        B(R.drawable.avatar_dressup_view_8, R.drawable.avatar_dressup_view_12, R.drawable.avatar_dressup_view_34, R.drawable.avatar_dressup_view_33, R.drawable.avatar_dressup_view_16),
        C(R.drawable.avatar_dressup_view_9, R.drawable.avatar_dressup_view_13, R.drawable.avatar_dressup_view_36, R.drawable.avatar_dressup_view_35, R.drawable.avatar_dressup_view_17),
        D(R.drawable.avatar_dressup_view_10, R.drawable.avatar_dressup_view_14, R.drawable.avatar_dressup_view_37, -1, R.drawable.avatar_dressup_view_18);

        int baseRes;
        int shadowRes;
        int lowerRes;
        int upperRes;
        int frontRes;

        private AvatarType(int baseRes, int shadowRes, int lowerRes, int upperRes, int frontRes) {
            this.baseRes = baseRes;
            this.shadowRes = shadowRes;
            this.lowerRes = lowerRes;
            this.upperRes = upperRes;
            this.frontRes = frontRes;
        }
    }
}
