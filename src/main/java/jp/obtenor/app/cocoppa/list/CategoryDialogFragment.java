/*
 * Shows a near-fullscreen dialog listing categories parsed from a JSON string given at
 * construction, and reports the tapped category through DecideCallback before closing.
 * onCreateDialog builds the view and reads the "result" field of the JSON. It maps each entry's id
 * and name into a Category and hands mList to a CategoryAdapter, and onItemClick then indexes that
 * same mList. The OK button only dismisses, without calling back.
 */
package jp.obtenor.app.cocoppa.list;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.gsonmodel.SearchContentList;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDialogFragment extends DialogFragment implements OnItemClickListener {

	// アダプタ
	private CategoryAdapter mAdapter;

	// カテゴリリスト
	private ArrayList<Category> mList;

	// リストビュー
	private ListView mListView;

	// コールバック
	private DecideCallback callBack = null;

	// Json
	private String mJson = "";

	public interface DecideCallback {
		public void onClickButton(Category item);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param callback
	 * @param json
	 */
	public CategoryDialogFragment(DecideCallback callback, String json) {
		this.callBack = callback;
		mJson = json;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// ビルダー設定
		Dialog dialog = new Dialog(getActivity());

		// タイトルを消す
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// レイアウトセット
		dialog.setContentView(R.layout.dialog_category);
		// A fully transparent window background, so only the layout's own drawing shows around the
		// content.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

		// リスト
		mList = new ArrayList<Category>();

		// タイトルセット
		TextView title = (TextView) dialog.findViewById(R.id.category_title);
		title.setText(getString(R.string.category_view_category));

		// OKボタン設定
		Button btn_next = (Button) dialog.findViewById(R.id.category_btn_ok);
		btn_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Backボタン非表示
		Button btn_back = (Button) dialog.findViewById(R.id.category_btn_back);
		btn_back.setVisibility(View.GONE);

		// リストビュー設定
		mListView = (ListView) dialog.findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		
		// ダイアログサイズ設定
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		// The window is set to 95% of the screen width and 90% of its height, truncated; for
		// example, 1080x1920 gives 1026x1728.
		int dialogWidth = (int) (screenWidth * 0.95);
		int dialogHeight = (int) (screenHeight * 0.90);
		lp.width = dialogWidth;
		lp.height = dialogHeight;
		lp.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(lp);

		// json パース
		String resultJson = "";
		try {
			JSONObject jsonObj = new JSONObject(mJson);
			// If the JSON can't be parsed or has no "result", resultJson stays empty. The loop's
			// null checks on the parsed object and its list then leave mList empty instead of
			// throwing.
			resultJson = jsonObj.getString("result");
		} catch (JSONException e) {
			// resultJson stays empty
		}

		// カテゴリリスト取得
		SearchContentList categoryListRecommend = new Gson().fromJson(resultJson, SearchContentList.class);
		
		
		for (int i = 0; categoryListRecommend != null && categoryListRecommend.list != null && i < categoryListRecommend.list.size(); i++) {
			Category item = new Category();
			item.id = categoryListRecommend.list.get(i).getId();
			item.category = categoryListRecommend.list.get(i).getName();
			mList.add(item);
		}
		
		// リストビュー初期設定
		mAdapter = new CategoryAdapter(getActivity(), mList);
		mListView.setAdapter(mAdapter);
		
		return dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
		// position maps straight to mList because no header is added to this list. callBack is
		// whatever the constructor was given, and it is called before dismiss.
		callBack.onClickButton(mList.get(position));
		CategoryDialogFragment.this.dismiss();
	}
}
