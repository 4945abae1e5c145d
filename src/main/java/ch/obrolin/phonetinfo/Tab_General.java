/*
 * Builds the "General" tab: a list of title/content rows about the device, its build, its Android
 * and kernel versions, its hardware features and a set of system properties, shown in a
 * RecyclerView with swipe-to-refresh. onViewCreated wires up the views and the menu. Each onResume
 * or swipe starts a backgroundLoadList task: its doInBackground calls getTabGeneralList, and its
 * onPostExecute hands the rows to the adapter. A delayed Runnable shows the loading indicator only
 * if a load outlasts a configured delay; the task both schedules and cancels it. The menu's save
 * and send actions turn the adapter's current rows into "title;content" lines, and saving goes
 * through an activity result launcher registered when the fragment is constructed.
 */
package ch.obrolin.phonetinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.loadingindicator.LoadingIndicator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/*
*   This class is generating the code for Tab 'General'.
 */

public class Tab_General extends Fragment {

    /**
     * Log tag used by getApiDetails when a release date cannot be parsed.
     */
    private static final String TAG = "PhoNetInfo";

    /**
     * Created in onViewCreated with an empty list and refilled by onPostExecute. Save and send
     * read its listItems directly, so an export made before the first load finishes contains
     * whatever rows it holds at that moment.
     */
    private CustomArrayAdapter adapter;                                                             // Custom list adapter
    /**
     * Set in onAttach. getTabGeneralList and the save/send paths use it for the package manager,
     * the user agent and the Helpers calls, so they need the fragment to be attached.
     */
    private Context mContext;                                                                       // Context of this App
    /**
     * Looked up in onViewCreated. onPostExecute clears its refreshing spinner after every load,
     * whether a swipe or onResume started that load.
     */
    private SwipeRefreshLayout mSwipeContainer;                                                     // SwipeRefreshLayout
    /**
     * Hidden when the view is created and made visible only by delayedLoadingIndicatorShow.
     */
    private LoadingIndicator mLoadingIndicator;                                                     // Loading indicator
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment,
     * normally the main thread, so the posted Runnable changes the view on that thread.
     */
    private final Handler handlerLoadingIndicator = new Handler();                                  // Handler to show Loading Indicator after some delay
    /**
     * Posted with a delay in onPreExecute and removed in onPostExecute. If the list arrives before
     * the delay runs out, the indicator never appears, so fast loads cause no flash.
     */
    private final Runnable delayedLoadingIndicatorShow = new Runnable() {                           // Delayed Loading Indicator show
        @Override
        public void run() {
            mLoadingIndicator.setVisibility(View.VISIBLE);                                          // Show Loading Indicator
        }
    };

    /*
    *   Setup menu provider
     */
    private void setupMenu() {

        // onCreateMenu adds no items, so this provider only reacts when items placed in the menu
        // by other code are selected.
        MenuProvider menuProvider = new MenuProvider() {

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Both handled branches export with the same resource-based file name and
                // extension plus the tab's title; returning true marks the selection as consumed.
                int itemId = menuItem.getItemId();                                                  // Get id of menu item

                if (itemId == R.id.menu_action_save) {                                              // Save
                    saveData(getResources().getString(R.string.export_dialog_fileName),
                            getResources().getString(R.string.export_dialog_fileExtension),
                            getResources().getString(R.string.tab_text_1));
                    return true;
                } else if (itemId == R.id.menu_action_send) {                                       // Send
                    sendData(getResources().getString(R.string.export_dialog_fileName),
                            getResources().getString(R.string.export_dialog_fileExtension),
                            getResources().getString(R.string.tab_text_1));
                    return true;
                }
                // Ids not handled here return false, so other menu providers or the activity can
                // still handle them.
                return false;
            }
        };

        // Because the provider is tied to the view lifecycle owner with RESUMED, it is active only
        // while the view is resumed and is removed when the view is destroyed. Calling setupMenu
        // on each onViewCreated therefore does not stack providers.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(),
                Lifecycle.State.RESUMED);                                                           // Add menu provider to the menu
    }

    /*
    *   Constructor
     */
    public Tab_General() {
    }

     /*
    *   Activity event: onAttach
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the later background and export calls; nothing here clears it on detach.
        mContext = context;
    }

    /*
    *   Activity event: onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*
    *   Create view and return root node of layout
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.tab_general, container, false);
    }

    /*
    *   Activity event: onViewCreated
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The order matters: the swipe container, the indicator and the adapter must be assigned
        // before onResume starts the first load, because its onPostExecute uses all three.
        super.onViewCreated(view, savedInstanceState);

        // Setup menu
        setupMenu();

        // Refresh on swipe
        mSwipeContainer = view.findViewById(R.id.swipeContainer);
        // A swipe starts a new load with the same thread name as onResume; the spinner the swipe
        // shows is cleared in onPostExecute.
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new backgroundLoadList("THR:General").execute();                                    // Create and execute brackground thread
            }
        });
        // Spinner colours come from the theme colour resources.
        mSwipeContainer.setColorSchemeResources(R.color.md_theme_primary);
        mSwipeContainer.setProgressBackgroundColorSchemeResource(R.color.md_theme_onPrimary);
        // Loading Indicator
        mLoadingIndicator = view.findViewById(R.id.loadingIndicator);
        // Starts hidden so that the indicator appears only through the delayed Runnable.
        mLoadingIndicator.setVisibility(View.GONE);
        // List View
        RecyclerView listView = view.findViewById(R.id.tabGeneralListView);                         // Create reference to ListView
        // Starts with no rows; the data arrives later through adapter.setData.
        adapter = new CustomArrayAdapter(getActivity(), new ArrayList<>());                 // Create custom list adapter inflated with data
        listView.setAdapter(adapter);                                                               // Set adapter to list view
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));                          // Assign Layout Manager to list view
        // The integer resource is passed to the decoration as the gap between list items.
        int mVerticalSpaceHeight = getResources().getInteger(R.integer.listitem_vertical_space);    // Get item vertical height
        listView.addItemDecoration(new CustomVerticalSpaceListItem(mVerticalSpaceHeight));          // Add space between list items
    }

    /*
    *   Activity event: onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps values such as uptime, time zone and serial access
        // current when the user comes back to the tab.
        new backgroundLoadList("THR:General").execute();                                            // Create and execute background thread
    }

    /*
    *   Activity event: onPause
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /*
    *   Activity event: onDestroyView
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @NonNull
    private ArrayList<CustomDataStructure> getTabGeneralList() {
        // Rows are appended in display order. The two try blocks split them into groups: if the
        // first group fails, the second still runs. Each failure adds one row with the exception
        // text in place of the rows it skipped.
        ArrayList<CustomDataStructure> mTabGeneralList = new ArrayList<>();                         // Define list structure
        try {
            // Build constants are read directly and are fixed for the running system image.
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_Model),
                    Build.MODEL));
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_Manufacturer),
                    Build.MANUFACTURER));
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_Brand),
                    Build.BRAND));
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_Device),
                    Build.DEVICE));
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_Product),
                    Build.PRODUCT));
            // Platform
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // The SKU and ODM SKU fields exist only from Android 12 (S); on older devices the
                // row is simply left out.
                String mItemTitle = String.format(Locale.getDefault(), "%1$s / %2$s",
                        getResources().getString(R.string.itemGeneral_Sku),
                        getResources().getString(R.string.itemGeneral_SkuOdm));
                // Both values are joined by " / ", matching the two-part title.
                String mContent = String.format(Locale.getDefault(), "%1$s / %2$s", Build.SKU, Build.ODM_SKU);
                mTabGeneralList.add(new CustomDataStructure(mItemTitle, mContent));
            }
            // Android
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_SystemUptime),     // Get uptime
                    String.format(Locale.getDefault(), "%1$d %2$s %3$d %4$s %5$d %6$s/%7$d %8$s %9$d %10$s %11$d %12$s",
                            SystemClock.elapsedRealtime() / 1000 / 60 / 60/ 24,
                            getResources().getString(R.string.textDaysShort),
                            (SystemClock.elapsedRealtime() / 1000 / 60 / 60) % 24,
                            getResources().getString(R.string.textHoursShort),
                            (SystemClock.elapsedRealtime() / 1000 / 60) % 60,
                            getResources().getString(R.string.textMinutesShort),
                            SystemClock.uptimeMillis() / 1000 / 60 / 60 / 24,
                            getResources().getString(R.string.textDaysShort),
                            (SystemClock.uptimeMillis() / 1000 / 60 / 60) % 24,
                            getResources().getString(R.string.textHoursShort),
                            (SystemClock.uptimeMillis() / 1000 / 60) % 60,
                            getResources().getString(R.string.textMinutesShort))));
            // In the content below, the ternary mixes an Integer (a whole major version) and a
            // String (major.minor), so its type is Object, which %s prints either way.
            String mItemTitle = String.format(Locale.getDefault(), "%1$s/%2$s",
                    getResources().getString(R.string.itemGeneral_SdkCurr),
                    getResources().getString(R.string.itemGeneral_Release));
            // The full SDK version packs major and minor as major * 100000 + minor. 3600000 prints as
            // "36", while 3600001 prints as "36.1". The same packed value is the key for
            // getApiDetails.
            String mContent = String.format(Locale.getDefault(), "%1$s - %2$s/Android %3$s",
                    ApiConversions.apiLevel() % 100000 == 0 ? ApiConversions.apiLevel() / 100000 :
                            ApiConversions.apiLevel() / 100000 + "." + ApiConversions.apiLevel() % 100000,
                    getApiDetails(ApiConversions.apiLevel()), Build.VERSION.RELEASE);
            // The current SDK row is added before the initial-level lookup, which can throw.
            mTabGeneralList.add(new CustomDataStructure(mItemTitle, mContent));
                    // The initial API level comes from ro.product.first_api_level. The shown text
                    // falls back to the unknown string, but the lookup key falls back to "9999".
                    // 9999 × 100000 = 999900000, which still fits in an int and matches no case,
                    // so getApiDetails returns its not-available pair. A non-numeric property
                    // makes Integer.parseInt throw, and the outer catch then ends the first group.
                    mItemTitle = String.format(Locale.getDefault(), "%1$s", getResources().getString(R.string.itemGeneral_SdkInit));
            mContent = String.format(Locale.getDefault(), "%1$s - %2$s",
                    Helpers.GetSystemProperty("ro.product.first_api_level", getResources().getString(R.string.textUnknown)),
                    getApiDetails(Integer.parseInt(Helpers.GetSystemProperty("ro.product.first_api_level", "9999")) * 100000));
            mTabGeneralList.add(new CustomDataStructure(mItemTitle, mContent));
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_Incremental),
                    Build.VERSION.INCREMENTAL));
            // The build ID and the display string are joined as "ID - display".
            mContent = String.format(Locale.getDefault(), "%1$s - %2$s", Build.ID, Build.DISPLAY);
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_BuildId),
                    mContent));
            // Build.TIME is in milliseconds since the epoch; Helpers.FormatEpochTimeStamp turns it
            // into text.
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_BuildDate),
                    Helpers.FormatEpochTimeStamp(Build.TIME)));
            // SECURITY_PATCH exists from Android 6 (M); Helpers.FormatStandardDate reformats its
            // date string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_SecPatch),
                        Helpers.FormatStandardDate(Build.VERSION.SECURITY_PATCH)));
            }
            // Linux
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_Kernel),
                    String.format(Locale.getDefault(), "%1$s %2$s",
                            System.getProperty("os.name"), System.getProperty("os.version"))));
            // Android
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_Fingerprint),
                    Build.FINGERPRINT));
            // Bootloader, board, hardware, host, type, tags and codename are shown as the raw
            // Build values.
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_Bootloader),
                    Build.BOOTLOADER));
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_Board),
                    Build.BOARD));
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_Hardware),
                    Build.HARDWARE));
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_Host),
                    Build.HOST));
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_Type),
                    Build.TYPE));
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_Tags),
                    Build.TAGS));
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_Codename),
                    Build.VERSION.CODENAME));
            // getRadioVersion is called up to three times. A null or empty result shows the
            // not-available text instead.
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_RadioVersion),
                    Build.getRadioVersion() == null || Build.getRadioVersion().isEmpty() ?
                            getResources().getString(R.string.textNotAvailable) : Build.getRadioVersion()));
            // os.arch reports the architecture the VM is running as.
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_JavaVmArchitecture),
                    System.getProperty("os.arch")));
            // This nested try covers a missing java.vm.version: startsWith then throws
            // NullPointerException, and the row falls back to the not-available text without
            // ending the rest of the first group.
            try {
                // A version string starting with "2." picks the ART label; any other picks the
                // Dalvik label. The raw version follows the label.
                mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_JavaVmVersion),
                        String.format(Locale.getDefault(), "%1$s %2$s",
                                System.getProperty("java.vm.version").startsWith("2.") ?
                                        getResources().getString(R.string.itemGeneral_JavaVmVersionArt) :
                                        getResources().getString(R.string.itemGeneral_JavaVmVersionDalvik),
                                System.getProperty("java.vm.version"))));
            } catch (NullPointerException e) {
                mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_JavaVmVersion),
                        getResources().getString(R.string.textNotAvailable)));
            }
            // Shown as the zone ID, then the current offset formatted with the "ZZZZ" pattern,
            // then the zone's long name with the daylight flag false. While daylight time is in
            // effect, that name is the standard-time name even though the offset shown includes
            // daylight time.
            TimeZone timeZone = TimeZone.getDefault();
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_TimeZone),
                    String.format(Locale.getDefault(), "%1$s (%2$s/%3$s)",
                            timeZone.getID(),
                            new SimpleDateFormat("ZZZZ",Locale.getDefault()).
                                    format(System.currentTimeMillis()),
                            timeZone.getDisplayName(
                                    false, TimeZone.LONG, Locale.getDefault()))));
            // Shows the version name and code of the com.google.android.gms package, looked up
            // through Helpers with the attached context.
            Helpers.getPackageDetails pkgDetails = new Helpers.getPackageDetails();
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_GooglePlayServices),
                    String.format(Locale.getDefault(), "%1$s %2$s",
                            pkgDetails.getVersionName(mContext, "com.google.android.gms"),
                            pkgDetails.getVersionCode(mContext, "com.google.android.gms"))));
            // getSerial exists from Android 8 (O) and throws SecurityException when the needed
            // permission is missing; below O no serial row is added. From Android 10 (Q) the catch
            // shows the privacy text instead of the generic not-available text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    // This might not work due to privacy protection (Android 10+)
                    mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_Serial),
                            Build.getSerial()));
                } catch (SecurityException se) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_Serial),
                                getResources().getString(R.string.textNotAvailablePrivacy)));
                    } else {
                        mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_Serial),
                                getResources().getString(R.string.textNotAvailable)));
                    }
                }
            }

            // UA
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_Ua),
                    WebSettings.getDefaultUserAgent(mContext)));

            // The same PackageManager serves both the NFC and the Bluetooth feature checks.
            PackageManager pm = mContext.getPackageManager();
            // NFC
            if (pm.hasSystemFeature(PackageManager.FEATURE_NFC)) {
                // Each optional feature adds its label plus ", ", so the text always ends with
                // that separator, which the substring below removes. The standard entry is always
                // present, so the builder is never shorter than two characters. With labels S and
                // H, "S, H, " becomes "S, H".
                StringBuilder mNfcSupportFeatures = new StringBuilder();
                mNfcSupportFeatures.append(getResources().getString(R.string.textStandard)).append(" ")
                        .append(getResources().getString(R.string.textNfc)).append(", ");
                // hasSystemFeature returns false for a feature the device does not report, so each
                // check adds its label only when that name is present.
                if (pm.hasSystemFeature("android.sofware.nfc.beam")) {
                    mNfcSupportFeatures.append(getResources().getString(R.string.itemGeneral_NfcBeam)).append(", ");
                }
                if (pm.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
                    mNfcSupportFeatures.append(getResources().getString(R.string.itemGeneral_NfcHce)).append(", ");
                }
                if (pm.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION_NFCF)) {
                    mNfcSupportFeatures.append(getResources().getString(R.string.itemGeneral_NfcHceF)).append(", ");
                }
                if (pm.hasSystemFeature("android.hardware.nfc.ese")) {
                    mNfcSupportFeatures.append(getResources().getString(R.string.itemGeneral_NfcESE)).append(", ");
                }
                if (pm.hasSystemFeature(PackageManager.FEATURE_NFC_OFF_HOST_CARD_EMULATION_UICC)) {
                    mNfcSupportFeatures.append(getResources().getString(R.string.itemGeneral_NfcUicc)).append(", ");
                }
                // The title combines the NFC and features labels; the content is the list without
                // its final separator.
                mTabGeneralList.add(new CustomDataStructure(String.format(Locale.getDefault(), "%1$s %2$s",
                        getResources().getString(R.string.textNfc),
                        getResources().getString(R.string.textFeatures)),
                        mNfcSupportFeatures.substring(0, mNfcSupportFeatures.length() - 2)));
            } else {
                // Without NFC, the title drops the features suffix and the content shows the
                // unsupported text.
                mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.textNfc),
                        getResources().getString(R.string.textUnsupported)));
            }
            // Bluetooth
            if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
                // Follows the same trailing-separator pattern as NFC: the standard Bluetooth
                // entry, an optional BLE entry, then the last ", " removed.
                StringBuilder mBtSupport = new StringBuilder();
                mBtSupport.append(getResources().getString(R.string.textStandard)).append(" ").
                        append(getResources().getString(R.string.textBluetooth)).append(", ");
                if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    mBtSupport.append(getResources().getString(R.string.itemGeneral_BtLe)).append(", ");
                }
                mTabGeneralList.add(new CustomDataStructure(String.format(Locale.getDefault(), "%1$s %2$s",
                        getResources().getString(R.string.textBluetooth),
                        getResources().getString(R.string.textFeatures)),
                        mBtSupport.substring(0, mBtSupport.length() - 2)));
            } else {
                mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.textBluetooth),
                        getResources().getString(R.string.textUnsupported)));
            }
        } catch (Exception e) {
            // The title is a fixed English string, not a resource. The content is the exception's
            // toString, so the row shows its class and message.
            mTabGeneralList.add(new CustomDataStructure("General Status I Exception",
                    e.toString()));
        }
        // The second group is mostly system properties read through Helpers.GetSystemProperty,
        // each with a fallback text for when the property is absent.
        try {
            // Android
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_SELinuxStatus),
                    Helpers.GetSELinuxStatus(mContext, getResources().getString(R.string.textUnknown))));
            // Only the exact value "true" counts as supported. The unsupported fallback never
            // equals "true", so a missing property also shows unsupported. ab_update and
            // dynamic_partitions below follow the same rule.
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_ProjectTreble),
                    Helpers.GetSystemProperty("ro.treble.enabled",
                            getResources().getString(R.string.textUnsupported)).equals("true") ?
                            getResources().getString(R.string.textSupported) :
                            getResources().getString(R.string.textUnsupported)));
            // The VNDK version and lite mode are joined by "/". Lite mode shows yes only for
            // "true", and the no fallback keeps a missing property at no.
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_VndkVersionLiteMode),
                    String.format(Locale.getDefault(), "%1$s/%2$s",
                            Helpers.GetSystemProperty("ro.vndk.version",
                                    getResources().getString(R.string.textNotAvailable)),
                            Helpers.GetSystemProperty("ro.vndk.lite",
                                    getResources().getString(R.string.textNo)).equals("true") ?
                                    getResources().getString(R.string.textYes) :
                                    getResources().getString(R.string.textNo))));
            // When A/B updates are on, the current boot slot suffix is added after a "/".
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_SeamlessUpdates),
                    Helpers.GetSystemProperty("ro.build.ab_update",
                            getResources().getString(R.string.textUnsupported)).equals("true") ?
                            String.format(Locale.getDefault(), "%1$s/%2$s",
                                    getResources().getString(R.string.textSupported),
                                    Helpers.GetSystemProperty("ro.boot.slot_suffix",
                                    getResources().getString(R.string.textNotAvailableShort))) :
                            getResources().getString(R.string.textUnsupported)));
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_DynPartitions),
                    Helpers.GetSystemProperty("ro.boot.dynamic_partitions",
                            getResources().getString(R.string.textUnsupported)).equals("true") ?
                            getResources().getString(R.string.textSupported) :
                            getResources().getString(R.string.textUnsupported)));
            // These rows read vendor-specific properties; on devices without them, each row shows
            // its fallback text.
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_Variant),
                    Helpers.GetSystemProperty("ro.product.model.display",
                            getResources().getString(R.string.textNotAvailable))));
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_ProductCode),
                    Helpers.GetSystemProperty("ril.product_code",
                            getResources().getString(R.string.textNotAvailable))));
            // Two sales code properties are joined by "/", each falling back to the short
            // not-available text.
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_SalesCode),
                    String.format(Locale.getDefault(), "%1$s/%2$s",
                            Helpers.GetSystemProperty("ril.sales_code",
                                    getResources().getString(R.string.textNotAvailableShort)),
                            Helpers.GetSystemProperty("ro.csc.sales_code",
                                    getResources().getString(R.string.textNotAvailableShort)))));
            // Shows the country code with its ISO code in parentheses.
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_OrigCountryCode),
                    String.format(Locale.getDefault(), "%1$s (%2$s)",
                            Helpers.GetSystemProperty("ro.csc.country_code",
                                    getResources().getString(R.string.textNotAvailable)),
                            Helpers.GetSystemProperty("ro.csc.countryiso_code",
                                    getResources().getString(R.string.textNotAvailableShort)))));
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_OffCscVer),
                    Helpers.GetSystemProperty("ril.official_cscver",
                            getResources().getString(R.string.textNotAvailable))));
            // The fallback text also goes through FormatStandardDate, so that helper receives a
            // value that may not be a date.
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_RfcalDate),
                    Helpers.FormatStandardDate(Helpers.GetSystemProperty("ril.rfcal_date",
                            getResources().getString(R.string.textNotAvailable)))));
            // Knox warranty bit, shown as hex value with its meaning
            String mWarrantyBit = Helpers.GetSystemProperty("ro.boot.warranty_bit", null);
            // Reads ro.boot.warranty_bit first and falls back to ro.warranty_bit. The null default
            // lets TextUtils.isEmpty catch both missing and empty values.
            if (TextUtils.isEmpty(mWarrantyBit)) {
                mWarrantyBit = Helpers.GetSystemProperty("ro.warranty_bit", null);
            }
            if (TextUtils.isEmpty(mWarrantyBit)) {
                mWarrantyBit = getResources().getString(R.string.textNotAvailable);
            } else {
                // Values already starting with "0x" are kept as they are. "0" becomes "0x0" with
                // the valid label, "1" becomes "0x1" with the void label, and any other value,
                // such as "2", becomes "0x2" with no label.
                if (!mWarrantyBit.startsWith("0x")) {
                    if ("0".equals(mWarrantyBit)) {
                        mWarrantyBit = String.format(Locale.getDefault(), "0x%1$s (%2$s)", mWarrantyBit,
                                getResources().getString(R.string.itemGeneral_KnoxWarrantyValid));
                    } else if ("1".equals(mWarrantyBit)) {
                        mWarrantyBit = String.format(Locale.getDefault(), "0x%1$s (%2$s)", mWarrantyBit,
                                getResources().getString(R.string.itemGeneral_KnoxWarrantyVoid));
                    } else {
                        mWarrantyBit = String.format(Locale.getDefault(), "0x%s", mWarrantyBit);
                    }
                }
            }
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_KnoxWarrantyBit),
                    mWarrantyBit));
            // Three version properties are joined by "/", each falling back to the short
            // not-available text.
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_KnoxVersions),
                    String.format(Locale.getDefault(), "%1$s/%2$s/%3$s",
                            Helpers.GetSystemProperty("net.knoxscep.version",
                                    getResources().getString(R.string.textNotAvailableShort)),
                            Helpers.GetSystemProperty("net.knoxsso.version",
                                    getResources().getString(R.string.textNotAvailableShort)),
                            Helpers.GetSystemProperty("net.knoxvpn.version",
                                    getResources().getString(R.string.textNotAvailableShort)))));
            // The encryption state and type are joined by "/", with the same short fallback for
            // each.
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_CryptoStateType),
                    String.format(Locale.getDefault(), "%1$s/%2$s",
                            Helpers.GetSystemProperty("ro.crypto.state",
                                    getResources().getString(R.string.textNotAvailableShort)),
                            Helpers.GetSystemProperty("ro.crypto.type",
                                            getResources().getString(R.string.textNotAvailableShort)))));
            // The property value is shown as it is, with no parsing.
            mTabGeneralList.add(new CustomDataStructure(getResources().getString(R.string.itemGeneral_EmergencyNum),
                    Helpers.GetSystemProperty("ril.ecclist",
                            getResources().getString(R.string.textNotAvailable))));
        } catch (Exception e) {
            // Uses the same fixed-title exception row as the first group, with a different numeral
            // so the two groups can be told apart.
            mTabGeneralList.add(new CustomDataStructure("General Status II Exception",
                    e.toString()));
        }
        return mTabGeneralList;
    }

    /*
    *   Get API/SDKINT details
     */
    private String getApiDetails(int sdkINT) {
        // Both parts start as the short not-available text, and known keys overwrite them. The
        // default branch returns this pair untouched.
        String mVersion = getResources().getString(R.string.textNotAvailableShort);
        String mReleaseDate = getResources().getString(R.string.textNotAvailableShort);
        // The keys are packed API levels, major × 100000 + minor, as the callers build them. API
        // 36.1 is therefore 3600001, and a plain level such as 35 must reach this method as
        // 3500000.
        switch (sdkINT) {
                case 100000:
                // No code name;
                mVersion = "Base";
                mReleaseDate = "23-09-2008";
                break;
            case 200000:
                // No code name;
                mVersion = "Base 1.1";
                mReleaseDate = "09-02-2009";
                break;
            case 300000:
                mVersion = "Cupcake";
                mReleaseDate = "27-04-2009";
                break;
            case 400000:
                mVersion = "Donut";
                mReleaseDate = "15-09-2009";
                break;
            case 500000:
                mVersion = "Eclair";
                mReleaseDate = "27-10-2009";
                break;
            case 600000:
                mVersion = "Eclair 2.0.1";
                mReleaseDate = "03-12-2009";
                break;
            case 700000:
                mVersion = "Eclair MR1";
                mReleaseDate = "11-01-2010";
                break;
            case 800000:
                mVersion = "Froyo";
                mReleaseDate = "20-05-2010";
                break;
            case 900000:
                mVersion = "Gingerbread";
                mReleaseDate = "06-12-2010";
                break;
            case 1000000:
                mVersion = "Gingerbread MR1";
                mReleaseDate = "09-02-2011";
                break;
            case 1100000:
                mVersion = "Honeycomb";
                mReleaseDate = "22-02-2011";
                break;
            case 1200000:
                mVersion = "Honeycomb MR1";
                mReleaseDate = "10-05-2011";
                break;
            case 1300000:
                mVersion = "Honeycomb MR2";
                mReleaseDate = "15-07-2011";
                break;
            case 1400000:
                mVersion = "Ice Cream Sandwich";
                mReleaseDate = "18-10-2011";
                break;
            case 1500000:
                mVersion = "Ice Cream Sandwich MR1";
                mReleaseDate = "16-12-2011";
                break;
            case 1600000:
                mVersion = "Jelly Bean";
                mReleaseDate = "09-07-2012";
                break;
            case 1700000:
                mVersion = "Jelly Bean MR1";
                mReleaseDate = "13-11-2012";
                break;
            case 1800000:
                mVersion = "Jelly Bean MR2";
                mReleaseDate = "24-07-2013";
                break;
            case 1900000:
                mVersion = "KitKat";
                mReleaseDate = "31-10-2013";
                break;
            case 2000000:
                mVersion = "KitKat Watch";
                mReleaseDate = "25-06-2014";
                break;
            case 2100000:
                mVersion = "Lollipop";
                mReleaseDate = "04-11-2014";
                break;
            case 2200000:
                mVersion = "Lollipop MR1";
                mReleaseDate = "02-05-2015";
                break;
            case 2300000:
                mVersion = "Marshmallow";
                mReleaseDate = "02-10-2015";
                break;
            case 2400000:
                mVersion = "Nougat";
                mReleaseDate = "22-08-2016";
                break;
            case 2500000:
                mVersion = "Nougat MR1";
                mReleaseDate = "04-10-2016";
                break;
            case 2600000:
                mVersion = "Oreo";
                mReleaseDate = "21-08-2017";
                break;
            case 2700000:
                mVersion = "Oreo MR1";
                mReleaseDate = "05-12-2017";
                break;
            case 2800000:
                mVersion = "Pie";
                mReleaseDate = "06-08-2018";
                break;
            case 2900000:
                mVersion = "Q - Quince Tart";
                mReleaseDate = "03-09-2019";
                break;
            case 3000000:
                mVersion = "R - Red Velvet Cake";
                mReleaseDate = "08-09-2020";
                break;
            case 3100000:
                mVersion = "S - Snow Cone";
                mReleaseDate = "04-10-2021";
                break;
            case 3200000:
                mVersion = "Sv2 - Snow Cone v2";
                mReleaseDate = "07-03-2022";
                break;
            case 3300000:
                mVersion = "T - Tiramisu";
                mReleaseDate = "15-08-2022";
                break;
            case 3400000:
                mVersion = "U - Upside Down Cake";
                mReleaseDate = "04-10-2023";
                break;
            case 3500000:
                mVersion = "V - Vanilla Ice Cream";
                mReleaseDate = "03-09-2024";
                break;
            case 3600000:
                mVersion = "Baklava";
                mReleaseDate = "10-06-2025";
                break;
            // These entries set only the name and keep the not-available date, which still goes
            // through the parsing below.
            case 3600001:
                mVersion = "Baklava 1";
                break;
            case 3700000:
                mVersion = "Cinnamon Bun";
                break;
            default:
                // Unknown API level: no date to format
                return mVersion + " - " + mReleaseDate;
        }
        // Dates in the table are day-month-year. They are parsed with that pattern and reformatted
        // in the default locale's medium date style. If parsing fails, the exception is logged and
        // the date text is returned unchanged.
        try {
            Date mReleaseDateDate = new SimpleDateFormat("dd-MM-yyyy",
                    Locale.getDefault()).parse(mReleaseDate);
            if (mReleaseDateDate != null) {
                DateFormat df = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM,
                        Locale.getDefault());
                // Only a successful parse replaces the stored text with the localized date.
                mReleaseDate = df.format(mReleaseDateDate);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception in getApiDetails (SimpleDateFormat). Tab_General.java: " + e);
        }
        return mVersion + " - " + mReleaseDate;
    }

    /*
    *   Send tab data
     */
    private void sendData (String mFileName, String mFileExtension, String mTabTitle) {
        // Each row becomes one "title;content" line, in the adapter's current order.
        StringBuilder mTabDataString = new StringBuilder();                                         // Init builder
        for (CustomDataStructure mListLine : adapter.listItems) {                                    // Iterate through listData
            mTabDataString.append(mListLine.getTitle()).append(";").append(mListLine.getContent()).append("\n");
        }
        // Whitespace in the tab title is replaced by underscores, so "A B" becomes "A_B", before
        // Helpers builds and sends the export.
        Helpers.sendData(mContext, mTabDataString, mFileName, mFileExtension,
                mTabTitle.replaceAll("\\s", "_"));                             // Send data
    }

    /*
    *   Save tab data
     */
    private void saveData (String mFileName, String mFileExtension, String mTabTitle) {
        StringBuilder mTabDataString = new StringBuilder();                                         // Init builder
        // Builds the same "title;content" lines as sendData from the rows currently in the
        // adapter.
        for (CustomDataStructure mListLine : adapter.listItems) {                                    // Iterate through listData
            mTabDataString.append(mListLine.getTitle()).append(";").append(mListLine.getContent()).append("\n");
        }
        // Helpers returns the intent that lets the user pick where to save; the launcher's result
        // callback decides what happens next.
        Intent mIntent = Helpers.saveData(mContext, mTabDataString, mFileName, mFileExtension,
                mTabTitle.replaceAll("\\s", "_"));                     // Create intent
        // Any exception from launching is caught and reported with the saving-error snackbar
        // instead of ending the app.
        try {
            saveDataActivityResultLauncher.launch(mIntent);                                         // Launch the intent, wait for result
        } catch (Exception e) {
            // Show snackbar
            Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem1), null,
                    getResources().getString(R.string.export_dialog_savingError),
                    getResources().getInteger(R.integer.snackbar_duration_4000));
        }
    }

    /*
    *   Define activity result launcher
     */
    ActivityResultLauncher<Intent> saveDataActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // Registered in a field initializer, so registration happens while the fragment is
                // being constructed, before it is created, as the AndroidX result API requires.
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only RESULT_OK with a non-null returned URI writes the file and shows the
                    // success snackbar. A cancel shows the cancelled snackbar, and any other code
                    // is ignored.
                    Intent mResultData = result.getData();                                          // Get result data
                    switch (result.getResultCode()) {                                               // Get result code
                        case Activity.RESULT_OK:                                                    // Positive
                            // Both the result intent and its URI may be null. In that case nothing
                            // is written and no snackbar appears.
                            if (null != mResultData) {                                              // Exit if nothing returned
                                if (null != mResultData.getData()) {                                // Exit if nothing returned
                                    // Write data
                                    Helpers.writeFileToUri(mContext, mResultData.getData(),
                                            getResources().getString(R.string.export_dialog_fileName),
                                            getResources().getString(R.string.export_dialog_fileExtension));
                                    // Show snackbar
                                    Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem1), null,
                                            getResources().getString(R.string.export_dialog_savingOk),
                                            getResources().getInteger(R.integer.snackbar_duration_4000));
                                }
                            }
                            break;
                        case Activity.RESULT_CANCELED:                                              // Negative
                            // Show snackbar
                            Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem1), null,
                                    getResources().getString(R.string.export_dialog_savingCanceled),
                                    getResources().getInteger(R.integer.snackbar_duration_4000));
                            break;
                        default:
                            break;
                    }
                }
            });

    /*
    *   Background thread
     */
    private class backgroundLoadList extends Helpers_Threading.backgroundLoadListTask {

            /**
             * Every load from this tab passes the same thread name to the parent task.
             */
            public backgroundLoadList(String mThreadName) {
            // Constructor. Call parent constructor
            super(mThreadName);
        }

        /**
         * Removes any pending show first, so that repeated loads keep at most one pending show;
         * the delay comes from an integer resource.
         */
        @Override
        public void onPreExecute() {
                // Show loading indicator after delay
                handlerLoadingIndicator.removeCallbacks(delayedLoadingIndicatorShow);               // Remove any pending callback
                handlerLoadingIndicator.postDelayed(delayedLoadingIndicatorShow,
                        getResources().getInteger(R.integer.loading_indicator_show_delay));
        }

        @Override
        public ArrayList<CustomDataStructure> doInBackground() {
                // Builds every row again on each run; nothing is cached between loads.
                return getTabGeneralList();
        }

        @Override
        public void onPostExecute(ArrayList<CustomDataStructure> listData) {
                // setData replaces the adapter's rows, then notifyDataSetChanged redraws the whole
                // list, because no finer change information is kept.
                adapter.setData(listData);                                                          // Fill adapter with new data read by doInBackground
                adapter.notifyDataSetChanged();                                                     // Update list view
                // Remove loading indicator
                handlerLoadingIndicator.removeCallbacks(delayedLoadingIndicatorShow);
                // Cancelling the pending show and then hiding the indicator covers both cases: the
                // load finished before the delay ran out or after it.
                mLoadingIndicator.setVisibility(View.GONE);
                // Disable refresh
                mSwipeContainer.setRefreshing(false);
            }
        }
}
