/*
 * Shows one notice at a time from a list handed over by the notice list screen, and lets the user
 * step to the previous or next entry. onCreate reads the start position and the list from the
 * intent before initUI, because initUI immediately renders that position through setContentsData.
 * The shared click listener moves mCurrent_idx by one within bounds and re-renders, and each
 * render also resets the back/next button visibility. Right-menu results are handled as in the
 * list screen, passing an app-finish mode up to the caller.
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
import daldedor.icraft.android.http.data.resp.NoticeListResponseItem;

import java.util.ArrayList;

public class Notice_DetailActivity extends Activity {
	
	public static final int REQUEST_PROCESS_FINISH = 1000;
	public static final int RESULT_GO_HOME = 1001;
	public static final int RESULT_APP_FINISH = 1002;
	
	private TextView txt_common_title;
	private LinearLayout mBtnBBSDetailBack;
	private LinearLayout mBtnBBSDetailNext;
	private ImageButton mBtnBack;	
	private ImageButton mBtnRight;
	private String mStrLanguage = "kr";
	/**
	 * Index into mNoticeData of the notice on screen; it starts from the "select_pos" extra,
	 * defaulting to 0.
	 */
	private int mCurrent_idx = 0;
	/**
	 * Supplied by the list screen; setContentsData indexes it directly, so the start position must
	 * lie within its size.
	 */
	private ArrayList<NoticeListResponseItem> mNoticeData;
	
	private TextView mTxtTitle;
	private TextView mTxtDate;
	private TextView mTxt_noticebody;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		// Both extras must be read before initUI, which renders mCurrent_idx at once.
		mCurrent_idx = getIntent().getIntExtra("select_pos", 0);
		mNoticeData = getIntent().getParcelableArrayListExtra("notice_data");
		initUI();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int finish_mode = RESULT_GO_HOME;
		
		switch (requestCode) {
		
		case REQUEST_PROCESS_FINISH:
			if (data != null) {
				finish_mode = data.getIntExtra("finish_mode", RESULT_GO_HOME);
				
				// Only RESULT_APP_FINISH acts: it forwards the mode in this screen's result and
				// finishes; a null data intent or any other mode is ignored.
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
		mBtnRight.setVisibility(View.INVISIBLE);
	}
	
	private void initUI() {
		initTitleBar();
		// Language code used by setContentsData to pick the Korean, Chinese or English title and
		// body.
		mStrLanguage = getResources().getConfiguration().locale.getLanguage();
		mTxtTitle = (TextView)findViewById(R.id.txtTitle);
		mTxtDate = (TextView)findViewById(R.id.txtDate);
		mTxt_noticebody = (TextView)findViewById(R.id.txt_noticebody);
		mBtnBBSDetailBack = (LinearLayout)findViewById(R.id.btnBBSDetailBack);
		mBtnBBSDetailNext = (LinearLayout)findViewById(R.id.btnBBSDetailNext);
	    // Renders the starting notice and sets the initial button visibility before the buttons
	    // get their listener.
	    setContentsData(mCurrent_idx);
		mBtnBBSDetailBack.setOnClickListener(onClickListener);
		mBtnBBSDetailNext.setOnClickListener(onClickListener);
	}
	
	private void setContentsData(int pos) {
		
		// pos must be in 0..size-1; both callers keep it there.
		NoticeListResponseItem tItem = mNoticeData.get(pos);

		if (mStrLanguage.equals("ko") || mStrLanguage.equals("ko_KR")) {
			mTxtTitle.setText(tItem.getKrTitle());
			mTxt_noticebody.setText(tItem.getKrContent());
		} else if (mStrLanguage.equals("zh") || mStrLanguage.equals("zh_CN")) {
			mTxtTitle.setText(tItem.getZhTitle());
			mTxt_noticebody.setText(tItem.getZhContent());
		} else {
			mTxtTitle.setText(tItem.getEnTitle());
			mTxt_noticebody.setText(tItem.getEnContent());
		}
		
		mTxtDate.setText(tItem.getDatePublish());

		// Hide the back/next buttons at the ends of the list
		if (pos <= 0) {
			// At position 0 of a three-item list, Back is hidden and Next is shown; with a single
			// item both are hidden.
			mBtnBBSDetailNext.setVisibility(mNoticeData.size() > 1 ? View.VISIBLE : View.INVISIBLE);
			mBtnBBSDetailBack.setVisibility(View.INVISIBLE);
		} else if (pos >= mNoticeData.size() - 1) {
			if (mBtnBBSDetailBack.getVisibility() != View.VISIBLE)
				mBtnBBSDetailBack.setVisibility(View.VISIBLE);
			mBtnBBSDetailNext.setVisibility(View.INVISIBLE);
		} else {
			if (mBtnBBSDetailBack.getVisibility() != View.VISIBLE)
				mBtnBBSDetailBack.setVisibility(View.VISIBLE);
			if (mBtnBBSDetailNext.getVisibility() != View.VISIBLE)
				mBtnBBSDetailNext.setVisibility(View.VISIBLE);
		}
	}
	
	private void goRightMenuActivity() {
		Intent i = new Intent(this, RightMenuActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(i, REQUEST_PROCESS_FINISH);
		overridePendingTransition(R.anim.fade_in, R.anim.hold_in);
	}
	
	/**
	 * The index checks mirror the visibility rules, so a tap that reaches either end leaves the
	 * current notice unchanged.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnBBSDetailBack) {
				if (mCurrent_idx > 0) {
					mCurrent_idx--;
					setContentsData(mCurrent_idx);
				}
			} else if (v.getId() == R.id.btnBBSDetailNext) {
				if (mCurrent_idx < mNoticeData.size()-1) {
					mCurrent_idx++;
					setContentsData(mCurrent_idx);
				}
			}
		}
	};
	
}
