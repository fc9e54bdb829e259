package jp.obtenor.app.cocoppa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Maintenance: a screen told of maintenance opens the notice, which links out and closes to the top. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest extends CoreTestSupport {

	@Test
	public void maintenanceNoticeShowsAndCloses() throws Exception {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		host.gotoMaintenance("Maintenance", "Back soon", "Details", "https://status.example/now", "1893456000");
		Intent open = Shadows.shadowOf(host).getNextStartedActivity();
		assertEquals(MaintenanceActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(host.isFinishing());

		MaintenanceActivity notice = Robolectric.buildActivity(MaintenanceActivity.class, open).setup().get();
		assertEquals("Maintenance", ((TextView) notice.findViewById(R.id.maintenance_title)).getText().toString());
		assertEquals("Back soon", ((TextView) notice.findViewById(R.id.maintenance_message)).getText().toString());
		assertEquals(View.VISIBLE, notice.findViewById(R.id.maintenance_time).getVisibility());

		notice.findViewById(R.id.maintenance_link_linear).performClick();
		Intent link = Shadows.shadowOf(notice).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://status.example/now", link.getDataString());

		notice.findViewById(R.id.close_button).performClick();
		assertTrue(notice.isFinishing());
		assertEquals(MainTopActivity.class.getName(),
				Shadows.shadowOf(notice).getNextStartedActivity().getComponent().getClassName());

		// Without a link the row is hidden.
		MaintenanceActivity plain = Robolectric.buildActivity(MaintenanceActivity.class,
				MaintenanceActivity.createIntent(host, "Maintenance", "", "", "", "")).setup().get();
		assertEquals(View.GONE, plain.findViewById(R.id.maintenance_link_linear).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.maintenance_message).getVisibility());
	}
}
