/*
 * Shows a list of notices in an expandable list inside a popup built from
 * R.layout.dialog_expandlist_layout. The popup also has a title, a do-not-show-today checkbox and
 * up to two buttons, and is sized to 90% of the display width. The constructor hands the notice
 * list to a NoticePopupAdapter together with a group row layout. The button setters behave as they
 * do in BSDialog: they reveal the button row and pair left and right backgrounds once both buttons
 * show. The checkbox state is only read through isCheckDoNotShowingToday, so the caller decides
 * what to do with it.
 */
package daldedor.icraft.android.ui.element;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import daldedor.icraft.android.R;
import daldedor.icraft.android.http.data.resp.NoticeResultInfo;

import java.util.ArrayList;

public class BSExpandListDialog extends Dialog {

	private TextView txtPopupTitle;         			// 상단 타이틀 부분 텍스트영역
	private ExpandableListView explist_contents;		// 확장형리스트 리스트뷰
	private CheckBox cv_doNotShowingToday;				// 오늘하루 안보기 버튼
	private LinearLayout ll_bottom;						// 버튼영역 컨테이너
	private Button btnOK;
	private Button btnCancel;
	
	private NoticePopupAdapter 		noticePopupAdapter;
	
	/**
	 * Both buttons start with this handler. Any listener given to a setter replaces it, and
	 * closing the dialog then becomes that listener's job.
	 */
	View.OnClickListener defaultOnClick = new View.OnClickListener(){		
		@Override
		public void onClick(View v) {
			dismiss();
		}		
	};	
	
    public BSExpandListDialog(Context context, ArrayList<NoticeResultInfo> tempNoticeItems) {
    	super(context);
    	
    	// The title-less window feature must be requested before setContentView is called.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_expandlist_layout);
    	
		// Custom Layout에서 View에 접근
		txtPopupTitle = (TextView) findViewById(R.id.txtPopupTitle);
		explist_contents = (ExpandableListView)findViewById(R.id.explist_contents);
		cv_doNotShowingToday = (CheckBox) findViewById(R.id.cv_doNotShowingToday);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnCancel = (Button) findViewById(R.id.btnCancel);      		
		
		btnOK.setOnClickListener(defaultOnClick);		
		btnCancel.setOnClickListener(defaultOnClick);  		
		
		// The adapter receives the caller's list reference, not a copy made here, along with
		// R.layout.e_dialog_notice_list_group as its row layout.
		noticePopupAdapter = new NoticePopupAdapter(context,
				R.layout.e_dialog_notice_list_group,
				tempNoticeItems);
		
	   	explist_contents.setAdapter(noticePopupAdapter);
	   	// Returning false from both listeners leaves each click to ExpandableListView's default
	   	// handling, so tapping a group still expands or collapses it.
	   	explist_contents.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
	   		public boolean  onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
	   				return false;
	   		}
	   	});

	   	explist_contents.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
	   		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					return false;
	   		}
	   	});		
		
	   	// Dialog 화면크기 설정
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// Width is 90% of the display width, truncated to int. For example, a display 720 pixels
		// wide gives 648.
		lp.width = (int)(wm.getDefaultDisplay().getWidth()*0.9);
		getWindow().setAttributes(lp);			
    } 
    
    /**
     *  Dialog 상단 타이틀 세팅
     *
     */
    public void setTitleText(String strText){
    	txtPopupTitle.setText(strText);
    }    
    
    /**
     *  OK 버튼 액션 세팅
     *  
     */
	public void setOKButtonAction(String label, View.OnClickListener click){
		// A null label or listener keeps the current one. A non-null listener replaces the dismiss
		// default.
		if(label != null) btnOK.setText(label);
		if(click != null) btnOK.setOnClickListener(click);
		if(ll_bottom.getVisibility() != View.VISIBLE) ll_bottom.setVisibility(View.VISIBLE);
		btnOK.setVisibility(View.VISIBLE);		
		// The left and right selectors are applied only when both buttons end up visible,
		// whichever setter runs last.
		if(btnCancel.getVisibility() == View.VISIBLE){
			btnOK.setBackgroundResource(R.drawable.common_popup_left_btn_selector);
			btnCancel.setBackgroundResource(R.drawable.common_popup_right_btn_selector);
		}			
	}
	 
    /**
     *  Cancel 버튼 액션 세팅
     *  
     */
	public void setCancelButtonAction(String label, View.OnClickListener click){
		if(label != null) btnCancel.setText(label);
		if(click != null) btnCancel.setOnClickListener(click);
		if(ll_bottom.getVisibility() != View.VISIBLE) ll_bottom.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.VISIBLE);		
		if(btnOK.getVisibility() == View.VISIBLE){
			btnOK.setBackgroundResource(R.drawable.common_popup_left_btn_selector);
			btnCancel.setBackgroundResource(R.drawable.common_popup_right_btn_selector);
		}	
	}		
	
    /**
     *  OK 버튼 텍스트 세팅
     *  
     */
	public void setOKButtonText(String label){
		// Text-only variant: the existing listener, whether the default or a custom one, is kept.
		if(label != null) btnOK.setText(label);
		if(ll_bottom.getVisibility() != View.VISIBLE) ll_bottom.setVisibility(View.VISIBLE);		
		btnOK.setVisibility(View.VISIBLE);		
		if(btnCancel.getVisibility() == View.VISIBLE){
			btnOK.setBackgroundResource(R.drawable.common_popup_left_btn_selector);
			btnCancel.setBackgroundResource(R.drawable.common_popup_right_btn_selector);
		}		

	}
	        
    /**
     *  Cancel 버튼 텍스트 세팅
     *  
     */
	public void setCancelButtonText(String label){
		if(label != null) btnCancel.setText(label);
		if(ll_bottom.getVisibility() != View.VISIBLE) ll_bottom.setVisibility(View.VISIBLE);		
		btnCancel.setVisibility(View.VISIBLE);		
		if(btnOK.getVisibility() == View.VISIBLE){
			btnOK.setBackgroundResource(R.drawable.common_popup_left_btn_selector);
			btnCancel.setBackgroundResource(R.drawable.common_popup_right_btn_selector);
		}		
	}	
	
	/**
	 * 오늘하루 그만보기 버튼의 상태를 확인
	 * 
	 * @return <b>false</b> : ckeckbox의 상태가 체크되지 않았음
	 */
	public boolean isCheckDoNotShowingToday(){
		// Returns true when the user ticked the checkbox. The dialog neither stores nor acts on
		// this value, so the caller has to read it, for example from a button listener.
		return cv_doNotShowingToday.isChecked();
	}         
}
