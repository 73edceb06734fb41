/*
 * Runs a small TV remote panel bound to one user remote row. openPanel reads the database to pick
 * a state. A bound TV opens the setup dialog with power and volume keys; otherwise a dialog lists
 * the TV remotes (rows with did=1) or shows an empty message. Picking a list entry stores its _id
 * as tvid on the user's row and opens the setup dialog, while delete clears tvid and reopens the
 * panel. Key touches start a background thread that sends keyCode every 200 ms while longPressing
 * holds, so keyCode, sending and longPressing are shared between the UI thread and that sender.
 */
package com.sytavan.kt;

import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.hojy.hremotelib.MultiRemote;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.FilePathHelper;
import com.sysatix.hremote.data.sql.SqlHelper;
import com.sysatix.hremote.data.sql.model.Userremote;
import com.sysatix.hremote.util.ActivityLauncher;
import com.sysatix.hremote.util.FeedbackHelper;
import com.sysatix.hremote.util.RemoteConnection;
import com.sysatix.hremote.views.view.RemoteDialog;
import com.yaokongqikfx.ll.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmallPanel {
	private Context context;
	
	
	/**
	 * The _id of the user's row. It is set to userId only when getRemoteState finds that row, and
	 * the select and delete listeners use it to update that row.
	 */
	private int remoteId = 0;
	private int userId;
	/**
	 * The _id of the bound TV remote row; 0 means none.
	 */
	private int currentTvId = 0;
	
	private RemoteDialog dialog;
	private Button closeButton,addButton ;
	private RemoteConnection remoteController;
	private ListView listView = null;
	private TextView emptyText = null;
	private ArrayList<HashMap<String, Object>> items = null;    
	private List remotes = null;
	
	private MultiRemote remote;
    /**
     * The sender reads this on each pass, so a press during a running repeat changes what the loop
     * sends.
     */
    private short keyCode = 0;
	/**
	 * Keeps to one sender thread at a time; it is set before the thread starts and cleared by that
	 * thread when its loop ends.
	 */
	private volatile boolean sending = false;
	private volatile boolean longPressing = false;
	private boolean touching = false;
    
    // 绑定长按事件监听
    final View.OnLongClickListener longClickListener = new PanelLongClickListener();
    // 绑定触摸事件监听
    private View.OnTouchListener touchListener = new PanelTouchListener();
	
	/**
	 * userId is matched against _id of user remote rows and is passed on as uid when a remote is
	 * added.
	 */
	public SmallPanel(Context context, int id) {
		this.context = context;
		this.userId = id;
	}
	
	private void showRemoteList(int type) {
        dialog = new RemoteDialog(context, 2);
        dialog.setCanceledOnTouchOutside(true);
		dialog.show();	
		
		listView = (ListView) dialog.findViewById(R.id.tv_List);
		emptyText = (TextView) dialog.findViewById(R.id.tv_text);
		addButton = (Button)dialog.findViewById(R.id.tv_add);
		closeButton = (Button)dialog.findViewById(R.id.tv_close);
		closeButton.setOnClickListener(new CancelClickListener());	
		addButton.setVisibility(View.VISIBLE); //可见
		addButton.setOnClickListener(new AddClickListener());
		// 1：还没有电视遥控器
		if (type == 1) {
			listView.setVisibility(View.INVISIBLE);
			emptyText.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.INVISIBLE);
			// Positions in this list match the adapter rows, since items is built in the same
			// order; ItemClickListener relies on that.
			remotes = SqlHelper.readFromDb(Userremote.class,"did=1",null,null, "_id ASC");
	        
	        if (remotes != null && remotes.size()>0) {
	            HashMap<String, Object> map = null;
	            Userremote tvRemote = null;
				items = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < remotes.size(); i++) {
		            tvRemote = (Userremote) remotes.get(i);
		            String path = FilePathHelper.getAbsDirOf("/com.hojy.hremote/resource/device/icon");
	            	String imgurl = path + "/" + tvRemote.icon ;
	                map = new HashMap<String, Object>();
		            map.put("ItemImage", imgurl); //图标路径
		            map.put("ItemTitle", tvRemote.name); //遥控器名称
		            items.add(map);
	            }
	        }
	        SimpleAdapter listItemAdapter = new SimpleAdapter(context,items,
	            R.layout.comm_list_for_settv,
	            new String[] {"ItemImage","ItemTitle"},
	            new int[] {R.id.ItemImage,R.id.ItemTitle}
	        );
	        
	        listView.setAdapter(listItemAdapter);
	        listView.setOnItemClickListener(new ItemClickListener());
		}
	}
	class AddClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			List userList = SqlHelper.readFromDb(Userremote.class);
			// All rows are counted, so adding stops at ten: with 10 stored remotes the warning
			// shows, and with 9 the device list opens for this user.
			if (userList.size() > 9){
				showFullWarning();
			}else{
				dialog.dismiss();
		    	ActivityLauncher al = new ActivityLauncher(context,RemoteDeviceListActivity.class);
		    	al.setFlags(ActivityLauncher.OPTION_NORMAL);
		    	al.putExtra("uid", userId);
		    	al.start();
			}
	}
	}
	class CancelClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}
	class ItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			 Userremote chosenTv = (Userremote)remotes.get(position);
			 //更新userremote表中tvid
				List dbList =SqlHelper.readFromDb(Userremote.class,"_id=?",new String[]{String.valueOf(remoteId)},null,null);
				if(dbList != null && dbList.size() >0){
					Userremote userRow = (Userremote) dbList.get(0);
					userRow.tvid = chosenTv._id;
					currentTvId = chosenTv._id;
					List tList = new ArrayList();
					tList.add(userRow);
					try {
						// A failed update is only printed; currentTvId is already set, so the
						// dialog still drives the chosen TV for this session.
						SqlHelper.updateDb(tList);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				//根据选中可以显示控制界面
				dialog.dismiss();
				showSetupDialog();
		}
	}
	class DeleteClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			List list =SqlHelper.readFromDb(Userremote.class,"_id=?",new String[]{String.valueOf(remoteId)},null,null);
			if(list != null && list.size() >0)
			{
				Userremote userRow = (Userremote)list.get(0);
				userRow.tvid = 0;
				currentTvId = 0;
				List tList = new ArrayList();
				tList.add(userRow);
				try {
					SqlHelper.updateDb(tList);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
	        // Nulling remote makes later key presses send nothing, since onKeyPressed checks it.
	        if (remoteController != null) {
	            remoteController.release();
	            remoteController = null;
	            remote = null;
	            }
	        dialog.dismiss();
	        // Reopening rereads the database, so with tvid now 0 the panel falls back to the list.
	        openPanel();
		}
	}
	class CloseClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
			 if (remoteController != null) {
		           remoteController.release();
		            remoteController = null;
		            remote = null;
			 }
		}
	}
	/**
	 * Works only with the audio switch on: it plays feedback, attaches the long-click listener and
	 * maps the view id to a key code (power 0, volume up 2, down 3, mute 6). Other ids keep -1 and
	 * send nothing. With the switch off, an info dialog shows instead and no key is sent.
	 */
	private void onKeyPressed(View v) {
		int key = -1;
		touching = true;
		if (ContextWrap.getSettings().audioswitch) {
			FeedbackHelper.playFeedback();
	        v.setOnLongClickListener(longClickListener);
	        switch(v.getId()) {
	        	case R.id.tv_power: key = 0;  break;
	        	case R.id.tv_sounddown: key = 3; break;
	        	case R.id.tv_soundnone: key = 6; break;
	        	case R.id.tv_soundup: key = 2; break;
	        	default: break;
	        }
	        if (remote != null && key!=-1) {
	        	keyCode = (short) key;
	        	// If a sender is already running, only keyCode is updated and the running loop
	        	// sends it on its next pass.
	        	if (!sending) {
	        		sending = true;
	        		new Thread(new KeySender()).start();
	        	}
	        }
		} else {
			showAudioInfo();
			touching = false;
		}
	}
	
	class PanelTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                	onKeyPressed(v);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                	longPressing = false;
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                	// A cancelled press ends the repeat as a release does.
                	longPressing = false;
                    break;
                }
            }
            // Returning false lets the view go on with its own touch handling, which is what fires
            // the long click.
            return false;
        }
    }
	
	class PanelLongClickListener implements OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
        	// This is set before onKeyPressed so that the sender started here, or one still
        	// running, keeps looping. A tap sends once and its thread ends after 200 ms. A hold
        	// repeats every 200 ms until ACTION_UP or ACTION_CANCEL clears the flag.
        	longPressing = true;
            onKeyPressed(v);
        	return true;
        }
    }
	
	
    class KeySender implements Runnable {
    	int repeatCount = 0;
    	@Override
    	public void run() {
    		// The remote is taken once, so closing the panel mid-repeat (which nulls the field)
    		// leaves this loop its remote.
    		MultiRemote target = remote;
    		// The do-while sends at least once per thread, even for a tap released before the
    		// first pass ends.
    		do{
    			target.processKey(keyCode);
    			Log.i("SmallPanel", "sendkey!!!");
    			try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    		} while (longPressing);
    		// sending is cleared only after the loop ends, so presses during the loop never start
    		// a second thread.
    		sending = false;
    		touching = false;
    	}
    }

	
	
	private void showSetupDialog() {
		dialog =  new RemoteDialog(context, 3);
        dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		closeButton = (Button)dialog.findViewById(R.id.tv_close);
		// Kept final so the cancel listener below can reuse the same release-and-dismiss path.
		final CloseClickListener closeListener = new CloseClickListener();
		closeButton.setOnClickListener(closeListener);
		// Back or a touch outside cancels the dialog; the connection is released as close does.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				closeListener.onClick(closeButton);
			}
		});
		// The connection is built for currentTvId, so getRemoteState or a list pick must set it
		// first.
		remoteController = new RemoteConnection(currentTvId);
        if (remoteController != null) {
            remote = remoteController.getRemote(0);	
        }  
		Button deleteButton = (Button) dialog.findViewById(R.id.btn_del);
		deleteButton.setOnClickListener(new DeleteClickListener());
		
		dialog.findViewById(R.id.tv_power).setOnTouchListener(touchListener);
		dialog.findViewById(R.id.tv_soundnone).setOnTouchListener(touchListener);
		dialog.findViewById(R.id.tv_soundup).setOnTouchListener(touchListener);
		dialog.findViewById(R.id.tv_sounddown).setOnTouchListener(touchListener);
		String name = null;
		// The title comes from the TV remote's row; if no row is found, the layout's title stays.
		List tlist =SqlHelper.readFromDb(Userremote.class,"_id=?",new String[]{String.valueOf(currentTvId)},null,"_id ASC");
		if(tlist != null && tlist.size() > 0)
			name = ((Userremote) tlist.get(0)).name;
		if (name != null)
			((TextView)dialog.findViewById(R.id.title)).setText(name);
        
	}
	
	private void showAudioInfo() {
    	Builder builder = new Builder(getContext());
    	builder.setTitle(R.string.info);
    	builder.setMessage(R.string.audio_info);
    	builder.setPositiveButton(R.string.confirm, null);
    	builder.create().show();
    }
    
    private void showFullWarning() {
    	Builder builder = new Builder(context);
    	builder.setTitle(context.getString(R.string.info));
    	builder.setMessage(context.getString(R.string.remotefull));
    	builder.setNegativeButton(R.string.confirm, null);
    	builder.create().show();
    }
	
	// 3：已绑定电视；2：有可选的电视遥控器；1：没有电视遥控器
	private int getRemoteState() {
		// Looks up the user's row by userId; if it is missing, currentTvId keeps its earlier
		// value. For example, tvid 5 gives 3, tvid 0 with two did=1 rows gives 2, and tvid 0 with
		// no such rows gives 1.
		List userremotelist = SqlHelper.readFromDb(Userremote.class,"_id=?",new String[]{String.valueOf(userId)},null,"_id ASC");
		if (userremotelist != null && userremotelist.size() > 0) {
			currentTvId = ((Userremote) userremotelist.get(0)).tvid;
			remoteId = userId;
		}
		if (currentTvId != 0) { 
			return 3;
		} else {	
			List tvlist = SqlHelper.readFromDb(Userremote.class,"did=1",null,null,"_id ASC");	
			return tvlist!=null && tvlist.size() > 0 ? 2 : 1;
		}
	}
	
	public Context getContext() {
		return context;
	}

	public void openPanel() {
		int type = getRemoteState();
		// States 1 and 2 share the list dialog, which shows the empty message only for 1.
		switch(type) {
			case 1: 
			case 2: showRemoteList(type);
			break;
			
			case 3:  showSetupDialog();
		}
	}
	
	public void disconnect() {
		// Releases the connection opened by the setup dialog, leaving the field set.
		remoteController.release();
	}
}
