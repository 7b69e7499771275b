/*
 * Accumulates pixel values for a region of fixed height and width, keeping a running total, a sum
 * per row and a sum per column, plus a count of noise pixels. Callers feed addColor once per pixel
 * and then read averages. Every average divides by the declared dimensions rather than by the
 * number of pixels added, so unvisited pixels count as zero.
 */
package com.norsavia.holotag.reader;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * holotag 탐색한 결과의 타입
 * 
 */
class ScanResult {

    /**
     * Sum of every colour value passed to addColor.
     */
    private AtomicInteger m_aiTotal = null;
    /**
     * Row sums keyed by the row index given to addColor, with one counter per row.
     */
    private HashMap<Integer, AtomicInteger> m_mapHeight = null;
    /**
     * Column sums keyed by the column index given to addColor.
     */
    private HashMap<Integer, AtomicInteger> m_mapWidth = null;
    private AtomicInteger m_aiNoise = null;

    private int m_intHeight = 0;
    private int m_intWidth = 0;

    public ScanResult(int i_intHeight, int i_intWidth) {

        m_aiTotal = new AtomicInteger(0);
        m_aiNoise = new AtomicInteger(0);
        m_mapHeight = new HashMap<Integer, AtomicInteger>();
        m_mapWidth = new HashMap<Integer, AtomicInteger>();
        m_intHeight = i_intHeight;
        m_intWidth = i_intWidth;
    }

    /**
     * Adds the value to the total, to the row keyed by i_intHeight and to the column keyed by
     * i_intWidth, creating a zero counter the first time a row or column appears.
     */
    public void addColor(int i_intHeight, int i_intWidth, int i_intColor) {

        m_aiTotal.addAndGet(i_intColor);

        AtomicInteger aiRowSum = m_mapHeight.get(i_intHeight);
        if (aiRowSum == null) {
            aiRowSum = new AtomicInteger(0);
            m_mapHeight.put(i_intHeight, aiRowSum);
        }
        aiRowSum.addAndGet(i_intColor);
        AtomicInteger aiColumnSum = m_mapWidth.get(i_intWidth);
        if (aiColumnSum == null) {
            aiColumnSum = new AtomicInteger(0);
            m_mapWidth.put(i_intWidth, aiColumnSum);
        }
        aiColumnSum.addAndGet(i_intColor);
    }

    public void incrementWhiteNoise() {
        m_aiNoise.incrementAndGet();
    }

    /**
     * Noise count over the area, for example 12 noisy pixels in a 4x10 region gives 12/4/10 = 0.3.
     * A zero dimension makes the float division produce infinity or NaN.
     */
    public float getNoiseRate() {
        return (float) m_aiNoise.get() / (float) m_intHeight / (float) m_intWidth;
    }

    /**
     * Integer division truncates at each step, for example a total of 1005 over 4x10 gives 251,
     * then 25. A zero dimension throws ArithmeticException.
     */
    public int getAverage() {
        return m_aiTotal.get() / m_intHeight / m_intWidth;
    }

    /**
     * A row sum divided by the row length m_intWidth; an unseen row yields 0.
     */
    public int getAverageHeight(int i_intHeight) {
        AtomicInteger aiRowSum = m_mapHeight.get(i_intHeight);
        if (aiRowSum != null) {
            return aiRowSum.get() / m_intWidth;
        } else {
            return 0;
        }
    }

    /**
     * A column sum divided by the column length m_intHeight; an unseen column yields 0.
     */
    public int getAverageWidth(int i_intWidth) {
        AtomicInteger aiColumnSum = m_mapWidth.get(i_intWidth);
        if (aiColumnSum != null) {
            return aiColumnSum.get() / m_intHeight;
        } else {
            return 0;
        }
    }

    public int getHeight() {
        return m_intHeight;
    }

    /**
     * The averages read the current dimensions, so changing them after addColor changes every
     * later result.
     */
    public void setHeight(int m_intHeight) {
        this.m_intHeight = m_intHeight;
    }

    public int getWidth() {
        return m_intWidth;
    }

    public void setWidth(int m_intWidth) {
        this.m_intWidth = m_intWidth;
    }
}
