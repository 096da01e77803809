package com.galravo.utils;

/**
 * Easing functions: t is the time, b the start value, c the change and d the duration.
 */
public class Interpolations {

    public static float linear(float t, float b, float c, float d) {
        return c * t / d + b;
    }

    public static float easeIn(float t, float b, float c, float d) {
        t /= d;
        return c * t * t + b;
    }

    public static float easeOut(float t, float b, float c, float d) {
        t /= d;
        return -c * t * (t - 2) + b;
    }

    public static float interpolate(double t, float b, float c, float d) {
        return (float) (c * t / d + b);
    }
}
