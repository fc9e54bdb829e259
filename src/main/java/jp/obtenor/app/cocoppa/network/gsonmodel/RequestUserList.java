/*
 * A count plus a list of RequestUser entries.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import java.util.List;

/**
 * リクエストユーザーリスト
 */
public class RequestUserList {
	public int count;
	public List<RequestUser> list;
}
