/*
 * Shows a short, centred toast with an icon and a message chosen by ToastType. The static show
 * builds a new CustomToast on each call, and its constructor inflates the toast layout with the
 * application context and lets the type fill both views. For LIKE_ON, whose text starts hidden,
 * show also plays an animation on the icon and, when it ends, swaps the icon and reveals the text.
 */
package jp.obtenor.app.cocoppa.widget;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;

/**
 * カスタマイズToast
 */
public class CustomToast extends Toast {

  /**
   * Each constant pairs a string resource with a drawable resource, and apply writes both into the
   * toast's text and icon views.
   */
  public enum ToastType {
    FOLLOW_OFF(R.string.canceled_follow, R.drawable.followoff),
    FOLLOW_ON(R.string.setted_follow, R.drawable.followon),
    LIKE_OFF(R.string.canceled_like, R.drawable.likeoff),
    /**
     * Overrides apply to hide the text; show makes it visible again once the icon animation ends.
     */
    LIKE_ON(R.string.setted_like, R.drawable.likeon) {
      @Override
      public void apply(final TextView textView, final ImageView iView) {
        super.apply(textView, iView);
        textView.setVisibility(View.INVISIBLE);
      }
    },;
    public int textResId;
    public int iconResId;

    private ToastType(final int textResId, final int iconResId) {
      this.textResId = textResId;
      this.iconResId = iconResId;
    }

    public void apply(final TextView textView, final ImageView iView) {
      textView.setText(textResId);
      iView.setImageResource(iconResId);
    }
  }

  /**
   * Kept so that show can tell whether to run the LIKE_ON animation.
   */
  private ToastType type;
  private TextView textView;
  private ImageView iconView;

  private CustomToast(final ToastType type) {
    // Built from the application context, so no caller context is needed.
    super(MyApplication.getContext());
    this.type = type;
    initViews();
  }

  /**
   * コンポーネントを構築
   */
  private void initViews() {
    // Inflated with no parent, so the layout parameters in the root's XML are not applied; setView
    // below hands the view to the toast.
    View root = LayoutInflater.from(MyApplication.getContext()).inflate(R.layout.cc_toast, null);

    this.iconView = (ImageView) root.findViewById(R.id.icon);
    this.textView = (TextView) root.findViewById(R.id.text);

    this.type.apply(textView, iconView);

    setView(root);
    setDuration(Toast.LENGTH_SHORT);
    setGravity(Gravity.CENTER, 0, 0);
  }

  /**
   * static api.
   */
  public static void show(final ToastType type) {
    // A new instance per call, so each toast gets its own views and animation state.
    new CustomToast(type).show();
  }

  @Override
  public void show() {
    super.show();

    // いいね済みの場合だけアニメーションさせる
    if (this.type == ToastType.LIKE_ON) {
      Animation animation = AnimationUtils.loadAnimation(MyApplication.getContext(), R.anim.miniyayoi_toast);
      // fillAfter keeps the icon at the animation's final transform instead of letting it snap
      // back.
      animation.setFillAfter(true);
      animation.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(final Animation animation) {
        }

        @Override
        public void onAnimationRepeat(final Animation animation) {
        }

        @Override
        public void onAnimationEnd(final Animation animation) {
          // The icon swap and the reveal of the text that LIKE_ON hid both wait for the end of the
          // animation.
          iconView.setImageResource(R.drawable.yayoi_icon2);
          textView.setVisibility(View.VISIBLE);
        }
      });


      iconView.startAnimation(animation);
    }
  }
}
