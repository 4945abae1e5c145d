/*
 * Stand-in for the desugared library's j$.time.TimeConversions: converts the platform's
 * java.time.Duration to the j$ type. A null stays null.
 */
package j$.time;

public final class TimeConversions {

    private TimeConversions() {
    }

    public static Duration convert(java.time.Duration duration) {
        return duration == null ? null : new Duration(duration);
    }
}
