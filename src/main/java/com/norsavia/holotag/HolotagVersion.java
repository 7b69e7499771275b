package com.norsavia.holotag;

import com.norsavia.holotag.exception.InvalidHolotagVersionFormatException;

import java.util.ArrayList;

/**
 * HolotagVersion 클래스<br>
 * 버전 데이터 관련 클래스
 */
public class HolotagVersion {
	/** 버전의 Major 데이터 */
	private int m_intMajor = 1;
	/** 버전의 Minor 데이터 */
	private int m_intMinor = 1;
	
    /**
     * Major와 Minor의 버전 데이터가 들어오게 되는 생성자<br><br>
     * @param i_intMajor major 데이터 (0~15)
     * @param i_intMinor minor 데이터 (0~15)
     * @throws InvalidHolotagVersionFormatException Major 데이터가 범위에 맞지 않을때 InvalidHolotagVersionFormatException 예외를 발생시킴
     */
    public HolotagVersion(int i_intMajor, int i_intMinor) throws InvalidHolotagVersionFormatException {
		// Major must lie in MIN_VERSION..MAX_VERSION, which is 0..15 inclusive since LEN_VERSION
		// is 4 bits.
		if (!DataUtil.isValid(i_intMajor, HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION)) {
			throw new InvalidHolotagVersionFormatException(String.format("HolotagVersion major value is invalid. Major range is %d to %d. [major=%d]", HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION, i_intMajor));
		}
		if (!DataUtil.isValid(i_intMinor, HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION)) {
			throw new InvalidHolotagVersionFormatException(String.format("HolotagVersion minor value is invalid. Minor range is %d to %d. [minor=%d]", HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION, i_intMinor));
		}
		
		m_intMajor = i_intMajor;
		m_intMinor = i_intMinor;
    }

    /**
     * Major와 Minor의 버전 데이터를 .으로 구분 지어서 넣는 생성자<br><br>
     * @param i_strVersion N.M 의 문자열 형태 (0~15) (예: 1.1)
     * @throws InvalidHolotagVersionFormatException null이면 InvalidHolotagVersionFormatException 예외를 발생시킴
     * @throws InvalidHolotagVersionFormatException N.M의 형태가 아니면 InvalidHolotagVersionFormatException 예외를 발생시킴
     * @throws InvalidHolotagVersionFormatException Major 데이터가 범위에 맞지 않을때 InvalidHolotagVersionFormatException 예외를 발생시킴
     * @throws InvalidHolotagVersionFormatException Minor 데이터가 범위에 맞지 않을때 InvalidHolotagVersionFormatException 예외를 발생시킴
     */
    public HolotagVersion(String i_strVersion) throws InvalidHolotagVersionFormatException {
    	// Trims the input and rejects blank strings and the literal "null" in any case.
    	String strVersion = DataUtil.toString(i_strVersion);
    	if (strVersion == null) {
			throw new InvalidHolotagVersionFormatException(String.format("HolotagVersion string is null or empty-string. [holotagVersion=%s]", i_strVersion));
    	}
    	
    	// Splits at the first '.', so "1.2.3" leaves "2.3" as minor, and that fails to parse
    	// below.
    	int intIdx = strVersion.indexOf(".");
    	if (intIdx < 0) {
			throw new InvalidHolotagVersionFormatException(String.format("HolotagVesion string must be n.m format. EX) 1.1 [holotagVersion=%s]", strVersion));
    	}
    	
    	ArrayList<String> lstDatas = new ArrayList<String>();
    	// An empty side, as in ".5" or "5.", reaches parseInt as "" and is reported as not
    	// numeric.
    	lstDatas.add(strVersion.substring(0, intIdx));
    	lstDatas.add(strVersion.substring(intIdx + 1));
    	
    	int intMajor;
    	int intMinor;
    	// parseInt allows a leading sign but no inner spaces, so "1 . 1" fails because only the
    	// outer string was trimmed.
    	try {
    		intMajor = Integer.parseInt(lstDatas.get(0));
    		intMinor = Integer.parseInt(lstDatas.get(1));
    	}
    	catch (Exception e) {
			throw new InvalidHolotagVersionFormatException(String.format("HolotagVersion string's major or minor is not numeric. [holotagVersion=%s]", strVersion));
    	}
    	
		// The range is checked after parsing, so "16.0" parses but is rejected here.
		if (!DataUtil.isValid(intMajor, HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION)) {
			throw new InvalidHolotagVersionFormatException(String.format("HolotagVersion major value is invalid. Major range is %d to %d. [major=%d]", HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION, intMajor));
		}
		if (!DataUtil.isValid(intMinor, HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION)) {
			throw new InvalidHolotagVersionFormatException(String.format("HolotagVersion minor value is invalid. Minor range is %d to %d. [minor=%d]", HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION, intMinor));
		}
		
		m_intMajor = intMajor;
		m_intMinor = intMinor;
    }
    
    /**
     * 해당 버전값이 유효한지를 체크하는 함수<br><br>
     * @return 값이 MIN_VERSION, MAX_VERSION의 범위 내에 있는지 여부
     */
    public boolean isValid() {
    	// Both parts must be in 0..15 inclusive.
    	return (DataUtil.isValid(m_intMajor, HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION) &&
    			DataUtil.isValid(m_intMinor, HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION) );
    }
    
    /**
     * Major값을 가져오는 함수<br><br>
     * @return Major 값
     */
    public int getMajor() {
    	return m_intMajor;
    }
    
    /**
     * Minor값을 가져오는 함수<br><br>
     * @return Minor 값
     */
    public int getMinor() {
    	return m_intMinor;
    }
    
    /**
     * Major 이진수 형태의 문자열을 리스트로 가져오는 함수<br>
     * 결과값은 ROWS의 개수에 맞춰서 반환된다.<br><br>
     * @return Major 이진수 문자열 데이터 리스트
     * @throws InvalidHolotagVersionFormatException Major 데이터가 범위에 맞지 않을때 InvalidHolotagVersionFormatException 예외를 발생시킴
     */
    public ArrayList<String> getMajorStrings() throws InvalidHolotagVersionFormatException {
		// Checked again here so that out-of-range bits are never split into rows.
		if (!DataUtil.isValid(m_intMajor, HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION)) {
			throw new InvalidHolotagVersionFormatException(String.format("HolotagVersion major value is invalid. Major range is %d to %d. [major=%d]", HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION, m_intMajor));
		}
		
    	// Pads to 4 bits and splits over 2 rows, e.g. major 6 gives "0110" and then ["01", "10"].
    	return DataUtil.toBinaryStrings(m_intMajor, HolotagContants.LEN_VERSION , HolotagContants.ROWS);
    }

    /**
     * Minor 이진수 형태의 문자열을 리스트로 가져오는 함수<br>
     * 결과값은 ROWS의 개수에 맞춰서 반환된다.<br><br>
     * @return Minor 이진수 문자열 데이터 리스트
     * @throws InvalidHolotagVersionFormatException Minor 데이터가 범위에 맞지 않을때 InvalidHolotagVersionFormatException 예외를 발생시킴
     */
    public ArrayList<String> getMinorStrings() throws InvalidHolotagVersionFormatException {
		if (!DataUtil.isValid(m_intMinor, HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION)) {
			throw new InvalidHolotagVersionFormatException(String.format("HolotagVersion minor value is invalid. Minor range is %d to %d. [minor=%d]", HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION, m_intMinor));
		}
		
    	// Pads to 4 bits and splits over 2 rows, e.g. minor 9 gives "1001" and then ["10", "01"].
    	return DataUtil.toBinaryStrings(m_intMinor, HolotagContants.LEN_VERSION , HolotagContants.ROWS);
    }

    /**
     * Major, Minor값이 합쳐진 문자열 형태로 반환하는 함수<br><br>
     * N.M의 형태를 반환 (N과 M은 major minor에 맞춰서 표현됨)
     * @return n.m 형태의 문자열
     */
    public String getStringVersion() {
    	// The output can be read back by the String constructor, e.g. major 1 and minor 12 give
    	// "1.12".
    	return String.format("%d.%d", m_intMajor, m_intMinor);
    }
    
    @Override
    public String toString() {
    	return getStringVersion();
    }
}
