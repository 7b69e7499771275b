/*
 * Holds a major/minor version pair, built either from two ints or from an "n.m" string, and
 * renders it back as text or as per-row binary strings. Both constructors check each part against
 * HolotagContants.MIN_VERSION and MAX_VERSION through DataUtil.isValid and throw
 * InvalidHolotagVersionFormatException before assigning anything, so the fields are only
 * overwritten with values that passed those checks. The binary getters repeat the check and then
 * hand the encoding to DataUtil.toBinaryStrings with LEN_VERSION and ROWS.
 */
package com.norsavia.holotag.old;

import com.norsavia.holotag.DataUtil;
import com.norsavia.holotag.HolotagContants;
import com.norsavia.holotag.exception.InvalidHolotagVersionFormatException;

import java.util.ArrayList;

public class HolotagVersion {
	/**
	 * Both constructors either overwrite these defaults or throw, so the initial 1 is never seen
	 * through a constructed object.
	 */
	private int m_intMajor = 1;
	private int m_intMinor = 1;
	
	public HolotagVersion(int i_intMajor, int i_intMinor) throws InvalidHolotagVersionFormatException {
		if(!DataUtil.isValid(i_intMajor, HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION)) {
			throw new InvalidHolotagVersionFormatException(
					String.format("HolotagVersion major value is invalid. " + 
							"Major range is %d to %d. [major=%d]", HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION, i_intMajor));
		}

		if(!DataUtil.isValid(i_intMinor, HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION)) {
			throw new InvalidHolotagVersionFormatException(
					String.format("HolotagVersion minor value is invalid. " + 
							"Minor range is %d to %d. [minor=%d]", HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION, i_intMinor));
		}

		this.m_intMajor = i_intMajor;
		this.m_intMinor = i_intMinor;
	}
	
	public HolotagVersion(String i_strVersion) throws InvalidHolotagVersionFormatException {
		String strVersion = DataUtil.toString(i_strVersion);
		// A null result from DataUtil.toString is the only case rejected here, and the message
		// treats it as covering both null and empty input.
		if(strVersion == null) {
			throw new InvalidHolotagVersionFormatException(
					String.format("HolotagVersion string is null or empty-string. [holotagVersion=%s]", i_strVersion));
		}

		// Splitting happens at the first dot only, so "1.2.3" leaves "2.3" as the minor part,
		// which fails parseInt and is reported as non-numeric; "1." leaves an empty minor part and
		// fails the same way.
		int intIdx = strVersion.indexOf(".");
		if(intIdx < 0) {
			throw new InvalidHolotagVersionFormatException(
					String.format("HolotagVesion string must be n.m format. EX) 1.1 [holotagVersion=%s]", strVersion));
		}

		ArrayList<String> lstDatas = new ArrayList<String>();
		lstDatas.add(strVersion.substring(0, intIdx));
		lstDatas.add(strVersion.substring(intIdx + 1));

		// Integer.parseInt accepts a leading sign, so "-1.2" parses and is left to the range
		// checks below to reject.
		int intMajor = -1, intMinor = -1;
		try {
			intMajor = Integer.parseInt(lstDatas.get(0));
			intMinor = Integer.parseInt(lstDatas.get(1));
		} catch(Exception e) {
			throw new InvalidHolotagVersionFormatException(
					String.format("HolotagVersion string's major or minor is not numeric. [holotagVersion=%s]", strVersion));
		}

		if(!DataUtil.isValid(intMajor, HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION)) {
			throw new InvalidHolotagVersionFormatException(
					String.format("HolotagVersion major value is invalid. " + 
							"Major range is %d to %d. [major=%d]", HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION, intMajor));
		}

		if(!DataUtil.isValid(intMinor, HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION)) {
			throw new InvalidHolotagVersionFormatException(
					String.format("HolotagVersion minor value is invalid. " + 
							"Minor range is %d to %d. [minor=%d]", HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION, intMinor));
		}

		this.m_intMajor = intMajor;
		this.m_intMinor = intMinor;
	}
	
	/**
	 * Applies the same range checks the constructors use, to the current field values.
	 */
	public boolean isValid() {
		return DataUtil.isValid(this.m_intMajor, HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION) &&
				DataUtil.isValid(this.m_intMinor, HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION);
	}

	public int getMajor() {
		return this.m_intMajor;
	}
	
	public int getMinor() {
		return this.m_intMinor;
	}

	/**
	 * Converts the major value to a LEN_VERSION-wide binary form through DataUtil.toBinaryStrings,
	 * split into HolotagContants.ROWS parts. It throws instead of encoding an out-of-range value.
	 */
	public ArrayList<String> getMajorStrings() throws InvalidHolotagVersionFormatException {
		if(!DataUtil.isValid(this.m_intMajor, HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION)) {
			throw new InvalidHolotagVersionFormatException(
					String.format("HolotagVersion major value is invalid. " + 
							"Major range is %d to %d. [major=%d]", HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION, this.m_intMajor));
		}
		
		return DataUtil.toBinaryStrings(this.m_intMajor, HolotagContants.LEN_VERSION, HolotagContants.ROWS);
	}
	
	/**
	 * Works like getMajorStrings but for the minor value.
	 */
	public ArrayList<String> getMinorStrings() throws InvalidHolotagVersionFormatException {
		if(!DataUtil.isValid(this.m_intMinor, HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION)) {
			throw new InvalidHolotagVersionFormatException(
					String.format("HolotagVersion minor value is invalid. " + 
							"Minor range is %d to %d. [minor=%d]", HolotagContants.MIN_VERSION, HolotagContants.MAX_VERSION, this.m_intMinor));
		}

		return DataUtil.toBinaryStrings(this.m_intMinor, HolotagContants.LEN_VERSION, HolotagContants.ROWS);
	}
	
	/**
	 * Produces the "n.m" form the string constructor parses; for example "03.1" parses to major 3
	 * and minor 1 and prints back as "3.1".
	 */
	public String getStringVersion() {
		return String.format("%d.%d", this.m_intMajor, this.m_intMinor);
	}
	
	public String toString() {
		return this.getStringVersion();
	}
}
