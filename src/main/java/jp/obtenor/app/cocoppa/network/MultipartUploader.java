/*
 * Builds a multipart/form-data POST by hand and writes it to a URLConnection, then returns the
 * response text. The constructors turn the String-keyed params into pairs and resolve the address
 * through NetworkBase.apiUrl. upload opens a connection unless one was injected. For each file it
 * writes a header from buildPartHeader, the bytes from readFileBytes and a line end, then the
 * closing boundary, and finally reads the reply with readStreamAsString. Any exception gives an
 * empty string.
 */
package jp.obtenor.app.cocoppa.network;

import android.os.Build;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.obtenor.app.cocoppa.util.Logger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MultipartUploader extends NetworkBase {

	/**
	 * Optional injected connection. It must be an HttpURLConnection, because upload casts it to
	 * one, and it is cleared after each upload.
	 */
	private URLConnection connection;
	private List<String> filePaths;
	private String url;
	private List<NameValuePair> params;

	private static final String boundary = "----------V2ymHFg03ehbqgZCaKO6jy";
	private static final String twoHyphens = "--";
	private static final String lineEnd = "\r\n";

	/**
	 * params must have String keys and values. The casts in the loop throw ClassCastException
	 * otherwise.
	 */
	public MultipartUploader(URLConnection urlconnection, String url,
			List<String> postfiles, HashMap<?, ?> params) {
		connection = urlconnection;
		this.url = NetworkBase.apiUrl("https://api2.cocoppa.com/" + url);
		this.filePaths = postfiles;
		this.params = new ArrayList<NameValuePair>();
		for(Object key: params.keySet()) {
			String clist = (String)key;
			String str = (String) params.get(key);
			this.params.add(new BasicNameValuePair(clist, str));
		}
	}

	public MultipartUploader(String url, List<String> postfiles, HashMap<?, ?> params) {
		this.url = NetworkBase.apiUrl("https://api2.cocoppa.com/" + url);
		this.filePaths = postfiles;
		this.params = new ArrayList<NameValuePair>();
		for(Object key: params.keySet()) {
			String clist = (String)key;
			String str = (String) params.get(key);
			this.params.add(new BasicNameValuePair(clist, str));
		}
	}

	public String upload() {
		String ret = "";
		try {
			// After a previous upload, connection is null again, so a repeat call opens a fresh
			// connection to the same url.
			if(connection == null) {
				URL url = new URL(this.url);
				connection = url.openConnection();
			}
			connection.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			connection.setRequestProperty("User-Agent", "Android");

			((HttpURLConnection) connection).setRequestMethod("POST");
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				connection.setDoInput(true);
				connection.setDoOutput(true);
			} else {
				connection.setDoOutput(true);
			}
			connection.connect();

			OutputStream os = connection.getOutputStream();
			String type = "";

			for(int i = 0;i < filePaths.size();i++) {
				type = "";
				Logger.logError(filePaths.get(i));
				// Field names come from the file name first and from the position second. For
				// example, ["/x/userimage.jpg", "/x/b.png"] gives image and image2. Any file from
				// the fourth onward without a matching name gets an empty field name.
				if(filePaths.get(i).contains("userimage.jpg")){
					type = "image";
				}else if(filePaths.get(i).contains("coverimage.jpg")) {
					type = "image2";
				}else{
					switch (i) {
					case 0:
						type = "image";
						break;
					case 1:
						type = "image2";
						break;
					case 2:
						type = "image3";
						break;
					default:
						break;
				}
				}

				File file = new File(filePaths.get(i));

				os.write(buildPartHeader(file.getName(), type).getBytes());

				os.write(readFileBytes(file));

				os.write(lineEnd.getBytes());
			}
			// The closing delimiter is the boundary with two trailing hyphens, which ends the
			// body.
			os.write((twoHyphens + boundary + twoHyphens + lineEnd)
					.getBytes());
			os.close();

			// Reading the input stream sends the request and gets the reply.
			ret = readStreamAsString(connection.getInputStream());
		} catch (Exception e) {
			Logger.logWarning(e);
		} finally {
			if(connection != null) {
				((HttpURLConnection) connection).disconnect();
				connection = null;
			}

		}
		return ret;
	}

	private String buildPartHeader(String fileName, String imgKey) {
		StringBuffer sb = new StringBuffer();
		sb.append(twoHyphens);
		sb.append(boundary);
		sb.append(lineEnd);

		// Every text parameter is written into each file's header, so with two files each
		// parameter appears twice in the body. Each parameter part ends with a fresh boundary
		// line, ready for the file part.
		for(NameValuePair p:params) {
			sb.append("Content-Disposition: form-data; name=\"").append(p.getName()).append("\"").append(lineEnd);
			sb.append(lineEnd);
			sb.append(p.getValue());
			sb.append(lineEnd);

			sb.append(twoHyphens);
			sb.append(boundary);
			sb.append(lineEnd);
		}

		// The type comes from the text after the last dot, so "photo.jpg" gives image/jpg. A name
		// with no dot uses the whole name.
		String[] ft = fileName.split("\\.");
		String contentType = "image/" + ft[ft.length - 1];

		sb.append("Content-Disposition: form-data; name=\"");
		sb.append(imgKey);
		sb.append("\"; filename=\"");
		sb.append(fileName);
		sb.append("\"");
		sb.append(lineEnd);
		sb.append("Content-Type: ");
		sb.append(contentType);
		sb.append(lineEnd);
		sb.append(lineEnd);

		Logger.logError(sb.toString());

		return sb.toString();
	}

	/**
	 * Reads in 1 KB chunks. If the file is missing or a read fails, the bytes read so far are
	 * returned (none for a missing file), so the part is still sent.
	 */
	private byte[] readFileBytes(File file) {
		byte[] b = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int len = 0;

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			while ((len = fis.read(b)) > 0) {
				baos.write(b, 0, len);
			}
		} catch (FileNotFoundException e) {
			Logger.logWarning(e);
		} catch (IOException e) {
			Logger.logWarning(e);
		} finally {
			try {
				baos.close();
			} catch (IOException e) {
				// NOP
			}
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// NOP
				}
			}
		}


		return baos.toByteArray();
	}

	private String readStreamAsString(InputStream is) {
		InputStreamReader isr = null;
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		String result = null;
		try {
		    isr = new InputStreamReader(is, "UTF-8");
            reader = new BufferedReader(isr);
            String buf = null;
            // A "\n" follows every line, the last one included. An encoding or read error makes
            // the result null.
            while((buf = reader.readLine()) != null) {
                sb.append(buf).append("\n");
            }

            result = sb.toString();
		} catch (UnsupportedEncodingException e) {
			Logger.logWarning(e);
		} catch (IOException e) {
			Logger.logWarning(e);
		} finally {
			try {
				is.close();
				if(reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				Logger.logWarning(e);
			}
		}



		return result;
	}

}
