/*
 * A test harness over Robolectric. The constructor fully starts MainActivity and runs the main
 * looper, and showTab then selects a tab by title and polls until that page's adapter holds rows.
 * fragment finds a page by its ViewPager2 tag, and adapter finds the page's RecyclerView by a
 * depth-first view search. Activities started through start are tracked statically, and closeAll
 * closes them newest first.
 */
package ch.obrolin.phonetinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/** Starts the app as its launcher does and drives it the way a user would. */
class AppHost {

    // The activities that the running test started; an activity left running would be recreated
    // by a later test's night-mode change
    private static final List<ActivityController<?>> started = new ArrayList<>();

    final ActivityController<MainActivity> controller;
    final MainActivity activity;

    AppHost() {
        controller = start(MainActivity.class, null);
        activity = controller.get();
        idle();
    }

    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() drives create, start, post-create, resume and visible, so the activity is ready
        // for clicks.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller;
    }

    // Called after each test
    static void closeAll() {
        // Reverse order closes an activity opened from another before the one that opened it.
        for (int i = started.size() - 1; i >= 0; i--) started.get(i).close();
        started.clear();
    }

    static void idle() {
        // Advances the paused main-looper clock by 50 ms and runs what falls due, such as
        // onPostExecute posts from worker threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    // Picks the tab whose title matches (case, spaces and dashes aside) and waits for its rows
    ArrayList<CustomDataStructure> showTab(String name) throws InterruptedException {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        String wanted = simple(name);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (simple(String.valueOf(tab.getText())).equals(wanted)) {
                tab.select();
                return waitForRows(i);
            }
        }
        throw new IllegalArgumentException("No tab named " + name);
    }

    Fragment fragment(int position) {
        // FragmentStateAdapter tags each fragment "f" plus its item id, which here is the
        // position; null if that page was never created.
        return activity.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    CustomArrayAdapter adapter(int position) {
        RecyclerView list = (RecyclerView) find(fragment(position).requireView(), v -> v instanceof RecyclerView);
        return (CustomArrayAdapter) list.getAdapter();
    }

    // Waits up to five seconds for the tab's background load to post rows
    private ArrayList<CustomDataStructure> waitForRows(int position) throws InterruptedException {
        // 200 rounds of an idle and a 25 ms sleep cap the wait at about five seconds; after that
        // the adapter is read anyway.
        for (int i = 0; i < 200; i++) {
            idle();
            Fragment fragment = fragment(position);
            if (fragment != null && fragment.getView() != null && adapter(position).getItemCount() > 0) break;
            Thread.sleep(25);
        }
        // One more idle so a post that landed after the last check is applied before the list is
        // read.
        idle();
        return adapter(position).listItems;
    }

    // The first view under root (root included) that matches
    static View find(View root, Predicate<View> wanted) {
        if (wanted.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), wanted);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String simple(String text) {
        // For example "Secret Codes" and "secret-codes" both become "secretcodes".
        return text.replaceAll("[\\s-]", "").toLowerCase(Locale.ROOT);
    }

    static String row(ArrayList<CustomDataStructure> rows, String title) {
        for (CustomDataStructure item : rows) {
            // The first row whose title is exactly equal wins.
            if (item.getTitle().equals(title)) return item.getContent();
        }
        throw new AssertionError("No row " + title + " in " + rows.size() + " rows");
    }
}
