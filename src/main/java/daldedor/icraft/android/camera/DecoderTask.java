/*
 * Decodes one camera preview frame off the UI thread. The NV21 bytes are rotated 90 degrees,
 * converted to colour and cropped to the viewfinder rectangle, then passed to the holotag reader
 * in two stages: findHybridTag on the crop, then findSecurityMark using that result's hidden-code
 * position and type. Each outcome goes back to the CaptureActivity through its debug text,
 * read-state and counter methods. A verified mark, or a fifth failed check, is packaged by
 * isTrueOrFalse and sent to the activity. isRunning is set in onPreExecute and cleared in
 * onPostExecute.
 */
package daldedor.icraft.android.camera;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;

import com.norsavia.holotag.exception.HolotagReaderException;
import com.norsavia.holotag.reader.HolotagData;
import com.norsavia.holotag.reader.HolotagReadResultType;
import com.norsavia.holotag.reader.HolotagType;
import com.norsavia.holotag.reader.IPhoneHolotagReader;

import daldedor.icraft.android.ui.CaptureActivity;
import daldedor.icraft.android.ui.data.CollectMat;
import daldedor.icraft.android.utill.DLog;
import daldedor.icraft.android.utill.Funcs;
import daldedor.icraft.android.utill.Vars;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class DecoderTask extends AsyncTask<byte[], Void, Void> {
	
    private CaptureActivity activity;
    private Rect objViewFinderRect;
    /**
     * Clearing this before doInBackground runs makes that pass skip all decoding and leave the
     * flag false.
     */
    public boolean isRunning = false;
    private IPhoneHolotagReader objReader = null;

    public DecoderTask(CaptureActivity pActivity, IPhoneHolotagReader pObjReader) {
    	this.activity 				= pActivity;
    	// Height is given before width because cropping happens after the 90-degree rotation, and
    	// the rotated Mat built in doInBackground has PREVIEW_HEIGHT columns.
    	this.objViewFinderRect 	= Funcs.getDecodeView(Vars.PREVIEW_HEIGHT, Vars.PREVIEW_WIDTH);
    	this.objReader 				= pObjReader;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    	DLog.v("HCI", "DecoderTask >> onPreExecute");
        isRunning = true;
    }
    
    @Override
    protected Void doInBackground(byte[]... data) {
    	if(isCancelled() || !isRunning) {
    		isRunning = false;
    	}else {
    		//Debug용 time check
        	long sTime = System.currentTimeMillis();
    		
	        // Only the first byte array is decoded; any further arguments are ignored.
	        byte[] t_data = Funcs.rotateYUV420Degree90(data[0], Vars.PREVIEW_WIDTH, Vars.PREVIEW_HEIGHT);
	        // The NV21 buffer is held as a single-channel Mat with 1.5 times the image rows: the Y
	        // plane plus the half-size interleaved chroma plane. For a PREVIEW_WIDTH of 640 that
	        // gives 960 rows.
	        Mat tPreview_full_Mat = new Mat(Vars.PREVIEW_WIDTH + Vars.PREVIEW_WIDTH / 2, Vars.PREVIEW_HEIGHT, CvType.CV_8UC1);
	        tPreview_full_Mat.put(0, 0, t_data);
	        Imgproc.cvtColor(tPreview_full_Mat, tPreview_full_Mat, Imgproc.COLOR_YUV2RGBA_NV21);
	        // The saved crop is taken while the image is still RGBA, and from a clone, so it keeps
	        // its own pixels when the full Mat is converted again below.
	        Mat tSaveOriginMat = new Mat(tPreview_full_Mat.clone(), new org.opencv.core.Rect(objViewFinderRect.left, objViewFinderRect.top, objViewFinderRect.width(), objViewFinderRect.height()));
			
	        // The reader is given BGR data, OpenCV's default channel order, while the activity and
	        // result keep the RGBA crop.
	        Imgproc.cvtColor(tPreview_full_Mat, tPreview_full_Mat, Imgproc.COLOR_RGBA2BGR);
	        Mat tCrop_Origin_Mat = new Mat(tPreview_full_Mat.clone(), new org.opencv.core.Rect(objViewFinderRect.left, objViewFinderRect.top, objViewFinderRect.width(), objViewFinderRect.height()));
			
	        // The activity gets its own clone, so releasing tSaveOriginMat at the end does not
	        // affect it.
	        activity.setRunningMat(tSaveOriginMat.clone());
			
			//HolotagData values
	        int srcWidth 	= tCrop_Origin_Mat.width();
	        int srcHeight 	= tCrop_Origin_Mat.height();
	        int offsetLeft 	= 0;
	        int offsetTop 	= 0;
	        int offsetRight = 0; 	// horizon
	        // This trims the bottom so the searched area is square. For a 480-wide, 600-high crop
	        // the offset is 120; it goes negative if the crop is wider than tall.
	        int offsetBottom= srcHeight - srcWidth; 		// vertical
	
	        DLog.i("HCI", "1.>>>> Find HybridTag");
	        int findMode = 2;
	        
			objReader.setDebugMode(findMode);
	        // The reader must be configured before findHybridTag, because its settings apply to
	        // the next search.
	        objReader.setImageSize(srcWidth, srcHeight, offsetLeft, offsetTop, offsetRight, offsetBottom);
	        objReader.setTagType(HolotagType.HYBRIDTAGV1_AND_HOLOGRAM);
			
	        HolotagData objHolotagData = null;
	        try {
	        	// The reader receives a clone, so the crop released below stays independent of
	        	// whatever the reader keeps.
	        	objHolotagData = objReader.findHybridTag(tCrop_Origin_Mat.clone());
			} catch (HolotagReaderException e) {
				e.printStackTrace();
			}
	        // The result is null if findHybridTag returned null or threw; the exception is only
	        // printed.
	        if(objHolotagData == null) {
	        	if(tCrop_Origin_Mat != null) tCrop_Origin_Mat.release();
	        }else {
	        	// The reader reports each stage as an int result code, and only 1 is treated as
	        	// success throughout.
	        	if(objHolotagData.getFindEdgeResult() != 1){
					DLog.e("HCI", " >>> Find Edge Fail");
					activity.setDebugText(" >>> Find Edge Fail \n[time : "+System.currentTimeMillis()+" ]", true);
					
					// findEdgeFailCount(false) counts this failure; at the second one the
					// read-fail and edge counters are reset (passing true resets a counter), and
					// so is the timer.
					if(activity.findEdgeFailCount(false) >=2 ) {
						activity.readFailCount(true);
						activity.findEdgeFailCount(true);
						activity.debug_Time = 0;
					}
					
					if(tCrop_Origin_Mat != null) tCrop_Origin_Mat.release();
					
				}else{
					// A data-code failure changes no counters; the crop is still released below.
					if(objHolotagData.getReadDataResult() != 1) {
						DLog.e("HCI", " >>> Find DataCode Fail");
						activity.setDebugText(" >>> Find DataCode Fail \n[time : "+System.currentTimeMillis()+" ]", true);
					}else {
					    float tEdgeRectRatio = objHolotagData.getEdgeRectRatio();
					
				        // Four fields are joined with no separator into the tag code string passed
				        // to isTrueOrFalse.
				        String tReadTagCode_result = objHolotagData.getHiddenCodePos()+""+
				    							objHolotagData.getCompanyCode()+""+
				    							objHolotagData.getHolotagCode()+""+
				    							objHolotagData.getHiddenCodeType();
						
				        DLog.e("HCI", " >>> tReadTagCode_result : "+tReadTagCode_result);
				        
			    	    // Only SUCCESS_READ is handled; any other result type falls through to
			    	    // releasing the crop.
			    	    switch (objHolotagData.getResult()) {
				            case SUCCESS_READ:
				                DLog.i("HCI", "2.>>>> Find Security Mark");
				
				                activity.showReadState(true);
				
				                try {
				                	// Only a position and a type are passed here, so this stage
				                	// depends on the reader state left by findHybridTag. On an
				                	// exception objHolotagData stays as it was; it becomes null
				                	// only if the call returns null.
				                	objHolotagData = objReader.findSecurityMark(objHolotagData.getHiddenCodePos(), objHolotagData.getHiddenCodeType());
								} catch (HolotagReaderException e) {
									e.printStackTrace();
								}
				                if (objHolotagData == null) {
				                	DLog.e("HCI", " >>> Find Security Mark Fail");
				                	activity.setDebugText(" >>> Find Security Mark Fail \n[time : "+System.currentTimeMillis()+" ]", true);
				                	activity.showReadState(false);
				                }else {
				                    if (objHolotagData.getFindSecurityMark() != 1) {
				                    	DLog.e("HCI", " >>> NotFound Security Mark Fail");
				                    	activity.setDebugText(" >>> NotFound Security Mark \n[time : "+System.currentTimeMillis()+" ]", true);
				                    	activity.showReadState(false);
				                    }else {
				                    	if (objHolotagData.getCheckSecurityMark() != 1) {
						                	DLog.e("HCI", " >>> Check Security Mark fail");
						                	activity.setDebugText(" >>> Check Security Mark \n[time : "+System.currentTimeMillis()+" ]", true);
						                	
						                	// With false this counts the failure and returns the
						                	// running total.
						                	int tReadFailCount = activity.readFailCount(false);
						                    DLog.v("HCI", " [[[[[[[[[ 0.1. readFailCount() : "+tReadFailCount);
						                    
						                    // On the fifth and later failed checks the read is
						                    // still reported, with cert_result 0. Before that,
						                    // only the first failure starts the timer.
						                    if(tReadFailCount >= 5){
						                    	if (Vars.DEV_DEBUG_MODE){
						                    		String tReadTagCode_debug_result = "CompanyCode   : "+objHolotagData.getCompanyCode()+"\n"+
																					"HolotagCode   : "+objHolotagData.getHolotagCode()+"\n"+
																					"HiddenCodePos : "+objHolotagData.getHiddenCodePos()+"\n"+
																					"HiddenCodeType: "+objHolotagData.getHiddenCodeType()+"\n"+
																					"[time : "+System.currentTimeMillis()+" ]"+"\n"+
																					"Result Count : " +tReadFailCount+"\n"+
																					" >>> Read Result Time : "+(System.currentTimeMillis() - activity.debug_Time);
						                    								                    		
						                    		// The elapsed time is measured from debug_Time,
						                    		// which was set from sTime on the first failed
						                    		// check.
						                    		activity.setDebugText(tReadTagCode_debug_result, true);
						                    	}

						                    	DLog.e("HCI", " 1. isTrueOrFalse() : "+tReadFailCount);
						                    	isTrueOrFalse(0, objHolotagData, tReadTagCode_result, tEdgeRectRatio, tSaveOriginMat);
						                    }else {
						                    		if(activity.debug_Time == 0 && tReadFailCount == 1) {
						                    			activity.debug_Time = sTime;
						                    			DLog.i("HCI", " = debug_Time : "+activity.debug_Time);
						                    		}
						                    }
						                    activity.showReadState(false);
						                    
				                    	}else {
				                            double dTestResultMatchRatio = objHolotagData.getMatchingValue2();
				                            activity.setDebugText(" >>> Read Success! "+dTestResultMatchRatio+" \n[time : "+System.currentTimeMillis()+" ]", true);
				                            
				                            // A passed security-mark check is reported with
				                            // cert_result 1, using the RGBA crop saved before the
				                            // BGR conversion.
				                            isTrueOrFalse(1, objHolotagData, tReadTagCode_result, tEdgeRectRatio, tSaveOriginMat);
				                            
				                            activity.showReadState(false);
				                    	}//Check Security Mark  Detect_result
				                    }
				                }
				                break;
			            }//switch           
					}
				
					if(tCrop_Origin_Mat != null) tCrop_Origin_Mat.release();
        		}
	        // Releasing here is possible because isTrueOrFalse stores a clone, not this Mat.
	        tSaveOriginMat.release();
	        tPreview_full_Mat.release();
    		}
    	}
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // This runs on the UI thread after doInBackground, so a new task can be started once the
        // flag is false.
        isRunning = false;
        if( isCancelled() ){}
    }

    public void setActivity(CaptureActivity activity) {
    	this.activity = activity;
    }

    /**
     * Builds a CollectMat from a clone of the saved crop and sends it as RESULT_TYPE_READSUCCESS;
     * nothing is sent when the activity is null, not alive, or destroyed.
     */
    public void isTrueOrFalse(int cert_result, HolotagData tReadDataTagResult, String tReadTagCode_result, float tEdgeRectRatio, Mat tSaveOriginMat){
		if (this.activity != null) {
			// The CollectMat gets its own clone, because the caller releases tSaveOriginMat right
			// after this returns.
			CollectMat resultMat = new CollectMat(cert_result, tSaveOriginMat.clone(), tReadDataTagResult, System.currentTimeMillis(), tReadTagCode_result, tEdgeRectRatio);

    		// isDestroyed exists only from API 17, so older devices check isAlive alone.
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if(activity.isAlive)
    				this.activity.sendReadResultData(CaptureActivity.RESULT_TYPE_READSUCCESS, resultMat);
			} else {
				if(!activity.isDestroyed() && activity.isAlive) {
					this.activity.sendReadResultData(CaptureActivity.RESULT_TYPE_READSUCCESS, resultMat);
				}
			}
    	}
    }
}
