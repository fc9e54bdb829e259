/*
 * Wires the crop activity's views and click handlers. It looks up each required view by id in
 * source through the finder, stores the scroll view and the two-element crop area and crop text
 * arrays on the target, and routes two clicks to onClickCrop and one to decide. reset nulls the
 * three fields again, so the activity must not use them after reset or before inject.
 */
package jp.obtenor.app.cocoppa.page.wallpaper;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class CropWallpaperActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CropWallpaperActivity target, Object source) {
    target.mScroll = (ScrollView) finder.findRequiredView(source, 2131624066, "field 'mScroll'");
    View view1 = finder.findRequiredView(source, 2131624069, "method 'onClickCrop'");
    view1.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.onClickCrop(p0);
      }
    });
    View view = finder.findRequiredView(source, 2131624072, "method 'onClickCrop'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.onClickCrop(p0);
      }
    });
    View view2 = finder.findRequiredView(source, 2131624065, "method 'decide'");
    view2.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View p0) {
        target.decide();
      }
    });
    // Array order is the order of the lookups, which is the order the activity indexes with
    // cropIndex 0 and 1.
    target.mCropAreas = ButterKnife.Finder.arrayOf(finder.findRequiredView(source, 2131624068, "mCropAreas"), finder.findRequiredView(source, 2131624071, "mCropAreas"));
    target.mCropTexts = ButterKnife.Finder.arrayOf(new TextView[]{(TextView) finder.findRequiredView(source, 2131624070, "mCropTexts"), (TextView) finder.findRequiredView(source, 2131624073, "mCropTexts")});
  }

  public static void reset(CropWallpaperActivity target) {
    target.mScroll = null;
    target.mCropAreas = null;
    target.mCropTexts = null;
  }
}
