/*
 * Backs the tutorial pager. getCount ties the number of pages to the TIPS array, and each page is
 * a new TipFragment that carries one string resource id in its arguments.
 */
package es.ixvaro.bubbles.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.ixvaro.bubbles.R;

/**
 * Tutorial of DrawingHeads: one page a tip, as many as the page indicator has circles.
 */
public class DrawingHeadsHelpViewPagerAdapter extends FragmentPagerAdapter {

	private static final int[] TIPS = { R.string.headsTip1, R.string.headsTip2, R.string.headsTip3 };

	public DrawingHeadsHelpViewPagerAdapter(Context context, FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public Fragment getItem(int position) {
		TipFragment tip = new TipFragment();
		Bundle arguments = new Bundle();
		// The id travels in the arguments Bundle rather than a field, because the system recreates
		// fragments through the no-argument constructor and restores only their arguments.
		arguments.putInt("tip", TIPS[position]);
		tip.setArguments(arguments);
		return tip;
	}

	@Override
	public int getCount() {
		return TIPS.length;
	}

	/**
	 * Shows the text of one tip.
	 */
	public static class TipFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView text = new TextView(getActivity());
			// setText(int) takes a resource id, so this shows the tip's text rather than the
			// number.
			text.setText(getArguments().getInt("tip"));
			return text;
		}
	}
}
