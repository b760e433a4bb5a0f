/*
 * Tests RecommendActivity's list of recommended apps served by the StubServer. A tap on a row must
 * store a download row for that app's apk, and an unreachable server must show the failed text.
 * setUp readies external storage, creates the DownloadManager and sends a connectivity broadcast.
 * tearDown destroys the activity and stops both managers.
 */
package com.ralnevio.recommend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.TestSupport;
import com.ralnevio.engine.DownloadData;
import com.ralnevio.engine.DownloadManager;
import com.ralnevio.report.ReportManager;
import com.ralnevio.richread.R;
import com.ralnevio.stub.StubServer;
import com.ralnevio.v4.db.DownloadDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {

	/**
	 * A field so tearDown can destroy whichever activity the test built.
	 */
	private ActivityController<RecommendActivity> controller;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		TestSupport.resetSingletons("com.ralnevio.v4.net.ConnectivityMonitor",
				"com.ralnevio.v4.db.DbHelper", "com.ralnevio.engine.DownloadManager");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		// The manager is created here with no handler, before any activity starts.
		DownloadManager.getInstance(RuntimeEnvironment.getApplication(), null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@After
	public void tearDown() {
		controller.destroy();
		DownloadManager.getInstance(RuntimeEnvironment.getApplication(), null).uninitialize();
		ReportManager.getInstance(RuntimeEnvironment.getApplication()).shutdown();
	}

	@Test
	public void listsTheRecommendedAppsAndATapQueuesTheDownload() throws Exception {
		controller = Robolectric.buildActivity(RecommendActivity.class).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.recommend_list);
		// the list lays out its rows, and the image loader hands on its answers, on the main looper's clock
		awaitFrames("the apps", () -> list.getChildCount() == 2);
		// The second row is both checked and tapped; its name must read Notes.
		final View row = list.getChildAt(1);
		assertEquals("Notes", ((TextView) row.findViewById(R.id.recommend_name)).getText().toString());
		final ImageView icon = (ImageView) row.findViewById(R.id.recommend_icon);
		// with no picture, the view shows a drawable without a bitmap
		awaitFrames("its icon", () -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap() != null);
		// Position 1 and id 1 make this a tap on the second row.
		list.performItemClick(row, 1, 1);
		// Polls the download table until a row names the package.
		TestSupport.await("the queued download", () -> find("com.example.notes") != null);
		// The queued row's URL is the file host's path named after the package.
		assertEquals("http://file.example/com.example.notes.apk", find("com.example.notes").url);
	}

	@Test
	public void showsTheFailedStateWhenTheServerCantBeReached() throws Exception {
		// Set before the activity is built, so its first request already fails.
		StubServer.unreachable();
		controller = Robolectric.buildActivity(RecommendActivity.class).setup();
		final TextView state = (TextView) controller.get().findViewById(R.id.recommend_state);
		String failed = controller.get().getString(R.string.recommend_failed);
		TestSupport.await("the failed state", () -> failed.equals(state.getText().toString()));
		// The failed text is not only set but visible.
		assertEquals(View.VISIBLE, state.getVisibility());
	}

	private static void awaitFrames(String what, final Callable<Boolean> condition) throws Exception {
		TestSupport.await(what, () -> {
			// Moving the looper's clock 100 ms per poll runs delayed layout passes and posted
			// image results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.call();
		});
	}

	/**
	 * Searches all download rows by package name. queryAll can return null, as it does once no
	 * rows are left, and then the loop guard returns null.
	 */
	private static DownloadData find(String pkg) {
		List<DownloadData> datas = new DownloadDao().queryAll();
		for (int i = 0; datas != null && i < datas.size(); i++) {
			if (pkg.equals(datas.get(i).pkg_name)) {
				return datas.get(i);
			}
		}
		return null;
	}
}
