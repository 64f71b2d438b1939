/*
 * Stand-in for the result of ML Kit's selfie segmentation, which no registry here serves: a() gives
 * the mask, one confidence in 0..1 a pixel in row order, or null when no person was found.
 */
package T0;

import java.nio.FloatBuffer;

public final class c_2 {

    private final FloatBuffer mask;

    c_2(FloatBuffer mask) {
        this.mask = mask;
    }

    public FloatBuffer a() {
        return mask;
    }
}
