/*
 * Turns each inner list of pageItems into one page that holds a grid of app icons with labels,
 * with a badge on apps whose component matches one in selectedItems. All pages share one
 * GestureDetector. A fling with enough horizontal travel reports a swipe direction to the
 * PageListener, and the clickSuppressed flag it sets keeps the same gesture from also counting as
 * an item tap. Other taps report the tapped AppInfo together with its page index.
 */
package jp.obtenor.app.cocoppa.home.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.home.AppInfo;
import jp.obtenor.app.cocoppa.home.widget.HeaderFooterGridView;

public class ItemPagerAdapter extends PagerAdapter {
	
	/**
	 * One inner list per page; getCount returns its size, or 0 when it is null.
	 */
	private ArrayList<ArrayList<AppInfo>> pageItems;
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<AppInfo> selectedItems;
	private PageListener listener;
	private int columnCount;
	private ImageLoader imageLoader;
	private Bundle savedState;
	private final GestureDetector gestureDetector;
	/**
	 * Set true by a fling and false by every other gesture callback, so grid clicks are ignored
	 * while the most recent detected gesture is a fling.
	 */
	private boolean clickSuppressed = false;
	
	public interface PageListener {
		public static final int SWIPE_RIGHT = 111;
		public static final int SWIPE_LEFT = 222;
		
		void onSwipe(int i);
		void onItemSelected(AppInfo item, int page);
	}
	
	public ItemPagerAdapter(Context context, LayoutInflater inflater, ArrayList<ArrayList<AppInfo>> pageItems, 
			int columnCount, ArrayList<AppInfo> selectedItems, PageListener listener, Bundle savedState) {
		super();
		
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {

				// Without both events the travel can't be measured, so nothing is reported and the
				// flag keeps its old value.
				if (e1 == null || e2 == null) {
					return false;
				}
				
				clickSuppressed = true;
				boolean result = false;

				float x1 = e1.getX();
				float x2 = e2.getX();

				// Only horizontal travel counts. From x=100 to x=20 gives xDis 80, which is above
				// 50, so a swipe is reported. From 100 to 130 gives 30, so no swipe is reported,
				// but clicks stay suppressed.
				int xDis = Math.abs((int) (x2 - x1));

				if (ItemPagerAdapter.this.listener != null && xDis > 50) {
					int dir;
					// A positive velocityX (a rightward fling) is reported as SWIPE_LEFT; zero or
					// negative becomes SWIPE_RIGHT.
					if (velocityX > 0) {
						//前へ
						dir = PageListener.SWIPE_LEFT;
					} else {
						//次へ
						dir = PageListener.SWIPE_RIGHT;
					}

					ItemPagerAdapter.this.listener.onSwipe(dir);
				}

				result = super.onFling(e1, e2, velocityX, velocityY);
				return result;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				clickSuppressed = false;
				return super.onDoubleTap(e);
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {
				clickSuppressed = false;
				return super.onDoubleTapEvent(e);
			}

			// Every new touch starts with onDown, which clears the flag left by an earlier fling.
			@Override
			public boolean onDown(MotionEvent e) {
				clickSuppressed = false;
				return super.onDown(e);
			}

			@Override
			public void onLongPress(MotionEvent e) {
				clickSuppressed = false;
				super.onLongPress(e);
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				clickSuppressed = false;
				return super.onScroll(e1, e2, distanceX, distanceY);
			}

			@Override
			public void onShowPress(MotionEvent e) {
				clickSuppressed = false;
				super.onShowPress(e);
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				clickSuppressed = false;
				return super.onSingleTapConfirmed(e);
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				clickSuppressed = false;
				return super.onSingleTapUp(e);
			}
		});
		
		this.pageItems = pageItems;
		this.context = context;
		this.inflater = inflater;
		this.selectedItems = selectedItems;
		this.listener = listener;
		this.columnCount = columnCount;
		
		imageLoader = ImageLoader.getInstance();
		
		this.savedState = savedState;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		
		// Inflated with no parent and then added to the container below; the returned view is also
		// the key that isViewFromObject compares by identity.
		FrameLayout view = (FrameLayout) inflater.inflate(R.layout.item_pager_adapter_view_2, null);
		HeaderFooterGridView gridView = (HeaderFooterGridView) view.findViewById(R.id.grid_view);
		
		gridView.setNumColumns(columnCount);
		
		// Each page gets its own grid adapter over that page's list, while all pages share the
		// gesture detector and its flag.
		final ItemGridAdapter adapter = new ItemGridAdapter(context, pageItems.get(position));
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int _position,
					long id) {
				// _position indexes into this page's grid, while position is the page index
				// captured when the page was created.
				if (listener != null) {
					if (!clickSuppressed) {
						listener.onItemSelected(adapter.getItem(_position), position);
					}
				}
			}
		});
		
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning the detector's result lets the grid run its own touch handling,
				// including item clicks, whenever the detector reports the event as unhandled.
				return gestureDetector.onTouchEvent(event);
			}
		});
		
		container.addView(view);
		
		return view;
	}
	
	
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}



	@Override
	public int getCount() {
		return pageItems == null ? 0 : pageItems.size();
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		return v == (View) obj;
	}
	
	class ItemGridAdapter extends ArrayAdapter<AppInfo> {

		private LayoutInflater inflater;
		private Context context;
		
		public ItemGridAdapter(Context context,
				ArrayList<AppInfo> objects) {
			super(context, 0, objects);
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
			ViewHolder holder = new ViewHolder();
			if (view == null) {
				view = inflater.inflate(R.layout.item_pager_adapter_view, null);
				holder.image = (ImageView) view.findViewById(R.id.image);
				holder.label = (TextView) view.findViewById(R.id.label);
				holder.badge = (ImageView) view.findViewById(R.id.badge);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			AppInfo item = getItem(position);
			
			holder.label.setText(item.getLabel());
			holder.image.setImageBitmap(item.getIcon());
			// The badge is hidden again on every bind, because a recycled view may still show it
			// from an earlier item.
			holder.badge.setVisibility(View.GONE);
			
			// Apps are matched by the short string form of their component, so a selected AppInfo
			// counts as the same app even if it is a different object. Items with no component
			// never get a badge.
			if (item.getComponent() != null) {
				String selectedItemkey = item.getComponent().flattenToShortString();
				if (selectedItems !=null) {
					for (AppInfo seleItem : selectedItems) {
						if (seleItem.getComponent().flattenToShortString().equals(selectedItemkey)) {
							// アプリ選択済みの場合はバッチ表示
							holder.badge.setVisibility(View.VISIBLE);
							break;
						}
					}
				}
			}
			return view;
		}
		
		class ViewHolder {

			ImageView image;
			TextView label;
			ImageView badge;
		}
		
	}
}
