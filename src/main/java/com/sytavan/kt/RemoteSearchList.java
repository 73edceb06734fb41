/*
 * Lists the remote models for one brand and device as autocomplete suggestions, then opens the
 * pairing screen for the model the user picks. onCreate reads the brand and device ids from the
 * intent. showTitle builds the header from their database rows, and loadModelList fills the
 * suggestions. The item listener maps the picked name back to a Model through the shared
 * modelList. The activity is registered in ActivityStack from onCreate until onDestroy.
 */
package com.sytavan.kt;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Base;
import com.sysatix.hremote.data.sql.model.Brand;
import com.sysatix.hremote.data.sql.model.Device;
import com.sysatix.hremote.data.sql.model.Model;
import com.sysatix.hremote.util.ActivityLauncher;
import com.sysatix.hremote.views.ActivityStack;
import com.sysatix.hremote.views.SuperActivity;
import com.sysatix.hremote.views.view.MyAutoCompleteTextView;
import com.yaokongqikfx.ll.R;

import java.util.ArrayList;
import java.util.List;

public class RemoteSearchList extends SuperActivity {
	private int deviceId = 0;
	private int brandId = 0;
	private TextView titleView;
	/**
	 * Models found for the current device and brand; the click listener reads it, so it is filled
	 * in onCreate before any suggestion can be tapped.
	 */
	private List modelList;


	/**
	 * Fills the suggestion list with the models' names; typing filters it, so a tapped entry is
	 * found in modelList by its name.
	 */
	private void loadModelList(){
		modelList = Model.findModelfromRemoteinfo(deviceId,brandId);
		ArrayList<String> modelNames = new ArrayList<String>();
		if(modelList.size()>0){
			for(int i=0;i<modelList.size();i++){
				modelNames.add(((Model)modelList.get(i)).model);
			}
		}else{
			// Placeholder entry when no models exist; tapping it does nothing because the click
			// listener first checks that modelList is not empty.
			modelNames.add("no list");
		}
		MyAutoCompleteTextView autoCompleteTextView =
				(MyAutoCompleteTextView) findViewById(R.id.autoCompleteTextView1);
		autoCompleteTextView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_expandable_list_item_1,modelNames));
		autoCompleteTextView.setOnItemClickListener(new ItemClickListener());

	}

	private void showTitle(int brandId,int deviceId){
		String btitle = null;
		String dtitle = "";
		List<Base> devices = SqlHelper.readFromDb(Device.class,
				"did=?",
				new String[]{String.valueOf(deviceId)},
				null,"did asc");
		// Device title stays empty when no row matches the id.
		if(devices!=null && devices.size()>0){
			dtitle = ((Device) devices.get(0)).name;
		}
		List<Base> brands = SqlHelper.readFromDb(Brand.class,
				"bid=?",
				new String[]{String.valueOf(brandId)},
				null,"bid asc");
		if(brands!=null && brands.size()>0){
			btitle = ((Brand) brands.get(0)).name;
			// Brand name, device name and the model_list string are joined with no separator; e.g.
			// brand "A" and device "B" give "AB" followed by that string.
			btitle = btitle+dtitle+getString(R.string.model_list);
		}else{
			// Without a brand row the title is only the device name, which stays empty if no
			// device row matched.
			btitle = dtitle;
		}
		titleView.setText(btitle);
	}

	class ItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			if(modelList.size()>0){
				Object picked = parent.getItemAtPosition(position);
				Model model = null;
				// The first model whose name equals the picked text wins, so with duplicate names
				// the earliest one in modelList is used.
				for(int i=0;i<modelList.size();i++){
					if(((Model)modelList.get(i)).model.equals(picked)){
						model = (Model)modelList.get(i);
						break;
					}
				}
				ActivityLauncher launcher = new ActivityLauncher(RemoteSearchList.this, RemotePannelPairActivity.class);
				launcher.setMode(ActivityLauncher.MODE_FORWARD);
				launcher.putExtra("rid",model.rid);
				// Brand and device ids are passed on unchanged from this activity's own intent.
				launcher.putExtra("bid",brandId);
				launcher.putExtra("did", deviceId);
				launcher.putExtra("input_switch", 2);
				launcher.start();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);
		if (ContextWrap.getSettings().screenPORTRAIT == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		ActivityStack.getInstance().activities.add(this);
		titleView = (TextView) findViewById(R.id.title);
		// Both ids default to 0 when the intent lacks them; they are set before showTitle and
		// loadModelList, which query by them.
		brandId = getIntent().getIntExtra("bid", 0);
		deviceId = getIntent().getIntExtra("did", 0);
		showTitle(brandId,deviceId);
		loadModelList();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the add in onCreate, so ActivityStack holds this instance only while it is
		// alive.
		ActivityStack.getInstance().activities.remove(this);
	}

	public void onClicked(View v) {
		if (v.getId() == R.id.back) {
			ActivityLauncher launcher = new ActivityLauncher(RemoteSearchList.this, RemotePannelPairActivity.class);
			// Returns to the pairing screen below (clear top), carrying the same brand and device ids.
			launcher.setFlags(ActivityLauncher.FLAG_CLEAR_TOP);
			launcher.putExtra("bid", brandId);
			launcher.putExtra("did", deviceId);
			launcher.start();
		}
	}
}
