/*
 * Hosts the main screen: a menu fragment and a content fragment that menu clicks swap, starting on
 * RemoteListFragment. After each swap a short background thread signals the main-thread handler to
 * call showMenu. A GlobalVar.GET_MESSAGE broadcast updates the menu badge and the content
 * fragment's menu prompt. Exiting with back needs two presses within two seconds; it finishes
 * every activity in ActivityStack and kills the process, while the menu key calls toggleMenu.
 */
package com.sytavan.kt;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.umeng.analytics.MobclickAgent;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.GlobalVar;
import com.sysatix.hremote.system.RotationHelper;
import com.sysatix.hremote.util.FeedbackHelper;
import com.sysatix.hremote.views.ActivityStack;
import com.sysatix.hremote.views.BaseActivity;
import com.sysatix.hremote.views.remote.RemoteFragment;
import com.yaokongqikfx.ll.R;

public class RemoteMainFragmentActivity extends BaseActivity implements View.OnClickListener {

    RemoteMenuFragment  menuFragment = null;
    RemoteFragment contentFragment = null;
    private MessageReceiver receiver;
    private String currentFragmentTag = "";
    /**
     * Static, so the dialog check in initFragments runs at most once per process even if the
     * activity is recreated.
     */
    private static boolean firstLaunch = true;
    ImageView adIcon;
    Context context;
    ActivityStack activityStack;
    /**
     * Time of the last back press that showed the exit toast; with 0 the first press always shows
     * it.
     */
    private long lastBackPressTime = 0;
    
    private final static int ID_TO_MENU = 0x00;

    /**
     * Built with the activity on the main thread, so messages sent from DelayedDispatchThread are
     * handled there.
     */
    private final Handler handler = new MessageHandler();

    public RemoteMainFragmentActivity() {
        super(R.string.about);
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        
        // Here only a screenPORTRAIT of -1 selects reverse portrait.
        if (ContextWrap.getSettings().screenPORTRAIT == -1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }

        
        activityStack = ActivityStack.getInstance();
        // Registered so that the double back press can finish it with the others; onDestroy
        // removes it.
        activityStack.activities.add(this);
        
        
        initFragments();
        // Lives from here until onDestroy, which unregisters it.
        receiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalVar.GET_MESSAGE);
        registerReceiver(receiver, filter);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public void onStart() {
        super.onStart();

        try {
            // If the menu fragment has no view yet, getView() returns null and the exception is
            // caught and printed, leaving these items without this listener.
            menuFragment.getView().findViewById(R.id.remotelist_menu).setOnClickListener(this);
            menuFragment.getView().findViewById(R.id.setting_menu).setOnClickListener(this);
            menuFragment.getView().findViewById(R.id.about_menu).setOnClickListener(this);
            menuFragment.getView().findViewById(R.id.usehelp).setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (GlobalVar.useUmeng)
            MobclickAgent.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        if (GlobalVar.useUmeng)
            MobclickAgent.onResume(this);
        if(adIcon != null && adIcon.getVisibility() == View.VISIBLE){
            MobclickAgent.onEvent(context, "icon_ad_show");
        }
    }
    // 判断Fragment是否需要切换
    private boolean isFragmentChanged(Class<? extends Fragment> fragmentClass) {
        // True when nothing is found under currentFragmentTag or the fragment found is of another
        // class.
        Fragment f = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
        boolean ret = true;
        if (f != null) {
            if (f.getClass().equals(fragmentClass))
                ret = false;
        }
        return ret;
    }

    // 切换Fragment
    private void switchFragment(Class<? extends RemoteFragment> fragmentClass) {
        // newInstance() needs a public no-argument constructor; the fragment is tagged with its
        // class name for the next check. Picking the screen already shown only calls showMenu.
        if(isFragmentChanged(fragmentClass)) {
                currentFragmentTag = fragmentClass.getName();
                try {
                    contentFragment = fragmentClass.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.content_frame, contentFragment, currentFragmentTag);
            fragmentTransaction.commit();
            
            // showMenu runs from the handler after the thread's 10 ms sleep, not directly after
            // commit().
            DelayedDispatchThread thread = new DelayedDispatchThread();
            thread.start();
        } else {
            showMenu();
        }
    }

    /**
     * 延时转向处理线程
     */
    class DelayedDispatchThread extends Thread
    {
        @Override
        public void run() 
        {
            try {
                this.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(ID_TO_MENU);
        }
    }

    class MessageHandler extends Handler
    {
        @Override
        public void dispatchMessage(Message msg) 
        {
            // dispatchMessage is overridden, so every message lands here; only ID_TO_MENU acts.
            switch (msg.what) 
            {
                case ID_TO_MENU:
                    showMenu();
                    break;
            }
        }
    }

    class MessageReceiver extends BroadcastReceiver{  

        @Override  
        public void onReceive(Context context, Intent intent) { 
            // A missing msgCount extra reads as 0.
            menuFragment.setBadgeCount(intent.getExtras().getInt("msgCount"));
            contentFragment.setMenuPrompt(true);

        }  
    }
    // 显示对话框
    private void showInfoDialog() {
        // The positive button stores the never-show flag; the negative one only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.info);
        builder.setMessage(R.string.isdobi);
        builder.setPositiveButton(R.string.nevershow,new NeverShowListener());
        builder.setNegativeButton(R.string.confirm, null);
        builder.create().show();
    }
    // Fragment初始化代码
    private void initFragments() {
        // Fragments are created only while null. The dialog needs a dobi value of 0, the first
        // call in this process and FeedbackHelper.shouldShowDobi().
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (menuFragment == null) 
            menuFragment = new RemoteMenuFragment();
        // 设置Fragment默认进入界面
        if (contentFragment == null)
            contentFragment = new RemoteListFragment();
        fragmentTransaction.replace(R.id.menu_frame, menuFragment);
        fragmentTransaction.replace(R.id.content_frame, contentFragment);
        fragmentTransaction.commit();
        // dobi 实现及显示机制
        if(isDobiNeeded() && firstLaunch){
            firstLaunch = false;
            if(FeedbackHelper.shouldShowDobi())
                showInfoDialog();
        }
        
    }
    /**
     * 不显示dobi间隔的按钮监听器
     */
    class NeverShowListener implements DialogInterface.OnClickListener 
    {
        @Override
        public void onClick(DialogInterface dialog, int which) 
        {
            saveDobiFlag(true);
        }
    }

    /**
     * dobi有关函数
     */
    private boolean isDobiNeeded(){
        // Uses the same isFirstStart preferences file as GestureActivity; a missing dobi key
        // counts as 0.
        SharedPreferences sp = getSharedPreferences("isFirstStart",  Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int dobi = sp.getInt("dobi", 0);
        if(dobi == 0)
            return true;
        else
            return false;
    }
    /**
     * Writes 1 for true and 0 for false; commit() saves synchronously.
     */
    private void saveDobiFlag(boolean flag){
        SharedPreferences sp = getSharedPreferences("isFirstStart",  Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if(flag)
            editor.putInt("dobi", 1);
        else
            editor.putInt("dobi", 0);
        editor.commit();
    }
    
    // Menu响应代码
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.remotelist_menu:
            switchFragment(RemoteListFragment.class);
            break;
        case R.id.setting_menu:
            switchFragment(RemoteSettingFragment.class);
            break;
        case R.id.usehelp:
        	switchFragment(HelpFragment.class);
        	break;
        case R.id.about_menu:
            switchFragment(AboutFragment.class);
            break;
        }
    }
	@Override
	public void onDestroy() {
		super.onDestroy();
		activityStack.activities.remove(this);
		unregisterReceiver(receiver);
	}
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press more than 2000 ms after the last toast shows the toast again and restarts
        // the window. Example: toast at 10000 ms, then a press at 11500 exits, while a press at
        // 12500 would show the toast again.
        boolean ret = false;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        String listFragment = "RemoteListFragment";
        // The cast below is guarded by this simple-name comparison.
        String fragmentName = contentFragment.getClass().getSimpleName();
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			Toast.makeText(getApplicationContext(), R.string.onemoretoexit, Toast.LENGTH_SHORT)
					.show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
            if(fragmentName.equals(listFragment))
                ((RemoteListFragment) contentFragment).saveSortOrder(true);
			for(int i = 0; i < activityStack.activities.size(); i ++){
				if(activityStack.activities.get(i) != null)
				    activityStack.activities.get(i).finish();
			}

    	   
    	    // A rotationstatus of 0 calls RotationHelper with 0 and then stores 1; a failed store
    	    // is only printed.
    	    if (ContextWrap.getSettings().rotationstatus == 0) {
				RotationHelper.setRotationStatus(this, 0);

				try {
					ContextWrap.updateSetting("rotationstatus", 1);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); 

			audioManager.setMode(AudioManager.MODE_NORMAL);

            // Killing the process ends it at once, so every step above must come first.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
            // Back is consumed both when it shows the toast and when it exits.
            ret = true;
        }else if(keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMenu();
            ret = true;
        }else
        ret = super.onKeyDown(keyCode, event);
        return ret;
    }
}
