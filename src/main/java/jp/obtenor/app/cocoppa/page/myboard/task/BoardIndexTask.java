package jp.obtenor.app.cocoppa.page.myboard.task;

import android.content.Context;

import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.network.ApiTask;

public class BoardIndexTask extends ApiTask{
		private String key;
		private long id;
		private int index;
		
		/**
		 * Key, id and index reach ApiClient2.searchMyboard in that order. Tag and onMemory go only
		 * to the superclass.
		 */
		public BoardIndexTask(Context context, String key, long id,
				int index, String tag, boolean onMemory,
				ApiCallback callback) {
			super(context, callback, tag, onMemory);
			this.key = key;
			this.id = id;
			this.index = index;
		}

		@Override
		protected String doInBackground(Void... params) {
			return ApiClient2.searchMyboard(key, id, index);
		}
}
