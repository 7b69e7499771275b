/*
 * Runs the launch screen. It loads OpenCV natively, checks the network, and then authenticates the
 * device with the server. Depending on the result it downloads the terms text and opens the
 * agreement screen, requests image resources, opens the app market, or closes. A background thread
 * counts a shared volatile progress value to 100. Once mQuit is set, it posts a message to a
 * main-thread handler that opens the tutorial, but only after authentication returned 1000 with
 * unchanged agreements. The image request starts only from AuthenticationTask.onPostExecute, and
 * its success code is what sets mQuit. In debug builds a server picker dialog must be answered
 * before either starts.
 */
package daldedor.icraft.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.widget.ImageView;
import android.widget.Toast;

import daldedor.icraft.android.BaseActivity;
import daldedor.icraft.android.R;
import daldedor.icraft.android.http.ServiceClient;
import daldedor.icraft.android.http.ServiceClient_HTTPDEV;
import daldedor.icraft.android.http.data.req.AuthRequestInfo;
import daldedor.icraft.android.http.data.req.ImageResRequestInfo;
import daldedor.icraft.android.http.data.resp.AuthResponseData;
import daldedor.icraft.android.http.data.resp.ImageResResponseData;
import daldedor.icraft.android.http.data.resp.ResultValue;
import daldedor.icraft.android.http.staticfield._RSESULT_CODE;
import daldedor.icraft.android.utill.DLog;
import daldedor.icraft.android.utill.Funcs;
import daldedor.icraft.android.utill.Installation;
import daldedor.icraft.android.utill.Vars;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.Core;

public class IntroActivity extends BaseActivity{
    private static final String TAG = IntroActivity.class.getSimpleName();
    private ImageView mIv_intro_progress;

    // AndroidOpenCV 동적 로딩 static block
    static { 
         // initDebug tries the OpenCV libraries bundled with the app; if that fails, the native
         // core library is loaded by name, and System.loadLibrary throws UnsatisfiedLinkError at
         // class load if it cannot be found.
         if (!OpenCVLoader.initDebug()) {
             // Handle initialization error
             System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
         } 
    }
    
    // UIUpdate Thread
    private UIUpdateThread mUI_Thread;
    
    //constants
    public static final int MASSEGE_FINISH_SIGN = 100;
    
    //progress value
    private volatile int mVal_progress = 0 ;
    
    // make a flag when the all http requests have been finished
    private volatile boolean mQuit = false;
    
    //Request
    private AuthRequestInfo authInfo;

    //Response
    private AuthResponseData mAuthResponseData = null;
    
    
    /**
     * Built by setImageResInfo on the image task's background thread just before it is sent.
     */
    private ImageResRequestInfo mImageResInfo = null;
    /** Get Image Resource Response Data **/
    private ImageResResponseData mImageResRespData = null;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_intro);
        
        initUI();
        
        // With no network the toast is queued and the activity finishes at once, so neither the
        // progress thread nor any request is started.
        if( !Funcs.checkingNetwork(IntroActivity.this) ) { // network disabled case 
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(IntroActivity.this, R.string.network_not_enable, Toast.LENGTH_SHORT).show();
                }
            });
            finish();
        }
        else {
            // In debug mode nothing starts here; the dialog saves the chosen server mode first,
            // and the requests read that preference.
            if(Vars.DEV_DEBUG_MODE) {
                show_debug_dialog();
            }
            else {
                mQuit = false;
                mUI_Thread = new UIUpdateThread();
                mUI_Thread.start();

                new AuthenticationTask().execute();
            }
        }
    }

    private void initUI() {
        mIv_intro_progress  = (ImageView)findViewById(R.id.iv_intro_progress);
        
        // The cast requires the layout to give this view an animation-list background; any other
        // drawable type throws ClassCastException.
        AnimationDrawable frameAnimation_login = (AnimationDrawable) mIv_intro_progress.getBackground();
        frameAnimation_login.start();
    }
    
    
    //Handler & goTutorialActivity()
    Handler mProgressHandler = new Handler() {
        // The handler is created in a field initializer on the main thread, so this runs on the UI
        // thread even though the message is sent from UIUpdateThread.
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MASSEGE_FINISH_SIGN:
                	goTutorialActivity();
                    break;
                default : break;
            }
        }
    };

    
    private void goTutorialActivity() {
        Intent i = new Intent(IntroActivity.this, TutorialActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing tutorial instance, and finish removes this
        // screen so Back does not return to it.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }
    
    /**
     * Written by DownloadTermThread and read right after on that same thread by
     * goServiceAgreementActivity; stays null if the download throws or returns no entity.
     */
    private String mStrTerm;
    private void goServiceAgreementActivity() {
        Intent i = new Intent(IntroActivity.this, ServiceAgreementActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Passes the current agreement flag, its agreement date and the downloaded term body; this
        // method is called from DownloadTermThread, not the UI thread.
        i.putExtra("chkTerm", mAuthResponseData.isAgreements_e_term());
        i.putExtra("agreeDate", mAuthResponseData.getAgreements_e_dtAgreement());
        i.putExtra("termBody", mStrTerm);
        startActivity(i);
        finish();
    }
    

    // Authentication API request
    private class AuthenticationTask extends AsyncTask <String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // Creating the object on the UI thread before the background step means onPostExecute
            // never sees it null, even when no response was parsed.
            mAuthResponseData = new AuthResponseData();
        }

        @Override
        protected String doInBackground(String... urls) {
            String response;

            // The request is built on the background thread; setAuthInfo reads display size,
            // locale and the installation id.
            setAuthInfo();
            ServiceClient svc = new ServiceClient();
            // Debug builds take the URL from the saved server mode, and the TEST_PC mode uses the
            // HTTP development client; release builds always call the fixed production endpoint.
            if(Vars.DEV_DEBUG_MODE) {  
                String url = Funcs.getServerUrl(Funcs.getPreference_ServerMode(IntroActivity.this), "api/auth" );

                if(Funcs.getPreference_ServerMode(IntroActivity.this) == Vars._CONNECT_MODE.TEST_PC) 
                {
                    ServiceClient_HTTPDEV svc_http = new ServiceClient_HTTPDEV();
                    response = svc_http.sendAuthInfo( url, authInfo );
                }
                else 
                    response = svc.sendAuthInfo( url, authInfo );
            }
            else 
                response = svc.sendAuthInfo( "https://idc.app-server.example:443/api/auth", authInfo );
            
            DLog.d(TAG, "Auth DATA response = " + response);
            // A null response skips parsing, and the timeout sentinel is matched with equals, so
            // only that exact string triggers the timeout toast.
            if(response!=null){
                if(response.equals(ServiceClient.IS_TIME_OUT)) {
                    showNoResponseFromTheServer();
                    finish();
                }
                else 
                    mAuthResponseData.parseJSON(response);
            }
            
            return response;
        }

        @Override
        protected void onPostExecute( String result ) {
            super.onPostExecute(result);
            
            // mAuthResponseData is created in onPreExecute, so it is never null here; a null or
            // timeout response leaves it unparsed and tResult null. A timeout was already shown
            // and finished in doInBackground.
            ResultValue tResult = mAuthResponseData.getResponseResult(); 
            if (  tResult == null ) {
                if (!ServiceClient.IS_TIME_OUT.equals(result)) {
                    Funcs.showServerErrorMsg( IntroActivity.this, "Server Error");
                    finish();
                }
            }
            else if ( tResult.getCode() == 2114 ) {
                Funcs.goMarket(IntroActivity.this); 
            }
            else if ( tResult.getCode() >= 2000 ) {
                Funcs.showServerErrorMsg( IntroActivity.this, tResult.getCode() + " : " + tResult.getMsg());
                finish();
            }
            else {
                DLog.e("HCI", "mAuthResponseData.getAuthResult() : " + mAuthResponseData.getAuthResult());
                // The auth result is a separate field from the response result code. 1000
                // proceeds, 2000 and 2001 go to the agreement screen, 3000 to 5000 and any other
                // value of 2000 or more close the screen, and other values below 2000 take no
                // action here.
                switch ( mAuthResponseData.getAuthResult() ) {
                    case 1000:
                        // With changed agreements the terms are downloaded; otherwise the image
                        // resource request runs, and its success is what later releases the
                        // progress thread toward the tutorial.
                        if( mAuthResponseData.isAgreements_changed() )
                        {   
                            String termurl;
                            if(Vars.DEV_DEBUG_MODE) {
                                if(Funcs.getPreference_ServerMode(IntroActivity.this) == Vars._CONNECT_MODE.TEST_PC)                                                                
                                 termurl = "http://203.0.113.171:9080/" + mAuthResponseData.getAgreements_e_termUrl();
                                else
                                 termurl = "https://dev.app-server.example:443/" + mAuthResponseData.getAgreements_e_termUrl();
                            }
                            else 
                            termurl = "https://idc.app-server.example:443/" + mAuthResponseData.getAgreements_e_termUrl();
                            
                            // mQuit plus progress 100 stops the progress thread; it posts no
                            // finish message while the agreements changed, so only the term
                            // thread opens the agreement screen.
                            mQuit = true;
                            mVal_progress = 100;
                            
                            Thread thread = new DownloadTermThread(termurl);
                            thread.start();
                        }
                        else
                            new ImageResTask().execute();
                        break;
                    case 2000:
                    case 2001:  
                        // Uses the same host choice as the 1000 branch: the TEST_PC host, the
                        // development host, or production, followed by the relative term path from
                        // the response.
                        String termurl;
                        if(Vars.DEV_DEBUG_MODE) {
                            if(Funcs.getPreference_ServerMode(IntroActivity.this) == Vars._CONNECT_MODE.TEST_PC)
                                termurl = "http://203.0.113.171:9080/" + mAuthResponseData.getAgreements_e_termUrl();
                            else
                             termurl = "https://dev.app-server.example:443/" + mAuthResponseData.getAgreements_e_termUrl();
                        }
                        else
                        termurl = "https://idc.app-server.example:443/" + mAuthResponseData.getAgreements_e_termUrl();
                        
                        // The auth result here is not 1000, so the progress thread ends without
                        // posting, and DownloadTermThread alone navigates to the agreement screen.
                        mQuit = true;
                        mVal_progress = 100;
                        
                        Thread thread = new DownloadTermThread(termurl);
                        thread.start();
                        break;
                    case 3000: 
                    case 4000:
                    case 5000:      
                        finish();
                        break;
                    default:
                        if ( mAuthResponseData.getAuthResult() >= 2000 ) {
                            finish();
                        }
                        break;
                }
            }
        }
    }
    
    
    /**
     * Runs on AuthenticationTask's background thread and replaces authInfo on every call.
     */
    private void setAuthInfo() {
        authInfo = new AuthRequestInfo();
        //app code
        authInfo.setAppCode("AYCA199999");
        authInfo.setAppVersion("01.00.01");
        
        // app tag type
        authInfo.setAppTagType("Y");
        //os type
        authInfo.setOS_Type(20);
        //os version
        authInfo.setOS_Version(android.os.Build.VERSION.RELEASE);
        //device model
        authInfo.setDeviceModel(android.os.Build.MODEL);
        //device push token
        authInfo.setDevicePushToken(Installation.id(getBaseContext()));
        //device resolution
        Display display = getWindowManager().getDefaultDisplay();     
        
        int width = 0;
        int height = 0;

        // API 13 and below read the size through the older getWidth/getHeight getters; later
        // versions fill a Point through getSize.
        if(android.os.Build.VERSION.SDK_INT<=13){
             width = display.getWidth();
             height = display.getHeight();
        }else{
            Point size = new Point();
            display.getSize(size);
             width = size.x;
             height = size.y;
        }

        // Height comes first here, so a 1080-wide, 1920-tall display sends "1920_1080";
        // setImageResInfo sends width first, giving "1080_1920".
        String devResolution = String.valueOf(height)+"_"+String.valueOf(width);
        authInfo.setDeviceResolution(devResolution);
        //device language code
        String strLanguage = getResources().getConfiguration().locale.getLanguage();
        
        // Korean maps to "kr"/0, English to "en"/1 and Chinese to "zh"/2; any other language falls
        // back to the English values.
        if(strLanguage.equals("ko")||( strLanguage.equals("ko_KR")))
        {
            authInfo.setDeviceLanguage("kr");
            authInfo.setDeviceLanuageCode(0);
        }
        else if(strLanguage.equals("en")||(strLanguage.equals("en_US")))
        {
            authInfo.setDeviceLanguage("en");
            authInfo.setDeviceLanuageCode(1);
        }
        else if(strLanguage.equals("zh")||(strLanguage.equals("zh_CN")))
        {
            authInfo.setDeviceLanguage("zh");
            authInfo.setDeviceLanuageCode(2);
        }
        else
        {
            authInfo.setDeviceLanguage("en");
            authInfo.setDeviceLanuageCode(1);
        }
    }
    
    
    /**
     * Fetches the terms page with a plain GET on its own thread, then opens the agreement screen
     * from that thread.
     */
    class DownloadTermThread extends Thread {
        String pathTerm;
        DownloadTermThread(String sPath)
        {
            pathTerm = sPath;
        }
        
        public void run() {
            if( pathTerm != null ) {
                try {
                    HttpClient clientGet = new DefaultHttpClient();
                    HttpGet get = new HttpGet(pathTerm);
                    HttpResponse responseGet = clientGet.execute(get);
                    HttpEntity resEntityGet = responseGet.getEntity();
                    if (resEntityGet != null) {
                        String responseBody = EntityUtils.toString(resEntityGet);
                        
                        mStrTerm = responseBody;
                    }
                    // Releases the client's connections; this is skipped when execute or toString
                    // throws, since the catch follows.
                    clientGet.getConnectionManager().shutdown();
                } catch(Exception e) {
                    e.printStackTrace();
                }
                // Runs whether or not the download succeeded, so the agreement screen may receive
                // a null term body.
                goServiceAgreementActivity();
            }
        }
    }
    
    
    /**
     * Requests image resource data after a successful authentication, and its result decides
     * whether the progress thread may finish.
     */
    private class ImageResTask extends AsyncTask <String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            String response;

            setImageResInfo();

            ServiceClient svc = new ServiceClient();
            if(Vars.DEV_DEBUG_MODE) {
                String url = Funcs.getServerUrl(Funcs.getPreference_ServerMode(IntroActivity.this), "api/imageResource");
                if(Funcs.getPreference_ServerMode(IntroActivity.this) == Vars._CONNECT_MODE.TEST_PC) 
                {
                    ServiceClient_HTTPDEV svc_http = new ServiceClient_HTTPDEV();
                    response = svc_http.sendImageResInfo( url, mImageResInfo );
                }
                else 
                    response = svc.sendImageResInfo( url,  mImageResInfo);
            }
            else 
                response = svc.sendImageResInfo( "https://idc.app-server.example:443/api/imageResource",  mImageResInfo);
            
            DLog.d(TAG, "Image Resource DATA response = " + response);

            if(response!=null){
                if(response.equals(ServiceClient.IS_TIME_OUT)) {
                    showNoResponseFromTheServer();
                    finish();
                }
                else {
                    // Created only for a non-null, non-timeout response, so on timeout or no
                    // response the field stays null and onPostExecute just finishes.
                    mImageResRespData = new ImageResResponseData();
                    mImageResRespData.parseJSON(response);
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute( String result ) {
            super.onPostExecute(result);

            if (  mImageResRespData == null ) {
                finish();
            }
            else {
                ResultValue tResult = mImageResRespData.getResponseResult();
                if (  tResult == null ) {
                    Funcs.showServerErrorMsg( IntroActivity.this, "Server Error");
                    finish();
                }
                else if (( tResult.getCode() >= 1000) && ( tResult.getCode() < 2000)) {
                    mQuit = true;
                }
                else if (  tResult.getCode() >= 8000 ) {
                    Funcs.showServerErrorMsg( IntroActivity.this, tResult.getCode() + " : " + tResult.getMsg());
                    finish();
                }
                else if ( tResult.getCode() == _RSESULT_CODE.ERROR_REQUEST_IS_UNSUPPORTED_PORT ) {
                    Funcs.showServerErrorMsg( IntroActivity.this, tResult.getCode() + " : " + tResult.getMsg());
                    finish();
                }
                else if ( tResult.getCode() == 2114 ) {
                    Funcs.goMarket(IntroActivity.this);     
                }
                else if ( tResult.getCode() >= 2000 ) {
                    Funcs.showServerErrorMsg( IntroActivity.this, tResult.getCode() + " : " + tResult.getMsg());
                    finish();
                }
            }
        }
    }
    
    
    /**
     * Runs on ImageResTask's background thread and replaces mImageResInfo on every call.
     */
    public void setImageResInfo() {
        mImageResInfo = new ImageResRequestInfo();
        
        mImageResInfo.setAppCode("AYCA199999");
        
        mImageResInfo.setDeviceId(Installation.id(getBaseContext()));
        
        Display display = getWindowManager().getDefaultDisplay();     
        
        int width = 0;
        int height = 0;

        if(android.os.Build.VERSION.SDK_INT<=13){
             width = display.getWidth();
             height = display.getHeight();
        }else{
            Point size = new Point();
            display.getSize(size);
             width = size.x;
             height = size.y;
        }
        // Width comes first here, the reverse of the order setAuthInfo uses.
        String devResolution = String.valueOf(width)+"_"+String.valueOf(height);
        mImageResInfo.setResolution(devResolution);

        // read version.txt in the hybrid_brandsafer file path
        String version = null;
        String name = "version.txt";
        // Every entry under this external storage folder is checked for a version.txt, and only
        // its first line is read. Each match overwrites version, and listFiles guarantees no
        // order, so with several matches the value depends on listing order. With no match the
        // version stays null.
        String root_path = Environment.getExternalStorageDirectory()+"/ixlefen/";
        
        File file = new File(root_path);
        File[] list = file.listFiles();
        // listFiles returns null when the path is missing, is not a directory or cannot be read;
        // the version is then sent as null.
        if(list!=null){
            for( int i=0; i<list.length; i++ )
            {
                String folders = list[i].getName();

                File vFile = new File( root_path + folders + "/" + name);
                if(vFile.exists()){
                    BufferedReader br;
                    String line = null;
                    try {
                        br = new BufferedReader(new FileReader(vFile));
                        line = br.readLine();
                        br.close();
                    } catch (IOException e) {
                    }
                    
                    // If the read threw IOException, line is still null and overwrites any version
                    // found earlier.
                    version = line;
                }
            }
        }

        mImageResInfo.setVersion(version);
    }
    
    
    /** Show no response from server toast **/
    private void showNoResponseFromTheServer() {
        // Posted to the UI thread because the callers run inside doInBackground.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(IntroActivity.this, R.string.no_response_from_the_server, Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    
    /** UIUpdate Thread **/
    class UIUpdateThread extends Thread{
        /**
         * Adds 1 every 30 ms, so it takes about 3 seconds to reach 100. After that it keeps
         * sleeping until mQuit is set.
         */
        public void run() {
            
            // The loop ends only when mQuit is true and progress is at least 100; setting both
            // together, as the agreement paths do, ends it at the next check.
            while(mQuit == false ||  mVal_progress < 100){
                if( mVal_progress < 100 )
                    mVal_progress = mVal_progress + 1;

                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            
            // The tutorial is only reached when the auth result is 1000 with unchanged agreements;
            // any other result ends the loop silently and leaves navigation to the task or term
            // thread.
            if((mAuthResponseData != null) && (mAuthResponseData.getAuthResult() == 1000) && !mAuthResponseData.isAgreements_changed()) {
                // notify the handler to move on to the tutorial
                Message msg = mProgressHandler.obtainMessage();
                msg.what = MASSEGE_FINISH_SIGN;
                // The handler ignores arg1 and acts only on what.
                msg.arg1 = mVal_progress;
                mProgressHandler.sendMessage(msg);
            }
        }
    }
    

    
    /** Debugging mode server dialog **/
    private void show_debug_dialog()
    {
        // Item positions 0, 1 and 2 select the DEV_BASE, TEST_PC and IDC_BASE server modes in
        // onClick below.
        final String[] serverList = 
            {"\u5a9b\uc495\ucefb\ufffd\uaf4c\u8e30\ufffd (dev)",
                "\ufffd\uc819\ufffd\ub2d4\ufffd\uaf4d\u5a9b\uc496\uc524 (171:9080)",
                "\ufffd\ub58e\ufffd\uaf4c\u8e30\ufffd (idc)"};    

        // Not cancelable, so the user has to choose an item; only that choice starts the progress
        // thread and the authentication request.
        AlertDialog dlg = new AlertDialog.Builder(this)
            .setTitle("\ufffd\uaf4c\u8e30\ufffd \ufffd\ub8c4\uf9ce\ubdbf\uc524 \ufffd\uaf51\ufffd\uae6e")
            .setCancelable(false)
            .setItems(serverList, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog,  int which)
                {
                    switch(which)
                    {
                        case 0: 
                            Funcs.setPreference_ServerMode(IntroActivity.this, Vars._CONNECT_MODE.DEV_BASE);         
                            break;
                        case 1:
                            Funcs.setPreference_ServerMode(IntroActivity.this, Vars._CONNECT_MODE.TEST_PC);         
                            break;
                        case 2:
                            Funcs.setPreference_ServerMode(IntroActivity.this, Vars._CONNECT_MODE.IDC_BASE);         
                            break;
                        default: 
                            break;
                    }

                    // After the mode is saved, it repeats the non-debug start from onCreate, so
                    // every request reads the newly chosen server.
                    mQuit = false;
                    mUI_Thread = new UIUpdateThread();
                    mUI_Thread.start();
                    
                    new AuthenticationTask().execute();
                }
            })
            .create();

        dlg.show();
    }
}
