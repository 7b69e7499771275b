package com.norsavia.holotag.reader;

import com.norsavia.holotag.DataUtil;

import org.opencv.core.Mat;
import org.opencv.core.Rect;

/**
 * 홀로그램 판독 결과 클래스 <br>
 */

public class HolotagData {
	/**
	 * 홀로그램 판독 결과
	 */
	private HolotagReadResultType m_enumResultType = null;
	
	/** Edge 찾기 성공 여부 */
	private int m_findEdge = -1;
	
	/** Area Ratio */
	private float m_fAreaRatio = 0;
	
	/** 데이터 읽기 성공 여부 */
	private int m_readData = -1;
	
	/** Security Mark 찾기 성공 여부 */
	private int m_findSecurityMark = -1;
	
	/** Security Mark 진위 판별 결과 */
	private int m_checkSecurityMark = -1;
	
	/** Hidden Mark 진위 판별 결과 */
	private int m_checkHiddenHoloMark = -1;
	
	/** Hidden Mark 개수 */
	private int m_countHiddenHoloMark = 0;
	
	/** Data Code Row 1 */
	private String m_strDataRow1 = null;
	
	/** Data Code Row 2 */
	private String m_strDataRow2 = null;
	
	/**
	 * 이미지 속 홀로그램 디지털 정보 분석 결과 : <br>
	 * - 제조사 코드 <br>
	 */
	private String m_strCompanyCode = null;
	
	/**
	 * 이미지 속 홀로그램 디지털 정보 분석 결과 : <br>
	 * - 판독되는 홀로그램 제조사에서 홀로그램을 구분하고 관리하기 위해 지정한 코드 : <br>
	 * - 예) 1873=001 <br>
	 */
	private String m_strHolotagCode = null;
	
	/**
	 * 이미지 속 홀로그램 디지털 정보 분석 결과 : <br>
	 * - 히든코드 위치 <br>
	 */
	private String m_strHiddenCodePos = null;
	
	/**
	 * 이미지 속 홀로그램 디지털 정보 분석 결과 : <br>
	 * - 히든코드 종류 <br>
	 */
	private String m_strHiddenCodeType = null;
	
	/**
	 * 이미지 속 홀로그램 디지털 정보 분석 결과 : <br>
	 * - 색 비율 <br>
	 */
	private float m_flRatio = 0;
	
	/** 이미지 에지 RECT */
	private Rect m_rect = new Rect(-1, -1, -1, -1);
	
	/** Nd(Hidden Security Mark 판독 결과 영상) 저장 */
	private Mat m_resultMat = null;
	
	/** 패턴 매칭 1 Threshold */
	private float m_fThreshold1 = 0;
	
	/** 패턴 매칭 2 Threshold */
	private float m_fThreshold2 = 0;
	
	/** 패턴 매칭 3 Threshold */
	private float m_fThreshold3 = 0;
	
	/** 패턴 매칭 1 결과 값 */
	private float m_fValue1 = 0;
	
	/** 패턴 매칭 2 결과 값 */
	private float m_fValue2 = 0;
	
	/** 패턴 매칭 3 결과 값 */
	private float m_fValue3 = 0;
	
	/** 중심점 X */
	private int m_nCenterX = 0;
	
	/** 중심점 Y */
	private int m_nCenterY = 0;
	
	/** 반지름 */
	private int m_nRadius = 0;
	
	/** 최종 결과 */
	private int m_nTrueFalse = 0;
	/**
	 * 생성자
	 */
	protected HolotagData() {
		
	}
	
	/**
	 * The edge, read, security and hidden mark results start at -1 until set, so -1 means the step
	 * did not report.
	 */
	public void setFindEdgeResult(int find){		
		m_findEdge = find;		
	}
	
	public int getFindEdgeResult(){
		return m_findEdge;
	}
	
	public void setReadDataResult(int readData){
		m_readData = readData;
	}
	
	public int getReadDataResult(){
		return m_readData;
	}
	
	public void setFindSecurityMark(int find){
		m_findSecurityMark = find;
	}
	
	public int getFindSecurityMark(){
		return m_findSecurityMark;
	}
	
	public void setCheckSecurityMark(int check){
		m_checkSecurityMark = check;
	}
	
	public int getCheckSecurityMark(){
		return m_checkSecurityMark;
	}
	
	public void setCheckHiddenHoloMark(int check){
		m_checkHiddenHoloMark = check;
	}
	
	public int getCheckHiddenHoloMark(){
		return m_checkHiddenHoloMark;
	}
	
	public void setCountHiddenHoloMark(int count){
		m_countHiddenHoloMark = count;
	}
	
	public int getCountHiddenHoloMark(){
		return m_countHiddenHoloMark;
	}
	
	public void setEdgeRectRatio(float ratio){	
		this.m_fAreaRatio = ratio;
	}
	
	public float getEdgeRectRatio(){
		return this.m_fAreaRatio;
	}
	
	public void setResultMat(Mat mat){
		// Stores a clone, so later changes to the caller's Mat do not reach the stored result; a
		// null argument throws.
		this.m_resultMat = mat.clone();
	}
	
	/**
	 * Returns the stored Mat itself, so changes by the caller alter this result; null until
	 * setResultMat is called.
	 */
	public Mat getResultMat(){
		return this.m_resultMat;
	}
	
	public void setMatchingThreshold1(float fThres){
		this.m_fThreshold1 = fThres;
	}
	
	public float getMatchingThreshold1(){
		return this.m_fThreshold1;
	}
	
	public void setMatchingThreshold2(float fThres){
		this.m_fThreshold2 = fThres;
	}
	
	public float getMatchingThreshold2(){
		return this.m_fThreshold2;
	}
	
	public void setMatchingThreshold3(float fThres){
		this.m_fThreshold3 = fThres;
	}
	
	public float getMatchingThreshold3(){
		return this.m_fThreshold3;
	}
	
	public void setMatchingValue1(float fVal){
		this.m_fValue1 = fVal;
	}
	
	public float getMatchingValue1(){
		return this.m_fValue1;
	}
	
	public void setMatchingValue2(float fVal){
		this.m_fValue2 = fVal;
	}
	
	public float getMatchingValue2(){
		return this.m_fValue2;
	}
	
	public void setMatchingValue3(float fVal){
		this.m_fValue3 = fVal;
	}
	
	public float getMatchingValue3(){
		return this.m_fValue3;
	}
	
	public void setCircle(int cx, int cy, int radius){
		this.m_nCenterX = cx;
		this.m_nCenterY = cy;
		this.m_nRadius = radius;
	}
	
	public int getCenterX(){
		return this.m_nCenterX;
	}
	
	public int getCenterY(){
		return this.m_nCenterY;
	}
	
	public int getRadius(){
		return this.m_nRadius;
	}
	
	public void setTrueFalse(int nTF){
		this.m_nTrueFalse = nTF;
	}
	
	/**
	 * The int result is widened to float here, so callers comparing it get 1.0f rather than 1.
	 */
	public float getTrueFalse(){
		return this.m_nTrueFalse;
	}
	
	public void setDataCodeRow1(String strMsg){
		this.m_strDataRow1 = strMsg;
	}
	
	public void setDataCodeRow2(String strMsg){
		this.m_strDataRow2 = strMsg;
	}
	
	public String getDataCodeRow1(){
		return this.m_strDataRow1;
	}
	
	public String getDataCodeRow2(){
		return this.m_strDataRow2;
	}
	
	/**
	 * 홀로그램 판독 결과 설정
	 * @param i_enumResultType 홀로그램 판독 결과
	 */
	protected void setResult(HolotagReadResultType i_enumResultType) {
		this.m_enumResultType = i_enumResultType;
	}
	
	/**
	 * 홀로그램 판독 결과 반환
	 * @return enumResultType 홀로그램 판독 결과
	 */
	public HolotagReadResultType getResult() {
		return this.m_enumResultType;
	}
	
	/**
	 * @param i_strCompanyCode 제조사 코드
	 */
	protected void setCompanyCode(String i_strCompanyCode) {
		// The company code passes through DataUtil.toString rather than being stored directly as
		// the other codes are.
		this.m_strCompanyCode = DataUtil.toString(i_strCompanyCode);
	}
	
	/**
	 * @return 제조사 코드
	 */
	public String getCompanyCode() {
		return this.m_strCompanyCode;
	}
	
	/**
	 * @param i_strHolotagCode 홀로그램 코드
	 */
	protected void setHolotagCode(String i_strHolotagCode) {
		// Codes shorter than two characters get one leading zero, so "5" becomes "05"; a null
		// argument throws NullPointerException, and longer codes are kept as given.
		this.m_strHolotagCode = i_strHolotagCode.length() < 2 ? "0" + i_strHolotagCode : i_strHolotagCode;
	}
	
	/**
	 * @return 홀로그램 코드
	 */
	public String getHolotagCode() {
		return this.m_strHolotagCode;
	}
	
	/**
	 * @param i_strHiddenPos 히든코드 위치
	 */
	protected void setHiddenCodePos(String i_strHiddenPos) {
		// Same two-character padding as the holotag code: "3" becomes "03", an empty string
		// becomes "0", and null throws.
		this.m_strHiddenCodePos = i_strHiddenPos.length() < 2 ? "0" + i_strHiddenPos : i_strHiddenPos;
	}
	
	/**
	 * @return 히든코드 위치
	 */
	public String getHiddenCodePos() {
		return this.m_strHiddenCodePos;
	}
	
	/**
	 * @param i_strHiddenKind 히든코드 종류
	 */
	protected void setHiddenCodeType(String i_strHiddenKind) {
		// Same two-character padding: a one-character type gains a leading zero, while null throws
		// instead of being stored.
		this.m_strHiddenCodeType = i_strHiddenKind.length() < 2 ? "0" + i_strHiddenKind : i_strHiddenKind;
	}
	
	/**
	 * @return 히든코드 종류
	 */
	public String getHiddenCodeType() {
		return this.m_strHiddenCodeType;
	}
	
	/** Color 비율 저장 */
	public void setRatio(float i_flRatio){
		this.m_flRatio = i_flRatio;
	}
	/**
	 * @return 색 비율
	 */
	public float getRatio() {
		return this.m_flRatio;
	}
	
	public void setRect(Rect rect){
		// Copies the fields into the existing Rect instead of keeping the caller's object, so the
		// caller can reuse its Rect; a null argument throws.
		this.m_rect.x = rect.x;
		this.m_rect.y = rect.y;
		this.m_rect.width = rect.width;
		this.m_rect.height = rect.height;
	}
	
	/**
	 * Returns the internal Rect, so changing it changes this result; every field is -1 until
	 * setRect is called.
	 */
	public Rect getRect(){
		return this.m_rect;
	}
	
	@Override
	public String toString() {
		// Prints only the result type, codes and color ratio; the match values, thresholds, circle
		// and rect are left out.
		return String.format("Result : %s, CompanyCode : %s, HolotagCode : %s, HiddenCodePos : %s, HiddenCodeType : %s, Ratio : %f", 
				m_enumResultType, m_strCompanyCode, m_strHolotagCode, m_strHiddenCodePos, m_strHiddenCodeType, m_flRatio);
	}
}
