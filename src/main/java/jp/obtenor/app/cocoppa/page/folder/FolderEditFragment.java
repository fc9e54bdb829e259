/*
 * Screen for renaming or deleting one existing folder, built from the arguments that init packs.
 * It shares the creation layout, but shows the delete area and relabels the bottom button as
 * update. The update button runs EditFolderTask, and the delete button runs DeleteFolderTask after
 * a confirm dialog. Both tasks report back here, where the API tag tells the results apart:
 * success shows a toast and pops the fragment, and failure re-enables the buttons.
 */
package jp.obtenor.app.cocoppa.page.folder;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.ConfirmDialogFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.ApiTask;
import jp.obtenor.app.cocoppa.page.folder.task.DeleteFolderTask;
import jp.obtenor.app.cocoppa.page.folder.task.EditFolderTask;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;

public class FolderEditFragment extends BaseNavigationFragment implements View.OnClickListener, ApiTask.ApiCallback {
	
	private static final String ARGS_FOLDER_NAME = "_args_folder_name_";
	private static final String ARGS_FOLDER_ID = "_args_folder_id_";

	private Button mBtn;
	private Button mBtnDelete;
	private ClearableEditText mEditText;
	private long mFolderId;

	/**
	 * Stores the id and current name in the arguments; onActivityCreated reads them back once the
	 * view exists.
	 */
	public static final FolderEditFragment init(long folder_id,String name) {
		Bundle args = new Bundle();
		args.putLong(ARGS_FOLDER_ID, folder_id);
		args.putString(ARGS_FOLDER_NAME, name);
		FolderEditFragment f = new FolderEditFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Both tags are registered, matching the two tasks this screen can start.
    	singleDialogApis.add("Folder/Delete");
    	singleDialogApis.add("Folder/Edit");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_folder_edit, null);
		contentView.findViewById(R.id.delete_area).setVisibility(View.VISIBLE);
		mBtnDelete = (Button) contentView.findViewById(R.id.delete_btn);
		mBtnDelete.setOnClickListener(this);
		mBtn = (Button) contentView.findViewById(R.id.btn_bottom);
		mBtn.setText(R.string.setting_update);
		mBtn.setOnClickListener(this);
		mEditText = (ClearableEditText) contentView.findViewById(R.id.folder_name);

		return contentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setUpActionBar(getString(R.string.edit_folder_info), true);
		
		Bundle mArgs = getArguments();
		if (mArgs != null) {
			// -912 marks a missing id, and onClick refuses to send an edit while mFolderId holds
			// it.
			mFolderId = mArgs.getLong(ARGS_FOLDER_ID, -912);
			String name = mArgs.getString(ARGS_FOLDER_NAME);
			if (name != null) {
				// Pre-fills the field with the current name; a null name leaves the field as the
				// layout defines it.
				mEditText.setText(name);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mBtn)
		{
			// An edit needs both a non-empty name and a known id; otherwise the tap does nothing.
			String folderName = mEditText.getText();
			if(!TextUtils.isEmpty(folderName) && mFolderId != -912){
				mBtn.setEnabled(false);			
				new EditFolderTask(getActivity(),
									mFolderId,
									folderName,
									true,
									this,
									true).excute();
			}
		}
		else if(v == mBtnDelete)
		{
			showDoubleButtonDialog(getString(R.string.label_confirm), 
					getString(R.string.confirm_delete_folder), 
					getString(R.string.label_cancel), 
					getString(R.string.label_ok), 
					new ConfirmDialogFragment(new ConfirmDialogFragment.ButtonListener() {
				@Override
				public void onClickRightButton() {// ok
					mBtnDelete.setEnabled(false);			
					new DeleteFolderTask(getActivity(),
										mFolderId,
										FolderEditFragment.this,
										true).excute();
				}
				@Override
				public void onClickLeftButton() {
				}
			}));
		}
	}

	@Override
	public void postSuccessExecute(String result, String post) {
		if(isAdded()){	
			// post names the API that finished, matching one of the two tags registered in
			// onCreate, and only the button of that request is re-enabled.
			if(post.equals("Folder/Edit"))
			{
				mBtn.setEnabled(true);
				Toast.makeText(getActivity(), getString(R.string.edit_folder_success_message), Toast.LENGTH_SHORT).show();
				backFragment();
			}
			else if(post.equals("Folder/Delete"))
			{
				mBtnDelete.setEnabled(true);
				Toast.makeText(getActivity(), getString(R.string.delete_folder_success_message), Toast.LENGTH_SHORT).show();
				backFragment();
			}
		}
	}

	@Override
	public void postFailedExcute(String result, String post, int code) {
		if(isAdded()){	
			// Either request may have failed, so both buttons are re-enabled before the base class
			// handles the error.
			mBtn.setEnabled(true);
			mBtnDelete.setEnabled(true);
			super.postFailedExcute(result, post, code);
		}
	}
}
