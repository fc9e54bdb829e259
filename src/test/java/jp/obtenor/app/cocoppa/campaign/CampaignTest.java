package jp.obtenor.app.cocoppa.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;

import jp.obtenor.app.cocoppa.R;
import jp.obtenor.app.cocoppa.entry.EntryActivity;
import jp.obtenor.app.cocoppa.store.StoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Campaigns: the play event (members only) and the wallpapers given away after it. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest extends StoreTestSupport {

	@Test
	public void thePlayEventSendsAVisitorToSignUpAndAMemberToItsPartner() throws Exception {
		ActivityController<PlayEventActivity> controller = Robolectric.buildActivity(PlayEventActivity.class,
				PlayEventActivity.createIntent(RuntimeEnvironment.getApplication(), false, false)).setup();
		PlayEventActivity event = controller.get();
		// the wallpapers given away, from the app's assets
		assertNotNull(((BitmapDrawable) ((ImageView) event.findViewById(R.id.campaign_image_a1)).getDrawable()).getBitmap());
		assertNotNull(((BitmapDrawable) ((ImageView) event.findViewById(R.id.campaign_image_b4)).getDrawable()).getBitmap());
		click(event.getWindow().getDecorView(), R.id.a_button_r);
		DialogFragment ask = (DialogFragment) event.getSupportFragmentManager().findFragmentByTag("dialog");
		assertEquals(event.getString(R.string.play_event_message_temp_nomenber), ask.getArguments().getString("key_message"));
		click(ask.getDialog().getWindow().getDecorView(), R.id.btn_ack);
		assertEquals(EntryActivity.class.getName(), Shadows.shadowOf(event).getNextStartedActivity().getComponent().getClassName());

		signIn("player");
		click(event.getWindow().getDecorView(), R.id.b_button_r);
		ask = (DialogFragment) event.getSupportFragmentManager().findFragmentByTag("dialog");
		assertEquals(event.getString(R.string.play_event_message_ad), ask.getArguments().getString("key_message"));
		click(ask.getDialog().getWindow().getDecorView(), R.id.btn_ack);
		Intent partner = Shadows.shadowOf(event).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, partner.getAction());
		// back from the partner's page, the present screen follows
		controller.pause().stop().restart().start().resume();
		ShadowLooper.idleMainLooper();
		assertTrue(event.getSupportFragmentManager().findFragmentById(jp.obtenor.app.ccplcommon.R.id.root) instanceof WallpaperPresentFragment);
	}

	@Test
	public void thePresentedWallpapersCanBeTakenThenTheScreenCloses() throws Exception {
		signIn("winner");
		WallpaperPresentActivity present = Robolectric.buildActivity(WallpaperPresentActivity.class).setup().get();
		assertNotNull(((ImageView) present.findViewById(R.id.wp1)).getDrawable());
		click(present.getWindow().getDecorView(), R.id.download_button1);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		click(present.getWindow().getDecorView(), R.id.complete);
		assertTrue(present.isFinishing());
	}
}
