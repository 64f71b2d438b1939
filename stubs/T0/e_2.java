/*
 * Stand-in for the options of ML Kit's selfie segmentation, which no registry here serves, and
 * their builder a_2: b() is the one setting the app makes, a() builds.
 */
package T0;

public final class e_2 {

    public static final class a_2 {

        public a_2 b() {
            return this;
        }

        public e_2 a() {
            return new e_2();
        }
    }
}
