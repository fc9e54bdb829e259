package jp.obtenor.library.ccphlibrary.model;

import android.accounts.NetworkErrorException;
import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;

import jp.obtenor.library.ccphlibrary.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Walks search results page by page, with each call to next fetching one page as a JSON string.
 */
public class ExceptionSearchIterator implements Iterator<String> {

    private Context mContext;
    private String mType;
    private String mWidgetCategory;

    private int mPage = 1;
    private int mLimit = 0;
    private int mTotal = Integer.MAX_VALUE;

    public ExceptionSearchIterator(Context context, String type, String widgetCategory, int limit) {
        mContext = context;
        mType = type;
        mWidgetCategory = widgetCategory;
        mLimit = limit;
    }

    @Override
    public boolean hasNext() {
        // E.g. limit 20, total 45: pages 1 to 3 are fetched, then 3*20 = 60 is not below 45 and
        // iteration stops.
        return (mPage - 1) * mLimit < mTotal;
    }

    @Override
    public String next() {
        String jsonStr = "";
        try {
            jsonStr = ApiClient.getInstance().search(mContext, "new", mType, mWidgetCategory, mLimit,
                    mPage, true);

            // An empty or failed result ends the iteration, so hasNext returns false afterwards.
            if(!TextUtils.isEmpty(jsonStr)) {
                mPage++;
                // The total is read from the first non-empty page, and again after a failure
                // ended the iteration, so a retry goes on paging.
                if (mTotal == Integer.MAX_VALUE || mTotal == 0) {
                    JSONObject obj = new JSONObject(jsonStr);
                    mTotal =  Integer.parseInt(obj.getString("total"));
                    // With no limit given (the server's page size), the first page's length is
                    // the page size that hasNext counts with.
                    if (mLimit <= 0) {
                        mLimit = obj.getJSONArray("materials").length();
                    }
                }
            } else {
                mTotal = 0;
            }
        } catch (NetworkErrorException | JSONException e) {
            jsonStr = "";
            mTotal = 0;
        }
        return jsonStr;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

}
