/*
 * Runs DownloadManager downloads against FileServer, which serves the build's resources.ap_ at
 * /app.apk. setUp mounts external storage, builds the manager with a main-looper handler that
 * records each message as what:arg1 in heard, and sends the connectivity broadcast so the manager
 * sees a network. Tests cover a four-part download, two queued client downloads, per-request
 * notification dismissal, a failed probe, resuming from saved parts and a URL without its package.
 * They check handler messages, the saved file, database rows and the reports ReportServer
 * received.
 */
package com.ralnevio.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralnevio.TestSupport;
import com.ralnevio.ads.internal.DownloadClient;
import com.ralnevio.report.ReportManager;
import com.ralnevio.stub.FileServer;
import com.ralnevio.stub.ReportServer;
import com.ralnevio.stub.StubServer;
import com.ralnevio.util.ConnectionUtil;
import com.ralnevio.v4.db.DownloadDao;
import com.ralnevio.v4.db.DownloadSubDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	private static final String URL = "http://file.example/app.apk";
	/**
	 * A copy-on-write list, so it can be read while handler messages are being added.
	 */
	private final List<String> heard = new CopyOnWriteArrayList<String>();
	private Context context;
	private DownloadManager manager;
	private byte[] apk;
	private File file;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		TestSupport.resetSingletons("com.ralnevio.v4.net.ConnectivityMonitor",
				"com.ralnevio.v4.db.DbHelper", "com.ralnevio.engine.DownloadManager");
		ReportServer.reports.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		// the build's own resources.ap_ is a package with a binary manifest
		apk = Files.readAllBytes(Paths.get("target/resources.ap_"));
		FileServer.put("/app.apk", apk);
		// Zeroing the counter lets the resume test count only the bytes fetched during this test.
		FileServer.bytesSent.set(0);
		context = RuntimeEnvironment.getApplication();
		// The tests read 0:0 and 1:0 as the first two messages, 3:0 at completion and 4:2102 on a
		// failed probe.
		manager = DownloadManager.getInstance(context, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				heard.add(msg.what + ":" + msg.arg1);
			}
		});
		// Where the apk lands. A .temp file beside it must be gone once the download finishes.
		file = new File(ConnectionUtil.getDownloadFolder(), "app.apk");
		// as the system hands a new receiver the sticky connectivity broadcast
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling runs the receiver, so the manager has seen the connection before any test starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		// Stops the manager each test used, since getInstance hands back the same one until the
		// next reset.
		manager.uninitialize();
		ReportManager.getInstance(context).shutdown();
	}

	@Test
	public void downloadsTheApkInPartsAndTellsEachPhase() throws Exception {
		manager.initialize();
		// The fragment carries pkg and dlappv. Without pkg the URL is reported as 2201, as the
		// last test shows.
		manager.startDownload(URL + "#pkg=com.example.app&dlappv=1", "ad=1");
		// 3:0 is the last message expected, so waiting for it lets the earlier order be checked.
		TestSupport.await("the completion", () -> heard.contains("3:0"));
		assertEquals("0:0", heard.get(0));
		assertEquals("1:0", heard.get(1));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertFalse(new File(file.getPath() + ".temp").exists());
		// the finished download's row is gone, so no later start queues it again
		assertNull(new DownloadDao().queryAll());
		// Id 1 is this test's download, since Robolectric gives each test a new database.
		Cursor parts = new DownloadSubDao().query(1);
		long received = 0;
		while (parts.moveToNext()) {
			received += parts.getLong(parts.getColumnIndex("buffer_received"));
		}
		// Four parts whose received counts add up to the whole apk.
		assertEquals(4, parts.getCount());
		assertEquals(apk.length, received);
	}

	@Test
	public void aSecondDownloadThroughTheClientWaitsForTheFirstAndLandsToo() throws Exception {
		FileServer.put("/second.apk", apk);
		// Drops the manager setUp built, so the one made below has a null handler and heard stays
		// empty.
		TestSupport.resetSingletons("com.ralnevio.engine.DownloadManager");
		DownloadClient client = new DownloadClient(context);
		client.notifyAdShown();
		manager = DownloadManager.getInstance(context, null);
		// The new manager needs its own connectivity broadcast to see the network.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		client.startDownload("com.example.app", "app.apk", null, "ad=5", 0, true);
		// Waits until the first download is running, so the second start finds it busy.
		TestSupport.await("the first download", () -> manager.currentRequest != null);
		client.startDownload("com.example.second", "second.apk", null, "ad=6", 0, true);
		// the first can't finish while the main looper stands, so the second queues behind it
		for (long end = System.currentTimeMillis() + 20000; manager.downloadQueue.size() < 2
				&& System.currentTimeMillis() < end;) {
			// Polls for up to 20 seconds for both requests in the queue. If they never appear, the
			// loop just ends and the next await decides.
			Thread.sleep(20);
		}
		File second = new File(ConnectionUtil.getDownloadFolder(), "second.apk");
		// Done means an empty queue and the second file present without its .temp.
		TestSupport.await("both downloads", () -> manager.downloadQueue.size() == 0
				&& second.isFile() && !new File(second.getPath() + ".temp").exists());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertArrayEquals(apk, Files.readAllBytes(second.toPath()));
		// the wait is reported after the client's handler is told
		TestSupport.await("the wait's report", () -> ReportServer.reports.stream()
				.anyMatch(report -> "2208".equals(report.get("ev"))));
	}

	@Test
	public void eachProgressNotificationsDismissalNamesItsOwnRequest() throws Exception {
		DownloadRequest[] requests = new DownloadRequest[2];
		for (int i = 0; i < 2; i++) {
			// Both requests share one URL and the manager's handler, so only the request id tells
			// their notifications apart.
			requests[i] = new DownloadRequest(context, Uri.parse(URL), manager.handler, Executors.newFixedThreadPool(4),
					Priority.HIGH, "ad=" + i, "com.example.app", null, 0, false, false);
			// notifyProgress builds each request's progress notification, including its delete
			// intent.
			requests[i].notifyProgress(10);
		}
		// The first request's delete intent, read after the second was built, must still carry the
		// first request's id in its "id" extra.
		Intent dismissed = shadowOf(requests[0].notificationBuilder.build().deleteIntent).getSavedIntent();
		assertEquals(requests[0].getRequestId(), dismissed.getIntExtra("id", 0));
	}

	@Test
	public void aFailedProbeEndsIn2102() throws Exception {
		manager.initialize();
		// Nothing is served at gone.apk, so the probe fails: the handler hears 4:2102 and the
		// first report carries ev 2102.
		manager.download("http://file.example/gone.apk#pkg=com.example.app&dlappv=1", "ad=2", false);
		TestSupport.await("the probe's failure", () -> heard.contains("4:2102"));
		TestSupport.await("its report", () -> !ReportServer.reports.isEmpty());
		assertEquals("2102", ReportServer.reports.get(0).get("ev"));
	}

	@Test
	public void resumesFromTheSavedPartsAndFetchesOnlyTheRest() throws Exception {
		// Builds the saved state an interrupted download would leave: one download row with the
		// total size and four part rows. Part 0 is complete, part 1 half done, and parts 2 and 3
		// not started.
		DownloadData data = new DownloadData();
		data.url = URL;
		data.adInfo = "ad=3";
		data.total_size = apk.length;
		long id = new DownloadDao().insert(data);
		// Each part is a quarter of the apk and the last takes the remainder. A 1003-byte apk
		// gives part = 250 and ranges 0-249, 250-499, 500-749 and 750-1002.
		int part = apk.length / 4;
		byte[] partial = new byte[apk.length];
		long saved = 0;
		for (int i = 0; i < 4; i++) {
			DownloadSubData sub = new DownloadSubData();
			sub.download_id = id;
			sub.download_index = i;
			sub.from_position = i * part;
			sub.to_position = i == 3 ? apk.length - 1 : (i + 1) * part - 1;
			new DownloadSubDao().insert(sub);
			// Bytes already received per part: part, part / 2, 0 and 0. In the example that is
			// 250, 125, 0 and 0.
			int have = i == 0 ? part : i == 1 ? part / 2 : 0;
			System.arraycopy(apk, i * part, partial, i * part, have);
			ContentValues values = new ContentValues();
			values.put("buffer_received", have);
			// Selects by download_index only, which is unique here because there is a single
			// download row.
			new DownloadSubDao().update(values, "download_index=?", new String[] { String.valueOf(i) });
			saved += have;
		}
		// The partial file holds the received bytes at their offsets and zeros elsewhere.
		Files.write(file.toPath(), partial);
		// initialize alone picks up the saved row; no start call is made.
		manager.initialize();
		TestSupport.await("the completion", () -> heard.contains("3:0"));
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		// Only the missing bytes are fetched. In the example, 1003 - (250 + 125) = 628.
		assertEquals(apk.length - saved, FileServer.bytesSent.get());
	}

	@Test
	public void aUrlWithoutItsPackageIsReportedAs2201() throws Exception {
		manager.initialize();
		// No #pkg fragment, so the first report is 2201 and carries the URL.
		manager.download(URL, "ad=4", false);
		TestSupport.await("the report", () -> !ReportServer.reports.isEmpty());
		assertEquals("2201", ReportServer.reports.get(0).get("ev"));
		assertEquals(URL, ReportServer.reports.get(0).get("url"));
	}
}
