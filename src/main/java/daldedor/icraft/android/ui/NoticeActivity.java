/*
 * Shows a paged list of notices fetched from the server and opens a detail screen for a tapped
 * row. onCreate builds the title bar and list view, then starts NoticeListTask. The task fills a
 * request with the device id, page and count, sends it, and parses the reply into
 * mNoticelistRespData on a worker thread. Back on the main thread it hides the progress view and,
 * depending on the result code, binds the list, opens the market, or shows the error and finishes.
 * The detail screen receives the whole parsed list plus the tapped position, and an app-finish
 * signal from the right menu is passed back up through this screen.
 */
package daldedor.icraft.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import daldedor.icraft.android.R;
import daldedor.icraft.android.http.ServiceClient;
import daldedor.icraft.android.http.ServiceClient_HTTPDEV;
import daldedor.icraft.android.http.data.req.NoticeListRequestInfo;
import daldedor.icraft.android.http.data.resp.NoticeListResponseData;
import daldedor.icraft.android.http.data.resp.NoticeListResponseItem;
import daldedor.icraft.android.http.data.resp.ResultValue;
import daldedor.icraft.android.utill.DLog;
import daldedor.icraft.android.utill.Funcs;
import daldedor.icraft.android.utill.Installation;
import daldedor.icraft.android.utill.Vars;

import java.util.ArrayList;

public class NoticeActivity extends Activity {
	
	/**
	 * Tag under which the raw server reply is logged.
	 */
	private static final String TAG = NoticeActivity.class.getSimpleName();
	
	/**
	 * Request code used when the right menu is opened for a result; onActivityResult only reacts
	 * to this code.
	 */
	public static final int REQUEST_PROCESS_FINISH = 1000;
	/**
	 * Value of the "finish_mode" extra; it is also the default when a result intent lacks that
	 * extra.
	 */
	public static final int RESULT_GO_HOME = 1001;
	/**
	 * Value of the "finish_mode" extra that makes this screen finish and hand the same mode to its
	 * own caller.
	 */
	public static final int RESULT_APP_FINISH = 1002;
	
	private TextView txt_common_title;
	private ImageButton mBtnBack;
	private ImageButton mBtnRight;
	private LinearLayout ll_progress;
	
	private ListView mLv_noticeList;
	private NoticeListAdapter mNoticelistAdapter;
	/**
	 * Overwritten in initUI with the device locale's language code, so this value only holds until
	 * then.
	 */
	private String mStrLanguage = "kr";
	
	private NoticeListRequestInfo noticelistInfo = null;
	/**
	 * Stays null until doInBackground parses a reply; onPostExecute finishes the screen if it is
	 * still null, e.g. after a null or timed-out response.
	 */
	private NoticeListResponseData mNoticelistRespData = null;
	
	private int totalCount;
    private int visiblePos;
    /**
     * Page number sent with each request, starting at 1.
     */
    private int currentPage = 1;
    private int totalPage;
	/**
	 * Number of notices requested per page.
	 */
	private int count = 10;  
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		initUI();
		// The fetch runs once per creation, and the list view has no adapter until it completes.
		new NoticeListTask().execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int finish_mode = RESULT_GO_HOME;
		
		switch (requestCode) {
		
			case REQUEST_PROCESS_FINISH:
				if (data != null) {
					finish_mode = data.getIntExtra("finish_mode", RESULT_GO_HOME);

					// Only RESULT_APP_FINISH triggers an action: it writes the same mode into this
					// screen's result and finishes, so the caller can keep unwinding. Any other
					// mode, or a null data intent, leaves this screen open.
					switch (finish_mode) {
						case RESULT_APP_FINISH:
							Intent intent = getIntent();
							intent.putExtra("finish_mode", RESULT_APP_FINISH);
							setResult(RESULT_OK, intent);
							finish();
							break;
					}
				} 
				break;
		}
	}
	
	private void initTitleBar() {
		
		// The title widgets are looked up inside the shared top-area layout, so these ids must
		// exist under ll_root_top_area.
		txt_common_title = (TextView)((LinearLayout)findViewById(R.id.ll_root_top_area)).findViewById(R.id.txt_common_title);
		mBtnBack = (ImageButton)((LinearLayout)findViewById(R.id.ll_root_top_area)).findViewById(R.id.iBtn_left_back);
		mBtnRight = (ImageButton)((LinearLayout)findViewById(R.id.ll_root_top_area)).findViewById(R.id.iBtn_right_menu);
		
		View.OnClickListener onClickTitle = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 if (v.getId() == R.id.iBtn_right_menu) {
					 goRightMenuActivity();
				 } else if (v.getId() == R.id.iBtn_left_back) {
					 finish();
				 }
			}
		};
		
		txt_common_title.setText(getString(R.string.page_title_notice));
		txt_common_title.setVisibility(View.VISIBLE);
		((LinearLayout)findViewById(R.id.ll_root_top_area)).findViewById(R.id.ll_default_title_logo).setVisibility(View.GONE);
		
		mBtnBack.setOnClickListener(onClickTitle);
		mBtnRight.setOnClickListener(onClickTitle);
		// The right menu button is wired up but hidden; INVISIBLE keeps its space, so the title
		// does not shift.
		mBtnRight.setVisibility(View.INVISIBLE);
	}
	
	private void initUI() {
		initTitleBar();
		ll_progress = (LinearLayout)findViewById(R.id.ll_progress);
		mLv_noticeList = (ListView)findViewById(R.id.lv_noticeList);
		
		mLv_noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				goNotice_DetailActivity(position);
			}
		});
		
		// Two-letter language code of the locale, e.g. "ko"; the adapter compares it for every row
		// it draws.
		mStrLanguage = getResources().getConfiguration().locale.getLanguage();
	}
		
	private void goRightMenuActivity() {
		Intent i = new Intent(this, RightMenuActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the menu in the task instead of
		// stacking a new one.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(i, REQUEST_PROCESS_FINISH);
		overridePendingTransition(R.anim.fade_in, R.anim.hold_in);
	}
	
	private void goNotice_DetailActivity(int sel_pos) {
		Intent i = new Intent(this, Notice_DetailActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("select_pos", sel_pos);
		// The whole parsed list goes along with the position, so the detail screen can step
		// between notices without another fetch. This relies on mNoticelistRespData being set,
		// which holds once rows are shown.
		i.putParcelableArrayListExtra("notice_data", mNoticelistRespData.getNoticeList());
		startActivity(i);
	}
	
	private void loadListData() {
		// A new adapter is created on each call, wrapping the list held by the parsed response.
		mNoticelistAdapter = new NoticeListAdapter(this, mNoticelistRespData.getNoticeList());
		mLv_noticeList.setAdapter(mNoticelistAdapter);
		mLv_noticeList.invalidate();
	}
	
	protected class NoticeListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<NoticeListResponseItem> mNoticeList_data;
	
		public NoticeListAdapter(Context context, ArrayList<NoticeListResponseItem> tData) {
			mInflater = LayoutInflater.from(context);
			mNoticeList_data = tData;
		}
		
		@Override
		public int getCount() {
			// A null list shows as empty rows instead of throwing.
			return mNoticeList_data != null?mNoticeList_data.size():0;
		}

		@Override
		public NoticeListResponseItem getItem(int position) {
			return mNoticeList_data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, matching the position passed to
			// goNotice_DetailActivity.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			
			// Recycled rows reuse the holder stored in the view tag, so the child lookups run only
			// once per inflated row.
			if(convertView == null) {
				view = mInflater.inflate(R.layout.e_noticelist_item, parent, false);
			    holder = new ViewHolder();
			    holder.title = (TextView)view.findViewById(R.id.txtTitle);
			    holder.date = (TextView)view.findViewById(R.id.txtDate);
			    view.setTag(holder);
			} else {
				view = convertView;
			    holder = (ViewHolder)view.getTag();
			}
			
			NoticeListResponseItem noticeItem = mNoticeList_data.get(position); 
			
			// A Korean title is shown for "ko", a Chinese one for "zh", and the English title for
			// any other language; for example, "fr" shows getEnTitle().
			if (mStrLanguage.equals("ko") || mStrLanguage.equals("ko_KR"))
				holder.title.setText(noticeItem.getKrTitle());
			else if (mStrLanguage.equals("zh") || mStrLanguage.equals("zh_CN"))
				holder.title.setText(noticeItem.getZhTitle());
			else
				holder.title.setText(noticeItem.getEnTitle());
			
			holder.date.setText(noticeItem.getDatePublish());
			return view;
		}
		
		private class ViewHolder {
			public TextView title;
			public TextView date;
		}
	}
	
	private void setNoticeListInfo(int page, int count) {
		noticelistInfo = new NoticeListRequestInfo();
		
		// Every request carries the installation id, along with the page and count.
		noticelistInfo.setDeviceId(Installation.id(getBaseContext()));
		noticelistInfo.setCount(count);
		noticelistInfo.setPage(page);
		
	}
	
	private class NoticeListTask extends AsyncTask<String, Void, String> {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ll_progress.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(String... urls) {
				
				// The request is rebuilt on the worker thread from currentPage and count; on first
				// load that is page 1 with 10 items.
				setNoticeListInfo(currentPage, count);
				
				ServiceClient svc = new ServiceClient();
				ServiceClient_HTTPDEV svc_http = null;
				String response = "";
				
				// In debug mode the URL comes from the stored server-mode preference. TEST_PC uses
				// the ServiceClient_HTTPDEV client and any other mode uses ServiceClient, while
				// non-debug builds always use the fixed endpoint.
				if (Vars.DEV_DEBUG_MODE) {
					String url = Funcs.getServerUrl(Funcs.getPreference_ServerMode(NoticeActivity.this), "api/noticeList");
					
					if (Funcs.getPreference_ServerMode(NoticeActivity.this) == Vars._CONNECT_MODE.TEST_PC) {
						svc_http = new ServiceClient_HTTPDEV();
						response = svc_http.sendNoticeListInfo(url, noticelistInfo);
					} else {
						response = svc.sendNoticeListInfo(url, noticelistInfo);
					}
				} else {	
					response = svc.sendNoticeListInfo("https://api.service.example:443/api/noticeList", noticelistInfo);
				}
				
				DLog.e(TAG, "response = "+response);
				
				// A null response skips parsing. The timeout marker shows a message and finishes
				// without parsing. In both cases mNoticelistRespData stays null.
				if (response != null ) {					
					if (response.equals(ServiceClient.IS_TIME_OUT)) {
						Funcs.showServerErrorMsg(NoticeActivity.this, NoticeActivity.this.getString(R.string.no_response_from_the_server));
						NoticeActivity.this.finish();
					} else {
						mNoticelistRespData = new NoticeListResponseData();
						mNoticelistRespData.parseJSON(response);
					}
				}				
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				ll_progress.setVisibility(View.GONE);
				
				if (mNoticelistRespData == null) {
					finish();
					return;
				}
				
				ResultValue tResultValue = mNoticelistRespData.getResponseResult();
				
				// Codes 1000 through 1999 count as success, e.g. 1000 binds the list and 1999 does
				// too. Code 2114 opens the market. Anything else shows "code : msg", sets
				// "finish_flag" in the result and finishes.
				if (tResultValue.getCode() >= 1000
						&& tResultValue.getCode() < 2000) {
					loadListData();
				} else if (tResultValue != null && tResultValue.getCode() == 2114) {
					Funcs.goMarket(NoticeActivity.this);
				} else {
					Funcs.showServerErrorMsg(NoticeActivity.this, tResultValue.getCode()+" : "+tResultValue.getMsg());
					Intent intent = getIntent();
					intent.putExtra("finish_flag", true);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	
}
