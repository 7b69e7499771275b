/*
 * Builds a popup dialog from R.layout.dialog_layout with a title, a body text and up to two
 * buttons, sized to 90% of the display width. Both buttons start out wired to a listener that only
 * dismisses the dialog. The setter methods fill in text, swap listeners and reveal the button row.
 * When OK and Cancel are both visible, the setters give them left and right background selectors
 * so they appear as a split pair.
 */
package daldedor.icraft.android.ui.element;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import daldedor.icraft.android.R;

public class BSDialog extends Dialog {

	private TextView txtPopupTitle;         // 상단 타이틀 부분 텍스트영역
	private TextView txtBody;               // 메세지 부분 텍스트영역
	private LinearLayout ll_bottom;			// 버튼영역 컨테이너
	private Button btnOK;                   // OK Button
	private Button btnCancel;               // close button
	
	/**
	 * Both buttons share this listener until it is replaced. A listener passed to
	 * setOKButtonAction or setCancelButtonAction takes its place, so that listener must call
	 * dismiss itself if the dialog should close.
	 */
	View.OnClickListener defaultOnClick = new View.OnClickListener(){		
		@Override
		public void onClick(View v) {
			dismiss();
		}		
	};	

    public BSDialog(Context context) {
    	super(context);
    	
    	// A window feature must be requested before setContentView, so this order is required. The
    	// default window background is then replaced with a transparent one.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.dialog_layout);
    	
		// Custom Layout에서 View에 접근
		txtPopupTitle = (TextView) findViewById(R.id.txtPopupTitle);
		txtBody = (TextView) findViewById(R.id.txtBodyText);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		btnOK = (Button) findViewById(R.id.btnOK);
		btnCancel = (Button) findViewById(R.id.btnCancel);      
        
		btnOK.setOnClickListener(defaultOnClick);		
		btnCancel.setOnClickListener(defaultOnClick);  
		
    	// Dialog 화면크기 설정
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// Width is 90% of the display width, truncated to int. For example, a display 1080 pixels
		// wide gives 972.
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
     *  Dialog 본문 텍스트 세팅
     *
     */
	public void setBodyText(String strText){
		txtBody.setText(strText);
	}
    public void setBodyText(SpannableStringBuilder ssb){		
		// Clears the body first so the styled text replaces the previous body instead of being
		// added after it.
		txtBody.setText("");
		txtBody.append(ssb);
	}      
  
    /**
     *  OK 버튼 액션 세팅
     *  
     */
	public void setOKButtonAction(String label, View.OnClickListener click){
		// A null label or listener leaves the current one in place, so passing null for click
		// keeps the default dismiss behaviour.
		if(label != null) btnOK.setText(label);
		if(click != null) btnOK.setOnClickListener(click);
		// The button row is shown the first time any button is configured.
		if(ll_bottom.getVisibility() != View.VISIBLE) ll_bottom.setVisibility(View.VISIBLE);
		btnOK.setVisibility(View.VISIBLE);		
		// Backgrounds change only when the other button is already visible. A button shown alone
		// keeps whatever background it had. Calling the OK and Cancel setters in either order ends
		// with the same split pair.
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
		// Same as setOKButtonAction, except that the listener is never touched.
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
}
