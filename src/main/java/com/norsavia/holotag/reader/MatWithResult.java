package com.norsavia.holotag.reader;

import org.opencv.core.Mat;

/**
 * Holds only the Mat; the protected constructor limits creation to this package and subclasses.
 */
public class MatWithResult {
    /**
     * Mat image converted from image data.
     */
    public Mat m_mat;

    protected MatWithResult() {
    }
}
