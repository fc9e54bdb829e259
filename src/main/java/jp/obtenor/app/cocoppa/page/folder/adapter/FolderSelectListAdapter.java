/*
 * Binds a flat list of folders, one row each, showing the name followed by the raw count in
 * parentheses. All rows share one click listener from the caller, which can tell rows apart by the
 * folder id stored as each row's tag.
 */
package jp.obtenor.app.cocoppa.page.folder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.network.gsonmodel.FolderList;

public class FolderSelectListAdapter extends ArrayAdapter<FolderList.Folder> {

    private LayoutInflater mInflater;
    private OnClickListener mClickListener;

    public FolderSelectListAdapter(Context context, ArrayList<FolderList.Folder> arrayList,
            OnClickListener clickListener) {
        super(context, 0, arrayList);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mClickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // Inflates only when no recycled row is given; the subtitle lookup runs on every bind
            // since no holder caches it.
            v = mInflater.inflate(R.layout.icon_folder_list_item, null);
        }

        FolderList.Folder folder = getItem(position);
        ((TextView) v.findViewById(R.id.tv_subtitle)).setText(folder.name + "(" + folder.count + ")");
        v.setTag(Long.valueOf(folder.id));
        v.setOnClickListener(mClickListener);
        return v;
    }
}
