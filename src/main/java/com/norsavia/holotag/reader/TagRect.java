/*
 * Holds the horizontal positions of a tag's left and right edges together with the top and bottom
 * coordinate of each. From these it derives a tilt angle and a width per unit. needRotate and the
 * angle both use only the two top coordinates, while getUnitLength uses only the horizontal span
 * divided by HolotagContants.LENGTH.
 */
package com.norsavia.holotag.reader;

import com.norsavia.holotag.old.HolotagContants;

/**
 * Tag 좌우의 6개 점들을 저장하는 자료 구조
 * 
 */
class TagRect {
    private int         left                    = 0;
    private int         leftTop                 = 0;
    private int         leftBottom              = 0;

    private int         right                   = 0;
    private int         rightTop                = 0;
    private int         rightBottom             = 0;

    public TagRect() {

    }

    public TagRect(int i_intLeft, int i_intLeftTop, int i_intLeftBottom, int i_intRight, int i_intRightTop, int i_intRightBottom) {
        this.left = i_intLeft;
        this.leftTop = i_intLeftTop;
        this.leftBottom = i_intLeftBottom;
        this.right = i_intRight;
        this.rightTop = i_intRightTop;
        this.rightBottom = i_intRightBottom;
    }

    /**
     * Only the top coordinates are compared, so edges whose bottoms differ but whose tops match
     * report no rotation.
     */
    public boolean needRotate() {
        if(this.leftTop != this.rightTop) {
            return true;
        }
        return false;
    }

    /**
     * Returns the arctangent of the slope ratio; e.g. a=5, b=100 gives atan(0.05)=about 0.0500.
     * If left equals right, b is zero, so the ratio becomes infinite or NaN.
     */
    public double getRotateRadians() {
        // Positive when leftTop is greater than rightTop, which decides the sign of the returned
        // angle.
        double a = this.leftTop - this.rightTop;
        double b = this.right - this.left;
        // These lines only print diagnostics. The returned value comes from atan on the last line,
        // not from the tan values printed here.
        System.out.println(String.format("a %f", a));
        System.out.println(String.format("b %f", b));
        System.out.println("TAN > " + Math.tan(a / b));
        System.out.println("DEE > " + Math.toDegrees(Math.tan(a / b)));
        System.out.println(Math.toRadians(Math.toDegrees(Math.tan(a / b))));
        return Math.atan(a / b);
    }

    /**
     * The span is cast to float before dividing, so a span of 200 over a LENGTH of 40 gives 5.0
     * with no truncation.
     */
    public float getUnitLength() {
        return (float)(this.right - this.left) / HolotagContants.LENGTH;
    }

    /**
     * Converts the atan result, so a slope of 0.05 becomes about 0.04996 radians, or roughly 2.86
     * degrees.
     */
    public double getRotateDegrees() {
        return Math.toDegrees(this.getRotateRadians());
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getLeftBottom() {
        return leftBottom;
    }

    public void setLeftBottom(int leftBottom) {
        this.leftBottom = leftBottom;
    }

    public int getLeftTop() {
        return leftTop;
    }

    public void setLeftTop(int leftTop) {
        this.leftTop = leftTop;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getRightTop() {
        return rightTop;
    }

    public void setRightTop(int rightTop) {
        this.rightTop = rightTop;
    }

    public int getRightBottom() {
        return rightBottom;
    }

    public void setRightBottom(int rightBottom) {
        this.rightBottom = rightBottom;
    }

    @Override
    public String toString() {
        // Each value is zero-padded to three digits, for example LEFT 005_010_090 RIGHT
        // 120_012_092.
        return String.format("LEFT %03d_%03d_%03d RIGHT %03d_%03d_%03d", this.left, this.leftTop, this.leftBottom,
                this.right, this.rightTop, this.rightBottom);
    }
}
