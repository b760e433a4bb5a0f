/*
 * Robolectric tests of AdDemoActivity's banner toggle and interstitial button, driven by clicks
 * and checked through the text of the views and dialogs they produce. find() and text() walk the
 * view tree depth-first.
 */
package com.ralnevio.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralnevio.richread.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdDemoActivityTest {

	/**
	 * A field initializer, so JUnit builds a fresh, fully set-up activity for each test method.
	 */
	final AdDemoActivity activity = Robolectric.buildActivity(AdDemoActivity.class).setup().get();

	@Test
	public void bannerToggleShowsTheTypedPlacementInItsContainerAndDestroysIt() {
		activity.bannerPlacementInput.setText("banner-7");
		ViewGroup container = (ViewGroup) activity.findViewById(R.string.com_facebook_like_button_not_liked);
		// The first ToggleButton in depth-first order; the test assumes it is the banner toggle.
		View toggle = find(activity.getWindow().getDecorView(), ToggleButton.class);

		toggle.performClick();
		assertEquals(1, container.getChildCount());
		assertTrue(text(container).contains("Banner ad banner-7"));

		toggle.performClick();
		assertEquals(0, container.getChildCount());
		assertNull(activity.bannerAd);
	}

	@Test
	public void interstitialButtonShowsTheTypedOrTheDefaultPlacement() {
		View button = find(activity.getWindow().getDecorView(), Button.class);
		button.performClick();
		// With the placement input left empty, the dialog shows the default placement id.
		assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Interstitial ad YOUR_INTERSTITIAL_PLACEMENT_ID"));

		activity.interstitialPlacementInput.setText("inter-3");
		button.performClick();
		assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Interstitial ad inter-3"));
	}

	static View find(View view, Class<?> type) {
		// Exact class match, so subclasses of the type are not found.
		if (view.getClass() == type) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static String text(View view) {
		// Each TextView contributes its text plus a newline, so contains() checks can match
		// anywhere in the whole tree.
		String text = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += text(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}
}
