package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper while worker threads answer, until a condition holds; its clock moves on as time passes. */
public final class Await {
    private Await() {
    }

    public static void until(BooleanSupplier condition) {
        run(condition, 20000);
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs the main looper for the given time. */
    public static void idle(long millis) {
        run(() -> false, millis);
    }

    private static void run(BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
