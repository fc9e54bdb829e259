/*
 * Connects the request screen's layout views to the activity's fields and sends their clicks and
 * text edits to the activity's handlers. Call inject only after the layout is in place, because
 * every lookup goes through findRequiredView, which ButterKnife's Finder fails loudly on when a
 * view is missing. The quoted string names the field or method for that error message. reset
 * undoes only the field assignments.
 */
package jp.obtenor.app.cocoppa.page.request;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.customviews.ScaleImageView;

public class RequestMaterialActivity$$ViewInjector {
  /**
   * source is the object the views are looked up in, and target receives the fields and listener
   * callbacks. Each listener captures target, which is why the parameter is final.
   */
  public static void inject(ButterKnife.Finder finder, final jp.obtenor.app.cocoppa.page.request.RequestMaterialActivity target, Object source) {
    // Reused for views that get both a field and a listener, so the same lookup result feeds the
    // cast and the listener registration.
    View view;
    target.mUserImage = (jp.obtenor.app.cocoppa.widget.CCUserImageView) finder.findRequiredView(source, R.id.user_image, "field 'mUserImage'");
    target.mDescription = (TextView) finder.findRequiredView(source, R.id.description, "field 'mDescription'");
    // The comment box gets a field and a text watcher. Only onTextChanged forwards to the
    // activity, so the button state follows every keystroke.
    view = finder.findRequiredView(source, R.id.comment, "field 'mComment' and method 'onCommentChanged'");
    target.mComment = (EditText) view;
    ((TextView) view).addTextChangedListener(new android.text.TextWatcher() {
      @Override public void afterTextChanged(android.text.Editable s) {
      }
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onCommentChanged(s);
      }
    });
    // The request button, the app row and the colour row all feed the single onClick handler,
    // which tells them apart by view id.
    view = finder.findRequiredView(source, R.id.request_btn, "field 'mRequestButton' and method 'onClick'");
    target.mRequestButton = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    target.mAppArrow = (ImageView) finder.findRequiredView(source, R.id.app_arrow, "field 'mAppArrow'");
    target.mColorArrow = (ImageView) finder.findRequiredView(source, R.id.color_arrow, "field 'mColorArrow'");
    target.mAddAppLayout = (LinearLayout) finder.findRequiredView(source, R.id.add_app_layout, "field 'mAddAppLayout'");
    target.mAddColorLayout = (LinearLayout) finder.findRequiredView(source, R.id.add_color_layout, "field 'mAddColorLayout'");
    view = finder.findRequiredView(source, R.id.app_layout, "field 'mAppLayout' and method 'onClick'");
    // The app and colour rows are stored as plain Views, so no cast is needed before setting the
    // click listener.
    target.mAppLayout = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.color_layout, "field 'mColorLayout' and method 'onClick'");
    target.mColorLayout = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    target.mLayoutIcon = finder.findRequiredView(source, R.id.layout_icon, "field 'mLayoutIcon'");
    target.mLayoutWp = finder.findRequiredView(source, R.id.layout_wp, "field 'mLayoutWp'");
    target.mIcon = (ScaleImageView) finder.findRequiredView(source, R.id.icon, "field 'mIcon'");
    target.mWp = (ScaleImageView) finder.findRequiredView(source, R.id.wp, "field 'mWp'");
    // Both tabs call onTabChanged with the tapped view, and the handler sets the requested type
    // from its id.
    view = finder.findRequiredView(source, R.id.tab_icon, "field 'mTabIcon' and method 'onTabChanged'");
    target.mTabIcon = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onTabChanged(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tab_wp, "field 'mTabWp' and method 'onTabChanged'");
    target.mTabWp = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onTabChanged(p0);
        }
      });
    // These two views are looked up by numeric id only to attach onClick; no field keeps them.
    view = finder.findRequiredView(source, 2131624346, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, 2131624357, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    // Both delete buttons call deleteMaterial with no argument, so the same reset runs whichever
    // preview's button was tapped.
    view = finder.findRequiredView(source, R.id.delete_icon, "method 'deleteMaterial'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.deleteMaterial();
        }
      });
    view = finder.findRequiredView(source, R.id.delete_wp, "method 'deleteMaterial'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.deleteMaterial();
        }
      });
  }

  /**
   * Sets each of the sixteen view fields that inject assigned back to null. It does not touch the
   * listeners that inject attached to the views.
   */
  public static void reset(jp.obtenor.app.cocoppa.page.request.RequestMaterialActivity target) {
    target.mUserImage = null;
    target.mDescription = null;
    target.mComment = null;
    target.mRequestButton = null;
    target.mAppArrow = null;
    target.mColorArrow = null;
    target.mAddAppLayout = null;
    target.mAddColorLayout = null;
    target.mAppLayout = null;
    target.mColorLayout = null;
    target.mLayoutIcon = null;
    target.mLayoutWp = null;
    target.mIcon = null;
    target.mWp = null;
    target.mTabIcon = null;
    target.mTabWp = null;
  }
}
