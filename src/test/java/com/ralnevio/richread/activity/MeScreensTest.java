/*
 * Drives the profile, about, feedback, wallet, invite, me-tab and side-menu screens under
 * Robolectric after starting StubServer, and checks the toasts, dialogs and started intents they
 * produce. Tests that need a user call signIn from TestSupport first and compare screens with the
 * UserData it returns. Each started screen is checked through assertOpens, which pops the
 * activity's next started intent, so every click that opens a screen must be matched by one check
 * before the next click. show adds a fragment to a bare AppCompatActivity so its view can be read
 * at once.
 */
package com.ralnevio.richread.activity;

import static com.ralnevio.TestSupport.await;
import static com.ralnevio.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.ralnevio.recommend.RecommendActivity;
import com.ralnevio.richread.R;
import com.ralnevio.richread.RichReader;
import com.ralnevio.richread.api.BaseApi;
import com.ralnevio.richread.api.UserApi;
import com.ralnevio.richread.data.Result;
import com.ralnevio.richread.data.UserData;
import com.ralnevio.richread.fragment.MeFragment;
import com.ralnevio.richread.fragment.MenuFragment;
import com.ralnevio.richread.utils.Preferences;
import com.ralnevio.richread.utils.SerializableDiskCache;
import com.ralnevio.stub.StubServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
	}

	/**
	 * Casts the view to TextView, so it throws ClassCastException for another view type and
	 * NullPointerException when the id is not in the activity's layout.
	 */
	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void profileRefusesAnEmptyNickAndSavesANewOneWithAnAvatar() throws Exception {
		signIn();
		ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		EditText nick = activity.findViewById(R.id.profile_nick);
		// The field is already filled when the screen opens, and only its prefix is pinned.
		assertTrue(nick.getText().toString().startsWith("读者"));
		// A lone space must be refused like an empty nick, with err_nick_empty as the latest
		// toast.
		nick.setText(" ");
		activity.findViewById(R.id.profile_confirm).performClick();
		assertEquals(activity.getString(R.string.err_nick_empty), ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.profile_avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.from_camera).performClick();
		// The camera intent is popped from the started-for-result queue, and its EXTRA_OUTPUT is a
		// content URI ending in avatar.jpg, the name of the cache file written next.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals("content://com.ralnevio.richread.images/images/avatar.jpg",
				camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
		// The capture is written by hand to the cache dir under the same name, and it holds PNG
		// data despite the .jpg name.
		OutputStream out = new FileOutputStream(new File(activity.getCacheDir(), "avatar.jpg"));
		// The source is 1600x1200 and the shown bitmap must be 400 wide, so the activity shrinks
		// the image, by a factor of 4 here.
		Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The result carries RESULT_OK and null data, so the activity has to find the image
		// through the output URI it passed to the camera.
		shadowOf(activity).receiveResult(camera, ProfileActivity.RESULT_OK, null);
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.profile_avatar)).getDrawable())
				.getBitmap();
		assertEquals(400, shown.getWidth());

		nick.setText("新名字");
		activity.findViewById(R.id.profile_confirm).performClick();
		// Saving is asynchronous; isFinishing turns true once the activity has closed after the
		// success toast checked next.
		await("the profile to be saved", activity::isFinishing);
		assertEquals(activity.getString(R.string.modify_info_succ), ShadowToast.getTextOfLatestToast());
		// The UserData from a second signIn must carry the new name and a face link ending in
		// /avatar/ followed by the user's _id.
		UserData saved = signIn();
		assertEquals("新名字", saved.name);
		assertTrue(saved.face.endsWith("/avatar/" + saved._id));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void profileReportsAFailureOfEitherRequestAndKeepsTheAvatarWhicheverAnswersFirst() throws Exception {
		signIn();
		ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		// Slot 0 keeps the modifyUserInfo listener and slot 1 the uploadAvatar listener, so the
		// test alone decides which reply arrives first and whether it fails.
		final BaseApi.ResponseListener[] heard = new BaseApi.ResponseListener[2];
		// mApi is swapped by reflection after setup and before any confirm click; the overrides
		// only store listeners and send nothing.
		Field api = ProfileActivity.class.getDeclaredField("mApi");
		api.setAccessible(true);
		api.set(activity, new UserApi() {
			@Override
			public void modifyUserInfo(String name, String sex, String code, ResponseListener<UserData> listener) {
				heard[0] = listener;
			}

			@Override
			public void uploadAvatar(String path, ResponseListener<Void> listener) {
				heard[1] = listener;
			}
		});
		// Two distinct files let the last step tell which avatar path was kept.
		String[] images = { "a.png", "b.png" };
		for (int i = 0; i < images.length; i++) {
			images[i] = new File(activity.getCacheDir(), images[i]).getPath();
			OutputStream out = new FileOutputStream(images[i]);
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		// onImageResult is called directly with a file path, skipping the camera and gallery step.
		activity.onImageResult(images[0]);
		Result<Void> ok = new Result<Void>(); // code 0, no data
		String failed = activity.getString(R.string.modify_info_failed);

		// the avatar upload fails, then the info update succeeds
		activity.findViewById(R.id.profile_confirm).performClick();
		// A single failure among the two requests is enough to show modify_info_failed and keep
		// the screen open, whichever request answers first.
		heard[1].onErrorResponse(new VolleyError());
		heard[0].onResponse(ok);
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// the info update fails, then the avatar upload succeeds
		activity.findViewById(R.id.profile_confirm).performClick();
		// The second click stored fresh listeners in both slots, so these replies go to the
		// current attempt only.
		heard[0].onErrorResponse(new VolleyError());
		heard[1].onResponse(ok);
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// the upload of a new avatar succeeds first: its path is kept
		activity.onImageResult(images[1]);
		activity.findViewById(R.id.profile_confirm).performClick();
		// The upload answers before the info update this time, and images[0] from the failed
		// attempts must not be the one kept.
		heard[1].onResponse(ok);
		heard[0].onResponse(ok);
		assertEquals(images[1], Preferences.getLocalAvatar());
		assertEquals(activity.getString(R.string.modify_info_succ), ShadowToast.getTextOfLatestToast());
		// The activity finishes only after both replies succeed.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void updateCheckShowsTheDownloadDialogOrItsToast() throws Exception {
		NewAboutActivity activity = Robolectric.buildActivity(NewAboutActivity.class).setup().get();
		// The version text is the about_version string followed directly by 1.0, with no
		// separator.
		assertEquals(activity.getString(R.string.about_version) + "1.0", text(activity, R.id.about_version_string));
		activity.findViewById(R.id.about_botton_view).performClick();
		await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The positive button starts a screen for the download link; idling the main looper runs
		// any posted work before the started intent is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://update.example/download/richread-1.1.apk",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// A successful check ends with a started screen and no toast at all.
		assertNull(ShadowToast.getLatestToast());

		// With the server unreachable the same click must end in a toast; start is called
		// afterwards to bring the server back.
		StubServer.unreachable();
		activity.findViewById(R.id.about_botton_view).performClick();
		await("the failure toast", () -> ShadowToast.getLatestToast() != null);
		StubServer.start();
	}

	@Test
	public void feedbackCountsDownRefusesFourCharactersAndSendsFive() throws Exception {
		NewAdviceActivity activity = Robolectric.buildActivity(NewAdviceActivity.class).setup().get();
		EditText edit = activity.findViewById(R.id.feedback_edit);
		edit.setText("1234");
		// The counter shows 500 minus the typed length: 4 characters give 496/500.
		assertTrue(text(activity, R.id.feedback_word_length).startsWith("496/500"));
		activity.findViewById(R.id.feedback_send).performClick();
		// Four characters get one toast and no dialog, so the length limit lies between four and
		// five.
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(ShadowDialog.getLatestDialog());

		edit.setText("12345");
		activity.findViewById(R.id.feedback_send).performClick();
		await("the feedback to be sent", activity::isFinishing);
		assertEquals(activity.getString(R.string.succ_feedback), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void walletShowsTheServersFiguresAndItsButtonsOpenEarningsAndTheExchange() throws Exception {
		UserData user = signIn();
		final boolean[] done = new boolean[1];
		// One profile update with the user's own name is sent first, and the wallet figures
		// asserted below follow it.
		new UserApi().modifyUserInfo(user.name, "", "", new BaseApi.ResponseListener<UserData>() {
			@Override
			public void onResponse(Result<UserData> resp) {
				done[0] = true;
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		// Only a success sets done; an error reply leaves it false, so this wait would not end.
		await("the profile reward", () -> done[0]);

		final MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		// The wallet loads asynchronously, so the wait is on the surplus reading 0.20, and the
		// other figures are read only after it.
		await("the wallet", () -> "0.20".equals(text(wallet, R.id.wallet_surplus)));
		assertEquals("20", text(wallet, R.id.wallet_today_earnings));
		assertEquals("0.20", text(wallet, R.id.wallet_total_earnings));
		// Pairs of button id and expected target class, read two at a time.
		Object[] buttons = { R.id.my_wallet_more_button, RecommendActivity.class, R.id.my_wallet_button,
				ExchangeActivity.class, R.id.my_wallet_daily_income_button, TodayEarningActivity.class };
		Intent opened = null;
		for (int i = 0; i < buttons.length; i += 2) {
			// A 500 ms gap comes before each click, as in the me-tab loop, where a click right
			// after another opens nothing.
			Thread.sleep(500);
			wallet.findViewById((Integer) buttons[i]).performClick();
			opened = assertOpens(wallet, buttons[i + 1]);
			// Only the exchange button, at i == 2, must pass a url extra; the other two intents
			// carry none.
			assertEquals(i == 2 ? "http://app.example/exchange" : null, opened.getStringExtra("url"));
		}

		// opened holds the loop's last intent, the one for TodayEarningActivity, so the screen is
		// built from exactly what the wallet sent.
		TodayEarningActivity today = Robolectric.buildActivity(TodayEarningActivity.class, opened).setup().get();
		final ListView list = today.findViewById(R.id.earnings_list);
		await("today's list", () -> list.getAdapter() != null);
		assertEquals(user.name, text(today, R.id.earnings_name));
		// Row 0 is rendered through the adapter directly, with no recycled view.
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.earning_coins);
		assertEquals("+20积分", row.getText().toString());
		today.findViewById(R.id.earnings_level).performClick();
		Intent history = assertOpens(today, EarningsHistoryActivity.class);
		Thread.sleep(500);
		// The wallet's history button must open the same screen as the level view on today's
		// screen; each activity's started intents are popped from its own shadow.
		wallet.findViewById(R.id.my_wallet_history_income_button).performClick();
		assertOpens(wallet, EarningsHistoryActivity.class);

		EarningsHistoryActivity days = Robolectric.buildActivity(EarningsHistoryActivity.class, history).setup().get();
		final ListView dayList = days.findViewById(R.id.earnings_list);
		await("the history", () -> dayList.getAdapter() != null);
		// The history holds exactly one day, with the same 20 as today's row.
		assertEquals(1, dayList.getAdapter().getCount());
		row = (TextView) dayList.getAdapter().getView(0, null, dayList).findViewById(R.id.earning_coins);
		assertEquals("+20积分", row.getText().toString());

		// The MONEY extra of 15 must appear in the sentence, and tapping the background closes the
		// screen.
		YesterDayIncomeActivity yesterday = Robolectric.buildActivity(YesterDayIncomeActivity.class,
				new Intent().putExtra(YesterDayIncomeActivity.MONEY, 15)).setup().get();
		assertEquals("您昨天获得收益15分", text(yesterday, R.id.yesterday_text));
		yesterday.findViewById(R.id.yesterday_bg).performClick();
		assertTrue(yesterday.isFinishing());
	}

	@Test
	public void inviteShowsTheCodeAndAQrCodeOfTheDownloadLinkAndSharesBoth() throws Exception {
		ActivityController<NewYaoqinActivity> screen = Robolectric.buildActivity(NewYaoqinActivity.class).setup();
		final NewYaoqinActivity first = screen.get();
		// Before the sign-in, the QR view is INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, first.findViewById(R.id.invite_qr).getVisibility());
		// The screen signs in on its own, and the user is then read back from the disk cache under
		// the key user.
		await("the invite screen's sign-in", () -> SerializableDiskCache.readObject("user", first) != null);
		UserData user = (UserData) SerializableDiskCache.readObject("user", first);
		// the next resume reads the link the sign-in cached and shows its code
		screen.pause().resume();
		assertEquals(View.VISIBLE, first.findViewById(R.id.invite_qr).getVisibility());

		// A second instance built after the link is cached shows the code and the QR at setup,
		// with no pause and resume.
		NewYaoqinActivity activity = Robolectric.buildActivity(NewYaoqinActivity.class).setup().get();
		assertEquals(user.innId, text(activity, R.id.invite_friend_code));
		ImageView qr = activity.findViewById(R.id.invite_qr);
		assertEquals(View.VISIBLE, qr.getVisibility());
		// A 200x200 block is read from the bitmap's top-left, so a smaller bitmap would make
		// getPixels throw. zxing's hybrid binarizer and QR reader then decode it back to the
		// download link.
		int[] pixels = new int[200 * 200];
		((BitmapDrawable) qr.getDrawable()).getBitmap().getPixels(pixels, 0, 200, 0, 0, 200, 200);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)));
		assertEquals(user.download, new QRCodeReader().decode(image).getText());

		// The one ResolveInfo registered for ACTION_SEND with text/plain fills row 0 of the
		// dialog's target list clicked below.
		ResolveInfo target = new ResolveInfo();
		target.activityInfo = new ActivityInfo();
		target.activityInfo.packageName = "com.example.chat";
		target.activityInfo.name = "com.example.chat.Share";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
		activity.findViewById(R.id.invite_button).performClick();
		ListView targets = ShadowDialog.getLatestDialog().findViewById(R.id.shared_targets);
		targets.performItemClick(null, 0, 0);
		String shared = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
		// The shared text must contain the invite code and end with the download link, and the
		// message argument prints the text on failure.
		assertTrue(shared, shared.contains(user.innId) && shared.endsWith(user.download));
	}

	@Test
	public void meTabAndSideMenuShowTheCachedUserAndOpenTheirScreens() throws Exception {
		UserData user = signIn();
		// A 30x20 JPEG is saved as the local avatar, and the width of 30 asserted below ties the
		// shown image to this file.
		File face = new File(RichReader.S_CTX.getFilesDir(), "face.jpg");
		OutputStream out = new FileOutputStream(face);
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Preferences.saveLocalAvatar(face.getPath());
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		View me = show(host, new MeFragment());
		assertEquals(user.name, ((TextView) me.findViewById(R.id.home_me_tonhuashun)).getText().toString());
		assertEquals(30, ((BitmapDrawable) ((ImageView) me.findViewById(R.id.home_me_iv_touxiang)).getDrawable())
				.getBitmap().getWidth());
		View toggle = me.findViewById(R.id.menu_toggle_button);
		// The toggle starts selected, and one click on its row clears it.
		assertTrue(toggle.isSelected());
		me.findViewById(R.id.home_me_LLkaiguan).performClick();
		assertFalse(toggle.isSelected());
		// Pairs of row id and target, where a target is either an activity class or a link that
		// assertOpens matches by data string.
		Object[] rows = { R.id.home_me_iv_touxiang, ProfileActivity.class, R.id.home_me_LLwallet,
				MyWalletActivity.class, R.id.home_me_LLyaoqin, NewYaoqinActivity.class, R.id.home_me_LLlean,
				"http://homepage.example", R.id.home_me_LLjinpin, RecommendActivity.class, R.id.home_me_LLabout,
				NewAboutActivity.class, R.id.home_me_LLadvice, NewAdviceActivity.class };
		for (int i = 0; i < rows.length; i += 2) {
			Thread.sleep(500);
			// Each row is clicked twice but must open one screen: the assertNull after assertOpens
			// checks that the second click started nothing. The sleep before each pair keeps the
			// previous row's clicks from blocking this one.
			me.findViewById((Integer) rows[i]).performClick();
			me.findViewById((Integer) rows[i]).performClick();
			assertOpens(host, rows[i + 1]);
			assertNull(shadowOf(host).getNextStartedActivity());
		}

		// The menu is added over the me tab in the same content view, and ids are looked up in the
		// menu's own view.
		View menu = show(host, new MenuFragment());
		assertEquals(user.name, ((TextView) menu.findViewById(R.id.menu_nickname)).getText().toString());
		// The wallet entry stays GONE until setYingYongBaoChannelOpen(true), and only the fresh
		// MenuFragment added after setting it shows the entry.
		assertEquals(View.GONE, menu.findViewById(R.id.menu_my_wallet_layout).getVisibility());
		rows = new Object[] { R.id.avatar_layout, NewYaoqinActivity.class, R.id.menu_feedback,
				NewAdviceActivity.class, R.id.menu_about, NewAboutActivity.class, R.id.menu_more_money,
				"http://news-portal.example", R.id.menu_recommend_ad, RecommendActivity.class, R.id.menu_lucky,
				ExchangeActivity.class };
		for (int i = 0; i < rows.length; i += 2) {
			menu.findViewById((Integer) rows[i]).performClick();
			assertOpens(host, rows[i + 1]);
		}
		Preferences.setYingYongBaoChannelOpen(true);
		menu = show(host, new MenuFragment());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_my_wallet_layout).getVisibility());
		menu.findViewById(R.id.menu_my_wallet).performClick();
		assertOpens(host, MyWalletActivity.class);
	}

	/**
	 * commitNow runs the add at once, so getView is already set on return; a plain commit would
	 * leave the transaction pending.
	 */
	static View show(AppCompatActivity host, Fragment fragment) {
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment.getView();
	}

	/** The next screen started is the class, or the link, expected. */
	static Intent assertOpens(android.app.Activity from, Object expected) {
		// When no screen was started this is null, and the next line throws NullPointerException.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// An intent with a component is compared by class name and one without by its data string,
		// so a link target is given as the URL string.
		assertEquals(expected instanceof Class ? ((Class<?>) expected).getName() : expected,
				intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString());
		return intent;
	}
}
