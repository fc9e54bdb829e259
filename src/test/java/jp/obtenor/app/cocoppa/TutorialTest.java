package jp.obtenor.app.cocoppa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.obtenor.app.cocoppa.analytics.AppPrefs;
import jp.obtenor.app.cocoppa.analytics.TrialCounter;
import jp.obtenor.app.cocoppa.tutorial.IntroduceCCPHPActivity;
import jp.obtenor.app.cocoppa.tutorial.TutorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Tutorial and introduction: the terminal is registered, and the last page and the intro lead to the top screen. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest extends CoreTestSupport {

	@Test
	public void tutorialRegistersTerminalAndLastPageOpensTop() throws Exception {
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		waitFor("the terminal registration", () -> AppPrefs.isTerminalSuccess());
		assertTrue(TrialCounter.getTrialCount("icon") >= 0);
		assertTrue(TrialCounter.getTrialCount("wp") >= 0);

		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.view_pager);
		assertNotNull("a dot for each later page", ((ImageView) ((ViewGroup) tutorial.findViewById(R.id.indicator)).getChildAt(3)).getDrawable());
		pager.setCurrentItem(3);
		ShadowLooper.idleMainLooper();
		View lastPage = pager.findViewById(3);
		long t = SystemClock.uptimeMillis();
		lastPage.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lastPage.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));

		Intent next = Shadows.shadowOf(tutorial).getNextStartedActivity();
		assertEquals(MainTopActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(tutorial.isFinishing());
	}

	@Test
	public void introductionSetsItsFlagAndOpensTop() throws Exception {
		assertEquals(0, AppPrefs.getIntroduceCcphpFlag());
		IntroduceCCPHPActivity intro = Robolectric.buildActivity(IntroduceCCPHPActivity.class).setup().get();
		intro.findViewById(R.id.tutorial_start_button).performClick();
		assertEquals(1, AppPrefs.getIntroduceCcphpFlag());
		assertEquals(MainTopActivity.class.getName(),
				Shadows.shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}
}
