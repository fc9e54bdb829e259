/*
 * Dialog that shows a user's image from a DetailUser, either passed in or restored as JSON after
 * recreation. onCreateDialogMain binds the views to the dialog and starts an ImageLoadTask for
 * user.image. The resulting bitmap, or a bundled drawable when it is null, goes into mUseImage.
 * Clicking the bound target only dismisses the dialog.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.gson.Gson;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.dialog.BaseDialogFragment;
import jp.obtenor.app.cocoppa.network.gsonmodel.DetailUser;
import jp.obtenor.app.cocoppa.network.request.ImageLoadTask;
import jp.obtenor.app.cocoppa.util.JsonUtil;

public class UserImageDialogFragment extends BaseDialogFragment {
    @InjectView(R.id.icon_view)
    ImageView mUseImage;

    private DetailUser user;

    /**
     * onCreateDialogMain reads user.image, so the dialog has to be created through this
     * constructor; onSaveInstanceState keeps the user as JSON for the dialog that the system
     * recreates.
     */
    @SuppressLint("ValidFragment")
    UserImageDialogFragment(DetailUser user) {
        this.user = user;

    }

    public UserImageDialogFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user == null test skips parsing when the constructor already supplied a user. With
        // no saved state and the empty constructor, user stays null.
        if (savedInstanceState != null && user == null) {
            user = JsonUtil.parseJson(savedInstanceState.getString("key_user_json"), DetailUser.class);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key_user_json", new Gson().toJson(user));
    }

    @Override
    public void onCreateDialogMain(Dialog dialog) {
        ButterKnife.inject(this, dialog);
        // The load runs asynchronously, so the callback may arrive after the dialog has gone.
        new ImageLoadTask(getActivity(), user.image, 1, false, new ImageLoadTask.ImageResultListener() {
            @Override
            public void getImageExcute(Bitmap bitmap) {
                // Skips resource access and view updates once the fragment is no longer attached.
                if (isAdded()) {
                    // Fall back to the default image when loading failed
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user_image_dialog_fragment_bitmap);
                    }
                    mUseImage.setImageBitmap(bitmap);
                }
            }
        }).execute();
    }

    @Override
    public int setLayoutFile() {
        // Layout resource that BaseDialogFragment uses for this dialog.
        return R.layout.user_image_dialog_fragment;
    }

    @OnClick(R.id.hs_guide_popup_dialog_fragment)
    void onClickDelete() {
        dismiss();
    }
}
