/*
 * Static helpers for normalising values: a typed cast that turns blank strings into null, string
 * trimming that treats "null" as absent, zero-padded binary formatting and an inclusive range
 * check.
 */
package com.norsavia.cipher;

import java.io.InvalidClassException;
import java.util.ArrayList;

class DataUtil {
	/**
	 * Casts only when the value's runtime class is exactly the given class, so an Integer asked
	 * for as Number throws InvalidClassException; blank strings and a null value or class give
	 * null.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T toValue(Object i_objValue, Class<T> i_clzData) throws InvalidClassException {
		Object objResult	= null;
		
		if (i_objValue != null && i_clzData != null) {
			if (i_objValue.getClass() != i_clzData) {
				throw new InvalidClassException(String.format("Value's class is not equal Generic Class. [valueClass=%s, class=%s]", i_objValue.getClass(), i_clzData));
			}
			else if (i_objValue instanceof String) {
				String strValue = (String)i_objValue;
				if (strValue.trim().isEmpty()) {
					strValue	= null;
				}
				objResult = strValue;
			}
			else {
				objResult = i_objValue;
			}
		}
		
		return (T)objResult;
	}

	/**
	 * Trims, and maps null, blank and "null" in any case to null, e.g. " NULL " gives null while "
	 * ab " gives "ab".
	 */
	public static String toString(String i_strValue) {
		String strResult	= null;
		
		if (i_strValue == null || i_strValue.trim().isEmpty() == true) {
			strResult	= null;
		}
		else {
			strResult	= i_strValue.trim();
		}
		
		// 문자열 "null"은 null로 처리
		if (strResult != null && strResult.equalsIgnoreCase("null") == true) {
			strResult	= null;
		}
		
		return strResult;
	}
	
	/**
	 * Left-pads with zeros to the given length, e.g. (5, 4) gives "0101"; longer results are not
	 * cut, and a negative code gives all 32 bits.
	 */
	public static String toBinaryString(int i_intCode, int i_intLength) {		
		String strValue	= Integer.toBinaryString(i_intCode);
		for (;strValue.length() < i_intLength;strValue = String.format("0%s", strValue));
		
		return strValue;		
	}
	
	public static ArrayList <String> toBinaryStrings(int i_intCode, int i_intLength, int i_intRows) {		
		String strValue	= Integer.toBinaryString(i_intCode);
		for (;strValue.length() < i_intLength;strValue = String.format("0%s", strValue));
		
		ArrayList <String>	lstStrings	= new ArrayList<String>();
		for (int i=0;i<i_intRows;i++) {
			// Slices the first i_intLength characters into i_intRows parts with integer bounds,
			// e.g. (37, 4, 2): "100101" yields "10" and "01", and the trailing "01" is dropped.
			lstStrings.add(strValue.substring(i*i_intLength/i_intRows, (i+1)*i_intLength/i_intRows));
		}
		
		return lstStrings;		
	}
	
	public static boolean isValid(int i_intValue, int i_intMinValue, int i_intMaxValue) {
		return (i_intValue >= i_intMinValue && i_intValue <= i_intMaxValue) ? true : false;
	}
}
