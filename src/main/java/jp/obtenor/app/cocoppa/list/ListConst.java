/*
 * Holds the string keys and values shared by the list screens, along with the OpenType enum.
 */
package jp.obtenor.app.cocoppa.list;

public class ListConst {

	public static final String KEY_TYPE = "key_type";
	public static final String KEY_USER_ID = "key_user_id";
	public static final String KEY_SORT_TYPE = "key_sort_type";
	/**
	 * From here on, most keys are protected and so reachable only within this package and by
	 * subclasses; KEY_IS_FOOTER, KEY_SEARCH_CONTENT and SEARCH_TYPE_LIKE stay public, like the
	 * first three.
	 */
	protected static final String KEY_NOTOPEN = "key_notopen";
	protected static final String KEY_PURCHASED = "key_purchased";
	/**
	 * アイコンorわたぱ切り替えボタン表示
	 */
	protected static final String KEY_OPEN_TYPE = "key_oepn_type";
	protected static final String KEY_ATTENTION_ID = "key_attention_id";
	protected static final String KEY_LIKE_USER_ID = "key_like_user_id";
	protected static final String KEY_WP_ID = "key_wp_id";
	protected static final String KEY_ICON_ID = "key_icon_id";
	protected static final String KEY_TITLE = "key_title";
	protected static final String KEY_IS_RECOMMEND = "key_is_recommend";
	/**
	 * Scopeタグを付ける
	 */
	protected static final String KEY_SCOPE = "key_scope";

	protected static final String KEY_SHOW_CCPH_AD = "key_show_ccph_ad";
	public static final String KEY_IS_FOOTER = "key_is_footer";
	public static final String KEY_SEARCH_CONTENT = "key_search_content";
	protected static final String KEY_SEARCH_TYPE = "key_search_type";
	/**
	 * This is a value for the search type, "like", rather than a key.
	 */
	public static final String SEARCH_TYPE_LIKE = "like";
	protected static final String KEY_SORT = "key_sort";
	protected static final String KEY_STATUS = "key_status";
	protected static final String KEY_DOWNLOAD_USER_ID = "key_download_user_id";

	/**
	 * The enum has three constants: ICON_ONLY, WP_ONLY and BOTH.
	 */
	public enum OpenType {
		ICON_ONLY, WP_ONLY, BOTH
	};
}
