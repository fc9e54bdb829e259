/*
 * Lets the user pick something to add to the home screen and returns it to the calling activity as
 * a result intent: either a widget provider from the widgets tab, or a shortcut from the list tab.
 * setupShortcutOptions queries the activities that answer ACTION_CREATE_SHORTCUT once and splits
 * them into map, messaging and remaining groups. Each group opens a list dialog, and a pick there
 * launches that app's shortcut activity with request code 1, whose reply onActivityResult
 * forwards. The contact, phone, mail and bookmark buttons instead build the shortcut locally
 * through buildShortcutIntent and finishWithShortcut. Each result carries a "shortcut_request"
 * extra, 5 for a widget and 1 for every shortcut path.
 */
package jp.obtenor.app.cocoppa.home.menu.addmenu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.IntentUtil;
import jp.obtenor.app.cocoppa.home.WidgetsFragment;
import jp.obtenor.app.cocoppa.home.dialog.BaseDialogFragment;
import jp.obtenor.app.cocoppa.home.dialog.DialogItem;
import jp.obtenor.app.cocoppa.home.dialog.DialogItemAdapter;
import jp.obtenor.app.cocoppa.home.DebugLog;
import jp.obtenor.app.cocoppa.home.themestore.BaseStoreActivity;
import jp.obtenor.app.cocoppa.shortcut.SetIconStandardUrlView;
import jp.obtenor.app.cocoppa.util.PermissionUtil;

/**
 * アイコン追加するActivity
 */
public class AddActivity extends BaseStoreActivity implements ActionBar.TabListener{
    /**
     * Used by all three adapters to inflate rows; it is assigned in onCreate, before any dialog
     * can build an adapter.
     */
    private LayoutInflater inflater;

    /**
     * Public so other code can enable it once selectedItem is set; onTabClick disables it again on
     * every tab switch.
     */
    public Button confirmButton;
    /**
     * Only an AppWidgetProviderInfo or a ResolveInfo makes the confirm button do anything; null or
     * any other type is ignored.
     */
    public Object selectedItem;

    /**
     * Assigned in setupShortcutOptions; AppAdapter loads labels and icons through it, so no app
     * row can render before that method has run.
     */
    private PackageManager packageManager;
    /**
     * Every activity that answers ACTION_CREATE_SHORTCUT; filterByPackage reads it, so it must be
     * filled before that call.
     */
    private List<ResolveInfo> shortcutActivities;
    /**
     * Single backing list shared by every app dialog; showAppDialog clears and refills it, and
     * both the adapter and the click handler index into it.
     */
    private List<ResolveInfo> appList;
    /**
     * The two custom tab views inside the action bar; they are rebound each time setupActionBar
     * inflates a new custom view.
     */
    private View listTab, fragmentTab;
    public LinearLayout listContainer;
    public FrameLayout fragmentContainer;


    /**
     * setupActionBar runs here and again inside setupViews; each call inflates a fresh custom
     * view, and the tab fields end up pointing at the last one.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);

        inflater = (LayoutInflater)getSystemService( LAYOUT_INFLATER_SERVICE );



        setupActionBar();
        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Order matters: setupFragment looks up listContainer and fragmentContainer, which onTabClick
     * uses, and setupShortcutOptions binds the buttons inside the list container.
     */
    private void setupViews() {
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling returns RESULT_CANCELED with no data intent.
                AddActivity.this.setResult(RESULT_CANCELED);
                finish();
            }
        });


        confirmButton = (Button)findViewById(R.id.confirm_btn);
        // Starts disabled, so confirm cannot fire until a selection enables it.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItem == null) return;
                if (selectedItem instanceof AppWidgetProviderInfo) {

                    // Widget branch: the inner bundle takes appWidgetId from the incoming intent
                    // with default 0, and the provider's component. Because putExtras runs after
                    // putExtra, the bundle's value overwrites the INVALID_APPWIDGET_ID default. If
                    // the caller sent 42, both are 42; if it sent nothing, the result holds 0.
                    Bundle bundle = new Bundle();

                    AppWidgetProviderInfo info = (AppWidgetProviderInfo)selectedItem;
                    bundle.putInt("appWidgetId", getIntent().getIntExtra("appWidgetId", 0));
                    bundle.putParcelable("component", info.provider);

                    Intent intent = new Intent();
                    // 5 marks a widget result; all shortcut paths use 1 instead.
                    intent.putExtra("shortcut_request", 5);
                    intent.putExtra("appWidgetId", getIntent().getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID));
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();

                } else if (selectedItem instanceof ResolveInfo) {
                    // Shortcut branch: launches the chosen app's own shortcut activity; its reply
                    // comes back through onActivityResult under request code 1.
                    Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                    ResolveInfo info = (ResolveInfo)selectedItem;
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    AddActivity.this.startActivityForResult(intent, 1);
                }
            }
        });


        setupFragment();
        setupActionBar();

        setupShortcutOptions();

    }

    /**
     * The widgets fragment is added under the tag "fragment"; commit is asynchronous, so the
     * fragment attaches after this method returns.
     */
    private void setupFragment(){
        listContainer = (LinearLayout)findViewById(R.id.list_container);
        fragmentContainer = (FrameLayout)findViewById(R.id.fragment_container);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragment_container, new WidgetsFragment(), "fragment");
        ft.commit();

    }

    /**
     * The custom view replaces the title and home affordances; both tabs share one listener that
     * dispatches to onTabClick.
     */
    private void setupActionBar(){
        ActionBar bar = getActionBar();
        bar.setDisplayShowCustomEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayHomeAsUpEnabled(false);
        View customView = LayoutInflater.from(this).inflate(R.layout.action_bar_add, null);
        bar.setCustomView(customView);
        fragmentTab = customView.findViewById(R.id.widgets_tab);
        listTab = customView.findViewById(R.id.shortcuts_tab);

        final View.OnClickListener mTabClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                onTabClick(v);
            }
        };
        fragmentTab.setOnClickListener(mTabClickListener);
        listTab.setOnClickListener(mTabClickListener);

    }

    /**
     * Any id other than widgets_tab counts as the shortcuts tab. The clicked tab gets the
     * transparent colour and the other tab gets cc_tab_selected.
     */
    private void onTabClick(View v){

        if (v.getId() == R.id.widgets_tab){
            fragmentContainer.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
            fragmentTab.setBackgroundColor(getResources().getColor(R.color.cc_black_alpha00));
            listTab.setBackgroundColor(getResources().getColor(R.color.cc_tab_selected));
        }else{
            fragmentContainer.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
            listTab.setBackgroundColor(getResources().getColor(R.color.cc_black_alpha00));
            fragmentTab.setBackgroundColor(getResources().getColor(R.color.cc_tab_selected));
        }

        // Clearing the selection keeps a choice made on one tab from being confirmed from the
        // other.
        selectedItem = null;
        confirmButton.setEnabled(false);

    }

    /**
     * The tabs are plain custom views, not ActionBar.Tab objects, so these TabListener callbacks
     * do nothing.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction fragmentTransaction) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction fragmentTransaction) {

    }


    /**
     * Clears any inflated items and returns true, so the options menu has no entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        m.clear();
        return true;
    }

    /**
     * Only a successful reply to request code 1 is forwarded, tagged as a shortcut. A cancelled
     * reply leaves this activity open so the user can choose again; on success the shortcut app's
     * data intent is assumed non-null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1 || resultCode != RESULT_OK) return;
        data.putExtra("shortcut_request", 1);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Builds three app groups once: map apps (create-shortcut activities whose package also
     * handles geo:), messaging apps (packages listed by IntentUtil), and allApps (the rest). It
     * then binds the six option buttons to the dialogs that show them.
     */
    private void setupShortcutOptions() {
        appList = new ArrayList<>();
        packageManager =  getPackageManager();
        final Intent createShortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);

        shortcutActivities = packageManager.queryIntentActivities(createShortcutIntent, 0);

        // 地図アプリはショートカット作成可能なアプリの中から絞り込む
        final Intent createMapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"));
        // The geo: query only selects packages; filterByPackage returns the matching
        // create-shortcut activities, not the map activities themselves.
        final List<ResolveInfo> mapApps = filterByPackage(packageManager.queryIntentActivities(createMapIntent, 0));

        final String[][] messagingIntents = IntentUtil.getMessagingApps();
        final List<ResolveInfo> messagingApps = new ArrayList<>();

        // A shortcut activity joins messagingApps once for every row of messagingIntents whose
        // second column equals its package name.
        for(int i=0;i<shortcutActivities.size();i++){
            for(int j=0;j<messagingIntents.length;j++){
                if (shortcutActivities.get(i).activityInfo.packageName.equals(messagingIntents[j][1])){
                    messagingApps.add(shortcutActivities.get(i));
                }
            }
        }

        // allApps is a copy, so removing entries below leaves shortcutActivities and the two
        // groups untouched.
        final List<ResolveInfo> allApps = new ArrayList<>();
        allApps.addAll(shortcutActivities);
        final List<ResolveInfo> removeTargets = new ArrayList<>();
        removeTargets.addAll(mapApps);
        removeTargets.addAll(messagingApps);

        // The hard-coded browser shortcut component is hidden from allApps only when it is
        // installed and resolves; showBookmarkDialog launches that same component.
        ResolveInfo chromeMainActivity = null;
        //chromeとか
        if (IntentUtil.isPackageInstalled(this, "com.android.chrome")){
            chromeMainActivity = IntentUtil.resolveComponentActivity(this, "com.android.chrome", "com.google.android.apps.chrome.ShortcutActivity");
            if (chromeMainActivity != null){
                removeTargets.add(chromeMainActivity);
            }
        }

        // Matching is by activity class name alone, ignoring the package. Any entry whose class
        // name equals that of a removal target is dropped, and a null on either side never
        // matches.
        for(Iterator<ResolveInfo> it = allApps.iterator(); it.hasNext();){
            ResolveInfo application = it.next();
            for(ResolveInfo e :  removeTargets){
                if (application != null && application.activityInfo != null && application.activityInfo.name != null
                        && e!= null && e.activityInfo != null && e.activityInfo.name != null
                        && application.activityInfo.name.equals(e.activityInfo.name)){
                    // Iterator.remove avoids a ConcurrentModificationException while walking
                    // allApps; break stops after the first match, since the entry is already gone.
                    it.remove();
                    break;
                }
            }
        }


        // 連絡先の話
        findViewById(R.id.contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without both permissions the tap only requests them; the dialog opens on a later
                // tap once they are granted.
                if (!hasPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS)) {
                    requestPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS);
                } else {
                    // The contacts query runs on the click's thread before the dialog is shown.
                    showContactDialog(loadContacts(), getString(R.string.select_contact));
                }
            }
        });

        // ブックマークの話
        findViewById(R.id.bookmark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bookmark path performs no permission check here.
                showBookmarkDialog();
            }
        });

        // 電話番号の話
        findViewById(R.id.phone_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS)) {
                    requestPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS);
                } else {
                    // Lists only contacts flagged as having a phone number; the number itself is
                    // chosen after a contact is tapped.
                    showContactDialog(loadPhoneContacts(), getString(R.string.select_phone_number));
                }
            }
        });

        // メアドの話
        findViewById(R.id.mail_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS)) {
                    requestPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS);
                } else {
                    // Lists contacts that have at least one email row, with one entry per distinct
                    // address.
                    showContactDialog(loadEmailContacts(), getString(R.string.select_email));
                }
            }
        });

        // メッセージアプリの話
        findViewById(R.id.communication_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group lists are captured by the closures and computed once at setup;
                // showAppDialog may append a placeholder to them.
                showAppDialog(messagingApps);
            }
        });

        // 地図アプリの話
        findViewById(R.id.map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAppDialog(mapApps);
            }
        });

        // その他アプリの話
        findViewById(R.id.other_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAppDialog(allApps);
            }
        });
    }

    /**
     * Walks shortcutActivities, not allList, and keeps each entry whose application package
     * appears anywhere in allList, in shortcutActivities order and at most once. Example: shortcut
     * activities A (package p) and B (package q), geo handlers from q and r, gives [B].
     */
    private List<ResolveInfo> filterByPackage(List<ResolveInfo> allList){
        final List<ResolveInfo> result = new ArrayList<>();
        for(ResolveInfo applicationInfo : shortcutActivities){
            String pckageName = applicationInfo.activityInfo.applicationInfo.packageName;
            for(ResolveInfo info: allList){
                String tmpName = info.activityInfo.applicationInfo.packageName;
                if (pckageName.equals(tmpName)){
                    result.add(applicationInfo);
                    break;
                }
            }
        }

        return result;
    }


    /**
     * If the group is empty, a bare ResolveInfo with null activityInfo is appended to the passed
     * list itself as a placeholder row. That row renders as select_app_for_shortcut, and tapping
     * it only dismisses the dialog.
     */
    @SuppressLint("ValidFragment")
    private void showAppDialog(List<ResolveInfo> apps) {
        // appList is cleared first, so a row position always refers to the group shown now.
        appList.clear();
        if (apps.size() == 0) {
            apps.add(new ResolveInfo());
        }
        appList.addAll(apps);

        new BaseDialogFragment() {
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                Dialog d = super.onCreateDialog(savedInstanceState);
                d.setContentView(R.layout.dialog_list);
                ListView list = (ListView) d.findViewById(R.id.list);
                // Rebuilt on every dialog creation, over the shared appList.
                appAdapter = new AppAdapter(getActivity(), appList);
                list.setAdapter(appAdapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                        ResolveInfo info = appList.get(position);
                        if (info.activityInfo != null) {
                            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                            // Started through the host activity, so the reply reaches
                            // AddActivity.onActivityResult with request code 1.
                            getActivity().startActivityForResult(intent, 1);
                            dismiss();
                        } else {
                            dismiss();
                        }
                    }
                });

                return d;
            }

            // Dismissed on every pause, so launching the shortcut activity or leaving the screen
            // closes the dialog rather than leaving it for a return.
            @Override
            public void onPause() {
                super.onPause();
                dismiss();
            }
        }.show(getFragmentManager(), "dialog");
    }

    /**
     * Holds the adapter of the most recently created app dialog.
     */
    private AppAdapter appAdapter;
    /**
     * Renders ResolveInfo rows from list_menu_add_item using the view-holder pattern; labels and
     * icons come through the activity's packageManager.
     */
    class AppAdapter extends ArrayAdapter<ResolveInfo> {

        public AppAdapter(Context context, List<ResolveInfo> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppViewHolder holder;
            // A new row is inflated only when no recycled view is supplied; its holder is cached
            // in the view tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_menu_add_item, null);

                holder = new AppViewHolder();
                holder.title = (TextView)convertView.findViewById(R.id.text);
                holder.icon = (ImageView)convertView.findViewById(R.id.image);
                holder.iconBackground = (LinearLayout)convertView.findViewById(R.id.image_bg);

                convertView.setTag(holder);

            } else {
                holder = (AppViewHolder)convertView.getTag();
            }

            final ResolveInfo application = getItem(position);

            // A null activityInfo identifies the placeholder added by showAppDialog; it hides the
            // icon area and shows a prompt instead of a label.
            if (application.activityInfo != null) {
                holder.title.setText(application.loadLabel(packageManager).toString());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder.icon.setBackground(application.loadIcon(packageManager));
                } else {
                    holder.icon.setBackground(application.loadIcon(packageManager));
                }
            } else {
                holder.iconBackground.setVisibility(View.GONE);
                holder.title.setText(getString(R.string.select_app_for_shortcut));
            }
            holder.title.setTextColor(getResources().getColor(R.color.float_menu_text));

            return convertView;
        }

        class AppViewHolder {
            TextView title;
            ImageView icon;
            LinearLayout iconBackground;
        }
    }

    /**
     * The adapter arrives already filled. A tap turns the chosen ContactItem into a badged icon,
     * then picks the result by item.type. contactDialog is kept so nested number or address
     * choosers can close it too.
     */
    @SuppressLint("ValidFragment")
    private void showContactDialog(final ContactAdapter adapter, final String title) {
        new BaseDialogFragment() {
            private Dialog contactDialog;

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                contactDialog = super.onCreateDialog(savedInstanceState);
                contactDialog.setContentView(R.layout.dialog_list);
                ((TextView) contactDialog.findViewById(R.id.title)).setText(title);
                ListView contactList = (ListView) contactDialog.findViewById(R.id.list);
                contactList.setAdapter(adapter);
                contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @SuppressLint("ValidFragment")
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        final ContactItem item = adapter.getItem(position);


                        // The placeholder ContactItem has a null type, so tapping it just closes
                        // the dialog.
                        if(item.type == null){
                            //noneで選ばれたときのための絞り込み
                            dismiss();
                            return;
                        }

                        //アイコンの取得
                        Bitmap contactIcon = null;
                        // A non-empty photoUri means the photo is read from the contact's own
                        // stream; the stream is closed in finally, and close errors are ignored.
                        if (!TextUtils.isEmpty(item.photoUri)) {
                            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, item.contactId);
                            InputStream photoStream = ContactsContract.Contacts.openContactPhotoInputStream(getActivity().getContentResolver(), contactUri);
                            try {
                                contactIcon = BitmapFactory.decodeStream(photoStream);
                            } finally {
                                if (photoStream != null) {
                                    try {
                                        photoStream.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        } else {
                            contactIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_contact_picture);
                        }

                        // getDimension returns pixels as a float, truncated here to a whole-pixel
                        // square size.
                        final int size = (int)getResources().getDimension(android.R.dimen.app_icon_size);
                        Bitmap bmp;
                        // If no bitmap was decoded, scaling throws and the catch rebuilds the icon
                        // from the default contact picture.
                        try {
                            bmp = Bitmap.createScaledBitmap(contactIcon, size, size, false);
                        } catch (Exception e) {
                            bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_contact_picture), size, size, false);
                        }

                        // "contact" and "tel" get their own badges; every other type, here only
                        // "mail", gets the mail badge.
                        Bitmap tmp =null;
                        if(item.type.equals("contact")){
                            tmp = BitmapFactory.decodeResource(getResources(), R.drawable.badge_contact);
                        }  else if(item.type.equals("tel")){
                            tmp = BitmapFactory.decodeResource(getResources(), R.drawable.badge_tel);
                        }else {
                            tmp = BitmapFactory.decodeResource(getResources(), R.drawable.badge_mail);
                        }

                        // The badge is a third of the icon, placed at y = size/3*2 with integer
                        // division. For size 144 it is 48 px at (0, 96), covering the bottom-left
                        // corner. For size 100 it is 33 px at (0, 66), ending one row above the
                        // edge.
                        final int iconSize =size/3;

                        final Bitmap iconBmp = Bitmap.createScaledBitmap(tmp, iconSize, iconSize, false);

                        // The ARGB_8888 canvas is exactly size by size, so the scaled photo drawn
                        // at the origin fills it before the badge is laid over it.
                        final Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                        final Canvas canvas = new Canvas(icon);
                        canvas.drawBitmap(bmp, 0, 0, null);

                        // 種別バッジを左下に重ねる
                        canvas.drawBitmap(iconBmp, 0, size /3 * 2, null);

                        //以下特殊2パターン
                        if (item.type.equals("tel")) {
                            final List<String> phoneList = getPhoneNumbers(item.contactId);
                            if (phoneList.size() == 1) {
                                dismiss();

                                // The dial action is ACTION_CALL on tel:number, and the number is
                                // also stored as the shortcut's content.
                                Intent shortcutIntent = buildShortcutIntent(item.displayName, icon, "tel", phoneList.get(0), new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneList.get(0))));
                                finishWithShortcut(shortcutIntent, 1);
                                return;
                            }

                            // Nested chooser: picking a row closes both this chooser and the outer
                            // contact dialog before finishing.
                            new BaseDialogFragment() {
                                @Override
                                public Dialog onCreateDialog(Bundle savedInstanceState) {
                                    Dialog d = super.onCreateDialog(savedInstanceState);
                                    d.setContentView(R.layout.dialog_list);
                                    ((TextView)d.findViewById(R.id.title)).setText(getString(R.string.add_menu_dialog_dispatch_tel));

                                    ListView numberList = (ListView) d.findViewById(R.id.list);
                                    final StringAdapter phoneAdapter = new StringAdapter(getActivity(), phoneList);
                                    numberList.setAdapter(phoneAdapter);
                                    numberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            String number = phoneAdapter.getItem(position);
                                            dismiss();
                                            // contactDialog is the outer dialog, reachable here
                                            // because the outer fragment stored it in
                                            // onCreateDialog.
                                            contactDialog.dismiss();

                                            Intent shortcutIntent = buildShortcutIntent(item.displayName,icon, "tel", number, new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
                                            finishWithShortcut(shortcutIntent, 1);
                                        }
                                    });

                                    return d;
                                }
                            }.show(getActivity().getFragmentManager(), "dialog");
                        } else if (item.type.equals("mail")) {
                            // Same single-versus-chooser rule as phones, using addresses from
                            // getEmailAddresses.
                            final List<String> mailList = getEmailAddresses(item.contactId);
                            if (mailList.size() == 1) {
                                String address = mailList.get(0);
                                dismiss();
                                contactDialog.dismiss();

                                // Mail shortcuts open ACTION_SENDTO on mailto:address, and the
                                // address is stored as the content.
                                Intent shortcutIntent = buildShortcutIntent(item.displayName,icon, "mail", address, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
                                finishWithShortcut(shortcutIntent, 1);
                                return;
                            }
                            new BaseDialogFragment() {
                                @Override
                                public Dialog onCreateDialog(Bundle savedInstanceState) {
                                    Dialog d = super.onCreateDialog(savedInstanceState);
                                    d.setContentView(R.layout.dialog_list);
                                    ((TextView)d.findViewById(R.id.title)).setText(getString(R.string.add_menu_dialog_dispatch_mail));

                                    ListView numberList = (ListView) d.findViewById(R.id.list);
                                    final StringAdapter mailAdapter = new StringAdapter(getActivity(), mailList);
                                    numberList.setAdapter(mailAdapter);
                                    numberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            String address = mailAdapter.getItem(position);
                                            dismiss();
                                            contactDialog.dismiss();
                                            Intent shortcutIntent = buildShortcutIntent(item.displayName, icon, "mail", address, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
                                            finishWithShortcut(shortcutIntent, 1);
                                        }
                                    });

                                    return d;
                                }
                            }.show(getActivity().getFragmentManager(), "dialog");

                        } else if(item.type.equals("contact")){
                            // The contact shortcut views the contact's content URI, which is built
                            // from its id, and its content extra is an empty string.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(item.contactId));
                            intent.setData(uri);

                            dismiss();
                            Intent shortcutIntent = buildShortcutIntent(item.displayName,icon, "contact", "", intent);
                            finishWithShortcut(shortcutIntent, 1);
                        }
                    }
                });
                return contactDialog;
            }

            @Override
            public void onPause() {
                super.onPause();
                dismiss();
            }
        }.show(getFragmentManager(), "dialog");
    }

    /**
     * Packs the standard shortcut name, icon and intent extras, plus two custom keys for type and
     * content. The caller's finishWithShortcut then adds "shortcut_request" before returning it.
     */
    private Intent buildShortcutIntent(String name, Bitmap icon, String type, String value, Intent intent) {
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra("key_shortcut_type", type);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcutIntent.putExtra("key_shortcut_content", value);

        return shortcutIntent;
    }

    /**
     * Renders ContactItem rows in the same layout and holder pattern as AppAdapter.
     */
    class ContactAdapter extends ArrayAdapter<ContactItem> {
        private ContentResolver cr;

        public ContactAdapter(Context context, List<ContactItem> objects) {
            super(context, 0, objects);
            cr = context.getContentResolver();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ContactViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_menu_add_item, null);

                holder = new ContactViewHolder();
                holder.title = (TextView)convertView.findViewById(R.id.text);
                holder.icon = (ImageView)convertView.findViewById(R.id.image);
                holder.iconBackground = (LinearLayout)convertView.findViewById(R.id.image_bg);

                convertView.setTag(holder);

            } else {
                holder = (ContactViewHolder)convertView.getTag();
            }

            final ContactItem contact = getItem(position);

            // A null displayName, as on the placeholder, hides the icon area and shows a prompt
            // instead of a name.
            if (contact.displayName != null) {
                holder.title.setText(contact.displayName);
                // With a photo URI the image view loads it and the container background is
                // cleared; without one, the default picture becomes the container background and
                // the image is emptied.
                if (!TextUtils.isEmpty(contact.photoUri)) {
                    holder.icon.setImageURI(Uri.parse(contact.photoUri));
                    holder.iconBackground.setBackground(null);
                } else {
                    holder.icon.setImageDrawable(null);
                    holder.iconBackground.setBackgroundResource(R.drawable.ic_contact_picture);
                }
            } else {
                holder.iconBackground.setVisibility(View.GONE);
                holder.title.setText(getString(R.string.select_app_for_shortcut));
            }
            holder.title.setTextColor(getResources().getColor(R.color.float_menu_text));

            return convertView;
        }

        class ContactViewHolder {
            TextView title;
            ImageView icon;
            LinearLayout iconBackground;
        }
    }

    /**
     * Rows for the phone-number and email choosers: plain text with the icon hidden.
     */
    class StringAdapter extends ArrayAdapter<String> {

        public StringAdapter(Context context, List<String> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StringViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_menu_add_item, null);

                holder = new StringViewHolder();
                holder.title = (TextView)convertView.findViewById(R.id.text);
                holder.icon = (ImageView)convertView.findViewById(R.id.image);
                convertView.setTag(holder);

            } else {
                holder = (StringViewHolder)convertView.getTag();
            }

            final String string = getItem(position);
            holder.title.setText(string);
            holder.title.setTextColor(getResources().getColor(R.color.float_menu_text));
            holder.icon.setVisibility(View.GONE);

            return convertView;
        }

        class StringViewHolder {
            TextView title;
            ImageView icon;
        }
    }

    /**
     * Raw comparator that casts both sides to ContactItem. Null names sort first and two nulls are
     * equal. compareTo is case-sensitive: ["b", null, "a"] becomes [null, "a", "b"], and "Zed"
     * sorts before "adam".
     */
    Comparator nameComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            final String c1 = ((ContactItem)lhs).displayName;
            final String c2 = ((ContactItem)rhs).displayName;

            if(c1 != null && c2 != null) {
                return c1.compareTo(c2);
            } else if (c1 == null) {
                return c2 == null ? 0 : -1;
            } else {
                return 1;
            }
        }
    };

    /**
     * Builds one "contact" row per contact, sorted by nameComparator. The adapter is created over
     * the list before it is filled, so notifyDataSetChanged runs after filling.
     */
    public ContactAdapter loadContacts() {
        List<ContactItem> contacts = new ArrayList<>();
        ContactAdapter adapter = new ContactAdapter(this, contacts);
        ContentResolver cr = this.getContentResolver();

        String[] projection = new String[] {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_URI
        };

        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                projection, // Which columns to return.
                null,       // Which rows to return (all rows).
                null,       // Selection arguments (none).
                null);      // Ordering

        // Column indexes follow the projection order: 0 is the id, 1 the name, 2 the photo URI.
        // The loop runs getCount times, advancing one row each pass.
        cur.moveToFirst();
        for (int i=0;i<cur.getCount();i++) {
            ContactItem item = new ContactItem();
            long contactId = cur.getLong(0);
            String displayName = cur.getString(1);
            item.contactId = contactId;
            item.displayName = displayName;
            item.photoUri = cur.getString(2);
            item.type ="contact";
            contacts.add(item);
            cur.moveToNext();
        }
        cur.close();

        Collections.sort(contacts, nameComparator);

        // The placeholder is added after sorting, so on an empty result it is the only row.
        if (contacts.size() == 0) {
            contacts.add(new ContactItem());
        }
        adapter.notifyDataSetChanged();

        return adapter;
    }

    /**
     * type is "contact", "tel" or "mail" for real rows and null for the placeholder. emails is set
     * only by loadEmailContacts, with a single address.
     */
    class ContactItem {
        long contactId;
        String displayName;
        String photoUri;
        String[] emails;
        String type;
    }

    /**
     * Same as loadContacts, but it keeps only rows whose HAS_PHONE_NUMBER (column 2) is above
     * zero, so the photo URI moves to column 3.
     */
    private ContactAdapter loadPhoneContacts() {
        List<ContactItem> contacts = new ArrayList<>();
        ContactAdapter adapter = new ContactAdapter(this, contacts);
        ContentResolver cr = this.getContentResolver();

        String[] projection = new String[] {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.HAS_PHONE_NUMBER,
                ContactsContract.Contacts.PHOTO_URI
        };

        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                projection, // Which columns to return.
                null,       // Which rows to return (all rows).
                null,       // Selection arguments (none).
                null);      // Ordering
        cur.moveToFirst();
        for (int i=0;i<cur.getCount();i++) {
            if (cur.getInt(2) > 0) {
                ContactItem item = new ContactItem();
                long contactId = cur.getLong(0);
                String displayName = cur.getString(1);
                item.contactId = contactId;
                item.displayName = displayName;
                item.photoUri = cur.getString(3);
                item.type ="tel";
                contacts.add(item);

            }
            cur.moveToNext();
        }
        cur.close();

        Collections.sort(contacts, nameComparator);

        if (contacts.size() == 0) {
            contacts.add(new ContactItem());
        }
        adapter.notifyDataSetChanged();
        return adapter;
    }

    /**
     * First pass: maps contact id to an email from the Data table; a contact with several
     * addresses keeps the last one read. Second pass: walks contacts in the provider's
     * DISPLAY_NAME ascending order (not nameComparator) and keeps those with an address.
     */
    private ContactAdapter loadEmailContacts() {
        ContentResolver cr = this.getContentResolver();
        Cursor emailCur = cr.query(ContactsContract.Data.CONTENT_URI,
                null, // Which columns to return.
                ContactsContract.Data.MIMETYPE + " = ?",
                new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE},
                null);
        final Map<Long, String> emailMap = new HashMap<>();
        while (emailCur.moveToNext()) {
            long contactId = emailCur.getLong(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
            String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            emailMap.put(contactId, email);
        }
        emailCur.close();

        List<ContactItem> contacts = new ArrayList<>();
        ContactAdapter adapter = new ContactAdapter(this, contacts);
        String[] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_URI
        };

        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                projection,  // Which columns to return.
                null,        // Which rows to return (all rows).
                null,        // Selection arguments (none).
                ContactsContract.Contacts.DISPLAY_NAME + " ASC");// Ordering
        cur.moveToFirst();
        for (int i=0;i<cur.getCount();i++) {
            ContactItem item = new ContactItem();
            long contactId = cur.getLong(0);
            String displayName = cur.getString(1);

            if (emailMap.containsKey(contactId)) {
                item.contactId = contactId;
                item.displayName = displayName;
                item.photoUri = cur.getString(2);
                item.emails = new String[]{emailMap.get(contactId)};
                item.type ="mail";

                boolean has = false;
                // Skips a contact whose address already belongs to an earlier row. If two contacts
                // share one address, only the first in name order is listed.
                for(int num=0;num < contacts.size();num++){
                    if (Arrays.asList(item.emails).contains(contacts.get(num).emails[0])){
                        has = true;
                        break;
                    }
                }

                if(!has){
                    contacts.add(item);
                }
            }
            cur.moveToNext();
        }
        cur.close();

        // The placeholder keeps the dialog from being empty when no contact has an email.
        if (contacts.size() == 0) {
            contacts.add(new ContactItem());
        }
        adapter.notifyDataSetChanged();
        return adapter;
    }

    /**
     * Returns every phone row of the contact in cursor order; moveToFirst on an empty cursor
     * leaves the count at 0, so the do-while never runs and the list is empty.
     */
    private List<String> getPhoneNumbers(long id) {
        ContentResolver cr = this.getContentResolver();
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] {Long.toString(id)}, null);
        phones.moveToFirst();
        List<String> phoneList = new ArrayList<>();
        if (phones.getCount() > 0) {
            do {
                String phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
                phoneList.add(phone);
            }while (phones.moveToNext());
        }
        phones.close();
        return phoneList;
    }

    /**
     * The projection has only the DATA column, so index 0 is the address.
     */
    private List<String> getEmailAddresses(long id) {
        ContentResolver cr = this.getContentResolver();
        Cursor emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.DATA}, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{Long.toString(id)}, null);
        emails.moveToFirst();
        List<String> emailList = new ArrayList<>();
        if (emails.getCount() > 0) {
            do {
                String email = emails.getString(0);
                emailList.add(email);
            }while (emails.moveToNext());
        }
        emails.close();

        return emailList;
    }

    /**
     * When the browser's shortcut activity resolves, it is launched with request code 1 and this
     * activity finishes at once without setting a result. Otherwise a dialog lists rows with
     * bookmark=1 from the bookmarks provider.
     */
    @SuppressLint("ValidFragment")
    private void showBookmarkDialog() {
        if (IntentUtil.isPackageInstalled(this, "com.android.chrome") &&
                IntentUtil.resolveComponentActivity(this, "com.android.chrome", "com.google.android.apps.chrome.ShortcutActivity") != null) {
            Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
            intent.setClassName("com.android.chrome", "com.google.android.apps.chrome.ShortcutActivity");
            startActivityForResult(intent, 1);
            finish();
            return;
        }

        new BaseDialogFragment() {
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                Dialog d = super.onCreateDialog(savedInstanceState);
                d.setContentView(R.layout.dialog_list);
                ListView bookmarkList = (ListView) d.findViewById(R.id.list);
                final ArrayList<DialogItem> bookmarks = new ArrayList<>();
                // A null cursor leaves the dialog with an empty list and no click handler.
                Cursor resultCursor = getActivity().getContentResolver().query(SetIconStandardUrlView.bookmarksUri, new String[]{"url", "title", "favicon"}, "bookmark=1", null, null);
                if (resultCursor != null) {
                    int urlColumnId = resultCursor.getColumnIndex("url");
                    int titleColumnId = resultCursor.getColumnIndex("title");
                    int faviconId = resultCursor.getColumnIndex("favicon");
                    if (resultCursor.moveToFirst()) {
                        do {
                            DialogItem item = new DialogItem();
                            item.title = resultCursor.getString(titleColumnId);
                            item.url = resultCursor.getString(urlColumnId);

                            // A stored favicon blob is decoded; rows without one use the generic
                            // browser icon.
                            if (resultCursor.getBlob(faviconId) != null) {
                                item.icon = BitmapFactory.decodeByteArray(resultCursor.getBlob(faviconId), 0, resultCursor.getBlob(faviconId).length);
                            } else {
                                item.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_browser);
                            }
                            bookmarks.add(item);
                        }while (resultCursor.moveToNext());
                    }
                    resultCursor.close();

                    final DialogItemAdapter adapter = new DialogItemAdapter(getActivity(), getActivity().getLayoutInflater(), bookmarks);
                    bookmarkList.setAdapter(adapter);
                    bookmarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            final DialogItem item = adapter.getItem(position);
                            final int size = (int)getResources().getDimension(android.R.dimen.app_icon_size);
                            // Favicons are scaled to the launcher icon size, stretching the small
                            // stored image.
                            final Bitmap icon = Bitmap.createScaledBitmap(item.icon, size, size, false);

                            DebugLog.debug("bookmark", item.url);
                            // Bookmark shortcuts use an empty type string, with the URL as both
                            // the content and the ACTION_VIEW data.
                            final Intent shortcutIntent = buildShortcutIntent(item.title, icon, "", item.url, new Intent(Intent.ACTION_VIEW, Uri.parse(item.url)));

                            dismiss();

                            finishWithShortcut(shortcutIntent, 1);

                        }
                    });
                }
                return d;
            }

            @Override
            public void onPause() {
                super.onPause();
                dismiss();
            }
        }.show(getFragmentManager(), "dialog");
    }
    /**
     * num becomes "shortcut_request"; every caller shown passes 1.
     */
    private void finishWithShortcut(Intent intent, int num) {
        intent.putExtra("shortcut_request", num);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Returns true only when the PermissionUtil check passes for the listed permissions.
     */
    private boolean hasPermissions(@NonNull String... permissions) {
        return PermissionUtil.hasPermissions(this, permissions);
    }

    /**
     * A varargs-only signature distinct from the platform's requestPermissions(String[], int), so
     * the string-only calls above resolve here and delegate to PermissionUtil.
     */
    private void requestPermissions(@NonNull String... permissions) {
        PermissionUtil.requestPermissions(this, permissions);
    }
}
