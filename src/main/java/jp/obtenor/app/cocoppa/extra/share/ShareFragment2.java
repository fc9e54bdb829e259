package jp.obtenor.app.cocoppa.extra.share;

import android.os.Bundle;

/**
 * The share screen (ShareOptionsFragment) for one target, made with the arguments that
 * ShareFragment reads.
 */
public class ShareFragment2 extends ShareOptionsFragment {

    private static ShareFragment2 newOptions(String type, long id, String name, String url,
            String fullUrl, long userId, Bundle extra) {
        Bundle args = new Bundle();
        args.putString("_args_target_type_", type);
        args.putLong("_args_target_id_", id);
        args.putString("_args_target_name_", name);
        args.putString("_args_target_url_", url);
        args.putString("_args_target_url_full_", fullUrl);
        args.putLong("_args_userid_", userId);
        if (extra != null) {
            args.putAll(extra);
        }
        ShareFragment2 fragment = new ShareFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    public static ShareFragment2 newTargetOptions(String type, long id, String name,
            String url, long userId) {
        return newOptions(type, id, name, url, url, userId, null);
    }

    public static ShareFragment2 newWallpaperOptions(String type, long id, String name,
            String url, String fullUrl, long userId, boolean hasKisekaeWp, boolean isStore) {
        Bundle extra = new Bundle();
        extra.putBoolean("_args_has_kisekae_wp_", hasKisekaeWp);
        extra.putBoolean("_args_is_store_", isStore);
        return newOptions(type, id, name, url, fullUrl, userId, extra);
    }

    public static ShareFragment2 newHsOptions(long id, String name, String url,
            boolean skippable) {
        Bundle extra = new Bundle();
        extra.putBoolean("_args_is_skip_", skippable);
        return newOptions("hs", id, name, url, url, 0, extra);
    }

    public static ShareFragment2 newKisekaeOptions(long id, String name, String url,
            String message) {
        Bundle extra = new Bundle();
        extra.putBoolean("_args_is_store_", true);
        extra.putString("_args_share_message_", message);
        return newOptions("kisekae", id, name, url, url, 0, extra);
    }

    public static ShareFragment2 newEventShareFragment(long id, String name, String url,
            String message, String linkUrl, long time) {
        Bundle extra = new Bundle();
        extra.putString("_args_share_message_", message);
        extra.putString("_args_share_link_url_", linkUrl);
        extra.putLong("_args_event_time_", time);
        return newOptions("event", id, name, url, url, 0, extra);
    }

    public static ShareFragment2 newDatedOptions(String type, long id, String name,
            String url, String date, long userId) {
        Bundle extra = new Bundle();
        extra.putString("_args_date_", date);
        return newOptions(type, id, name, url, url, userId, extra);
    }
}
