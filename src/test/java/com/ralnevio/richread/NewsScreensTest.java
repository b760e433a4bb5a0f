/*
 * Robolectric tests of the news, channel, detail, comment and favourites screens, answered by a
 * StubServer. Fragments are hosted in a plain AppCompatActivity built in setUp, and setUp also
 * clears ChannelManage's static instance so one test's channels do not carry into the next. The
 * helpers reach ViewPager pages, the news list on each page and the NewsAdapter behind the list's
 * header wrapper. detail() builds a NewsDetailActivity and waits until its requests in BaseApi's
 * Volley queue are finished, read by reflection in requests(). The tests then click through the
 * screens and check rows, toasts, dialogs, started intents and stored channels.
 */
package com.ralnevio.richread;

import static com.ralnevio.TestSupport.await;
import static com.ralnevio.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.ralnevio.ad.ChanceInit;
import com.ralnevio.richread.activity.ChannelActivity;
import com.ralnevio.richread.activity.GuideNewsActivity;
import com.ralnevio.richread.activity.NewsDetailActivity;
import com.ralnevio.richread.activity.PublishCommentActivity;
import com.ralnevio.richread.api.BaseApi;
import com.ralnevio.richread.api.UserApi;
import com.ralnevio.richread.data.ChannelData;
import com.ralnevio.richread.data.CommentData;
import com.ralnevio.richread.data.NewsData;
import com.ralnevio.richread.data.Result;
import com.ralnevio.richread.data.UserData;
import com.ralnevio.richread.fragment.FavFragment;
import com.ralnevio.richread.fragment.NewsCategoryFragment;
import com.ralnevio.richread.ui.adapter.NewsAdapter;
import com.ralnevio.richread.utils.ChannelManage;
import com.ralnevio.richread.utils.SerializableDiskCache;
import com.ralnevio.richread.view.EmptyView;
import com.ralnevio.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NewsScreensTest {
	/**
	 * Kept so that a test can recreate the host, as the favourites test does.
	 */
	private ActivityController<AppCompatActivity> controller;
	private AppCompatActivity host;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// Clears ChannelManage's static field so that no instance from a previous test stays in
		// it.
		Field channels = ChannelManage.class.getDeclaredField("sChannelManage");
		channels.setAccessible(true);
		channels.set(null, null);
		controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
		host = controller.get();
		// The ad SDK is initialised with the host so the detail screen's ad container can be
		// filled.
		ChanceInit.init(host, "YOUR_CHANCE_APP_ID", "wandoujia");
	}

	/**
	 * commitNow adds the fragment synchronously, so its view exists when show returns.
	 */
	private <T extends Fragment> T show(T fragment) {
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	/**
	 * The adapter and the first page's view arrive asynchronously, so this waits for both before
	 * the pager is used.
	 */
	private static ViewPager pager(Fragment f) throws Exception {
		final ViewPager pager = (ViewPager) f.getView().findViewById(R.id.view_pager);
		await("pages", () -> pager.getAdapter() != null && page(pager, 0).getView() != null);
		return pager;
	}

	/** The pager's pages by title, "-" for a page whose fragment is not the one shown. */
	private static String pages(ViewPager pager) {
		// Running pending main-looper work first attaches the page views before their parents are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		PagerAdapter adapter = pager.getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View page = page(pager, i).getView();
			// A page counts only when its fragment's view is a child of this pager; otherwise "-"
			// is recorded, which exposes stale fragments after the pages are rebuilt.
			titles.add(page != null && page.getParent() == pager ? adapter.getPageTitle(i).toString() : "-");
		}
		return titles.toString();
	}

	/**
	 * PagerAdapter has no getItem, so this casts to whichever of the two fragment adapters the
	 * pager uses.
	 */
	private static Fragment page(ViewPager pager, int pos) {
		PagerAdapter adapter = pager.getAdapter();
		return adapter instanceof FragmentPagerAdapter ? ((FragmentPagerAdapter) adapter).getItem(pos)
				: ((FragmentStatePagerAdapter) adapter).getItem(pos);
	}

	private static String names(List<ChannelData> channels) {
		List<String> names = new ArrayList<String>();
		for (ChannelData data : channels) {
			names.add(data.name);
		}
		return names.toString();
	}

	/**
	 * Counts the NewsAdapter's rows without the list's header and footer views.
	 */
	private static int count(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static ListView list(ViewPager pager, int pos) {
		return (ListView) page(pager, pos).getView().findViewById(R.id.news_list);
	}

	private static NewsAdapter news(ListView list) {
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// Returns null until the list has an adapter, so awaitRows can poll without failing.
		return adapter == null ? null : (NewsAdapter) adapter.getWrappedAdapter();
	}

	private static void rowClick(final ListView list, int pos, int id) {
		// Inflates a fresh row view for the position, instead of finding a laid-out one, and
		// clicks its child with the given id.
		news(list).getView(pos, null, list).findViewById(id).performClick();
	}

	private static void awaitRows(String what, final ListView list, final int count) throws Exception {
		await(what, () -> news(list) != null && news(list).getCount() == count);
	}

	private NewsDetailActivity detail(Intent open) throws Exception {
		// the detail asks the network on resume and again after its cache: wait for every answer
		final Set<Object> earlier = requests();
		final NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get();
		final TextView title = (TextView) detail.findViewById(R.id.news_detail_title);
		await("detail", () -> title.getText().length() > 0);
		await("the detail's second answer", () -> earlier.containsAll(requests()));
		return detail;
	}

	/** The requests sent through BaseApi's queue and not answered yet. */
	private static Set<Object> requests() throws Exception {
		// sQueue is null until BaseApi sends its first request, and in that case nothing is
		// pending.
		Field queue = BaseApi.class.getDeclaredField("sQueue");
		queue.setAccessible(true);
		if (queue.get(null) == null) {
			return new HashSet<Object>();
		}
		Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
		current.setAccessible(true);
		Set<?> requests = (Set<?>) current.get(queue.get(null));
		// The set is copied under its own lock, because Volley adds and removes requests from it
		// on other threads.
		synchronized (requests) {
			return new HashSet<Object>(requests);
		}
	}

	/**
	 * Builds a detail intent of type 0 whose NewsData carries only the id.
	 */
	private NewsDetailActivity detail(String id) throws Exception {
		NewsData data = new NewsData();
		data.newsId = id;
		return detail(new Intent(host, NewsDetailActivity.class).putExtra("extra_id", id).putExtra("data", data)
				.putExtra("type", 0));
	}

	@Test
	public void channelTabsComeFromTheServerAndAChannelChangeRebuildsThePages() throws Exception {
		NewsCategoryFragment category = show(new NewsCategoryFragment());
		ViewPager pager = pager(category);
		// The stub's channel list gives these four user channels, plus two other channels checked
		// next.
		assertEquals("[推荐, 科技, 财经, 体育]", pages(pager));
		assertEquals(2, ChannelManage.getInstance().getOtherChannel().size());

		category.getView().findViewById(R.id.manage_channel).performClick();
		Intent manage = shadowOf(host).getNextStartedActivity();
		ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class, manage).setup().get();
		GridView user = (GridView) channels.findViewById(R.id.channel_user_grid);
		// The expected result shows the first user channel staying in place when tapped, the
		// channel at index 1 being removed, and the first other channel being appended.
		user.performItemClick(null, 0, 0);
		user.performItemClick(null, 1, 0);
		((GridView) channels.findViewById(R.id.channel_other_grid)).performItemClick(null, 0, 0);
		channels.finish();
		// After a change, finishing returns CHANNELRESULT, which the fragment uses to decide
		// whether to rebuild.
		assertEquals(NewsCategoryFragment.CHANNELRESULT, shadowOf(channels).getResultCode());
		// Read through a new ChannelManage rather than getInstance, so the check does not rest on
		// the shared instance's state.
		await("the saved channels", () -> names(new ChannelManage().getUserChannel()).equals("[推荐, 财经, 体育, 娱乐]"));

		// receiveResult matches the request that the fragment started, so the fragment's
		// onActivityResult gets CHANNELRESULT and rebuilds the pages.
		shadowOf(host).receiveResult(manage, NewsCategoryFragment.CHANNELRESULT, null);
		assertEquals("[推荐, 财经, 体育, 娱乐]", pages(pager));
	}

	@Test
	public void movingTheLastOtherChannelLeavesNoneSavedAmongTheOthers() throws Exception {
		ChannelData channel = new ChannelData();
		channel.name = "娱乐";
		// Exactly one other channel is stored; moving it into the user list must leave the stored
		// other list empty.
		ChannelManage.getInstance().saveOtherChannels(Arrays.asList(channel));
		await("the saved channel", () -> new ChannelManage().getOtherChannel().size() == 1);
		ChannelActivity channels = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		((GridView) channels.findViewById(R.id.channel_other_grid)).performItemClick(null, 0, 0);
		await("the saved channels", () -> names(new ChannelManage().getUserChannel()).equals("[娱乐]")
				&& new ChannelManage().getOtherChannel().isEmpty());
	}

	@Test
	public void aFailedChannelRequestWithNoStoredChannelsShowsTheFailedViewThatAsksToReload() throws Exception {
		// With the server unreachable and no channels stored, the category screen can only show
		// its failed view.
		StubServer.unreachable();
		final EmptyView empty = (EmptyView) show(new NewsCategoryFragment()).getView().findViewById(R.id.empty_view);
		final View failed = empty.findViewById(R.id.empty_failed);
		await("the failed view", () -> failed.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, empty.getVisibility());
		StubServer.start();
		// A one-element array lets the lambda set a flag that the test can read afterwards.
		final boolean[] reload = new boolean[1];
		empty.setOnReloadListener(() -> reload[0] = true);
		// Clicking the failed view must call the reload listener.
		failed.performClick();
		assertTrue(reload[0]);
	}

	@Test
	public void aRefreshOfAChannelWhoseFirstLoadFailedLoadsItsNews() throws Exception {
		NewsCategoryFragment category = show(new NewsCategoryFragment());
		ViewPager pager = pager(category);
		StubServer.unreachable();
		// Page 1 is selected while the server is down, so its first load fails.
		pager.setCurrentItem(1);
		final View failed = page(pager, 1).getView().findViewById(R.id.empty_failed);
		await("the failed list", () -> failed.getVisibility() == View.VISIBLE);
		StubServer.start();
		// a second tap on the news tab refreshes the page shown
		category.refresh();
		awaitRows("the news", list(pager, 1), 10);
	}

	@Test
	public void aChannelListShowsTitlesAndARefreshInsertsNewOnesWithTheBanner() throws Exception {
		ViewPager pager = pager(show(new NewsCategoryFragment()));
		// Page 3 is the fourth channel tab; its rows come from the stub's channel 3, the same
		// channel the publish call below uses.
		pager.setCurrentItem(3);
		ListView list = list(pager, 3);
		awaitRows("sports news", list, 10);
		// The first row is the stub's first item for this channel.
		assertEquals("体育快讯 1", news(list).getItem(0).title);
		// Opening the row marks it read, and the colour checks at the end rely on that.
		rowClick(list, 0, R.id.news_content);

		String title = "体育快讯 " + System.nanoTime();
		new URL("http://app.example/news/publish?cid=3&title=" + URLEncoder.encode(title, "UTF-8")).openStream().close();
		// A down, move and up from y 100 to y 400 over 20 ms is a 300-pixel pull down on the list,
		// which starts the refresh.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 400, 0));
		// One published item makes eleven rows, with the new item first.
		awaitRows("the new item", list, 11);
		assertEquals(title, news(list).getItem(0).title);
		// The banner sits in the list's parent layout, not inside the list.
		TextView banner = (TextView) ((View) list.getParent()).findViewById(R.id.lv_toast_tv);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("为您推荐了1条新内容", banner.getText().toString());
		// the read mark stays with the item read, now the second row
		assertEquals(0xff000000, ((TextView) news(list).getView(0, null, list).findViewById(R.id.news_item_title)).getCurrentTextColor());
		// Row 0, the new unread item, is black; the read item, pushed down to row 1, is grey
		// 0xff909090.
		assertEquals(0xff909090, ((TextView) news(list).getView(1, null, list).findViewById(R.id.news_item_title)).getCurrentTextColor());
	}

	@Test
	public void theDetailShowsItsContentAndAPostedCommentTopsItsList() throws Exception {
		// Posting a comment needs a signed-in reader.
		signIn();
		NewsCategoryFragment category = show(new NewsCategoryFragment());
		ListView list = list(pager(category), 0);
		await("news", () -> news(list) != null);
		NewsData row = news(list).getItem(0);
		rowClick(list, 0, R.id.news_content);
		NewsDetailActivity detail = detail(shadowOf(host).getNextStartedActivity());
		assertEquals("RichRead 科技", ((TextView) detail.findViewById(R.id.news_detail_source)).getText().toString());
		// The ad container holds exactly one view once the detail has loaded.
		assertEquals(1, ((android.view.ViewGroup) detail.findViewById(R.id.news_detail_ad)).getChildCount());
		final ListView comments = (ListView) detail.findViewById(R.id.news_detail_comments);
		// The stub serves two comments for this item before anything is posted.
		assertEquals(2, comments.getAdapter().getCount());

		detail.findViewById(R.id.bottom_bar_write_comment).performClick();
		EditText edit = (EditText) detail.findViewById(R.id.publish_comment_edit);
		// A comment of only spaces is refused with a toast, and the list stays at two.
		edit.setText("  ");
		detail.findViewById(R.id.publish_comment_send).performClick();
		assertEquals(detail.getString(R.string.err_comment_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(2, comments.getAdapter().getCount());
		edit.setText("好文章");
		detail.findViewById(R.id.publish_comment_send).performClick();
		// The posted comment is inserted at the top, making three.
		await("the comment", () -> comments.getAdapter().getCount() == 3);
		assertEquals("好文章", ((CommentData) comments.getAdapter().getItem(0)).content);

		// the home page hands the detail's result to the news tab
		int replies = row.reply;
		// The detail's result intent is passed straight to the fragment, as the home page forwards
		// it; the row's reply count must rise by one.
		category.onActivityResult(888, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		assertEquals(replies + 1, news(list).getItem(0).reply);
	}

	@Test
	public void beforeADetailHasLoadedShareDoesNothingAndCommentsFromTheCommentScreenCount() throws Exception {
		// The snapshot lets the await below wait out the detail's requests for an id it cannot
		// load.
		final Set<Object> earlier = requests();
		NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
				new Intent(host, NewsDetailActivity.class).putExtra("extra_id", "none").putExtra("type", 0)).setup().get();
		await("the failed detail", () -> earlier.containsAll(requests()));
		// Neither the share button nor the share menu item may open a dialog before the detail has
		// data.
		detail.findViewById(R.id.bottom_bar_shared).performClick();
		detail.onOptionsItemSelected(new RoboMenuItem().setTitle("share"));
		assertNull(ShadowDialog.getLatestDialog());

		// The comment button starts the comment screen for a result. A returned count of 2 must
		// update the count text and be passed on in the detail's own result.
		detail.findViewById(R.id.bottom_bar_comment).performClick();
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("count", 2));
		assertEquals("2", ((TextView) detail.findViewById(R.id.bottom_bar_comment_count)).getText().toString());
		assertEquals(2, shadowOf(detail).getResultIntent().getIntExtra("count", 0));
	}

	@Test
	public void aPostedReplyTopsTheCommentListAndGoesBackToTheDetail() throws Exception {
		signIn();
		// Writes a 40x40 JPEG to the cache dir and uploads it as the reader's avatar, so the reply
		// row below has a real avatar to load.
		File photo = new File(host.getCacheDir(), "face.jpg");
		OutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		final boolean[] uploaded = new boolean[1];
		new UserApi().uploadAvatar(photo.getPath(), new BaseApi.ResponseListener<Void>() {
			@Override
			public void onResponse(Result<Void> resp) {
				uploaded[0] = resp.isSuccess();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		// Waits until the upload is answered as a success.
		await("the avatar", () -> uploaded[0]);
		// The stub serves two comments for item n4.
		PublishCommentActivity page = Robolectric.buildActivity(PublishCommentActivity.class,
				new Intent().putExtra("id", "n4")).setup().get();
		final ListView comments = (ListView) page.findViewById(R.id.comment_list);
		await("comments", () -> comments.getAdapter() != null && count(comments) == 2);
		// The empty view stays hidden because there are comments.
		assertEquals(View.GONE, page.findViewById(R.id.empty_view).getVisibility());

		// Tapping comment 0 makes the next post a reply to it, so the reply names that comment's
		// author.
		comments.performItemClick(null, 0, 0);
		((EditText) page.findViewById(R.id.publish_comment_edit)).setText("同意");
		page.findViewById(R.id.publish_comment_send).performClick();
		await("the reply", () -> count(comments) == 3);
		CommentData reply = (CommentData) comments.getAdapter().getItem(0);
		assertEquals("同意", reply.content);
		assertEquals("小红", reply.reply.uname);
		// the reply's row, shown with the reader's avatar, then reused for a comment with none
		Adapter rows = ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter();
		View row = rows.getView(0, null, comments);
		final ImageView avatar = (ImageView) row.findViewById(R.id.comment_avatar);
		await("the avatar", () -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.ic_user_comment_avatar_default);
		// Passing the same row as convertView reuses its ImageView, so the ImageView has to be
		// reset to the default avatar rather than keep the uploaded one.
		rows.getView(1, row, comments);
		assertEquals(R.drawable.ic_user_comment_avatar_default, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		// The single posted reply gives a count of 1 in the screen's result.
		assertEquals(1, shadowOf(page).getResultIntent().getIntExtra("count", 0));
	}

	@Test
	public void aFavouriteFromTheDetailReachesTheFavouriteTabAndArchiveAndDeleteRemoveTheRow() throws Exception {
		signIn();
		ViewPager pager = pager(show(new FavFragment()));
		ListView favourites = list(pager, 0);
		// The favourites list starts with no rows after sign-in.
		awaitRows("favourites", favourites, 0);

		View box = detail("n1").findViewById(R.id.btn_favourite);
		// Three taps leave the item favourited. Advancing the main looper by 300 ms runs any work
		// posted with a delay after the taps.
		box.performClick();
		box.performClick();
		box.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		awaitRows("the favourite", favourites, 1);
		assertEquals("n1", news(favourites).getItem(0).newsId);

		// turned with the screen: the restored archive tab, already loaded, gets a row archived later
		host = controller.recreate().get();
		// After recreate, the FavFragment is the host's first fragment, and its tabs are restored
		// in its child fragment manager.
		Fragment fav = host.getSupportFragmentManager().getFragments().get(0);
		final List<Fragment> tabs = fav.getChildFragmentManager().getFragments();
		// The restored tabs build their views asynchronously, so the test waits before reading
		// them.
		await("the restored tabs", () -> tabs.get(1).getView() != null);
		pager = (ViewPager) fav.getView().findViewById(R.id.view_pager);
		pager.setCurrentItem(1);
		ListView archive = (ListView) tabs.get(1).getView().findViewById(R.id.news_list);
		// The archive tab loads empty before anything is archived.
		awaitRows("the empty archive", archive, 0);
		pager.setCurrentItem(0);
		favourites = (ListView) tabs.get(0).getView().findViewById(R.id.news_list);
		awaitRows("the favourite again", favourites, 1);
		// a second favourites screen, as on another home page, takes none of this one's rows
		Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager()
				.beginTransaction().add(android.R.id.content, new FavFragment()).commitNow();
		// Archiving removes the row from favourites and should add it to the archive tab loaded
		// earlier.
		rowClick(favourites, 0, R.id.slider_archive);
		awaitRows("the archived favourite gone", favourites, 0);
		pager.setCurrentItem(1);
		awaitRows("the archive", archive, 1);
		rowClick(archive, 0, R.id.slider_delete);
		// Deleting asks for confirmation, and btn_pos in the dialog confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		awaitRows("the deleted item gone", archive, 0);
	}

	@Test
	public void aFinishedShareClaimsTheRewardAndEachGuidePageShowsOnce() throws Exception {
		// Credits before sharing; the reward is checked as an increase over this value.
		final int credits = signIn().credits;
		// Registers a share target that answers text/plain ACTION_SEND, so the share dialog lists
		// it as "Chat".
		ResolveInfo target = new ResolveInfo();
		target.activityInfo = new ActivityInfo();
		target.activityInfo.packageName = "com.example.chat";
		target.activityInfo.name = "com.example.chat.Share";
		target.nonLocalizedLabel = "Chat";
		shadowOf(host.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), target);

		NewsDetailActivity detail = detail("n2");
		// The first detail opened starts a guide with page 1.
		assertEquals(1, shadowOf(detail).getNextStartedActivity().getIntExtra("page", 0));
		detail.findViewById(R.id.bottom_bar_shared).performClick();
		ListView targets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.shared_targets);
		assertEquals("Chat", targets.getAdapter().getItem(0).toString());
		targets.performItemClick(null, 0, 0);
		Intent sent = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.example.chat.Share", sent.getComponent().getClassName());
		// The shared text is the article link built from the news id.
		assertEquals("http://app.example/article/n2", sent.getStringExtra(Intent.EXTRA_TEXT));
		// A finished share is expected to raise the cached credits by 30.
		await("the share reward", () -> ((UserData) SerializableDiskCache.readObject("user",
				RichReader.S_CTX)).credits == credits + 30);
		Intent guide = shadowOf(detail).getNextStartedActivity();
		assertEquals(GuideNewsActivity.class.getName(), guide.getComponent().getClassName());
		// After the share, guide page 3 opens and the share dialog is no longer showing.
		assertEquals(3, guide.getIntExtra("page", 0));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A second detail starts nothing, because each guide page shows only once.
		assertNull(shadowOf(detail("n3")).getNextStartedActivity());
	}
}
