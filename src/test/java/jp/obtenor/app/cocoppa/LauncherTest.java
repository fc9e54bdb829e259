package jp.obtenor.app.cocoppa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import jp.obtenor.app.cocoppa.launcher.LauncherApiReceiver;
import jp.obtenor.app.cocoppa.launcher.LauncherApiService;
import jp.obtenor.app.cocoppa.launcher.LauncherLoginReceiver;
import jp.obtenor.app.cocoppa.launcher.LauncherSearchReceiver;
import jp.obtenor.app.cocoppa.launcher.LauncherSearchService;
import jp.obtenor.app.cocoppa.network.ApiClient2;
import jp.obtenor.app.cocoppa.pot.LikeSearchService;
import jp.obtenor.app.cocoppa.pot.RankingSearchService;
import jp.obtenor.app.cocoppa.pot.SearchReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Requests from the companion launcher: each receiver starts its service, which answers with API data. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends CoreTestSupport {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Runs the service that the receiver started and returns the broadcast it answered with. */
	private Intent answer(Class<? extends android.app.IntentService> service, String action) {
		Intent started = Shadows.shadowOf(app).getNextStartedService();
		assertEquals(service.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(service, started).create().handleIntent();
		return lastBroadcast(action);
	}

	private Intent lastBroadcast(String action) {
		List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (action.equals(sent.get(i).getAction())) {
				return sent.get(i);
			}
		}
		throw new AssertionError("no broadcast " + action);
	}

	@Test
	public void searchRequestAnswersWithMatchingIcons() throws Exception {
		long owner = signIn("maker");
		item("icon", owner, "Star Icon");
		item("icon", owner, "Moon Icon");
		Intent request = new Intent();
		request.putExtra("key_api", "Icon/Search");
		request.putExtra("key_keyword", "Star");
		new LauncherSearchReceiver().onReceive(app, request);
		String json = answer(LauncherSearchService.class, "jp.obtenor.app.cocoppa.launcher.Search").getStringExtra("key_search");
		assertTrue(json, json.contains("Star Icon"));
		assertFalse(json, json.contains("Moon Icon"));
	}

	@Test
	public void apiRequestAnswersWithTags() throws Exception {
		long owner = signIn("tagger");
		com.google.gson.JsonObject cat = new com.google.gson.JsonObject();
		cat.addProperty("name", "Cat");
		cat.addProperty("user_id", owner);
		cat.addProperty("tags", "cats");
		server.seedItem("icon", cat);
		Intent request = new Intent();
		request.putExtra("key_api", "Content/Tag");
		new LauncherApiReceiver().onReceive(app, request);
		String json = answer(LauncherApiService.class, "jp.obtenor.app.cocoppa.launcher.Content.Tag").getStringExtra("key_content_tag");
		assertEquals(1, new JSONObject(json).getInt("status"));
		assertTrue(json, json.contains("cats"));
	}

	@Test
	public void loginRequestAnswersWithTheMember() throws Exception {
		new LauncherLoginReceiver().onReceive(app, new Intent());
		assertFalse(lastBroadcast("jp.obtenor.app.cocoppa.launcher.User.Login").hasExtra("key_login"));
		long me = signIn("member");
		new LauncherLoginReceiver().onReceive(app, new Intent());
		assertEquals(me, lastBroadcast("jp.obtenor.app.cocoppa.launcher.User.Login").getLongExtra("key_login", -1));
	}

	@Test
	public void potRequestsAnswerWithLikesAndRanking() throws Exception {
		long owner = signIn("creator");
		long liked = item("icon", owner, "Liked Icon");
		item("icon", owner, "Other Icon");
		signIn("fan");
		assertEquals(1, new JSONObject(ApiClient2.createLike("icon", liked, -1)).getInt("status"));

		Intent likes = new Intent();
		likes.putExtra("get_data_mode", 0);
		likes.putExtra("page_num", 1);
		new SearchReceiver().onReceive(app, likes);
		Intent answer = answer(LikeSearchService.class, "jp.obtenor.app.cocoppa.LIKE");
		assertEquals(0, answer.getIntExtra("get_data_mode", -1));
		String json = answer.getStringExtra("key_like");
		assertTrue(json, json.contains("Liked Icon"));
		assertFalse(json, json.contains("Other Icon"));

		Intent ranking = new Intent();
		ranking.putExtra("get_data_mode", 2);
		new SearchReceiver().onReceive(app, ranking);
		String rank = answer(RankingSearchService.class, "jp.obtenor.app.cocoppa.LIKE").getStringExtra("key_rank");
		assertEquals(1, new JSONObject(rank).getInt("status"));
		assertTrue(rank, rank.contains("Liked Icon"));
	}
}
