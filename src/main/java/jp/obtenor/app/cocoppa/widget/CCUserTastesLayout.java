/*
 * Lays out a grid of toggleable taste labels and caps how many can be checked at once. setBuilder
 * rebuilds everything from a Builder and splits the taste list into rows of `columns` buttons. It
 * pairs each taste with a TasteHolder that keeps its label and the order in which it was checked,
 * and wires click handlers that flip the Taste objects' own checked flags. When a click pushes the
 * count above maxChecked, the earliest-checked taste is unchecked. getCheckedTasteIds reads the
 * current selection back from the holders.
 */
package jp.obtenor.app.cocoppa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;

import java.util.ArrayList;
import java.util.List;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.customviews.WrapLayout;

/**
 * ユーザテイスト選択表示ボタン
 */
public class CCUserTastesLayout extends LinearLayout {

    /**
     * Plain data; clicks write checked straight into these objects, so the caller's Taste list
     * reflects the selection.
     */
    public static class Taste {
        public long   id;
        public String text;
        public boolean checked;
    }

    public interface OnChangeListener {
        void onChanged();
    }

    /**
     * Defaults are 3 columns, at most 3 checked, clickable buttons, and fixed-weight rows rather
     * than wrapping rows.
     */
    static public class Builder {
        private List<Taste> tastes;
        private int columns      = 3;
        private int maxChecked   = 3;
        private boolean clickable = true;
        private boolean wrap      = false;
        private OnChangeListener changeListener;

        public Builder(List<Taste> tastes) {
            this.tastes = tastes;
        }

        public Builder withColumns(int columns) {
            this.columns = columns;
            return this;
        }

        public Builder withClickable(boolean clickable) {
            this.clickable = clickable;
            return this;
        }

        public Builder withWrap(boolean wrap) {
            this.wrap = wrap;
            return this;
        }

        public Builder withListener(OnChangeListener listener) {
            this.changeListener = listener;
            return this;
        }
    }

    private int columns;
    private int maxChecked;
    private boolean clickable;

    private OnChangeListener changeListener;

    /**
     * order ranks checked tastes by when they were checked, with lower meaning older. Unchecked
     * holders keep Integer.MAX_VALUE, so they never win the search for the oldest.
     */
    static class TasteHolder {
        public Taste    taste;
        public int      order   = Integer.MAX_VALUE;
        public TextView  label;

        private TasteHolder() {}
    }

    private List<TasteHolder> tastes         = new ArrayList<>();
    /**
     * Source of order values; it only grows, so a later check always gets a higher order than any
     * earlier one.
     */
    private int               checkedCounter = 0;

    public CCUserTastesLayout(Context context) {
        super(context);
        initLayout();
    }

    public CCUserTastesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public CCUserTastesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public void setBuilder(final Builder builder) {
        this.columns = builder.columns;
        this.maxChecked = builder.maxChecked;
        this.clickable = builder.clickable;
        this.changeListener = builder.changeListener;

        // Clears the old rows and holders so that repeated calls don't stack grids or keep stale
        // holders.
        removeAllViews();
        tastes.clear();

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int tastesCounter = 0;
        // The do-while guarantees at least one row, so an empty taste list still adds one empty
        // row. With 7 tastes and 3 columns the rows hold tastes 0-2, 3-5 and 6; in the last row
        // tastesCounter runs on to 9, which ends the loop.
        do {
            ViewGroup rowLayout;
            if (builder.wrap) {
                rowLayout = new WrapLayout(getContext());
                LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                rowLayout.setLayoutParams(layoutParams);
            } else {
                // weightSum equals columns and every cell gets weight 1 with zero width, so each
                // cell takes 1/columns of the row. A short last row leaves its missing cells
                // empty.
                rowLayout = new LinearLayout(getContext());
                ((LinearLayout)rowLayout).setWeightSum(columns);
                ((LinearLayout)rowLayout).setOrientation(HORIZONTAL);
            }

            final int viewId = 1;
            for (int i = 0; i < columns; i++) {
                if (tastesCounter < builder.tastes.size()) {
                    final Taste tasteItem = builder.tastes.get(tastesCounter);
                    final View view = inflater.inflate(R.layout.view_taste_button, null);
                    if (builder.wrap) {
                        // Ids run from 1 to columns within each row, so they repeat from row to
                        // row.
                        view.setId(viewId + i);
                        LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        view.setLayoutParams(layoutParams);
                    } else {
                        LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                        view.setLayoutParams(layoutParams);
                    }
                    final TextView labelView = (TextView)view.findViewById(R.id.label_view);
                    // The starting colour follows the taste's checked flag, light blue when
                    // checked and dimmed otherwise; the click handler keeps it in step.
                    labelView.setTextColor(getResources().getColor(tasteItem.checked ? R.color.lightblue : R.color.zblack30_cc));
                    labelView.setText(tasteItem.text);

                    rowLayout.addView(view);

                    // Tastes checked at build time get orders 0, 1, 2 and so on in list order, so
                    // the first one listed counts as the oldest.
                    final TasteHolder holder = new TasteHolder() {
                        {
                            taste = tasteItem;
                            label = labelView;
                            order = tasteItem.checked ? checkedCounter++ : Integer.MAX_VALUE;
                        }
                    };
                    if (clickable) {
                        view.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tasteItem.checked = !tasteItem.checked;
                                // At this point the clicked taste's holder still has
                                // Integer.MAX_VALUE from when it was unchecked, so the search
                                // below cannot pick it. Example: A, B and C are checked with
                                // orders 0, 1 and 2 and maxChecked is 3. Clicking D makes four
                                // checked, so A, with the lowest order, is unchecked, and then D
                                // gets order 3.
                                if (tasteItem.checked && getCheckedNum() > maxChecked) {
                                    // uncheck the taste that was checked earliest
                                    int minOfOrder = Integer.MAX_VALUE;
                                    TasteHolder changedTasteHolder = null;
                                    for (TasteHolder tasteHolder: tastes) {
                                        if (tasteHolder.order < minOfOrder) {
                                            minOfOrder = tasteHolder.order;
                                            changedTasteHolder = tasteHolder;
                                        }
                                    }

                                    if (changedTasteHolder != null) {
                                        changedTasteHolder.taste.checked = false;
                                        changedTasteHolder.label.setTextColor(getResources().getColor(R.color.zblack30_cc));
                                        changedTasteHolder.order = Integer.MAX_VALUE;
                                    }
                                }
                                // Order is assigned only after the eviction, so the new check
                                // ranks newest; unchecking resets it to Integer.MAX_VALUE.
                                holder.order = tasteItem.checked ? checkedCounter++ : Integer.MAX_VALUE;
                                labelView.setTextColor(getResources().getColor(tasteItem.checked ? R.color.lightblue : R.color.zblack30_cc));
                                // Fires once per click, after any automatic uncheck, so the
                                // listener sees the final selection.
                                if (changeListener != null) {
                                    changeListener.onChanged();
                                }
                            }
                        });
                    }
                    // Holders are kept even when the buttons are not clickable, so
                    // getCheckedTasteIds still reports tastes checked at build time.
                    tastes.add(holder);
                }
                tastesCounter++;
            }

            addView(rowLayout);
        } while (tastesCounter < builder.tastes.size());
    }

    /**
     * Ids come back in display order, not in the order they were checked, and the list is empty
     * when nothing is checked.
     */
    public List<Long> getCheckedTasteIds() {
        return Stream.of(tastes)
                .filter(tastesFilter)
                .map(tastesMapper)
                .collect(Collectors.toList());
    }

    /**
     * Static, so the same predicate and mapper are reused on every call.
     */
    final private static Predicate<TasteHolder> tastesFilter = new Predicate<TasteHolder>() {
        @Override
        public boolean test(TasteHolder tasteHolder) {
            return tasteHolder.taste.checked;
        }
    };

    final private static Function<TasteHolder, Long> tastesMapper = new Function<TasteHolder, Long>() {
        @Override
        public Long apply(TasteHolder tasteHolder) {
            return tasteHolder.taste.id;
        }
    };

    /**
     * Counts live flags instead of using checkedCounter, which is a running source of order values
     * and not a count.
     */
    private int getCheckedNum() {
        int checkedNum = 0;
        for (TasteHolder holder: tastes) {
            if (holder.taste.checked) {
                checkedNum++;
            }
        }
        return checkedNum;
    }

    private void initLayout() {
        setOrientation(VERTICAL);
    }
}
