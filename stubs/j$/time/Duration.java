/*
 * Stand-in for the desugared-library type j$.time.Duration, which the build tools of an Android
 * build put in place of java.time on old APIs. Only the members that the app calls; the work is
 * handed on to java.time.Duration.
 */
package j$.time;

public final class Duration {

    private final java.time.Duration duration;

    Duration(java.time.Duration duration) {
        this.duration = duration;
    }

    public long toMillis() {
        return duration.toMillis();
    }
}
