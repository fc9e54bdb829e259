/*
 * Drives a multi-step image flow through system activities: capture from the camera (request code
 * 9) or pick from a gallery (12), then crop (15), then scale and compress the result into a file
 * whose path goes back through PickCallback. All state lives in static fields, so a second start
 * overwrites the state of the first, and a start method must run before onActivityResult, to which
 * the host Activity forwards each result. The start methods record the context and target size;
 * onActivityResult reads them to fix EXIF rotation, skip cropping for images already at a known
 * wallpaper size, and keep the final file at or under 1,900,000 bytes. Failures and cancellations
 * reach onStatus with the request code or RESULT_CANCELED.
 */
package jp.obtenor.app.cocoppa.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.R;

public class PhotoPicker {
	/**
	 * Context from the most recent start call; the MediaStore insert, several path lookups and
	 * deleteCaptureUri use it rather than the context passed to onActivityResult.
	 */
	private static Context context;
	/**
	 * Target output size in pixels; width also picks formats: JPEG for the crop and result when it
	 * is at least 630, and a .jpg camera temp file when it is at least 740.
	 */
	private static int width;
	private static int height;
	/**
	 * Source image of the current flow; captureUri remembers the MediaStore row created for the
	 * camera so deleteCaptureUri can tell it apart from a picked image.
	 */
	private static Uri imageUri;
	private static Uri captureUri;
	/**
	 * tempFile holds a camera thumbnail written to disk; outputFile is where the crop or the
	 * wallpaper scaling writes the final image.
	 */
	private static File tempFile;
	private static File outputFile;
	/**
	 * Set only by the WithDir start methods; names the output file inside albumDir.
	 */
	private static String fileName;
	private static String albumDir = "CocoPPa/.PictureUtil";
	private static String tmpDir = "CocoPPa/.post/tmp";
	/**
	 * Becomes /tmp.jpg once any capture runs with a width of 740 or more, and stays so for later
	 * captures.
	 */
	private static String tmpFileName = "/tmp.png";

	/**
	 * onPath receives the final file path; onStatus receives the request code of the failed step,
	 * or RESULT_CANCELED.
	 */
	public interface PickCallback {
		public void onPath(String path);

		public void onStatus(int result);
	}

	/**
	 * ctx must be an Activity, because the result comes back through its onActivityResult with
	 * code 9. If prepareCaptureUri fails or throws, the camera is not launched and no callback is
	 * made.
	 */
	public static void startCapture(Context ctx, int _width, int _height) {
		context = ctx;
		height = _height;
		width = _width;
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		try {
			if (!prepareCaptureUri())
				return;
		} catch (Exception e) {
			Logger.logWarning(e);
			return;
		}

		// EXTRA_OUTPUT makes the camera write the full-size photo into the new MediaStore row
		// instead of returning only a thumbnail.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		((Activity) ctx).startActivityForResult(intent, 9);
	}

	/**
	 * Sets the output folder under DCIM and the output file name before capturing; albumDir keeps
	 * the new value for later flows.
	 */
	public static void startCaptureWithDir(Context ctx, int _width,
			int _height, String dirName, String _fileName) {
		albumDir = dirName;
		fileName = _fileName;
		startCapture(ctx, _width, _height);
		return;
	}

	/**
	 * Builds one explicit ACTION_PICK intent per gallery app, leaving out packages whose name
	 * starts with this app's package, and shows them in a chooser whose result arrives with code
	 * 12.
	 */
	public static void startPick(Context ctx, int _width, int _height) {
		context = ctx;
		width = _width;
		height = _height;
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setType("image/*");
		List<Intent> intentList = new ArrayList<Intent>();
		List<ResolveInfo> resInfo = ctx.getPackageManager()
				.queryIntentActivities(intent, 0);
		if (!resInfo.isEmpty()) {
			for (final ResolveInfo info : resInfo) {
				Intent targetIntent = new Intent(Intent.ACTION_PICK);
				targetIntent.setType("image/*");
				if (info.activityInfo.packageName
						.startsWith("jp.obtenor.app.cocoppa"))
					continue;
				targetIntent.setPackage(info.activityInfo.packageName);
				targetIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				intentList.add(targetIntent);
			}
		}
		// The first remaining app becomes the chooser's main target and the rest go into
		// EXTRA_INITIAL_INTENTS; remove(0) needs at least one other picker app, or it throws
		// IndexOutOfBoundsException.
		final Intent chooserIntent = Intent.createChooser(intentList.remove(0),
				ctx.getString(R.string.choose_file));
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				intentList.toArray(new Parcelable[] {}));
		((Activity) ctx).startActivityForResult(chooserIntent, 12);
		return;
	}

	public static void startPickWithDir(Context ctx, int _width, int _height,
			String dirName, String _fileName) {
		albumDir = dirName;
		fileName = _fileName;
		startPick(ctx, _width, _height);
		return;
	}

	/**
	 * Empties the temporary folder, then creates a MediaStore row whose title is the temp path;
	 * the row's URI becomes both imageUri and captureUri. Returns true unless an exception occurs,
	 * which returns false.
	 */
	private static boolean prepareCaptureUri() {
		boolean ret = false;

		if (width >= 740) {
			tmpFileName = "/tmp.jpg";
		}
		String tmpPath = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM).getPath()
				+ "/" + tmpDir;
		String path = tmpPath + tmpFileName;
		try {
			File pictureDir = new File(tmpPath);
			if (!pictureDir.exists()) {
				pictureDir.mkdirs();
			}
			// 不要なファイルを削除
			for (File file : pictureDir.listFiles()) {
				file.delete();
			}
			if (pictureDir.exists()) {
				ContentValues values = new ContentValues();
				values.put("title", path);
				// For example, width 640 gives a PNG temp entry here, while startCrop still asks
				// for JPEG because 640 is at least 630.
				values.put("mime_type", width >= 740 ? "image/jpg" : "image/png");
				imageUri = context.getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				captureUri = imageUri;
			}
			ret = true;
		} catch (Exception e) {
		}

		return ret;
	}

	/**
	 * Removes only what this class created: the MediaStore row from prepareCaptureUri or the
	 * thumbnail temp file; a picked gallery image is left alone. imageUri is cleared in every
	 * case.
	 */
	private static void deleteCaptureUri() {
		if (imageUri != null) {
			if (imageUri.equals(captureUri)) {
				context.getContentResolver().delete(imageUri, null, null);
			} else if (tempFile != null && imageUri.equals(Uri.fromFile(tempFile))) {
				tempFile.delete();
			}
		}
		imageUri = null;
		return;
	}

	private static void cropImage(Context ctx, Uri uri) {
		startCrop(ctx, uri, 1);
	}

	/**
	 * Empties albumDir and points outputFile at fileName inside it, then asks the CROP activity
	 * for an image of exactly width by height at that aspect ratio; the result comes back with
	 * code 15.
	 */
	private static void startCrop(Context ctx, Uri uri, int code) {
		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");
		Logger.logError(uri);
		File pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), albumDir);
		if (!pictureDir.exists()) {
			pictureDir.mkdirs();
		}
		// 不要なファイルを削除
		for (File file : pictureDir.listFiles()) {
			file.delete();
		}
		outputFile = new File(pictureDir, fileName);


		Logger.logError("width:" + width);
		Logger.logError("height:" + height);

		intent.setData(uri);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("scale", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
		// JPEG when width is at least 630, PNG otherwise; case 15 applies the same rule when
		// re-encoding.
		intent.putExtra("outputFormat", width >= 630 ? Bitmap.CompressFormat.JPEG
				.name() : Bitmap.CompressFormat.PNG.name());
		((Activity) ctx).startActivityForResult(intent, 15);

		return;
	}

	/**
	 * Must receive every result for codes 9, 12 and 15 from the host Activity. Each successful
	 * step either starts the next activity or ends with onPath; other request codes with RESULT_OK
	 * are ignored. Exceptions not handled inside a case are only logged, with no callback.
	 */
	@SuppressWarnings("deprecation")
	public static void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent, Context ctx, PickCallback callback) {

		try {
			if (resultCode == Activity.RESULT_OK) {
				Logger.logError("[onComplete]requestCode:" + requestCode);
				switch (requestCode) {
				// Camera results come in three forms, tried in order: the MediaStore row given as
				// EXTRA_OUTPUT, a URI in the returned intent, or a thumbnail Bitmap in the "data"
				// extra.
				case 9: // カメラから写真を撮る場合
					if (imageUri != null) {
						fixOrientation(getFilePathFromUri(context, imageUri));
						cropImage(ctx, imageUri);
						break;
					} else if (imageReturnedIntent != null) {
						Uri uri = imageReturnedIntent.getData();
						if (uri != null) { // Photo Cameraから選択した場合
							imageUri = uri; // ファイル保存先に設定
							fixOrientation(getFilePathFromUri(context, imageUri));
							cropImage(ctx, imageUri);
							return;
						}
						Bundle extras = imageReturnedIntent.getExtras();
						if (extras != null) {
							Bitmap bmp = (Bitmap) extras.get("data");
							if (bmp != null) {
								try {
									// The thumbnail is saved to the temp path so the EXIF fix and
									// the crop activity have a file to read.
									tempFile = new File(Environment.getExternalStoragePublicDirectory(
											Environment.DIRECTORY_DCIM), tmpDir + tmpFileName);
									tempFile.getParentFile().mkdirs();
									FileOutputStream fos = new FileOutputStream(
											tempFile.getPath());
									try {
										bmp.compress(width >= 630 ? Bitmap.CompressFormat.JPEG
												: Bitmap.CompressFormat.PNG, 100, fos);
									} finally {
										fos.close();
									}
									imageUri = Uri.fromFile(tempFile);
									fixOrientation(tempFile.getPath());
									cropImage(ctx, imageUri);
									return;
								} catch (IOException e) {
									Logger.logWarning(e);
								}
							}
						}
					}
					// Reached only when no usable image came back or saving the thumbnail failed.
					deleteCaptureUri();
					callback.onStatus(9);
					break;
				// The file path comes from the DATA column; if the image already matches a known
				// wallpaper size, checkWallpaper writes outputFile and the crop step is skipped.
				case 12: // ギャラリーから写真を選択する場合
					if (imageReturnedIntent != null) {
						imageUri = imageReturnedIntent.getData();
						if (imageUri != null) {

							Cursor cursor = ctx
									.getContentResolver()
									.query(imageUri,
											new String[] { android.provider.MediaStore.Images.ImageColumns.DATA },
											null, null, null);

							if (cursor != null) {
								cursor.moveToFirst();
								String path = cursor.getString(0);
								cursor.close();
								fixOrientation(path);

								if (checkWallpaper(imageUri)) {
									callback.onPath(outputFile.getPath());
								} else {
									cropImage(ctx, imageUri);
								}
							} else {
								fixOrientation(getFilePathFromUri(context, imageUri));
								if (checkWallpaper(imageUri)) { // 待ち受けサイズと一致している場合
									callback.onPath(outputFile.getPath());
								} else { // 一致していない場合
									cropImage(ctx, imageUri); // Crop Image
								}
							}

						} else { // null
							deleteCaptureUri();
							callback.onStatus(12);
						}
					} else { // no such intent data
						deleteCaptureUri();
						callback.onStatus(12);
					}
					break;
				// The cropped file is scaled to exactly width by height, then re-encoded with
				// quality lowered in steps of 10 until it is at most 1,900,000 bytes. Example:
				// 2,400,000 bytes at 100 drops quality to 90; 1,800,000 bytes at 90 ends the loop,
				// and the file is rewritten at 90.
				case 15:
					try {
						String path = outputFile.getPath();
						Logger.logError("path:" + path);
						Bitmap bmp = BitmapFactory.decodeFile(path);
						Bitmap bmps = Bitmap.createScaledBitmap(bmp, width,
								height, false);
						Logger.logError("getWidth:" + bmps.getWidth());
						Logger.logError("getHeight:" + bmps.getHeight());
						int dataSize = Integer.MAX_VALUE;
						int quality = 100;
						// Each over-size pass replaces bmps with the decoded compressed bytes, so
						// the next pass starts from the already reduced image. If quality reaches
						// 0 while the data is still too large, nothing is written and no callback
						// is made.
						while (dataSize > 1900000 && quality > 0) {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							bmps.compress(
									width >= 630 ? Bitmap.CompressFormat.JPEG
											: Bitmap.CompressFormat.PNG,
									quality, baos);
							byte[] data = baos.toByteArray();
							dataSize = data.length;
							Logger.logError("byte:" + dataSize);
							if (dataSize > 1900000) {
								quality -= 10;
								BitmapFactory.Options opt = new BitmapFactory.Options();
								bmps = BitmapFactory.decodeByteArray(data, 0,
										data.length, opt);
							}
						}
						if (dataSize <= 1900000) {
							FileOutputStream fos = new FileOutputStream(path);
							try {
								bmps.compress(
										width >= 630 ? Bitmap.CompressFormat.JPEG
												: Bitmap.CompressFormat.PNG,
										quality, fos);
							} finally {
								fos.close();
							}
							callback.onPath(path);
						}
					} catch (Exception e) {
						Logger.logWarning(e);
						callback.onStatus(15);
					}
					break;
				}
			} else {
				// Any non-OK result from any step drops the camera row or temp file and reports
				// RESULT_CANCELED.
				deleteCaptureUri();
				callback.onStatus(Activity.RESULT_CANCELED);
			}
		} catch (Exception e) {
			Logger.logWarning(e);
		}
		return;
	}

	/**
	 * Rotates the pixels to match the EXIF orientation so the crop activity sees an upright image.
	 * Only the 90, 180 and 270 degree tags are handled; any other tag leaves the file untouched.
	 * Returns true only when the rotated image was written.
	 */
	private static boolean fixOrientation(String srcFile) {
		try {
			ExifInterface exif = new ExifInterface(srcFile);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, 0);
			Logger.logError(orientation);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90
					|| orientation == ExifInterface.ORIENTATION_ROTATE_180
					|| orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				Matrix matrix = new Matrix();
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_270:
					exif.setAttribute(ExifInterface.TAG_ORIENTATION, "0");
					exif.saveAttributes();
					matrix.postRotate(270);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					exif.setAttribute(ExifInterface.TAG_ORIENTATION, "0");
					exif.saveAttributes();
					matrix.postRotate(180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_90:
					exif.setAttribute(ExifInterface.TAG_ORIENTATION, "0");
					exif.saveAttributes();
					matrix.postRotate(90);
					break;
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(srcFile, options);
				options.inSampleSize = 1;
				options.inJustDecodeBounds = false;

				Bitmap bmp = BitmapFactory.decodeFile(srcFile, options);
				Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
						bmp.getHeight(), matrix, true);
				bmp.recycle();
				// The file is overwritten as JPEG at quality 100 only while a flow has an
				// imageUri; otherwise the rotation is discarded and false is returned.
				if (imageUri != null) {
					FileOutputStream fos = new FileOutputStream(srcFile);
					try {
						return rotated.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					} finally {
						fos.close();
					}
				}
			}
		} catch (IOException e) {
			Logger.logWarning(e);
		}
		return false;
	}

	/**
	 * Accepts images within 10 pixels of four fixed sizes, two for each supported target height;
	 * any other height or size, or an exception, returns false so the caller crops instead.
	 * Example: target height 960 and an image of 642 by 955 matches 640 by 960, is saved, then
	 * scaled to exactly 640 by 960.
	 */
	private static boolean checkWallpaper(Uri uri) {
		Logger.logError("checkWp");

		try {
			Bitmap bmp = BitmapFactory.decodeFile(getFilePathFromUri(context,
					uri));
			Logger.logError(bmp.getWidth());
			if (height == 960 || height == 1136) {
				if (height == 960) {
					if (bmp.getWidth() >= 630 && bmp.getWidth() <= 650
							&& bmp.getHeight() >= 950 && bmp.getHeight() <= 970) { // 640px*960px
						saveResultFile(bmp);
						return scaleToFile(640, 960);
					} else if (bmp.getWidth() >= 730 && bmp.getWidth() <= 750
							&& bmp.getHeight() >= 1186 && bmp.getHeight() <= 1206) { // 740px*1196px
						saveResultFile(bmp);
						return scaleToFile(740, 1196);
					}
				} else if (height == 1136) {
					if (bmp.getWidth() >= 630 && bmp.getWidth() <= 650
							&& bmp.getHeight() >= 1126 && bmp.getHeight() <= 1146) { // 640px*1136px
						saveResultFile(bmp);
						return scaleToFile(640, 1136);
					} else if (bmp.getWidth() >= 734 && bmp.getWidth() <= 754
							&& bmp.getHeight() >= 1382 && bmp.getHeight() <= 1402) { // 744*1392px
						saveResultFile(bmp);
						return scaleToFile(744, 1392);
					}
				}
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Reads back the file saveResultFile wrote, scales it to w by h, and applies the same
	 * 1,900,000-byte quality loop as the crop result, always as JPEG. Returns false if it still
	 * does not fit once quality has dropped to 0, or if anything throws.
	 */
	private static boolean scaleToFile(int w, int h) {
		Logger.logError("createBitmap");
		try {
			String path = outputFile.getPath();

			Bitmap bmp = BitmapFactory.decodeFile(path);
			Bitmap bmps = Bitmap.createScaledBitmap(bmp, w, h, false);

			int dataSize = Integer.MAX_VALUE;
			int quality = 100;
			while (dataSize > 1900000 && quality > 0) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bmps.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				byte[] data = baos.toByteArray();
				dataSize = data.length;
				Logger.logError("byte:" + dataSize);
				if (dataSize > 1900000) {
					quality -= 10;
					BitmapFactory.Options opt = new BitmapFactory.Options();
					bmps = BitmapFactory.decodeByteArray(data, 0, data.length,
							opt);
				}
			}
			if (dataSize <= 1900000) {
				FileOutputStream fos = new FileOutputStream(path);
				try {
					bmps.compress(Bitmap.CompressFormat.JPEG, quality, fos);
				} finally {
					fos.close();
				}
			} else {
				return false;
			}

			return true;
		} catch (Exception e) {
			Logger.logWarning(e);
		}
		return false;
	}

	// ビットマップを結果ファイルとして保存
	private static void saveResultFile(Bitmap bmp) {
		// Clears albumDir and sets outputFile before writing, so scaleToFile then reads and
		// overwrites this same file; a write failure is only logged.
		Logger.logError("createResultFile");
		File pictureDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), albumDir);
		if (!pictureDir.exists()) {
			pictureDir.mkdirs();
		}
		// 不要なファイルを削除
		for (File file : pictureDir.listFiles()) {
			file.delete();
		}
		outputFile = new File(pictureDir, fileName);

		try {
			FileOutputStream fos = new FileOutputStream(outputFile.getPath());
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			Logger.logWarning(e);
		}
		return;
	}

	/**
	 * Divides the source's longer side by the larger requested side and rounds: 4000 by 3000 with
	 * a request of 1000 by 800 gives 4000 / 1000 = 4. options must already hold outWidth and
	 * outHeight, as set by a bounds-only decode.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 画像の元サイズ
		final int height = options.outHeight;
		final int width = options.outWidth;
		final int longSide = Math.max(height, width);
		final int shortSide = Math.max(reqHeight, reqWidth);
		return Math.round((float) longSide / (float) shortSide);
	}

	/**
	 * Resolves a URI to a filesystem path through the MediaStore DATA column of its first row, so
	 * the URI must be one the content resolver can query for that column.
	 */
	public static String getFilePathFromUri(Context activity, Uri imgUri) {
		Cursor cursor = activity
				.getContentResolver()
				.query(imgUri,
						new String[] { android.provider.MediaStore.Images.ImageColumns.DATA },
						null, null, null);
		cursor.moveToFirst();
		String imagePath = cursor.getString(0);
		cursor.close();
		return imagePath;
	}

	/**
	 * dir and fileName are joined without a separator, so one of them must supply the slash. The
	 * folder is emptied, a MediaStore row is inserted, and the bitmap is written as JPEG to the
	 * path MediaStore reports for that row. The row's URI is returned, or null when the folder
	 * does not exist.
	 */
	public static Uri saveBitmapToGallery(String dir, String fileName,
			Bitmap bmp, Context context) {
		String path = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DCIM).getPath()
				+ "/" + dir;

		String filePath = path + fileName;
		Uri uri = null;
		File pictureDir = new File(path);
		if (!pictureDir.exists()) {
			pictureDir.mkdirs();
		}
		// 不要なファイルを削除
		for (File file : pictureDir.listFiles()) {
			file.delete();
		}
		if (pictureDir.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, filePath);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");

			Logger.logError(filePath);

			uri = context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			Cursor cursor = context
					.getContentResolver()
					.query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
			cursor.moveToFirst();
			String imagePath = cursor.getString(0);
			cursor.close();
			Logger.logError(imagePath);
			try {
				FileOutputStream fos = new FileOutputStream(imagePath);
				try {
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				} finally {
					fos.close();
				}
			} catch (IOException e) {
				Logger.logWarning(e);
			}

		}
		return uri;
	}

}
