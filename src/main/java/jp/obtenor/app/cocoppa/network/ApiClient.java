/*
 * Sends blocking HTTP requests that report failure through their return value: a connectivity
 * check, a form POST that returns the response body, a bitmap download and a plain text fetch.
 * postForm goes through postFormRaw, which checks connectivity first, puts the API root from
 * NetworkBase.apiUrl in front of the url unless told it is complete, and unzips the reply when
 * isGzipResponse sees gzip encoding. Each call opens and releases its own client or connection, so
 * calls share no state.
 */
package jp.obtenor.app.cocoppa.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import jp.obtenor.app.cocoppa.MyApplication;
import jp.obtenor.app.cocoppa.util.Logger;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class ApiClient extends NetworkBase {
	/**
	 * Asks the ConnectivityManager, through the application context, for the active network. A
	 * missing or not-yet-connected network counts as unavailable.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isConnected());
	}

	public static String postForm(String url, HashMap<?, ?> params) {
		return postFormRaw(url, params, false);
	}

	/**
	 * Keys and values of params must be Strings. The casts run before the try block, so any other
	 * type throws ClassCastException to the caller instead of giving an empty result.
	 */
	public static String postFormRaw(String url, HashMap<?, ?> params,
			boolean isRaw) {

		String result = "";

		if (!isNetworkAvailable()) {
			return result;
		}else{

			String URL ;
			// With isRaw set, url must be a whole address. Otherwise it is appended to the API
			// root, whose scheme and host apiUrl swaps for the api.base system property when that
			// is set.
			if(isRaw){
				URL = "";
			}else{
				URL = NetworkBase.apiUrl("https://api2.cocoppa.com/");
			}
			URL += url;
			Logger.logError("url:" + URL);

			List<NameValuePair> kvpair = new ArrayList<NameValuePair>();

			for (Object key : params.keySet()) {
				String clist = (String) key;
				String str = (String) params.get(key);

				kvpair.add(new BasicNameValuePair(clist, str));
			}

			DefaultHttpClient client = new DefaultHttpClient();
			int TIMEOUT_MILLISEC = 15000;
			HttpParams httpParams = client.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					TIMEOUT_MILLISEC);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_MILLISEC);

			String val = "";
			try {
				HttpPost httppost = new HttpPost(URL);
				Logger.logError(URL);
				httppost.setEntity(new UrlEncodedFormEntity(kvpair, HTTP.UTF_8));
				HttpResponse httpresponse = client.execute(httppost);

				httppost.getEntity().consumeContent();

				if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				}

				boolean isgzip = isGzipResponse(httpresponse);

				// The gzip branch joins lines from readLine and drops the line breaks, so a body
				// of "a\nb" comes back as "ab". The plain branch keeps the text as sent and falls
				// back to UTF-8 when the reply names no charset.
				if (isgzip) {
					GZIPInputStream gstream = new GZIPInputStream(
							httpresponse.getEntity().getContent());

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(gstream));

					StringBuilder sb = new StringBuilder();
					String line = "";
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					gstream.close();
					httpresponse.getEntity().consumeContent();
					val = sb.toString();

				} else {

					val = EntityUtils.toString(httpresponse.getEntity(),
							HTTP.UTF_8);
					httpresponse.getEntity().consumeContent();
				}

			} catch (Exception e) {
				// Any failure while sending, reading or unzipping ends as an empty string, the
				// same value returned when offline.
				Logger.logWarning(e);
				val = "";
			} finally {
				client.getConnectionManager().shutdown();
			}

			return val;
		}
	}

	private static boolean isGzipResponse(HttpResponse res) {
		Header contentEncoding = res.getEntity().getContentEncoding();
		if (contentEncoding != null) {
			String encoding = contentEncoding.getValue();
			// This is a substring match, so any Content-Encoding value that contains gzip selects
			// the unzip path.
			if (!TextUtils.isEmpty(encoding) && encoding.contains("gzip")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null for an empty uri, on any exception, or when BitmapFactory cannot decode the
	 * stream. The sampling settings in opt decide the size of the bitmap.
	 */
	public static Bitmap decodeBitmapFromUrl(String uri, BitmapFactory.Options opt) {
		if (TextUtils.isEmpty(uri)) {
			return null;
		}
		HttpURLConnection httpConn = null;
		try {
			URL url = new URL(uri);
			httpConn = (HttpURLConnection) url.openConnection();

			BufferedInputStream bis = new BufferedInputStream(
					httpConn.getInputStream(), 8192);
			Bitmap bm = BitmapFactory.decodeStream(bis, null, opt);

			bis.close();
			return bm;

		} catch (OutOfMemoryError e) {
			Logger.logWarning(e.toString());
			System.gc();
		} catch (Exception e) {
			Logger.logWarning(e.toString());
		} finally {
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return null;
	}

	/**
	 * Joins lines with one space and adds none at the end, so "a\nb\n" becomes "a b". A malformed
	 * URL or a read error gives null.
	 */
	public static String fetchUrlText(String _url) {
		URL url;
		String res = null;

		StringBuffer buffer = new StringBuffer();
		BufferedReader reader = null;

		try {
			url = new URL(_url);
			reader = new BufferedReader(new InputStreamReader(url.openConnection()
					.getInputStream()));
			String line = reader.readLine();
			while (line != null) {
				buffer.append(line);
				line = reader.readLine();
				if (line != null) {
					buffer.append(" ");
				}
			}
			res = buffer.toString();
		} catch (MalformedURLException e) {
			Logger.logWarning(e);
		} catch (IOException e) {
			Logger.logWarning(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					Logger.logWarning(e);
					// a failed close yields no text
					return null;
				}
			}
		}

		return res;
	}


}
