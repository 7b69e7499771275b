/*
 * Shows one help entry at a time, title and body, and steps through all entries with Back and
 * Next. onCreate reads the start index from the "select_pos" extra (default 0), then initUI builds
 * the title bar, loads titles and bodies from two parallel string arrays into mHelpData, finds the
 * views and shows that entry. The shared listener moves mCurrent_idx by one within 0 to size-1 and
 * redraws through setContentsData, which hides Back on the first entry and Next on the last. Right
 * menu results are handled as on the list screen.
 */
package daldedor.icraft.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import daldedor.icraft.android.R;
import daldedor.icraft.android.ui.data.HelpListItem;

import java.util.ArrayList;
import java.util.List;

public class Help_DetailActivity extends Activity {
	private TextView txt_common_title;
	private ImageButton mBtnBack;
    private ImageButton mBtnRight;
	
    private TextView mTxtTitle;
    private TextView mTxt_noticebody;
    
    private LinearLayout mBtnBBSDetailBack;
    private LinearLayout mBtnBBSDetailNext;
	
	/**
	 * Filled once in initHelpListData; index i holds title i and body i.
	 */
	private List<HelpListItem> mHelpData;
	
	//RightMenu에 의해서 종료하기위한 상수들...
    public static final int REQUEST_PROCESS_FINISH = 1000;
    public static final int RESULT_APP_FINISH = 1002;
    public static final int RESULT_GO_HOME = 1001;
	
	//현재 선택한 idx...
    private int mCurrent_idx = 0;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_detail);
        
        // Index into mHelpData; nothing here clamps it, so it must be below the number of help
        // titles.
        mCurrent_idx = getIntent().getIntExtra("select_pos", 0);
        
        initUI();
    }
    
    @Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch( requestCode ) {
			//RightMenuActivity에서 종료할 경우가 있음... 이때의 처리는,  
			case REQUEST_PROCESS_FINISH:{
				if( data != null ) {
					// No data or a missing extra means stay; only RESULT_APP_FINISH forwards the
					// result and closes.
					int finish_mode = data.getIntExtra("finish_mode", RESULT_GO_HOME);
					
					switch( finish_mode ) {
						case RESULT_APP_FINISH : {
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
    	txt_common_title = (TextView)((LinearLayout)this.findViewById(R.id.ll_root_top_area)).findViewById(R.id.txt_common_title);
    	
    	mBtnBack = (ImageButton)((LinearLayout)this.findViewById(R.id.ll_root_top_area)).findViewById(R.id.iBtn_left_back);
    	mBtnRight = (ImageButton)((LinearLayout)this.findViewById(R.id.ll_root_top_area)).findViewById(R.id.iBtn_right_menu);
    	
    	View.OnClickListener onClickTitle = new View.OnClickListener() {
			public void onClick(View v) {
				if( v.getId() == R.id.iBtn_right_menu ) {
					goRightMenuActivity();
				} else if( v.getId() == R.id.iBtn_left_back ) {
					Help_DetailActivity.this.finish();
				}
			}
		};
		
		txt_common_title.setText(getString(R.string.page_title_faq));
    	txt_common_title.setVisibility(View.VISIBLE);
    	
    	((LinearLayout)this.findViewById(R.id.ll_root_top_area)).findViewById(R.id.ll_default_title_logo).setVisibility(View.GONE);
    	
    	mBtnBack.setOnClickListener(onClickTitle);
    	mBtnRight.setOnClickListener(onClickTitle);
    	
    	mBtnRight.setVisibility(View.INVISIBLE);
    }
    
    private void initUI() {
    	
    	initTitleBar();
    	
    	initHelpListData();
   
    	mTxtTitle = (TextView)findViewById(R.id.txtTitle);
    	mTxt_noticebody = (TextView)findViewById(R.id.txt_noticebody);
    	mBtnBBSDetailBack = (LinearLayout)findViewById(R.id.btnBBSDetailBack);
    	mBtnBBSDetailNext = (LinearLayout)findViewById(R.id.btnBBSDetailNext);
    	
    	// Must come after initHelpListData and the view lookups above, since it reads mHelpData
    	// and writes to all four views.
    	setContentsData(mCurrent_idx);
    	
    	mBtnBBSDetailBack.setOnClickListener(onClickListener);
    	mBtnBBSDetailNext.setOnClickListener(onClickListener);
    }
    
    private void initHelpListData() {
    	
    	String[] arrTitle = getResources().getStringArray(R.array.help_title_array);
    	// The body array is read at the title array's index, so it needs at least as many entries
    	// as titles or the loop throws ArrayIndexOutOfBoundsException.
    	String[] arrContents = getResources().getStringArray(R.array.help_content_array);
    	
    	mHelpData = new ArrayList<HelpListItem>();
    	
    	for( int i = 0 ; i < arrTitle.length ; i++ ) {
    		HelpListItem tItem = new HelpListItem();
    		
    		tItem.setTitle(arrTitle[i]);
    		tItem.setBody(arrContents[i]);
    		mHelpData.add(tItem);
    	}
    }
    
    private void setContentsData(int pos) {
    	// Throws IndexOutOfBoundsException if pos is outside the list.
    	HelpListItem tItem = mHelpData.get(pos);
    	
    	mTxtTitle.setText(tItem.getTitle());
    	mTxt_noticebody.setText(tItem.getBody());
    	
		//idx 0일 경우.
		if( pos <= 0 ) {
			// Worked example with 5 entries: pos 0 takes this branch (Next shown, Back hidden),
			// pos 4 takes the next one (Back shown, Next hidden), and pos 1 to 3 take the last one
			// (both shown). A single entry also lands here, so Next stays visible, though the
			// click guard keeps a tap from moving.
			if( mBtnBBSDetailNext.getVisibility() != View.VISIBLE ) {
				mBtnBBSDetailNext.setVisibility(View.VISIBLE);
			}
			mBtnBBSDetailBack.setVisibility(View.INVISIBLE);
		}
		//idx가 마지막 경우 
		else if( pos >= (mHelpData.size()-1) ) {
			if( mBtnBBSDetailBack.getVisibility() != View.VISIBLE ) {
				mBtnBBSDetailBack.setVisibility(View.VISIBLE);
			}
			mBtnBBSDetailNext.setVisibility(View.INVISIBLE);
		}
		//전체경우. 
		else {
			if( mBtnBBSDetailBack.getVisibility() != View.VISIBLE ) {
				mBtnBBSDetailBack.setVisibility(View.VISIBLE);
			}
			
			if( mBtnBBSDetailNext.getVisibility() != View.VISIBLE ) {
				mBtnBBSDetailNext.setVisibility(View.VISIBLE);
			}
		}
    }
    
    
    // Back, Next 버튼에 대한 Listener 부분.
	View.OnClickListener onClickListener = new View.OnClickListener() {
			
		
		@Override
		public void onClick(View v) {
			if( v.getId() == R.id.btnBBSDetailBack ) {
				// Guards keep the index within 0 to size-1, so a tap at either end changes
				// nothing.
				if( mCurrent_idx > 0 ) {
					--mCurrent_idx;
					setContentsData(mCurrent_idx);
				}
			}
			else if( v.getId() == R.id.btnBBSDetailNext ) {
				if( mCurrent_idx < mHelpData.size() -1 ) {
					++mCurrent_idx;
					setContentsData(mCurrent_idx);
				}
			}
		}
	}; 
    
    private void goRightMenuActivity() {
		Intent i = new Intent(this, RightMenuActivity.class);
		// Same flags and request code as the list screen, so the menu result is handled in
		// onActivityResult above.
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(i, REQUEST_PROCESS_FINISH);
		overridePendingTransition(R.anim.fade_in, R.anim.hold_in);
	}
}
