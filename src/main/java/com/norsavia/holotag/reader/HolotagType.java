package com.norsavia.holotag.reader;

/** Enum constants that represents the type of the hologram that exist in an unknown image
 *
 */
public enum HolotagType {
    /**
     * TAG_NONE is the value for an image where no tag type applies.
     */
    HOLOTAG_ONLY,
    HOLOTAG_BARCODE,
    HYBRIDTAGV1_ONLY,
    HYBRIDTAGV1_AND_HOLOGRAM,
    HYBRIDTAGV1_PLUS_HOLOGRAM,
    TAG_NONE
}
