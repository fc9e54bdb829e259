/*
 * Lists SimpleUser2 search results, recycling row views through ViewHolder, and reports paging and
 * taps to a UserActionListener. When the row at the last position is drawn while a load is
 * pending, getView calls onLoadMore once; notifyDataSetChanged re-arms that trigger for the new
 * last row. Row taps report the user's id and follow-button taps report the row position, both
 * read from tags set in getView. The follow button is hidden when the row's user id equals
 * UserPrefs.getUserId(). Otherwise it is styled from the follow state cached in MyApplication or
 * from the item's own flag.
 */
package jp.obtenor.app.cocoppa.page.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.analytics.UserPrefs;
import jp.obtenor.app.cocoppa.network.gsonmodel.SimpleUser2;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.cocoppa.util.ViewHelpers;
import jp.obtenor.app.cocoppa.widget.CCUserImageView;

public class SearchUserAdapter extends ArrayAdapter<SimpleUser2> implements View.OnClickListener {
    private final LayoutInflater inflater;
    private final UserActionListener listener;
    /**
     * Index of the last item; drawing that row in getView triggers onLoadMore. An empty list gives
     * -1, which no position matches.
     */
    private int lastPosition;
    /**
     * Boxed, but set in the constructor and notifyDataSetChanged before getView unboxes it.
     */
    private Boolean loadPending;
    private Context context;

    public SearchUserAdapter(Context context, ArrayList<SimpleUser2> users, UserActionListener listener) {
        super(context, 0, users);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        // For example, 20 initial users give lastPosition 19.
        lastPosition = users.size() - 1;
        loadPending = true;
        this.context = context;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // After a second page brings the count to 40, lastPosition becomes 39 and loadPending is
        // true again, so the next page is requested only when row 39 is drawn.
        lastPosition = getCount() - 1;
        loadPending = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SimpleUser2 user = getItem(position);
        if (loadPending && position == lastPosition) {
            // The flag is cleared before the callback so that drawing the last row again before
            // the data changes does not request another load.
            loadPending = false;
            listener.onLoadMore();
        }

        ViewHolder holder;
        View view;
        if (convertView == null) {
            // Inflated with no parent, so layout parameters on the layout's root are not applied.
            view = inflater.inflate(R.layout.search_user_adapter_view, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        //利用者アイコン設定
        holder.ccUserImageView.setBuilder(new CCUserImageView.Builder(user.image)
                .withUserId(user.userId)
                .withCountry(user.country)
        );

        //ユーザ名設定
        holder.name.setText(user.name);
        // An empty or null pName sets an empty string, so a recycled row never keeps the previous
        // user's handle. Otherwise "@" is prefixed, so "abc" shows as "@abc".
        if (TextUtils.isEmpty(user.pName)) {
            holder.pName.setText("");
        } else {
            holder.pName.setText("@" + user.pName);
        }

        Logger.logError("name:" + user.name);
        Logger.logError("pName:" + user.pName);


        // Tags are rewritten on every bind because recycled views move between positions; the
        // shared onClick reads them back.
        holder.main.setTag(position);
        holder.main.setOnClickListener(this);

        //フォローボタン表示状態設定
        if (user.userId == UserPrefs.getUserId()) {
            // INVISIBLE, unlike GONE, keeps the button's space in the row.
            holder.button.setVisibility(View.INVISIBLE);
        } else {
            holder.button.setVisibility(View.VISIBLE);
            // A value above -1 from getFollowState overwrites isFollow on the item itself. Only 1 is
            // styled as followed.
            if (MyApplication.getFollowState(user.userId) > -1) {
                user.isFollow = MyApplication.getFollowState(user.userId);
            }
            ViewHelpers.applyTabStyle(user.isFollow == 1, holder.button, holder.textFollow);
        }
        holder.button.setTag(position);
        holder.button.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Reads the position tag that getView stored on main and button.
        final int position = (Integer) v.getTag();
        final SimpleUser2 user = getItem(position);
        switch (v.getId()) {
            // Icon and main-row taps report the user id; button_2 reports the list position
            // instead.
            case android.support.v4.R.id.icon:
            case R.id.layout_main:
                listener.onUserClick(user.userId);
                break;
            case R.id.button_2:
                listener.onFollowClick(position);
                break;
        }
    }

    /**
     * Holds one row's views; it is bound once per inflated view and kept as that view's tag for
     * reuse.
     */
    static class ViewHolder {
        @InjectView(R.id.name)
        TextView name;
        @InjectView(R.id.p_name)
        TextView pName;
        @InjectView(R.id.button_2)
        LinearLayout button;
        @InjectView(R.id.text_follow)
        TextView textFollow;
        @InjectView(R.id.layout_main)
        LinearLayout main;
        @InjectView(R.id.cc_user_image_view)
        CCUserImageView ccUserImageView;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * onLoadMore fires at most once per construction or notifyDataSetChanged; onFollowClick
     * receives a list position, and onUserClick receives a user id.
     */
    public interface UserActionListener {
        void onLoadMore();

        void onFollowClick(int position);

        void onUserClick(long userId);
    }
}
