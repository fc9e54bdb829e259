/*
 * Binds the views and click handlers of the avatar dress-up panel to the controller object that
 * MyPageFragment creates in onCreateView. The lookups search only under the view passed as source,
 * which the fragment gives as mDummyAvatarArea. Single clicks on tabs, item buttons and the reset
 * button forward the clicked view to the controller, which finds an index from its id. The view
 * arrays are filled last. Their positions are the indices the controller's maps and drawable
 * arrays use, so the order of arguments in each arrayOf call carries meaning.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;

import butterknife.ButterKnife;

import jp.obtenor.app.cocoppa.R;

/**
 * Holds only static methods, and ButterKnife finds it by the nested target class name plus the
 * "$$ViewInjector" suffix.
 */
public class MyPageFragment$AvatarDressupLayoutController$$ViewInjector {
	/**
	 * Every id below must exist inside source. A missing one throws from findRequiredView and
	 * leaves the later fields and arrays null.
	 */
	public static void inject(final ButterKnife.Finder finder, final jp.obtenor.app.cocoppa.page.user.MyPageFragment.AvatarDressupLayoutController target, Object source) {
		View view;
		// This is the only single-view field. The head, body and hair handlers set parts on it and
		// then invalidate it.
		view = finder.findRequiredView(source, R.id.user_avatar, "field 'mAvatarDressupView'");
		target.mAvatarDressupView = (jp.obtenor.app.cocoppa.widget.AvatarDressupView) view;
		// The three tab views get onClickTab here and are looked up a second time below for
		// mTabBgs, so the listener and the array slot refer to the same instances.
		view = finder.findRequiredView(source, R.id.tab_head, "method 'onClickTab'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.onClickTab(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.tab_body, "method 'onClickTab'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.onClickTab(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.tab_goods, "method 'onClickTab'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.onClickTab(p0);
				}
			});
		// The six head buttons share one handler. It turns the clicked id into a 0-based index
		// through headViewMap, for example btn_head_01 to 0.
		view = finder.findRequiredView(source, R.id.btn_head_01, "method 'onClickHead'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.onClickHead(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.btn_head_02, "method 'onClickHead'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.onClickHead(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.btn_head_03, "method 'onClickHead'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.onClickHead(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.btn_head_04, "method 'onClickHead'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.onClickHead(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.btn_head_05, "method 'onClickHead'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.onClickHead(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.btn_head_06, "method 'onClickHead'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.onClickHead(p0);
				}
			});
		// The body buttons follow the same pattern through bodyViewMap and onClickBody.
		view = finder.findRequiredView(source, R.id.btn_body_01, "method 'onClickBody'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.onClickBody(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.btn_body_02, "method 'onClickBody'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.onClickBody(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.btn_body_03, "method 'onClickBody'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.onClickBody(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.btn_body_04, "method 'onClickBody'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.onClickBody(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.btn_body_05, "method 'onClickBody'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.onClickBody(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.btn_body_06, "method 'onClickBody'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.onClickBody(p0);
				}
			});
		// The goods buttons are wired to onClickHair, and their ids are keys of hairViewMap.
		view = finder.findRequiredView(source, R.id.btn_goods_01, "method 'onClickHair'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.onClickHair(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.btn_goods_02, "method 'onClickHair'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.onClickHair(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.btn_goods_03, "method 'onClickHair'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.onClickHair(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.btn_goods_04, "method 'onClickHair'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.onClickHair(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.btn_goods_05, "method 'onClickHair'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.onClickHair(p0);
				}
			});
		view = finder.findRequiredView(source, R.id.btn_goods_06, "method 'onClickHair'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.onClickHair(p0);
				}
			});
		// The reset button clears all three parts and all focus markers in one call.
		view = finder.findRequiredView(source, R.id.avatar_reset, "method 'onClickAvatarReset'");
		view.setOnClickListener(
			new android.view.View.OnClickListener() {
				@Override public void onClick(
				android.view.View p0
				) {
					target.onClickAvatarReset(p0);
				}
			});
		// The handlers above read these arrays when clicked. Index 0 is head, 1 is body and 2 is
		// goods in all four tab arrays, matching the controller's tabIndexMap and drawable arrays.
		target.mTabLines = ButterKnife.Finder.arrayOf(finder.findRequiredView(source, R.id.tab_head_line, "mTabLines"),finder.findRequiredView(source, R.id.tab_body_line, "mTabLines"),finder.findRequiredView(source, R.id.tab_goods_line, "mTabLines"));
		target.mTabBgs = ButterKnife.Finder.arrayOf(finder.findRequiredView(source, R.id.tab_head, "mTabBgs"),finder.findRequiredView(source, R.id.tab_body, "mTabBgs"),finder.findRequiredView(source, R.id.tab_goods, "mTabBgs"));
		target.mTabContents = ButterKnife.Finder.arrayOf(finder.findRequiredView(source, R.id.tab_head_content, "mTabContents"),finder.findRequiredView(source, R.id.tab_body_content, "mTabContents"),finder.findRequiredView(source, R.id.tab_goods_content, "mTabContents"));
		// The tab icons are cast to ImageView because the controller swaps their image resources
		// between the active and inactive sets.
		target.mTabImages = ButterKnife.Finder.arrayOf((android.widget.ImageView)finder.findRequiredView(source, R.id.img_tab_head, "mTabImages"),(android.widget.ImageView)finder.findRequiredView(source, R.id.img_tab_body, "mTabImages"),(android.widget.ImageView)finder.findRequiredView(source, R.id.img_tab_goods, "mTabImages"));
		// Each focus array's position matches the first element of the map pair, for example
		// btn_head_04 maps to index 3, which selects btn_head_04_focus here.
		target.mHeadFocuses = ButterKnife.Finder.arrayOf(finder.findRequiredView(source, R.id.btn_head_01_focus, "mHeadFocuses"),finder.findRequiredView(source, R.id.btn_head_02_focus, "mHeadFocuses"),finder.findRequiredView(source, R.id.btn_head_03_focus, "mHeadFocuses"),finder.findRequiredView(source, R.id.btn_head_04_focus, "mHeadFocuses"),finder.findRequiredView(source, R.id.btn_head_05_focus, "mHeadFocuses"),finder.findRequiredView(source, R.id.btn_head_06_focus, "mHeadFocuses"));
		target.mBodyFocuses = ButterKnife.Finder.arrayOf(finder.findRequiredView(source, R.id.btn_body_01_focus, "mBodyFocuses"),finder.findRequiredView(source, R.id.btn_body_02_focus, "mBodyFocuses"),finder.findRequiredView(source, R.id.btn_body_03_focus, "mBodyFocuses"),finder.findRequiredView(source, R.id.btn_body_04_focus, "mBodyFocuses"),finder.findRequiredView(source, R.id.btn_body_05_focus, "mBodyFocuses"),finder.findRequiredView(source, R.id.btn_body_06_focus, "mBodyFocuses"));
		target.mGoodsFocuses = ButterKnife.Finder.arrayOf(finder.findRequiredView(source, R.id.btn_goods_01_focus, "mGoodsFocuses"),finder.findRequiredView(source, R.id.btn_goods_02_focus, "mGoodsFocuses"),finder.findRequiredView(source, R.id.btn_goods_03_focus, "mGoodsFocuses"),finder.findRequiredView(source, R.id.btn_goods_04_focus, "mGoodsFocuses"),finder.findRequiredView(source, R.id.btn_goods_05_focus, "mGoodsFocuses"),finder.findRequiredView(source, R.id.btn_goods_06_focus, "mGoodsFocuses"));
	}

	/**
	 * Nulls the injected view field and arrays only. The final maps and drawable arrays are left
	 * as they are, and the listeners stay on the views.
	 */
	public static void reset(jp.obtenor.app.cocoppa.page.user.MyPageFragment.AvatarDressupLayoutController target) {
		target.mAvatarDressupView = null;
		target.mTabLines = null;
		target.mTabBgs = null;
		target.mTabContents = null;
		target.mTabImages = null;
		target.mHeadFocuses = null;
		target.mBodyFocuses = null;
		target.mGoodsFocuses = null;
	}
}
