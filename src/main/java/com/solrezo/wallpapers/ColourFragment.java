/*
 * Builds a centred text view whose background colour and "Fragment ID" label come from the
 * fragment's argument bundle. The fragment lifecycle runs onCreate before onCreateView, so both
 * fields are set before the view reads them.
 */
package com.solrezo.wallpapers;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class ColourFragment extends Fragment {

	private int colour, identifier;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		TextView fragmentView = new TextView(getActivity());
		fragmentView.setGravity(Gravity.CENTER);
		// The one-argument setTextSize takes scaled pixels, so the label scales with the user's
		// font setting.
		fragmentView.setTextSize(40);
		fragmentView.setTextColor(Color.BLACK);
		fragmentView.setBackgroundColor(colour);
		fragmentView.setText("Fragment ID: " + identifier);

		return fragmentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Deal with arguments
		Bundle args = this.getArguments();
		// The fragment must be created with arguments, because getArguments gives null when none
		// were set; a missing key reads as 0.
		colour = args.getInt("colour");
		identifier = args.getInt("identifier");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Placeholder state value
		outState.putBoolean("dummy", true);
	}
}
