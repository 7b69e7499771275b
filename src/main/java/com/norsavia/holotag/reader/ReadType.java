package com.norsavia.holotag.reader;

/**
 * Records which part of the tag image the read processing used.
 */
public enum ReadType {
    /** The holotag image used for the read processing is left in the original state.*/
    ALL,
    /** The image of the top part of holotag was used for reading processing.*/
    TOP,
    /** The image for the lower part of holotag was used for the reading process.*/
    BOTTOM;
}
