/*
 * Gson model for one page of Comment entries with page and count.
 */
package jp.obtenor.app.cocoppa.network.gsonmodel;

import java.util.ArrayList;

/**
 * コメント一覧のGSonモデル
 */
public class CommentSearch {

    public int page;

    public int count;

    public ArrayList<Comment> list;


}
