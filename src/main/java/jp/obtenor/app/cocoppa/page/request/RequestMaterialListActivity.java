/*
 * Shows a member's approved icons or WP items in a list fragment and returns the picked item to
 * the calling activity. The caller supplies the user id, an optional user name and the material
 * type as intent extras. onCreate either builds the matching fragment or, after a restore,
 * reattaches to the one the fragment manager kept. Clicking an item puts its type, id and url into
 * the result intent and finishes the activity.
 */
package jp.obtenor.app.cocoppa.page.request;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.list.BaseListFragment;
import jp.obtenor.app.cocoppa.list.SearchContent;

/**
 * 素材リスト表示用Acivity
 *
 */
public class RequestMaterialListActivity extends BaseActivity implements
        BaseListFragment.OnClickItemListener {
  /**
   * These are extra keys shared with callers: the first three are read from the launching intent,
   * and the last three are written into the result.
   */
  public static String userIdExtra = "key_user_id";
  public static String userNameExtra = "key_user_name";
  public static String materialTypeExtra = "key_material_type";
  public static String itemTypeExtra = "key_item_type";
  public static String itemIdExtra = "key_item_id";
  public static String itemUrlExtra = "key_item_url";
  private long userId;
  private RequestMaterialActivity.MaterialType materialType;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getActionBar().setHomeButtonEnabled(true);
    getActionBar().setDisplayHomeAsUpEnabled(true);

    // Holds -1 when the caller passed no user id; the value goes unchanged into the fragment.
    userId = getIntent().getLongExtra(userIdExtra, -1);
    String userName = getIntent().getStringExtra(userNameExtra);
    materialType = (RequestMaterialActivity.MaterialType)getIntent().getSerializableExtra(materialTypeExtra);
    if (savedInstanceState != null) {
      BaseListFragment restored = (BaseListFragment) getSupportFragmentManager().findFragmentByTag(
          BaseListFragment.class.toString());
      if (restored != null) {
        restored.setOnClickItemListener(this);
        // Returning here avoids adding a second fragment on top of the restored one. Only its
        // click listener is set again, because this is a new activity instance.
        return;
      }
    }
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    BaseListFragment listFragment = null;
    // This is the list's generic title. It is replaced by one naming the member's works only when a
    // non-empty user name came in.
    String emptyText = this.getString(R.string.empty_no_material);
    // The launching intent must carry a MaterialType, because switching on a null enum throws
    // NullPointerException.
    switch (materialType) {
      case ICON:
        // アイコン
        if (!TextUtils.isEmpty(userName)) {
          emptyText = this.getString(R.string.empty_icon_made_by, userName);
        }
        // Both branches pass the same filters, including "approved", and differ only in the list
        // type and the empty text.
        listFragment = BaseListFragment.initIcon(new SearchContent(), userId, -1, -1, -1, -1, "all", -1, "approved", 0,
            emptyText, true, false, false);
        break;
      case WP:
        // WP
        if (!TextUtils.isEmpty(userName)) {
          emptyText = this.getString(R.string.empty_wp_made_by, userName);
        }
        listFragment = BaseListFragment.initWp(new SearchContent(), userId, -1, -1, -1, -1, "all", -1, "approved", 0,
            emptyText, true, false, false);
        break;
      default:
        break;
    }
    listFragment.setOnClickItemListener(this);
    // Tagging the fragment with the class name lets the restore path above find it again with
    // findFragmentByTag.
    transaction.add(android.R.id.content, listFragment, BaseListFragment.class.toString());
    transaction.commit();
  }

  @Override
  public void onClickItem(String type, long id, String url, int previewType) {
    // Returns RESULT_OK with the item's type, id and url under the item extras; previewType is not
    // forwarded.
    Intent intent = new Intent();
    intent.putExtra(itemTypeExtra, type);
    intent.putExtra(itemIdExtra, id);
    intent.putExtra(itemUrlExtra, url);
    this.setResult(RESULT_OK, intent);
    this.finish();
  }

}
