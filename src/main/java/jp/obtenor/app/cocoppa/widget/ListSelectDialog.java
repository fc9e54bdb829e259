/*
 * Dialog with a title, a list of strings and a cancel button, stretched to the window's full
 * width. The constructor inflates the layout, wires the cancel button to cancel(), and fills the
 * list through setItems. setItems picks a single-choice or plain row layout from the singleChoice
 * flag. Callers receive taps through setOnItemClickListener, which passes the listener on to the
 * list view.
 */
package jp.obtenor.app.cocoppa.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.obtenor.app.cocoppa.R;

/**
 * リスト選択ダイアログ
 */
public class ListSelectDialog extends Dialog {
  private Context context;
  private ListView listView;
  private TextView titleView;
  private Button cancelButton;
  private boolean singleChoice = false;

  public ListSelectDialog(final Context context, final String title, final String[] items, final boolean singleChoice) {
    super(context, R.style.ListSelectDialog);
    this.context = context;
    setContentView(R.layout.list_select_dialog);

    titleView = (TextView) findViewById(R.id.title);
    LinearLayout llInfo = (LinearLayout) findViewById(R.id.ll_title_info);
    // A null or empty title hides the whole title block, not just the text view.
    if (TextUtils.isEmpty(title)) {
      llInfo.setVisibility(View.GONE);
    } else {
      titleView.setText(title);
    }

    listView = (ListView) findViewById(R.id.list);

    cancelButton = (Button) findViewById(R.id.neg_btn);

    cancelButton.setOnClickListener(new android.view.View.OnClickListener() {

      @Override
      public void onClick(final View v) {
        cancel();
      }
    });

    // Only the width is changed; the other window attributes are written back as they were read.
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
    getWindow().setAttributes(lp);

    // Must be set before setItems below, which reads it to choose the row layout.
    this.singleChoice = singleChoice;

    // With null or no items no adapter is set, and the list stays empty.
    if (items != null && items.length > 0) {
      setItems(items);
    }
  }

  public ListSelectDialog(final Context context, final String title, final String[] items) {
    this(context, title, items, false);
  }

  /**
   * No title, so the title block is hidden.
   */
  public ListSelectDialog(final Context context, final String[] items) {
    this(context, null, items, false);
  }

  /**
   * The position in the callback matches the index in the items array, because setItems adds the
   * strings in array order.
   */
  public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
    listView.setOnItemClickListener(listener);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void setItems(final String[] items) {
    // Raw ArrayAdapter with an empty backing list; each string is shown in the android.R.id.text1
    // view of the chosen row layout.
    ArrayAdapter adapter =
        new ArrayAdapter(context, singleChoice ? R.layout.single_choice_item
            : R.layout.simple_list_item_1, android.R.id.text1);
    for (int i = 0; i < items.length; i++) {
      adapter.add(items[i]);
    }
    listView.setAdapter(adapter);
  }
}
