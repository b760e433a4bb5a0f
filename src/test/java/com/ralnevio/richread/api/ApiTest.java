/*
 * Calls NewsApi, UserApi and VolleyHttp directly after starting StubServer and checks the parsed
 * replies. Replies records every callback, success or error, in arrival order, so a test can wait
 * for the second reply of a chained call. Several tests depend on order: a device sign-in through
 * uploadDeviceInfo must come before requests that need its cookie.
 */
package com.ralnevio.richread.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.ralnevio.TestSupport;
import com.ralnevio.richread.RichReader;
import com.ralnevio.richread.data.ChannelData;
import com.ralnevio.richread.data.NewsList;
import com.ralnevio.richread.data.NewsResultList;
import com.ralnevio.richread.data.Result;
import com.ralnevio.richread.data.UserData;
import com.ralnevio.richread.net.ResponseBase;
import com.ralnevio.richread.net.VolleyHttp;
import com.ralnevio.richread.net.VolleyResponseListener;
import com.ralnevio.richread.utils.Preferences;
import com.ralnevio.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

	static class Replies<T> implements BaseApi.ResponseListener<T> {
		final List<Object> got = new ArrayList<Object>();

		@Override
		public void onResponse(Result<T> response) {
			got.add(response);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			got.add(error);
		}

		@SuppressWarnings("unchecked")
		Result<T> await(final int count) throws Exception {
			TestSupport.await("reply " + count, () -> got.size() >= count);
			return (Result<T>) got.get(count - 1);
		}
	}

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	@Test
	public void newsScreensGetChannelsAndAChannelPage() throws Exception {
		Replies<ChannelData[]> channels = new Replies<ChannelData[]>();
		new NewsApi().getNewsChannel(channels);
		ChannelData[] data = channels.await(1).data;
		assertEquals("推荐", data[0].name);
		// Channel 0 is checked by name and channel 1 as top, and data[1].id is the channel paged
		// below.
		assertEquals(1, data[1].top);

		Replies<NewsList> page = new Replies<NewsList>();
		new NewsApi().getNewsListFromNet(0, data[1].id, "", "", "", page);
		NewsList list = page.await(1).data;
		assertEquals(10, list.list.size());
		assertEquals("科技快讯 1", list.list.get(0).title);
		// The page's etime equals the utime of its first item.
		assertEquals(list.list.get(0).utime, list.page.etime);

		Replies<NewsList> older = new Replies<NewsList>();
		// Passing the tenth item's utime asks for the older page, which starts at item 11 after
		// items 1 to 10.
		new NewsApi().getNewsListFromNet(0, data[1].id, "", "", list.list.get(9).utime, older);
		assertEquals("科技快讯 11", older.await(1).data.list.get(0).title);
	}

	@Test
	public void deviceSignInCookieGoesWithTheNextRequest() throws Exception {
		Replies<Void> early = new Replies<Void>();
		new NewsApi().favouriteNews("n1", true, early);
		// Before any sign-in the favourite request still gets a reply, and it is not a success.
		assertFalse(early.await(1).isSuccess());

		final Replies<UserData> user = new Replies<UserData>();
		// uploadDeviceInfo runs on a separate thread joined before the wait, so the call must work
		// off the main thread.
		Thread upload = new Thread() {
			@Override
			public void run() {
				new UserApi().uploadDeviceInfo("test-agent", user);
			}
		};
		upload.start();
		upload.join();
		assertTrue(user.await(1).data.name.startsWith("读者"));
		assertTrue(Preferences.getCookie().startsWith("sid="));

		NewsApi api = new NewsApi();
		Replies<Void> fav = new Replies<Void>();
		api.favouriteNews("n1", true, fav);
		assertTrue(fav.await(1).isSuccess());
		Replies<NewsResultList> favs = new Replies<NewsResultList>();
		api.getFavNewsFromNet(1, favs);
		assertEquals("n1", favs.await(1).data.list.get(0).newsId);
	}

	@Test
	public void avatarGoesAsAMultipartFile() throws Exception {
		UserApi api = new UserApi();
		Replies<UserData> signIn = new Replies<UserData>();
		api.uploadDeviceInfo("test-agent", signIn);
		signIn.await(1);
		File file = new File(RichReader.S_CTX.getFilesDir(), "face.jpg");
		// The avatar file is an arbitrary byte sequence, and it must come back unchanged, byte for
		// byte, from the face link.
		byte[] bytes = { 1, 2, 3, 13, 10, 45, 45, (byte) 200 };
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		Replies<Void> upload = new Replies<Void>();
		api.uploadAvatar(file.getPath(), upload);
		assertTrue(upload.await(1).isSuccess());

		Replies<UserData> user = new Replies<UserData>();
		api.uploadDeviceInfo("test-agent", user);
		// A new uploadDeviceInfo returns the user whose face link now serves the uploaded file.
		InputStream in = new URL(user.await(1).data.face).openStream();
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			got.write(b);
		}
		assertArrayEquals(bytes, got.toByteArray());
	}

	@Test
	public void cachedListAnswersBeforeTheNetwork() throws Exception {
		Replies<NewsList> first = new Replies<NewsList>();
		new NewsApi().getNewsListFromNet(0, 2, "", "", "", first);
		String newest = first.await(1).data.list.get(0).newsId;

		final NewsApi api = new NewsApi();
		// The first reply, from the cache, starts a network fetch with this same listener, so
		// exactly two replies arrive: cached, then fresh.
		final Replies<NewsList> replies = new Replies<NewsList>() {
			@Override
			public void onResponse(Result<NewsList> response) {
				super.onResponse(response);
				if (got.size() == 1) {
					api.getNewsListFromNet(0, 2, "", "", "", this);
				}
			}
		};
		api.getNewsListFromCache(2, replies);
		// The cache reply is not delivered synchronously: nothing has arrived when the call
		// returns.
		assertEquals(0, replies.got.size());
		assertEquals(newest, replies.await(1).data.list.get(0).newsId);
		// Both replies lead with the newest item that the first fetch in this test received.
		assertEquals(newest, replies.await(2).data.list.get(0).newsId);

		Replies<NewsList> miss = new Replies<NewsList>();
		// Channel 4 was never fetched, so the cache answers with a Result whose data is null
		// rather than with an error.
		api.getNewsListFromCache(4, miss);
		assertNull(miss.await(1).data);
	}

	@Test
	public void volleyHttpParsesTheUpdateCheck() throws Exception {
		final List<Object> got = new ArrayList<Object>();
		VolleyResponseListener<ResponseBase> listener = new VolleyResponseListener<ResponseBase>() {
			@Override
			public void onReturnSuccess(ResponseBase response) {
				got.add(response);
			}

			@Override
			public void onReturnError(int status, String message) {
				got.add(status + " " + message);
			}
		};
		VolleyHttp.get(RichReader.S_CTX, "http://update.example/v1/update/?dt=Android", ResponseBase.class,
				listener);
		TestSupport.await("the reply", () -> !got.isEmpty());
		// Errors are recorded as status, a space and the message, so this expects status 1 with
		// the message version_code missing.
		assertTrue(got.contains("1 version_code missing"));
	}
	@Test
	public void volleyHttpPostWithNoListenerOutlivesANetworkError() throws Exception {
		// init must run first so that the static mRequestQueue exists before reflection reads it.
		VolleyHttp.init(RichReader.S_CTX);
		Field queue = VolleyHttp.class.getDeclaredField("mRequestQueue");
		queue.setAccessible(true);
		final List<String> done = new ArrayList<String>();
		((RequestQueue) queue.get(null)).addRequestFinishedListener(request -> done.add(request.getUrl()));
		// The finished listener records each URL whether the request succeeded or failed. The
		// server is left unreachable here, and @Before starts it again for the next test.
		StubServer.unreachable();
		// The post has a null listener; the wait ends once the queue finishes the failed request,
		// so the error path must cope with no listener.
		VolleyHttp.post(RichReader.S_CTX, VolleyHttp.AD_COLLECT_URL, new JSONObject(), ResponseBase.class, null);
		TestSupport.await("the failed post", () -> done.contains(VolleyHttp.AD_COLLECT_URL));
	}
}
