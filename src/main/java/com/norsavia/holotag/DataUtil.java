package com.norsavia.holotag;

import java.io.InvalidClassException;
import java.util.ArrayList;

/**
 * Holotag Data Format Util 공통 클래스
 */
public class DataUtil {
	/**
	 * Value를 Generic하게 반환하는 함수<br><br>
	 * @param i_objValue	바꾸고자 하는 값
	 * @param i_clzData		바꾸고자 하는 Class (int, String, ...)
	 * @return				바뀐 결과값
	 * @throws InvalidClassException		값의 Class 정보가 Generic Class와 다를 때 발생
	 */
	public static <T> T toValue(Object i_objValue, Class<T> i_clzData) throws InvalidClassException {
		// Stays null for the null-input return below; every other path overwrites it.
		T objResult = null;
		
		// A null value or null class returns null before any class check, so toValue(null, X)
		// never throws.
		if (i_objValue == null || i_clzData == null) {
			return null;
		}
		// The classes must match exactly, so subclasses are rejected, and a boxed value passed
		// with a primitive class such as int.class throws.
		if (i_objValue.getClass() != i_clzData) {
			throw new InvalidClassException(String.format("Value's class is not equal Generic Class. [valueClass=%s, class=%s]", i_objValue.getClass(), i_clzData));
		}

		if (i_objValue instanceof String) {
			String strValue = (String) i_objValue;
			// A blank or whitespace-only String comes back as null rather than as an empty string.
			if (strValue.trim().isEmpty()) {
				strValue = null;
			}
			objResult = (T) strValue;
		}
		else {
			objResult = (T) i_objValue;
		}
		
		return objResult;
	}
	
	/**
	 * String 형식으로 validation해주는 함수<br><br>
	 * @param i_strValue		대상 문자열
	 * @return					결과 문자열
	 */
	public static String toString(String i_strValue) {
		// Trims the input and turns null, empty or whitespace-only input into null.
		String strValue = (i_strValue == null || i_strValue.trim().isEmpty()) ? null : i_strValue.trim();
		// The literal text "null" in any case, such as "NULL", also becomes null.
		return (strValue != null && strValue.equalsIgnoreCase("null")) ? null : strValue;
	}
	
	/**
	 * int값을 길이에 맞게 앞이 0으로 채워진 이진수 형태로 반환하는 함수<br><br>
	 * @param i_intCode			대상 int 값
	 * @param i_intLength		이진수 형태의 길이
	 * @return					이진수 형태의 길이만큼 길이에 맞게 padding된 0을 앞쪽에 붙인 이진수 형태의 문자열
	 */
	public static String toBinaryString(int i_intCode, int i_intLength) {
		String strValue = Integer.toBinaryString(i_intCode);
		// Pads with leading zeros only. A longer value is never cut, and a negative int always
		// yields all 32 bits.
		while (strValue.length() < i_intLength) {
			strValue = String.format("0%s", strValue);
		}
		return strValue;
	}
	
	/**
	 * int값을 이진수 형태로 길이만큼 앞에 0으로 padding을 한 뒤 행의 개수만큼 나눠서 ArrayList로 반환하는 함수<br>
	 * i번째 행은 [i * 길이 / 행 개수, (i + 1) * 길이 / 행 개수) 구간의 문자열이다<br><br>
	 * @param i_intCode		대상 정수값
	 * @param i_intLength	이진수 형태의 길이
	 * @param i_intRows		나눌 행의 개수
	 * @return					이진수 형태의 문자열을 행의 개수만큼 나눈 결과
	 */
	public static ArrayList<String> toBinaryStrings(int i_intCode, int i_intLength, int i_intRows) {
		String strValue = Integer.toBinaryString(i_intCode);
		// Same padding as toBinaryString, e.g. code 5 with length 4 gives "0101".
		while (strValue.length() < i_intLength) {
			strValue = String.format("0%s", strValue);
		}
		
		ArrayList<String> lstStrings = new ArrayList<String>();
		// Row bounds use integer division, e.g. length 6 in 4 rows gives [0,1) [1,3) [3,4) [4,6).
		// Zero rows gives an empty list, and more rows than length gives some empty strings.
		for (int i = 0; i < i_intRows; i++) {
			lstStrings.add(strValue.substring(i * i_intLength / i_intRows, (i + 1) * i_intLength / i_intRows));
		}
		
		return lstStrings;
	}
	
	/**
	 * int값이 범위 내에 속하는지 체크하는 함수<br><br>
	 * @param i_intValue		대상 정수값
	 * @param i_intMinValue	정수값의 범위 최소값
	 * @param i_intMaxValue	정수값의 범위 최대값
	 * @return				대상 정수값의 값이 범위 내에 속하는지 여부
	 */
	public static boolean isValid(int i_intValue, int i_intMinValue, int i_intMaxValue) {
		// Both bounds are inclusive.
		return (i_intValue >= i_intMinValue && i_intValue <= i_intMaxValue);
	}
}
