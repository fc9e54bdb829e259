/*
 * Shows a dialog after a post with up to two randomly chosen board entries, plus close and
 * read-more buttons. showConfirm stores the board-list JSON in the arguments and shows the
 * fragment as non-cancelable. When the dialog is built, onCreateDialogMain parses that JSON,
 * shuffles the entries, and fills each slot's user image, name, material image and comment. Every
 * button first dismisses the dialog and then reports a ConfirmAction to the host activity through
 * Callback, which onAttach requires the activity to implement.
 */
package jp.obtenor.app.cocoppa.page.myboard;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectViews;

import com.google.gson.Gson;

import java.util.Collections;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.dialog.BaseDialogFragment;
import jp.obtenor.app.cocoppa.network.gsonmodel.MyboardList;
import jp.obtenor.app.cocoppa.widget.CCMaterialImageView;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;

/**
 * Myboard Post 後表示ダイアログ
 */
public class MyboardPostConfirmDialogFragment extends BaseDialogFragment {

    /**
     * COMMENT is reported with the chosen entry's id; CLOSE and READMORE are reported with -1.
     */
    public enum ConfirmAction {
        CLOSE, READMORE, COMMENT
    }

    public static void showConfirm(final String json, FragmentManager manager) {
        MyboardPostConfirmDialogFragment fragment = new MyboardPostConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString("json", json);
        fragment.setArguments(args);
        // Non-cancelable, so back or an outside tap cannot close it; the only way out is one of
        // its buttons.
        fragment.setCancelable(false);
        fragment.show(manager, "MyboardPostConfirmDialogFragment");
    }

    public interface Callback {
        void onAction(ConfirmAction action, long id);
    }

    /**
     * Set in onAttach from the host activity.
     */
    private Callback callback;

    @Override
    public int setLayoutFile() {
        return R.layout.myboard_post_confirm_dialog_fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any host that does not implement Callback makes attaching fail, so the actions always
        // have a receiver; MyboardPostActivity implements it.
        if (activity instanceof Callback) {
            callback = (Callback) activity;
        } else {
            throw new IllegalArgumentException("Activity must implement Callback");
        }
    }

    /**
     * Each array holds two slots in the same order, and index i of every array belongs to entry
     * slot i.
     */
    @InjectViews({ R.id.myboard1, R.id.myboard2 })
    View[] mMyboards;
    @InjectViews({ R.id.user_avatar1, R.id.user_avatar2 })
    CCUserImageView[] mCCcUserImageViews;
    @InjectViews({ R.id.user_name1, R.id.user_name2 })
    TextView[] mTextUsers;
    @InjectViews({ R.id.share_button1, R.id.share_button2 })
    Button[] mButtonComments;
    @InjectViews({ R.id.material_view1, R.id.material_view2 })
    CCMaterialImageView[] mCCcMaterialImageViews;
    @InjectViews({ R.id.comment_text1, R.id.comment_text2 })
    TextView[] mTextComments;

    @Override
    public void onCreateDialogMain(final Dialog dialog) {
        dialog.setCancelable(false);
        ButterKnife.inject(this, dialog);
        // The JSON placed in the arguments by showConfirm; MyboardPostActivity passes the result
        // part of its list reply.
        String json = getArguments().getString("json");
        final MyboardList myboardList = (new Gson()).fromJson(json, MyboardList.class);

        int count = myboardList.list.size();

        // Shuffling changes which entries land in the two slots on each showing; count was read
        // before it, and shuffling does not change the size.
        Collections.shuffle(myboardList.list);

        final int maxItemCount = mCCcUserImageViews.length;
        // Runs min(2, count) times: with 5 entries both slots are filled, with 1 only slot 0 is
        // made visible and slot 1 keeps its layout visibility, and with 0 no slot is touched.
        for (int i = 0; i < maxItemCount && i < count; i++) {
            // Declared final so the comment button's listener can read this entry's id.
            final MyboardList.Myboard myboard = myboardList.list.get(i);
            mMyboards[i].setVisibility(View.VISIBLE);
            mCCcUserImageViews[i].setBuilder(new CCUserImageView.Builder(myboard.userImage)
                    .withTheme(CCUserImageView.Theme.DARK));
            // Removes the touch listener from the avatar's image so it stays display-only; the
            // material view below loses both its click and touch listeners for the same reason.
            mCCcUserImageViews[i].mImage.setOnTouchListener(null);
            mTextUsers[i].setText(myboard.userName);

            // Built from the entry's material type value, id, image and image height, on a brown
            // background.
            mCCcMaterialImageViews[i].setBuilder(new CCMaterialImageView.MaterialBuilder(
                    CCMaterialImageView.MaterialType.fromValue(myboard.materialType), myboard.materialId,
                    myboard.materialImage).setHeight(myboard.materialImageHeight)
                    .setBackground(CCMaterialImageView.BackgroundStyle.BROWN));
            mCCcMaterialImageViews[i].setOnClickListener(null);
            mCCcMaterialImageViews[i].setOnTouchListener(null);

            mTextComments[i].setText(myboard.comment);

            // Dismisses, then reports COMMENT with this slot's entry id, which MyboardPostActivity
            // puts into its result.
            mButtonComments[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (callback != null) {
                        callback.onAction(ConfirmAction.COMMENT, myboard.id);
                    }
                }
            });
        }

        // Close and read-more dismiss first and pass -1, because no entry is involved.
        View view = dialog.findViewById(R.id.close);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onAction(ConfirmAction.CLOSE, -1);
                }
            }
        });
        view = dialog.findViewById(R.id.read_more_button);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onAction(ConfirmAction.READMORE, -1);
                }
            }
        });
    }
}
