/*
 * Orders ShortCutInfo items by screenOrder, then folderNo, then no.
 */
package jp.obtenor.app.cocoppa.tahiti.util;

import java.util.Comparator;

import jp.obtenor.app.cocoppa.tahiti.model.ShortCutInfo;

public class IconListComparator implements Comparator<ShortCutInfo> {

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	@Override
	public int compare(ShortCutInfo lhs, ShortCutInfo rhs) {
		// Starts at 1, so every case not set below places lhs after rhs; only equal screen, folder
		// and no yield 0.
		int ret = 1;
		int lhsScreen = lhs.screenOrder;
		int rhsScreen = rhs.screenOrder;

		int lhsCellX = lhs.no;
		int rhsCellX = rhs.no;

		int lhsFolderNo = lhs.folderNo;
		int rhsFolderNo = rhs.folderNo;

		/*
		 * ソート順
		 * 1.スクリーン
		 * 2.フォルダNo
		 * 3.セル時
		 */
		if (lhsScreen != rhsScreen) { // スクリーン順
			// Screens compare by absolute value, with the negative one first on a tie: -2 sorts
			// before 2, and 1 before -3.
			if (Math.abs(lhsScreen) <= Math.abs(rhsScreen)) {
				if (lhsScreen == (0 - rhsScreen)) {
					if (lhsScreen <= rhsScreen) {
						ret = -1;
					}
				} else {
					ret = -1;
				}
			}
		} else if (lhsFolderNo != rhsFolderNo) {
			if (lhsFolderNo <= rhsFolderNo) {
				ret = -1;
			}
		} else if (lhsCellX <= rhsCellX) {
			if (lhsCellX < rhsCellX) {
				ret = -1;
			} else {
				ret = 0;
			}
		}

		return ret;
	}

}
