/*
 * Small string helpers: a blank check, an MD5 hex digest, a line limit for EditText input, and a
 * non-empty guard.
 */
package jp.obtenor.app.cocoppa.util;

import android.text.TextUtils;
import android.widget.EditText;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.obtenor.app.cocoppa.MyApplication;

public class StringUtil {

	/**
	 * Null, empty and whitespace-only strings all count as blank.
	 */
	public static boolean isBlank(String target) {
		return TextUtils.isEmpty(target) || target.trim().length() == 0;
	}
	
	/**
	 * Returns the digest as 32 lowercase hex characters, padding each byte to two digits; bytes
	 * use the platform default charset. If MD5 is unavailable, the input is returned unchanged.
	 */
	public static String md5(String s) {
		MessageDigest digest;
	    try {
	        digest = MessageDigest.getInstance("MD5");
	        digest.update(s.getBytes());
	        byte messageDigest[] = digest.digest();

	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++) {
	        	String h = Integer.toHexString(0xFF & messageDigest[i]);
	            if (h.length() < 2)
	                hexString.append("0");
	            hexString.append(h);
	            s = hexString.toString();
	        }
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    }
		return s;
	}

    /**
     * maxに指定した行数以上の入力を制御する
     *
     * @param inputStr 入力文字列
     */
    public static void limitLines(EditText editText, String inputStr, int max) {
        try {
            int n = 0;
            StringBuilder s = new StringBuilder(inputStr);
            // Counts newlines after the first character; once max of them are found, the last
            // character is removed, the cursor moves to the end, and the keyboard closes. Example:
            // max 2 and "a\nb\nc" count two newlines, so the final character is dropped. Any
            // exception is ignored.
            for (int pos = 0; s.indexOf("\n", pos + 1) != -1; pos++, pos = s.indexOf("\n", pos)) {
                n++;

                // 行数制限
                if (n >= max) {
                    StringBuilder ns = new StringBuilder(inputStr.toString());
                    ns.delete(editText.getText().length() - 1, editText.getText().length());
                    editText.setText(ns.toString());
                    editText.setSelection(editText.getText().length()); // カーソル位置設定
                    MyApplication.hideKeyboard(editText); // キーボードを閉じる
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Throws IllegalArgumentException for null or empty input; whitespace-only input still passes.
     */
    public static String requireNonEmpty(String s) throws Exception {
        if (TextUtils.isEmpty(s)) {
            throw new IllegalArgumentException();
        }
        return s;
    }
}
