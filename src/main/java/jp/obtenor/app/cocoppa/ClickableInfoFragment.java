/*
 * Builds a screen with a description text and one button from the arguments that newInstance
 * packs, and sets the action bar title from them. Tapping the button opens the stored URL inside
 * the app through WebViewFragment when the click type is "app". Any other click type hands the URL
 * to whichever app handles an ACTION_VIEW intent.
 */
package jp.obtenor.app.cocoppa;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.webview.WebViewFragment;

public class ClickableInfoFragment extends BaseNavigationFragment {
	
	private View rootView;
	private TextView lkDescriptionView;
	private Button btClickView;
	
	/**
	 * Factory method for this fragment class.
	 */
	
    public static ClickableInfoFragment 
    newInstance(String title, String clickType, String clickTitle, String lkDescription, String lkUrl) {
    	
    	// The key strings written here must match the ones onCreateView reads back; a mismatched
    	// key reads back as null.
    	final Bundle args = new Bundle();
    	
    	args.putString("key_title", title);
    	
    	args.putString("key_click_type", clickType); 
    	args.putString("key_click_title", clickTitle);
    	args.putString("key_description", lkDescription);
    	args.putString("key_click_url", lkUrl);
    	
    	ClickableInfoFragment fragment = new ClickableInfoFragment();
	
        fragment.setArguments(args);

        return fragment;
        
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        final Bundle args = getArguments();
         
        rootView = inflater.inflate(R.layout.fragment_clickable_info, container,
    			false);
        
    	// With no arguments the layout is returned as inflated, with no action bar setup, no text
    	// and no click listener on the button.
    	if (args != null) {
    		Logger.logError("KEY_TITLE" + args.getString("key_title"));
    		Logger.logError("KEY_CLICK_TYPE" + args.getString("key_click_type"));
    		Logger.logError("KEY_CLICK_TITLE" + args.getString("key_click_title"));
    		Logger.logError("KEY_DESCRIPTION" + args.getString("key_description"));
    		Logger.logError("KEY_CLICK_URL" + args.getString("key_click_url"));
    		
    		setUpActionBar(args.getString("key_title"), true);
    		
    		lkDescriptionView = (TextView) rootView.findViewById(R.id.l_discription_txt);
    		lkDescriptionView.setText(args.getString("key_description"));
    		
    		btClickView = (Button) rootView.findViewById(R.id.l_url_btn);
    		btClickView.setText(args.getString("key_click_title"));
    		btClickView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					/** Open Web view or OS - Default Browser app **/ 
					if ("app".equals(args.getString("key_click_type"))) {
						// In-app path: the URL goes to a new WebViewFragment, with an empty string
						// as its second argument.
						ClickableInfoFragment.this.nextFragment(WebViewFragment.newInstance(args.getString("key_click_url"), ""));
					} else {
						Uri webpage = Uri.parse(args.getString("key_click_url"));
						Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
						startActivity(intent);
					}
					
				}
			});
            
        }
		return rootView;
	}
}
