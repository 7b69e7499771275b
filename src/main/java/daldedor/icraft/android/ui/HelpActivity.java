/*
 * Shows the help (FAQ) list, with titles taken from the help_title_array string resource, and
 * reports a user action to a server in the background when the screen is created. onCreate runs
 * initUI, which sets up the title bar and fills the list, then starts UserActionTask, which builds
 * actionInfo through setUserActionInfo and sends it. Tapping a row opens Help_DetailActivity with
 * the row position as "select_pos"; that screen loads the same title array, so positions match one
 * to one. If the right menu returns RESULT_APP_FINISH, this screen passes that result back to its
 * caller and closes.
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
import daldedor.icraft.android.http.data.req.UserActionRequestInfo;
import daldedor.icraft.android.http.data.resp.ResultValue;
import daldedor.icraft.android.ui.data.HelpListItem;
import daldedor.icraft.android.utill.DLog;
import daldedor.icraft.android.utill.Funcs;
import daldedor.icraft.android.utill.Installation;
import daldedor.icraft.android.utill.Vars;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends Activity {
	
	private TextView txt_common_title;
	private ImageButton mBtnBack;
    private ImageButton mBtnRight;
    
    private ListView mLv_helpList;
    
    private HelpListAdapter mHelplistAdapter;
    
    /**
     * Set by setUserActionInfo from the background task just before sending; null until the task
     * runs.
     */
    private UserActionRequestInfo actionInfo;
    
    //RightMenu에 의해서 종료하기위한 상수들...
    public static final int REQUEST_PROCESS_FINISH = 1000;
    /**
     * REQUEST_PROCESS_FINISH is the request code used when opening the right menu; these two
     * values are what its result may carry in the "finish_mode" extra.
     */
    public static final int RESULT_APP_FINISH = 1002;
    public static final int RESULT_GO_HOME = 1001;
    
    private static final String TAG = HelpActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        
        initUI();
        // The task runs off the UI thread and onPostExecute ignores the response, so the list
        // shows whatever the outcome of the report.
        new UserActionTask().execute();
    }
    
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch( requestCode ) {
			//RightMenuActivity에서 종료할 경우가 있음... 이때의 처리는,  
			case REQUEST_PROCESS_FINISH:{
				if( data != null ) {
					// A result without the extra defaults to RESULT_GO_HOME, which keeps this
					// screen open; a null data intent is ignored entirely.
					int finish_mode = data.getIntExtra("finish_mode", RESULT_GO_HOME);
					
					switch( finish_mode ) {
						case RESULT_APP_FINISH : {
							// The launching intent is reused as the result so the same finish_mode
							// reaches whatever started this screen, letting the close pass down
							// the stack.
							Intent intent = getIntent();
			        		intent.putExtra("finish_mode",  RESULT_APP_FINISH);
			        		setResult(RESULT_OK, intent);
			        	
							this.finish();
						}break;
						case RESULT_GO_HOME:{
							
						}break;
					}
				}
			}break;
		}
	}
	
	private void initTitleBar() {
    	// Each title bar view is looked up inside the ll_root_top_area container, so the layout
    	// must include that block with all these ids.
    	txt_common_title = (TextView)((LinearLayout)this.findViewById(R.id.ll_root_top_area)).findViewById(R.id.txt_common_title);
    	
    	mBtnBack = (ImageButton)((LinearLayout)this.findViewById(R.id.ll_root_top_area)).findViewById(R.id.iBtn_left_back);
    	mBtnRight = (ImageButton)((LinearLayout)this.findViewById(R.id.ll_root_top_area)).findViewById(R.id.iBtn_right_menu);
    	
    	View.OnClickListener onClickTitle = new View.OnClickListener() {
			public void onClick(View v) {
				if( v.getId() == R.id.iBtn_right_menu ) {
					goRightMenuActivity();
				} else if( v.getId() == R.id.iBtn_left_back ) {
					HelpActivity.this.finish();
				}
			}
		};
		
		txt_common_title.setText(getString(R.string.page_title_faq));
    	txt_common_title.setVisibility(View.VISIBLE);
    	
    	((LinearLayout)this.findViewById(R.id.ll_root_top_area)).findViewById(R.id.ll_default_title_logo).setVisibility(View.GONE);
    	
    	mBtnBack.setOnClickListener(onClickTitle);
    	mBtnRight.setOnClickListener(onClickTitle);
    	
    	// The right menu button keeps its listener but is hidden, so only the back button responds
    	// on this screen.
    	mBtnRight.setVisibility(View.INVISIBLE);
    }
    
    private void initUI() {
    	initTitleBar();
    	
    	mLv_helpList =  (ListView)findViewById(R.id.lv_helpList);
    	mLv_helpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is passed unchanged; the detail screen uses it directly as an
                // index into its own array.
                goHelp_DetailActivity(position);
            }
        });
    	
    	initHelpListData();    	
    	
    	mLv_helpList.invalidate();
    }
    
    private void goRightMenuActivity() {
		Intent i = new Intent(this, RightMenuActivity.class);
		// With both flags, an existing instance of the target in the task is brought forward and
		// the activities above it are cleared, instead of a new copy being stacked.
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The menu's answer arrives in onActivityResult under REQUEST_PROCESS_FINISH.
		startActivityForResult(i, REQUEST_PROCESS_FINISH);
		overridePendingTransition(R.anim.fade_in, R.anim.hold_in);
	}
    
    private void goHelp_DetailActivity(int sel_pos) {
    	Intent i = new Intent(this, Help_DetailActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("select_pos", sel_pos);
		startActivity(i);
    }
    
    /**
     * Binds HelpListItem titles to rows of e_helplist_item, reusing row views through a ViewHolder
     * kept in each view's tag.
     */
    protected class HelpListAdapter extends BaseAdapter {

        private LayoutInflater   mInflater;
        private List<HelpListItem> mHelpList_data ;
        

        public HelpListAdapter(Context context, List<HelpListItem> tData) {

            mInflater = LayoutInflater.from(context);
            mHelpList_data = tData;
        }


        public int getCount() {
        	// A null list yields an empty view instead of an exception; getItem and getView don't
        	// check for null, and the list only calls them for positions below this count.
        	return mHelpList_data!= null ? mHelpList_data.size() : 0;
        }

        public HelpListItem getItem(int position) {
            
        	return mHelpList_data.get(position);
        }

        public long getItemId(int position) { return position;}

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Only a fresh row inflates and looks up its TextView; a recycled row takes its holder
            // back from the tag.
            if (convertView == null) {
                
            	convertView = mInflater.inflate(R.layout.e_helplist_item, parent, false);
                holder = new ViewHolder();

                holder.title = (TextView) convertView.findViewById(R.id.txtTitle);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HelpListItem helpItem = mHelpList_data.get(position);
            holder.title.setText(helpItem.getTitle());
            return convertView;
        }

        
        private class ViewHolder {
            public TextView title;
        }
    }
    
    // Sends the user action info for this screen to the server.
   private class UserActionTask extends AsyncTask<String, Void, String> {    	
   	
       private ResultValue mResult;

       @Override
       protected void onPreExecute() {
           super.onPreExecute();

           mResult = new ResultValue();
       }

       @Override
       protected String doInBackground(String... urls) {
       	// Starts empty; if the client returns null, null is returned as is and no parsing happens.
       	String response = ""; 
       	
       	setUserActionInfo();
           //Create a new ServiceClient and pass the required params, response is received as a
           //string containing a JSONObject, which is parsed below
           ServiceClient svc = new ServiceClient();
           
           // In debug mode the URL comes from the stored server mode preference, and the TEST_PC
           // mode switches to ServiceClient_HTTPDEV; otherwise the fixed production endpoint and
           // ServiceClient are used.
           if(Vars.DEV_DEBUG_MODE){
           	String url = Funcs.getServerUrl(Funcs.getPreference_ServerMode(HelpActivity.this), "api/action");
           	if(Funcs.getPreference_ServerMode(HelpActivity.this) == Vars._CONNECT_MODE.TEST_PC) {
           		ServiceClient_HTTPDEV svc_http = new ServiceClient_HTTPDEV();
           		
           		response = svc_http.sendUserActionInfo(url, actionInfo);
           	} else {
           		response = svc.sendUserActionInfo(url, actionInfo);
           	}
           } else {
           	response = svc.sendUserActionInfo("https://idc.service.example:443/api/action", actionInfo);
           }
           
           DLog.d(TAG, "User Action DATA response = " + response);
           
           if(response != null ) {
           	// A timeout marker string shows the no-response message and closes the screen instead
           	// of parsing.
           	if(response.equals(ServiceClient.IS_TIME_OUT)) {
           		Funcs.showServerErrorMsg(HelpActivity.this, getString(R.string.no_response_from_the_server));
   					
   					finish();
           	} else {
           		// Any other non-null reply is parsed as JSON into a fresh ResultValue.
           		mResult = new ResultValue();
               mResult.parseJSON(response);
           	}
           }
           return response;
       }

       @Override
       protected void onPostExecute(String result) {
           super.onPostExecute(result);
       }

   }
    
    
    private void setUserActionInfo(){
    	// Fixed action type sent for this screen, together with the installation's device id.
    	int type = 512; 
    	actionInfo = new UserActionRequestInfo();
    	
    	actionInfo.setDeviceId(Installation.id(getBaseContext()));
    	actionInfo.setType(type);
    }
    
    private void initHelpListData() {
    	
    	// Only titles are read here; bodies are loaded by the detail screen.
    	String[] arrTitle = getResources().getStringArray(R.array.help_title_array);
    	
    	List<HelpListItem> tHelpData = new ArrayList<HelpListItem>();
    	
    	for( int i = 0 ; i < arrTitle.length ; i++ ) {
    		HelpListItem tItem = new HelpListItem();
    		tItem.setTitle(arrTitle[i]);
    		tHelpData.add(tItem);
    	}
    	
    	mHelplistAdapter = new HelpListAdapter(this, tHelpData);
    	mLv_helpList.setAdapter(mHelplistAdapter);
    }
    
    /**
     * Builds an adapter over 20 placeholder titles, "Dummy Data : 0" through "Dummy Data : 19",
     * and stores it in mHelplistAdapter without attaching it to the list view.
     */
    private void dummyListData() {
    	List<HelpListItem> tDummyData = new ArrayList<HelpListItem>();
    	for( int i = 0 ; i < 20 ; i++ ) {
    		HelpListItem tItem = new HelpListItem();
    		tItem.setTitle("Dummy Data : "+i);
    		tDummyData.add(tItem);
    	}
    	
    	mHelplistAdapter = new HelpListAdapter(this, tDummyData);
    }
}
