/*
 * Shows a near-full-width sort dialog with two sort buttons whose key strings depend on a flag.
 * newInstance stores the current sort key and the flag in the arguments; onCreateDialog reads
 * them, highlights the button that matches the key with a color and a trailing drawable, and wires
 * each button to selectSort. Whether a listener was passed changes placement: with none, the
 * window is pinned to the top and gets a window animation; with one, the root's top margin becomes
 * 0.
 */
package jp.obtenor.app.cocoppa.home.themestore.search;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.R;

public class SortDialog2 extends DialogFragment {
    private OnSortListener listener;
    private String sortKey;
    private boolean isCocoppa = false;

    public interface OnSortListener {
    }

    public static SortDialog2 newInstance(String sort, OnSortListener listener) {
        SortDialog2 dialog = new SortDialog2(listener);
        Bundle args = new Bundle();
        args.putString("key_sort", sort);
        // The flag is always stored as false here, so the buttons send "trend" and "new".
        args.putBoolean("key_is_cocoppa", false);
        dialog.setArguments(args);
        return dialog;
    }

    public SortDialog2() {
    }

    @SuppressLint("ValidFragment")
    public SortDialog2(OnSortListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // 画面フルスクリーン化
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.sort_dialog2);
        // 画面フルサイズ化
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        // Top gravity is applied only when there is no listener.
        if (listener == null) {
            wmlp.gravity = Gravity.TOP;
        }
        dialog.getWindow().setAttributes(wmlp);

        // Arguments and "key_sort" must both be present, because sortKey is dereferenced by equals
        // below.
        sortKey = getArguments().getString("key_sort");
        isCocoppa = getArguments().getBoolean("key_is_cocoppa");

        Resources res = getResources();

        TextView btnTrend = (TextView) dialog.findViewById(R.id.btn_trend);
        btnTrend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSort(isCocoppa ? "recommended" : "trend");
            }
        });
        // Either "trend" or "recommended" highlights this button, whatever the flag is; the same
        // holds for "new" and "approved" below.
        btnTrend.setTextColor(sortKey.equals("trend") || sortKey.equals("recommended") ? res.getColorStateList(R.color.sort_dialog2_trend_2) : res.getColorStateList(R.color.sort_dialog2_trend));
        btnTrend.setCompoundDrawablesWithIntrinsicBounds(0, 0, sortKey.equals("trend") || sortKey.equals("recommended") ? R.drawable.sort_dialog2_trend : 0, 0);

        TextView btnNew = (TextView) dialog.findViewById(R.id.btn_new);
        btnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSort(isCocoppa ? "approved" : "new");
            }
        });
        btnNew.setTextColor(sortKey.equals("new") || sortKey.equals("approved") ? res.getColorStateList(R.color.sort_dialog2_trend_2) : res.getColorStateList(R.color.sort_dialog2_trend));
        btnNew.setCompoundDrawablesWithIntrinsicBounds(0, 0, sortKey.equals("new") || sortKey.equals("approved") ? R.drawable.sort_dialog2_trend : 0, 0);

        if (listener != null) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );
            lp.topMargin = 0;
            dialog.findViewById(R.id.root).setLayoutParams(lp);
        }

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (listener == null) {
            // The animation is set on the window attributes after creation, and only when there is
            // no listener.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.search_dialog_window_animations;
        }
    }

    private void selectSort(String sort) {
    }
}
