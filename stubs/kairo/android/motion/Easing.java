// Stand-in for the maker's framework (kairo.android): written for this project from the calls in
// the game's code. It is not the original library.
package kairo.android.motion;

/**
 * Easing between two values over a number of steps.
 */
public final class Easing {
    private Easing() {
    }

    /**
     * The value at step {@code t} of {@code duration} going from {@code from} to {@code to}.
     * {@code from} for t <= 0, {@code to} for t >= duration. A negative curve eases out
     * (fast start, slow end), a positive one eases in, 0 is linear; -100..100 is the strength.
     */
    public static int interpolate(int from, int to, int duration, int t, int curve) {
        if (t <= 0 || duration <= 0) {
            return t >= duration ? to : from;
        }
        if (t >= duration) {
            return to;
        }
        double p = (double) t / duration;
        double k = Math.max(-100, Math.min(100, curve)) / 100.0;
        double eased;
        if (k < 0) {
            double out = 1 - (1 - p) * (1 - p);
            eased = p + (out - p) * -k;
        } else {
            double in = p * p;
            eased = p + (in - p) * k;
        }
        return from + (int) Math.round((to - from) * eased);
    }
}
