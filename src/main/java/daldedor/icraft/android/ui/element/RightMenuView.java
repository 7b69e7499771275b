/*
 * Builds a right-side menu panel by inflating a layout with a close button and three menu buttons
 * into this LinearLayout. Callers attach click listeners to the menu buttons by index and pass a
 * Handler that is told when the menu closes. The close button and colseMenuPage both post to an
 * internal handler, which re-enables the buttons and then forwards an empty message to the
 * caller's handler. The slide animations disable all four buttons and re-enable them when the
 * third, longest button animation ends.
 */
package daldedor.icraft.android.ui.element;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import daldedor.icraft.android.R;

public class RightMenuView extends LinearLayout {

	Context mContext;
	
	private View mRoot_View;
	
	private ImageButton mIB_Close;
	private ImageButton mIB_Menu01;
	private ImageButton mIB_Menu02;
	private ImageButton mIB_Menu03;
	
	/**
	 * Optional caller handler: closeRightMenu sends it message 0 when set and skips it when null.
	 */
	Handler mUserCloseHandler = null;
	
	public RightMenuView(Context context) {
		super(context);
		initLayoutUI(context);
	}
	public RightMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayoutUI(context);
	}
	
	private void initLayoutUI(Context ctx){
		
		mContext = ctx;
		
		// The color resource is read as a string and parsed, so it must hold a literal color
		// string that Color.parseColor accepts, or an IllegalArgumentException is thrown.
		this.setBackgroundColor(Color.parseColor(mContext.getString(R.color.rightmenu_bg)));
		
		LayoutInflater inflater = LayoutInflater.from(ctx);
	    // Inflated without a root and then added below as this layout's child.
	    mRoot_View = inflater.inflate(R.layout.m_right_menu_layout, null);
		
	    mIB_Close = (ImageButton)mRoot_View.findViewById(R.id.iBtn_close_menu);
	    mIB_Menu01 = (ImageButton)mRoot_View.findViewById(R.id.ibtn_menu01);
	    mIB_Menu02 = (ImageButton)mRoot_View.findViewById(R.id.ibtn_menu02);
	    mIB_Menu03 = (ImageButton)mRoot_View.findViewById(R.id.ibtn_menu03);
	    
	    mIB_Close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCloseHandler is set by a field initializer, which runs before the constructor
                // body calls initLayoutUI, so it exists by the time a click arrives. Closing goes
                // through the handler, so it runs on a later message loop pass rather than inside
                // the click.
                mCloseHandler.sendEmptyMessage(0);
            }
        });
	    this.addView(mRoot_View);
	}
	
	// ===================== Android 동작 =====================
	@Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Logs on every draw pass.
        Log.e("HCI", "RightMenuView onDraw");
    }
	
	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that constructs
	 * the view, and every close runs there.
	 */
	Handler mCloseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            closeRightMenu();
        }
    };
	
	public void setCloseAction(Handler handler){
		mUserCloseHandler = handler;
	}
	
	/**
	 * idx 0 to 2 selects the first to third menu button; any other index is ignored.
	 */
	public void setMenuAction(int idx, OnClickListener tOnclick){
	 
		switch (idx) {
		case 0:
			mIB_Menu01.setOnClickListener(tOnclick);
			break;
		case 1:
			mIB_Menu02.setOnClickListener(tOnclick);
			break;
		case 2:
			mIB_Menu03.setOnClickListener(tOnclick);
			break;
		default:
			break;
		}
	}
	
	private void openAnimation(){
		
		// Buttons stay disabled during the slide so taps cannot interrupt it; openRightMenu turns
		// them back on.
		mIB_Close.setEnabled(false);
		mIB_Menu01.setEnabled(false);
		mIB_Menu02.setEnabled(false);
		mIB_Menu03.setEnabled(false);

 		// Each button slides in from 300 pixels to the right, and the overshoot interpolator
 		// carries it past its place before it settles back.
 		TranslateAnimation animation1 = new TranslateAnimation( 300,  0, 0, 0);
		animation1.setDuration(150);
		animation1.setFillAfter(true);
		animation1.setInterpolator(mContext, android.R.anim.overshoot_interpolator);

		TranslateAnimation animation2 = new TranslateAnimation( 300,  0, 0, 0);
		animation2.setDuration(400);
		animation2.setFillAfter(true);
		animation2.setInterpolator(mContext, android.R.anim.overshoot_interpolator);

		TranslateAnimation animation3 = new TranslateAnimation( 300,  0, 0, 0);
		// Durations of 150, 400 and 600 ms stagger the buttons. The third runs longest, so its end
		// alone marks the whole slide as done.
		animation3.setDuration(600);
		animation3.setFillAfter(true);
		animation3.setInterpolator(mContext, android.R.anim.overshoot_interpolator);
		
		animation3.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				openRightMenu();
			}
		});
		
		mIB_Menu01.startAnimation(animation1);
		mIB_Menu02.startAnimation(animation2);
		mIB_Menu03.startAnimation(animation3);
	}
	 
	private void closeAnimation(){

		mIB_Close.setEnabled(false);
		mIB_Menu01.setEnabled(false);
		mIB_Menu02.setEnabled(false);
		mIB_Menu03.setEnabled(false);
 		
		// Slides each menu button 400 pixels to the right, and fillAfter keeps it there once the
		// animation ends; the close button is not moved.
		TranslateAnimation animation1 = new TranslateAnimation( 0,  400, 0, 0);
		animation1.setDuration(100);
		animation1.setFillAfter(true);
		animation1.setInterpolator(mContext, android.R.anim.accelerate_decelerate_interpolator);

		TranslateAnimation animation2 = new TranslateAnimation( 0,  400, 0, 0);
		animation2.setDuration(200);
		animation2.setFillAfter(true);
		animation2.setInterpolator(mContext, android.R.anim.accelerate_decelerate_interpolator);

		TranslateAnimation animation3 = new TranslateAnimation( 0,  400, 0, 0);
		// Durations of 100, 200 and 300 ms; only the third, longest one signals the end of the
		// close.
		animation3.setDuration(300);
		animation3.setFillAfter(true);
		animation3.setInterpolator(mContext, android.R.anim.accelerate_decelerate_interpolator);
		
		animation3.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Calls closeRightMenu directly, so the caller's handler gets its message only
				// after the slide finishes.
				closeRightMenu();
			}
		});
		
		mIB_Menu01.startAnimation(animation1);
		mIB_Menu02.startAnimation(animation2);
		mIB_Menu03.startAnimation(animation3);
	}
	//애니매이션 완료. (open)
	private void openRightMenu(){
		
		mIB_Close.setEnabled(true);
		mIB_Menu01.setEnabled(true);
		mIB_Menu02.setEnabled(true);
		mIB_Menu03.setEnabled(true);
	}
	//애니매이션 완료. (close).
	private void closeRightMenu(){
		
		mIB_Close.setEnabled(true);
		mIB_Menu01.setEnabled(true);
		mIB_Menu02.setEnabled(true);
		mIB_Menu03.setEnabled(true);
		
		if(mUserCloseHandler!=null){
			mUserCloseHandler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Posts to the internal handler, so the close finishes later on that handler's Looper rather
	 * than before this method returns.
	 */
	public void colseMenuPage(){
		mCloseHandler.sendEmptyMessage(0);
	}
}
