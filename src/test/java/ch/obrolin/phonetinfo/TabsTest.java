/*
 * Each test seeds a Robolectric shadow service, setting or broadcast, opens one tab through
 * AppHost.showTab and checks the formatted text of chosen rows from the returned
 * CustomDataStructure list. Seeding must come before showTab, since the rows are compared as
 * showTab returns them. The default locale is fixed before every test and AppHost.closeAll runs
 * after it, so formatting and open activities do not carry over from one test to the next.
 */
package ch.obrolin.phonetinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.Display;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Locale;

/** Each tab, picked in MainActivity, shows rows that its code computed from the set-up input. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The expected strings use US separators: "1,080" and "90.0" would read "1.080" and "90,0"
        // under a German default.
        Locale.setDefault(Locale.US);
    }

    @After
    public void closeActivities() {
        AppHost.closeAll();
    }

    @Test
    public void generalShowsTheApiLevelFromApiConversions() throws Exception {
        ArrayList<CustomDataStructure> rows = new AppHost().showTab("General");
        // Expects SDK level 35 from the runner; the text after the dash is not checked.
        assertTrue(AppHost.row(rows, "API level/Release").startsWith("35 - "));
    }

    @Test
    public void batteryShowsLevelAndStatusOfTheStickyBroadcast() throws Exception {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45)
                .putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315);
        // Sticky, so the intent stays available after sending, for when the tab is opened.
        context.sendStickyBroadcast(battery);
        ArrayList<CustomDataStructure> rows = new AppHost().showTab("Battery");
        // 45 of a scale of 50 is 0.9, shown as 90.0 %.
        assertEquals("90.0 %/Charging", AppHost.row(rows, "Level/status"));
        // 315 tenths of a degree is 31.5 °C, and 31.5 × 9/5 + 32 = 88.7 °F.
        assertEquals("31.5 °C/88.7 °F", AppHost.row(rows, "Temperature"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void displayShowsTheScreenItsHdrTypesTheSettingsAndNoGpuWithoutGl() throws Exception {
        DisplayManager displays = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        // The three values are max luminance 1000, max average 500 and min 0.05; the Luminance row
        // is expected in the order min/max/average.
        shadowOf(displays.getDisplay(Display.DEFAULT_DISPLAY)).setDisplayHdrCapabilities(Display.DEFAULT_DISPLAY,
                1000f, 500f, 0.05f, Display.HdrCapabilities.HDR_TYPE_HDR10, Display.HdrCapabilities.HDR_TYPE_HLG);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // 90000 ms is 1 min 30 s, shown with a zero hour part.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 90000);
        ArrayList<CustomDataStructure> rows = new AppHost().showTab("Display");
        assertEquals("1,080x1,920 px", AppHost.row(rows, "Resolution"));
        assertEquals("360x640 dp (3.000x/480 dpi)", AppHost.row(rows, "Resolution (dp)"));
        assertEquals("HDR10, HLG", AppHost.row(rows, "HDR capabilities"));
        assertEquals("0.05/1000.00/500.00 cd/m²", AppHost.row(rows, "Luminance"));
        assertEquals("Automatic", AppHost.row(rows, "Brightness mode"));
        assertEquals("0 h 1 min 30 s", AppHost.row(rows, "Screen timeout"));
        // Robolectric runs no GL, so both GPU values are expected as Not available.
        assertEquals("Not available/Not available", AppHost.row(rows, "GPU"));
    }

    @Test
    public void wifiShowsTheConnectionInfo() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setRssi(-55);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setWifiState(WifiManager.WIFI_STATE_ENABLED);
        shadowOf(wifi).setConnectionInfo(info);
        // Without an active network on the wifi transport, the Interface row would have no wlan0
        // to show.
        activeNetwork(NetworkCapabilities.TRANSPORT_WIFI, "wlan0");

        ArrayList<CustomDataStructure> rows = new AppHost().showTab("Wi-Fi");
        assertEquals("wlan0", AppHost.row(rows, "Interface"));
        assertEquals("-55 dBm", AppHost.row(rows, "Signal strength (RSSI)"));
        // The BSSID was set in lower case; the row is expected in upper case.
        assertEquals("AA:BB:CC:DD:EE:FF", AppHost.row(rows, "BSSID"));
    }

    @Test
    public void mobileDataShowsTheCellularLink() throws Exception {
        NetworkCapabilities caps = activeNetwork(NetworkCapabilities.TRANSPORT_CELLULAR, "rmnet0");
        // 51200 kbps divided by 1024 is 50 Mbps; only the downstream part is checked, since no
        // upstream speed is set.
        shadowOf(caps).setLinkDownstreamBandwidthKbps(51200);
        ArrayList<CustomDataStructure> rows = new AppHost().showTab("Mobile Data");
        assertEquals("rmnet0", AppHost.row(rows, "Interface"));
        assertTrue(AppHost.row(rows, "Link speed (Rx/Tx)").startsWith("50 Mbps/"));
    }

    @Test
    public void sensorsListTheSensorManagersSensors() throws Exception {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(light).setName("Test light");
        shadowOf(sensors).addSensor(light);
        ArrayList<CustomDataStructure> rows = new AppHost().showTab("Sensors");
        // The sensor is the first one listed, hence "#1"; only the name at the start of the value
        // is checked.
        assertTrue(AppHost.row(rows, "#1 - Light sensor").startsWith("Test light V"));
    }

    @Test
    public void cameraListsTheCameraManagersCameras() throws Exception {
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        CameraManager cameras = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // A single camera with ID "0" gives a count of 1 and the ID list [0]; its back-facing lens
        // gives the "Back #1 - " title.
        shadowOf(cameras).addCamera("0", back);
        ArrayList<CustomDataStructure> rows = new AppHost().showTab("Camera");
        assertEquals("1 ([0])", AppHost.row(rows, "Logical cameras (Logical IDs)"));
        assertTrue(rows.stream().anyMatch(row -> row.getTitle().startsWith("Back #1 - ")));
    }

    @Test
    public void memoryShowsTheActivityManagersMemoryInfo() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GiB total and 1 GiB available give 1/4 = 25.00%, and the expected GB figures use units
        // of 1024³ bytes.
        memory.totalMem = 4L * 1024 * 1024 * 1024;
        memory.availMem = 1024L * 1024 * 1024;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setMemoryInfo(memory);
        ArrayList<CustomDataStructure> rows = new AppHost().showTab("Memory");
        assertEquals("4.00 GB/1.00 GB (25.00%)", AppHost.row(rows, "Device RAM - Total/available"));
    }

    @Test
    public void mountPointsListTheProcMounts() throws Exception {
        ArrayList<CustomDataStructure> rows = new AppHost().showTab("Mount Points");
        // Nothing is seeded here, so the /proc entry must come from the machine running the test.
        assertTrue(AppHost.row(rows, "/proc").startsWith("File system: proc\nOptions: proc/"));
    }

    @Test
    public void halCountsTheCores() throws Exception {
        ArrayList<CustomDataStructure> rows = new AppHost().showTab("HAL");
        // The expected count comes from the JVM running the test, not from a seeded value.
        assertEquals(String.valueOf(Runtime.getRuntime().availableProcessors()), AppHost.row(rows, "Number of cores"));
    }

    @Test
    public void secretCodesSayNotAvailableWhenNoPackageDeclaresOne() throws Exception {
        ArrayList<CustomDataStructure> rows = new AppHost().showTab("Secret Codes");
        // Robolectric's package manager has no packages that declare a code, so the row falls back
        // to Not available.
        assertEquals("Not available", AppHost.row(rows, "Secret codes"));
    }

    /**
     * Attaches the given transport and interface to whatever network the shadow reports as active,
     * and returns the capabilities so a caller can add more to them, such as a bandwidth.
     */
    private NetworkCapabilities activeNetwork(int transport, String interfaceName) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivity.getActiveNetwork();
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(connectivity).setNetworkCapabilities(network, caps);
        LinkProperties link = new LinkProperties();
        link.setInterfaceName(interfaceName);
        shadowOf(connectivity).setLinkProperties(network, link);
        return caps;
    }
}
