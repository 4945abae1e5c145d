/*
 * Builds the main screen. The saved theme is applied first, then the toolbar becomes the action
 * bar, and a ViewPager2 gets a FragmentStateAdapter whose pages come from createTab, one per
 * TAB_TITLES entry. TabLayoutMediator names each tab from TAB_TITLES and gives it the id from
 * TAB_IDS at the same position, so both arrays and the createTab switch must stay in the same
 * order. The menu handles settings and about here and passes other items to the superclass.
 */
package ch.obrolin.phonetinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * The app's start: a toolbar with the main menu and the tab fragments, one page each, under a
 * tab strip.
 */
public class MainActivity extends AppCompatActivity {

    // Tab titles and view ids, in the order of the tab numbers
    private static final int[] TAB_TITLES = {R.string.tab_text_1, R.string.tab_text_2, R.string.tab_text_3,
            R.string.tab_text_5, R.string.tab_text_6, R.string.tab_text_7, R.string.tab_text_8,
            R.string.tab_text_9, R.string.tab_text_10, R.string.tab_text_11, R.string.tab_text_14};
    /**
     * Same length and order as TAB_TITLES, as the mediator indexes both by page position.
     */
    private static final int[] TAB_IDS = {R.id.tabItem1, R.id.tabItem2, R.id.tabItem3, R.id.tabItem5,
            R.id.tabItem6, R.id.tabItem7, R.id.tabItem8, R.id.tabItem9, R.id.tabItem10, R.id.tabItem11,
            R.id.tabItem14};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Apply the saved theme choice before anything is shown
        Helpers.setDarkThemeMode(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MaterialToolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(mToolbar);

        ViewPager2 mContainer = findViewById(R.id.container);
        // FragmentStateAdapter creates pages on demand and may destroy and recreate them, so each
        // tab is built fresh by createTab rather than held here.
        mContainer.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return createTab(position);
            }

            @Override
            public int getItemCount() {
                return TAB_TITLES.length;
            }
        });

        TabLayout mTabs = findViewById(R.id.tabs);
        // attach() needs the adapter already set; it creates one tab per page and keeps tab
        // selection and page in step both ways.
        new TabLayoutMediator(mTabs, mContainer, (tab, position) -> {
            tab.setText(TAB_TITLES[position]);
            tab.setId(TAB_IDS[position]);
        }).attach();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Save and send are handled by the shown tab's MenuProvider
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.menu_action_about) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }
        // Any other item goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Positions follow TAB_TITLES; everything past 9 falls to the default, so 10, the last title,
     * gives Tab_SecretCodes.
     */
    private static Fragment createTab(int position) {
        switch (position) {
            case 0: return new Tab_General();
            case 1: return new Tab_Battery();
            case 2: return new Tab_Display();
            case 3: return new Tab_Wifi();
            case 4: return new Tab_MobileData();
            case 5: return new Tab_Sensors();
            case 6: return new Tab_Camera();
            case 7: return new Tab_Memory();
            case 8: return new Tab_MountPoints();
            case 9: return new Tab_HAL();
            default: return new Tab_SecretCodes();
        }
    }
}
