package jp.obtenor.app.cocoppa.page.icon;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import jp.obtenor.app.cocoppa.BaseActivity;
import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.page.PagesTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IconDetailTest extends PagesTestSupport {

	@Test
	public void opensAnIcon() throws Exception {
		signIn("painter");
		long icon = postIcon("Blue");
		signIn("viewer");
		final BaseActivity activity = show(IconDetailFragment.openItemPage(icon));
		waitFor("the icon's name", () -> {
			TextView name = (TextView) activity.findViewById(R.id.item_name_view);
			return name != null && "Blue".equals(name.getText().toString());
		});
		waitFor("the author", () -> "painter".equals(((TextView) activity.findViewById(R.id.user_name_view)).getText().toString()));
	}
}
