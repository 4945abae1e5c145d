/*
 * Checks the HAL tab's repeating update by writing a marker into a per-core row and watching
 * whether the tab replaces it. Each launch first sets the interval through SettingsActivity. With
 * a long interval the marker must survive 1.5 s after one update; with a short one it must be
 * replaced again, and after pause it must survive.
 */
package ch.obrolin.phonetinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tab_HAL refreshes its per-core frequency rows at the interval chosen in the settings while it is shown. */
@RunWith(RobolectricTestRunner.class)
public class HalScheduleTest {

    private static final String STALE = "stale";

    @After
    public void closeActivities() {
        AppHost.closeAll();
    }

    @Test
    public void updatesCoreRowsAtTheSavedIntervalAndStopsOnPause() throws Exception {
        // A long interval: after the first update (at the initial delay) nothing comes for a while
        AppHost slow = startHal("5000");
        // The row index from the first launch is reused for the second, so both must list rows in
        // the same order.
        int core = coreRow(slow);
        markStale(slow, core);
        // The first update comes only after the initial delay, so up to five seconds are allowed.
        waitUntilUpdated(slow, core, 5000);
        markStale(slow, core);
        Thread.sleep(1500);
        AppHost.idle();
        // Position 9 is the HAL page in MainActivity's createTab order.
        assertEquals(STALE, slow.adapter(9).listItems.get(core).getContent());
        slow.controller.pause().stop().destroy();

        // A short interval: the row is updated again and again, until the tab pauses
        AppHost fast = startHal("250");
        markStale(fast, core);
        waitUntilUpdated(fast, core, 5000);
        markStale(fast, core);
        // With a 250 ms delay, 1.5 s leaves room for several runs, so at least one must land.
        waitUntilUpdated(fast, core, 1500);
        fast.controller.pause();
        // A run that had started before the pause may still finish
        Thread.sleep(1000);
        AppHost.idle();
        // Marked only after that wait, so a late run's write is not taken for a scheduled one; 800
        // ms spans more than three 250 ms intervals.
        markStale(fast, core);
        Thread.sleep(800);
        AppHost.idle();
        assertEquals(STALE, fast.adapter(9).listItems.get(core).getContent());
    }

    private static AppHost startHal(String interval) throws InterruptedException {
        // Chosen on the settings screen
        MenuTest.choose(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class),
                "KEY_SP_SETTINGS_CPUFREQ_UPDT_INTV", interval);
        AppHost host = new AppHost();
        host.showTab("HAL");
        return host;
    }

    private static int coreRow(AppHost host) {
        for (int i = 0; i < host.adapter(9).getItemCount(); i++) {
            if (host.adapter(9).listItems.get(i).getTitle().startsWith("Core #1 - ")) return i;
        }
        throw new AssertionError("No per-core row");
    }

    private static void markStale(AppHost host, int row) {
        String title = host.adapter(9).listItems.get(row).getTitle();
        // Edits the adapter's list in place with no notify; only the data is checked, not the
        // screen.
        host.adapter(9).listItems.set(row, new CustomDataStructure(title, STALE));
    }

    private static void waitUntilUpdated(AppHost host, int row, long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            AppHost.idle();
            // Idles before each check so that posted onPostExecute calls are applied.
            if (!STALE.equals(host.adapter(9).listItems.get(row).getContent())) return;
            Thread.sleep(50);
        }
        // Reached only once the time is up, when this assertion fails on the stale value.
        assertNotEquals(STALE, host.adapter(9).listItems.get(row).getContent());
    }
}
