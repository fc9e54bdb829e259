/*
 * Lets the user name a shortcut and then either saves it into MyListDb as a new entry or renames
 * an existing one. The static factories pack the shortcut's fields into the arguments bundle, and
 * onCreate unpacks them into fields. onCreateView fills the name editor, description and icon from
 * those fields, hides the option layout and toggle, and wires up the confirm button. On confirm,
 * the edited name replaces the field, then addToMyList or updateMyList runs depending on editFlag.
 * Both end in a completion dialog whose OK button navigates back.
 */
package jp.obtenor.app.cocoppa.extra.mylist;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.analytics.MyListDb;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.widget.ClearableEditText;

public class ShortcutEditFragment extends BaseNavigationFragment {
    private View rootView;
    private ClearableEditText nameEdit;
    private TextView descriptionText;
    private LinearLayout optionLayout;
    private ImageView iconView;
    private ToggleButton toggle;
    private Button confirmButton;

    private String name;
    private String address;
    private String className;
    private String packageName;
    private int shortcutType;
    private Bitmap image;
    /**
     * When arguments come from newInstance, key_edit_flg is absent, so getBoolean yields false and
     * the screen adds rather than updates; id likewise reads as 0.
     */
    private boolean editFlag = false;
    private int id;

    /**
     * Builds the add-mode screen; no edit flag or row id is stored.
     */
    public static ShortcutEditFragment newInstance(String name, String address, String packageName, String className, int shortType, Bitmap image){
        // argumentsを生成する
        Bundle args = new Bundle();

        args.putString("key_db_name", name);
        args.putString("key_db_address", address);
        args.putString("key_db_package_name", packageName);
        args.putString("key_db_class_name", className);
        args.putInt("key_db_shortcut_type", shortType);
        args.putParcelable("key_db_image", image);

        // fragmentを生成する
        ShortcutEditFragment fragment = new ShortcutEditFragment();

        // argumentsを登録する
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds the edit-mode screen, adding the edit flag and the database row id that updateMyList
     * writes to.
     */
    public static ShortcutEditFragment newEditInstance(String name, String address,
                                                       String packageName, String className,
                                                       int shortType, Bitmap image,
                                                       boolean editFlag, int id){
        // argumentsを生成する
        Bundle args = new Bundle();

        args.putString("key_db_name", name);
        args.putString("key_db_address", address);
        args.putString("key_db_package_name", packageName);
        args.putString("key_db_class_name", className);
        args.putInt("key_db_shortcut_type", shortType);
        args.putParcelable("key_db_image", image);
        args.putBoolean("key_edit_flg", editFlag);
        args.putInt("key_db_id", id);

        // fragmentを生成する
        ShortcutEditFragment fragment = new ShortcutEditFragment();

        // argumentsを登録する
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();
        // Without arguments, every field keeps its default and shortcutType stays 0, which the
        // switches below treat as their default branch.
        if (bundle != null) {
            name = bundle.getString("key_db_name");
            address = bundle.getString("key_db_address");
            packageName = bundle.getString("key_db_package_name");
            className = bundle.getString("key_db_class_name");
            shortcutType = bundle.getInt("key_db_shortcut_type");
            image = bundle.getParcelable("key_db_image");
            editFlag = bundle.getBoolean("key_edit_flg");
            id = bundle.getInt("key_db_id");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // set all view
        rootView = inflater.inflate(R.layout.fragment_shortcut_edit, container, false);
        // shortcut name edit text
        nameEdit = (ClearableEditText)rootView.findViewById(R.id.name_edit);
        // The description below shows only the name for type 101, and the name plus the address on
        // a second line for every other type.
        nameEdit.setText(name);

        // shortcut description
        descriptionText = (TextView)rootView.findViewById(R.id.description_text);
        // from shortcuttype
        if(shortcutType == 101)
            descriptionText.setText(name);
        else
            descriptionText.setText(name+ "\n" + address);
        optionLayout = (LinearLayout)rootView.findViewById(R.id.option_layout);
        // The option layout and the toggle are hidden; this screen does not use them.
        optionLayout.setVisibility(LinearLayout.GONE);
        // shortcut icon
        iconView = (ImageView)rootView.findViewById(R.id.shortcut_icon);
        iconView.setImageBitmap(image);
        toggle= (ToggleButton)rootView.findViewById(R.id.toggle_button);
        toggle.setVisibility(Button.GONE);
        // confirm button
        confirmButton = (Button)rootView.findViewById(R.id.button_confirm);
        // An empty name is saved as a single space, so the stored name is never an empty string.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // name is empty?
                if(TextUtils.isEmpty(nameEdit.getText()))
                    name = " ";
                else
                    name = nameEdit.getText();

                // add or update
                if(editFlag) {
                    updateMyList();
                }else {
                    addToMyList();
                }
            }
        });

        return rootView;
    }

    // add MyListDb
    private void addToMyList() {
        Logger.logError("------ addMyList()");

        // Types 102 to 105 are stored with their address, the literal string "NULL" for package
        // and class, and no image. Any other type is stored as 101 with the name also used as the
        // address, plus the package, class and image. For example, shortcutType 0 from missing
        // arguments is saved as type 101.
        switch(shortcutType) {
            case 102:
                MyListDb.insertItem(name, address, "NULL", "NULL", 102, null, System.currentTimeMillis());
                break;
            case 103:
                MyListDb.insertItem(name, address, "NULL", "NULL", 103, null, System.currentTimeMillis());
                break;
            case 104:
                MyListDb.insertItem(name, address, "NULL", "NULL", 104, null, System.currentTimeMillis());
                break;
            case 105:
                MyListDb.insertItem(name, address, "NULL", "NULL", 105, null, System.currentTimeMillis());
                break;
            default:
                MyListDb.insertItem(name, name, packageName, className, 101, image, System.currentTimeMillis());
        }
        
        // The add-mode message differs from the save message used after an update.
        showCompletionDialog(getString(R.string.dialog_add_mylist_detail));
    }

    // update MyListDb
    private void updateMyList() {
        // Every branch writes only the new name and a fresh timestamp to row id; address, type and
        // image are left as stored.
        switch(shortcutType) {
            case 102:
                MyListDb.updateItem(id, name, System.currentTimeMillis());
                break;
            case 103:
                MyListDb.updateItem(id, name, System.currentTimeMillis());
                break;
            case 104:
                MyListDb.updateItem(id, name, System.currentTimeMillis());
                break;
            case 105:
                MyListDb.updateItem(id, name, System.currentTimeMillis());
                break;
            default:
                MyListDb.updateItem(id, name, System.currentTimeMillis());
        }

        showCompletionDialog(getString(R.string.dialog_save_mylist_detail));
    }

    /**
     * The dialog's single button decides where navigation goes, based on the same editFlag that
     * chose add or update.
     */
    private void showCompletionDialog(String message) {
        showSingleButtonDialog(getString(R.string.alert_finish_title),
                message,
                getString(R.string.alert_ok),
                new MessageDialogFragment(new MessageDialogFragment.ButtonListener() {
                    @Override
                    public void onClickButton() {
                        // Edit mode goes back one step. Add mode pops the entry second from the
                        // top inclusively, which removes the top two entries. For example, with a
                        // stack of list, picker, edit (count 3), index 1 is popped inclusively,
                        // leaving list. This path needs at least two back stack entries.
                        if(editFlag) {
                            backFragment();
                        }else {
                            // back to list
                            final FragmentManager.BackStackEntry backStackEntry = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 2);
                            getFragmentManager().popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    }
                }));
    }

}
