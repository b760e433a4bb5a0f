/*
 * Prints what the home screen shows instead of asserting it, with waits placed in a fixed order.
 * StubServer is started and NewHomePage is built with setup, and the radio-group tabs are read at
 * once. The test then waits for the pager's first page to have a view, and after that for its news
 * list to hold more than two rows. Only then are the channel titles and news rows read.
 */
package com.ralnevio.richread;

import static com.ralnevio.TestSupport.await;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralnevio.richread.activity.NewHomePage;
import com.ralnevio.richread.data.NewsData;
import com.ralnevio.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Start of the reader app: the stand-in server runs, NewHomePage opens under Robolectric with the
 * app's RichReader, and what the home screen shows is printed: the tabs, the channels and the
 * first titles of the channel shown.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		StubServer.start();
		NewHomePage home = Robolectric.buildActivity(NewHomePage.class).setup().get();
		RadioGroup tabs = (RadioGroup) home.findViewById(R.id.home_page_radio_group);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < tabs.getChildCount(); i++) {
			RadioButton tab = (RadioButton) tabs.getChildAt(i);
			// A checked tab gets " (shown)" appended to its text, so the printed list marks the
			// selected tab.
			names.add(tab.getText() + (tab.isChecked() ? " (shown)" : ""));
		}
		final ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
		// The list is looked up through getItem(0)'s view, so this wait needs both a set adapter
		// and a fragment whose view exists; otherwise the next line would throw
		// NullPointerException.
		await("the channels", () -> pager.getAdapter() != null
				&& ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView() != null);
		final ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView()
				.findViewById(R.id.news_list);
		// This count comes from a HeaderViewListAdapter and includes any header and footer rows,
		// so the loop at the end counts the wrapped adapter instead.
		await("the news", () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		List<String> channels = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			channels.add(pager.getAdapter().getPageTitle(i).toString());
		}
		System.out.println("== NewHomePage ==");
		System.out.println("score: " + ((android.widget.TextView) home.findViewById(R.id.home_menu)).getText());
		System.out.println("tabs: " + names);
		System.out.println("channels: " + channels);
		System.out.println("first news of " + channels.get(pager.getCurrentItem()) + ":");
		HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
		// Math.min caps the print at five rows and stops sooner on a shorter list: with 3 wrapped
		// items, 3 rows are printed.
		for (int i = 0; i < Math.min(5, rows.getWrappedAdapter().getCount()); i++) {
			NewsData news = (NewsData) rows.getWrappedAdapter().getItem(i);
			System.out.println("  " + news.title + " (" + news.sname + ")");
		}
	}
}
