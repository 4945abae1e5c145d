/*
 * A manual tool rather than an assertion. It launches MainActivity through AppHost and selects the
 * tab named by the "tab" system property, General by default. It prints the toolbar title, all tab
 * titles and each row as title: content. It then draws the window's decor view into an ARGB bitmap
 * and writes it as a PNG; NATIVE graphics mode is what gives real pixels.
 */
package ch.obrolin.phonetinfo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Starts the app under Robolectric as its host would, shows one tab and prints what it shows:
 *     mvn -B -ntp test -Dtest=LaunchApp -Dtab=Battery
 * The default test run leaves this class out. The screenshot goes to target/screenshot-TAB.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // The name is matched loosely by showTab, so "Mobile Data" and "mobiledata" pick the same
        // tab.
        String tabName = System.getProperty("tab", "General");
        AppHost host = new AppHost();
        ArrayList<CustomDataStructure> rows = host.showTab(tabName);

        System.out.println("Toolbar: " + host.activity.getSupportActionBar().getTitle());
        TabLayout tabs = host.activity.findViewById(R.id.tabs);
        StringBuilder titles = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(" | ").append(tabs.getTabAt(i).getText());
        System.out.println(titles);
        for (CustomDataStructure item : rows) System.out.println(item.getTitle() + ": " + item.getContent());

        View window = host.activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The target directory must already exist, since FileOutputStream does not create it.
        File file = new File("target", "screenshot-" + tabName + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }
}
