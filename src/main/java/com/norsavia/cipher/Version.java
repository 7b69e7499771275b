/*
 * Holds a major.minor.revision number in which -1 marks a part not yet set, so a new instance
 * stays invalid until all three setters succeed. toVersion splits dotted text into pieces, parses
 * each one and passes it through the setters, turning any failure into InvalidFormatException.
 * isValid decides whether toString gives "major.minor.revision" or null.
 */
package com.norsavia.cipher;

import com.norsavia.cipher.exception.InvalidFormatException;
import com.norsavia.cipher.exception.InvalidParameterException;

import java.util.ArrayList;

class Version {

    private int m_intMajor;
    private int m_intMinor;
    private int m_intRevision;

    public Version() {
        m_intMajor = -1;
        m_intMinor = -1;
        m_intRevision = -1;
    }

    /**
     * Rejecting negatives keeps -1 free as the unset mark that isValid tests; setMinor and
     * setRevision apply the same check.
     */
    public void setMajor(int i_intMajor) throws InvalidParameterException {
        if (i_intMajor < 0) {
            throw new InvalidParameterException();
        }

        m_intMajor = i_intMajor;
    }

    public int getMajor() {
        return m_intMajor;
    }

    public void setMinor(int i_intMinor) throws InvalidParameterException {
        if (i_intMinor < 0) {
            throw new InvalidParameterException();
        }

        m_intMinor = i_intMinor;
    }

    public int getMinor() {
        return m_intMinor;
    }

    public void setRevision(int i_intRevision) throws InvalidParameterException {
        if (i_intRevision < 0) {
            throw new InvalidParameterException();
        }

        m_intRevision = i_intRevision;
    }

    public int getRevision() {
        return m_intRevision;
    }

    public static Version toVersion(String i_strVersion) throws InvalidFormatException {
        String strVersion = DataUtil.toString(i_strVersion);
        if (strVersion == null) {
            throw new InvalidFormatException();
        }

        int idx = -1;
        ArrayList<String> lstVersionString = new ArrayList<String>();
        // Each pass cuts off the piece before the next dot, and empty pieces are kept: "1..2"
        // yields "1", "", "2", and the empty piece later fails parseInt.
        while(true) {
            idx = strVersion.indexOf(".");
            if (idx < 0) {
                break;
            }

            lstVersionString.add(strVersion.substring(0, idx));
            strVersion = strVersion.substring(idx + 1);
        }

        // Only a non-empty rest is added, so "1.2.3." still gives three pieces and parses as
        // 1.2.3, while "1.2." gives two and is rejected below.
        if (!strVersion.isEmpty()) {
            lstVersionString.add(strVersion);
        }

        if (lstVersionString.size() != 3) {
            throw new InvalidFormatException();
        }

        Version objVersion = new Version();
        try {
            int intValue = 0;

            intValue = Integer.parseInt(lstVersionString.get(0));
            objVersion.setMajor(intValue);

            intValue = Integer.parseInt(lstVersionString.get(1));
            objVersion.setMinor(intValue);

            intValue = Integer.parseInt(lstVersionString.get(2));
            objVersion.setRevision(intValue);

            return objVersion;
        }
        catch (Exception e) {
            // A NumberFormatException from parseInt and the InvalidParameterException from a
            // negative part, as in "1.-2.3", both end up here.
            throw new InvalidFormatException();
        }
    }

    public boolean isValid() {
        return (m_intMajor >= 0) && (m_intMinor >= 0) && (m_intRevision >= 0);
    }

    @Override
    public String toString() {
        // Null instead of text whenever any part is still -1, so callers must check before using
        // the result.
        return isValid() ? String.format("%d.%d.%d", m_intMajor, m_intMinor, m_intRevision) : null;
    }

    /**
     * Prints each dot-separated piece of "1.0.0" with the same loop toVersion uses.
     */
    public static void main(String[] args) {
        int idx = -1;
        String strVersion = "1.0.0";
        String strRest = new String(strVersion);
        // For "1.0.0": the dot at index 1 prints "1" and leaves "0.0", the next prints "0" and
        // leaves "0", and that last piece has no dot, so it is printed after the loop.
        while(true) {
            idx = strRest.indexOf(".");
            if (idx < 0) {
                break;
            }

            System.out.println(strRest.substring(0, idx));
            strRest = strRest.substring(idx + 1);
        }

        if (!strRest.isEmpty()) {
            System.out.println(strRest);
        }
    }
}
