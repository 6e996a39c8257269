package com.garmemex.xruler;

/**
 * Runs 001's XRuler tests against this module's XRuler, which has no vibration.
 */
public class XRulerWithoutVibrationTest extends XRulerTest {
    @Override
    long vibrationPerSelection() {
        return 0;
    }
}
