/*
 * Presents search results as swipeable pages, each page a grid built from one inner list of pages
 * and bound by a new SearchItemAdapter. One GestureDetector, shared by every page, watches the
 * touches of each grid: a fling sets the flinging flag and reports a direction code to the
 * listener, and any other gesture clears it. Item clicks reach the listener only while the flag is
 * clear, so the finger lift that ends a fling does not also count as a selection. Each page is
 * keyed by its own root view, which destroyItem removes and isViewFromObject matches by identity.
 */
package jp.obtenor.app.cocoppa.home.themestore.search;

import android.content.Context;
import jp.obtenor.app.cocoppa.R;
import android.support.v4.view.PagerAdapter;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.util.ArrayList;

public class ResultPagerAdapter extends PagerAdapter {

	/**
	 * タグのラベルをグレーの文字色で表示するか
	 */
	private boolean highlight = false;
    /**
     * One element per page; each inner list holds that page's items in grid order.
     */
    private ArrayList<ArrayList<?>> pages;
    private LayoutInflater inflater;
    private Context context;
    private PageListener listener;
    private boolean showText;
    private int columnCount;
    /**
     * Set by onFling, cleared by every other gesture callback, and read by the item click listener
     * of every page.
     */
    private boolean flinging = false;
    /**
     * Built in each constructor before the fields are assigned. This works because the callbacks
     * read listener through the outer instance when an event arrives, not when the detector is
     * made.
     */
    private final GestureDetector gestureDetector;

    /**
     * Receiver for swipes and selections; it may be null, in which case both are dropped.
     */
    public interface PageListener {
    	void onItemSelected(Object item);
    	void onSwipe(int direction);
    }

    public ResultPagerAdapter(Context context, LayoutInflater inflater, ArrayList<ArrayList<?>> pages, int column, boolean showText, PageListener listener) {
    	gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
    		@Override
    		public boolean onFling(MotionEvent e1, MotionEvent e2,
    				float velocityX, float velocityY) {
    			flinging = true;
    			if(ResultPagerAdapter.this.listener != null) {
    				// A positive velocityX, the finger moving right, reports 222; zero or negative
    				// reports 111.
    				ResultPagerAdapter.this.listener.onSwipe(velocityX > 0 ? 222 : 111);
    			}
    			// SimpleOnGestureListener returns false here and in the other callbacks, so the
    			// detector seldom reports a touch as consumed and the grid keeps its own scrolling
    			// and clicking.
    			return super.onFling(e1, e2, velocityX, velocityY);
    		}

    		@Override
    		public boolean onDoubleTap(MotionEvent e) {
    			flinging = false;
    			return super.onDoubleTap(e);
    		}

    		@Override
    		public boolean onDoubleTapEvent(MotionEvent e) {
    			flinging = false;
    			return super.onDoubleTapEvent(e);
    		}

    		@Override
    		public boolean onDown(MotionEvent e) {
    			// onDown begins each new gesture, so clearing the flag here keeps a fling from an
    			// earlier gesture from blocking the next tap.
    			flinging = false;
    			return super.onDown(e);
    		}

    		@Override
    		public void onLongPress(MotionEvent e) {
    			flinging = false;
    			super.onLongPress(e);
    		}

    		@Override
    		public boolean onScroll(MotionEvent e1, MotionEvent e2,
    				float distanceX, float distanceY) {
    			flinging = false;
    			return super.onScroll(e1, e2, distanceX, distanceY);
    		}

    		@Override
    		public void onShowPress(MotionEvent e) {
    			flinging = false;
    			super.onShowPress(e);
    		}

    		@Override
    		public boolean onSingleTapConfirmed(MotionEvent e) {
    			flinging = false;
    			return super.onSingleTapConfirmed(e);
    		}

    		@Override
    		public boolean onSingleTapUp(MotionEvent e) {
    			flinging = false;
    			return super.onSingleTapUp(e);
    		}
    	});

        this.pages = pages;
        this.context = context;
        this.inflater = inflater;
        this.listener = listener;
        this.showText = showText;
        this.columnCount = column;
    }

    /**
     * Uses four columns with labels shown; highlight keeps its default of false.
     */
    public ResultPagerAdapter(Context context, LayoutInflater inflater, ArrayList<ArrayList<?>> pages, PageListener listener) {
    	gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
    		@Override
    		public boolean onFling(MotionEvent e1, MotionEvent e2,
    				float velocityX, float velocityY) {
    			flinging = true;
    			if(ResultPagerAdapter.this.listener != null) {
    				ResultPagerAdapter.this.listener.onSwipe(velocityX > 0 ? 222 : 111);
    			}
    			return super.onFling(e1, e2, velocityX, velocityY);
    		}

    		@Override
    		public boolean onDoubleTap(MotionEvent e) {
    			flinging = false;
    			return super.onDoubleTap(e);
    		}

    		@Override
    		public boolean onDoubleTapEvent(MotionEvent e) {
    			flinging = false;
    			return super.onDoubleTapEvent(e);
    		}

    		@Override
    		public boolean onDown(MotionEvent e) {
    			flinging = false;
    			return super.onDown(e);
    		}

    		@Override
    		public void onLongPress(MotionEvent e) {
    			flinging = false;
    			super.onLongPress(e);
    		}

    		@Override
    		public boolean onScroll(MotionEvent e1, MotionEvent e2,
    				float distanceX, float distanceY) {
    			flinging = false;
    			return super.onScroll(e1, e2, distanceX, distanceY);
    		}

    		@Override
    		public void onShowPress(MotionEvent e) {
    			flinging = false;
    			super.onShowPress(e);
    		}

    		@Override
    		public boolean onSingleTapConfirmed(MotionEvent e) {
    			flinging = false;
    			return super.onSingleTapConfirmed(e);
    		}

    		@Override
    		public boolean onSingleTapUp(MotionEvent e) {
    			flinging = false;
    			return super.onSingleTapUp(e);
    		}
    	});

        this.pages = pages;
        this.context = context;
        this.inflater = inflater;
        this.listener = listener;
        this.columnCount = 4;
        this.showText = true ;
    }

    /**
     * Same defaults as the four-argument form, plus a highlight choice that is passed to every
     * page's SearchItemAdapter.
     */
    public ResultPagerAdapter(Context context, LayoutInflater inflater, ArrayList<ArrayList<?>> pages, PageListener listener, boolean highlight) {
    	gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
    		@Override
    		public boolean onFling(MotionEvent e1, MotionEvent e2,
    				float velocityX, float velocityY) {
    			flinging = true;
    			if(ResultPagerAdapter.this.listener != null) {
    				ResultPagerAdapter.this.listener.onSwipe(velocityX > 0 ? 222 : 111);
    			}
    			return super.onFling(e1, e2, velocityX, velocityY);
    		}

    		@Override
    		public boolean onDoubleTap(MotionEvent e) {
    			flinging = false;
    			return super.onDoubleTap(e);
    		}

    		@Override
    		public boolean onDoubleTapEvent(MotionEvent e) {
    			flinging = false;
    			return super.onDoubleTapEvent(e);
    		}

    		@Override
    		public boolean onDown(MotionEvent e) {
    			flinging = false;
    			return super.onDown(e);
    		}

    		@Override
    		public void onLongPress(MotionEvent e) {
    			flinging = false;
    			super.onLongPress(e);
    		}

    		@Override
    		public boolean onScroll(MotionEvent e1, MotionEvent e2,
    				float distanceX, float distanceY) {
    			flinging = false;
    			return super.onScroll(e1, e2, distanceX, distanceY);
    		}

    		@Override
    		public void onShowPress(MotionEvent e) {
    			flinging = false;
    			super.onShowPress(e);
    		}

    		@Override
    		public boolean onSingleTapConfirmed(MotionEvent e) {
    			flinging = false;
    			return super.onSingleTapConfirmed(e);
    		}

    		@Override
    		public boolean onSingleTapUp(MotionEvent e) {
    			flinging = false;
    			return super.onSingleTapUp(e);
    		}
    	});
        this.pages = pages;
        this.context = context;
        this.inflater = inflater;
        this.listener = listener;
        this.columnCount = 4;
        this.showText = true;
        this.highlight = highlight;
    }

    @Override
    public Object instantiateItem (ViewGroup container, int position) {
    	// Inflated with no parent; the view is attached further down by container.addView, since
    	// the pager expects instantiateItem to add the view it returns.
    	final FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.view_search_page, null);
    	final GridView gridView = (GridView) layout.findViewById(R.id.grid_apps);
    	gridView.setNumColumns(columnCount);
    	// A new adapter is made on each instantiation, so a page rebuilt after destroyItem binds
    	// the inner list as it is at that time.
    	final SearchItemAdapter adapter = new SearchItemAdapter(context, pages.get(position), showText, highlight);

    	gridView.setAdapter(adapter);

    	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> items, View view, int index, long itemId) {
    			// A view's OnTouchListener runs before the view's own touch handling, so for a
    			// gesture that ends in a fling the flag is already set when the grid acts on the
    			// lift.
    			if(ResultPagerAdapter.this.listener != null && !flinging) {
    				ResultPagerAdapter.this.listener.onItemSelected(adapter.getItem(index));
    			}
    		}
    	});

    	gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector's answer becomes the consumed flag; with the false returns above,
				// the grid still receives the event.
				return gestureDetector.onTouchEvent(event);
			}
    	});
    	container.addView(layout);
		// The returned layout is the key later passed to destroyItem and isViewFromObject.
		return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
	public int getCount() {
		// A null list gives zero pages rather than throwing.
		return pages == null ? 0 : pages.size();
	}


	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}
}
