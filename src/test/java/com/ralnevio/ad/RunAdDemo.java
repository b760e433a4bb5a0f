/*
 * Builds the demo activity through its whole lifecycle, then walks its content view tree
 * depth-first and prints one line per view.
 */
package com.ralnevio.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Start of the ad demo: opens AdDemoActivity under Robolectric, with the demo's own application
 * ChanceApplication, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChanceApplication.class)
public class RunAdDemo {

	@Test
	public void run() {
		AdDemoActivity activity = Robolectric.buildActivity(AdDemoActivity.class).setup().get();
		System.out.println("== AdDemoActivity ==");
		print(activity.findViewById(android.R.id.content), "");
	}

	/**
	 * Prints the view's simple class name at the given indent. For any TextView, including
	 * subclasses such as buttons, it adds the text and any hint. It then recurses into each child
	 * two spaces deeper.
	 */
	private static void print(View view, String indent) {
		String line = indent + view.getClass().getSimpleName();
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			line += " \"" + text.getText() + "\"" + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : "");
		}
		System.out.println(line);
		// The instanceof test sits in the loop condition, so for a plain View the loop ends before
		// the cast is reached.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
