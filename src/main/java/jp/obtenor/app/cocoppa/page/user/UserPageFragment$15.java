/*
 * Toggles a logged-in user's like on one myboard entry. An entry with isGood 0 posts Like/Create;
 * any other value posts Like/Delete with the entry id as the "myboard" parameter. On success the
 * app-wide like cache is updated first. Only while the fragment is still added are the entry
 * model, like image, count text and count colour then changed, followed by a widget LIKE_ON or
 * LIKE_OFF event. Failures are ignored and show nothing.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.MyboardList;
import jp.obtenor.app.cocoppa.network.param.PostParam;
import jp.obtenor.app.cocoppa.network.request.ParamsPostTask;
import jp.obtenor.app.cocoppa.network.request.TargetPostTask;
import jp.obtenor.app.cocoppa.util.FormatUtil;
import jp.obtenor.app.cocoppa.widget.WidgetUpdater;

final class UserPageFragment$15 implements View.OnClickListener {
	final UserPageFragment fragment;
	final MyboardList.Myboard myboard;
	final ImageView imageView;
	final TextView countView;

	UserPageFragment$15(UserPageFragment fragment, MyboardList.Myboard myboard,
ImageView imageView, TextView countView) {
		this.fragment = fragment;
		this.myboard = myboard;
		this.imageView = imageView;
		this.countView = countView;
	}

	@Override
	public void onClick(View arg0) {
		// A logged-out user gets no request and no visible change from this click.
		if (this.fragment.isLogined()) {
			if (this.myboard.isGood == 0) {
			new TargetPostTask(this.fragment.getActivity(),
"Like/Create", "myboard", this.myboard.id,
						new ApiCallback.ApiCallbackListener() {
						@Override
						public void postSuccessExecute(String result, String tag) {
							// The cache gets goodCount + 1 worked out from the unchanged model, so
							// 4 likes become 5 in the cache here and again in the model below.
							MyApplication.updateMyboardLike(
									((UserPageFragment$15) UserPageFragment$15.this).myboard.id,
									1,
									((UserPageFragment$15) UserPageFragment$15.this).myboard.goodCount + 1);
								// The request can finish after the page is gone, so the model and
								// views change only while the fragment is attached. If the
								// fragment is detached, only the cache reflects the new like.
								if (fragment.isAdded()) {
							((UserPageFragment$15) UserPageFragment$15.this).myboard.isGood = 1;
							((UserPageFragment$15) UserPageFragment$15.this).myboard.goodCount = ((UserPageFragment$15) UserPageFragment$15.this).myboard.goodCount + 1;
									imageView.setImageResource(R.drawable.user_page_fragment_image_view_3);
									countView.setText(FormatUtil
											.formatCount(((UserPageFragment$15) UserPageFragment$15.this).myboard.goodCount));
									countView
											.setTextColor(((UserPageFragment$15) UserPageFragment$15.this).fragment
													.getResources()
													.getColor(
															2131230801));
									// Once liked, the count is at least 1, so it is always shown
									// enabled here.
									countView.setEnabled(true);
								WidgetUpdater.update(WidgetUpdater.Event.LIKE_ON);
								}
						}

					@Override
						public void postFailedExcute(String result, String tag,
int code) {
						}
					}).excute();
				// Without this return the delete request below would also run right after a
				// create.
				return;
				}
		ArrayList<PostParam> postParams = new ArrayList<>();
		postParams.add(new PostParam("myboard", this.myboard.id));
		new ParamsPostTask(this.fragment.getActivity(), "Like/Delete", postParams,
					new ApiCallback.ApiCallbackListener() {
						@Override
						public void postSuccessExecute(String result, String tag) {
							// The cache is given goodCount - 1 from the not-yet-changed model,
							// e.g. 5 becomes 4.
							MyApplication.updateMyboardLike(
									((UserPageFragment$15) UserPageFragment$15.this).myboard.id,
									0,
									((UserPageFragment$15) UserPageFragment$15.this).myboard.goodCount - 1);
								// As with the create path, the model and views change only while
								// the fragment is attached.
								if (fragment.isAdded()) {
								((UserPageFragment$15) UserPageFragment$15.this).myboard.isGood = 0;
								((UserPageFragment$15) UserPageFragment$15.this).myboard.goodCount = ((UserPageFragment$15) UserPageFragment$15.this).myboard.goodCount - 1;
									imageView.setImageResource(R.drawable.user_page_fragment_image_view_2);
									countView.setText(FormatUtil
											.formatCount(((UserPageFragment$15) UserPageFragment$15.this).myboard.goodCount));
									// Only a drop to zero recolours and disables the count, e.g. 1
									// becomes 0. A count left above zero keeps its current colour
									// and enabled state.
									if (((UserPageFragment$15) UserPageFragment$15.this).myboard.goodCount == 0) {
									countView
												.setTextColor(((UserPageFragment$15) UserPageFragment$15.this).fragment
														.getResources()
														.getColor(
																2131230802));
									countView.setEnabled(false);
									}
								WidgetUpdater.update(WidgetUpdater.Event.LIKE_OFF);
								}
						}

					@Override
					public void postFailedExcute(String result, String tag,
int code) {
					}
				}).excute();
			}
	}
}
