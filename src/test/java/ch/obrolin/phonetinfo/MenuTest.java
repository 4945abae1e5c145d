/*
 * Drives MainActivity's menu through Robolectric shadows and checks what comes out. Save goes
 * through a create-document request and writes the shown tab's rows, and send builds a chooser
 * whose stream URI holds the same rows. About and settings start their activities, and the trial
 * dialog shows its text. The CSV is expected as a byte order mark and then one title;content line
 * per row, as rebuilt by lines. choose is shared with HalScheduleTest to set preferences the way
 * the settings screen does.
 */
package ch.obrolin.phonetinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** The main menu as a user picks it in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @After
    public void closeActivities() {
        AppHost.closeAll();
    }

    @Test
    public void saveWritesTheShownRowsToThePickedUri() throws Exception {
        AppHost host = new AppHost();
        ArrayList<CustomDataStructure> rows = host.showTab("General");
        ShadowActivity activity = shadowOf(host.activity);
        // Clicking save writes nothing yet; it starts a create-document request, and the result of
        // that request carries the target URI.
        activity.clickMenuItem(R.id.menu_action_save);
        ShadowActivity.IntentForResult picker = activity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());

        Uri target = Uri.parse("content://test.documents/report.csv");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The shadow content resolver routes writes for this URI into the byte stream, so the
        // saved bytes can be read back.
        shadowOf(host.activity.getContentResolver()).registerOutputStream(target, written);
        // Answers the recorded request as the document picker would, handing over the target URI.
        activity.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(target));
        AppHost.idle();

        // A UTF-8 byte order mark, then every row, the last one included, ending in a newline.
        assertEquals("\uFEFF" + lines(rows), written.toString("UTF-8"));
        assertNotNull(findText(host.activity.getWindow().getDecorView(), "Saved"));
    }

    @Test
    public void cancelingTheSaveShowsTheCancelSnackbar() throws Exception {
        AppHost host = new AppHost();
        host.showTab("Battery");
        ShadowActivity activity = shadowOf(host.activity);
        activity.clickMenuItem(R.id.menu_action_save);
        // A canceled picker returns no data intent.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        AppHost.idle();
        assertNotNull(findText(host.activity.getWindow().getDecorView(), "Saving canceled"));
    }

    @Test
    public void sendSharesTheRowsThroughTheFileProvider() throws Exception {
        AppHost host = new AppHost();
        ArrayList<CustomDataStructure> rows = host.showTab("Secret Codes");
        // An app on this device that takes shared CSV files
        ComponentName mailer = new ComponentName("test.mailer", "test.mailer.Compose");
        // Registers an activity that accepts ACTION_SEND of text/csv in the default category, so
        // the share intent can be resolved on this test device.
        shadowOf(host.activity.getPackageManager()).addActivityIfNotPresent(mailer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/csv");
        shadowOf(host.activity.getPackageManager()).addIntentFilterForActivity(mailer, filter);

        shadowOf(host.activity).clickMenuItem(R.id.menu_action_send);
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The real share intent travels inside the chooser as EXTRA_INTENT, and its file as
        // EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://ch.obrolin.phonetinfo.fileprovider/files/%E2%80%AAPhoNetInfo.csv", stream.toString());
        // Reading the URI back goes through the app's file provider, so the check covers the
        // written file's content, not only its name.
        try (InputStream in = host.activity.getContentResolver().openInputStream(stream)) {
            assertEquals("\uFEFF" + lines(rows), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void aboutOpensFromTheMenuAndItsCardsOpenTheirUrls() {
        AppHost host = new AppHost();
        shadowOf(host.activity).clickMenuItem(R.id.menu_action_about);
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        // Robolectric does not start the next activity itself; it is built from the recorded
        // intent and tracked for closeAll.
        AboutActivity about = AppHost.start(AboutActivity.class, started).get();

        TextView version = about.findViewById(R.id.aboutAppVersion);
        // The version line joins the build's version name with the app_version_date string.
        assertEquals("Version " + BuildConfig.VERSION_NAME + " (" + about.getString(R.string.app_version_date) + ")",
                version.getText().toString());
        about.findViewById(R.id.about_card3).performClick();
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(about.getString(R.string.developer_main_url), view.getDataString());
    }

    @Test
    public void settingsOpenFromTheMenuAndTheThemeChoiceSetsTheNightMode() {
        AppHost host = new AppHost();
        shadowOf(host.activity).clickMenuItem(R.id.menu_action_settings);
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        // "2" and "1" are the stored list values that the assertions tie to night mode on and off.
        choose(started, "KEY_SP_SETTINGS_MAIN_DARK_THEME_SEL", "2");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        choose(started, "KEY_SP_SETTINGS_MAIN_DARK_THEME_SEL", "1");
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void trialDialogShowsItsText() {
        AppHost host = new AppHost();
        Helpers.showTrialDialog(host.activity, host.activity);
        AppHost.idle();
        // The most recently shown dialog, found without any view reference.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.trialTxt);
        assertEquals(host.activity.getString(R.string.trial_dialog_message), text.getText().toString());
    }

    // Picks a value in a ListPreference of the settings screen, as its dialog does
    static void choose(Intent settings, String key, String value) {
        // Each call starts a fresh SettingsActivity, tracked so that closeAll ends it.
        SettingsActivity activity = AppHost.start(SettingsActivity.class, settings).get();
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        ListPreference preference = fragment.findPreference(key);
        // callChangeListener runs the fragment's listener, and the value is stored only when it
        // returns true, as the list dialog would.
        if (preference.callChangeListener(value)) preference.setValue(value);
    }

    private static String lines(ArrayList<CustomDataStructure> rows) {
        StringBuilder text = new StringBuilder();
        // Mirrors the expected CSV layout: title, a semicolon, content and a newline for each row.
        for (CustomDataStructure row : rows) text.append(row.getTitle()).append(';').append(row.getContent()).append('\n');
        return text.toString();
    }

    private static View findText(View root, String text) {
        // contentEquals compares the text as a CharSequence, which may be a Spanned rather than a
        // String.
        return AppHost.find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }
}
