/*
 * Common base for list adapters that keep an edit mode with a bounded selection and tell a
 * listener when the last row is first drawn after each refresh. Each constructor installs one of
 * the two listener kinds and leaves the other null, so getView checks both before calling.
 * Selected rows are kept in mEditArray as position strings that subclasses fill and setEditMode
 * clears. getView hands back convertView unchanged, so subclasses call it first and then inflate
 * or reuse the row themselves.
 */
package jp.obtenor.app.cocoppa.page.folder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

public abstract class BaseSelectAdapter<T> extends ArrayAdapter<T> {
    public int mMaxSelectableSize;
    public ArrayList<String> mEditArray;
    public LoungeListener mLoungeListener;
    protected EventListener mEventListener;
    protected LayoutInflater mInflater;
    protected final static int LLWC = LinearLayout.LayoutParams.WRAP_CONTENT;
    protected Boolean mIsEditMode;
    /**
     * Index of the last row; an empty list gives -1, which no position matches, so the last-row
     * callback then never fires.
     */
    protected int mMaxSize;
    /**
     * Re-armed on each refresh and cleared on the first draw of the last row, so scrolling back to
     * that row does not repeat the callback.
     */
    private Boolean isFirst;

    public BaseSelectAdapter(Context context, ArrayList<T> arrayList, int maxSelectableSize, EventListener evtListener) {
        super(context, 0, arrayList);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mEventListener = evtListener;
        mEditArray = new ArrayList<String>();
        mIsEditMode = false;
        mMaxSelectableSize = maxSelectableSize;
        mMaxSize = arrayList.size() - 1;
        isFirst = true;
    }

    public BaseSelectAdapter(Context context, ArrayList<T> arrayList, int maxSelectableSize, LoungeListener evtListener) {
        super(context, 0, arrayList);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mEditArray = new ArrayList<String>();
        mIsEditMode = false;
        mMaxSelectableSize = maxSelectableSize;
        mLoungeListener = evtListener;
        mMaxSize = arrayList.size() - 1;
        isFirst = true;
    }

    public void setEditMode(Boolean editMode) {
        this.mIsEditMode = editMode;
        if (mEditArray != null) {
            mEditArray.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mMaxSize = getCount() - 1;
        isFirst = true;
    }

    /**
     * Redraws without re-arming the last-row callback or recomputing mMaxSize.
     */
    public void notifyDataSetChanged2() {
        super.notifyDataSetChanged();
    }

    public interface EventListener {
        void onClickItem(String type, long id, String imageUrl, int kisekaeFlg);
        void onChangeArray(Boolean isAdd, String position, long id);
        void onSelect(int count);
        void onShowLastItem();
        void onSelectOver();
    }

    public interface LoungeListener {
        void onShowLastItem();
        void onClickLike(long id, int position, int count);
        void onClickDL(long id,int position);
        void onClickItem(long id);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        if (isFirst && position == mMaxSize) {
            isFirst = false;
            if (mEventListener != null) {
                mEventListener.onShowLastItem();
            }

            if (mLoungeListener != null) {
                mLoungeListener.onShowLastItem();
            }
        }
        return convertView;
    }
}
