/*
 * Builds and shows a list of title/value rows about the device's default display, its HDR, refresh
 * modes, colour gamut and product data, the user's brightness and timeout settings, and the GPU,
 * OpenGL ES and Vulkan support. getTabDisplayList collects all rows; a backgroundLoadList task
 * runs it on resume and on swipe-to-refresh, and its onPostExecute hands the result to the shared
 * adapter. A delayed runnable on a Handler shows the loading indicator only if a load takes longer
 * than a configured delay, and the same task cancels it when the list arrives. The save and send
 * menu actions serialize the adapter's current rows as "title;content" lines and pass them to
 * Helpers, with saving finished through an activity-result launcher.
 */
package ch.obrolin.phonetinfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.display.DeviceProductInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowMetrics;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.loadingindicator.LoadingIndicator;

import java.util.ArrayList;
import java.util.Locale;

public class Tab_Display extends Fragment {
    private static final String TAG = "PhoNetInfo";
    /**
     * Set in onAttach and used by getTabDisplayList for the display, window manager, settings and
     * package manager, so a load must not start before the fragment is attached.
     */
    private Context mContext;
    private SwipeRefreshLayout mSwipeContainer;
    private LoadingIndicator mLoadingIndicator;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment; the show and cancel calls in backgroundLoadList both go through this
     * one handler.
     */
    private final Handler handlerLoadingIndicator = new Handler();
    /**
     * Posted with a delay in onPreExecute and removed in onPostExecute, so the indicator only
     * appears when loading outlasts the delay; it reads mLoadingIndicator, which exists only after
     * onViewCreated.
     */
    private final Runnable delayedLoadingIndicatorShow = new Runnable() {
        @Override
        public void run() {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Shared by the list view, the load task, which replaces its data, and the save and send
     * actions, which read its listItems, so exports always contain whatever rows were last shown.
     */
    private CustomArrayAdapter adapter;
    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; state
     * such as the context is set in the lifecycle callbacks instead.
     */
    public Tab_Display() {

    }

    /**
     * Registers a menu provider whose onCreateMenu inflates nothing, so it only reacts to the save
     * and send item ids when those items are put in the menu by other code.
     */
    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.menu_action_save) {
                    // The file name, extension and this tab's title all come from string
                    // resources; the title is later made whitespace-free inside saveData.
                    saveData(getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension), getResources().getString(R.string.tab_text_3));
                    return true;
                } else if (menuItem.getItemId() == R.id.menu_action_send) {
                    sendData(getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension), getResources().getString(R.string.tab_text_3));
                    return true;
                }
                // Returning false for any other id lets other registered menu providers or the
                // activity handle the item.
                return false;
            }
        };
        // Tying the provider to the view lifecycle at RESUMED means it is removed when the view is
        // destroyed and only active while the view is resumed, so repeated view creation does not
        // stack duplicate handlers.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_display, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run here and not in onCreate, because getViewLifecycleOwner is only available once
        // the view exists.
        setupMenu();

        mSwipeContainer = view.findViewById(R.id.swipeContainer);
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull on the list starts a fresh load; onPostExecute of that task turns the
                // swipe spinner off again.
                new backgroundLoadList("THR:Display").execute();
            }
        });
        mSwipeContainer.setColorSchemeResources(R.color.md_theme_primary);
        mSwipeContainer.setProgressBackgroundColorSchemeResource(R.color.md_theme_onPrimary);

        mLoadingIndicator = view.findViewById(R.id.loadingIndicator);
        // Starts hidden; the delayed runnable is the only thing that makes it visible.
        mLoadingIndicator.setVisibility(View.GONE);

        RecyclerView listView = view.findViewById(R.id.tabDisplayListView);
        // Begins with an empty list so the view is valid before the first load finishes.
        adapter = new CustomArrayAdapter(getActivity(), new ArrayList<>());
        listView.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);
        // Adds vertical spacing between rows using an integer resource as the gap size.
        RecyclerView.ItemDecoration itemDecoration = new CustomVerticalSpaceListItem(getResources().getInteger(R.integer.listitem_vertical_space));
        listView.addItemDecoration(itemDecoration);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume keeps values current, for example after the user changes the
        // screen timeout in system settings and returns.
        new backgroundLoadList("THR:Display").execute();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Collects rows in three independent try blocks: display metrics and capabilities, system
     * brightness and timeout settings, then GPU and graphics API support. An exception in one
     * block appends a row with the exception text and the later blocks still run, while rows added
     * before the throw remain. The list is returned even if every block failed.
     */
    private ArrayList<CustomDataStructure> getTabDisplayList() {
        ArrayList<CustomDataStructure> list = new ArrayList<>();

        try
        {
            Display mDefaultDisplay;
            // From API 30 the display is the one this context is associated with; older releases
            // fall back to the window manager's default display.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                mDefaultDisplay = mContext.getDisplay();
            } else {
                mDefaultDisplay = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            }
            // A null display yields only a single "not available" row under the name heading,
            // skipping every display-specific section below.
            if (mDefaultDisplay != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    float displayXPx;
                    float displayYPx;
                    float displayYDip;
                    float displayXDip;
                    float displayXInches;
                    float displayYInches;
                    float displayXCm;
                    float displayYCm;
                    float displayDensity;
                    float displayDpi;
                    float densityXPpi;
                    float densityYPpi;
                    float refreshRate;

                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                    // The maximum window bounds give the largest size a window can have, which is
                    // used as the pixel resolution on API 30 and newer.
                    WindowMetrics windowMetrics = wm.getMaximumWindowMetrics();
                    Rect rect = windowMetrics.getBounds();
                    int widthPx = rect.width();
                    int heightPx = rect.height();
                    // API 34 adds a density on WindowMetrics and TypedValue.deriveDimension, which
                    // converts a pixel count back into inches, dp or millimetres using the given
                    // metrics.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        displayDensity = windowMetrics.getDensity();
                        // Density is a multiple of the 160 dpi baseline, so a density of 2.625
                        // gives 420 dpi.
                        displayDpi = 160f * displayDensity;
                        densityXPpi = dm.xdpi;
                        densityYPpi = dm.ydpi;
                        displayXPx = widthPx;
                        displayYPx = heightPx;

                        displayXInches = TypedValue.deriveDimension(TypedValue.COMPLEX_UNIT_IN, displayXPx, dm);
                        displayYInches = TypedValue.deriveDimension(TypedValue.COMPLEX_UNIT_IN, displayYPx, dm);
                        displayXDip = TypedValue.deriveDimension(TypedValue.COMPLEX_UNIT_DIP, displayXPx, dm);
                        displayYDip = TypedValue.deriveDimension(TypedValue.COMPLEX_UNIT_DIP, displayYPx, dm);
                        // deriveDimension has no centimetre unit, so millimetres are divided by
                        // 10.
                        displayXCm = TypedValue.deriveDimension(TypedValue.COMPLEX_UNIT_MM, displayXPx, dm) / 10;
                        displayYCm = TypedValue.deriveDimension(TypedValue.COMPLEX_UNIT_MM, displayYPx, dm) / 10;
                    } else {
                        displayDensity = dm.density;
                        displayDpi = dm.densityDpi;
                        densityXPpi = dm.xdpi;
                        densityYPpi = dm.ydpi;
                        displayXPx = widthPx;
                        displayYPx = heightPx;

                        // Physical size is pixels divided by the per-axis pixel density; for
                        // example 1080 px at 400 ppi is 2.7 in, and times 2.54 that is 6.858 cm.
                        displayXInches = displayXPx / densityXPpi;
                        displayYInches = displayYPx / densityYPpi;
                        // dp is pixels scaled to the 160 dpi baseline; 1080 px at 420 dpi gives
                        // 1080 * 160 / 420 ≈ 411 dp.
                        displayXDip = displayXPx * 160 / displayDpi;
                        displayYDip = displayYPx * 160 / displayDpi;
                        displayXCm = displayXInches * 2.54f;
                        displayYCm = displayYInches * 2.54f;
                    }

                    // Calculate the display size in inches (diagonal size)
                    double displaySizeInches = Math.sqrt(Math.pow(displayXInches, 2) + Math.pow(displayYInches, 2));
                    // Calculate the display size in centimeters (diagonal size)
                    double displaySizeCm = Math.sqrt(Math.pow(displayXCm, 2) + Math.pow(displayYCm, 2));

                    // Refresh rate
                    refreshRate = mDefaultDisplay.getMode().getRefreshRate();

                    // The comma flag groups digits per locale, so 1080 by 2400 pixels shows as
                    // "1,080x2,400" in an English locale; the casts drop any fraction from the
                    // float sizes.
                    list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Resolution),
                            String.format(Locale.getDefault(), "%1$,dx%2$,d %3$s",
                                    (int)displayXPx,
                                    (int)displayYPx,
                                    getResources().getString(R.string.textPixel)
                            )));

                    // Shows the dp size followed by the density factor to three decimals and the
                    // rounded dpi, for example "411x914 (2.625x/420 dpi)" with the resource unit
                    // words.
                    list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_ResolutionDip),
                            String.format(Locale.getDefault(), "%1$.0fx%2$.0f %3$s (%4$.3fx/%5$.0f %6$s)",
                                    displayXDip,
                                    displayYDip,
                                    getResources().getString(R.string.textDp),
                                    displayDensity,
                                    displayDpi,
                                    getResources().getString(R.string.textDpi)
                            )));

                    list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Dimension),
                            String.format(Locale.getDefault(), "%1$.2fx%2$.2f %3$s/%4$.2fx%5$.2f %6$s",
                                    displayXInches,
                                    displayYInches,
                                    getResources().getString(R.string.textInches),
                                    displayXCm,
                                    displayYCm,
                                    getResources().getString(R.string.textCm)
                            )));

                    // The diagonal is the hypotenuse of width and height; 2.7 in by 5.85 in gives
                    // sqrt(7.29 + 34.22) ≈ 6.44 in.
                    list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Size),
                            String.format(Locale.getDefault(), "%1$.2f %2$s/%3$.2f %4$s",
                                    displaySizeInches,
                                    getResources().getString(R.string.textInches),
                                    displaySizeCm,
                                    getResources().getString(R.string.textCm)
                            )));

                    list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Density),
                            String.format(Locale.getDefault(), "%1$.0fx%2$.0f %3$s",
                                    densityXPpi,
                                    densityYPpi,
                                    getResources().getString(R.string.textDpi)
                            )));

                    list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_RefreshRate),
                            String.format(Locale.getDefault(), "%1$.2f %2$s",
                                    refreshRate,
                                    getResources().getString(R.string.textFps)
                            )));
                } else {
                    // Before API 30 getRealMetrics fills the full display size including system
                    // decorations, rather than the resources' app area.
                    DisplayMetrics dm = new DisplayMetrics();
                    mDefaultDisplay.getRealMetrics(dm);

                    float refreshRate;
                    // Display.getMode exists from API 23; older releases read the refresh rate
                    // directly from the display.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        refreshRate = mDefaultDisplay.getMode().getRefreshRate();
                    else
                        refreshRate = mDefaultDisplay.getRefreshRate();

                    int displayXPx = dm.widthPixels;
                    int displayYPx = dm.heightPixels;
                    int displayDpi = dm.densityDpi;
                    float densityXPpi = dm.xdpi;
                    float densityYPpi = dm.ydpi;
                    // Integer pixels divided by float densities give float inches, so no integer
                    // truncation happens here.
                    float displayXInches = displayXPx / densityXPpi;
                    float displayYInches = displayYPx / densityYPpi;

                    float displayXCm = displayXInches * 2.54f;
                    float displayYCm = displayYInches * 2.54f;

                    // Calculate the display size in inches (diagonal size)
                    double displaySizeInches = Math.sqrt(Math.pow(displayXInches, 2) + Math.pow(displayYInches, 2));
                    // Calculate the display size in centimeters (diagonal size)
                    double displaySizeCm = Math.sqrt(Math.pow(displayXCm, 2) + Math.pow(displayYCm, 2));

                    list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Resolution),
                            String.format(Locale.getDefault(), "%1$,dx%2$,d %3$s",
                                    displayXPx,
                                    displayYPx,
                                    getResources().getString(R.string.textPixel)
                            )));

                    // The dp values are cast to float before dividing to keep the fraction, and
                    // the density factor is dpi / 160, so 480 dpi shows as 3.000x; the dpi itself
                    // is printed as an integer at least two characters wide.
                    list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_ResolutionDip),
                            String.format(Locale.getDefault(), "%1$.0fx%2$.0f %3$s (%4$.3fx/%5$2d %6$s)",
                                    (float) (displayXPx * 160) / displayDpi,
                                    (float) (displayYPx * 160) / displayDpi,
                                    getResources().getString(R.string.textDp),
                                    displayDpi / 160F,
                                    displayDpi,
                                    getResources().getString(R.string.textDpi)
                            )));

                    list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Dimension),
                            String.format(Locale.getDefault(), "%1$.2fx%2$.2f %3$s/%4$.2fx%5$.2f %6$s",
                                    displayXInches,
                                    displayYInches,
                                    getResources().getString(R.string.textInches),
                                    displayXCm,
                                    displayYCm,
                                    getResources().getString(R.string.textCm)
                            )));

                    list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Size),
                            String.format(Locale.getDefault(), "%1$.2f %2$s/%3$.2f %4$s",
                                    displaySizeInches,
                                    getResources().getString(R.string.textInches),
                                    displaySizeCm,
                                    getResources().getString(R.string.textCm)
                            )));

                    list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Density),
                            String.format(Locale.getDefault(), "%1$.0fx%2$.0f %3$s",
                                    densityXPpi,
                                    densityYPpi,
                                    getResources().getString(R.string.textDpi)
                            )));

                    list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_RefreshRate),
                            String.format(Locale.getDefault(), "%1$.2f %2$s",
                                    refreshRate,
                                    getResources().getString(R.string.textFps)
                            )));
                }
                // HDR capabilities exist from API 24; the luminance values are the display's
                // desired minimum, maximum and maximum average in candela per square metre.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    int[] hdrCapabilities;

                    Display.HdrCapabilities hdr = mDefaultDisplay.getHdrCapabilities();
                    float displayHdrMinLum = hdr.getDesiredMinLuminance();
                    float displayHdrMaxLum = hdr.getDesiredMaxLuminance();
                    float displayHdrAverageLum = hdr.getDesiredMaxAverageLuminance();

                    // Query the supported HDR types from the current mode where the API level allows it
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
                        hdrCapabilities = mDefaultDisplay.getMode().getSupportedHdrTypes();
                    else
                        hdrCapabilities = hdr.getSupportedHdrTypes();

                    // An empty type array produces a "not available" row instead of an empty
                    // value.
                    if (hdrCapabilities.length > 0) {
                        StringBuilder sHdrTypes = new StringBuilder();
                        for (int HdrType : hdrCapabilities) {
                            sHdrTypes.append(String.format(Locale.getDefault(), "%1$s, ", getHdrCapabilityString(HdrType)));
                        }
                        // Each type was appended with a trailing ", ", so cutting the last two
                        // characters turns "A, B, " into "A, B"; this relies on the array being
                        // non-empty, which the check above ensures.
                        list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_HdrCapabilities),
                                sHdrTypes.substring(0, sHdrTypes.length() - 2)
                        ));
                    } else {
                        list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_HdrCapabilities),
                                getResources().getString(R.string.textNotAvailable)
                        ));
                    }

                    list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Luminance),
                            String.format(Locale.getDefault(), "%1$.2f/%2$.2f/%3$.2f %4$s",
                                    displayHdrMinLum,
                                    displayHdrMaxLum,
                                    displayHdrAverageLum,
                                    getResources().getString(R.string.textCdM)
                            )));

                }
                // The HDR/SDR ratio is only available on API 34 and newer and is shown as a plain
                // two-decimal number.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    float displayHdrSdrRatio = mDefaultDisplay.getHdrSdrRatio();

                    list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_HdrSdrRatio),
                            String.format(Locale.getDefault(), "%1$.2f",
                                    displayHdrSdrRatio
                            )));
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Display.Mode[] modes = mDefaultDisplay.getSupportedModes();
                    int RefreshRate_ModeID, RefreshRate_ModePhysicalWidth, RefreshRate_ModePhysicalHeight;
                    float RefreshRate;
                    if (modes != null) {
                        for (Display.Mode res : modes) {
                            RefreshRate_ModeID = res.getModeId();
                            RefreshRate_ModePhysicalWidth = res.getPhysicalWidth();
                            RefreshRate_ModePhysicalHeight = res.getPhysicalHeight();
                            RefreshRate = res.getRefreshRate();
                            list.add(new CustomDataStructure(
                                    getResources().getString(R.string.textMode) + " " + "ID#" + RefreshRate_ModeID,
                                    String.format(Locale.getDefault(), "%1$,dx%2$,d %3$s@%4$.2f %5$s",
                                            RefreshRate_ModePhysicalWidth,
                                            RefreshRate_ModePhysicalHeight,
                                            getResources().getString(R.string.textPixel),
                                            RefreshRate,
                                            getResources().getString(R.string.textFps)
                                    )));
                        }
                    }
                }
                // Compares the display's own wide colour gamut support with the current
                // configuration's, printing both as supported or unsupported separated by a slash.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean isWideColorGamut_display = mDefaultDisplay.isWideColorGamut();
                    boolean isWideColorGamut_config = getResources().getConfiguration().isScreenWideColorGamut();
                    list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_WideColorGamut),
                            String.format(Locale.getDefault(), "%1$s/%2$s",
                                    isWideColorGamut_display ? getResources().getString(R.string.textSupported) : getResources().getString(R.string.textUnsupported),
                                    isWideColorGamut_config ? getResources().getString(R.string.textSupported) : getResources().getString(R.string.textUnsupported)
                            )));
                }
                // Product data is only on API 31 and newer and may be null, as for many built-in
                // panels; a null result gives a single "not available" row.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    DeviceProductInfo deviceProductInfo = mDefaultDisplay.getDeviceProductInfo();
                    if (deviceProductInfo != null) {
                        String displayName = deviceProductInfo.getName();
                        String PNPID = deviceProductInfo.getManufacturerPnpId();
                        String ProductID = deviceProductInfo.getProductId();
                        int ManufactureYear;
                        // A model year of -1 means none is set, so the manufacture year is used
                        // instead.
                        if (deviceProductInfo.getModelYear() != -1)
                            ManufactureYear = deviceProductInfo.getModelYear();
                        else
                            ManufactureYear = deviceProductInfo.getManufactureYear();
                        int ManufactureWeek = deviceProductInfo.getManufactureWeek();
                        int SinkConnectionType = deviceProductInfo.getConnectionToSinkType();

                        // A null or empty name and empty manufacturer or product ids each show the
                        // short "not available" text, keeping three slash-separated fields.
                        list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Name),
                                String.format(Locale.getDefault(), "%1$s/%2$s/%3$s",
                                        displayName == null || displayName.isEmpty() ? getResources().getString(R.string.textNotAvailableShort) : displayName,
                                        PNPID.isEmpty() ? getResources().getString(R.string.textNotAvailableShort) : PNPID,
                                        ProductID.isEmpty() ? getResources().getString(R.string.textNotAvailableShort) : ProductID
                                )));

                        // Years before 1990 and weeks outside 1 to 53 are treated as missing and
                        // shown with the short "not available" text; %s accepts either the string
                        // or the boxed int.
                        list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_ManufacturingDate),
                                String.format(Locale.getDefault(), "%1$s: %2$s/%3$s: %4$s",
                                        getResources().getString(R.string.textYear),
                                        ManufactureYear < 1990 ? getResources().getString(R.string.textNotAvailableShort) : ManufactureYear,
                                        getResources().getString(R.string.textWeek),
                                        (ManufactureWeek < 1 || ManufactureWeek > 53) ? getResources().getString(R.string.textNotAvailableShort) : ManufactureWeek
                                )));

                        list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_SinkConnectionType),
                                String.format(Locale.getDefault(), "%1$s",
                                        getSinkConnectionTypeString(SinkConnectionType)
                                )));
                    } else {
                        list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_ManufacturingDetails),
                                getResources().getString(R.string.textNotAvailable)
                        ));
                    }
                }
            } else {
                list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Name),
                        getResources().getString(R.string.textNotAvailable)
                ));
            }
        }
        catch (Exception displayStatusException)
        {
            // The exception text becomes the row value so a failure is visible in the list and in
            // exports.
            list.add(new CustomDataStructure("Display Status I Exception", displayStatusException.toString()));
        }

        // Brightness mode and timeout are read from system settings; getInt without a default
        // throws if a setting is absent, which lands in this block's catch.
        try
        {
            //////////////////////////////////////////////////////////
            // Screen brightness mode
            int screenBrightnessMode = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_BrightnessMode),
                    String.format(Locale.getDefault(), "%1$s",
                            getScreenBrightnessModeString(screenBrightnessMode)
                    )));

            // Screen timeout
            int screenTimeoutMilliseconds = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
            // Integer.MAX_VALUE is treated as "never times out" and shown as undefined.
            if (screenTimeoutMilliseconds != Integer.MAX_VALUE) {
                // Milliseconds are split into hours, minutes and seconds; 90000 ms gives 0 h 1 min
                // 30 s. The hours wrap at 24, so whole days are dropped.
                int screenTimeoutHours = (screenTimeoutMilliseconds / 1000 / 60 / 60) % 24;
                int screenTimeoutMinutes = (screenTimeoutMilliseconds / 1000 / 60) % 60;
                int screenTimeoutSeconds = (screenTimeoutMilliseconds / 1000) % 60;
                list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Timeout),
                        String.format(Locale.getDefault(), "%1$d %2$s %3$d %4$s %5$d %6$s",
                                screenTimeoutHours, getResources().getString(R.string.textHoursShort),
                                screenTimeoutMinutes, getResources().getString(R.string.textMinutesShort),
                                screenTimeoutSeconds, getResources().getString(R.string.textSecondsShort)
                        )));
            } else
                list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Timeout),
                        getResources().getString(R.string.textUndefined)
                ));

        } catch (Exception displayStatusException)
        {
            list.add(new CustomDataStructure("Display Status II Exception", displayStatusException.toString()));
        }

        try
        {
            //////////////////////////////////////////////////////////
            // OpenGL ES information
            String GpuManufacturer = getResources().getString(R.string.textNotAvailable);
            String GpuModel = getResources().getString(R.string.textNotAvailable);
            String GlesVersion = getResources().getString(R.string.textNotAvailable);

            // The helper is called again for each field; each index is read in its own try so a
            // short list only leaves the missing fields at their default and logs the error.
            if (!Helpers_GLES.getOpenGLESInformation().isEmpty())
            {
                try
                {
                    GpuManufacturer = Helpers_GLES.getOpenGLESInformation().get(0);
                } catch (Exception GpuManufacturer_Exception){
                    Log.e(TAG, "Exception getOpenGLESInformation (vendor): " + GpuManufacturer_Exception);
                }
                try
                {
                    GpuModel = Helpers_GLES.getOpenGLESInformation().get(1);
                } catch (Exception GpuName_Exception){
                    Log.e(TAG, "Exception getOpenGLESInformation(renderer): " + GpuName_Exception);
                }
                try
                {
                    GlesVersion = Helpers_GLES.getOpenGLESInformation().get(2);
                }  catch (Exception GlesVersion_Exception){
                    Log.e(TAG, "Exception getOpenGLESInformation (version): " + GlesVersion_Exception);
                }
            }
            list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_Gpu),
                    String.format(Locale.getDefault(), "%1$s/%2$s",
                            GpuManufacturer,
                            GpuModel
                    )));
            list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_GlesVersion),
                    GlesVersion
            ));

            // Vulkan feature entries are read from the system features from API 24; each of the
            // three fields keeps the short "not available" text if its feature is not listed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                PackageManager packageManager = mContext.getPackageManager();
                FeatureInfo[] featureInfos = packageManager.getSystemAvailableFeatures();
                if (featureInfos != null) {
                    String SupportedVulkanVersion = getResources().getString(R.string.textNotAvailableShort);
                    String SupportedVulkanHWLevel = getResources().getString(R.string.textNotAvailableShort);
                    String SupportedVulkanHWCompVersion = getResources().getString(R.string.textNotAvailableShort);
                    for (FeatureInfo featureInfo : featureInfos) {
                        if (PackageManager.FEATURE_VULKAN_HARDWARE_VERSION.equals(featureInfo.name)) {
                            // The version is split into bits 22 to 31, 12 to 21 and 0 to 11, then
                            // the raw value in hex; 0x401000 gives "1.1.0 (0x401000)".
                            SupportedVulkanVersion = ((featureInfo.version >> 22) & 1023) + "."
                                    + ((featureInfo.version >> 12) & 1023) + "."
                                    + (featureInfo.version & 4095) + " "
                                    + "(0x" + Integer.toHexString(featureInfo.version).toUpperCase() + ")";
                        } else if (PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL.equals(featureInfo.name)) {
                            // The hardware level and compute values are shown as plain decimal
                            // numbers without decoding.
                            SupportedVulkanHWLevel = Integer.toString(featureInfo.version);
                        } else if (PackageManager.FEATURE_VULKAN_HARDWARE_COMPUTE.equals(featureInfo.name)) {
                            SupportedVulkanHWCompVersion = Integer.toString(featureInfo.version);
                        }
                    }
                    // The row is only added when the feature array is non-null, so on older
                    // releases or a null array no Vulkan row appears.
                    list.add(new CustomDataStructure(getResources().getString(R.string.itemDisplay_VulkanVersion),
                            String.format(Locale.getDefault(), "%1$s/%2$s/%3$s",
                                    SupportedVulkanVersion,
                                    SupportedVulkanHWLevel,
                                    SupportedVulkanHWCompVersion
                            )));
                }
            }
        } catch (Exception displayStatusException)
        {
            list.add(new CustomDataStructure("Display Status III Exception", displayStatusException.toString()));
        }

        return list;
    }

    /**
     * Maps a display HDR type constant to its display text; any value outside the four handled
     * types stays the "unknown" text.
     */
    private String getHdrCapabilityString(int HdrType) {
        String ret = getResources().getString(R.string.textUnknown);
        switch (HdrType) {
            case Display.HdrCapabilities.HDR_TYPE_DOLBY_VISION:
                ret = getResources().getString(R.string.textHdrDolby);
                break;
            case Display.HdrCapabilities.HDR_TYPE_HLG:
                ret = getResources().getString(R.string.textHdrHlg);
                break;
            case Display.HdrCapabilities.HDR_TYPE_HDR10:
                ret = getResources().getString(R.string.textHdr10);
                break;
            case Display.HdrCapabilities.HDR_TYPE_HDR10_PLUS:
                ret = getResources().getString(R.string.textHdr10Plus);
                break;
        }
        return ret;
    }

    /**
     * Maps the system brightness mode setting to manual or automatic text, with "unknown" for any
     * other value.
     */
    private String getScreenBrightnessModeString(int screenBrightnessMode) {
        String ret = getResources().getString(R.string.textUnknown);
        switch (screenBrightnessMode) {
            case Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL:
                ret = getResources().getString(R.string.textManual);
                break;
            case Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC:
                ret = getResources().getString(R.string.textAutomatic);
                break;
        }
        return ret;
    }

    /**
     * Maps a product info connection type to built-in, direct or transitive text, falling back to
     * "unknown".
     */
    private String getSinkConnectionTypeString(int SinkConnectionType) {
        String ret = getResources().getString(R.string.textUnknown);
        switch (SinkConnectionType) {
            case DeviceProductInfo.CONNECTION_TO_SINK_BUILT_IN:
                ret = getResources().getString(R.string.textBuiltIn);
                break;
            case DeviceProductInfo.CONNECTION_TO_SINK_DIRECT:
                ret = getResources().getString(R.string.textDirect);
                break;
            case DeviceProductInfo.CONNECTION_TO_SINK_TRANSITIVE:
                ret = getResources().getString(R.string.textTransitive);
                break;
        }
        return ret;
    }

    /**
     * Serializes each current adapter row as "title;content" plus a newline and hands it to
     * Helpers for sending; no escaping is done, so a semicolon inside a value is written as is.
     */
    private void sendData(String fileName, String fileExtension, String tabText) {
        StringBuilder writeFile = new StringBuilder();
        for (CustomDataStructure currentItem : adapter.listItems) {
            writeFile.append(currentItem.getTitle()).append(";").append(currentItem.getContent()).append("\n");
        }
        // Whitespace in the tab title becomes underscores, so "Display Info" becomes
        // "Display_Info".
        Helpers.sendData(mContext, writeFile, fileName, fileExtension, tabText.replaceAll("\\s", "_"));
    }

    /**
     * Registered as a field initializer so it exists before the fragment is created, which the
     * activity result API requires; registering later, such as from a click handler, would throw.
     */
    ActivityResultLauncher<Intent> saveDataActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Intent resultData = result.getData();
                    // Cancelling shows a snackbar anchored to the third tab item; other result
                    // codes are ignored.
                    switch (result.getResultCode()) {
                        case AppCompatActivity.RESULT_CANCELED:
                            Helpers.showSimpleSnackbar(
                                    requireActivity().findViewById(R.id.tabItem3),
                                    null,
                                    getResources().getString(R.string.export_dialog_savingCanceled),
                                    getResources().getInteger(R.integer.snackbar_duration_4000));
                            break;
                        case AppCompatActivity.RESULT_OK:
                            // The file is only written and success reported when the result
                            // carries a target Uri; an OK result without one does nothing.
                            if (resultData != null && resultData.getData() != null) {
                                Helpers.writeFileToUri(mContext, resultData.getData(), getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension));
                                Helpers.showSimpleSnackbar(
                                        requireActivity().findViewById(R.id.tabItem3),
                                        null,
                                        getResources().getString(R.string.export_dialog_savingOk),
                                        getResources().getInteger(R.integer.snackbar_duration_4000));
                            }
                            break;
                    }
                }
            });
    /**
     * Builds the same "title;content" text as sendData, gets an Intent for choosing a save
     * location from Helpers and launches it; the result arrives in saveDataActivityResultLauncher.
     */
    private void saveData(String fileName, String fileExtension, String tabText) {
        StringBuilder writeFile = new StringBuilder();
        for (CustomDataStructure currentItem : adapter.listItems) {
            writeFile.append(currentItem.getTitle()).append(";").append(currentItem.getContent()).append("\n");
        }
        Intent intent = Helpers.saveData(mContext, writeFile, fileName, fileExtension, tabText.replaceAll("\\s", "_"));
        try {
            // Launching can fail, for example when no activity can handle the intent, and that
            // case shows the saving-error snackbar instead of crashing.
            saveDataActivityResultLauncher.launch(intent);
        } catch (Exception exception) {
            Helpers.showSimpleSnackbar(
                    requireActivity().findViewById(R.id.tabItem3),
                    null,
                    getResources().getString(R.string.export_dialog_savingError),
                    getResources().getInteger(R.integer.snackbar_duration_4000));
        }
    }
    /**
     * Supplies the three load hooks to the shared threading helper: schedule the indicator, build
     * the rows, then publish them and reset the loading state.
     */
    private class backgroundLoadList extends Helpers_Threading.backgroundLoadListTask {
        public backgroundLoadList(String threadName) {
            super(threadName);
        }
        @Override
        public void onPreExecute() {
            // Removing first prevents several pending shows from piling up when a swipe and a
            // resume start loads close together.
            handlerLoadingIndicator.removeCallbacks(delayedLoadingIndicatorShow);
            // The delay comes from an integer resource in milliseconds, so quick loads finish
            // before the indicator is ever shown.
            handlerLoadingIndicator.postDelayed(delayedLoadingIndicatorShow, getResources().getInteger(R.integer.loading_indicator_show_delay));
        }
        @Override
        public ArrayList<CustomDataStructure> doInBackground() {
            return getTabDisplayList();
        }
        @Override
        public void onPostExecute(ArrayList<CustomDataStructure> result) {
            // setData replaces the adapter's rows and notifyDataSetChanged redraws the whole list,
            // since rows can be added or removed between loads.
            adapter.setData(result);
            adapter.notifyDataSetChanged();
            handlerLoadingIndicator.removeCallbacks(delayedLoadingIndicatorShow);
            // Cancelling and hiding are both needed: the first stops a pending show, the second
            // hides an indicator that was already shown.
            mLoadingIndicator.setVisibility(View.GONE);
            mSwipeContainer.setRefreshing(false);
        }
    }
}
