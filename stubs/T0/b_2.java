/*
 * Stand-in for the entry point of ML Kit's selfie segmentation, which no registry here serves:
 * a(options) gives a segmenter (d_2).
 */
package T0;

public final class b_2 {

    private b_2() {}

    public static d_2 a(e_2 options) {
        return new d_2();
    }
}
