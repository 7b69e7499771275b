package com.norsavia.holotag.reader;

/** A pixel position in an image: the row (height) first, then the column (width).
 *
 */
class Point {
    private final int m_intHeight;
    private final int m_intWidth;

    /**
     * Row comes first; passing the column first transposes the point without any error.
     */
    Point(int i_intHeight, int i_intWidth) {
        m_intHeight = i_intHeight;
        m_intWidth = i_intWidth;
    }

    int getHeight() {
        return m_intHeight;
    }

    int getWidth() {
        return m_intWidth;
    }
}
