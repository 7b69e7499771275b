/*
 * Two package-private constants, IMAGE and DATA, that label the kind of a scan result.
 */
package com.norsavia.holotag.reader;

enum ScanResultType {
    IMAGE,
    DATA
}
