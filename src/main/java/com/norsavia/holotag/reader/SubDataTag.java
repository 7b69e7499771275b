/*
 * Holds one region of a tag as a top row, a bottom row and an OpenCV Mat. Both bounds start at -1
 * and the Mat starts null until the setters run, so readers must check for those values.
 */
package com.norsavia.holotag.reader;

import org.opencv.core.Mat;

/** Structure that defines the top / bottom area of the exposed tag area
 *
 */
public class SubDataTag {
    private int m_intTop = -1;
    private int m_intBottom = -1;
    private Mat m_objMat = null;

    public void setTop(int i_intTop) {
        this.m_intTop = i_intTop;
    }

    public int getTop() {
        return this.m_intTop;
    }

    public void setBottom(int i_intBottom) {
        this.m_intBottom = i_intBottom;
    }

    public int getBottom() {
        return this.m_intBottom;
    }

    /**
     * Stores the reference as given. The Mat is not copied, so later changes to it show through
     * getMat.
     */
    public void setMat(Mat i_objMat) {
        this.m_objMat = i_objMat;
    }

    public Mat getMat() {
        return this.m_objMat;
    }
}
