/*
 * Binds CCMaterialSelectView's five option layouts to its fields and gives each one a click
 * listener that passes the clicked view to target.onClickHs, which tells the options apart by view
 * id. The target is declared final so the anonymous listeners can capture it. reset only nulls the
 * fields; the listeners set during inject stay on the views.
 */
package jp.obtenor.app.cocoppa.widget;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

public class CCMaterialSelectView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CCMaterialSelectView target, Object source) {
    // One local is reused for every lookup, so each field is assigned and its listener attached
    // before the next findRequiredView overwrites it.
    View view;
    view = finder.findRequiredView(source, 2131625527, "field 'mLayoutSelectHs' and method 'onClickHs'");
    target.mLayoutSelectHs = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.onClickHs(v);
        }
      });
    // The description names onClickHs for every option because that one method handles all five.
    view = finder.findRequiredView(source, 2131625528, "field 'mLayoutSelectIcon' and method 'onClickHs'");
    target.mLayoutSelectIcon = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.onClickHs(v);
        }
      });
    view = finder.findRequiredView(source, 2131625530, "field 'mLayoutSelectWp' and method 'onClickHs'");
    target.mLayoutSelectWp = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.onClickHs(v);
        }
      });
    view = finder.findRequiredView(source, 2131625532, "field 'mLayoutSelectLike' and method 'onClickHs'");
    target.mLayoutSelectLike = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.onClickHs(v);
        }
      });
    view = finder.findRequiredView(source, 2131625533, "field 'mLayoutSelectKisekae' and method 'onClickHs'");
    target.mLayoutSelectKisekae = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View v
        ) {
          target.onClickHs(v);
        }
      });
  }

  public static void reset(CCMaterialSelectView target) {
    target.mLayoutSelectHs = null;
    target.mLayoutSelectIcon = null;
    target.mLayoutSelectWp = null;
    target.mLayoutSelectLike = null;
    target.mLayoutSelectKisekae = null;
  }
}
