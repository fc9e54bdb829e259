/*
 * Lists share destinations, each pairing a label string resource, an icon drawable and a package
 * name; MYBOARD and OTHER both use SearchUrls.packageName. bind fits one destination into a
 * layout: the label resource id also serves as the id of the TextView to find there, and whether
 * the package is installed decides if that view is styled and clickable. fromLabelResId maps such
 * an id back to its constant.
 */
package jp.obtenor.app.cocoppa.extra.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.search2.SearchUrls;

public enum ShareTarget {
    MYBOARD(R.string.app_name, R.drawable.social_kiryuu, SearchUrls.packageName),
    FACEBOOK(R.string.menu_share_facebook, R.drawable.social_facebook, "com.facebook.katana"),
    TWITTER(R.string.menu_share_twitter, R.drawable.social_twitter, "com.twitter.android"),
    TENCENT(R.string.menu_share_tencent, R.drawable.social_tencent, "com.tencent.WBlog"),
    GOOGLE(R.string.menu_share_google, R.drawable.social_google, "com.google.android.apps.plus"),
    LINE(R.string.menu_share_line, R.drawable.social_line, "jp.naver.line.android"),
    WHATSAPP(R.string.menu_share_whatsapp, R.drawable.social_whatsapp, "com.whatsapp"),
    KIK(R.string.menu_share_kik, R.drawable.social_kik, "kik.android"),
    OTHER(R.string.menu_share_other, R.drawable.social_other, SearchUrls.packageName),
    ;
    
    public int labelResId;
    public String packageName;
    public int iconResId;
    
    /**
     * Parameters come in the order label, icon, package, which differs from the field order, so
     * new constants must follow the parameter order.
     */
    private ShareTarget(int labelResId, int iconResId, String pkgName) {
        this.labelResId = labelResId;
        this.packageName = pkgName;
        this.iconResId = iconResId;
    }
    
    /**
     * 共有ターゲットの一つを設定する。共有のためクリックイベントを設定する。パッケージが無い場合は背景を透明にし、クリックも設定しない
     */
    public void bind(View targetLayout, PackageManager pm, View.OnClickListener listener) {
        // Uses R.color.Color216d92 as the text colour when the package is installed.
        bind(targetLayout, pm, listener, R.color.Color216d92);
    }

    /**
     * 共有ターゲットの一つを設定する。共有のためクリックイベントを設定する。パッケージが無い場合は背景を透明にし、クリックも設定しない
     * @param colorResID パッケージがある場合の文字色
     */
    public void bind(View targetLayout, PackageManager pm, View.OnClickListener listener, int colorResID) {
        Context context = targetLayout.getContext();
        // The label string resource id is used as a view id, so the layout must contain a TextView
        // under that same id.
        TextView view = (TextView) targetLayout.findViewById(labelResId);
        try {
            // Used only as an installed-package check: getApplicationInfo throws
            // NameNotFoundException for a missing package. In that case the catch skips colour,
            // bold, icon and listener, and only clears the background.
            pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            view.setTextColor(context.getResources().getColor(colorResID));
            view.setTypeface(null, Typeface.BOLD);
            view.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
            view.setOnClickListener(listener);
        } catch (Exception e) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
    }
    
    /**
     * Scans the constants in declaration order and returns the first whose label id matches. Any
     * id that matches none falls back to OTHER.
     */
    public static ShareTarget fromLabelResId(int labelResId) {
        for (ShareTarget enm : ShareTarget.values()) {
            if (enm.labelResId == labelResId) return enm;
        }
        return OTHER;
    }
}
