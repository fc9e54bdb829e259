/*
 * Groups string constants for the news package: activity type identifiers, one-letter material
 * status codes and key names. The type and status constants are protected, so only this package
 * and subclasses can use them, while the key constants are public.
 */
package jp.obtenor.app.cocoppa.extra.news;

public class Define {

	// type
	protected static final String TYPE_COCOPLAY = "cocoppa_play_request";

	/**
	 * Identifiers are grouped by the item they concern, using prefixes such as hs_, wp_ and st_
	 * plus the request board, my board and user board post and reply forms.
	 */
	protected static final String TYPE_FOLLOW_INFO = "follow_info";
	protected static final String TYPE_GOOD_INFO = "good_info";
	protected static final String TYPE_COMMENT_INFO = "comment_info";
	protected static final String TYPE_REPLY_INFO = "reply_info";
	protected static final String TYPE_HS_GOOD_INFO = "hs_good_info";
	protected static final String TYPE_HS_COMMENT_INFO = "hs_comment_info";
	protected static final String TYPE_HS_REPLY_INFO = "hs_reply_info";
	protected static final String TYPE_HS_INFO = "hs_info";
	protected static final String TYPE_WP_INFO = "wp_info";
	protected static final String TYPE_WP_GOOD_INFO = "wp_good_info";
	protected static final String TYPE_WP_COMMENT_INFO = "wp_comment_info";
	protected static final String TYPE_WP_REPLY_INFO = "wp_reply_info";
	protected static final String TYPE_ST_INFO = "st_info";
	protected static final String TYPE_REQUESTBOARD_POST_INFO = "requestboard_post_info";
	protected static final String TYPE_REQUESTBOARD_COMMENT_INFO = "requestboard_comment_info";
	protected static final String TYPE_REQUESTBOARD_REPLY_INFO = "requestboard_reply_info";
	protected static final String TYPE_MYBOARD_POST_INFO = "myboard_post_info";
	protected static final String TYPE_MYBOARD_REPLY_INFO = "myboard_reply_info";
	protected static final String TYPE_USERBOARD_POST_INFO = "userboard_post_info";
	protected static final String TYPE_USERBOARD_REPLY_INFO = "userboard_reply_info";

	protected static final String TYPE_ICON_INFO = "icon_info";

	// material_status
	protected static final String MATERIAL_STATUS_APPROVAL    = "a";
	/**
	 * Status codes are single-letter strings and must be compared by value, since they are strings
	 * and not enum values.
	 */
	protected static final String MATERIAL_STATUS_DISAPPROVAL = "d";
	protected static final String MATERIAL_STATUS_PRIVATE     = "c";
	protected static final String MATERIAL_STATUS_WAITTING     = "r";

	// keyword
	public static final String KEY_OWNER = "owner";
	/**
	 * These keys are public, unlike the rest, so code outside this package can read them.
	 */
	public static final String KEY_OWNER_NAME = "owner_name";
	public static final String KEY_OTHER = "other";
}
