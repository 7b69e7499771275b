/*
 * Shows the outcome of one certificate read, using the view type and result record passed in the
 * launching intent. onCreate reads these extras, and in dev debug mode it also reads match metrics
 * and an optional preview image. initUI then wires the title bar and the two bottom buttons, and
 * picks one layout from the view type and the result code. The Home button and onActivityResult
 * both hand a "finish_mode" extra back to the caller through setResult. Child screens are started
 * with REQUEST_PROCESS_FINISH, and the finish_mode they return is passed up the same way.
 */
package daldedor.icraft.android.ui;

import ImageLoader.ImageLoader_2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import daldedor.icraft.android.BaseActivity;
import daldedor.icraft.android.R;
import daldedor.icraft.android.ui.data.CertDataInfo;
import daldedor.icraft.android.utill.Funcs;
import daldedor.icraft.android.utill.Vars;

import java.io.File;

public class ResultViewActivity extends BaseActivity{
	private static final String TAG = ResultViewActivity.class.getSimpleName();
	
	
	/**
	 * Request code for both child screens; onActivityResult acts only on this code and ignores any
	 * other.
	 */
	public static final int REQUEST_PROCESS_FINISH = 1000;

	/**
	 * Values of the "finish_mode" extra that this screen receives from children and returns to its
	 * own caller.
	 */
	public static final int RESULT_GO_HOME = 1001;
	public static final int RESULT_APP_FINISH = 1002;

	/**
	 * Values of the "RESULTVIEW_TYPE" extra; a missing extra falls back to the timeout view.
	 */
	public static final int RESULT_VIEW_TYPE_TIMEOUT = 2000;
	public static final int RESULT_VIEW_TYPE_READ_RESULT = 2001;

	/**
	 * initUI tests RESULT_VALUE by half-open ranges, so [100,200) is genuine, [200,300)
	 * counterfeit, [300,400) revalidation, [400,500) expired and 500 and up invalid; the switch
	 * copies only these exact codes, so each range matches one code.
	 */
	private static final int CERT_RESULT_GENUINE = 100;
	private static final int CERT_RESULT_COUNTERFEIT = 200;
	private static final int CERT_RESULT_REVALIDATION = 300;
	private static final int CERT_RESULT_EXPRIRED = 400;
	private static final int CERT_RESULT_INVAILD = 500;
	
	private LinearLayout mBtnGoBack;
	private LinearLayout mBtnHome;
	
	
	private ImageView  mIv_result_icon;
	private TextView mTxtResultTitle;

	private LinearLayout mLl_companyInfo;
	private LinearLayout mLl_compny_arae;
	private LinearLayout mLl_content_arae;
	private LinearLayout mLl_company_homepage_arae;

	private ImageView mIv_company_logo;
	private TextView mTxt_company_name;
	private TextView mTxt_company_homepage;
	private TextView mTxt_company_disp;
	
	private LinearLayout mLl_revalidation_msg;
		
	private ImageButton mBtnBack;
	private ImageButton mBtnRight;
	private TextView txt_common_title;
	
	/**
	 * Debug-only views and the preview image decoded in onCreate.
	 */
	private TextView txtTestLog;
	private ImageView ImageView01;
	private Bitmap bitmap;
	
	private CertDataInfo certDataInfo;
	/**
	 * Both keep their defaults unless onCreate or initUI overwrite them; RESULT_VALUE changes only
	 * in the read-result view.
	 */
	private int result_view_type = RESULT_VIEW_TYPE_TIMEOUT;
	private int RESULT_VALUE = CERT_RESULT_GENUINE;
			
	/**
	 * These are filled only in dev debug mode; otherwise they stay 0 but are still printed in the
	 * read-result log text.
	 */
	private float mMatchingThreshold2;
	private float mMatchingValue2;
	private float mEdgeRectRatio;
	private int mDebugCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resultview);
		
		Intent iData = getIntent();
		result_view_type = iData.getIntExtra("RESULTVIEW_TYPE", RESULT_VIEW_TYPE_TIMEOUT);
		// getParcelableExtra gives null when the extra is absent, and the read-result branch of
		// initUI calls methods on this record, so callers must send RESULT_DATA with that view
		// type.
		certDataInfo = iData.getParcelableExtra("RESULT_DATA");

		if(Vars.DEV_DEBUG_MODE)
		{
			mMatchingThreshold2 = iData.getFloatExtra("getMatchingThreshold2", 0.f);
			mMatchingValue2 = iData.getFloatExtra("getMatchingValue2", 0.f);
			
			mEdgeRectRatio = iData.getFloatExtra("getEdgeRectRatio", 0.f);
			mDebugCount = iData.getIntExtra("DebugCount", 0);
			
			 // A missing array leaves bitmap null, and initUI then skips showing it.
			 byte[] byteArray = iData.getByteArrayExtra("TEST_VALUE_BITMAP");
			 if (byteArray != null)
			 {
				 bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
			 }
		}
		
		// Must come after the extras are read, because initUI branches on result_view_type,
		// certDataInfo and bitmap.
		initUI();
	}

	/**
	 * Passes a child's choice up one level: GO_HOME or APP_FINISH is put on this screen's own
	 * launch intent, returned as RESULT_OK, and the screen finishes. A null data intent or any
	 * other mode leaves the screen open, a missing extra counts as GO_HOME, and resultCode is
	 * never checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) 
		{
			case REQUEST_PROCESS_FINISH:
				if (data != null)
				{
					int finish_mode = data.getIntExtra("finish_mode", RESULT_GO_HOME);	
					switch (finish_mode) 
					{
						case RESULT_GO_HOME:
							// The launch intent is reused as the result, so the returned intent
							// also carries the extras this screen was started with.
							Intent intent = getIntent();
							intent.putExtra("finish_mode", RESULT_GO_HOME);
							setResult(Activity.RESULT_OK, intent);
							finish();
							break;
		
						case RESULT_APP_FINISH:
							intent = getIntent();
							intent.putExtra("finish_mode", RESULT_APP_FINISH);
							setResult(Activity.RESULT_OK, intent);
							finish();
							break;
		
						default:
							break;
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the HYBRID.png file under ixlefen on external storage each time this
		// screen is destroyed, but not when it is recreated on rotation, since a report
		// sent from the recreated screen still uploads it.
		File pagerFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixlefen/" + "HYBRID.png");
		if (pagerFile != null && pagerFile.exists() && !isChangingConfigurations())
		{
			pagerFile.delete();
		}
	}

	/**
	 * Looks up the title views inside ll_root_top_area. Back finishes without setResult, so the
	 * caller gets Android's default cancelled result; the right menu button is hidden.
	 */
	private void initTitleBar() 
	{
		txt_common_title = (TextView) ((LinearLayout) findViewById(R.id.ll_root_top_area)).findViewById(R.id.txt_common_title);
		mBtnBack = (ImageButton) ((LinearLayout) findViewById(R.id.ll_root_top_area)).findViewById(R.id.iBtn_left_back);
		mBtnRight = (ImageButton) ((LinearLayout) findViewById(R.id.ll_root_top_area)).findViewById(R.id.iBtn_right_menu);
		
		View.OnClickListener onClickTitle = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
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

		txt_common_title.setText(getString(R.string.page_title_result));
		txt_common_title.setVisibility(View.VISIBLE);
		
		(((LinearLayout) findViewById(R.id.ll_root_top_area)).findViewById(R.id.ll_default_title_logo)).setVisibility(View.GONE);
		
		mBtnBack.setOnClickListener(onClickTitle);
		mBtnRight.setVisibility(View.INVISIBLE);	
	}

	/**
	 * Binds the views, then builds the screen in one switch on result_view_type; the read-result
	 * case maps the record's code to RESULT_VALUE and styles the screen by its range.
	 */
	private void initUI() 
	{
		initTitleBar();
		
		mLl_companyInfo = (LinearLayout) findViewById(R.id.ll_companyInfo);
		mLl_revalidation_msg = (LinearLayout) findViewById(R.id.ll_revalidation_msg);
		
		mIv_result_icon = (ImageView) findViewById(R.id.iv_result_icon);
		mTxtResultTitle = (TextView) findViewById(R.id.txtResultTitle);
		
		mLl_compny_arae = (LinearLayout) findViewById(R.id.ll_compny_arae);
		mLl_content_arae = (LinearLayout) findViewById(R.id.ll_content_arae);
		mLl_company_homepage_arae= (LinearLayout) findViewById(R.id.ll_company_homepage_arae); 

		mIv_company_logo = (ImageView) findViewById(R.id.iv_company_logo);
		mTxt_company_name = (TextView) findViewById(R.id.txt_company_name);
		mTxt_company_homepage = (TextView) findViewById(R.id.txt_company_homepage);
		mTxt_company_disp = (TextView) findViewById(R.id.txt_company_disp);
		
		mBtnHome = (LinearLayout) findViewById(R.id.btnHome);
		mBtnGoBack = (LinearLayout) findViewById(R.id.btnGoBack);
		
		txtTestLog = (TextView) findViewById(R.id.txtTestLog);
		ImageView01 = (ImageView) findViewById(R.id.ImageView01);
		
		// The debug panel stays in its layout state unless debug mode is on.
		if(Vars.DEV_DEBUG_MODE)
		{
			(((LinearLayout) findViewById(R.id.ll_debug_view))).setVisibility(View.VISIBLE);
		}
		
		// One listener serves both bottom buttons; GoBack always opens the information screen with
		// the current record.
		View.OnClickListener onClickListener = new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				int id = v.getId();
				if (id == R.id.btnGoBack) 
				{
					goInfomationActivity();
				}
				else if (id == R.id.btnHome) 
				{
					// Home returns a result only in some cases: a timeout, counterfeit or
					// revalidation view just finishes, while genuine, expired and invalid send
					// GO_HOME. Example: RESULT_VALUE 300 passes 300 >= 200 and 300 < 400, so the
					// screen just finishes; 400 fails the test and returns GO_HOME.
					if(result_view_type == RESULT_VIEW_TYPE_TIMEOUT)
					{
						finish();
					}
					else
					{
						if(RESULT_VALUE >= CERT_RESULT_COUNTERFEIT && RESULT_VALUE < CERT_RESULT_EXPRIRED)
						{
							finish();
						}
						else
						{
							Intent intent = getIntent();
							intent.putExtra("finish_mode", RESULT_GO_HOME);
							setResult(Activity.RESULT_OK, intent);
							finish();
						}
					}
				}
			}
		};
		
		mBtnGoBack.setOnClickListener(onClickListener);
		mBtnHome.setOnClickListener(onClickListener);
		
		switch (result_view_type) 
		{
			// Hides company info and turns the single Home button into a try-again action.
			case RESULT_VIEW_TYPE_TIMEOUT:
				mLl_companyInfo.setVisibility(View.GONE);
				mLl_revalidation_msg.setVisibility(View.VISIBLE);
				
				mBtnGoBack.setVisibility(View.GONE);
				mBtnHome.setBackgroundResource(R.drawable.common_bg_white_btn_selector);
				((TextView) mBtnHome.findViewById(R.id.txt_home_btnText)).setText(getString(R.string.result_page_action_try_again));
				break;
			case RESULT_VIEW_TYPE_READ_RESULT:
				// Built for every read result, not just in debug mode; outside debug mode all four
				// values read 0.
				String str_log = "Standard value : " + mMatchingThreshold2 + ", Result : " + mMatchingValue2  + ",\nmEdgeRectRatio : "+ mEdgeRectRatio + "\n >>>>> Read Cound : " + mDebugCount;
				txtTestLog.setText(str_log);
				// Only 100 to 500 are copied; any other code leaves RESULT_VALUE at its initial 100,
				// so an unlisted code is shown as genuine.
				switch (certDataInfo.getCert_result()) 
				{
					case CERT_RESULT_GENUINE:
						RESULT_VALUE = CERT_RESULT_GENUINE;
						break;
		
					case CERT_RESULT_COUNTERFEIT:
						RESULT_VALUE = CERT_RESULT_COUNTERFEIT;
						break;
		
					case CERT_RESULT_REVALIDATION:
						RESULT_VALUE =  CERT_RESULT_REVALIDATION;
						break;

					case CERT_RESULT_EXPRIRED:
						RESULT_VALUE = CERT_RESULT_EXPRIRED;
						break;

					case CERT_RESULT_INVAILD:
						RESULT_VALUE = CERT_RESULT_INVAILD;
						break;
						
					default:
						break;
				}
				
				// Genuine result: shows company details when the record has a company image path,
				// and the revalidation message otherwise.
				if(RESULT_VALUE >= CERT_RESULT_GENUINE && RESULT_VALUE < CERT_RESULT_COUNTERFEIT)
				{
					mIv_result_icon.setImageResource(R.drawable.icon_result_a);
					mTxtResultTitle.setText(Html.fromHtml(getString(R.string.result_page_title_genuine_html)));
						
					if (certDataInfo.getCompany_ci() != null)
					{
						String imgurl = "https://cert.service.example:443/";
						
						// Debug builds can point at the alternate server selected in preferences
						if(Vars.DEV_DEBUG_MODE)
						{
							if(Funcs.getPreference_ServerMode(this) == Vars._CONNECT_MODE.TEST_PC)
							{
								imgurl = "http://203.0.113.10:9080/";
							}
						}

						// The record's image path is appended to the base URL, so the base must
						// end with a slash.
						imgurl = imgurl + certDataInfo.getCompany_ci();
						
						ImageLoader_2 imgLoader = new ImageLoader_2(ResultViewActivity.this);
						// Passes the URL, a placeholder drawable and the target logo view to the
						// image loader.
						imgLoader.DisplayImage(imgurl, R.drawable.result_empty_img, mIv_company_logo);
							
						// Name and description follow the device language; any language not listed
						// falls back to English.
						String strLanguage = getResources().getConfiguration().locale.getLanguage();
				
						if (strLanguage.equals("ko") || strLanguage.equals("ko_KR"))
						{
							mTxt_company_name.setText(certDataInfo.getCompany_kr_name());
							// A description counts as missing when it is null or the literal text
							// "null", and its content area is then hidden.
							if(certDataInfo.getCompany_kr_desc() != null && !certDataInfo.getCompany_kr_desc().equals("null"))
							{
								mTxt_company_disp.setText(certDataInfo.getCompany_kr_desc());
							}
							else
							{
								mLl_content_arae.setVisibility(View.GONE);
							}
						}
						else if (strLanguage.equals("en") || strLanguage.equals("en_US"))
						{
							mTxt_company_name.setText(certDataInfo.getCompany_en_name());
							
							if(certDataInfo.getCompany_en_desc() != null && !certDataInfo.getCompany_en_desc().equals("null"))
							{
								mTxt_company_disp.setText(certDataInfo.getCompany_en_desc());
							}
							else
							{
								mLl_content_arae.setVisibility(View.GONE);
							}
						}
						else if (strLanguage.equals("zh") || strLanguage.equals("zh_CN"))
						{
							mTxt_company_name.setText(certDataInfo.getCompany_zh_name());
							
							if(certDataInfo.getCompany_zh_desc() != null && !certDataInfo.getCompany_zh_desc().equals("null"))
							{
								mTxt_company_disp.setText(certDataInfo.getCompany_zh_desc());
							}
							else
							{
								mLl_content_arae.setVisibility(View.GONE);
							}
						}
						else
						{
							// Unlike the listed languages, a missing description here hides only
							// the text view, not the whole content area.
							mTxt_company_name.setText(certDataInfo.getCompany_en_name());
							
							if(certDataInfo.getCompany_en_desc() != null && !certDataInfo.getCompany_en_desc().equals("null"))
							{
								mTxt_company_disp.setText(certDataInfo.getCompany_en_desc());
							}
							else
							{
								mTxt_company_disp.setVisibility(View.GONE);
							}
						}
						
						// Only the text before the first newline is shown, e.g. "site-a\nsite-b"
						// shows "site-a".
						mTxt_company_homepage.setText(certDataInfo.getCompany_url().split("\n")[0]);
						
						mLl_companyInfo.setVisibility(View.VISIBLE);
						mLl_revalidation_msg.setVisibility(View.GONE);
					}
					else
					{
						mLl_companyInfo.setVisibility(View.GONE);
						mLl_revalidation_msg.setVisibility(View.VISIBLE);
					}
						
					// A genuine result offers only Home, which returns GO_HOME when tapped.
					mBtnGoBack.setVisibility(View.GONE);
					mBtnHome.setBackgroundResource(R.drawable.common_bg_white_btn_selector);
					((ImageView) mBtnHome.findViewById(R.id.iv_home_drawable_icon)).setImageResource(R.drawable.result_home_btn_selector);
					((TextView) mBtnHome.findViewById(R.id.txt_home_btnText)).setText(getString(R.string.result_page_action_go_home));
				}
				else if(RESULT_VALUE >= CERT_RESULT_COUNTERFEIT && RESULT_VALUE < CERT_RESULT_REVALIDATION)
				{
					// Counterfeit: GoBack becomes a report button that opens the information
					// screen, and Home becomes try again, which just finishes this screen.
					mIv_result_icon.setImageResource(R.drawable.icon_result_b);
					mTxtResultTitle.setText(Html.fromHtml(getString(R.string.result_page_title_not_be_product_html)));

					mLl_companyInfo.setVisibility(View.GONE);
					mLl_revalidation_msg.setVisibility(View.VISIBLE);
					
					((TextView) findViewById(R.id.txt_result_revalidation_under_msg_detail_01)).setText(getString(R.string.result_revalidation_under_msg_detail_counterfeit_msg_1));
					((TextView) findViewById(R.id.txt_result_revalidation_under_msg_detail_02)).setText(getString(R.string.result_revalidation_under_msg_detail_counterfeit_msg_2));
					((TextView) findViewById(R.id.txt_result_revalidation_under_msg_detail_03)).setText(getString(R.string.result_revalidation_under_msg_detail_counterfeit_msg_3));
					
					mBtnGoBack.setBackgroundResource(R.drawable.common_bg_white_btn_selector);
					((ImageView) mBtnGoBack.findViewById(R.id.iv_go_drawable_icon)).setImageResource(R.drawable.result_alert_btn_selector);
					((TextView) mBtnGoBack.findViewById(R.id.txt_go_btnText)).setText(getString(R.string.result_page_action_report));
					
					mBtnHome.setBackgroundResource(R.drawable.common_bg_line_btn_selector);
					((ImageView) mBtnHome.findViewById(R.id.iv_home_drawable_icon)).setImageResource(R.drawable.result_re_btn_selector);
					((TextView) mBtnHome.findViewById(R.id.txt_home_btnText)).setText(getString(R.string.result_page_action_try_again));
					((TextView) mBtnHome.findViewById(R.id.txt_home_btnText)).setTextColor(Color.WHITE);
				}
				else if(RESULT_VALUE >= CERT_RESULT_REVALIDATION && RESULT_VALUE < CERT_RESULT_EXPRIRED)
				{
					// Revalidation looks like a failed read; Home just finishes without a result.
					mIv_result_icon.setImageResource(R.drawable.icon_result_c);
					mTxtResultTitle.setText(Html.fromHtml(getString(R.string.result_page_title_try_again_html)));

					mLl_companyInfo.setVisibility(View.GONE);
					mLl_revalidation_msg.setVisibility(View.VISIBLE);
					
					mBtnGoBack.setVisibility(View.GONE);
					mBtnHome.setBackgroundResource(R.drawable.common_bg_white_btn_selector);
					((ImageView) mBtnHome.findViewById(R.id.iv_home_drawable_icon)).setImageResource(R.drawable.icon_re);
					((TextView) mBtnHome.findViewById(R.id.txt_home_btnText)).setText(getString(R.string.result_page_action_try_again));
				}
				else if(RESULT_VALUE >= CERT_RESULT_EXPRIRED && RESULT_VALUE < CERT_RESULT_INVAILD)
				{
					// Expired and invalid share the revalidation look, but Home returns GO_HOME
					// for them.
					mIv_result_icon.setImageResource(R.drawable.icon_result_c);
					mTxtResultTitle.setText(Html.fromHtml(getString(R.string.result_page_title_try_again_html)));

					mLl_companyInfo.setVisibility(View.GONE);
					mLl_revalidation_msg.setVisibility(View.VISIBLE);
					
					mBtnGoBack.setVisibility(View.GONE);
					mBtnHome.setBackgroundResource(R.drawable.common_bg_white_btn_selector);
					((ImageView) mBtnHome.findViewById(R.id.iv_home_drawable_icon)).setImageResource(R.drawable.icon_re);
					((TextView) mBtnHome.findViewById(R.id.txt_home_btnText)).setText(getString(R.string.result_page_action_try_again));
				}
				else if(RESULT_VALUE >= CERT_RESULT_INVAILD)
				{
					// Catches 500 and any larger code, though only 500 can reach it.
					mIv_result_icon.setImageResource(R.drawable.icon_result_c);
					mTxtResultTitle.setText(Html.fromHtml(getString(R.string.result_page_title_try_again_html)));

					mLl_companyInfo.setVisibility(View.GONE);
					mLl_revalidation_msg.setVisibility(View.VISIBLE);
					
					mBtnGoBack.setVisibility(View.GONE);
					mBtnHome.setBackgroundResource(R.drawable.common_bg_white_btn_selector);
					((ImageView) mBtnHome.findViewById(R.id.iv_home_drawable_icon)).setImageResource(R.drawable.icon_re);
					((TextView) mBtnHome.findViewById(R.id.txt_home_btnText)).setText(getString(R.string.result_page_action_try_again));
				}
				break;
			// An unknown view type looks like a timeout, but Home then checks RESULT_VALUE, which
			// is still 100, and so returns GO_HOME.
			default:
				mLl_companyInfo.setVisibility(View.GONE);
				mLl_revalidation_msg.setVisibility(View.VISIBLE);
				
				mBtnGoBack.setVisibility(View.GONE);
				mBtnHome.setBackgroundResource(R.drawable.common_bg_white_btn_selector);
				((TextView) mBtnHome.findViewById(R.id.txt_home_btnText)).setText(getString(R.string.result_page_action_try_again));
				break;
		}

		// Shows the debug preview only when onCreate decoded one.
		if(bitmap != null)
		{
			ImageView01.setImageBitmap(bitmap);
		}
	}

	/**
	 * The menu's result comes back to onActivityResult under REQUEST_PROCESS_FINISH; the fade-in
	 * pairs with the menu's fade-out on close.
	 */
	private void goRightMenuActivity() 
	{
		Intent i = new Intent(ResultViewActivity.this, RightMenuActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(i, REQUEST_PROCESS_FINISH);	
		overridePendingTransition(R.anim.fade_in, R.anim.hold_in);
	}
	
	/**
	 * Hands the same result record to the information screen; its finish_mode comes back through
	 * onActivityResult.
	 */
	private void goInfomationActivity()
	{
		Intent i = new Intent(ResultViewActivity.this, InfomationActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("RESULT_DATA", certDataInfo);
		startActivityForResult(i, REQUEST_PROCESS_FINISH);		
	}
}
