package ch.obrolin.phonetinfo;

import android.os.Build;
import android.os.PowerManager;

import java.time.Duration;

public final class ApiConversions {

    // Full SDK version; below api 36 derived from the major version
    public static int apiLevel() {
        // Below API 36 builds the full form as major * 100,000, e.g. 35 gives 3,500,000.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.BAKLAVA ? Build.VERSION.SDK_INT * 100_000 : Build.VERSION.SDK_INT_FULL;
    }

    // Battery discharge prediction
    public static Duration batteryDischargePrediction(PowerManager pm) {
        return pm.getBatteryDischargePrediction();
    }
}
