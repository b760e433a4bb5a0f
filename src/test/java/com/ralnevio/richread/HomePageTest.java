/*
 * Robolectric tests of NewHomePage, answered by a StubServer started before each test. They cover
 * the drawer menu and the bottom tabs, how the tabs come back after the activity is recreated, the
 * hourly alarm that posts notices through NotificationService, the yesterday's-income screen that
 * opens once a day, and the new-reader invite and guide. setUp passes RRAlarmManager's class name
 * to TestSupport.resetSingletons and moves the default time zone so local time falls around noon.
 * tearDown restores the saved zone. Each test seeds the reader in SerializableDiskCache under
 * "user" before building the activity, then uses await to wait for network work.
 */
package com.ralnevio.richread;

import static com.ralnevio.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnevio.TestSupport;
import com.ralnevio.richread.activity.GuideHomeActivity;
import com.ralnevio.richread.activity.NewAboutActivity;
import com.ralnevio.richread.activity.NewHomePage;
import com.ralnevio.richread.activity.NewsDetailActivity;
import com.ralnevio.richread.activity.TodayEarningActivity;
import com.ralnevio.richread.activity.YesterDayIncomeActivity;
import com.ralnevio.richread.data.NewsData;
import com.ralnevio.richread.data.UserData;
import com.ralnevio.richread.fragment.DisplayWebFragment;
import com.ralnevio.richread.fragment.FavFragment;
import com.ralnevio.richread.fragment.MeFragment;
import com.ralnevio.richread.fragment.NewsCategoryFragment;
import com.ralnevio.richread.utils.Preferences;
import com.ralnevio.richread.utils.SerializableDiskCache;
import com.ralnevio.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
	/**
	 * Captured when JUnit builds the test instance, which happens before setUp replaces the
	 * default, so tearDown can put back the real zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private Application app;
	/**
	 * Shadow of the system NotificationManager; the tests read posted notices from it by id and by
	 * count.
	 */
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		// Started before anything else so that the home page's sign-in and news requests during
		// setup get answers; the tests also call it directly to publish news.
		StubServer.start();
		TestSupport.resetSingletons(RRAlarmManager.class.getName());
		// a zone where it is now about noon, inside the hours the notifications keep to
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The offset is (12 - UTC hour) hours in milliseconds. At 09:xx UTC the zone is UTC+3, and
		// at 20:xx UTC it is UTC-8, so local time always reads 12:xx; minutes are not adjusted.
		TimeZone.setDefault(new SimpleTimeZone((12 - hour) * 3600 * 1000, "noon"));
		app = RuntimeEnvironment.getApplication();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void tearDown() {
		// TimeZone.setDefault changes the zone for the whole JVM, so it has to be restored or
		// later tests would run in the shifted zone.
		TimeZone.setDefault(zone);
	}

	/**
	 * Formats a millisecond time in UTC with milliseconds and a literal Z, the form the tests
	 * store in UserData.utime.
	 */
	private static String iso(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}

	/**
	 * Pops started intents until one targets the given class and returns it, or returns null once
	 * the queue is empty. Intents passed over are consumed, so a later call sees only intents
	 * still queued after the match.
	 */
	private static Intent startedOf(Activity activity, Class<?> type) {
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null;) {
			if (i.getComponent().getClassName().equals(type.getName())) {
				return i;
			}
		}
		return null;
	}

	/**
	 * Returns the first fragment in home_content that is not hidden, or null. The tests expect the
	 * home page to keep tab fragments added and hide the ones not chosen, so this finds the chosen
	 * tab.
	 */
	private static Fragment shown(NewHomePage home) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f.getId() == R.id.home_content && !f.isHidden()) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void theTabsSwitchFragmentsKeepThemAndOnlyTheNewsTabShowsTheToolbar() throws Exception {
		UserData reader = new UserData();
		reader.name = "Reader";
		// The reader is cached before the activity is built, so the drawer can show this name.
		SerializableDiskCache.saveObject(reader, "user", app);
		NewHomePage home = Robolectric.buildActivity(NewHomePage.class).setup().get();
		// the side menu is the left drawer, with the reader's name, and its rows open their screens
		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.home_drawer);
		drawer.openDrawer(Gravity.START, false);
		assertTrue(drawer.isDrawerOpen(home.findViewById(R.id.home_menu_fragment)));
		assertEquals("Reader", ((TextView) home.findViewById(R.id.menu_nickname)).getText().toString());
		home.findViewById(R.id.menu_about).performClick();
		assertNotNull(startedOf(home, NewAboutActivity.class));
		drawer.closeDrawers();
		Fragment news = shown(home);
		assertEquals(NewsCategoryFragment.class, news.getClass());
		View bar = home.findViewById(R.id.toolbar);
		// Paired with ids by index: the fav, happy and me radio buttons should show these three
		// fragments in turn.
		Class<?>[] tabs = { FavFragment.class, DisplayWebFragment.class, MeFragment.class };
		int[] ids = { R.id.radio_fav, R.id.radio_happy, R.id.radio_me };
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			// Idling the main looper lets the fragment change triggered by the click run before
			// the shown fragment is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(tabs[i], shown(home).getClass());
			assertEquals(View.GONE, bar.getVisibility());
		}
		home.findViewById(R.id.radio_news).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// assertSame rather than a class check proves that the first news fragment was kept and
		// shown again, not rebuilt.
		assertSame(news, shown(home));
		assertEquals(View.VISIBLE, bar.getVisibility());

		// a second tap on the shown news tab pulls what is new into its list
		final ListView list = (ListView) home.findViewById(R.id.news_list);
		// Waits for the first load to fill the list before publishing, so the later check sees the
		// refresh and not the first load.
		await("the news", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// System.nanoTime makes the title unique, so only the item published next can match it.
		final String title = "科技快讯 " + System.nanoTime();
		// The stub server's publish endpoint adds a news item with this title to channel 1; the
		// stream is opened only to send the request.
		new URL("http://app.example/news/publish?cid=1&title=" + URLEncoder.encode(title, "UTF-8")).openStream().close();
		home.findViewById(R.id.radio_news).performClick();
		// The refresh must place the new item as the first row after the list's header views.
		await("the new item", () -> title.equals(((NewsData) list.getItemAtPosition(list.getHeaderViewsCount())).title));

		// home_menu is the score text that the sign-in test reads; clicking it is expected to open
		// TodayEarningActivity.
		home.findViewById(R.id.home_menu).performClick();
		assertNotNull(startedOf(home, TodayEarningActivity.class));
	}

	@Test
	public void aRecreatedHomePageTakesBackItsTabsFragmentsAndShowsTheChosenTabAlone() throws Exception {
		// setup runs create, start and resume, so the news tab is already added before the me tab
		// is chosen.
		ActivityController<NewHomePage> home = Robolectric.buildActivity(NewHomePage.class).setup();
		home.get().findViewById(R.id.radio_me).performClick();
		// recreate destroys the activity and rebuilds it from its saved state, as on a rotation.
		home.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// Only fragments in home_content are counted: two added means the news and me fragments
		// came back without duplicates, and one visible means only the chosen tab shows.
		int added = 0, visible = 0;
		for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
			added += f.getId() == R.id.home_content ? 1 : 0;
			visible += f.getId() == R.id.home_content && !f.isHidden() ? 1 : 0;
		}
		assertEquals(2, added);
		assertEquals(1, visible);
		assertEquals(MeFragment.class, shown(home.get()).getClass());
	}

	@Test
	public void theAlarmPostsANewHotNewsOnceAndItsNotificationOpensTheDetail() throws Exception {
		Robolectric.buildActivity(NewHomePage.class).setup();
		// Building the home page starts NotificationService. Robolectric only records started
		// services, so the test takes that intent and runs the service itself.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
		// Flags 0 and start id 1; the service is expected to schedule a repeating alarm.
		Robolectric.buildService(NotificationService.class, service).create().startCommand(0, 1);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// Rather than waiting an hour, the test fires the alarm's PendingIntent by hand below.
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
		// a reader with yesterday's income: the same alarm posts the income notice too
		await("the sign-in", () -> cached() != null && cached().name != null);
		// Edits the object that the sign-in cached, so the server's fields are kept and only the
		// income fields change.
		UserData user = cached();
		user.yestoday = 5;
		// utime set to now, together with an old stored notice date, makes the income notice due
		// today.
		user.utime = iso(System.currentTimeMillis());
		SerializableDiskCache.saveObject(user, "user", app);
		Preferences.setDateToYesterdayNotiCache("20000101");

		alarm.operation.send();
		// Both notices must post; the test reads id 11 as the hot news and id 10 as the income
		// notice.
		await("the hot news", () -> notifications.size() == 2);
		Notification posted = notifications.getNotification(11);
		PendingIntent income = notifications.getNotification(10).contentIntent;
		String title = posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		final SharedPreferences dates = app.getSharedPreferences("date_memory", Context.MODE_PRIVATE);
		// pull_time in the date_memory preferences records the last pull; keeping its value lets
		// the second pull be detected.
		final long pulled = dates.getLong("pull_time", 0);
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// The pause makes the second pull's time later, so the await below can see pull_time
		// change.
		Thread.sleep(5); // a later pull_time
		alarm.operation.send();
		await("the second pull", () -> dates.getLong("pull_time", 0) > pulled);
		// After the second pull nothing is posted again: neither the same hot news nor the income
		// notice.
		assertEquals(0, notifications.size());

		// The intent saved in the hot news notice opens the home page, which is expected to go on
		// and start the detail.
		Intent open = shadowOf(posted.contentIntent).getSavedIntent();
		NewHomePage fromNotice = Robolectric.buildActivity(NewHomePage.class, open).setup().get();
		Intent detail = startedOf(fromNotice, NewsDetailActivity.class);
		final NewsDetailActivity page = Robolectric.buildActivity(NewsDetailActivity.class, detail).setup().get();
		final TextView shown = (TextView) page.findViewById(R.id.news_detail_title);
		await("the detail", () -> shown.getText().length() > 0);
		// The detail's title equals the notice text, which shows that the notice carried the
		// matching news id.
		assertEquals(title, shown.getText().toString());
		// the hot news notice left the income notice its own intent: a tap opens the home page
		income.send();
		assertNull(shadowOf(income).getSavedIntent().getStringExtra("extra_id"));
	}

	@Test
	public void yesterdaysIncomeOpensOncePerDayAndAMissedDayPostsTheReminder() throws Exception {
		// An old stored date makes the income screen due on the first visit.
		Preferences.setDateToYesterdayCache("20000101");
		UserData user = new UserData();
		user.yestoday = 25;
		user.fl = 1;
		user.utime = iso(System.currentTimeMillis());
		SerializableDiskCache.saveObject(user, "user", app);
		ActivityController<NewHomePage> home = Robolectric.buildActivity(NewHomePage.class).setup();
		// The started screen carries the yestoday value, 25 here, as its money extra.
		assertEquals(25, startedOf(home.get(), YesterDayIncomeActivity.class).getIntExtra("money", 0));
		// Id 10, the income notice, is posted along with the screen.
		assertNotNull(notifications.getNotification(10));
		await("the sign-in", () -> cached().name != null);

		// The sign-in overwrote the cache, so the seeded reader is saved again before the next
		// resume.
		SerializableDiskCache.saveObject(user, "user", app);
		home.pause().resume();
		// Same day, so the screen is not started a second time.
		assertNull(startedOf(home.get(), YesterDayIncomeActivity.class));
		// Waiting for this sign-in to finish first keeps it from overwriting the reader saved
		// next.
		await("the next sign-in", () -> cached().name != null);
		// Moving utime one day ahead makes the next resume count as a new day, so the screen opens
		// again.
		user.utime = iso(System.currentTimeMillis() + 24 * 3600 * 1000);
		SerializableDiskCache.saveObject(user, "user", app);
		home.pause().resume();
		assertNotNull(startedOf(home.get(), YesterDayIncomeActivity.class));
	}

	@Test
	public void theSignInUpdatesTheScoreAndANewReaderIsInvitedOnceAndShownTheHomeGuideOnce() throws Exception {
		UserData user = new UserData();
		// isnew 1 is expected to bring up the invite dialog on the first visit. The score check
		// reads the cached income after sign-in, not this seed.
		user.isnew = 1;
		user.income = 7;
		SerializableDiskCache.saveObject(user, "user", app);
		ActivityController<NewHomePage> home = Robolectric.buildActivity(NewHomePage.class).setup();
		TextView score = (TextView) home.get().findViewById(R.id.home_menu);
		assertEquals(home.get().getString(R.string.invite_dialog_content),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The cookie and name come from the sign-in and the channel switch from its own request;
		// waiting for all three keeps the score check from racing them.
		await("the sign-in and the channel switch", () -> !Preferences.getCookie().isEmpty()
				&& cached().name != null && Preferences.isYingYongBaoChannelOpen());
		// The score shows the cached income followed by 分.
		assertEquals(cached().income + "分", score.getText().toString());

		// the server has seen the reader in: the first-run guide opens on the next visit only
		ShadowAlertDialog.reset();
		// Dialogs are cleared first, so the null check below sees only dialogs from this resume;
		// fl 1 is what makes the guide open.
		user.fl = 1;
		SerializableDiskCache.saveObject(user, "user", app);
		home.pause().resume();
		// The invite is not shown a second time.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNotNull(startedOf(home.get(), GuideHomeActivity.class));
		home.pause().resume();
		// The guide opens on one visit only.
		assertNull(startedOf(home.get(), GuideHomeActivity.class));
	}

	/**
	 * Reads the reader that the app last saved under "user"; this can be null before anything is
	 * saved.
	 */
	private UserData cached() {
		return (UserData) SerializableDiskCache.readObject("user", app);
	}
}
