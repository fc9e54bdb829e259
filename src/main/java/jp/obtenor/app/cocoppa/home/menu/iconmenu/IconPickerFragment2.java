/*
 * Lets the user pick an icon image from a camera shot, a content picker, or a PNG already saved in
 * the directory from StoragePaths, and passes the chosen bitmap to the hosting IconDesignActivity.
 * Camera and picker results both go through CropImageActivity; after a successful crop the result
 * file is decoded and applied, the saved-icon grid is reloaded and the temporary camera file is
 * deleted. Saved icons are listed as file URI strings in descending name order through
 * IconAdapter, whose taps come back through onIconSelected.
 */
package jp.obtenor.app.cocoppa.home.menu.iconmenu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.dialog.CropImageActivity;
import jp.obtenor.app.cocoppa.home.log.AppLog;
import jp.obtenor.app.cocoppa.home.util.StoragePaths;
import jp.obtenor.app.cocoppa.home.widget.GridViewWithHeaderAndFooter;

public class IconPickerFragment2 extends Fragment implements IconAdapter.IconSelectListener {

	private LayoutInflater inflater;

	/**
	 * Fixed tmp.png location in external storage where the camera writes; onActivityResult
	 * rebuilds it when this instance never set it, because cropping and cleanup rely on it.
	 */
	private Uri cameraUri;
	private GridViewWithHeaderAndFooter gridView;
	private IconAdapter adapter;
	private List<String> iconFiles;
	private boolean resumed;
	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iconFiles = new ArrayList<String>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.icon_picker_fragment2_root_view, container, false);
		this.inflater = inflater;
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindViews();
	}

	private void bindViews() {
		rootView.findViewById(R.id.icon_picker_fragment2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String fileName = Environment.getExternalStorageDirectory().getAbsolutePath();
				fileName += "/tmp.png";
				File file = new File(fileName);
				cameraUri = Uri.fromFile(file);
				System.gc();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
				startActivityForResult(intent, 101);
			}
		});

		rootView.findViewById(R.id.icon_picker_fragment2_2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(intent, 101);
			}
		});
		gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.grid_view_2);

		// The footer's loading view is made invisible, so the footer only reserves space below the
		// grid.
		View footerView = inflater.inflate(R.layout.icon_list_fragment_footer_view, null);
		footerView.findViewById(R.id.loading_view).setVisibility(View.INVISIBLE);
		gridView.addFooterView(footerView);

		// The adapter survives view recreation, so files are scanned only on the first bind.
		if (adapter == null) {
			adapter = new IconAdapter(getActivity(), iconFiles, this);
			loadIconFiles();
		}
		gridView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	/**
	 * Rebuilds iconFiles from the PNG files in the icon directory, storing each as a decoded file
	 * URI string the image loader can fetch, then sorts descending: a path ending icon_2.png comes
	 * before one ending icon_10.png because '2' > '1'.
	 */
	private void loadIconFiles() {
		iconFiles.clear();
		if (iconFiles.size() == 0) {
			File diyIconDir = new File(StoragePaths.getDiyIconDir());
			if (diyIconDir.exists()) {
				try {
					// listFiles may return null, for example on an I/O error; the resulting
					// exception is caught and the list keeps whatever was added so far.
					File[] files = diyIconDir.listFiles();
					for (int i = 0; i < files.length; i++) {
						String fileName = files[i].getName();
						AppLog.debug("fileName", fileName);
						if (fileName.endsWith(".png")) {
							String newfileName = Uri.decode(Uri.fromFile(files[i]).toString());
							iconFiles.add(newfileName);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		Collections.sort(iconFiles, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareStrings((String) lhs, (String) rhs);
			}

			public int compareStrings(final String str1, final String str2) {
				return (str2.compareTo(str1));
			}
		});

		adapter.notifyDataSetChanged();

	}

	@Override
	public void onIconSelected(String fileName) {
		// The file URI is loaded asynchronously; source state 4 is recorded before the bitmap is
		// stored and applied.
		ImageLoader.getInstance().loadImage(fileName, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage == null || !isAdded())
					return;
				((IconDesignActivity) getActivity()).selectedSourceState = 4;
				((IconDesignActivity) getActivity()).selectedBitmap = loadedImage;
				((IconDesignActivity) getActivity()).applySelectedBitmap();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (cameraUri == null) {
			String fileName = Environment.getExternalStorageDirectory().getAbsolutePath();
			fileName += "/tmp.png";
			File file = new File(fileName);
			cameraUri = Uri.fromFile(file);
		}
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 101) {
				// Picker results carry their URI in data; camera results arrive with null data or
				// with no URI, and then the camera's output file is used.
				Uri pictureuri = cameraUri;
				if (data == null) {
					AppLog.debug("pictureuri", "data");
				}

				if (data != null) {
					pictureuri = data.getData();
				}
				if (data != null) {
					if (data.getData() == null) {
						AppLog.debug("pictureuri", "data.getData()");
						pictureuri = cameraUri;
					}
				}
				System.gc();
				Intent intent = new Intent(getActivity(), CropImageActivity.class);
				intent.putExtra("key_uri", pictureuri.toString());
				// The crop screen gets the image URI as a string; its result comes back under
				// request code 102 with the saved file path under key_image.
				startActivityForResult(intent, 102);
			} else if (requestCode == 102) {
				if (resultCode == Activity.RESULT_OK) {
					String fileName = data.getExtras().getString("key_image");
					((IconDesignActivity) getActivity()).selectedBitmap = BitmapFactory.decodeFile(fileName);
					((IconDesignActivity) getActivity()).applySelectedBitmap();
					// The list is rescanned so the grid matches the icon directory after the crop.
					loadIconFiles();
					try {
						// The temporary camera photo is no longer needed once the cropped image is
						// applied.
						File file = new File(cameraUri.getPath());
						if (file != null) {
							file.delete();
						}
					} catch (Exception e) {
						AppLog.debug("error", e.toString());
					}
				}
			}
		} else {
			// Any result that is not OK, from camera, picker or crop, also removes the temporary
			// camera file.
			try {
				File file = new File(cameraUri.getPath());
				if (file != null) {
					file.delete();
				}
			} catch (Exception e) {
				AppLog.debug("error", e.toString());
			}
		}
	}
}
