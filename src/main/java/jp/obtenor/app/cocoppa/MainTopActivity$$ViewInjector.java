/*
 * Binds the drawer's click handling for MainTopActivity. inject looks up eight required views in
 * the given source through the ButterKnife finder. Each view gets a click listener that passes the
 * clicked view to target.onClickDrawer, which tells the views apart by id. reset does nothing
 * because inject stores no references on the target.
 */
package jp.obtenor.app.cocoppa;

import android.view.View;

import butterknife.ButterKnife;

public class MainTopActivity$$ViewInjector {
	public static void inject(ButterKnife.Finder finder, final MainTopActivity target,
			Object source) {
		// One local is reused for every lookup. findRequiredView throws if a view is absent, so a
		// layout missing any of these views fails at inject time rather than on the first click.
		View view;
		view = finder.findRequiredView(source, 2131624234, "method 'onClickDrawer'");
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				target.onClickDrawer(v);
			}
		});
		view = finder.findRequiredView(source, 2131624235, "method 'onClickDrawer'");
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				target.onClickDrawer(v);
			}
		});
		view = finder.findRequiredView(source, 2131624236, "method 'onClickDrawer'");
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				target.onClickDrawer(v);
			}
		});
		view = finder.findRequiredView(source, 2131624241, "method 'onClickDrawer'");
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				target.onClickDrawer(v);
			}
		});
		view = finder.findRequiredView(source, 2131624242, "method 'onClickDrawer'");
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				target.onClickDrawer(v);
			}
		});
		view = finder.findRequiredView(source, 2131624237, "method 'onClickDrawer'");
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				target.onClickDrawer(v);
			}
		});
		view = finder.findRequiredView(source, 2131624239, "method 'onClickDrawer'");
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				target.onClickDrawer(v);
			}
		});
		view = finder.findRequiredView(source, 2131624243, "method 'onClickDrawer'");
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				target.onClickDrawer(v);
			}
		});
	}

	/**
	 * Empty because inject assigns no fields on the target; the listeners are held by the views
	 * themselves.
	 */
	public static void reset(MainTopActivity target) {
	}
}
