/*
 * Binds the views of the user edit screen to the fields of UserEditActivity, and sends the clicks
 * of twelve of those views to the activity's single onClick(View). inject finds each view by
 * resource id in the given source through ButterKnife's Finder and casts it to the field's type.
 * For click-bound views it also installs a listener that forwards to target.onClick. Three
 * favorite buttons get only a listener, and five groups of ids are packed into arrays in a fixed
 * order. reset later nulls every field inject assigned, so inject must run after the layout
 * exists.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.widget.CCUserTastesLayout;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;
import jp.obtenor.app.customviews.ScaleImageView;

/**
 * Holds only static methods. The activity reaches this class through ButterKnife.inject(this),
 * which ButterKnife resolves from the activity's class name plus the $$ViewInjector suffix.
 */
public class UserEditActivity$$ViewInjector {
  /**
   * Looks up each view in source in a fixed order and assigns it straight to the package-private
   * field of target, so those fields cannot be private. The third argument of findRequiredView
   * only names the field or method in the error raised when the id is absent from the layout. One
   * missing id throws and stops every binding after it.
   */
  public static void inject(ButterKnife.Finder finder, final jp.obtenor.app.cocoppa.page.user.UserEditActivity target, Object source) {
    View view;
    // Each cast is checked only at runtime. If the layout holds a view of another class under this
    // id, for example a plain EditText for name_text, the assignment throws ClassCastException.
    view = finder.findRequiredView(source, R.id.name_text, "field 'mNameText'");
    target.mNameText = (ClearableEditText) view;
    view = finder.findRequiredView(source, R.id.female_button, "field 'mFemaleButton'");
    target.mFemaleButton = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.male_button, "field 'mMaleButton'");
    target.mMaleButton = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.secret_button, "field 'mSecretButton'");
    target.mSecretButton = (RadioButton) view;
    // For views bound both as a field and to onClick, the field is assigned first and then a
    // listener is set on the same view object.
    view = finder.findRequiredView(source, R.id.country_button, "field 'mCountryButton' and method 'onClick'");
    target.mCountryButton = (ImageButton) view;
    // The anonymous listener captures target, which is why the parameter is final. Every listener
    // in this method calls the same target.onClick(v), so the activity must tell the sources apart
    // by the View it receives.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.country_text, "field 'mCountryTextView'");
    target.mCountryTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_image_view, "field 'mUserImageView' and method 'onClick'");
    target.mUserImageView = (ScaleImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.delete_button1, "field 'mDeleteButton1' and method 'onClick'");
    target.mDeleteButton1 = (ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.prof_image_view, "field 'mProfImageView' and method 'onClick'");
    target.mProfImageView = (ScaleImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.delete_button2, "field 'mDeleteButton2' and method 'onClick'");
    target.mDeleteButton2 = (ImageButton) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.description_edit, "field 'mDescriptionEditText'");
    target.mDescriptionEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.tastes_layout, "field 'mUserTastesLayout'");
    target.mUserTastesLayout = (CCUserTastesLayout) view;
    // The play_yes and play_no radio pair is bound only as fields, with no click listener. The
    // activity reads their checked state when saving.
    view = finder.findRequiredView(source, R.id.play_yes_button, "field 'mShowPlayAvatarOnButton'");
    target.mShowPlayAvatarOnButton = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.play_no_button, "field 'mShowPlayAvatarOffButton'");
    target.mShowPlayAvatarOffButton = (RadioButton) view;
    view = finder.findRequiredView(source, R.id.plasy_setting_text, "field 'mCcplayYesTextView'");
    target.mCcplayYesTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.url_text, "field 'mUrlText'");
    target.mUrlText = (ClearableEditText) view;
    view = finder.findRequiredView(source, R.id.edit_button, "field 'mEditButton' and method 'onClick'");
    target.mEditButton = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.profile_image_change_button, "field 'mProfileImageChangeButton' and method 'onClick'");
    target.mProfileImageChangeButton = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.use_play_avatar_button, "field 'mUseAvatarButton' and method 'onClick'");
    target.mUseAvatarButton = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.birthday_button, "field 'mBirthdayButton' and method 'onClick'");
    target.mBirthdayButton = (TextView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    // The three favorite buttons get a listener but no field. The activity can therefore only
    // recognise them by v.getId(), not by comparing the view with a field.
    view = finder.findRequiredView(source, R.id.favorite_button1, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.favorite_button2, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.favorite_button3, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.onClick(v);
        }
      });
    // Each arrayOf call keeps the id order of the matching @InjectViews list. In all three SNS
    // arrays, index 0 is facebook, 1 twitter, 2 weibo, 3 google, 4 amazon and 5 ccplay. The
    // activity addresses rows by these indexes, so the three lists must stay in the same order.
    target.mSnsOffButtons = ButterKnife.Finder.arrayOf(
        (android.widget.RadioButton) finder.findRequiredView(source, R.id.facebook_off_button, "mSnsOffButtons"),
        (android.widget.RadioButton) finder.findRequiredView(source, R.id.twitter_off_button, "mSnsOffButtons"),
        (android.widget.RadioButton) finder.findRequiredView(source, R.id.weibo_off_button, "mSnsOffButtons"),
        (android.widget.RadioButton) finder.findRequiredView(source, R.id.google_off_button, "mSnsOffButtons"),
        (android.widget.RadioButton) finder.findRequiredView(source, R.id.amazon_off_button, "mSnsOffButtons"),
        (android.widget.RadioButton) finder.findRequiredView(source, R.id.ccplay_off_button, "mSnsOffButtons")
    );
    target.mSnsOnButtons = ButterKnife.Finder.arrayOf(
        (android.widget.RadioButton) finder.findRequiredView(source, R.id.facebook_on_button, "mSnsOnButtons"),
        (android.widget.RadioButton) finder.findRequiredView(source, R.id.twitter_on_button, "mSnsOnButtons"),
        (android.widget.RadioButton) finder.findRequiredView(source, R.id.weibo_on_button, "mSnsOnButtons"),
        (android.widget.RadioButton) finder.findRequiredView(source, R.id.google_on_button, "mSnsOnButtons"),
        (android.widget.RadioButton) finder.findRequiredView(source, R.id.amazon_on_button, "mSnsOnButtons"),
        (android.widget.RadioButton) finder.findRequiredView(source, R.id.ccplay_on_button, "mSnsOnButtons")
    );
    target.mSnsNotTextViews = ButterKnife.Finder.arrayOf(
        (android.widget.TextView) finder.findRequiredView(source, R.id.facebook_not_text, "mSnsNotTextViews"),
        (android.widget.TextView) finder.findRequiredView(source, R.id.twitter_not_text, "mSnsNotTextViews"),
        (android.widget.TextView) finder.findRequiredView(source, R.id.weibo_not_text, "mSnsNotTextViews"),
        (android.widget.TextView) finder.findRequiredView(source, R.id.google_not_text, "mSnsNotTextViews"),
        (android.widget.TextView) finder.findRequiredView(source, R.id.amazon_not_text, "mSnsNotTextViews"),
        (android.widget.TextView) finder.findRequiredView(source, R.id.ccplay_not_text, "mSnsNotTextViews")
    );
    // The label and edit arrays pair by index with favorite_button1 to favorite_button3. Slot i of
    // mFavoriteLabels names the category of the text in slot i of mFavoriteEdits.
    target.mFavoriteLabels = ButterKnife.Finder.arrayOf(
        (android.widget.TextView) finder.findRequiredView(source, R.id.favorite_label1, "mFavoriteLabels"),
        (android.widget.TextView) finder.findRequiredView(source, R.id.favorite_label2, "mFavoriteLabels"),
        (android.widget.TextView) finder.findRequiredView(source, R.id.favorite_label3, "mFavoriteLabels")
    );
    target.mFavoriteEdits = ButterKnife.Finder.arrayOf(
        (jp.obtenor.app.cocoppa.widget.ClearableEditText) finder.findRequiredView(source, R.id.favorite_edit1, "mFavoriteEdits"),
        (jp.obtenor.app.cocoppa.widget.ClearableEditText) finder.findRequiredView(source, R.id.favorite_edit2, "mFavoriteEdits"),
        (jp.obtenor.app.cocoppa.widget.ClearableEditText) finder.findRequiredView(source, R.id.favorite_edit3, "mFavoriteEdits")
    );
  }

  /**
   * Nulls each field inject assigned, single views and arrays alike, so the activity stops
   * referencing the views. Listeners set by inject stay on the views themselves, and any field
   * read after reset is null.
   */
  public static void reset(jp.obtenor.app.cocoppa.page.user.UserEditActivity target) {
    target.mNameText = null;
    target.mFemaleButton = null;
    target.mMaleButton = null;
    target.mSecretButton = null;
    target.mCountryButton = null;
    target.mCountryTextView = null;
    target.mUserImageView = null;
    target.mDeleteButton1 = null;
    target.mProfImageView = null;
    target.mDeleteButton2 = null;
    target.mDescriptionEditText = null;
    target.mUserTastesLayout = null;
    target.mShowPlayAvatarOnButton = null;
    target.mShowPlayAvatarOffButton = null;
    target.mCcplayYesTextView = null;
    target.mUrlText = null;
    target.mEditButton = null;
    target.mProfileImageChangeButton = null;
    target.mUseAvatarButton = null;
    target.mBirthdayButton = null;
    target.mSnsOffButtons = null;
    target.mSnsOnButtons = null;
    target.mSnsNotTextViews = null;
    target.mFavoriteLabels = null;
    target.mFavoriteEdits = null;
  }
}
