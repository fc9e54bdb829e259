/*
 * Binds WallpaperPresentFragment's views from a given source. The complete view gets a click
 * listener that calls onClickComplete, and the image and button arrays are filled from four ids
 * each, in the order wp1 to wp4 and download_button1 to download_button4, so index i in one array
 * matches index i in the other. Every lookup uses findRequiredView, so a missing id is an error
 * rather than a null entry. reset clears only the two arrays; the click listener stays on its
 * view.
 */
package jp.obtenor.app.cocoppa.campaign;

import android.view.View;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.R;

public class WallpaperPresentFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final WallpaperPresentFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.complete, "method 'onClickComplete'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
            android.view.View p0
        ) {
          target.onClickComplete();
        }
      });
    target.mImageWps = ButterKnife.Finder.arrayOf(
        (jp.obtenor.app.customviews.ScaleImageView) finder.findRequiredView(source, R.id.wp1, "mImageWps"),
        (jp.obtenor.app.customviews.ScaleImageView) finder.findRequiredView(source, R.id.wp2, "mImageWps"),
        (jp.obtenor.app.customviews.ScaleImageView) finder.findRequiredView(source, R.id.wp3, "mImageWps"),
        (jp.obtenor.app.customviews.ScaleImageView) finder.findRequiredView(source, R.id.wp4, "mImageWps")
    );
    target.mButtons = ButterKnife.Finder.arrayOf(
        (android.widget.Button) finder.findRequiredView(source, R.id.download_button1, "mButtons"),
        (android.widget.Button) finder.findRequiredView(source, R.id.download_button2, "mButtons"),
        (android.widget.Button) finder.findRequiredView(source, R.id.download_button3, "mButtons"),
        (android.widget.Button) finder.findRequiredView(source, R.id.download_button4, "mButtons")
    );
  }

  public static void reset(WallpaperPresentFragment target) {
    target.mImageWps = null;
    target.mButtons = null;
  }
}
