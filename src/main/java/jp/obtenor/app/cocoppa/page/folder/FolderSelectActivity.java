/*
 * Hosts FolderSelectFragment in copy mode or in the other mode, chosen by which static starter
 * built the intent. startDefaultFolder starts from a fragment and waits for a result, as
 * FolderCreateFragment does after a creation. startUndefaultFolder starts from any context with a
 * list of request parameters and waits for none. onCreate clears the back stack, reads the mode
 * and folder id, and places the fragment in R.id.root.
 */
package jp.obtenor.app.cocoppa.page.folder;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.network.params.SerialNameValue;

public class FolderSelectActivity extends BaseActivity {

	private static final String ARGS_ARRAY = "__args_array__";
	private static final String ARGS_FOLDER_ID = "__args_folder_id__";
	private Boolean mIsCopyMode;
	private static final String ARGS_IS_COPY_MODE = "___args_mode__";


	public static final void startDefaultFolder(Fragment f,long folderId){
		Intent i = new Intent(f.getActivity(),FolderSelectActivity.class);
		i.putExtra(ARGS_IS_COPY_MODE, true);
		i.putExtra(ARGS_FOLDER_ID, folderId);
		// The result returns to the calling fragment's onActivityResult; FolderCreateFragment
		// ignores the code and pops itself.
		f.startActivityForResult(i, 912);
	}
	
	public static final void startUndefaultFolder(Context context,long folderId,ArrayList<SerialNameValue> params){
		Intent i = new Intent(context,FolderSelectActivity.class);
		i.putExtra(ARGS_IS_COPY_MODE, false);
		i.putExtra(ARGS_FOLDER_ID, folderId);
		// The parameters travel as a Serializable extra and are read back in onCreate only when
		// copy mode is false.
		i.putExtra(ARGS_ARRAY, params);
		context.startActivity(i);
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);
        ActionBar ac = getActionBar();
        ac.setHomeButtonEnabled(true);
        ac.setDisplayHomeAsUpEnabled(true);
        
        FragmentManager fm = getSupportFragmentManager();
        // Empties the back stack so the new fragment is the only content of the screen.
        fm.popBackStack(null,  FragmentManager.POP_BACK_STACK_INCLUSIVE);
        
    	Bundle extras = getIntent().getExtras();
    	if (extras != null) {
    		mIsCopyMode = extras.getBoolean(ARGS_IS_COPY_MODE);
    	}
    	
    	// Both starters put the mode and the folder id, so onCreate expects extras from one of
    	// them.
    	long folderId = extras.getLong(ARGS_FOLDER_ID);
    	
    	if(mIsCopyMode){
            // Copy mode hands over no parameter list; only the other mode has one to pass.
            fm.beginTransaction().replace(R.id.root, FolderSelectFragment.init(mIsCopyMode,folderId,null), "container").commit();
    	}
    	else
    	{
    		 ArrayList<SerialNameValue> params = (ArrayList<SerialNameValue>)extras.getSerializable(ARGS_ARRAY);
    		 fm.beginTransaction().replace(R.id.root, FolderSelectFragment.init(mIsCopyMode,folderId,params), "container").commit();
    	}
    }

}
