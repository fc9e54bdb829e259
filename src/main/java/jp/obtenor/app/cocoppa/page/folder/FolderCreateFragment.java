/*
 * Screen for naming and creating a new folder. A tap on the bottom button sends the non-empty name
 * through CreateFolderTask, with this fragment as the callback. On failure the callback re-enables
 * the button and lets the base class report the error. On success it shows a dialog whose OK
 * button opens FolderSelectActivity for the new folder's id. When that activity returns,
 * onActivityResult pops this fragment.
 */
package jp.obtenor.app.cocoppa.page.folder;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.Gson;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.page.folder.task.CreateFolderTask;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;

public class FolderCreateFragment extends BaseNavigationFragment implements View.OnClickListener, ApiTask.ApiCallback {

	private Button mBtn;
	private ClearableEditText mEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the create API tag in the inherited singleDialogApis list, the same tag the
		// task reports on.
		singleDialogApis.add("Folder/Create");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses the edit layout, but only the name field and the bottom button are wired here;
		// the delete area keeps whatever visibility the layout gives it.
		View contentView = inflater.inflate(R.layout.fragment_folder_edit, null);
		mBtn = (Button) contentView.findViewById(R.id.btn_bottom);
		mBtn.setOnClickListener(this);
		mEditText = (ClearableEditText) contentView.findViewById(R.id.folder_name);
		setUpActionBar(getString(R.string.add_new_folder), true);

		return contentView;
	}

	@Override
	public void onClick(View v) {
		String folderName = mEditText.getText();
		if(!TextUtils.isEmpty(folderName))
		{
			// The button stays disabled until one of the two callbacks runs, so repeated taps
			// cannot send the same name twice.
			mBtn.setEnabled(false);
			new CreateFolderTask(getActivity(),
								folderName,
								true,
								this,
								true).excute();			
		}
	}

	@Override
	public void postSuccessExecute(String result, String post) {
		if(isAdded())
		{
			mBtn.setEnabled(true);
			// Only the new folder's id is read from the result payload; it is captured as final so
			// the dialog listener can pass it on later.
			final Result f = new Gson().fromJson(JsonUtil.getResult(result), Result.class);
			showSingleButtonDialog(getString(R.string.label_confirm), getString(R.string.create_folder_success_message), getString(R.string.label_ok), new MessageDialogFragment(
					new MessageDialogFragment.ButtonListener() {
						@Override
						public void onClickButton() {
							FolderSelectActivity.startDefaultFolder(FolderCreateFragment.this, f.id);
						}
					}));
		}
	}

	@Override
	public void postFailedExcute(String result, String post, int code) {
		if(isAdded()){
			mBtn.setEnabled(true);
			super.postFailedExcute(result, post, code);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request and result code, so leaving the folder selection in any way also
		// leaves this screen.
		backFragment();
	}

	public static class Result {
		public long id;
	}
}
