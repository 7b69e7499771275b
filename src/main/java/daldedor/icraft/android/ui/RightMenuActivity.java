/*
 * Shows a full-screen side menu built from a RightMenuView. Menu entries 0, 1 and 2 open the
 * notice, help and settings screens, and each first finishes the menu, then starts its target.
 * Closing always goes through the view: the back key asks the view to close, and the view's close
 * action is mFinishHandler, which finishes the activity.
 */
package daldedor.icraft.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import daldedor.icraft.android.R;
import daldedor.icraft.android.ui.element.RightMenuView;

public class RightMenuActivity extends Activity 
{
	
	/**
	 * Same values as ResultViewActivity's; here only the request code is used, for starting the
	 * target screens.
	 */
	public static final int REQUEST_PROCESS_FINISH = 1000;
	public static final int RESULT_GO_HOME = 1001;
	public static final int RESULT_APP_FINISH = 1002;
	
	private RightMenuView mRightMenuView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_activity_rightmenu);

		initMenu();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_BACK:
				// Back is routed through the menu view's close action; the activity then finishes
				// through mFinishHandler.
				mRightMenuView.colseMenuPage();
				// Returning true stops the default back handling, so the activity closes only when
				// the view signals it.
				return true;
  		}
	  return super.onKeyDown(keyCode, event);
	}
	
	// 이벤트 핸들러
    Handler mFinishHandler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            // Any message finishes the menu, whatever its contents, and plays the fade-out.
            finish();
            overridePendingTransition(R.anim.fade_out, R.anim.hold_out);
        }
    };
	
	private void initMenu()
	{
		mRightMenuView = (RightMenuView) findViewById(R.id.c_rightMenuView);
		// The view must get the handler before back is pressed, since back closes only through it.
		mRightMenuView.setCloseAction(mFinishHandler);
		
		mRightMenuView.setMenuAction(0, new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				goNoticeActivity();
			}
		});
		
		mRightMenuView.setMenuAction(1, new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				goHelpActivity();
			}
		});
		
		mRightMenuView.setMenuAction(2, new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				goSettingActivity();
			}
		});
		
		
	}
	
	private void goHelpActivity()
	{
		// The menu finishes before the target starts, so closing the target does not return to the
		// menu.
		finish();
		Intent i = new Intent(RightMenuActivity.this, HelpActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(i, REQUEST_PROCESS_FINISH);		
		
	}

	private void goNoticeActivity()
	{
		finish();
		Intent i = new Intent(RightMenuActivity.this, NoticeActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(i, REQUEST_PROCESS_FINISH);		
		
	}
	
	private void goSettingActivity()
	{
		finish();
		Intent i = new Intent(RightMenuActivity.this, SettingActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(i, REQUEST_PROCESS_FINISH);		
	}
}
