package com.norsavia.holotag.reader;

import com.norsavia.holotag.DataUtil;
import com.norsavia.holotag.HolotagContants;
import com.norsavia.holotag.exception.HolotagReaderException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.opencv.core.Core;
import org.opencv.core.CvException;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Rect;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * 카메라 프레임에서 HolotagWriter가 그린 하이브리드 태그(HolotagContants의 ROWS x LENGTH 셀)를 찾아 읽고,
 * 같은 태그 영역으로 보안 마크(hidden position / hidden type 셀)를 판정하는 리더.<br>
 * 태그는 양 끝의 2x2 검은 시작/끝 패턴(PATTERN_PREFIX, PATTERN_SUFFIX)으로 찾으며, 기울기는 90도 미만이어야 한다.
 */
public class IPhoneHolotagReader extends HolotagReader
{
	/** 패턴 매칭 1 (태그 위치) 기준값 */
	private static final float THRESHOLD1 = 0.6f;
	/** 패턴 매칭 2 (hidden position / type 셀) 기준값 */
	private static final float THRESHOLD2 = 0.6f;
	/** 패턴 매칭 3 (선명도: 그린 태그 대비 Laplacian 크기 비율) 기준값 */
	private static final float THRESHOLD3 = 0.6f;
	/** 보안 마크 판정 시 태그를 펼치는 셀당 pixel 수 */
	private static final int CELL = 8;
	/** 셀 판독에 필요한 최소 흑백 차이 */
	private static final double MIN_CONTRAST = 25;

	/** 행마다 DATA_TAG_FORMAT으로 만든 판독 패턴. group 1..5 = hidden pos, company 앞, holotag, company 뒤, hidden type */
	private static final Pattern[] ROW_PATTERNS = new Pattern[HolotagContants.ROWS];
	static
	{
		for (int i = 0; i < HolotagContants.ROWS; ++i)
		{
			// Each field is split evenly over the rows; bits() gives the digits one row holds.
			ROW_PATTERNS[i] = Pattern.compile(String.format(HolotagContants.DATA_TAG_FORMAT.get(i), HolotagContants.PATTERN_PREFIX.get(i),
					bits(HolotagContants.LEN_HIDDENCODEPOS), bits(HolotagContants.LEN_COMPANY / 2), bits(HolotagContants.LEN_HOLOTAG),
					bits(HolotagContants.LEN_COMPANY / 2), bits(HolotagContants.LEN_HIDDENCODETYPE), HolotagContants.PATTERN_SUFFIX.get(i)));
		}
	}

	/**
	 * Above 0, findSecurityMark also sends its result image to debugImage.
	 */
	private int m_intDebugMode = 0;
	/**
	 * null means the whole frame is analysed.
	 */
	private Rect m_objImageRect = null;
	/** 저장만 한다: 이 리더는 하이브리드 태그만 읽는다. */
	private HolotagType m_enumTagType = null;

	/** 마지막으로 읽은 태그 (findSecurityMark용) */
	private HolotagData m_objData = null;
	/**
	 * Gray image of the last successful read, owned here and released when a newer read replaces
	 * it.
	 */
	private Mat m_objGrayMat = null;
	/** 시작 패턴 중심 x, y와 한 셀만큼의 행 방향 벡터 x, y */
	private double[] m_dblGrid = null;
	private double m_dblBlack = 0;
	private double m_dblWhite = 0;

	public IPhoneHolotagReader(DebugHandler i_objDebugHandler)
	{
		super(i_objDebugHandler);
	}

	public void setDebugMode(int i_intDebugMode)
	{
		m_intDebugMode = i_intDebugMode;
	}

	/**
	 * 분석할 영역을 정한다: Rect(left, top, width - left - right, height - top - bottom).
	 */
	public void setImageSize(int i_intWidth, int i_intHeight, int i_intLeft, int i_intTop, int i_intRight, int i_intBottom)
	{
		// Margins larger than the size give a negative width; the submat then fails and
		// findHybridTag throws. Example: width 1280, left 100, right 100 gives width 1080.
		m_objImageRect = new Rect(i_intLeft, i_intTop, i_intWidth - i_intLeft - i_intRight, i_intHeight - i_intTop - i_intBottom);
	}

	public void setTagType(HolotagType i_enumTagType)
	{
		m_enumTagType = i_enumTagType;
	}

	/**
	 * BGR 프레임에서 태그를 찾아 hidden position, company, holotag, hidden type을 읽는다.
	 * 
	 * @param i_objMat BGR 이미지 (setImageSize의 영역만 본다)
	 * @return 결과 객체. 태그가 없으면 find edge 0, 틀이 맞지 않으면 find edge 1, read data 0.
	 * @throws HolotagReaderException Mat이 비었거나 영역이 이미지를 벗어난 경우
	 */
	public synchronized HolotagData findHybridTag(Mat i_objMat) throws HolotagReaderException
	{
		// Cleared first, so after a failed read findSecurityMark throws instead of using an older
		// tag.
		m_objData = null;
		if (i_objMat == null || i_objMat.empty())
		{
			throw new HolotagReaderException("Mat is null or empty.");
		}
		Mat objGray = new Mat();
		List<RotatedRect> lstSquares = new ArrayList<RotatedRect>();
		try
		{
			// All coordinates from here on are relative to the analysed area, not the full frame.
			Imgproc.cvtColor(m_objImageRect == null ? i_objMat : i_objMat.submat(m_objImageRect), objGray, Imgproc.COLOR_BGR2GRAY);
			// 어두운 셀을 전경으로: 블록은 시작/끝 패턴보다 충분히 크게
			Mat objBin = new Mat();
			// The block size must be odd, hence "| 1": a shorter side of 480 gives 120 | 1 = 121.
			// A pixel becomes foreground only when it is at least 15 below its local mean.
			Imgproc.adaptiveThreshold(objGray, objBin, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY_INV, Math.min(objGray.cols(), objGray.rows()) / 4 | 1, 15);
			List<MatOfPoint> lstContours = new ArrayList<MatOfPoint>();
			// RETR_LIST takes every contour, so squares nested inside other shapes are candidates
			// too.
			Imgproc.findContours(objBin, lstContours, new Mat(), Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
			for (MatOfPoint objContour : lstContours)
			{
				RotatedRect objBox = Imgproc.minAreaRect(new MatOfPoint2f(objContour.toArray()));
				// Candidates need an area of at least 100 px, sides within 1.3 of each other, and
				// a contour filling at least 75% of the box.
				double dblArea = objBox.size.area();
				// 거의 정사각형이고 꽉 찬 덩어리만 시작/끝 패턴 후보로 본다.
				if (dblArea >= 100 && Math.max(objBox.size.width, objBox.size.height) <= 1.3 * Math.min(objBox.size.width, objBox.size.height)
						&& Imgproc.contourArea(objContour) >= 0.75 * dblArea)
				{
					lstSquares.add(objBox);
				}
			}
		}
		catch (CvException e)
		{
			throw new HolotagReaderException("Exception occurred when finding tag.", e);
		}

		// 비슷한 크기의 두 패턴 중심 거리 = (LENGTH - 2)셀 = 변(2셀)의 (LENGTH - 2) / 2 배인 쌍을 모은다.
		// 데이터 셀끼리도 이 비율을 맞출 수 있으므로, 패턴이 크고 비율이 맞는 쌍부터 읽어 본다.
		List<double[]> lstPairs = new ArrayList<double[]>();
		for (int i = 0; i < lstSquares.size(); ++i)
		{
			for (int j = i + 1; j < lstSquares.size(); ++j)
			{
				RotatedRect objA = lstSquares.get(i);
				RotatedRect objB = lstSquares.get(j);
				double dblSideA = Math.sqrt(objA.size.area());
				double dblSideB = Math.sqrt(objB.size.area());
				// The expected centre distance is (LENGTH - 2) cells and each side is 2 cells, so
				// a perfect pair gives a ratio of 1.
				double dblRatio = Math.hypot(objA.center.x - objB.center.x, objA.center.y - objB.center.y) / ((dblSideA + dblSideB) / 2) / ((HolotagContants.LENGTH - 2) / 2.0);
				if (Math.max(dblSideA, dblSideB) > 1.25 * Math.min(dblSideA, dblSideB) || Math.abs(dblRatio - 1) > 0.2)
				{
					continue;
				}
				// Entry is {score, i, j}; the score is the smaller side, reduced by how far the
				// ratio is from 1.
				lstPairs.add(new double[] { Math.min(dblSideA, dblSideB) * (1 - Math.abs(dblRatio - 1)), i, j });
			}
		}
		Collections.sort(lstPairs, new Comparator<double[]>()
		{
			@Override
			public int compare(double[] a, double[] b)
			{
				// Descending, so the highest score is tried first.
				return Double.compare(b[0], a[0]);
			}
		});
		HolotagData objResult = null;
		// m_objData is set only when every row matched, so the first full read stops the search.
		for (int k = 0; k < lstPairs.size() && m_objData == null; ++k)
		{
			RotatedRect objA = lstSquares.get((int) lstPairs.get(k)[1]);
			RotatedRect objB = lstSquares.get((int) lstPairs.get(k)[2]);
			// The left one is taken as the start pattern, which is why the tilt must stay under 90
			// degrees.
			HolotagData objData = objA.center.x <= objB.center.x ? readGrid(objGray, objA, objB) : readGrid(objGray, objB, objA);
			// 읽은 것이 없으면 첫 틀 오류를, 읽으면 그 결과를 돌려준다.
			if (objData != null && (objResult == null || m_objData != null))
			{
				objResult = objData;
			}
		}
		if (objResult == null)
		{
			objResult = new HolotagData();
			objResult.setFindEdgeResult(0);
			objResult.setReadDataResult(0);
			objResult.setResult(HolotagReadResultType.FAIL_NOT_FOUND_RECTAGLE);
		}
		debug(String.format("IPHONE_READ> %s", objResult));
		return objResult;
	}

	/**
	 * 두 시작/끝 패턴 중심으로 셀 격자를 만들어 읽는다. 셀이 영역을 벗어나거나 흑백 차이가 작으면 null.
	 */
	private HolotagData readGrid(Mat i_objGray, RotatedRect i_objStart, RotatedRect i_objEnd)
	{
		// Vector of one cell along the row: the centres are LENGTH - 2 cells apart.
		double[] dblGrid = { i_objStart.center.x, i_objStart.center.y, (i_objEnd.center.x - i_objStart.center.x) / (HolotagContants.LENGTH - 2),
				(i_objEnd.center.y - i_objStart.center.y) / (HolotagContants.LENGTH - 2) };
		// The sample square is about half a cell wide, which keeps neighbouring cells out. A 10 px
		// cell gives 2, so 5x5 px.
		int intHalf = Math.max(1, (int) (Math.hypot(dblGrid[2], dblGrid[3]) / 4));
		double[][] dblCells = new double[HolotagContants.ROWS][HolotagContants.LENGTH];
		double dblBlack = 0;
		double dblWhite = 0;
		int intBlackCount = 0;
		for (int r = 0; r < HolotagContants.ROWS; ++r)
		{
			for (int c = 0; c < HolotagContants.LENGTH; ++c)
			{
				// 셀 (c, r)의 중심 = 시작 패턴 중심 + (c - 0.5) * 행 방향 + (r - 0.5) * 열 방향
				int x = (int) Math.round(dblGrid[0] + (c - 0.5) * dblGrid[2] - (r - 0.5) * dblGrid[3]);
				// The column step is the row step turned 90 degrees (-dy, dx), so cells are
				// assumed square.
				int y = (int) Math.round(dblGrid[1] + (c - 0.5) * dblGrid[3] + (r - 0.5) * dblGrid[2]);
				// One cell outside the image rejects the whole pair.
				if (x < intHalf || y < intHalf || x + intHalf >= i_objGray.cols() || y + intHalf >= i_objGray.rows())
				{
					return null;
				}
				dblCells[r][c] = Core.mean(i_objGray.submat(new Rect(x - intHalf, y - intHalf, 2 * intHalf + 1, 2 * intHalf + 1))).val[0];
				// White is the brightest cell; black is the mean of the always-dark start and end
				// pattern cells.
				dblWhite = Math.max(dblWhite, dblCells[r][c]);
				if (c < HolotagContants.PATTERN_PREFIX.get(r).length() || c >= HolotagContants.LENGTH - HolotagContants.PATTERN_SUFFIX.get(r).length())
				{
					dblBlack += dblCells[r][c];
					++intBlackCount;
				}
			}
		}
		// Never zero while PATTERN_PREFIX and PATTERN_SUFFIX are non-empty.
		dblBlack /= intBlackCount;
		if (dblWhite - dblBlack < MIN_CONTRAST)
		{
			return null;
		}

		// 어두운 셀이 '1' (HolotagWriter는 '1'을 검게 그린다)
		HolotagData objData = new HolotagData();
		objData.setFindEdgeResult(1);
		objData.setReadDataResult(0);
		Matcher[] objMatchers = new Matcher[HolotagContants.ROWS];
		int intFramed = 0;
		for (int r = 0; r < HolotagContants.ROWS; ++r)
		{
			StringBuilder sbRow = new StringBuilder();
			for (int c = 0; c < HolotagContants.LENGTH; ++c)
			{
				// A cell is '1' when it is darker than the midpoint between black and white.
				sbRow.append(dblCells[r][c] < (dblBlack + dblWhite) / 2 ? '1' : '0');
			}
			objMatchers[r] = ROW_PATTERNS[r].matcher(sbRow);
			// matches() needs the whole row to fit, including both end patterns.
			intFramed += objMatchers[r].matches() ? 1 : 0;
		}
		if (intFramed < HolotagContants.ROWS)
		{
			// No framed row gives BOTH; some framed rows give ONE.
			objData.setResult(intFramed == 0 ? HolotagReadResultType.FAIL_DATATAG_WRONG_START_END_BOTH : HolotagReadResultType.FAIL_DATATAG_WRONG_START_END_ONE);
			return objData;
		}

		// 각 값은 행 순서대로 (첫 행이 상위 비트) 이어 붙인다.
		StringBuilder[] sbFields = { new StringBuilder(), new StringBuilder(), new StringBuilder(), new StringBuilder() };
		for (Matcher objMatcher : objMatchers)
		{
			sbFields[0].append(objMatcher.group(1));
			sbFields[1].append(objMatcher.group(2)).append(objMatcher.group(4));
			sbFields[2].append(objMatcher.group(3));
			sbFields[3].append(objMatcher.group(5));
		}
		objData.setHiddenCodePos(String.valueOf(Integer.parseInt(sbFields[0].toString(), 2)));
		objData.setCompanyCode(String.valueOf(Integer.parseInt(sbFields[1].toString(), 2)));
		objData.setHolotagCode(String.valueOf(Integer.parseInt(sbFields[2].toString(), 2)));
		objData.setHiddenCodeType(String.valueOf(Integer.parseInt(sbFields[3].toString(), 2)));
		objData.setReadDataResult(1);
		objData.setResult(HolotagReadResultType.SUCCESS_READ);
		// 태그 면적 (ROWS x LENGTH 셀) / 분석 영역 면적
		objData.setEdgeRectRatio((float) ((dblGrid[2] * dblGrid[2] + dblGrid[3] * dblGrid[3]) * HolotagContants.ROWS * HolotagContants.LENGTH / i_objGray.total()));

		if (m_objGrayMat != null)
		{
			// Several readGrid calls share one gray image, but only the first full read gets here,
			// so it is stored once.
			m_objGrayMat.release();
		}
		m_objGrayMat = i_objGray;
		m_dblGrid = dblGrid;
		m_dblBlack = dblBlack;
		m_dblWhite = dblWhite;
		m_objData = objData;
		return objData;
	}

	/**
	 * 마지막 findHybridTag의 태그 영역을 펼쳐, 읽은 코드대로 HolotagWriter처럼 그린 태그와 matchTemplate으로 비교한다.<br>
	 * 값 1 = 태그 전체 매칭, 값 2 = hidden position / type 셀 부근 매칭 중 작은 값, 값 3 = 선명도.
	 * 
	 * @param i_strHiddenPos 확인할 hidden position (태그의 값과 다르면 찾지 못함)
	 * @param i_strHiddenType 확인할 hidden type (태그의 값과 다르면 찾지 못함)
	 * @return 코드를 그대로 가진 마지막 판독 결과. true/false: 1 진품, -1 흐려서 재시도, 0 실패
	 * @throws HolotagReaderException 읽은 태그가 없거나 OpenCV 처리 중 오류가 난 경우
	 */
	public synchronized HolotagData findSecurityMark(String i_strHiddenPos, String i_strHiddenType) throws HolotagReaderException
	{
		// Uses only the state of the last successful findHybridTag.
		HolotagData objData = m_objData;
		if (objData == null)
		{
			throw new HolotagReaderException("No tag was read by findHybridTag.");
		}
		objData.setMatchingThreshold1(THRESHOLD1);
		objData.setMatchingThreshold2(THRESHOLD2);
		objData.setMatchingThreshold3(THRESHOLD3);
		objData.setFindSecurityMark(0);
		objData.setCheckSecurityMark(0);
		objData.setTrueFalse(0);
		// On a mismatch the result has trueFalse 0 and no matching values set.
		if (!objData.getHiddenCodePos().equals(i_strHiddenPos) || !objData.getHiddenCodeType().equals(i_strHiddenType))
		{
			return objData;
		}

		try
		{
			// 시작 패턴 중심, 끝 패턴 중심, 한 셀 아래를 셀당 CELL pixel, 1셀 여백의 평면으로 옮긴다.
			double[] g = m_dblGrid;
			int n = HolotagContants.LENGTH - 2;
			// Maps the start centre to (2, 2) cells, the end centre to (n + 2, 2) and one cell
			// down to (2, 3). This leaves a one-cell margin around the tag.
			Mat objTransform = Imgproc.getAffineTransform(
					new MatOfPoint2f(new org.opencv.core.Point(g[0], g[1]), new org.opencv.core.Point(g[0] + n * g[2], g[1] + n * g[3]), new org.opencv.core.Point(g[0] - g[3], g[1] + g[2])),
					new MatOfPoint2f(new org.opencv.core.Point(2 * CELL, 2 * CELL), new org.opencv.core.Point((n + 2) * CELL, 2 * CELL), new org.opencv.core.Point(2 * CELL, 3 * CELL)));
			Mat objWarp = new Mat();
			// BORDER_REPLICATE keeps the margin from filling with black when the tag is near the
			// image edge.
			Imgproc.warpAffine(m_objGrayMat, objWarp, objTransform, new Size((HolotagContants.LENGTH + 2) * CELL, (HolotagContants.ROWS + 2) * CELL), Imgproc.INTER_LINEAR, Core.BORDER_REPLICATE);

			// 읽은 코드로 HolotagWriter와 같은 행을 만들고, 같은 방식(흰 바탕에 '1' 셀만 검게)으로 그린다.
			ArrayList<String> lstCompany = DataUtil.toBinaryStrings(Integer.parseInt(objData.getCompanyCode()), HolotagContants.LEN_COMPANY, HolotagContants.ROWS);
			ArrayList<String> lstHolotag = DataUtil.toBinaryStrings(Integer.parseInt(objData.getHolotagCode()), HolotagContants.LEN_HOLOTAG, HolotagContants.ROWS);
			ArrayList<String> lstHiddenPos = DataUtil.toBinaryStrings(Integer.parseInt(i_strHiddenPos), HolotagContants.LEN_HIDDENCODEPOS, HolotagContants.ROWS);
			ArrayList<String> lstHiddenType = DataUtil.toBinaryStrings(Integer.parseInt(i_strHiddenType), HolotagContants.LEN_HIDDENCODETYPE, HolotagContants.ROWS);
			// The template has no margin, so a well-placed tag matches best at (CELL, CELL) in the
			// warp.
			Mat objTemplate = new Mat(HolotagContants.ROWS * CELL, HolotagContants.LENGTH * CELL, CvType.CV_8UC1, new Scalar(255));
			String[] strRows = new String[HolotagContants.ROWS];
			for (int r = 0; r < HolotagContants.ROWS; ++r)
			{
				// substring(0, 3) and (3, 6) hold only while bits(LEN_COMPANY / 2) gives 3 digits
				// per row.
				strRows[r] = String.format(HolotagContants.DATA_TAG_FORMAT.get(r), HolotagContants.PATTERN_PREFIX.get(r), lstHiddenPos.get(r),
						lstCompany.get(r).substring(0, 3), lstHolotag.get(r), lstCompany.get(r).substring(3, 6), lstHiddenType.get(r), HolotagContants.PATTERN_SUFFIX.get(r));
				for (int c = 0; c < HolotagContants.LENGTH; ++c)
				{
					if (strRows[r].charAt(c) == '1')
					{
						objTemplate.submat(r * CELL, (r + 1) * CELL, c * CELL, (c + 1) * CELL).setTo(new Scalar(0));
					}
				}
			}

			Mat objMatch = new Mat();
			Imgproc.matchTemplate(objWarp, objTemplate, objMatch, Imgproc.TM_CCOEFF_NORMED);
			Core.MinMaxLocResult objMax = Core.minMaxLoc(objMatch);
			// The match result is 2 * CELL + 1 each way, so maxLoc plus the template size always
			// stays inside the warp.
			Mat objFound = objWarp.submat(new Rect((int) objMax.maxLoc.x, (int) objMax.maxLoc.y, objTemplate.cols(), objTemplate.rows()));
			// The tag must also sit within half a cell (CELL / 2 px) of where the warp put it.
			boolean isFound = objMax.maxVal >= THRESHOLD1 && Math.abs(objMax.maxLoc.x - CELL) <= CELL / 2 && Math.abs(objMax.maxLoc.y - CELL) <= CELL / 2;

			// hidden 셀 양옆 2셀씩을 함께 본다: 늘 검은 시작/끝 패턴 열이 들어가 값이 정의된다.
			Matcher objMatcher = ROW_PATTERNS[0].matcher(strRows[0]);
			// matches() must run before start()/end(); row 0 columns are used for every row.
			objMatcher.matches();
			float fValue2 = Math.min(match(objFound, objTemplate, objMatcher.start(1) - 2, objMatcher.end(1) + 2),
					match(objFound, objTemplate, objMatcher.start(5) - 2, objMatcher.end(5) + 2));
			// 셀 흑백 차이로 정규화한 Laplacian 크기의 비: 흐린 프레임은 값이 작다.
			float fValue3 = (float) Math.min(1, laplacian(objFound) * 255 / (m_dblWhite - m_dblBlack) / laplacian(objTemplate));

			boolean isChecked = isFound && fValue2 >= THRESHOLD2 && fValue3 >= THRESHOLD3;
			objData.setFindSecurityMark(isFound ? 1 : 0);
			objData.setCheckSecurityMark(isChecked ? 1 : 0);
			// -1 means position and hidden cells matched but the frame was too blurred.
			objData.setTrueFalse(isChecked ? 1 : (isFound && fValue2 >= THRESHOLD2 ? -1 : 0));
			objData.setMatchingValue1((float) objMax.maxVal);
			objData.setMatchingValue2(fValue2);
			objData.setMatchingValue3(fValue3);
			Mat objResultMat = new Mat();
			// The stack works because both are LENGTH * CELL wide.
			Core.vconcat(Arrays.asList(objFound, objTemplate), objResultMat);
			objData.setResultMat(objResultMat);
			if (m_intDebugMode > 0)
			{
				debugImage(objResultMat, String.format("%05d_IPHONE_SECURITY_MARK", m_alSequence.incrementAndGet()));
			}
		}
		catch (CvException e)
		{
			throw new HolotagReaderException("Exception occurred when checking security mark.", e);
		}
		debug(String.format("IPHONE_SECURITY_MARK> find=%d check=%d value=%f/%f/%f", objData.getFindSecurityMark(), objData.getCheckSecurityMark(),
				objData.getMatchingValue1(), objData.getMatchingValue2(), objData.getMatchingValue3()));
		return objData;
	}

	/** 두 이미지의 열 구간 [i_intFrom, i_intTo) 셀끼리의 TM_CCOEFF_NORMED 값 */
	private static float match(Mat i_objImage, Mat i_objTemplate, int i_intFrom, int i_intTo)
	{
		Mat objResult = new Mat();
		Imgproc.matchTemplate(i_objImage.colRange(i_intFrom * CELL, i_intTo * CELL), i_objTemplate.colRange(i_intFrom * CELL, i_intTo * CELL), objResult, Imgproc.TM_CCOEFF_NORMED);
		// Both ranges are the same size, so the result is a single value.
		return (float) objResult.get(0, 0)[0];
	}

	/** 잡음과 계단 현상을 줄이려 1 pixel 가우시안으로 고른 뒤의 Laplacian L2 크기 */
	private static double laplacian(Mat i_objMat)
	{
		Mat objLaplacian = new Mat();
		// Float keeps the negative Laplacian values that 8-bit output would clip.
		i_objMat.convertTo(objLaplacian, CvType.CV_32F);
		Imgproc.GaussianBlur(objLaplacian, objLaplacian, new Size(0, 0), 1);
		Imgproc.Laplacian(objLaplacian, objLaplacian, CvType.CV_32F);
		return Core.norm(objLaplacian, Core.NORM_L2);
	}

	private static String bits(int i_intLength)
	{
		// For a length of 12 and 2 rows this gives "([01]{6})".
		return String.format("([01]{%d})", i_intLength / HolotagContants.ROWS);
	}
}
