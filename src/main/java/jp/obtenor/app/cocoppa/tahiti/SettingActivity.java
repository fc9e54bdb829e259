/*
 * Settings screen with two radio buttons that read and write ISAIUtil's preview flag. The stored
 * value picks the checked button on start, and each later change writes true for the preview
 * button and false for the other.
 */
package jp.obtenor.app.cocoppa.tahiti;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.tahiti.util.ISAIUtil;
import jp.obtenor.app.cocoppa.util.Logger;

public class SettingActivity extends Activity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);

        LinearLayout ll = (LinearLayout) findViewById(R.id.isai_setting);
        ll.setVisibility(View.VISIBLE);

        RadioGroup rg = (RadioGroup) findViewById(R.id.radio_group);
        RadioButton prevRadio = (RadioButton) findViewById(R.id.preview_radio);
        RadioButton nextRadio = (RadioButton) findViewById(R.id.next_radio);

        // 現在のプレビューモード設定を反映
        if (ISAIUtil.getIsPreview()) {
            prevRadio.setChecked(true);
        } else {

            nextRadio.setChecked(true);
        }

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final RadioGroup radiogroup, final int checkId) {

                Logger.logError(checkId);
                // Any other checked id, including -1 when the group is cleared, changes nothing.
                switch (checkId) {

                    // プレビューモードに設定
                    case R.id.preview_radio:
                        ISAIUtil.setIsPreview(true);
                        break;

                    // 実働モードに設定
                    case R.id.next_radio:
                        ISAIUtil.setIsPreview(false);
                        break;
                }

            }
        });

    }

}
