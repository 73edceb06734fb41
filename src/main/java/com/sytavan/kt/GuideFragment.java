/*
 * Builds one guide page from a layout resource id passed in through the fragment arguments. If the
 * inflated layout has a start button, tapping it opens the main activity forward with an
 * update-check flag of 1.
 */
package com.sytavan.kt;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sysatix.hremote.util.ActivityLauncher;
import com.yaokongqikfx.ll.R;

public class GuideFragment extends Fragment {
	public int layoutId;
	public Button startButton;

	public static GuideFragment newInstance(int layoutId) {
		GuideFragment guide = new GuideFragment();
		// Also kept in the fragment arguments, which the system hands back to a fragment it
		// rebuilds after the activity is recreated.
		guide.layoutId = layoutId;
		Bundle args = new Bundle();
		args.putInt("layoutId", layoutId);
		guide.setArguments(args);
		return guide;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Read back from the arguments rather than the field, because a fragment the system
		// recreates has only its arguments set.
		layoutId = getArguments().getInt("layoutId");
		View view = inflater.inflate(layoutId, container, false);
		startButton = (Button) view.findViewById(R.id.btn_start);
		// Layouts without btn_start get no listener, so only pages that contain the button can
		// leave the guide.
		if(startButton!=null){
			startButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					ActivityLauncher launcher = new ActivityLauncher(getActivity(), RemoteMainFragmentActivity.class);
					launcher.setMode(ActivityLauncher.MODE_FORWARD);
					launcher.putExtra("updatecheck",1);
					launcher.start();
				}
			});
		}
		return view;
	}


}
