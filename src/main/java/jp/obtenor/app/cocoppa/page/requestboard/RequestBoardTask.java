/*
 * Background API task that fetches one page of request-board entries, either requests or comments,
 * for a target id, optionally after a short pause.
 */
package jp.obtenor.app.cocoppa.page.requestboard;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class RequestBoardTask extends ApiTask {
    private RequestBoardType type;
    private long targetId;
    private int page;
    private boolean delayed = false;

    /**
     * Each type pairs a name with the id key that goes with targetId, e.g. REQUEST with user_id
     * and COMMENT with request_board_id.
     */
    public enum RequestBoardType {
        REQUEST("request", "user_id"),
        COMMENT("comment", "request_board_id");

        public String typeName;
        public String idKey;

        private RequestBoardType(String typeName, String idKey) {
            this.typeName = typeName;
            this.idKey = idKey;
        }
    }

    public RequestBoardTask(Context context, String progressMessage, boolean cancelable, ApiTask.ApiCallback callback, RequestBoardType type, long targetId, int page,
            boolean delayed) {
        super(context, callback, progressMessage, cancelable);
		this.type = type;
		this.targetId = targetId;
		this.page = page;
		this.delayed = delayed;
	}

	@Override
	protected String doInBackground(Void... params) {
		// optional pause before the request is sent
		if (delayed) {
			try {
				// Waits 1.5 s; an interruption just ends the wait early and the search still runs.
				Thread.sleep(1500l);
			} catch (InterruptedException e) {
			}
		}
		return ApiClient2.searchRequests(type, targetId, page);
	}
}
