/*
 * Runs launcher API requests on the IntentService worker thread and picks the call from the
 * "key_api" extra. For search requests it reads filters from the extras, builds an ItemParams,
 * calls ApiClient2 and broadcasts the returned string under "key_search". Download requests pass
 * their ids, titles and package names straight to ApiClient2. "Content/Tag" fetches tag content
 * and hands it to LauncherBroadcasts. A missing or unknown api name does nothing.
 */
package jp.obtenor.app.cocoppa.launcher;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.params.ItemParams;

public class LauncherApiService extends IntentService {
    private Handler handler = new Handler();

    public LauncherApiService(String name) {
        super(name);
    }

    /**
     * The platform creates the service through this no-argument constructor, and it names the
     * worker thread "LauncherSearchService".
     */
    public LauncherApiService() {
        this("LauncherSearchService");
    }

    //---- Intent Service methods
    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra becomes "" so that the string switch cannot throw a
        // NullPointerException.
        String api = nullToEmpty(intent.getStringExtra("key_api"));
        switch (api) {
            case "Icon/Search":
            case "Wp/Search": {
                String keyword = nullToEmpty(intent.getStringExtra("key_keyword"));
                // Missing numeric extras default to -1 for ids and color, and to 0 for page, and
                // these values pass unchanged into ItemParams and the search call.
                int colorId = intent.getIntExtra("key_color_id", -1);
                long appId = intent.getLongExtra("key_app_id", -1);
                String sort = nullToEmpty(intent.getStringExtra("key_sort"));
                int page = intent.getIntExtra("key_page", 0);
                long goodUserId = intent.getLongExtra("key_good_user_id", -1);
                String tags = nullToEmpty(intent.getStringExtra("key_tags"));
                Intent broadcast = new Intent("jp.obtenor.app.cocoppa.launcher.Search");
                // Icon and wallpaper searches share one broadcast action, so the action alone does
                // not tell a receiver which kind of result it got.
                broadcast.putExtra("key_search",
                        searchApi(api, keyword, buildSearchParams(colorId, keyword, appId, goodUserId, tags), page, sort));
                sendBroadcast(broadcast);
                break;
            }
            case "Icon/Download":
                ApiClient2.downloadIcon(intent.getLongExtra("key_icon_id", -1),
                        intent.getStringExtra("key_title"),
                        intent.getStringExtra("key_package_name"));
                break;
            case "Wp/Download":
                ApiClient2.downloadWp(intent.getLongExtra("key_wp_id", -1));
                break;
            case "Hs/Download":
                ApiClient2.downloadHs(intent.getLongExtra("key_hs_id", -1),
                        intent.getLongExtra("key_wp_id", -1),
                        intent.getLongArrayExtra("key_icon_ids"),
                        intent.getStringArrayExtra("key_icon_titles"),
                        intent.getStringArrayExtra("key_package_names"));
                break;
            case "Content/Tag":
                LauncherBroadcasts.sendContentTag(this, ApiClient2.getTagContent());
                break;
            default:
        }
    }

    /**
     * Dispatches to searchIcons or searchWps with the same fixed arguments, except the extra 0
     * that searchWps takes. Any other api name returns null.
     */
    private String searchApi(String api, String keyword, ItemParams params, int page, String sort) {
        String result = null;
        switch (api) {
            case "Icon/Search":
                result = ApiClient2.searchIcons(keyword, "", params, "all", 0, page, 60, sort, null, 0);
                break;
            case "Wp/Search":
                result = ApiClient2.searchWps(keyword, "", params, "all", 0, page, 60, sort, 0, null, 0);
                break;
        }
        return result;
    }

    /**
     * appId and goodUserId are autoboxed from primitive longs, so they are never null here. tags
     * is passed as one string even when it is empty.
     */
    private ItemParams buildSearchParams(int colorId, String keyword, Long appId, Long goodUserId, String tags) {
        ItemParams params = new ItemParams();
        params.setColorId(colorId);
        params.setKeyword(keyword);
        params.setApplicationId(appId);
        params.setGoodUserId(goodUserId);
        params.addTag(tags);
        params.setSize(0);
        return params;
    }

    private String nullToEmpty(String text) {
        return text == null ? "" : text;
    }
}
