package de.seltelin.passportphoto;

class PhotoDefaults {
    static double defaultRatio = 0.3f;
    static int defaultQuality = 100;
}
