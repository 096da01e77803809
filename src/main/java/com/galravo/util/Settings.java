package com.galravo.util;

public class Settings {

    /** Seconds per second at which the shown clock catches up with the real one. */
    public static float countSpeed = 10f;
}
