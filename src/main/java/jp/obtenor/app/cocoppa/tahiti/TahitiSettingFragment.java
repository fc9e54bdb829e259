/*
 * Builds a settings screen whose extra section is made visible and wired only when
 * ISAIUtil.isISAI() is true; otherwise the inflated layout is returned unchanged. The section
 * holds a preview on/off toggle and a clear button. The toggle writes the preview flag that
 * ShakeService reads to choose between applying a set directly and opening ShakeActivity.
 */
package jp.obtenor.app.cocoppa.tahiti;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.tahiti.util.ISAIUtil;
import jp.obtenor.app.cocoppa.util.Logger;

public class TahitiSettingFragment extends BaseNavigationFragment {
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setUpActionBar(getString(R.string.action_setting_title), true);

        mView = inflater.inflate(R.layout.fragment_tahiti_setting, container, false);

        setTahitiSetting();

        return mView;
    }

    private void setTahitiSetting() {
        if(ISAIUtil.isISAI()) {
            LinearLayout isaiLayout = (LinearLayout) mView.findViewById(R.id.tahiti_isai_layout);
            isaiLayout.setVisibility(View.VISIBLE);

            RadioGroup isaiPreviewRd = (RadioGroup) mView.findViewById(R.id.tahiti_preview_toggle);
            RadioButton isaiPreviewOnBtn = (RadioButton) mView.findViewById(R.id.tahiti_preview_on);
            RadioButton isaiPreviewOffBtn = (RadioButton) mView.findViewById(R.id.tahiti_preview_off);

            boolean isIsaiPreview = ISAIUtil.getIsPreview();
            // The saved value is shown before the listener is attached, so loading it does not
            // write it back.
            if(isIsaiPreview) {
                isaiPreviewOnBtn.setChecked(true);
            } else {
                isaiPreviewOffBtn.setChecked(true);
            }

            isaiPreviewRd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    Logger.logError(checkedId);
                    // Ids other than the two buttons leave the flag unchanged.
                    switch (checkedId) {
                        case R.id.tahiti_preview_on:
                            ISAIUtil.setIsPreview(true);
                            break;
                        case R.id.tahiti_preview_off:
                            ISAIUtil.setIsPreview(false);
                            break;
                        default:
                            break;
                    }
                }
            });

            Button button = (Button) mView.findViewById(R.id.tahiti_isai_clear_button);
            button.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Clears the icons, broadcasts a launcher reload so the home screen updates,
                    // then shows a one-button confirmation dialog.
                    ISAIUtil.clearAllIson();
                    Intent intenta = new Intent("com.lge.launcher2.FORCERELOAD_HOME");
                    getActivity().sendBroadcast(intenta);

                    MessageDialogFragment fragment = new MessageDialogFragment(null);
                    showSingleButtonDialog(getString(R.string.dialog_message_confirmation), getString(R.string.toast_erase_isai), "OK", fragment);
                }

            });
        }
    }
}
