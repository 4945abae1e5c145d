/*
 * Scans every main Java source for R.type.name references and checks that each one, looked up
 * through the generated R class, gives a resource whose runtime type and entry name match the
 * reference. A reference that points at a resource of another type or name fails with that field
 * as the message.
 */
package ch.obrolin.phonetinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** Every R field that the code uses names a compiled resource of that type and name. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyUsedRFieldResolvesToItsOwnResource() throws Exception {
        Set<String> used = new TreeSet<>();
        // The lookbehind skips references that follow a dot or a word character, so
        // android.R.string.ok and names such as fooR.id.x are not collected.
        Pattern reference = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            // Path.endsWith compares whole name elements, so only a file named exactly R.java is
            // skipped, not one like FooR.java.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java")
                    && !f.endsWith("R.java"))::iterator) {
                Matcher m = reference.matcher(new String(Files.readAllBytes(file), "UTF-8"));
                while (m.find()) used.add(m.group(1) + "." + m.group(2));
            }
        }
        // A floor on the count, so a wrong working directory or an empty walk cannot let the test
        // pass with nothing checked.
        assertTrue(used.size() > 400);

        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (String field : used) {
            String type = field.substring(0, field.indexOf('.'));
            String name = field.substring(field.indexOf('.') + 1);
            int id = Class.forName("ch.obrolin.phonetinfo.R$" + type).getField(name).getInt(null);
            // Resource entries with dots, such as a style Theme.App, show up as Theme_App in R, so
            // dots become underscores before comparing.
            assertEquals(field, type + "." + name,
                    res.getResourceTypeName(id) + "." + res.getResourceEntryName(id).replace('.', '_'));
        }
    }
}
