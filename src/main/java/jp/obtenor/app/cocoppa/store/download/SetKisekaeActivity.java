/*
 * Data travels from newIntent's extras, through onCreate, into the argument Bundle of a new
 * KisekaeDownloadFragment placed in R.id.root under the tag "container".
 */
package jp.obtenor.app.cocoppa.store.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.network.gsonmodel.KisekaeDetail;

/**
 * Hosts the kisekae download fragment, passing on the kisekae id and data from the launching intent.
 */

public class SetKisekaeActivity extends BaseActivity{

    /**
     * Only the detail is stored and no key_kisekae_id extra is added, so onCreate reads the id as
     * 0 for intents built here.
     */
    public static Intent newIntent(Context context, KisekaeDetail kisekaeDetail){
        Intent intent = new Intent(context, SetKisekaeActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("key_kisekae_data", kisekaeDetail);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_kisekae);
        getActionBar().setTitle(getString(R.string.str_setting_kisekae));
        Intent intent=getIntent();
        Bundle args = new Bundle();
        if(intent!=null){
            args.putLong("key_kisekae_id", intent.getLongExtra("key_kisekae_id",0));
            KisekaeDetail detail= (KisekaeDetail) intent.getExtras().getSerializable("key_kisekae_data");
            // The detail is copied only when present, so the fragment may receive an id alone.
            if(detail!=null){
                args.putSerializable("key_kisekae_data", detail);
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        KisekaeDownloadFragment f = new KisekaeDownloadFragment();
        f.setArguments(args);
        // After recreation the FragmentManager restores the tagged fragment, so the new one is
        // added only on a first start and is otherwise discarded.
        if(fm.findFragmentByTag("container")==null){
            fm.beginTransaction().add(R.id.root, f ,"container").commit();
        }

    }

}
