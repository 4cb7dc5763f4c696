/*
 * Holds a two-dimensional coordinate as two mutable float fields that the constructor sets.
 */
package de.seltelin.passportphoto;

class Point {
    Point(float x, float y) {
        posX = x;
        posY = y;
    }
    float posX;
    float posY;
}
