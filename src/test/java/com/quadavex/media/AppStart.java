package com.quadavex.media;

import android.view.ViewGroup;
import android.widget.TextView;

import com.nortera.www.AppTestBase;
import com.quadavex.media.base.adapter.ViewPagerAdapter;
import com.quadavex.media.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start program (mvn -B test -Dtest=AppStart): the launcher's main screen against the API server stand-in. */
public class AppStart extends AppTestBase {

	/** Starts MainActivity and prints the nav items, the selected one and the current page. */
	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.navBarRoot.getChildCount() > 0 && main.viewPager.getChildCount() > 0);
		StringBuilder out = new StringBuilder("Nav:");
		String selected = "";
		for (int i = 0; i < main.navBarRoot.getChildCount(); i++) {
			TextView name = (TextView) ((ViewGroup) main.navBarRoot.getChildAt(i)).getChildAt(1);
			out.append(' ').append(name.getText());
			if (name.isSelected()) selected = name.getText().toString();
		}
		int current = main.viewPager.getCurrentItem();
		TextView page = (TextView) ((ViewPagerAdapter) main.viewPager.getAdapter()).getItem(current).getView();
		System.out.println(out + "\nSelected: " + selected + "\nPage " + current + ": " + page.getText());
	}
}
