/*
 * Sends a multipart/form-data POST built by hand: one part for each params entry, then the file at
 * imagePath as the image part, then the closing boundary. postImage opens a connection to the
 * address that NetworkBase.apiUrl makes from the api path, streams the body, checks the status and
 * reads the whole response as UTF-8 text. The connection is disconnected on every path, thrown
 * errors included.
 */
package jp.obtenor.app.cocoppa.home.webapi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import jp.obtenor.app.cocoppa.network.NetworkBase;

/**
 * Posts one image with text fields (multipart form, the image under "image") to a store API
 * path and returns the answer's text. A non-200 answer throws.
 */
public class ImageUploader {

	/**
	 * Parts are split at this marker, so it must not appear in any field value or in the file
	 * bytes.
	 */
	private static final String BOUNDARY = "----ccplImageUploaderBoundary";

	private final String api;
	private final String imagePath;
	private final HashMap<String, String> params;

	public ImageUploader(String api, String imagePath, HashMap<String, String> params) {
		this.api = api;
		this.imagePath = imagePath;
		this.params = params;
	}

	public String postImage() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(
				NetworkBase.apiUrl("https://api.service.example/" + api)).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		try {
			OutputStream os = conn.getOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			try {
				for (Map.Entry<String, String> e : params.entrySet()) {
					os.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
				}
				File file = new File(imagePath);
				os.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					// Copies the file in chunks of up to 4096 bytes; read returns -1 at end of
					// file, which ends the loop.
					while ((n = in.read(buffer)) > 0) {
						os.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				os.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			} finally {
				os.close();
			}
			// The body is complete once os is closed, so the status is read only after that; any
			// status but 200, such as 404, throws before the response is read.
			if (conn.getResponseCode() != 200) {
				throw new RuntimeException("status " + conn.getResponseCode());
			}
			InputStream response = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while ((n = response.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			response.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
