package jp.obtenor.app.cocoppa.page.myboard.task;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class MyboardSearchTask extends ApiTask{
		private String searchType;
		private long id;
		private int page;
		
		/**
		 * searchType, id and page reach ApiClient2.searchMyboard in that order. Tag and onMemory go only
		 * to the superclass.
		 */
		public MyboardSearchTask(Context context, String searchType, long id,
				int page, String tag, boolean onMemory,
				ApiCallback callback) {
			super(context, callback, tag, onMemory);
			this.searchType = searchType;
			this.id = id;
			this.page = page;
		}

		@Override
		protected String doInBackground(Void... params) {
			return ApiClient2.searchMyboard(searchType, id, page);
		}
}
