/*
 * Shows the tutorial screen: an animated guide image, two HTML text bodies, a button that opens
 * the capture screen and a title-bar menu button. On creation it clears the image loader cache and
 * starts a background user action report. Unless notices were hidden within the last day, it also
 * starts a background notice fetch. NoticeTask fills noticeCnt and mTempNoticeItems through
 * handleNoticeResults and parseResult. Back on the UI thread it then shows the notices in a
 * dialog, shows the server's error message, or finishes the activity. Results from the capture and
 * menu screens come back under REQUEST_PROCESS_FINISH and can pass an app-finish request on to
 * this activity's caller.
 */
package daldedor.icraft.android.ui;

import ImageLoader.ImageLoader_2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import daldedor.icraft.android.R;
import daldedor.icraft.android.http.ServiceClient;
import daldedor.icraft.android.http.ServiceClient_HTTPDEV;
import daldedor.icraft.android.http.data.req.NoticeRequestInfo;
import daldedor.icraft.android.http.data.req.UserActionRequestInfo;
import daldedor.icraft.android.http.data.resp.NoticeResultInfo;
import daldedor.icraft.android.http.data.resp.ResultValue;
import daldedor.icraft.android.http.staticfield._RSESULT_CODE;
import daldedor.icraft.android.ui.element.BSExpandListDialog;
import daldedor.icraft.android.utill.AppPreferenceManager;
import daldedor.icraft.android.utill.DLog;
import daldedor.icraft.android.utill.Funcs;
import daldedor.icraft.android.utill.Installation;
import daldedor.icraft.android.utill.Vars;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;

public class TutorialActivity extends Activity
{

	/**
	 * Request code for both the capture and the right-menu screens, so onActivityResult treats
	 * their results alike.
	 */
	public static final int REQUEST_PROCESS_FINISH = 1000;
	/**
	 * Default finish_mode when a child result carries none; onActivityResult takes no action for
	 * it, so this screen stays open.
	 */
	public static final int RESULT_GO_HOME = 1001;
	/**
	 * finish_mode that makes this activity finish too and hand the same mode on to its own caller.
	 */
	public static final int RESULT_APP_FINISH = 1002;

	private static final String TAG = IntroActivity.class.getSimpleName();

	/**
	 * Runs once when the class loads, before any instance exists; if OpenCVLoader.initDebug cannot
	 * set up OpenCV, the native library is loaded directly by the name Core gives.
	 */
	static
	{
		if (!OpenCVLoader.initDebug())
		{
			System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
		}
	}

	// UI 
	private LinearLayout ll_progress; // Common progress layer
	private TextView txt_common_title; // 상단바 타이틀 텍스트
	private ImageButton mBtnBack; // 뒤로가기버튼
	private ImageButton mBtnRight;
	private LinearLayout mBtnGoCapture;
	private ImageView mIv_contents_view;
	private ScrollView mSv_contents;
	private TextView txt_tutorial_01;
	private TextView txt_tutorial_02;

	/**
	 * Count taken from the response's count field, written in NoticeTask.doInBackground and read
	 * in onPostExecute; it sizes mTempNoticeItems and decides whether the notice dialog appears.
	 */
	private int noticeCnt = 0;

	/**
	 * Assigned only when noticeCnt is above zero, and handed to the notice dialog.
	 */
	private ArrayList<NoticeResultInfo> mTempNoticeItems;
	/**
	 * Rebuilt by setUserActionInfo on the worker thread each time UserActionTask runs.
	 */
	private UserActionRequestInfo actionInfo;
	/**
	 * Rebuilt by setNoticeInfo on the worker thread each time NoticeTask runs.
	 */
	private NoticeRequestInfo noticeInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// initUI sets the content view, so it must run before the tasks start:
		// NoticeTask.onPreExecute runs synchronously inside execute and already needs ll_progress.
		initUI();
		ImageLoader_2 imageLoader = new ImageLoader_2(this);
		imageLoader.clearCache();

		new UserActionTask().execute();

		// The stored value is the time in milliseconds when the user ticked the dialog's box, or 0
		// if never set. Adding one day gives a rolling window: ticked at 10:00 on day 1 means no
		// fetch until after 10:00 on day 2, not until midnight.
		Date beforeToday = new Date(AppPreferenceManager.getDoNotShowingToday(TutorialActivity.this));

		Calendar cal = Calendar.getInstance();
		cal.setTime(beforeToday);
		cal.add(Calendar.DAY_OF_MONTH, 1);

		Date nowToday = new Date(System.currentTimeMillis());

		// Show notices unless they were hidden within the last day
		if (AppPreferenceManager.getDoNotShowingToday(TutorialActivity.this) == 0 || nowToday.after(cal.getTime()))
		{
			new NoticeTask().execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("HCI", "onActivityResult : " + requestCode);

		// Only REQUEST_PROCESS_FINISH is handled; a result with a null data intent leaves this
		// screen open.
		switch (requestCode)
		{
			case REQUEST_PROCESS_FINISH:
				if (data != null)
				{
					int finish_mode = data.getIntExtra("finish_mode", RESULT_GO_HOME);
					switch (finish_mode)
					{
						case RESULT_APP_FINISH:
							// Reuses this activity's own launch intent as the result, so the
							// caller receives finish_mode RESULT_APP_FINISH.
							Intent intent = getIntent();
							intent.putExtra("finish_mode", RESULT_APP_FINISH);
							setResult(Activity.RESULT_OK, intent);
							finish();

							break;
					}
				}
				break;
		}
	}

	private void initTitleBar()
	{
		// Each title-bar view is looked up inside the ll_root_top_area container rather than the
		// whole window.
		txt_common_title = (TextView) ((LinearLayout) findViewById(R.id.ll_root_top_area))
				.findViewById(R.id.txt_common_title);
		mBtnBack = (ImageButton) ((LinearLayout) findViewById(R.id.ll_root_top_area))
				.findViewById(R.id.iBtn_left_back);
		mBtnRight = (ImageButton) ((LinearLayout) findViewById(R.id.ll_root_top_area))
				.findViewById(R.id.iBtn_right_menu);

		View.OnClickListener onClickTitle = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (v.getId() == R.id.iBtn_right_menu)
				{
					goRightMenuActivity();
				}
				else if (v.getId() == R.id.iBtn_left_back)
				{
					finish();

				}
			}
		};

		// The back button is hidden and disabled on this screen, and the shared listener is
		// attached only to the right menu button.
		mBtnBack.setEnabled(false);
		mBtnBack.setVisibility(View.INVISIBLE);
		mBtnRight.setOnClickListener(onClickTitle);
	}

	private void initUI()
	{
		// setContentView comes first because initTitleBar and every lookup below read from this
		// layout.
		setContentView(R.layout.activity_tutorial_normal);
		initTitleBar();

		ll_progress = (LinearLayout) findViewById(R.id.ll_progress);

		mSv_contents = (ScrollView) findViewById(R.id.sv_contents);
		txt_tutorial_01 = (TextView) findViewById(R.id.txt_tutorial_01);
		txt_tutorial_02 = (TextView) findViewById(R.id.txt_tutorial_02);

		mBtnGoCapture = (LinearLayout) findViewById(R.id.btnGoCapture);
		// The image view's background must be an AnimationDrawable, since the next step casts it
		// and starts the animation.
		mIv_contents_view = (ImageView) findViewById(R.id.iv_contents_view);
		((AnimationDrawable) mIv_contents_view.getBackground()).start();

		txt_tutorial_01.setText(Html.fromHtml(getString(R.string.tutorial_body_01_html)));
		txt_tutorial_02.setText(Html.fromHtml(getString(R.string.tutorial_body_02_html)));

		// The scrollbar starts hidden; the touch listener and the navigation-key check below
		// switch on a fixed, non-fading one.
		mSv_contents.setVerticalScrollBarEnabled(false);
		mSv_contents.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				// On touch, the scrollbar is shown only when the scroll view is shorter than the
				// content area, that is, when there is more to scroll to. Returning false leaves
				// the touch to the scroll view as usual.
				if (mSv_contents.getHeight() < ((LinearLayout) findViewById(R.id.ll_root_contents_area)).getHeight())
				{
					mSv_contents.setVerticalScrollBarEnabled(true);
					mSv_contents.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
					mSv_contents.setScrollbarFadingEnabled(false);
				}
				return false;
			}
		});

		mBtnGoCapture.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				goCaptureActivity();

			}
		});

		// A device with neither a permanent menu key nor a back key gets the scrollbar from the
		// start, not on first touch.
		boolean hasMenuKey = ViewConfiguration.get(getApplicationContext()).hasPermanentMenuKey();

		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		if (!hasMenuKey && !hasBackKey)
		{
			mSv_contents.setVerticalScrollBarEnabled(true);
			mSv_contents.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
			mSv_contents.setScrollbarFadingEnabled(false);
		}
	}

	/**
	 * Called from NoticeTask.doInBackground, so the request is built on the worker thread just
	 * before it is sent.
	 */
	private void setNoticeInfo()
	{
		noticeInfo = new NoticeRequestInfo();
		noticeInfo.setDeviceId(Installation.id(getBaseContext()));
	}

	private void setUserActionInfo()
	{

		actionInfo = new UserActionRequestInfo();

		int type = 8;

		actionInfo.setDeviceId(Installation.id(getBaseContext()));
		actionInfo.setType(type);
	}

	/**
	 * Takes the first noticeCnt entries of the array, a count read from the response's count
	 * field, not from the array length. If the array is shorter, getJSONObject throws; the
	 * exception is logged and the list keeps the items added before it. With noticeCnt at 0 the
	 * list is left as it was.
	 */
	public void handleNoticeResults(JSONArray noticesJSON)
	{

		try
		{
			if (noticeCnt > 0)
			{
				mTempNoticeItems = new ArrayList<NoticeResultInfo>(noticeCnt);
				for (int x = 0; x < noticeCnt; x++)
				{
					mTempNoticeItems.add(parseResult(noticesJSON.getJSONObject(x)));
				}
			}
		}
		catch (JSONException e)
		{
			DLog.d(TAG, "JSON Response Exceptoin = " + e.toString());
		}

	}

	/**
	 * index and dtPublished are required, and each kr, en and zh block is read only when present
	 * and not null. Any JSONException, such as a language block without content, discards the
	 * partly filled object. A fresh empty one is returned instead, so the caller never receives
	 * null.
	 */
	public NoticeResultInfo parseResult(JSONObject json)
	{
		NoticeResultInfo info;

		try
		{
			info = new NoticeResultInfo(this);
			info.setIndex(json.getInt("index"));
			info.setPublishedDate(json.getString("dtPublished"));

			if (!json.isNull("kr"))
			{
				JSONObject kr_Lang = json.getJSONObject("kr");
				info.setTitleKr(kr_Lang.getString("title"));
				info.setContentKr(kr_Lang.getString("content"));
			}

			if (!json.isNull("en"))
			{
				JSONObject en_Lang = json.getJSONObject("en");
				info.setTitleEn(en_Lang.getString("title"));
				info.setContentEn(en_Lang.getString("content"));
			}

			if (!json.isNull("zh"))
			{
				JSONObject zh_Lang = json.getJSONObject("zh");
				info.setTitleZh(zh_Lang.getString("title"));
				info.setContentZh(zh_Lang.getString("content"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			info = new NoticeResultInfo(this);
		}

		return info;
	}

	private class NoticeTask extends AsyncTask<String, Void, SimpleAdapter>
	{
		/**
		 * Stays null unless a response parses far enough to read its result object; onPostExecute
		 * finishes the activity when it is null.
		 */
		ResultValue mResult;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Runs on the UI thread before the request, so the progress layer covers the screen
			// while notices load.
			ll_progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected SimpleAdapter doInBackground(String... urls)
		{
			setNoticeInfo();

			ServiceClient svc = new ServiceClient();

			String url;
			String response;

			// In debug mode the address comes from the saved server mode, and TEST_PC sends
			// through ServiceClient_HTTPDEV; otherwise the fixed service address is used with
			// ServiceClient.
			if (Vars.DEV_DEBUG_MODE == true)
			{
				url = Funcs.getServerUrl(Funcs.getPreference_ServerMode(TutorialActivity.this), "api/noticeNew");

				if (Funcs.getPreference_ServerMode(TutorialActivity.this) == Vars._CONNECT_MODE.TEST_PC)
				{
					ServiceClient_HTTPDEV svc_http = new ServiceClient_HTTPDEV();
					response = svc_http.sendNoticeInfo(url, noticeInfo);
				}
				else
				{
					response = svc.sendNoticeInfo(url, noticeInfo);
				}
			}
			else
			{
				url = "https://api.service.example:443/api/noticeNew";
				response = svc.sendNoticeInfo(url, noticeInfo);
			}

			DLog.d(TAG, "Notice DATA response = " + response);

			if (response != null)
			{
				// On a timeout the toast is posted to the UI thread and the activity finishes;
				// mResult stays null, so onPostExecute calls finish as well.
				if (response.equals(ServiceClient.IS_TIME_OUT))
				{
					showNoResponseFromTheServer();
					finish();
				}
				else
				{
					try
					{
						JSONObject responseJSON = new JSONObject(response);
						JSONObject resultObj = responseJSON.getJSONObject("result");

						mResult = new ResultValue();
						mResult.parseJSON(resultObj);

						// count is read before the notices array, so handleNoticeResults knows how
						// many entries to take.
						noticeCnt = responseJSON.getInt("count");

						handleNoticeResults(responseJSON.getJSONArray("notices"));
					}
					catch (JSONException e)
					{
						DLog.d(TAG, "JSON Response Exceptoin = " + e.toString());
					}
				}
			}
			else
			{
				// With no response mResult also stays null, so onPostExecute closes the screen.
				noticeCnt = 0;
			}
			// The adapter result is always null; onPostExecute works only from mResult and
			// noticeCnt.
			return null;
		}

		@Override
		protected void onPostExecute(SimpleAdapter adapter)
		{
			super.onPostExecute(adapter);

			// The progress layer is hidden on every outcome, before any branch below.
			ll_progress.setVisibility(View.GONE);

			if (mResult == null)
			{
				finish();
			}
			else
			{
				if (mResult.getCode() == _RSESULT_CODE.SUCCESS)
				{
					// A successful result with zero notices shows nothing and leaves the tutorial
					// on screen.
					if (noticeCnt > 0)
					{
						final BSExpandListDialog dialog = new BSExpandListDialog(TutorialActivity.this,
								mTempNoticeItems);
						dialog.setTitleText(getString(R.string.main_notice_popup_title));

						// The dialog can be closed only through OK, so the do-not-show choice is
						// always checked there.
						dialog.setCancelable(false);
						dialog.setOKButtonAction(getString(R.string.default_btn_ok), new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// Storing the current time starts the one-day window that onCreate
								// checks before fetching notices again.
								if (dialog.isCheckDoNotShowingToday())
									AppPreferenceManager.setDoNotShowingToday(TutorialActivity.this,
											System.currentTimeMillis());
								dialog.dismiss();
							}
						});

						dialog.show();
					}
				}
				else
				{
					AlertDialog dlg = new AlertDialog.Builder(TutorialActivity.this).create();
					dlg.setMessage(mResult.getMsg() + " (" + mResult.getCode() + ")");
					dlg.setCancelable(false);
					dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.default_btn_ok),
							new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// On a server error code, OK returns finish_flag true to the caller
							// through the launch intent and closes this screen.
							Intent intent = getIntent();
							intent.putExtra("finish_flag", true);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					});
					dlg.show();
				}
			}
		}
	}

	private void goRightMenuActivity()
	{
		Intent i = new Intent(TutorialActivity.this, RightMenuActivity.class);
		// If the target already runs in this task, the activities above it are cleared and that
		// instance receives the intent instead of a new one being created.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(i, TutorialActivity.REQUEST_PROCESS_FINISH);
		overridePendingTransition(R.anim.fade_in, R.anim.hold_in);
	}

	private void goCaptureActivity()
	{
		Intent i = new Intent(TutorialActivity.this, CaptureActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(i, REQUEST_PROCESS_FINISH);
	}

	private class UserActionTask extends AsyncTask<String, Void, String>
	{
		private ResultValue mResult;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Created on the UI thread before doInBackground runs, so parseJSON always has an
			// object to fill.
			mResult = new ResultValue();
		}

		@Override
		protected String doInBackground(String... urls)
		{
			String response;
			setUserActionInfo();

			ServiceClient svc = new ServiceClient();

			String url;
			if (Vars.DEV_DEBUG_MODE == true)
			{
				url = Funcs.getServerUrl(Funcs.getPreference_ServerMode(TutorialActivity.this), "api/action");

				if (Funcs.getPreference_ServerMode(TutorialActivity.this) == Vars._CONNECT_MODE.TEST_PC)
				{
					ServiceClient_HTTPDEV svc_http = new ServiceClient_HTTPDEV();
					response = svc_http.sendUserActionInfo(url, actionInfo);
				}
				else
				{
					response = svc.sendUserActionInfo(url, actionInfo);
				}
			}
			else
			{
				url = "https://api.service.example:443/api/action";
				response = svc.sendUserActionInfo(url, actionInfo);
			}

			DLog.d(TAG, "User Action DATA response = " + response);

			if (response != null)
			{
				// A timeout shows the toast and closes the screen, the same as in NoticeTask.
				if (response.equals(ServiceClient.IS_TIME_OUT))
				{
					showNoResponseFromTheServer();
					finish();
				}
				else
				{
					mResult.parseJSON(response);
				}
			}
			// onPostExecute only calls the base method, so the report's outcome does not change
			// the screen.
			return response;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

		}
	}

	/**
	 * Inflates one e_tutorial_page_layout per page and tints the first page green and the second
	 * blue.
	 */
	public class TutorialContentsAdapter extends PagerAdapter
	{

		private LayoutInflater mInflater;
		private ArrayList<Integer> resList;

		public TutorialContentsAdapter(Context c, ArrayList<Integer> resList)
		{
			mInflater = LayoutInflater.from(c);
			this.resList = resList;
		}

		@Override
		public int getCount()
		{
			// With no resource list the pager still has two pages, matching the two colours
			// instantiateItem sets.
			return resList != null ? resList.size() : 2;
		}

		@Override
		public Object instantiateItem(View pager, int position)
		{
			// Each page is inflated fresh and added at index 0 of the pager; destroyItem removes
			// that same view object.
			View v = mInflater.inflate(R.layout.e_tutorial_page_layout, null);
			if (position == 0)
			{
				((LinearLayout) v.findViewById(R.id.root_backgroud)).setBackgroundColor(Color.GREEN);
			}
			else if (position == 1)
			{
				((LinearLayout) v.findViewById(R.id.root_backgroud)).setBackgroundColor(Color.BLUE);
			}

			((ViewPager) pager).addView(v, 0);
			return v;
		}

		@Override
		public void destroyItem(View pager, int position, Object view)
		{
			((ViewPager) pager).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View pager, Object obj)
		{
			return pager == obj;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader)
		{
		}

		@Override
		public Parcelable saveState()
		{
			// No pager state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container)
		{
		}

		@Override
		public void finishUpdate(View container)
		{
		}

	}

	/**
	 * Called from doInBackground, which must not touch views, so the toast is posted to the UI
	 * thread.
	 */
	private void showNoResponseFromTheServer()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(TutorialActivity.this, R.string.no_response_from_the_server, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}
}
