/*
 * Decodes a two-row bit pattern from a camera frame with OpenCV. read checks its inputs; findEdge
 * crops the viewfinder rectangle and keeps the first outer contour that has at least four
 * approximated vertices and a bounding box larger than a quarter of that rectangle. readDataTag
 * then cuts a band from the lower part of that region, thresholds it with scanImage, trims it at
 * the first blank rows found by findEmptyLine, finds the pattern's side edges with findRect2,
 * optionally rotates and rescans, and samples bits through readDataFromImage2, getColumnDataTag
 * and readSubDataTag. The two bit rows must start and end with "11", and fixed bit slices are
 * parsed as binary into a company code, a tag code and a version checked by HolotagVersion.
 * Failures become a HolotagReadResultType on the returned HolotagData; images and ScanResult
 * averages are passed between methods as arguments, and the only shared state is the m_alSequence
 * counter that numbers each pass's debug images.
 */
package com.norsavia.holotag.reader;

import com.norsavia.holotag.old.HolotagContants;
import com.norsavia.holotag.HolotagVersion;
import com.norsavia.holotag.exception.HolotagReaderException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Holds no per-image state besides the debug counter; each intermediate Mat is created inside a
 * call and handed on as an argument or return value.
 */
public class HolotagReader
{
	/**
	 * Bumped once at the start of each findEdge call and read with get() when naming every later
	 * debug image of that pass, so the images of one read share one five-digit prefix.
	 */
	protected AtomicLong m_alSequence = null;	// 디버그 이미지 파일명용 일련번호

	/**
	 * May be null; the debug and debugImage helpers then do nothing, so reading works without
	 * diagnostics.
	 */
	protected DebugHandler m_objDebugHandler = null;

	/**
	 * The sequence starts at 0, so the first findEdge call numbers its images 00001.
	 */
	public HolotagReader(DebugHandler i_objDebugHandler)
	{
		m_objDebugHandler = i_objDebugHandler;
		m_alSequence = new AtomicLong(0L);
	}

	/**
	 * 홀로태그를 읽는 메소드.
	 * 
	 * @param i_objMat 스캔할 이미지
	 * @param i_objRect 뷰파인더 좌표
	 * @param i_enumHolotagType 홀로태그 타입
	 * @return 홀로태그 정보 객체.
	 */
	public HolotagData read(Mat i_objMat, Rect i_objRect, HolotagType i_enumHolotagType)
	{
		long lngStartTime = System.currentTimeMillis();
		HolotagData objHolotagData = new HolotagData();
		// The finally block logs the elapsed time even when the try returns early, so each
		// validation failure is logged with its result code.
		try
		{
			if (i_objMat == null)
			{
				objHolotagData.setResult(HolotagReadResultType.FAIL_INVALID_PARAMETER_MAT_IS_NULL);
				return objHolotagData;
			}

			if (i_objRect == null)
			{
				objHolotagData.setResult(HolotagReadResultType.FAIL_INVALID_PARAMETER_VIEW_FINDER_RECT_IS_NULL);
				return objHolotagData;
			}

			// Only width and height are compared. A rectangle whose position pushes it past the
			// frame passes here, and building the sub-Mat in findEdge then throws, which findEdge
			// turns into null and read into FAIL_NOT_FOUND_RECTAGLE.
			if (i_objMat.width() < i_objRect.width || i_objMat.height() < i_objRect.height)
			{
				objHolotagData.setResult(HolotagReadResultType.FAIL_INVALID_PARAMETER_MAT_SIZE);
				return objHolotagData;
			}
		}
		finally
		{
			debug(String.format("HOLOTAG_READ> Validate parameter process done in %d ms. [RESULT=%s]"
					, System.currentTimeMillis() - lngStartTime
					, objHolotagData.getResult()));
		}

		lngStartTime = System.currentTimeMillis();
		Mat objEdgeMat = null;

		// findEdge receives a clone, so the Mat it returns is a region of that copy rather than of
		// the caller's frame, and later crops and filters leave i_objMat unchanged.
		try
		{
			// 공백이 없는 외곽선 Mat을 생성
			objEdgeMat = findEdge(i_objMat.clone(), i_objRect);
			if (objEdgeMat == null)
			{
				objHolotagData.setResult(HolotagReadResultType.FAIL_NOT_FOUND_RECTAGLE);
				return objHolotagData;
			}
		}
		catch (Exception e)
		{
			debug("Exception occurred when detecting rectangle.", e);
			objHolotagData.setResult(HolotagReadResultType.FAIL_NOT_FOUND_RECTAGLE);
			return objHolotagData;
		}
		finally
		{
			// Unlike the validation block, this logs the HolotagData object itself through its
			// toString rather than its result code.
			debug(String.format("HOLOTAG_READ> Find edge process done in %d ms. [RESULT=%s]"
					, System.currentTimeMillis() - lngStartTime
					, objHolotagData));
		}
		
		lngStartTime = System.currentTimeMillis();

		// findEdge has already incremented m_alSequence, so this image carries the same number as
		// the images findEdge wrote.
		debugImage(objEdgeMat, String.format("%05d_05_EDGE_SOURCE", m_alSequence.get()));

		HolotagData objReadResult = null;
		// Any exception escaping readDataTag, including one from findRect2 after rotation or from
		// the bit slicing, ends here as FAIL_UNKNOWN_ERROR.
		try
		{
			objReadResult = readDataTag(objEdgeMat, i_enumHolotagType);
		}
		catch (Exception e)
		{
			debug("Exception occurred when reading data-tag.", e);
			objHolotagData.setResult(HolotagReadResultType.FAIL_UNKNOWN_ERROR);
			return objHolotagData;
		}
		finally
		{
			// objHolotagData is still the holder created at the start, not readDataTag's result,
			// so this log does not show the decoded outcome.
			debug(String.format("HOLOTAG_READ> Read data-tag process done in %d ms. [RESULT=%s]"
					, System.currentTimeMillis() - lngStartTime
					, objHolotagData));
		}

		// readDataTag's own object replaces the holder and carries its success or failure code
		// unchanged.
		if (objReadResult != null)
		{
			objHolotagData = objReadResult;
			return objHolotagData;
		}
		
		objHolotagData.setResult(HolotagReadResultType.FAIL_DATATAG_UNKNOWN_ERROR);
		return objHolotagData;
	}

	/**
	 * 보험 홀로그램의 외곽선을 찾아서 외곽선 이미지를 반환.
	 * 외곽선을 찾지 못하거나 뷰파인더 영역을 잘라낼 수 없으면 null 반환.
	 * @param i_objMat 스캔할 이미지
	 * @param i_objRect 뷰파인더 좌표
	 * @return 찾은 외곽선 영역의 이미지
	 * @throws HolotagReaderException 필터 처리 중 오류가 발생한 경우
	 */
	public Mat findEdge(Mat i_objMat, Rect i_objRect) throws HolotagReaderException
	{
		// Incremented before any debug image is written, so every image of this pass, including
		// the input copy, shares the new number.
		m_alSequence.incrementAndGet();
		
		long lngStartTime = System.currentTimeMillis();
		debugImage(i_objMat, String.format("%05d_01_INPUT_SOURCE", m_alSequence.get()));

		// 뷰파인더 영역만 잘라낸다.
		Mat objRectMat = null;
		try
		{
			// The two-argument Mat constructor makes a view onto i_objMat's pixels inside the
			// rectangle; a rectangle outside the image throws, and the method returns null instead
			// of propagating it.
			objRectMat = new Mat(i_objMat, i_objRect);
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			debug(String.format("HOLOTAG_READ> Extract Rect Mat from image process done in %d ms."
					, System.currentTimeMillis() - lngStartTime));
		}

		debugImage(objRectMat, String.format("%05d_02_GUIDE_RECT", m_alSequence.get()));
		// Filtering works on a copy because cvtColor, blur and Canny overwrite objMat in place,
		// while objRectMat must stay the unfiltered crop that is cut at the end.
		Mat objMat = objRectMat.clone();

		// A quarter of the viewfinder area: for a 400 by 300 viewfinder, 200 times 150 gives 30000
		// square pixels, which a candidate's bounding box must exceed.
		double dbRectArea = (i_objRect.height * 0.5) * (i_objRect.width * 0.5);

		try
		{
			// 그레이 변환, 블러 후 Canny로 외곽선을 검출한다.
			Imgproc.cvtColor(objMat, objMat, Imgproc.COLOR_RGB2GRAY);
			Imgproc.blur(objMat, objMat, new Size(3, 3));
			// Both hysteresis thresholds are 15, with a 3-pixel Sobel aperture and the L1 gradient
			// norm, leaving a binary edge map for findContours.
			Imgproc.Canny(objMat, objMat, 15, 15, 3, false);
		}
		catch (Exception e)
		{
			throw new HolotagReaderException("Exception occurred when processing filter.", e);
		}
		debugImage(objMat, String.format("%05d_03_FILTERED", m_alSequence.get()));

		List<MatOfPoint> lstContous = new ArrayList<MatOfPoint>();
		Mat matHierarchy = new Mat();
		// RETR_EXTERNAL keeps only outermost contours, so edges nested inside the tag do not
		// compete; CHAIN_APPROX_SIMPLE stores only the end points of straight runs.
		Imgproc.findContours(objMat, lstContous, matHierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE, new org.opencv.core.Point(0, 0));

		Rect objLargestCVRect = null;

		if (lstContous != null && lstContous.size() > 0)
		{
			MatOfPoint objLargestContous = null;
			MatOfPoint objTempContous = null;
			MatOfPoint2f objApproxCurve = new MatOfPoint2f();
			MatOfPoint2f objNewMOP = null;
			// Contours are tried in the order findContours returns them, and the loop stops at the
			// first that qualifies, so the chosen one is not necessarily the largest.
			for (int idx = 0; idx < lstContous.size(); idx++)
			{
				objTempContous = lstContous.get(idx);

				// Contours of zero area are skipped before approximation.
				if (Imgproc.contourArea(objTempContous) > 0) 
				{
					objNewMOP = new MatOfPoint2f(objTempContous.toArray());
					// The tolerance scales with the contour's stored point count, not its
					// perimeter: a contour of 80 points is simplified with a tolerance of 4
					// pixels.
					Imgproc.approxPolyDP(objNewMOP, objApproxCurve, objTempContous.total() * 0.05f, true);

					// At least four vertices are required, so shapes that simplify to two or three
					// vertices drop out, while polygons with more corners still pass.
					if (objApproxCurve.total() >= 4)
					{
						// The box comes from the raw contour, not the simplified curve, and is in
						// viewfinder-crop coordinates because objMat has the crop's size.
						Rect objCVRect = Imgproc.boundingRect(objTempContous);

						// 뷰파인더 면적의 1/4보다 큰 첫 사각형을 사용한다.
						if (objCVRect.height * objCVRect.width > dbRectArea)
						{
							objLargestCVRect = objCVRect;
							objLargestContous = objTempContous; 			
							break;
						}
					}
				}
			}

			if (objLargestCVRect != null)
			{
				List<MatOfPoint> largest_contours = new ArrayList<MatOfPoint>();
				largest_contours.add(objLargestContous);

				// The contour is drawn only for the debug image; objMat is not returned.
				Imgproc.cvtColor(objMat, objMat, Imgproc.COLOR_GRAY2BGR);

				Imgproc.drawContours(objMat, largest_contours, -1, new Scalar(0, 255, 0), 1);

				debugImage(objMat, String.format("%05d_04_FOUND_RECT", m_alSequence.get()));

				// The result is a view into objRectMat, the unfiltered crop, so readDataTag sees
				// the original colors inside the found box.
				return new Mat(objRectMat, objLargestCVRect);
			}
		}

		// Null when no contours were found or none passed both the vertex and area tests; read
		// maps this to FAIL_NOT_FOUND_RECTAGLE.
		return null;
	}	


	@Deprecated
	private HolotagData readOld(Mat i_objMat)
	{
		// Follows an earlier path over the whole given image: a thresholded scan, findRect with 5%
		// margins, an optional rotate-and-rescan, then readDataFromImage, without readDataTag's
		// band crop or blank-row trimming.
		HolotagData objResult = new HolotagData();

		HashMap<ScanResultType, Object> mapResult = scanImage(i_objMat, true);

		Mat objTempMat = (Mat)mapResult.get(ScanResultType.IMAGE);
		ScanResult objScanResult = (ScanResult)mapResult.get(ScanResultType.DATA);
		
		TagRect objTagRect = findRect(objTempMat, objScanResult);

		if (objTagRect.needRotate())
		{
			objTempMat = rotateImage(objTempMat, objTagRect);

			mapResult = scanImage(objTempMat, false);

			objTempMat = (Mat)mapResult.get(ScanResultType.IMAGE);
			objScanResult = (ScanResult)mapResult.get(ScanResultType.DATA);

			objTagRect = findRect(objTempMat, objScanResult);
		}

		String strData = null;

		// Bits are read when the width is positive or leftTop is set, where readDataTag requires
		// both.
		if (objTagRect.getRight() - objTagRect.getLeft() > 0 
				|| objTagRect.getLeftTop() > 0)
		{
			strData = readDataFromImage(objTempMat, objScanResult, objTagRect);
		}

		if (strData == null || strData.length() != HolotagContants.LENGTH * HolotagContants.ROWS)
		{				
			objResult.setResult(HolotagReadResultType.FAIL_DATATAG_WRONG_LENGTH);
		}
		else
		{
			String strRow1 = strData.substring(0, HolotagContants.LENGTH);
			String strRow2 = strData.substring(HolotagContants.LENGTH);

			if (!(strRow1.startsWith("11") && strRow1.endsWith("11"))
					&& !(strRow2.startsWith("11") && strRow2.endsWith("11")))
			{
				objResult.setResult(HolotagReadResultType.FAIL_DATATAG_WRONG_START_END_BOTH);
			}
			else if (!(strRow1.startsWith("11") && strRow1.endsWith("11"))
					|| !(strRow2.startsWith("11") && strRow2.endsWith("11")))
			{
				objResult.setResult(HolotagReadResultType.FAIL_DATATAG_WRONG_START_END_ONE);
			}
			else
			{
				// The field slicing and the version check match readDataTag's decoding.
				String companyCode = String.format("%s%s%s%s%s%s", strRow1.substring(6, 9), strRow1.substring(12, 15), strRow1.substring(18, 21), strRow2.substring(6, 9), strRow2.substring(12, 15), strRow2.substring(18, 21));
				String holotagCode = String.format("%s%s%s%s", strRow1.substring(9, 12), strRow1.substring(15, 18), strRow2.substring(9, 12), strRow2.substring(15, 18));
				String version1 = String.format("%s%s", strRow1.substring(3, 5), strRow2.substring(3, 5));
				String version2 = String.format("%s%s", strRow1.substring(22, 24), strRow2.substring(22, 24));

				try
				{
					HolotagVersion objVersion = new HolotagVersion(Integer.parseInt(version1, 2), Integer.parseInt(version2, 2));
					if (!objVersion.isValid())
					{
						objResult.setResult(HolotagReadResultType.FAIL_DATATAG_WRONG_VERSION);
						return objResult;
					}		
				}
				catch (Exception e)
				{
					objResult.setResult(HolotagReadResultType.FAIL_UNKNOWN_ERROR);
					return objResult;
				}

				objResult.setCompanyCode(String.valueOf(Integer.parseInt(companyCode, 2)));
				objResult.setHolotagCode(String.valueOf(Integer.parseInt(holotagCode, 2)));
				objResult.setResult(HolotagReadResultType.SUCCESS_READ);
			}
		}

		return objResult;
	}

	/**
	 * 보험 홀로그램의 데이터 태그를 인식하는 메소드.
	 * 
	 * @param i_objEdgeMat 외곽선 영역 이미지
	 * @param i_enumHolotagType 홀로태그 타입
	 * @return 홀로태그 정보 객체.
	 */
	public HolotagData readDataTag(Mat i_objEdgeMat, HolotagType i_enumHolotagType)
	{
		long lngStartTime = System.currentTimeMillis();
		
		HolotagData objResult = new HolotagData();

		// Width over height; a square region gives exactly 1.0 and so passes both orientation
		// checks.
		float flHolotagRatio = (float)i_objEdgeMat.width() / (float)i_objEdgeMat.height();
		int intDataTagHeight = 0;

		// A null type makes this switch throw NullPointerException, which read turns into
		// FAIL_UNKNOWN_ERROR.
		switch (i_enumHolotagType)
		{
			case HOLOTAG_ONLY:
				// Holotag Only는 반드시 가로홀로태그여야 함.
				if (flHolotagRatio < 1.0f)
				{
					objResult.setResult(HolotagReadResultType.FAIL_INVALID_RECTAGLE_RATIO);
					return objResult;
				}
				// For a region 200 pixels high, 200 times 0.43 gives a band height of 86.
				intDataTagHeight = (int)((float)i_objEdgeMat.height() * 0.43f);
				break;
			case HOLOTAG_BARCODE:
				// 인식된 홀로그램이 세로홀로태그여야 함.
				if (flHolotagRatio > 1.0f)
				{
					objResult.setResult(HolotagReadResultType.FAIL_INVALID_RECTAGLE_RATIO);
					return objResult;
				}
				// The integer division runs first, so heights of 280 and 300 both give 10, times
				// 5, for a band of 50.
				intDataTagHeight = i_objEdgeMat.height() / 28 * 5;
				break;
		}

		// The rectangle starts about 2% in from the left and runs to about the right edge. It
		// begins intDataTagHeight rows above the bottom and keeps only the upper 57% of that
		// strip: with height 200 and a band of 86, y is 114 and the height is 86 minus 36, so rows
		// 114 to 163.
		Rect objDataTagCVRect = new Rect((int)(i_objEdgeMat.width() - (i_objEdgeMat.width() * 0.98f)), i_objEdgeMat.height() - intDataTagHeight, (int)(i_objEdgeMat.width() - (i_objEdgeMat.width() * 0.02f)), intDataTagHeight - (int)(intDataTagHeight * 0.43f));
		// Cropping a clone gives the band its own pixels, independent of the edge Mat.
		Mat objDataTagMat = new Mat(i_objEdgeMat.clone(), objDataTagCVRect);
		debugImage(objDataTagMat, String.format("%05d_06_DATATAG_SOURCE", m_alSequence.get()));

		// The first scan converts to gray and thresholds at 1.1 times the band's average; it
		// returns null only if a filter step throws.
		HashMap<ScanResultType, Object> mapResult = scanImage(objDataTagMat, true);
		Mat objTempMat;
		ScanResult objScanResult;

		try
		{
			if (mapResult == null)
			{
				objResult.setResult(HolotagReadResultType.FAIL_OPENCV_COLOR2GRAY_DATATAG);
				return objResult;
			}

			objTempMat = (Mat)mapResult.get(ScanResultType.IMAGE);
			objScanResult = (ScanResult)mapResult.get(ScanResultType.DATA);

			if (objTempMat == null || objScanResult == null)
			{
				objResult.setResult(HolotagReadResultType.FAIL_NOT_EXIST_DATATAG);
				return objResult;
			}
		}
		finally
		{
			debug(String.format("HOLOTAG_READ> Scan image process done in %d ms. [RESULT=%s]"
					, System.currentTimeMillis() - lngStartTime
					, objResult));
		}

		lngStartTime = System.currentTimeMillis();

		debug(String.format("ScanResult [AVERAGE=%d]", objScanResult.getAverage()));

		// Returns the row where a second consecutive near-uniform row is found, or 0 when there is
		// none, in which case the whole scanned image is kept.
		int intTop = findEmptyLine(objTempMat);

		Mat objTempDataMat = null;
		if (intTop > 0)
		{
			// Keeps the rows from intTop down; the ScanResult still describes the uncropped
			// height, which findRect2 uses as its row range.
			Rect objTempCVRect = new Rect(0, intTop, objTempMat.width(), objTempMat.height() - intTop);
			try
			{
				objTempDataMat = new Mat(objTempMat, objTempCVRect);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// If the crop fails, the uncropped image is used instead.
				objTempDataMat = objTempMat.clone();
			}
		}
		else
		{
			objTempDataMat = objTempMat.clone();
		}

		TagRect objTagRect;
		try
		{
			// Searches for the left and right edges on the thresholded, possibly cropped band,
			// using the ScanResult average as the brightness cut-off.
			objTagRect = findRect2(objTempDataMat, objScanResult);

			if (objTagRect == null)
			{
				objResult.setResult(HolotagReadResultType.FAIL_NOT_EXIST_DATATAG);
				return objResult;
			}
		}
		catch (Exception e)
		{
			debug("Exception occurred when finding data-tag rect.", e);
			objResult.setResult(HolotagReadResultType.FAIL_UNKNOWN_ERROR);
			return objResult;
		}
		finally
		{
			debug(String.format("HOLOTAG_READ> Find data-tag rect process done in %d ms. [RESULT=%s]"
					, System.currentTimeMillis() - lngStartTime
					, objResult));
		}

		lngStartTime = System.currentTimeMillis();

		debug(String.format("DataTagRect [RECT=%s/NeedRotate=%s]", objTagRect, objTagRect.needRotate()));

		// After rotation the image is rescanned without thresholding, and the bits are read from
		// the rotated image with its rect found again.
		if (objTagRect.needRotate())
		{
			try
			{
				// The cropped image, not the full band, is rotated around its own center.
				objTempMat = rotateImage(objTempDataMat, objTagRect);

				if (objTempMat == null)
				{
					objResult.setResult(HolotagReadResultType.FAIL_OPENCV_ROTATION_DATATAG);
					return objResult;
				}

			}
			catch (Exception e)
			{
				debug("Exception occurred when rotate image.", e);
				objResult.setResult(HolotagReadResultType.FAIL_UNKNOWN_ERROR);
				return objResult;
			}
			finally
			{
				debug(String.format("HOLOTAG_READ> Rotate image process done in %d ms. [RESULT=%s]"
						, System.currentTimeMillis() - lngStartTime
						, objResult));
			}

			lngStartTime = System.currentTimeMillis();
			debugImage(objTempMat, String.format("%05d_09_DATATAG_ROTATE", m_alSequence.get()));

			// With isFirst false, the image is only converted to CV_64F, and the new ScanResult
			// average reflects the rotated pixels, including the zero-filled corners.
			mapResult = scanImage(objTempMat, false);

			try
			{
				if (mapResult == null)
				{
					objResult.setResult(HolotagReadResultType.FAIL_OPENCV_COLOR2GRAY_DATATAG);
					return objResult;
				}

				objTempMat = (Mat)mapResult.get(ScanResultType.IMAGE);
				objScanResult = (ScanResult)mapResult.get(ScanResultType.DATA);

				if (objTempMat == null || objScanResult == null)
				{
					objResult.setResult(HolotagReadResultType.FAIL_NOT_EXIST_DATATAG);
					return objResult;
				}
				// The rescanned image becomes the source for the bit read, so readDataFromImage2
				// and the new TagRect refer to the same rotated pixels.
				objTempDataMat = objTempMat;
				// No catch surrounds this call, so an exception here propagates to read and
				// becomes FAIL_UNKNOWN_ERROR.
				objTagRect = findRect2(objTempDataMat, objScanResult);
			}
			finally
			{
				debug(String.format("HOLOTAG_READ> Scan image process done in %d ms. [RESULT=%s]"
						, System.currentTimeMillis() - lngStartTime
						, objResult));
			}
		}

		String strData = null;

		// Both a positive width and a set leftTop are needed; otherwise strData stays null and the
		// length check reports FAIL_DATATAG_WRONG_LENGTH.
		if (objTagRect.getRight() - objTagRect.getLeft() > 0 
				&& objTagRect.getLeftTop() > 0)
		{
			try
			{
				strData = readDataFromImage2(objTempDataMat, objScanResult, objTagRect);
			}
			catch (Exception e)
			{
				objResult.setResult(HolotagReadResultType.FAIL_UNKNOWN_ERROR);
				return objResult;
			}
		}

		// The string holds row one followed by row two, each HolotagContants.LENGTH bits long, so
		// any other length, including an empty read, fails here.
		if (strData == null || strData.length() != HolotagContants.LENGTH * HolotagContants.ROWS)
		{				
			objResult.setResult(HolotagReadResultType.FAIL_DATATAG_WRONG_LENGTH);
		}
		else
		{
			String strRow1 = strData.substring(0, HolotagContants.LENGTH);
			String strRow2 = strData.substring(HolotagContants.LENGTH);

			debug(strRow1);
			debug(strRow2);

			// Both rows must be framed by "11" at the start and end. If neither row is, the BOTH
			// failure is set; if only one is, the ONE failure.
			if (!(strRow1.startsWith("11") && strRow1.endsWith("11"))
					&& !(strRow2.startsWith("11") && strRow2.endsWith("11")))
			{
				objResult.setResult(HolotagReadResultType.FAIL_DATATAG_WRONG_START_END_BOTH);
			}
			else if (!(strRow1.startsWith("11") && strRow1.endsWith("11"))
					|| !(strRow2.startsWith("11") && strRow2.endsWith("11")))
			{
				objResult.setResult(HolotagReadResultType.FAIL_DATATAG_WRONG_START_END_ONE);
			}
			else
			{
				// The company code joins the three-bit groups at positions 6, 12 and 18 of row one
				// and then of row two, 18 bits in all; the tag code takes the groups at 9 and 15
				// of each row, 12 bits.
				String companyCode = String.format("%s%s%s%s%s%s", strRow1.substring(6, 9), strRow1.substring(12, 15), strRow1.substring(18, 21), strRow2.substring(6, 9), strRow2.substring(12, 15), strRow2.substring(18, 21));
				String holotagCode = String.format("%s%s%s%s", strRow1.substring(9, 12), strRow1.substring(15, 18), strRow2.substring(9, 12), strRow2.substring(15, 18));
				// Each version part joins two bits from row one with the same two positions from
				// row two, 3 to 4 and 22 to 23, giving four-bit values.
				String version1 = String.format("%s%s", strRow1.substring(3, 5), strRow2.substring(3, 5));
				String version2 = String.format("%s%s", strRow1.substring(22, 24), strRow2.substring(22, 24));

				try
				{
					// Parsed as base 2, "0110" becomes 6, so each part lies between 0 and 15;
					// HolotagVersion decides which pairs are accepted.
					HolotagVersion objVersion = new HolotagVersion(Integer.parseInt(version1, 2), Integer.parseInt(version2, 2));
					if (!objVersion.isValid())
					{
						objResult.setResult(HolotagReadResultType.FAIL_DATATAG_WRONG_VERSION);
						return objResult;
					}		
				}
				catch (Exception e)
				{
					objResult.setResult(HolotagReadResultType.FAIL_UNKNOWN_ERROR);
					return objResult;
				}

				// Codes are stored as decimal strings of the binary value: twelve ones give
				// "4095", and an 18-bit code stays below 262144, well within int.
				objResult.setCompanyCode(String.valueOf(Integer.parseInt(companyCode, 2)));
				objResult.setHolotagCode(String.valueOf(Integer.parseInt(holotagCode, 2)));
				objResult.setResult(HolotagReadResultType.SUCCESS_READ);
			}
		}

		return objResult;
	}

	private int findEmptyLine(Mat i_objDataMat)
	{
		// Per-row sums are kept so the second pass can compare each pixel with its row's mean;
		// each AtomicInteger is used here as a mutable int holder.
		int intHeight = i_objDataMat.height();
		int intWidth = i_objDataMat.width();

		ArrayList<AtomicInteger> lstDatas = new ArrayList<AtomicInteger>();
		for (int h = 0; h < intHeight; h++)
		{
			AtomicInteger objData = new AtomicInteger(0);
			for (int w = 0; w < intWidth; w++)
			{
				int average = 0;
				// The compound assignment truncates each channel value into the int sum, and the
				// division by the channel count truncates again.
				double[] pixels = i_objDataMat.get(h,  w);
				if (pixels != null)
				{
					for (double dbValue : pixels)
					{
						average += dbValue;
					}
					average = average / pixels.length;
				}

				objData.addAndGet(average);
			}
			lstDatas.add(objData);
		}

		// 공백 라인 찾기
		int intEmptyLine = 0;
		for (int h = 0; h < intHeight; h++)
		{
			boolean isEmptyLine = true;
			int intEmptyCount = 0;

			AtomicInteger objData = lstDatas.get(h);

			// A row's average is truncated. A row of all-equal pixels, such as an all-dark one,
			// counts as empty.
			int intRowAverage = objData.get() / intWidth;
			// On a binary 100-pixel row, 10 white pixels give a mean of 2550/100 = 25 and 90
			// pixels at or below it, so the row is empty; 30 white pixels give a mean of 76 and
			// only 70 pixels at or below it, so the row is not empty.
			for (int w = 0; w < intWidth; w++)
			{
				int average = 0;
				double[] pixels = i_objDataMat.get(h,  w);
				if (pixels != null)
				{
					for (double dbValue : pixels)
					{
						average += dbValue;
					}
					average = average / pixels.length;
				}

				if (average <= intRowAverage)
				{
					intEmptyCount++;
				}
			}

			// A row counts as empty when at least 80% of its pixels are not brighter than the row's
			// own average.
			if (intEmptyCount < intWidth * 0.8f)
			{
				isEmptyLine = false;
			}

			if (isEmptyLine)
			{
				intEmptyLine++;
			}
			else
			{
				// Any row that is not empty restarts the run.
				intEmptyLine = 0;
			}

			// Returns the second row of the first pair of adjacent empty rows: rows 4 and 5 give
			// 5, and rows 0 and 1 give 1.
			if (intEmptyLine >= 2)
			{
				return h;
			}
		}

		// 0 means no pair was found, and readDataTag then keeps the image uncropped.
		return 0;
	}

	private HashMap<ScanResultType, Object> scanImage(Mat i_objMat, boolean isFirst)
	{
		// Returns a map with the processed image under IMAGE and its brightness statistics under
		// DATA, or null when an OpenCV step throws; callers map null to
		// FAIL_OPENCV_COLOR2GRAY_DATATAG.
		HashMap<ScanResultType, Object> mapResult = new HashMap<ScanResultType, Object>();
		int intHeight = i_objMat.height();
		int intWidth = i_objMat.width();

		// Works on a clone, so the in-place filters leave the caller's Mat unchanged.
		Mat objMat = i_objMat.clone();

		ScanResult objScanResult;

		if (isFirst)
		{
			try
			{
				// After conversion each pixel has one channel, so the per-pixel average below is
				// the gray value itself.
				Imgproc.cvtColor(objMat, objMat, Imgproc.COLOR_RGB2GRAY);
			}
			catch (Exception e)
			{
				debug("Exception occurred when applying gray filter.", e);
				return null;
			}
			
			debugImage(objMat, String.format("%05d_07_DATATAG_GRAY", m_alSequence.get()));

			// ScanResult is sized to this image, and findRect2 later uses the same height and
			// width even when the image it searches has been cropped.
			objScanResult = new ScanResult(intHeight, intWidth);
			
			// 평균 밝기를 구한다.
			for (int h = 0; h < intHeight; h++)
			{
				for (int w = 0; w < intWidth; w++)
				{
					int average = 0;
					double[] pixels = objMat.get(h,  w);
					if (pixels != null)
					{
						for (double dbValue : pixels)
						{
							average += dbValue;
						}
						average = average / pixels.length;
					}

					objScanResult.addColor(h, w, average);
				}
			}

			try
			{
				// Pixels above 1.1 times the average become 255 and the rest 0: with an average of
				// 100 the cut is 110, so 120 turns white and 105 black.
				Imgproc.threshold(objMat, objMat, objScanResult.getAverage() * 1.1f, 255, Imgproc.THRESH_BINARY);
			}
			catch (Exception e)
			{
				debug("Exception occurred when applying threshold filter.", e);
				return null;
			}
			
			debugImage(objMat, String.format("%05d_08_DATATAG_THRESHOLD", m_alSequence.get()));
		}
		else
		{
			// The rescan path neither converts to gray nor thresholds; it only changes the depth
			// to CV_64F, keeping the channel count.
			if (objMat.type() != CvType.CV_64F)
			{
				try
				{
					objMat.convertTo(objMat, CvType.CV_64F);
				}
				catch (Exception e)
				{
					debug("Exception occurred when converting CvType.", e);
					return null;
				}
			}

			objScanResult = new ScanResult(intHeight, intWidth);
			
			// 평균 밝기를 구한다.
			for (int h = 0; h < intHeight; h++)
			{
				for (int w = 0; w < intWidth; w++)
				{
					int average = 0;
					double[] pixels = objMat.get(h,  w);
					if (pixels != null)
					{
						for (double dbValue : pixels)
						{
							average += dbValue;
						}
						average = average / pixels.length;
					}

					objScanResult.addColor(h, w, average);
				}
			}
		}

		// 평균보다 밝은 화이트노이즈 픽셀 수를 센다.
		int intLimitAverage = objScanResult.getAverage();
		// The white-noise count uses the average taken before thresholding. On the first scan
		// every pixel is then 0 or 255, so this counts the white pixels whenever that average is
		// below 255.
		for (int h = 0; h < intHeight; h++)
		{
			for (int w = 0; w < intWidth; w++)
			{
				int average = 0;
				double[] pixels = objMat.get(h,  w);
				if (pixels != null)
				{
					for (double dbValue : pixels)
					{
						average += dbValue;
					}
					average = average / pixels.length;
				}

				if (average > intLimitAverage)
				{
					objScanResult.incrementWhiteNoise();
				}
			}
		}

		// IMAGE holds the processed copy, thresholded on the first scan or CV_64F on the rescan,
		// not the input.
		mapResult.put(ScanResultType.IMAGE, objMat);
		mapResult.put(ScanResultType.DATA, objScanResult);

		return mapResult;
	}

	@Deprecated
	private TagRect findRect(Mat i_objMat, ScanResult i_objScanResult)
	{
		HashMap<Integer, Vector<Point>> mapLeft = new HashMap<Integer, Vector<Point>>();
		HashMap<Integer, Vector<Point>> mapRight = new HashMap<Integer, Vector<Point>>();

		int average = i_objScanResult.getAverage();
		int height = i_objScanResult.getHeight();
		int width = i_objScanResult.getWidth();
		int limit = (int)(height * 0.15);

		int left = 0;
		int leftTop = 0;
		int leftBottom = 0;

		int right = 0;
		int rightTop = 0;
		int rightBottom = 0;

		// Unlike findRect2, rows within 5% of the top and bottom are skipped: for a height of 40
		// the scan covers rows 2 to 37.
		int limitStartHeight = (int)(height - ((float)height * 0.95f));
		int limitEndHeight = (int)(height - ((float)height * 0.05f));
		int limitStartWidth = (int)(width - ((float)width * 0.95f));
		int limitEndWidth = (int)(width - (width * 0.05));

		int index = 0;
		boolean blnFoundVaildRow = false;
		int validRowCount = 0;
		int validColCount = 0;
		int startIndex = -1;

		// 왼쪽 상하단 찾기
		for (int w = limitStartWidth; w < limitEndWidth; w++)
		{
			// The column collection and run search below follow the same steps as findRect2.
			boolean blnReset = false;
			Vector<Point> lstSub;

			for (int h = limitStartHeight; h < limitEndHeight; h++)
			{
				int averageColor = 0;
				double[] pixels = i_objMat.get(h,  w);
				if (pixels != null)
				{
					for (double dbValue : pixels)
					{
						averageColor += dbValue;
					}
					averageColor = averageColor / pixels.length;
				}

				if (averageColor > average)
				{
					lstSub = mapLeft.get(index);
					if (lstSub == null)
					{
						lstSub = new Vector<Point>();
						mapLeft.put(index, lstSub);
					}

					lstSub.add(new Point(h, w));
				}
			}

			lstSub = mapLeft.get(index);
			if (lstSub != null)
			{
				if (lstSub.size() < limit)
				{
					blnReset = true;
				}
				else if(lstSub.size() >= limit && lstSub.size() < i_objMat.height() * 0.8f)
				{
					index++;
				}
				else
				{
					lstSub.clear();
				}
			}
			else if (!mapLeft.isEmpty() && mapLeft.size() < limit)
			{
				blnReset = true;
			}

			if (blnReset)
			{
				mapLeft.clear();
				index = 0;
			}

			if (mapLeft.size() >= limit)
			{
				break;
			}
		}

		// 왼쪽 상하 y좌표가 일치하는 라인을 찾는다.
		for (int idx = 0; idx < mapLeft.size(); idx++)
		{
			Vector<Point> lstSub = mapLeft.get(idx);
			if (lstSub != null)
			{
				boolean blnFoundValidCol = false;

				for (int i = 0; i < lstSub.size(); i++)
				{
					if (i + 1 >= lstSub.size())
					{
						continue;
					}

					if (lstSub.get(i).getHeight() + 1 == lstSub.get(i + 1).getHeight())
					{
						if (startIndex == -1)
						{
							startIndex = i;
						}

						if (validRowCount == 0)
						{
							validRowCount = 1;
						}

						validRowCount++;
					}
					else
					{
						startIndex = -1;
						validRowCount = 0;
					}

					if (blnFoundVaildRow)
					{
						if (validRowCount == 0)
						{
							Point curPoint = lstSub.get(i);

							if (leftBottom == 0)
							{
								leftBottom = curPoint.getHeight();
							}
							else
							{
								leftBottom = Math.max(leftBottom, curPoint.getHeight());
							}
							break;
						}
					}

					if (validRowCount >= limit)
					{
						validColCount++;
						blnFoundValidCol = true;
						blnFoundVaildRow = true;

						Point topPoint = lstSub.get(startIndex);
						Point curPoint = lstSub.get(i);

						if (idx == 0 || left == 0)
						{
							left = topPoint.getWidth();
						}

						if (leftTop == 0)
						{
							leftTop = topPoint.getHeight();
						}
						else
						{
							leftTop = Math.min(leftTop, topPoint.getHeight());
						}

						if (leftBottom == 0)
						{
							leftBottom = curPoint.getHeight();
						}
						else
						{
							leftBottom = Math.max(leftBottom, curPoint.getHeight());
						}
					}
				}

				if (!blnFoundValidCol)
				{
					validColCount = 0;
				}

				if (validColCount >= limit)
				{
					break;
				}
			}
		}

		index = 0;
		blnFoundVaildRow = false;
		validRowCount = 0;
		validColCount = 0;
		startIndex = -1;

		// 오른쪽 상하단 찾기
		for (int w = (limitEndWidth - 1); w > limitStartWidth; w--)
		{
			boolean blnReset = false;
			Vector<Point> lstSub;

			for (int h = limitStartHeight; h < limitEndHeight; h++)
			{
				int averageColor = 0;
				double[] pixels = i_objMat.get(h,  w);
				if (pixels != null)
				{
					for (double dbValue : pixels)
					{
						averageColor += dbValue;
					}
					averageColor = averageColor / pixels.length;
				}

				if (averageColor > average)
				{
					lstSub = mapRight.get(index);
					if (lstSub == null)
					{
						lstSub = new Vector<Point>();
						mapRight.put(index, lstSub);
					}

					lstSub.add(new Point(h, w));
				}
			}

			lstSub = mapRight.get(index);
			if (lstSub != null)
			{
				if (lstSub.size() < limit)
				{
					blnReset = true;
				}
				else if(lstSub.size() >= limit && lstSub.size() < i_objMat.height() * 0.8f)
				{
					index++;
				}
				else
				{
					lstSub.clear();
				}
			}
			else if (!mapRight.isEmpty() && mapRight.size() < limit)
			{
				blnReset = true;
			}

			if (blnReset)
			{
				mapRight.clear();
				index = 0;
			}

			if (mapRight.size() >= limit)
			{
				break;
			}
		}

		// 오른쪽 상하 y좌표가 일치하는 라인을 찾는다.
		for (int idx = 0; idx < mapRight.size(); idx++)
		{
			Vector<Point> lstSub = mapRight.get(idx);
			if (lstSub != null)
			{
				boolean blnFoundValidCol = false;

				for (int i = 0; i < lstSub.size(); i++)
				{
					if (i + 1 >= lstSub.size())
					{
						continue;
					}

					if (lstSub.get(i).getHeight() + 1 == lstSub.get(i + 1).getHeight())
					{
						if (startIndex == -1)
						{
							startIndex = i;
						}

						if (validRowCount == 0)
						{
							validRowCount = 1;
						}

						validRowCount++;
					}
					else
					{
						startIndex = -1;
						validRowCount = 0;
					}

					if (blnFoundVaildRow)
					{
						if (validRowCount == 0)
						{
							Point curPoint = lstSub.get(i);

							if (rightBottom == 0)
							{
								rightBottom = curPoint.getHeight();
							}
							else
							{
								rightBottom = Math.max(rightBottom, curPoint.getHeight());
							}
							break;
						}
					}

					if (validRowCount >= limit)
					{
						validColCount++;
						blnFoundValidCol = true;

						blnFoundVaildRow = true;

						Point topPoint = lstSub.get(startIndex);
						Point curPoint = lstSub.get(i);

						if (idx == 0 || right == 0)
						{
							right = topPoint.getWidth();
						}

						if (rightTop == 0)
						{
							rightTop = topPoint.getHeight();
						}
						else
						{
							rightTop = Math.min(rightTop, topPoint.getHeight());
						}

						if (rightBottom == 0)
						{
							rightBottom = curPoint.getHeight();
						}
						else
						{
							rightBottom = Math.max(rightBottom, curPoint.getHeight());
						}
					}
				}

				if (!blnFoundValidCol)
				{
					validColCount = 0;
				}

				if (validColCount >= limit)
				{
					break;
				}
			}
		}

		// A zero in any field means that edge was not found.
		return new TagRect(left, leftTop, leftBottom, right, rightTop, rightBottom);
	}

	private TagRect findRect2(Mat i_objMat, ScanResult i_objScanResult)
	{
		// Under consecutive indexes from 0, each map collects the bright pixels of the accepted
		// neighboring columns, scanned from the left or from the right.
		HashMap<Integer, Vector<Point>> mapLeft = new HashMap<Integer, Vector<Point>>();
		HashMap<Integer, Vector<Point>> mapRight = new HashMap<Integer, Vector<Point>>();

		int average = i_objScanResult.getAverage();
		int height = i_objScanResult.getHeight();
		int width = i_objScanResult.getWidth();
		// Both the minimum number of bright pixels per column and the number of columns needed are
		// 15% of the height: a height of 40 gives 6.
		int limit = (int)(height * 0.15);

		int left = 0;
		int leftTop = 0;
		int leftBottom = 0;

		int right = 0;
		int rightTop = 0;
		int rightBottom = 0;

		// Rows span the full ScanResult height; only the columns are trimmed.
		int limitStartHeight = 0;
		int limitEndHeight = height;
		// Columns within 5% of each side are skipped: a width of 200 gives columns 10 to 189 for
		// the left scan.
		int limitStartWidth = (int)(width - ((float)width * 0.95f));
		int limitEndWidth = (int)(width - (width * 0.05));

		boolean blnFoundVaildRow = false;
		int index = 0;
		int validRowCount = 0;
		int validColCount = 0;
		int startIndex = -1;

		debug(String.format("H %03d W %03d L %03d", height, width, limit));

		// 왼쪽 상하단 찾기
		for (int w = limitStartWidth; w < limitEndWidth; w++)
		{
			// Each column appends its pixels brighter than the average to the vector at the
			// current index, in top-to-bottom order.
			boolean blnReset = false;
			Vector<Point> lstSub;

			for (int h = limitStartHeight; h < limitEndHeight; h++)
			{
				int averageColor = 0;
				double[] pixels = i_objMat.get(h,  w);
				if (pixels != null)
				{
					for (double dbValue : pixels)
					{
						averageColor += dbValue;
					}
					averageColor = averageColor / pixels.length;
				}

				// A pixel read that returns null counts as brightness 0.
				if (averageColor > average)
				{
					lstSub = mapLeft.get(index);
					if (lstSub == null)
					{
						lstSub = new Vector<Point>();
						mapLeft.put(index, lstSub);
					}

					lstSub.add(new Point(h, w));
				}
			}

			lstSub = mapLeft.get(index);
			if (lstSub != null)
			{
				// A column with fewer than limit bright pixels breaks the run of accepted columns
				// and clears the map.
				if (lstSub.size() < limit)
				{
					blnReset = true;
				}
				else if(lstSub.size() >= limit && lstSub.size() < i_objMat.height() * 0.8f)
				{
					// A column with at least limit bright pixels but fewer than 80% of the Mat
					// height is accepted, and the next column fills a new index; with a height of
					// 40 that is 6 to 31 pixels.
					index++;
				}
				else
				{
					// A nearly all-bright column is emptied but keeps its index, so the next
					// column appends to the same vector; if that column is dark, the empty vector
					// then triggers a reset.
					lstSub.clear();
				}
			}
			else if (!mapLeft.isEmpty() && mapLeft.size() < limit)
			{
				// A column with no bright pixels resets only an unfinished run; with an empty map
				// it changes nothing.
				blnReset = true;
			}

			if (blnReset)
			{
				mapLeft.clear();
				index = 0;
			}

			// Stops once limit columns are stored, so the edge search uses the first such run from
			// this side.
			if (mapLeft.size() >= limit)
			{
				break;
			}
		}

		// 왼쪽 상하 y좌표가 일치하는 라인을 찾는다.
		for (int idx = 0; idx < mapLeft.size(); idx++)
		{
			// Each stored column is walked for vertical runs of adjacent bright rows; startIndex,
			// validRowCount and blnFoundVaildRow are not reset between columns.
			Vector<Point> lstSub = mapLeft.get(idx);
			if (lstSub != null)
			{
				boolean blnFoundValidCol = false;

				for (int i = 0; i < lstSub.size(); i++)
				{
					if (i + 1 >= lstSub.size())
					{
						continue;
					}

					// Adjacent rows extend the run, and the first adjacent pair counts as two
					// pixels, so validRowCount holds the run length; a gap resets it to 0.
					if (lstSub.get(i).getHeight() + 1 == lstSub.get(i + 1).getHeight())
					{
						if (startIndex == -1)
						{
							startIndex = i;
						}

						if (validRowCount == 0)
						{
							validRowCount = 1;
						}

						validRowCount++;
					}
					else
					{
						startIndex = -1;
						validRowCount = 0;
					}

					if (blnFoundVaildRow)
					{
						// Once some column has produced a long run, the first gap in any later
						// pair records the last pixel before the gap into leftBottom and ends that
						// column's walk.
						if (validRowCount == 0)
						{
							Point curPoint = lstSub.get(i);

							if (leftBottom == 0)
							{
								leftBottom = curPoint.getHeight();
							}
							else
							{
								leftBottom = Math.max(leftBottom, curPoint.getHeight());
							}
							break;
						}
					}

					// A run of at least limit pixels marks the column valid and widens the edge:
					// leftTop keeps the smallest top row and leftBottom the largest current row,
					// and validColCount rises once for each pair at which this holds.
					if (validRowCount >= limit)
					{
						validColCount++;
						blnFoundValidCol = true;

						blnFoundVaildRow = true;

						Point topPoint = lstSub.get(startIndex);
						Point curPoint = lstSub.get(i);

						// left comes from the first stored column, where it is updated on each
						// qualifying pair, and from a later column only while it is still 0.
						if (idx == 0 || left == 0)
						{
							left = topPoint.getWidth();
						}

						if (leftTop == 0)
						{
							leftTop = topPoint.getHeight();
						}
						else
						{
							leftTop = Math.min(leftTop, topPoint.getHeight());
						}

						if (leftBottom == 0)
						{
							leftBottom = curPoint.getHeight();
						}
						else
						{
							leftBottom = Math.max(leftBottom, curPoint.getHeight());
						}
					}
				}

				// A column without a long run restarts the count of valid columns; the walk stops
				// once that count reaches limit.
				if (!blnFoundValidCol)
				{
					validColCount = 0;
				}

				if (validColCount >= limit)
				{
					break;
				}
			}
		}

		// The right-side search starts from fresh run state, and the left results are kept.
		index = 0;
		blnFoundVaildRow = false;
		validRowCount = 0;
		validColCount = 0;
		startIndex = -1;

		// 오른쪽 상하단 찾기
		for (int w = (limitEndWidth - 1); w > limitStartWidth; w--)
		{
			// Columns are scanned from the right margin leftward, stopping before limitStartWidth,
			// so index 0 holds the rightmost accepted column.
			boolean blnReset = false;
			Vector<Point> lstSub;

			for (int h = limitStartHeight; h < limitEndHeight; h++)
			{
				int averageColor = 0;
				double[] pixels = i_objMat.get(h,  w);
				if (pixels != null)
				{
					for (double dbValue : pixels)
					{
						averageColor += dbValue;
					}
					averageColor = averageColor / pixels.length;
				}

				if (averageColor > average)
				{
					lstSub = mapRight.get(index);
					if (lstSub == null)
					{
						lstSub = new Vector<Point>();
						mapRight.put(index, lstSub);
					}

					lstSub.add(new Point(h, w));
				}
			}

			lstSub = mapRight.get(index);
			if (lstSub != null)
			{
				if (lstSub.size() < limit)
				{
					blnReset = true;
				}
				else if(lstSub.size() >= limit && lstSub.size() < i_objMat.height() * 0.8f)
				{
					index++;
				}
				else
				{
					lstSub.clear();
				}
			}
			else if (!mapRight.isEmpty() && mapRight.size() < limit)
			{
				blnReset = true;
			}

			if (blnReset)
			{
				mapRight.clear();
				index = 0;
			}

			if (mapRight.size() >= limit)
			{
				break;
			}
		}

		// 오른쪽 상하 y좌표가 일치하는 라인을 찾는다.
		for (int idx = 0; idx < mapRight.size(); idx++)
		{
			Vector<Point> lstSub = mapRight.get(idx);
			if (lstSub != null)
			{
				boolean blnFoundValidCol = false;

				for (int i = 0; i < lstSub.size(); i++)
				{
					if (i + 1 >= lstSub.size())
					{
						continue;
					}

					if (lstSub.get(i).getHeight() + 1 == lstSub.get(i + 1).getHeight())
					{
						if (startIndex == -1)
						{
							startIndex = i;
						}

						if (validRowCount == 0)
						{
							validRowCount = 1;
						}

						validRowCount++;
					}
					else
					{
						startIndex = -1;
						validRowCount = 0;
					}

					if (blnFoundVaildRow)
					{
						if (validRowCount == 0)
						{
							Point curPoint = lstSub.get(i);

							if (rightBottom == 0)
							{
								rightBottom = curPoint.getHeight();
							}
							else
							{
								rightBottom = Math.max(rightBottom, curPoint.getHeight());
							}
							break;
						}
					}

					if (validRowCount >= limit)
					{
						validColCount++;
						blnFoundValidCol = true;

						blnFoundVaildRow = true;

						Point topPoint = lstSub.get(startIndex);
						Point curPoint = lstSub.get(i);

						// right is taken from the rightmost stored column, in the same way left is
						// taken from the leftmost.
						if (idx == 0 || right == 0)
						{
							right = topPoint.getWidth();
						}

						if (rightTop == 0)
						{
							rightTop = topPoint.getHeight();
						}
						else
						{
							rightTop = Math.min(rightTop, topPoint.getHeight());
						}

						if (rightBottom == 0)
						{
							rightBottom = curPoint.getHeight();
						}
						else
						{
							rightBottom = Math.max(rightBottom, curPoint.getHeight());
						}
					}
				}

				if (!blnFoundValidCol)
				{
					validColCount = 0;
				}

				if (validColCount >= limit)
				{
					break;
				}
			}
		}

		// 0 doubles as not found, so an edge at row or column 0 looks the same as a missing one;
		// readDataTag checks leftTop and the width before reading.
		return new TagRect(left, leftTop, leftBottom, right, rightTop, rightBottom);
	}


	/**
	 * Rotates back by the tag's reported angle. The output keeps the input size, so corners
	 * that rotate out of frame are lost.
	 */
	private Mat rotateImage(Mat i_objMat, TagRect i_objTagRect)
	{
		// The center is computed with integer division, so for odd sizes it sits half a pixel up
		// and left of the true middle.
		org.opencv.core.Point center = new org.opencv.core.Point(i_objMat.width() / 2, i_objMat.height() / 2);
		// OpenCV treats positive angles as counter-clockwise, so negating the reported angle turns
		// the image the other way at unchanged scale.
		Mat rotateMat = Imgproc.getRotationMatrix2D(center, -i_objTagRect.getRotateDegrees(), 1.0);
		Mat rotatedMat = new Mat(i_objMat.rows(), i_objMat.cols(), i_objMat.type());
		// With default flags, warpAffine interpolates bilinearly and fills uncovered pixels with
		// 0, so a binary input comes back with gray values and black corners.
		Imgproc.warpAffine(i_objMat, rotatedMat, rotateMat, i_objMat.size()); 

		return rotatedMat;
	}

	@Deprecated
	private String readDataFromImage(Mat i_objMat, ScanResult i_objScanResult, TagRect i_objTagRect)
	{
		float unitLength = i_objTagRect.getUnitLength();

		StringBuffer strResult = new StringBuffer();

		// The crop spans from left to right inclusive, and from the higher of the two tops to the
		// lower of the two bottoms inclusive.
		Rect rect = new Rect(i_objTagRect.getLeft()
				, Math.min(i_objTagRect.getLeftTop(), i_objTagRect.getRightTop())
				, (i_objTagRect.getRight() - i_objTagRect.getLeft()) + 1
				, (Math.max(i_objTagRect.getLeftBottom(), i_objTagRect.getRightBottom()) - Math.min(i_objTagRect.getLeftTop(), i_objTagRect.getRightTop())) + 1);

		Mat subMat = new Mat(i_objMat, rect);

		debugImage(subMat, "rect.jpg");


		for (int row = 0; row < HolotagContants.ROWS; row++)
		{
			for (int col = 0; col < HolotagContants.LENGTH; col++)
			{
				int valid = 0;
				int posX = (int)((float)col * unitLength);
				// Row 0 starts at y 0 and row 1 at the height minus half the height: for a height
				// of 21, row 1 starts at y 11 and its cells are 10 high.
				int posY = Math.abs((subMat.height() * row) - ((subMat.height() / 2) * row));

				Rect rect1 = new Rect(posX, posY, (int)unitLength, subMat.height() / 2);
				Mat dataMat = new Mat(subMat, rect1);

				for (int w = 0; w < dataMat.width(); w++)
				{
					for (int h = 0; h < dataMat.height(); h++)
					{
						int average = 0;
						double[] pixels = dataMat.get(h,  w);
						if (pixels != null)
						{
							for (double dbValue : pixels)
							{
								average += dbValue;
							}
							average = average / pixels.length;
						}

						if (average > i_objScanResult.getAverage())
						{
							valid++;
						}
					}
				}

				// A cell reads as 1 when at least half its pixels are brighter than the ScanResult
				// average.
				if (((float)valid / (float)(dataMat.width() * dataMat.height())) >= 0.5f)
				{
					strResult.append("1");
				}
				else
				{
					strResult.append("0");
				}
			}
		}

		return strResult.toString();
	}

	private SubDataTag getColumnDataTag(Mat i_objMat, ScanResult i_objScanResult, float i_flUnitLength, int columUnit)
	{
		// Finds, in one strip of columns, the vertical band of rows that hold long horizontal
		// bright runs, and returns that band with one row of margin above and below, or null.
		HashMap<Integer, Vector<Point>> mapSubs = new HashMap<Integer, Vector<Point>>();
		int intHeight = i_objMat.height();
		int intWidth = i_objMat.width();
		Vector<Point> lstSub;
		int averageColor;
		double[] pixels;
		// A row qualifies when its bright run covers at least 34% of the strip width: a width of
		// 20 gives 6 pixels.
		int intLimitWidth = (int)(intWidth * 0.34f);
		int intPreviousX;
		// The minimum band height is also derived from the strip width, not its height.
		int intLimitHeight = (int)(intWidth * 0.34f);

		for (int h = 0; h < intHeight; h++)
		{
			lstSub = new Vector<Point>();
			for (int w = 0; w < intWidth; w++)
			{
				averageColor = 0;
				pixels = i_objMat.get(h,  w);
				if (pixels != null)
				{
					for (double dbValue : pixels)
					{
						averageColor += dbValue;
					}
					averageColor = averageColor / pixels.length;
				}

				if (averageColor > i_objScanResult.getAverage())
				{
					if (lstSub.isEmpty())
					{
						lstSub.add(new Point(h, w));
					}
					else
					{
						intPreviousX = lstSub.lastElement().getWidth();
						// A gap of one dark pixel is tolerated; a longer gap either ends the row's
						// scan, when the run is already long enough, or discards the run.
						if (intPreviousX == (w - 1) || intPreviousX == (w - 2))
						{
							lstSub.add(new Point(h, w));
						}
						else if (lstSub.size() >= intLimitWidth)
						{
							break;
						}
						else
						{
							// The pixel that broke the run is not added, so a new run starts at
							// the next bright pixel after it.
							lstSub.clear();
						}
					}
				}
			}

			// lstSub is never null here, so the size test alone decides whether the row is stored.
			if (lstSub != null
					&& lstSub.size() >= intLimitWidth)
			{
				mapSubs.put(h, lstSub);
			}
		}

		Vector<Point> nextSub1;
		Vector<Point> nextSub2;
		int intTop = -1;
		int intBottom = -1;
		int intStartIndex = -1;
		int intValidRowCount = 0;

		// Vertical is connected.
		for (int h = 0; h < intHeight; h++)
		{
			// Rows without a stored run are skipped without resetting the count, and a stored row
			// continues the band if either of the next two rows is stored.
			lstSub = mapSubs.get(h);
			if (lstSub != null)
			{
				nextSub1 = mapSubs.get(h + 1);
				nextSub2 = mapSubs.get(h + 2);

				if (nextSub1 != null
						|| nextSub2 != null)
				{
					if (intValidRowCount == 0)
					{
						intValidRowCount = 1;
					}

					// The first linked row counts as two, so intValidRowCount roughly tracks the
					// band height.
					intValidRowCount++;

					if (intStartIndex == -1)
					{
						intStartIndex = h;
					}
				}
				else
				{
					// A stored row with neither follower closes the band: if the band is long
					// enough it becomes top to bottom and the search stops, otherwise counting
					// restarts.
					if (intValidRowCount >= intLimitHeight)
					{
						intTop = intStartIndex;
						intBottom = h;
						break;
					}
					else
					{
						intStartIndex = -1;
						intValidRowCount = 0;
					}
				}
			}
		}

		// A band starting at row 0 is rejected, as are a missing or inverted one.
		if (intTop <= 0 || intBottom <= 0 || intBottom <= intTop)
		{
			return null;
		}

		SubDataTag objResult = new SubDataTag();
		objResult.setBottom(intBottom);
		objResult.setTop(intTop);

		int rX = 0;
		int rY = intTop - 1;
		int rWidth = i_objMat.width();
		// The crop runs from one row above intTop to one row below intBottom: top 5 and bottom 20
		// give y 4 and height 18, covering rows 4 to 21.
		int rHeight = (intBottom - intTop) + 3;

		// The crop's end, intBottom plus 2, must stay below the strip height: with a height of 30
		// and a bottom of 20, 22 passes.
		if (rY + rHeight >= i_objMat.height())
		{
			return null;
		}

		Rect objRect = new Rect(rX, rY, rWidth, rHeight);
		Mat objSubMat = new Mat(i_objMat, objRect);
		objResult.setMat(objSubMat);

		return objResult;
	}

	private String readDataFromImage2(Mat i_objMat, ScanResult i_objScanResult, TagRect i_objTagRect)
	{
		float unitLength = i_objTagRect.getUnitLength();

		StringBuffer strResult = new StringBuffer();

		// Keeps the full height between the left and right edges inclusive; the row positions come
		// from each column strip rather than from the TagRect tops and bottoms.
		Rect rect = new Rect(i_objTagRect.getLeft()
				, 0
				, (i_objTagRect.getRight() - i_objTagRect.getLeft()) + 1
				, i_objMat.height());

		Mat subMat = new Mat(i_objMat, rect);

		debugImage(subMat, String.format("%05d_10_DATA_RECT", m_alSequence.get()), true);

		SubDataTag objSubDataTag;
		// Bits are read two columns at a time, so the unit count is half of LENGTH rounded up: if
		// LENGTH were 25, 12.5 would give 13 units, the last one a single bit wide.
		float flUnitCount = (float)HolotagContants.LENGTH * 0.5f;
		int intUnitCount = (int)flUnitCount;

		boolean isOddUnitCount = false;
		if (flUnitCount - (float)intUnitCount >= 0.5f)
		{
			intUnitCount++;
			isOddUnitCount = true;
		}

		int intTop = Integer.MAX_VALUE;
		int intBottom = Integer.MIN_VALUE;
		HashMap<Integer, SubDataTag> mapDatatags = new HashMap<Integer, SubDataTag>();
		for (float colUnit = 0; colUnit < intUnitCount; colUnit++)
		{
			// Strip x positions step by two unit lengths; the strip width casts unitLength to int
			// before doubling, so fractional widths are dropped.
			int posX = (int)(colUnit * unitLength * (float)2);

			Rect rect1;

			if (isOddUnitCount
					&& colUnit == intUnitCount - 1)
			{
				rect1 = new Rect(posX, 0, (int)unitLength, subMat.height());
			}
			else
			{
				rect1 = new Rect(posX, 0, (int)unitLength * 2, subMat.height());
			}

			Mat dataMat = new Mat(subMat, rect1);

			debugImage(dataMat, String.format("COL_%02d", (int)colUnit), true);

			objSubDataTag = getColumnDataTag(dataMat, i_objScanResult, unitLength, (int)colUnit);

			// Null results are stored too, so the second loop can fill those units with zeros.
			mapDatatags.put((int)colUnit, objSubDataTag);
			if (objSubDataTag == null)
			{
				continue;
			}
			else
			{
				// intTop and intBottom become the union of all found bands. If none is found, they
				// keep their sentinel values and every unit below is filled with zeros, so the
				// height computed from them drives no decision.
				intTop = Math.min(intTop, objSubDataTag.getTop());
				intBottom = Math.max(intBottom, objSubDataTag.getBottom());
				debugImage(objSubDataTag.getMat(), String.format("COL_%02d_SUB", (int)colUnit), true);
			}
		}

		StringBuffer strRow1 = new StringBuffer();
		StringBuffer strRow2 = new StringBuffer();
		int intDataTagHeight = intBottom - intTop;
		// A band taller than 80% of the overall tag height holds both rows.
		int intLimitDataHeight = (int)(intDataTagHeight * 0.8f);
		int intRow;
		ReadType enumReadType;

		System.out.println(String.format("--> TOP %d BOT %d ", intTop, intBottom));
		System.out.println(String.format("--> HEIGTH %d LMIT %d ", intDataTagHeight, intLimitDataHeight));
		
		for (int colUnit = 0; colUnit < intUnitCount; colUnit++)
		{
			objSubDataTag = mapDatatags.get(colUnit);
			if (objSubDataTag == null)
			{
				if (isOddUnitCount
						&& colUnit == intUnitCount - 1)
				{
					strRow1.append("0");
					strRow2.append("0");
				}
				else
				{
					strRow1.append("00");
					strRow2.append("00");
				}
			}
			else
			{
				// The band Mat includes the three margin rows: with an overall top of 10 and
				// bottom of 50 the limit is 32, and a band from 32 to 50 has a Mat 21 high, so it
				// is read as a single row.
				if (objSubDataTag.getMat().height() > intLimitDataHeight)
				{
					intRow = 2;
				}
				else
				{
					intRow = 1;
				}
				
				if (intRow == 2)
				{
					enumReadType = ReadType.ALL;
				}
				else if (objSubDataTag.getTop() - intTop > intBottom - objSubDataTag.getBottom())
				{
					// A single-row band nearer the bottom of the overall area is treated as row
					// two: in the example above, the top gap of 22 exceeds the bottom gap of 0,
					// giving BOTTOM; ties go to TOP.
					enumReadType = ReadType.BOTTOM;
				}
				else
				{
					enumReadType = ReadType.TOP;
				}

				if (isOddUnitCount
						&& colUnit == intUnitCount - 1)
				{
					readSubDataTag(colUnit, objSubDataTag, i_objScanResult, enumReadType, intRow, 1, strRow1, strRow2);
				}
				else
				{
					readSubDataTag(colUnit, objSubDataTag, i_objScanResult, enumReadType, intRow, 2, strRow1, strRow2);
				}
			}
		}

		// Row one's bits followed by row two's, the layout that readDataTag splits at LENGTH.
		strResult.append(strRow1.toString()).append(strRow2.toString());
		return strResult.toString();
	}

	/**
	 * 데이터 태그 한 열을 읽어서 각 행의 문자열에 추가한다.
	 * 
	 * @param i_intColUnit 열 번호
	 * @param i_objSubDataTag 열의 데이터 태그
	 * @param i_objScanResult 스캔 결과
	 * @param i_enumReadType 읽을 행
	 * @param i_intRow 1 or 2...
	 * @param i_intCol 1 or 2 ...
	 * @param i_strRow1 첫 번째 행 결과
	 * @param i_strRow2 두 번째 행 결과
	 */
	private void readSubDataTag(int i_intColUnit, SubDataTag i_objSubDataTag, ScanResult i_objScanResult, ReadType i_enumReadType, int i_intRow, int i_intCol, StringBuffer i_strRow1, StringBuffer i_strRow2)
	{
		Mat objMat = i_objSubDataTag.getMat();
		// Cells are half the band's width and height, truncated, whether one or two cells are read
		// across, so with i_intCol 1 only the left half is sampled.
		int width = objMat.width() / 2;
		int height = objMat.height() / 2;

		// As called from readDataFromImage2, where ALL always comes with two rows, each call
		// appends i_intCol characters to each row string, which keeps the two rows the same
		// length.
		for (int row = 0; row < i_intRow; row++)
		{
			for (int col = 0; col < i_intCol; col++)
			{
				int posX = col * width;
				// With one row, only the upper half of the band is sampled.
				int posY = row * height;
				Rect objRect = new Rect(posX, posY, width, height);

				Mat objSubMat = new Mat(objMat, objRect);

				int valid = 0;

				for (int w = 0; w < objSubMat.width(); w++)
				{
					for (int h = 0; h < objSubMat.height(); h++)
					{
						int averageColor = 0;
						double[] pixels = objSubMat.get(h,  w);
						if (pixels != null)
						{
							for (double dbValue : pixels)
							{
								averageColor += dbValue;
							}
							averageColor = averageColor / pixels.length;
						}

						if (averageColor > i_objScanResult.getAverage())
						{
							valid++;
						}
					}
				}

				// The fraction of the cell's pixels that are brighter than the ScanResult average;
				// 0.5 or more reads as 1.
				float result = ((float)valid / (float)(objSubMat.width() * objSubMat.height()));
				
				// debug
				System.out.println(String.format("%d_%d_%d RESULT %f", i_intColUnit, row, col, result));

				if (result >= 0.5f)
				{
					switch (i_enumReadType)
					{
						case ALL:
							// In ALL mode, row 0 of the band feeds row one and row 1 feeds row
							// two.
							if (row % 2 == 0)
							{
								i_strRow1.append("1");
							}
							else
							{
								i_strRow2.append("1");
							}
							break;
						case TOP:
							// In single-row modes, a bright cell writes 1 to its own row and 0 to
							// the other, keeping the rows aligned.
							i_strRow1.append("1");
							i_strRow2.append("0");
							break;
						case BOTTOM:
							i_strRow1.append("0");
							i_strRow2.append("1");
							break;
					}
				}
				else
				{
					switch (i_enumReadType)
					{
						case ALL:
							if (row % 2 == 0)
							{
								i_strRow1.append("0");
							}
							else
							{
								i_strRow2.append("0");
							}
							break;
						case TOP:
						case BOTTOM:
							i_strRow1.append("0");
							i_strRow2.append("0");
							break;
					}
				}
			}
		}
	}
	
	
	/**
	 * Each debug helper forwards to the handler only when one was given, so a null handler turns
	 * all diagnostics into no-ops; the boolean overloads pass their flag through unchanged.
	 */
	protected void debugImage(Mat i_objMat, String i_strImageFileName)
	{
		if (m_objDebugHandler != null)
		{
			m_objDebugHandler.debugImage(i_objMat, i_strImageFileName);
		}
	}

	protected void debugImage(Mat i_objMat, String i_strImageFileName, boolean debug)
	{
		if (m_objDebugHandler != null)
		{
			m_objDebugHandler.debugImage(i_objMat, i_strImageFileName, debug);
		}
	}

	protected void debug(String i_strData)
	{
		if (m_objDebugHandler != null)
		{
			m_objDebugHandler.debug(i_strData);
		}
	}

	protected void debug(String i_strData, boolean debug)
	{
		if (m_objDebugHandler != null)
		{
			m_objDebugHandler.debug(i_strData, debug);
		}
	}

	protected void debug(String i_strData, Exception e)
	{
		if (m_objDebugHandler != null)
		{
			m_objDebugHandler.debug(i_strData, e);
		}
	}

	protected void debug(String i_strData, Exception e, boolean debug)
	{
		if (m_objDebugHandler != null)
		{
			m_objDebugHandler.debug(i_strData, e, debug);
		}
	}
}
