/*
 * Declares a debugging callback contract with overloads for text messages, tagged logs, exceptions
 * with optional printing, and OpenCV Mat images paired with file names.
 */
package com.norsavia.holotag.reader;

import org.opencv.core.Mat;

public interface DebugHandler {	
	
	public void debug(String log);
	public void debug(String funcName, boolean isPrint);	
	public void debug_log(String tag, String functionName, String log);
	public void debug(String funcName, Exception e);
	public void debug(String funcName, Exception e, boolean isPrint);
	
	public void debugImage(Mat mat, String fileName);
	public void debugImage(Mat mat, String fileName, boolean isProcessPrint);
	/**
	 * This is the only image overload that returns a value, a String.
	 */
	public String debugImage_log(Mat mat, String fileName, String PrintText);
}
