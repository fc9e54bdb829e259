/*
 * Binds each list row to a pair of folders shown side by side, index 0 on the left and index 1 on
 * the right, so every array must hold at least two entries. Each half shows the folder name, a
 * comma-formatted count and up to four preview tiles in two rows of two, padded with invisible
 * tiles so the grid keeps its shape. The right entry may instead carry a marker name that turns
 * that half into a create-folder tile or hides it. Taps on headers, previews, edit buttons and the
 * create tile go to the FolderEventListener; select mode only hides the edit buttons.
 */
package jp.obtenor.app.cocoppa.page.folder.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.NumberUtil;
import jp.obtenor.app.cocoppa.network.gsonmodel.FolderList;
import jp.obtenor.app.customviews.ScaleImageView;

public class FolderListAdapter extends ArrayAdapter<FolderList.Folder[]> {
    /**
     * Preview slots per folder, filled two to a row.
     */
    private static final int MAX_ITEM_SIZE = 4;
    private static final int LLWC = LinearLayout.LayoutParams.WRAP_CONTENT;
    private LayoutInflater mInflater;
    private FolderEventListener mFolderEventListener;
    private Context mContext;
    /**
     * When true, edit buttons stay hidden even for editable folders; everything else binds the
     * same.
     */
    private Boolean mIsSelectMode = false;

    public FolderListAdapter(Context context, ArrayList<FolderList.Folder[]> arrayList,
            FolderEventListener folderEventListener) {
        // Defaults to normal mode, where editable folders show their edit button.
        this(context, false, arrayList, folderEventListener);
    }

    public FolderListAdapter(Context context, Boolean isSelectMode, ArrayList<FolderList.Folder[]> arrayList,
            FolderEventListener folderEventListener) {
        super(context, 0, arrayList);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mFolderEventListener = folderEventListener;
        mIsSelectMode = isSelectMode;
        mContext = context;
    }

    public interface FolderEventListener {
        void onClickEdit(long folderId, String title);

        void onClickFolder(long folderId);

        void onClickNew();
    }

    /**
     * Caches view lookups on the row's tag so a recycled row skips findViewById; fields come in
     * left and right pairs for the two halves.
     */
    private static class ViewHolder {
        LinearLayout folderRight;
        LinearLayout folderLeft;
        
        LinearLayout headerLeft;
        LinearLayout headerRight;
        
        TextView subtitleLeft;
        TextView subtitleRight;

        TextView countLeft;
        TextView countRight;
        
        LinearLayout row1Left;
        LinearLayout row1Right;
        
        LinearLayout row2Left;
        LinearLayout row2Right;

        RelativeLayout layoutNewFolder;

        Button btnEditLeft;
        Button btnEditRight;
        
        LinearLayout layoutContainerLeft;
        LinearLayout layoutContainerRight;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        FolderList.Folder[] items = null;
        if (v == null) {
            v = mInflater.inflate(R.layout.layout_folder_list_item, null);
            holder = new ViewHolder();
            holder.folderRight = (LinearLayout) v.findViewById(R.id.folder_right);
            holder.folderLeft = (LinearLayout) v.findViewById(R.id.folder_left);
            holder.headerLeft = (LinearLayout) v.findViewById(R.id.linearlayout_left_header);
            holder.headerRight = (LinearLayout) v.findViewById(R.id.linearlayout_right_header);
            holder.subtitleLeft = (TextView) v.findViewById(R.id.textview_left_subtitle);
            holder.subtitleRight = (TextView) v.findViewById(R.id.textview_right_subtitle);
            holder.countLeft = (TextView) v.findViewById(R.id.textview_left_count);
            holder.countRight = (TextView) v.findViewById(R.id.textview_right_count);
            holder.row1Left = (LinearLayout) v.findViewById(R.id.right_top_view_left);
            holder.row1Right = (LinearLayout) v.findViewById(R.id.right_top_view_right);
            holder.row2Left = (LinearLayout) v.findViewById(R.id.right_bottom_view_left);
            holder.row2Right = (LinearLayout) v.findViewById(R.id.right_bottom_view_right);
            holder.layoutNewFolder = (RelativeLayout) v.findViewById(R.id.relativelayout_new_folder);
            holder.btnEditLeft = (Button) v.findViewById(R.id.button_left_edit);
            holder.btnEditRight = (Button) v.findViewById(R.id.button_right_edit);
            holder.layoutContainerLeft = (LinearLayout) v.findViewById(R.id.right_container_left);
            holder.layoutContainerRight = (LinearLayout) v.findViewById(R.id.right_container_right);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Read on every bind, recycled or not, since the holder only caches views and all content
        // and listeners below are reset per position.
        items = getItem(position);
        final FolderList.Folder folderLeft = items[0];

        holder.btnEditLeft.setVisibility((folderLeft.isEditable && !mIsSelectMode) ? View.VISIBLE : View.GONE);
        // Listeners are replaced on each bind because a recycled button would otherwise still act
        // on the folder of the row it showed before.
        holder.btnEditLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mFolderEventListener.onClickEdit(folderLeft.id, folderLeft.name);
            }
        });

        holder.subtitleLeft.setText(folderLeft.name);
        holder.countLeft.setText("(" + NumberUtil.formatWithCommas(folderLeft.count) + ")");

        // Recycled rows still hold the previous folder's preview tiles; without clearing, each
        // bind would append more tiles to them.
        if (holder.row1Left.getChildCount() > 0) {
            holder.row1Left.removeAllViews();
        }

        if (holder.row2Left.getChildCount() > 0) {
            holder.row2Left.removeAllViews();
        }

        // With a null item list the rows stay empty, not even padded with placeholders.
        if (folderLeft.items != null) {
            int i = 0;
            // Items 0 and 1 go to the top row and every later index, however many, to the bottom
            // row.
            for (; i < folderLeft.items.size(); i++) {
                FolderList.FolderItem item = folderLeft.items.get(i);
                if (i < 2) {
                    holder.row1Left.addView(getLayout(mInflater, item.type, item.image));
                } else {
                    holder.row2Left.addView(getLayout(mInflater, item.type, item.image));
                }
            }

            // Continues from where the item loop stopped to pad up to four slots; for example one
            // item leaves i at 1, adding one placeholder to the top row and two to the bottom,
            // while four or more items add none.
            for (; i < MAX_ITEM_SIZE; i++) {
                if (i < 2) {
                    holder.row1Left.addView(createDummy(mInflater));
                } else {
                    holder.row2Left.addView(createDummy(mInflater));
                }
            }
        }

        // Editable folders get the colored header selector, others the default one.
        holder.headerLeft.setBackgroundResource(folderLeft.isEditable ? R.drawable.btn_folder_color_selector
                : R.drawable.btn_folder_default_selector);

        holder.headerLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mFolderEventListener.onClickFolder(folderLeft.id);
            }
        });

        // Header and preview area both open the folder, so either tap target works.
        holder.layoutContainerLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mFolderEventListener.onClickFolder(folderLeft.id);
            }
        });

        // A left entry with an empty or null name hides the whole left half, though its views
        // above were still bound.
        if (TextUtils.isEmpty(folderLeft.name)) {
            holder.folderLeft.setVisibility(View.GONE);
        } else {
            holder.folderLeft.setVisibility(View.VISIBLE);
        }

        // Read without a length check; a marker or nameless entry here is what replaces or hides
        // the right half.
        final FolderList.Folder folderRight = items[1];

        holder.btnEditRight.setVisibility((folderRight.isEditable && !mIsSelectMode) ? View.VISIBLE : View.GONE);
        holder.btnEditRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mFolderEventListener.onClickEdit(folderRight.id, folderRight.name);
            }
        });

        // Restores the normal right-half visibility first, since a recycled row may still carry
        // the state set by a marker branch below.
        holder.layoutNewFolder.setVisibility(View.GONE);
        holder.headerRight.setVisibility(View.VISIBLE);
        holder.layoutContainerRight.setVisibility(View.VISIBLE);
        holder.folderRight.setVisibility(View.VISIBLE);

        // The new-folder marker turns the right half into a create tile; the container goes
        // INVISIBLE rather than GONE so it still takes layout space, and its folder listener is
        // removed so it opens nothing.
        if (folderRight.name != null && folderRight.name.equals("_new_folder_")) {
            holder.layoutNewFolder.setVisibility(View.VISIBLE);
            holder.layoutNewFolder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFolderEventListener.onClickNew();
                }
            });
            holder.layoutContainerRight.setVisibility(View.INVISIBLE);
            holder.layoutContainerRight.setOnClickListener(null);
            holder.headerRight.setVisibility(View.GONE);
        } else if (folderRight.name != null && folderRight.name.equals("_empty_folder_")) {
            holder.folderRight.setVisibility(View.GONE);
        } else if (TextUtils.isEmpty(folderRight.name)) {
            holder.folderRight.setVisibility(View.GONE);
        } else {
            // A real folder binds the right half the same way as the left, clearing and refilling
            // both preview rows.
            holder.subtitleRight.setText(folderRight.name);
            holder.countRight.setText("(" + NumberUtil.formatWithCommas(folderRight.count) + ")");

            if (holder.row1Right.getChildCount() > 0) {
                holder.row1Right.removeAllViews();
            }

            if (holder.row2Right.getChildCount() > 0) {
                holder.row2Right.removeAllViews();
            }

            if (folderRight.items != null) {
                int i = 0;
                for (; i < folderRight.items.size(); i++) {
                    FolderList.FolderItem item = folderRight.items.get(i);
                    if (i < 2) {
                        holder.row1Right.addView(getLayout(mInflater, item.type, item.image));
                    } else {
                        holder.row2Right.addView(getLayout(mInflater, item.type, item.image));
                    }
                }

                for (; i < MAX_ITEM_SIZE; i++) {
                    if (i < 2) {
                        holder.row1Right.addView(createDummy(mInflater));
                    } else {
                        holder.row2Right.addView(createDummy(mInflater));
                    }
                }
            }

            holder.headerRight.setBackgroundResource(folderRight.isEditable ? R.drawable.btn_folder_color_selector
                    : R.drawable.btn_folder_default_selector);

            holder.headerRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFolderEventListener.onClickFolder(folderRight.id);
                }
            });

            holder.layoutContainerRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mFolderEventListener.onClickFolder(folderRight.id);
                }
            });
        }

        return v;
    }

    /**
     * Inflates one preview tile: type "icon" uses the icon layout, view id and default drawable,
     * and every other type the square ones. Weight 1 with wrap-content sizes lets the tiles in a
     * row share its width evenly.
     */
    private static LinearLayout getLayout(LayoutInflater inflater, String itemType, String image) {
        LinearLayout layout;
        ScaleImageView icon;
        int id = 0;
        int layoutId = 0;
        int defaultResId = 0;
        if (itemType.equals("icon")) {
            id = R.id.iv_icon;
            layoutId = R.layout.layout_folder_list_icon_item;
            defaultResId = R.drawable.item_default;
        } else {
            id = R.id.iv;
            layoutId = R.layout.layout_folder_list_squre_item;
            defaultResId = R.drawable.item_default_square;
        }
        layout = (LinearLayout) inflater.inflate(layoutId, null);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LLWC, LLWC, 1f));

        icon = (ScaleImageView) layout.findViewById(id);
        // Passes the default drawable along with the image string to BitmapUtil.loadImage, using
        // the application context rather than the row's.
        BitmapUtil.loadImage(MyApplication.getContext(), defaultResId, image, icon);
        // The tile neither handles touch nor is clickable, so taps fall through to the container
        // that opens the folder.
        icon.setOnTouchListener(null);
        icon.setClickable(false);

        // Icon tiles draw over the icon_base background; other tiles have their background
        // removed, through setBackground on API 16 and up and setBackgroundDrawable below it.
        if (itemType.equals("icon")) {
            icon.setBackgroundResource(R.drawable.icon_base);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                icon.setBackground(null);
            } else {
                icon.setBackgroundDrawable(null);
            }
        }

        layout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        return layout;
    }

    /**
     * Builds a placeholder from the icon tile layout with the same weight, INVISIBLE so it keeps
     * its share of the row without showing; for example a two-item folder gets two of these in the
     * bottom row.
     */
    private static LinearLayout createDummy(LayoutInflater inflater) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.layout_folder_list_icon_item, null);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LLWC, LLWC, 1f));
        layout.setVisibility(View.INVISIBLE);
        return layout;
    }
}
