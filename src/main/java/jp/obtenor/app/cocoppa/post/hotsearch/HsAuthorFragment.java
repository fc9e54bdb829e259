/*
 * Lists the authors of a hot search post and lets the user send them a thanks message.
 * onActivityCreated requests "Hs/Authors" for the id in the "key_id" argument, and
 * postSuccessExecute parses the reply. showAuthors then wires the send, copy-title and close
 * controls and lays out author icons six per row. A successful "Hs/Thanks" reply, a tap on the
 * copy title, or an empty author list each move on to ShareOptionsFragment, built from the same id
 * and the stored image URL.
 */
package jp.obtenor.app.cocoppa.post.hotsearch;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.BaseNavigationFragment;
import jp.obtenor.app.cocoppa.BaseNavigationFragment.ReloadListener;
import jp.obtenor.app.cocoppa.MessageDialogFragment;
import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.extra.share.ShareOptionsFragment;
import jp.obtenor.app.cocoppa.network.ApiTask.ApiCallback;
import jp.obtenor.app.cocoppa.network.gsonmodel.HsAuthor;
import jp.obtenor.app.cocoppa.network.gsonmodel.HsAuthors;
import jp.obtenor.app.cocoppa.network.request.HsAuthorsTask;
import jp.obtenor.app.cocoppa.network.request.HsThanksTask;
import jp.obtenor.app.cocoppa.util.BitmapUtil;
import jp.obtenor.app.cocoppa.util.JsonUtil;
import jp.obtenor.app.cocoppa.util.Logger;
import jp.obtenor.app.customviews.ScaleImageView;

public class HsAuthorFragment extends BaseNavigationFragment implements OnClickListener, ReloadListener, ApiCallback {

    /**
     * Stores the hot search id under "key_id", which the request and the share options read back
     * from the arguments.
     */
    public static HsAuthorFragment newInstance(long hsId) {
        Bundle bundle = new Bundle();
        bundle.putLong("key_id", hsId);
        HsAuthorFragment f = new HsAuthorFragment();
        f.setArguments(bundle);
        return f;
    }

    private LayoutInflater inflater;
    private View rootView;
    /**
     * Full image URL from the authors reply, kept for the share options opened later by the copy
     * title or after a thanks succeeds.
     */
    private String imageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though it holds a text field.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setUpActionBar(getString(R.string.title_hotsearch_blegend), true);
        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.hs_author, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new HsAuthorsTask(getActivity(), this, "Hs/Authors", getArguments().getLong("key_id")).excute();
    }

    private void showAuthors(final HsAuthors ha) {
        imageUrl = ha.imageFull;
        final EditText input = (EditText) rootView.findViewById(R.id.input);
        Button send = (Button) rootView.findViewById(R.id.send);
        send.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                // An empty message shows an error dialog and sends nothing. Any non-empty text is
                // sent with the wallpaper id and icon ids.
                if (TextUtils.isEmpty(text)) {
                    showSingleButtonDialog(getString(R.string.error_info_title),
                            getString(R.string.post_author_goodjob_error), "OK",
                            new MessageDialogFragment(null));
                } else {
                    new HsThanksTask(getActivity(), HsAuthorFragment.this,
                            "Hs/Thanks", ha.wpId, ha.iconIds, text).excute();
                }
            }
        });
        TextView copyTitle = (TextView) rootView.findViewById(R.id.copy_title);
        copyTitle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens share options with the last flag true, while the no-author and post-thanks
                // paths pass false.
                nextFragment(ShareOptionsFragment.newHsOptions(getArguments().getLong("key_id"), "",
                        imageUrl, true));
            }
        });

        TextView close = (TextView) rootView.findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }

        });

        ArrayList<HsAuthor> authorList = ha.authors;
        // With no authors, the controls above are already wired, but the screen moves straight on
        // to share options.
        if (authorList == null || authorList.size() == 0) {
            nextFragment(ShareOptionsFragment.newHsOptions(getArguments().getLong("key_id"), "", imageUrl,
                    false));
            return;
        }
        LinearLayout authorLayout = (LinearLayout) rootView.findViewById(R.id.authorLayout);
        // Row count is a ceiling division. For 13 authors, 13 / 6 = 2 plus one for the remainder
        // gives 3 rows, and on the last row the inner loop runs min(6, 13 - 12) = 1 time.
        int perCount = 6;
        int lineCount = authorList.size() / perCount;
        if (authorList.size() % perCount > 0) {
            lineCount += 1;
        }
        final float scale = getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each cell is screen width / 5 high and (screen width - 24dp in pixels) / 6 wide. On a
        // 1080px screen at density 3, 24dp rounds to 72px, giving cells 168 wide and 216 high,
        // with a 168x168 icon area inside.
        int h = MyApplication.getScreenWidth(getActivity()) / 5;
        params.height = h;
        int w = (MyApplication.getScreenWidth(getActivity()) - (int) (24 * scale + 0.5f)) / 6;
        params.width = w;

        for (int i = 0; i < lineCount; i++) {
            LinearLayout line = new LinearLayout(getActivity());
            line.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < Math.min(perCount, authorList.size() - i * perCount); j++) {
                // Index is row * 6 + column; the i > 0 test yields the same value as i * perCount.
                HsAuthor author = authorList.get((i > 0 ? i * perCount : 0) + j);
                View row = inflater.inflate(R.layout.layout_author_icon, null);
                RelativeLayout iconLayout = (RelativeLayout) row.findViewById(R.id.author_icon_l);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params2.width = params.width;
                params2.height = params.width;
                iconLayout.setLayoutParams(params2);
                ScaleImageView wpImage = (ScaleImageView) row.findViewById(R.id.iconimage);
                BitmapUtil.loadImage(getActivity(), R.drawable.background_default_notloaded,
                        author.image, wpImage);
                wpImage.setOnTouchListener(null);
                TextView wpTitle = (TextView) row.findViewById(R.id.iconname);
                wpTitle.setText(author.name);
                line.addView(row, params);
            }
            authorLayout.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void postSuccessExecute(String result, String requestId) {
        // Results arriving after the fragment is detached are dropped, since showAuthors and
        // nextFragment need the activity and its resources. requestId selects the handler, and the
        // reply is unwrapped by JsonUtil.getResult before Gson parses it.
        if (isAdded()) {
            Logger.logError(result);
            Gson gson = new Gson();
            if (requestId.equals("Hs/Authors")) {
                showAuthors(gson.fromJson(JsonUtil.getResult(result), HsAuthors.class));
            } else if (requestId.equals("Hs/Thanks")) {
                nextFragment(ShareOptionsFragment.newHsOptions(getArguments().getLong("key_id"), "",
                        imageUrl, false));
            }
        }
    }

    @Override
    public void onReloadBtnClick(String pageType) {

    }

}
