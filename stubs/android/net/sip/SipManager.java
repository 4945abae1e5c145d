/*
 * Stand-in for android.net.sip.SipManager, which android-all 15 and 16 no longer hold. Only the
 * member that Tab_Wifi calls: it answers from the package manager's SIP VoIP feature.
 */
package android.net.sip;

import android.content.Context;
import android.content.pm.PackageManager;

public class SipManager {

    public static boolean isVoipSupported(Context context) {
        // Only FEATURE_SIP_VOIP is checked here, unlike Android, which also requires the
        // FEATURE_SIP feature.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SIP_VOIP);
    }
}
