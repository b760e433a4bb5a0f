/*
 * Tests ReportManager's sending and retrying of reports against ReportServer. ReportServer records
 * each single report's query parameters in reports, each batch as name:count in batches, and each
 * batch's body. Rows in ReportStorage are counted by status to see how each report ended. Failed
 * rows are resent by uploadFailedData, by a HistoryUploadTask or on a Wi-Fi connection broadcast.
 * A later sendBatch serves as a marker that earlier queued work has run.
 */
package com.ralnevio.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralnevio.TestSupport;
import com.ralnevio.stub.ReportServer;
import com.ralnevio.stub.StubServer;
import com.ralnevio.v4.db.ReportStorage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

	private Context context;
	private ConnectivityManager connectivity;
	private ReportManager manager;
	/**
	 * A direct handle on the report table, used to seed failed rows and count rows by status.
	 */
	private final ReportStorage storage = new ReportStorage();

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		ReportServer.reports.clear();
		ReportServer.batches.clear();
		ReportServer.batchBodies.clear();
		TestSupport.resetSingletons("com.ralnevio.v4.net.ConnectivityMonitor", "com.ralnevio.v4.db.DbHelper");
		context = RuntimeEnvironment.getApplication();
		connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		manager = ReportManager.getInstance(context);
	}

	@After
	public void tearDown() {
		manager.shutdown();
	}

	private int count(int status) {
		return storage.queryByStatus(status).size();
	}

	/**
	 * Seeds ad-show rows already marked failed, each with its own n in the JSON.
	 */
	private void storeFailed(int rows) {
		for (int i = 0; i < rows; i++) {
			ReportData data = new ReportData();
			data.type = ReportData.REPORT_TYPE_AD_SHOW;
			data.reportJsonData = "{\"n\":\"" + i + "\"}";
			data.status = ReportData.REPORT_STATUS_FAILED;
			storage.insert(data);
		}
	}

	@Test
	public void marksEachReportByItsReplyAndThenRetriesTheFailedOnes() throws Exception {
		// Of these three sends, only the click to the unknown path ends up stored as failed.
		manager.sendRequest("not a url", ReportData.REPORT_TYPE_AD_SHOW);
		manager.sendRequest("http://report.example/report?ev=show", "");
		manager.sendRequest("http://report.example/unknown?ev=click", ReportData.REPORT_TYPE_AD_CLICK);
		TestSupport.await("a refused report", () -> count(ReportData.REPORT_STATUS_FAILED) == 1);

		// After this send, the refused click goes out as a ClickList batch of one and both rows
		// end successful.
		manager.sendRequest("http://report.example/report?ev=show&pid=7", ReportData.REPORT_TYPE_AD_SHOW);
		TestSupport.await("both sent", () -> count(ReportData.REPORT_STATUS_SUCCESS) == 2);
		assertEquals("show", ReportServer.reports.get(0).get("ev"));
		// Both query parameters of the single report reach the server.
		assertEquals("7", ReportServer.reports.get(0).get("pid"));
		assertEquals(Collections.singletonList("ClickList:1"), ReportServer.batches);
	}

	@Test
	public void storesACounterListReportAsFailedForTheRetryToSend() throws Exception {
		// A counter-list report is not sent at once but stored as failed, so reports stays empty.
		manager.sendRequest("http://report.example/report?ev=count&n=3", ReportData.REPORT_TYPE_COUNTER_LIST);
		TestSupport.await("the stored report", () -> count(ReportData.REPORT_STATUS_FAILED) == 1);
		assertTrue(ReportServer.reports.isEmpty());

		// The retry then sends it as a CounterList batch of one.
		manager.uploadFailedData();
		TestSupport.await("the retry", () -> count(ReportData.REPORT_STATUS_SUCCESS) == 1);
		assertEquals(Collections.singletonList("CounterList:1"), ReportServer.batches);
	}

	@Test
	public void twoRetriesOfTheSameLoadedRowsSendThemOnce() throws Exception {
		storeFailed(1);
		// as two reports each queue a retry of the rows they loaded before either retry ran
		for (int i = 0; i < 2; i++) {
			// Each task gets its own list loaded while the row is still failed, so both hold the
			// same row.
			HistoryUploadTask task = new HistoryUploadTask(storage.queryByStatus(ReportData.REPORT_STATUS_FAILED));
			task.setContext(context);
			task.executeAsync(new Void[0]);
		}
		// A click batch queued after both tasks marks that they have run.
		manager.sendBatch(ReportData.REPORT_TYPE_AD_CLICK, new Object[] { Collections.singletonMap("ad", "1") });
		TestSupport.await("the batch after them", () -> ReportServer.batches.contains("ClickList:1"));
		// One DisplayList:1 shows the row went out once although two tasks held it.
		assertEquals(Arrays.asList("DisplayList:1", "ClickList:1"), ReportServer.batches);
	}

	@Test
	public void offlineTheRetryLeavesFailedRowsAsTheyAre() throws Exception {
		storeFailed(2);
		// No active network during the retry.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		manager.uploadFailedData();
		// a batch posted after the retry shows when the retry's turn has passed
		manager.sendBatch(ReportData.REPORT_TYPE_AD_CLICK, new Object[] {
				Collections.singletonMap("ad", "1"), Collections.singletonMap("ad", "2") });
		TestSupport.await("the batch", () -> !ReportServer.batches.isEmpty());
		// Only the click batch reached the server, so the retry posted no DisplayList.
		assertEquals(Collections.singletonList("ClickList:2"), ReportServer.batches);
		// Both rows stay failed.
		assertEquals(2, count(ReportData.REPORT_STATUS_FAILED));
	}

	/**
	 * Fields marked with ReportColumn become JSON keys. columnName "ad" renames adId, and times
	 * keeps its field name.
	 */
	static class Click {
		@ReportColumn(columnName = "ad")
		String adId;
		@ReportColumn
		int times;

		Click(String adId, int times) {
			this.adId = adId;
			this.times = times;
		}
	}

	@Test
	public void aBatchOfObjectsGoesAsTheirReportColumns() throws Exception {
		// Objects instead of maps: the batch reads their annotated fields.
		manager.sendBatch(ReportData.REPORT_TYPE_AD_CLICK, new Object[] { new Click("a1", 1), new Click("a2", 2) });
		TestSupport.await("the batch", () -> !ReportServer.batches.isEmpty());
		// The body is a JSON object whose ClickList array keeps the objects' order.
		JSONArray clicks = new JSONObject(ReportServer.batchBodies.get(0)).getJSONArray("ClickList");
		assertEquals("a2", clicks.getJSONObject(1).getString("ad"));
		assertEquals(2, clicks.getJSONObject(1).getInt("times"));
		assertEquals("a1", clicks.getJSONObject(0).getString("ad"));
	}

	@Test
	public void aWifiConnectionSendsFailedRowsInBatchesOfTwenty() throws Exception {
		// 45 failed rows, so the upload goes out as 20, 20 and 5.
		storeFailed(45);
		// A connected Wi-Fi network, announced by the broadcast below, starts the upload of failed
		// rows.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED));
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.await("45 sent", () -> count(ReportData.REPORT_STATUS_SUCCESS) == 45);
		assertEquals(Arrays.asList("DisplayList:20", "DisplayList:20", "DisplayList:5"), ReportServer.batches);
	}
}
