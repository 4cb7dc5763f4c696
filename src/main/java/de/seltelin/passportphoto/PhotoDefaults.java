/*
 * Two mutable static defaults; the float literal 0.3f is widened to double.
 */
package de.seltelin.passportphoto;

class PhotoDefaults {
    static double cutMarginMm = 0.3f;
    static int defaultPaddingDp = 100;
}
