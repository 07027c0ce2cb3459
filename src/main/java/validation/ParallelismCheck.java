/*
 * Rejects any parallelism below 1 with IllegalArgumentException; 1 and above pass.
 */
package validation;

public final class ParallelismCheck {
    private ParallelismCheck() {}

    public static void check(int parallelism) {
        if (parallelism < 1) throw new IllegalArgumentException("Expected a parallelism of at least 1, but got " + parallelism);
    }
}
