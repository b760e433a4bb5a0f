/*
 * Checks the play tab's pager, the wheel screen, the exchange inside PlayActivity and
 * ExchangeActivity, reading each web view through ShadowWebView: last URL, headers, history and
 * JavaScript interfaces. Several tests recreate the activity as a screen turn would, then check
 * that no fragment is added twice and that the new instance's views still work. Preferences are
 * saved before a screen is built, and the URLs asserted right after setup carry their values.
 */
package com.ralnevio.richread.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnevio.d.DeviceKey;
import com.ralnevio.richread.PlayActivity;
import com.ralnevio.richread.R;
import com.ralnevio.richread.RichReader;
import com.ralnevio.richread.activity.ExchangeActivity;
import com.ralnevio.richread.activity.PlayZhuanPanActivity;
import com.ralnevio.richread.data.UserData;
import com.ralnevio.richread.fragment.DisplayWebFragment;
import com.ralnevio.richread.fragment.OpenwebFragment;
import com.ralnevio.richread.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class PlayTabTest {

	@Test
	public void arrowsMoveThePagesAndIndicatorsAndButtonsOpenBothScreens() {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		FragmentActivity activity = controller.get();
		// DisplayWebFragment is hosted in a bare FragmentActivity with commitNow so its pager and
		// buttons exist right away.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DisplayWebFragment()).commitNow();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.guidePages);
		// Idling the main looper runs any work the fragment posted before the arrows are clicked.
		shadowOf(Looper.getMainLooper()).idle();

		activity.findViewById(R.id.play_right).performClick();
		// play_right moves to page 1, whose indicator becomes twoplay, and button1 there opens
		// PlayActivity.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(R.drawable.twoplay, shadowOf(((ImageView) activity.findViewById(R.id.first_numbertwo)).getDrawable()).getCreatedFromResId());
		activity.findViewById(R.id.button1).performClick();
		assertEquals(PlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.play_left).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(R.drawable.oneplay, shadowOf(((ImageView) activity.findViewById(R.id.first_numberone)).getDrawable()).getCreatedFromResId());
		activity.findViewById(R.id.button0).performClick();
		assertEquals(PlayZhuanPanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// turned while on the second page: the pager adds that page first and its button still works
		activity.findViewById(R.id.play_right).performClick();
		activity = controller.recreate().get();
		// The looper is idled again so the recreated fragment's posted work has run before its
		// button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.button1).performClick();
		assertEquals(PlayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wheelLoadsWithTheDeviceKeyOfItsTimeAndTheSavedCookie() {
		Preferences.saveId("u7");
		Preferences.saveCookie("sid=abc");
		PlayZhuanPanActivity activity = Robolectric.buildActivity(PlayZhuanPanActivity.class).setup().get();
		ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.zerofragmen_wv));
		Uri url = Uri.parse(web.getLastLoadedUrl());
		// The ts query parameter is the time the key was made for, so DeviceKey.generate with that
		// ts must reproduce the DEVICE-KEY header.
		assertTrue(url.toString(), url.toString().startsWith("http://wheel.example/?1&uid=u7&"));
		assertEquals(DeviceKey.generate(RichReader.S_CTX, url.getQueryParameter("ts")), web.getLastAdditionalHttpHeaders().get("DEVICE-KEY"));
		// The saved cookie must be set in CookieManager for the wheel address.
		assertEquals("sid=abc", CookieManager.getInstance().getCookie("http://wheel.example/?"));

		activity.findViewById(R.id.play_iv_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aRecreatedWheelKeepsOneFragment() {
		ActivityController<PlayZhuanPanActivity> wheel = Robolectric.buildActivity(PlayZhuanPanActivity.class).setup();
		wheel.recreate();
		// The fragment restored by recreate must be the only one, so setup must not add a second
		// fragment.
		assertEquals(1, wheel.get().getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void playActivityOpensTheUsersExchangeReloadsItAndToastsAResult() throws Exception {
		UserData user = new UserData();
		user.idfa = "u42";
		user.credits = 300;
		Preferences.saveUserInfo(user);
		PlayActivity activity = Robolectric.buildActivity(PlayActivity.class).setup().get();
		// The web view is the view of the first child fragment of PlayActivity's first fragment.
		ShadowWebView web = shadowOf((WebView) activity.getSupportFragmentManager().getFragments().get(0)
				.getChildFragmentManager().getFragments().get(0).getView());
		Uri url = Uri.parse(web.getLastLoadedUrl());
		// uid and credits come from the saved UserData: idfa u42, and credits 300 as a string.
		assertEquals("u42", url.getQueryParameter("uid"));
		assertEquals("300", url.getQueryParameter("credits"));

		activity.findViewById(R.id.btn_1).performClick();
		// btn_1 reloads with a different uid, and btn_2 loads a URL given whole.
		assertEquals("your user id", Uri.parse(web.getLastLoadedUrl()).getQueryParameter("uid"));
		activity.findViewById(R.id.btn_2).performClick();
		assertEquals("your custom url", web.getLastLoadedUrl());
		// system Back goes back a page inside the exchange; the back image closes the screen
		web.pushEntryToHistory("http://lucky.example/exchange");
		// With two history entries the web view can go back, so Back calls goBack once and the
		// activity stays open.
		web.pushEntryToHistory("http://lucky.example/exchange/item");
		activity.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.play_iv_back).performClick();
		assertTrue(activity.isFinishing());

		Object lucky = web.getJavascriptInterface("lucky");
		Method onResult = lucky.getClass().getMethod("onResult", boolean.class, String.class, String.class, String.class);
		onResult.setAccessible(true);
		// The interface registered as lucky is called by reflection on the test thread, and idling
		// the looper shows the toast it posts. The toast quotes the third and fourth arguments, 3
		// and 290.
		onResult.invoke(lucky, true, "300", "3", "290");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("兑换了 3 夺宝币  消耗了 290 积分"));
	}

	@Test
	public void theExchangeTurnedWithTheScreenStillGoesBackAndReloads() {
		// The activity is recreated before any check, so only restored fragments are seen, and
		// exactly one top fragment must remain.
		PlayActivity activity = Robolectric.buildActivity(PlayActivity.class).setup().recreate().get();
		assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
		OpenwebFragment page = (OpenwebFragment) activity.getSupportFragmentManager().getFragments().get(0);
		ShadowWebView web = shadowOf((WebView) page.getChildFragmentManager().getFragments().get(0).getView());
		web.pushEntryToHistory("http://lucky.example/exchange");
		web.pushEntryToHistory("http://lucky.example/exchange/item");
		activity.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		activity.findViewById(R.id.btn_2).performClick();
		assertEquals("your custom url", web.getLastLoadedUrl());
	}

	@Test
	public void exchangeActivityShowsTheUrlUnderABarInTheGivenColours() {
		Intent intent = new Intent(RichReader.S_CTX, ExchangeActivity.class).putExtra("navColor", "#123456")
				.putExtra("titleColor", "#fedcba").putExtra("url", "http://news-portal.example/news/duobao");
		ExchangeActivity activity = Robolectric.buildActivity(ExchangeActivity.class, intent).setup().get();
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		// "#123456" parses to the opaque 0xff123456 for the bar, and "#fedcba" to 0xfffedcba for
		// the title text, the toolbar's first child.
		assertEquals(0xff123456, ((ColorDrawable) toolbar.getBackground()).getColor());
		assertEquals(0xfffedcba, ((TextView) toolbar.getChildAt(0)).getCurrentTextColor());
		// The url extra is loaded unchanged in the web view of the only fragment.
		WebView web = (WebView) activity.getSupportFragmentManager().getFragments().get(0).getView();
		assertEquals("http://news-portal.example/news/duobao", shadowOf(web).getLastLoadedUrl());
	}
}
