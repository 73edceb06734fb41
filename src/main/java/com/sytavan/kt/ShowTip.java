/*
 * Shows one of three tip images chosen by the "whichtip" extra, and opens the screen that tip
 * belongs to when the know button is tapped. onCreate copies that case's extras into fields and
 * the button listener passes them on, so both switches must keep the same case numbers.
 */
package com.sytavan.kt;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.hojy.hremotelib.MultiRemote;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.util.ActivityLauncher;
import com.sysatix.hremote.views.SuperActivity;
import com.yaokongqikfx.ll.R;

public class ShowTip  extends SuperActivity{
	private int deviceId = 0;
	private int rowId = 0;
	private int brandId = 0;
	/**
	 * Holds the "whitch" extra read in case 1 and sent back out under the same key.
	 */
	private int whichItem = 0;
	private int extraId = 0;
	private int saveFlag = 0;
	private int userId = 0;
	

	private int tipType;
	private ImageView tipImage;
	private Button knowButton;



	private MultiRemote remote;
	private String remoteName;

	private void setupKnowButton(){
		knowButton = (Button)findViewById(R.id.btn_know);
		knowButton.setOnClickListener(new ButtonClickListener());
	}

	class ButtonClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			ActivityLauncher launcher = null;
			switch(tipType){
				case 0:
					// Case 0 sets no launch mode, unlike cases 1 and 2, which use MODE_FORWARD.
					launcher = new ActivityLauncher(ShowTip.this, RemotePannelPairActivity.class);
					launcher.putExtra("did",deviceId);
					launcher.putExtra("uid",rowId);
					launcher.putExtra("bid",brandId);
					break;
				case 1:
					launcher = new ActivityLauncher(ShowTip.this, RemotePannelMainActivity.class);
					launcher.setMode(ActivityLauncher.MODE_FORWARD);
					launcher.putExtra("whitch",whichItem);
					launcher.putExtra("_id",rowId);
					launcher.putExtra("issave",saveFlag);
					launcher.putExtra("uid",userId);
					break;
				case 2:
					launcher = new ActivityLauncher(ShowTip.this, GestureActivity.class);
					launcher.setMode(ActivityLauncher.MODE_FORWARD);
					// Passes on the MultiRemote that case 2 read as a Serializable extra, together
					// with its name.
					launcher.putExtra("remote",remote);
					launcher.putExtra("remoteName",remoteName);
					break;			
			}
			launcher.start();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_tip);
		if (ContextWrap.getSettings().screenPORTRAIT == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		// Any other value, including the default -1 when the extra is absent, matches no case, so
		// the fields stay 0 and no tip image is shown.
		tipType = getIntent().getIntExtra("whichtip", -1);

		switch(tipType){
			case 0:
				// Case 0 reads its ids with -1 as the default, while case 1 uses 0.
				deviceId = getIntent().getIntExtra("did",-1);
				rowId = getIntent().getIntExtra("uid",-1);
				brandId = getIntent().getIntExtra("bid", -1);
				tipImage = (ImageView)findViewById(R.id.txt_tip6);
				tipImage.setVisibility(View.VISIBLE);
				break;
			case 1:
				whichItem = getIntent().getIntExtra("whitch",0);
				rowId = getIntent().getIntExtra("_id",0);
				// rowId and extraId both come from the "_id" extra.
				extraId = getIntent().getIntExtra("_id",0);
				saveFlag= getIntent().getIntExtra("issave",0);
				userId = getIntent().getIntExtra("uid",0);
				tipImage = (ImageView)findViewById(R.id.txt_tip4);
				tipImage.setVisibility(View.VISIBLE);
				break;
			case 2://手势页面
				Intent intent = getIntent();
				remote = (MultiRemote)intent.getSerializableExtra("remote");
				remoteName = intent.getStringExtra("remoteName");
				tipImage = (ImageView)findViewById(R.id.txt_tip5);
				tipImage.setVisibility(View.VISIBLE);
				break;
		}
		setupKnowButton();
	}
}
