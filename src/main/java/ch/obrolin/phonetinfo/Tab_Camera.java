/*
 * Lists the camera2 characteristics of every camera on the device as title and value rows in a
 * RecyclerView, and exports those rows through two menu actions. A resume or a swipe-to-refresh
 * starts a load task: its doInBackground calls getTabCameraList, and its onPostExecute pushes the
 * rows into the shared adapter, hides the delayed loading indicator and stops the swipe spinner.
 * getTabCameraList walks the camera ids and gates some fields by API level. It leaves out most
 * rows whose characteristic is absent and turns integer constants into Helpers enum values through
 * the static mapping methods. Save and send serialise whatever rows the adapter holds at that
 * moment; saving goes through an activity-result launcher that reports the outcome in a snackbar.
 */
package ch.obrolin.phonetinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.util.SizeF;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Fragment shown as one tab. Its fields are the state shared between the lifecycle callbacks, the
 * load task and the export code: the context used to reach the camera service, the adapter whose
 * list the exports read, and the two progress views that each finished load turns off.
 */
public class Tab_Camera extends Fragment {
    private static final String TAG = "PhoNetInfo";
    /**
     * Set in onAttach. Read by getTabCameraList, sendData, the result callback, and saveData,
     * which passes it to the export helper.
     */
    private Context mContext;
    /**
     * Created in onViewCreated, and its data is replaced on every finished load. sendData and
     * saveData read its listItems directly, so an export contains whatever list the adapter holds
     * at that moment.
     */
    private CustomArrayAdapter adapter;
    private SwipeRefreshLayout mSwipeContainer;
    private LoadingIndicator mLoadingIndicator;
    /**
     * Built at field initialisation with the no-argument constructor, so it posts to the looper of
     * the thread that constructs the fragment. Both the delayed show and its cancellation go
     * through this one instance, which is what lets removeCallbacks find the pending runnable.
     */
    private final Handler handlerLoadingIndicator = new Handler();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Kept so that getTabCameraList can reach the camera service and the export helpers
        // receive a context.
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.tab_camera, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The menu provider is tied to getViewLifecycleOwner, which only exists once the view has
        // been created, so setupMenu must run here and not in onCreate.
        setupMenu();

        mSwipeContainer = view.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe starts a fresh task even if the load from onResume is still running.
                // Whichever task finishes last decides what the list shows, and each task's
                // onPostExecute stops the spinner.
                new Tab_Camera.backgroundLoadList("THR:Camera").execute();
            }
        });
        // Configure the refreshing colors
        mSwipeContainer.setColorSchemeResources(R.color.md_theme_primary);
        mSwipeContainer.setProgressBackgroundColorSchemeResource(R.color.md_theme_onPrimary);

        mLoadingIndicator = view.findViewById(R.id.loadingIndicator);
        // The indicator starts hidden; it only appears when a load outlasts the delay posted in
        // onPreExecute.
        mLoadingIndicator.setVisibility(View.GONE);

        RecyclerView listView = view.findViewById(R.id.tabCameraListView);
        // The adapter starts with an empty list so the RecyclerView can be attached before any
        // data exists. Loads later swap the data in through setData.
        adapter = new CustomArrayAdapter(getActivity(), new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The spacing comes from an integer resource and is handed to CustomVerticalSpaceListItem
        // unchanged.
        listView.addItemDecoration(new CustomVerticalSpaceListItem(getResources().getInteger(R.integer.listitem_vertical_space))); // Implement vertical spacing
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume rebuilds the whole list from the camera service, and that includes coming
        // back from the activity launched by saveData. The values shown are read again each time,
        // not kept from an earlier load.
        new Tab_Camera.backgroundLoadList("THR:Camera").execute();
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
     * Adds a MenuProvider that creates no items of its own and only answers selections of the save
     * and send actions. It is bound to the view lifecycle at the RESUMED state, so it only
     * receives selections while the fragment is resumed, and it goes away with the view.
     */
    private void setupMenu() {

        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                // Handle the menu selection
                int id = item.getItemId();

                // Both actions use the same file name and extension resources. The third argument,
                // tab_text_8, becomes the subject after saveData or sendData replaces its
                // whitespace.
                if (id == R.id.menu_action_save) {
                    saveData(getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension), getResources().getString(R.string.tab_text_8));

                    return true;
                } else if (id == R.id.menu_action_send) {
                    sendData(getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension), getResources().getString(R.string.tab_text_8));

                    return true;
                }

                // Returning false for any other id leaves the selection to other menu providers or
                // to the activity.
                return false;
            }

        };
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

    }

    /**
     * Load task built on Helpers_Threading.backgroundLoadListTask; the thread-name string goes to
     * the base constructor unchanged. Being an inner class, its callbacks reach the fragment's
     * adapter, views, handler and resources.
     */
    private class backgroundLoadList extends Helpers_Threading.backgroundLoadListTask {
        public backgroundLoadList(String extra_thrname) {
            super(extra_thrname);
        }

        @Override
        public void onPreExecute() {
            // Show loading indicator after a delay
            handlerLoadingIndicator.removeCallbacks(delayedLoadingIndicatorShow);
            // Cancelling first keeps overlapping loads from queueing more than one show. The delay
            // is an integer resource, used as the milliseconds postDelayed expects.
            handlerLoadingIndicator.postDelayed(delayedLoadingIndicatorShow, getResources().getInteger(R.integer.loading_indicator_show_delay));

        }

        @Override
        public ArrayList<CustomDataStructure> doInBackground() {
            // Only the camera service and string resources are touched here; all view updates wait
            // for onPostExecute.
            return getTabCameraList();
        }

        @Override
        public void onPostExecute(ArrayList<CustomDataStructure> result) {
            // setData swaps in the new list, and notifyDataSetChanged redraws every row, because
            // the new list can differ in length and order from the old one.
            adapter.setData(result);
            adapter.notifyDataSetChanged();

            // Disable loading indicator
            handlerLoadingIndicator.removeCallbacks(delayedLoadingIndicatorShow);
            // The pending show is removed before hiding. Without that, a load shorter than the
            // delay would hide the indicator, and the runnable would then make it visible again
            // with nothing left to hide it.
            mLoadingIndicator.setVisibility(View.GONE);

            // Signal SwipeRefreshLayout to stop the progress indicator
            mSwipeContainer.setRefreshing(false);

        }
    }

    // Show loading indicator (is used with a delay)
    private final Runnable delayedLoadingIndicatorShow = new Runnable() {
        @Override
        public void run() {
            // Only makes the indicator visible; hiding it is left to onPostExecute.
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Builds one CustomDataStructure per reported property, as a title and a value. Titles join
     * the camera label, " - " and a resource label, for example the front word plus " #1 - " plus
     * the ISO-range label. Rows keep a fixed order within each camera, and cameras follow
     * getCameraIdList. An exception stops the walk but keeps the rows built so far.
     */
    private ArrayList<CustomDataStructure> getTabCameraList() {
        ArrayList<CustomDataStructure> tabCameraList = new ArrayList<>();
        String temp;
        String dataField2;
        // Label of the current camera (kept from the previous camera if the lens facing is unknown)
        String camName = "";

        // Relies on mContext, which onAttach sets before any view or load exists.
        CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        try {
            /*
             * How to get all the available camera in the Android device
             */
            if (cameraManager.getCameraIdList().length < 1) {
                temp = getResources().getString(R.string.itemCamera_Status);
                dataField2 = getResources().getString(R.string.textNotAvailable);
                tabCameraList.add(new CustomDataStructure(temp, dataField2));
            } else {
                temp = getResources().getString(R.string.itemCamera_CamLogicalNum) + " (" + getResources().getString(R.string.itemCamera_LogicalIds) + ")";
                // The count comes first and the ids follow in Arrays.toString form. For example,
                // ids "0", "1" and "2" give "3 ([0, 1, 2])".
                dataField2 = cameraManager.getCameraIdList().length + " (" + Arrays.toString(cameraManager.getCameraIdList()) + ")";
                tabCameraList.add(new CustomDataStructure(temp, dataField2));

                // Separate counters per lens facing. Each starts at zero and is incremented before
                // it is appended, so numbering begins at 1. For example, cameras facing back,
                // front and back are labelled back #1, front #1 and back #2, with the localized
                // words.
                int frontCount = 0;
                int backCount = 0;
                int externalCount = 0;

                // Each pass reads one CameraCharacteristics and appends that camera's rows. If
                // getCameraCharacteristics or a later call throws, the outer catch ends the whole
                // loop and skips any remaining cameras.
                for (String cameraId : cameraManager.getCameraIdList()) {
                    CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);

                    // Get the camera related information that we got from the cameraManager.
                    Integer cOrientation = characteristics.get(CameraCharacteristics.LENS_FACING);

                    // The null checks come before each comparison because LENS_FACING is an
                    // Integer, and unboxing null would throw. When the first camera matches none
                    // of the three facings, camName keeps its empty start value, so its titles
                    // begin with " - ".
                    if (cOrientation != null && cOrientation == CameraCharacteristics.LENS_FACING_FRONT) {
                        camName = getResources().getString(R.string.itemCamera_Front);
                        frontCount++;
                        camName += " #" + frontCount;
                    } else if (cOrientation != null && cOrientation == CameraCharacteristics.LENS_FACING_BACK) {
                        camName = getResources().getString(R.string.itemCamera_Back);
                        backCount++;
                        camName += " #" + backCount;
                    } else if (cOrientation != null && cOrientation == CameraCharacteristics.LENS_FACING_EXTERNAL) {
                        camName = getResources().getString(R.string.itemCamera_External);
                        externalCount++;
                        camName += " #" + externalCount;
                    }

                    // Hardware level and version was introduced on LVL 28
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        Integer cInfoSupportedHardwareLevel = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                        int[] cRequestAvailableCapabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                        String cInfoVersion = characteristics.get(CameraCharacteristics.INFO_VERSION);

                        if (cRequestAvailableCapabilities != null) {
                            // hasCapability scans the capability array for the logical
                            // multi-camera flag. Only a logical camera gets its physical ids
                            // listed.
                            boolean isLogical = hasCapability(cRequestAvailableCapabilities, CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA);

                            temp = camName + " - " + getResources().getString(R.string.itemCamera_LogicalId) + "/" + getResources().getString(R.string.itemCamera_CamPhysicalNum) + " (" + getResources().getString(R.string.itemCamera_PhysicalIds) + ")";
                            // The logical id is paired with the physical count and the set's own
                            // text, for example "0/2 ([2, 3])". A camera that is not logical shows
                            // its id, a slash and the short not-available text.
                            // getPhysicalCameraIds belongs to API 28, which this branch already
                            // requires.
                            dataField2 = cameraId + "/" + (isLogical ? (characteristics.getPhysicalCameraIds().size() + " (" + characteristics.getPhysicalCameraIds() + ")") : getResources().getString(R.string.textNotAvailableShort));
                            tabCameraList.add(new CustomDataStructure(temp, dataField2));

                            temp = camName + " - " + getResources().getString(R.string.itemCamera_HWLevel) + "/" + getResources().getString(R.string.itemCamera_Version);
                            // getHardwareLevel turns the level into a label. A missing level or
                            // version becomes the short not-available text, so the value always
                            // has two slash-separated parts.
                            dataField2 = (cInfoSupportedHardwareLevel != null ? getHardwareLevel(cInfoSupportedHardwareLevel) : getResources().getString(R.string.textNotAvailableShort)) + "/" + (cInfoVersion != null ? cInfoVersion : getResources().getString(R.string.textNotAvailableShort));
                            tabCameraList.add(new CustomDataStructure(temp, dataField2));
                        } else {
                            // Without a capability array, the id, the level and the version are
                            // folded into one row instead of two.
                            temp = camName + " - " + getResources().getString(R.string.itemCamera_LogicalId) + "/" + getResources().getString(R.string.itemCamera_HWLevel) + "/" + getResources().getString(R.string.itemCamera_Version);
                            dataField2 = cameraId + "/" + (cInfoSupportedHardwareLevel != null ? getHardwareLevel(cInfoSupportedHardwareLevel) : getResources().getString(R.string.textNotAvailableShort)) + "/" + (cInfoVersion != null ? cInfoVersion : getResources().getString(R.string.textNotAvailableShort));
                            tabCameraList.add(new CustomDataStructure(temp, dataField2));
                        }
                    } else {
                        // Below API 28 only the id row is written; hardware level and version are
                        // not read.
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_LogicalId);
                        dataField2 = cameraId;
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));
                    }

                    // Get sensor pixel array size into array
                    Size cArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
                    if (cArraySize != null) {
                        int cArrayWidth = cArraySize.getWidth();
                        int cArrayHeight = cArraySize.getHeight();
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_SensorPixelArraySize);
                        // Megapixels are width times height, computed as an int, cast to float and
                        // then divided by one million. For example, 4000x3000 gives 12000000,
                        // shown as "12.0 MP (4000x3000 ...)" followed by the pixel word.
                        // Locale.getDefault sets the decimal separator, so some locales show
                        // "12,0".
                        dataField2 = String.format(Locale.getDefault(),"%1$.1f MP (%2$dx%3$d %4$s)", (float)(cArrayWidth * cArrayHeight) / 1000 / 1000, cArrayWidth, cArrayHeight, getResources().getString(R.string.textPixel));
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));
                    }

                    // Get sensor physical size into array
                    SizeF cSensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                    if (cSensorSize != null) {
                        float cSensorSizeX = cSensorSize.getWidth();
                        float cSensorSizeY = cSensorSize.getHeight();
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_SensorPhySize);
                        // Each side is printed with two decimals and followed by the
                        // textMilliMeters string, for example "6.17x4.55".
                        dataField2 = String.format(Locale.getDefault(), "%1$.2fx%2$.2f %3$s", cSensorSizeX, cSensorSizeY, getResources().getString(R.string.textMilliMeters));
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));
                    }

                    // StreamConfigurationMap (for SCALER_STREAM_CONFIGURATION_MAP)
                    StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    if (map != null) {
                        // Output resolutions available for different formats
                        StringBuilder temp2 = new StringBuilder();

                        // One builder serves all four format lists and is cleared with
                        // setLength(0) between them, so each row holds only its own sizes. A null
                        // array leaves that row out.
                        if (map.getOutputSizes(ImageFormat.JPEG) != null) {
                            for(Size size:map.getOutputSizes(ImageFormat.JPEG)) {
                                temp2.append(String.format(Locale.getDefault(), "%1$dx%2$d; ", size.getWidth(), size.getHeight()));
                            }
                            temp = camName + " - " + getResources().getString(R.string.itemCamera_PictureResolution);
                            // Each size was appended as "WxH; ", and substring drops the final two
                            // characters, the trailing "; ". For example, 4000x3000 and 1920x1080
                            // give "4000x3000; 1920x1080".
                            dataField2 = temp2.substring(0, temp2.length() - 2);
                            tabCameraList.add(new CustomDataStructure(temp, dataField2));

                        }
                        temp2.setLength(0);
                        // Sizes for MediaRecorder as the output target class, labelled as video
                        // resolutions and formatted the same way.
                        if (map.getOutputSizes(MediaRecorder.class) != null) {
                            for(Size size:map.getOutputSizes(MediaRecorder.class)) {
                                temp2.append(String.format(Locale.getDefault(), "%1$dx%2$d; ", size.getWidth(), size.getHeight()));
                            }
                            temp = camName + " - " + getResources().getString(R.string.itemCamera_VideoResolution);
                            dataField2 = temp2.substring(0, temp2.length() - 2);
                            tabCameraList.add(new CustomDataStructure(temp, dataField2));

                        }
                        temp2.setLength(0);
                        // Sizes for SurfaceTexture as the target class, labelled as preview
                        // resolutions.
                        if (map.getOutputSizes(SurfaceTexture.class) != null) {
                            for(Size size:map.getOutputSizes(SurfaceTexture.class)) {
                                temp2.append(String.format(Locale.getDefault(), "%1$dx%2$d; ", size.getWidth(), size.getHeight()));
                            }
                            temp = camName + " - " + getResources().getString(R.string.itemCamera_PrevResolution);
                            dataField2 = temp2.substring(0, temp2.length() - 2);
                            tabCameraList.add(new CustomDataStructure(temp, dataField2));

                        }
                        temp2.setLength(0);
                        // RAW_SENSOR sizes, labelled as raw resolutions; a null array from
                        // getOutputSizes means no row.
                        if (map.getOutputSizes(ImageFormat.RAW_SENSOR) != null) {
                            for(Size size:map.getOutputSizes(ImageFormat.RAW_SENSOR)) {
                                temp2.append(String.format(Locale.getDefault(), "%1$dx%2$d; ", size.getWidth(), size.getHeight()));
                            }
                            temp = camName + " - " + getResources().getString(R.string.itemCamera_RawResolution);
                            dataField2 = temp2.substring(0, temp2.length() - 2);
                            tabCameraList.add(new CustomDataStructure(temp, dataField2));

                        }
                    }

                    // Sensor binning factor was introduced with LVL 31
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        Size cSensorBinning = characteristics.get(CameraCharacteristics.SENSOR_INFO_BINNING_FACTOR);
                        if (cSensorBinning != null) {
                            // The int factors are widened to float and printed with two decimals,
                            // so a factor of 2 by 2 shows "2.00x2.00".
                            float cSensorBinningX = cSensorBinning.getWidth();
                            float cSensorBinningY = cSensorBinning.getHeight();
                            temp = camName + " - " + getResources().getString(R.string.itemCamera_SensorBinningFactor);
                            dataField2 = String.format(Locale.getDefault(),"%1$.2fx%2$.2f", cSensorBinningX, cSensorBinningY);
                            tabCameraList.add(new CustomDataStructure(temp, dataField2));
                        }
                    }

                    // Flash availability
                    Boolean cFlashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    // The flash row needs the availability key. The brightness row sits inside
                    // this block, so it also disappears when the key is missing.
                    if (cFlashAvailable != null) {
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_Flash);
                        dataField2 = cFlashAvailable ? getResources().getString(R.string.textSupported) : getResources().getString(R.string.textUnsupported);
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));

                        // Flashlight brightness was introduced on LVL 33
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            Integer cFlashDefaultLevel = characteristics.get(CameraCharacteristics.FLASH_INFO_STRENGTH_DEFAULT_LEVEL);
                            Integer cFlashMaximumLevel = characteristics.get(CameraCharacteristics.FLASH_INFO_STRENGTH_MAXIMUM_LEVEL);
                            // Brightness counts as supported only when both levels exist and the
                            // maximum is above 1. A maximum of 1, or either level missing, leads
                            // to the unsupported branch.
                            if ((cFlashDefaultLevel != null)  && (cFlashMaximumLevel != null) && (cFlashMaximumLevel > 1)) {
                                // Reads the torch's current level for this id. The value reads
                                // current/default/maximum after the supported word, for example
                                // "(1/1/5)". The call can throw CameraAccessException, which ends
                                // the loop through the outer catch.
                                Integer cTorchLevelInfo = cameraManager.getTorchStrengthLevel(cameraId);
                                temp = camName + " - " + getResources().getString(R.string.itemCamera_FlashBrightness);
                                dataField2 = String.format(Locale.getDefault(), "%1$s (%2$d/%3$d/%4$d)", getResources().getString(R.string.textSupported), cTorchLevelInfo, cFlashDefaultLevel, cFlashMaximumLevel);
                                tabCameraList.add(new CustomDataStructure(temp, dataField2));
                            } else {
                                temp = camName + " - " + getResources().getString(R.string.itemCamera_FlashBrightness);
                                // %2$s appears three times, so the single not-available argument
                                // fills all three slots.
                                dataField2 = String.format(Locale.getDefault(), "%1$s (%2$s/%2$s/%2$s)", getResources().getString(R.string.textUnsupported), getResources().getString(R.string.textNotAvailableShort));
                                tabCameraList.add(new CustomDataStructure(temp, dataField2));
                            }
                        }

                    }

                    // Max digital zoom
                    Float cMaxDigitalZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                    // A zoom of 1.0 or less leaves the row out.
                    if ((cMaxDigitalZoom != null) && (cMaxDigitalZoom > 1.0f)) {
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_MaxZoom);
                        // %,.2f gives two decimals and locale grouping, so 10.0 prints "10.00" and
                        // a value above a thousand gets a group separator.
                        dataField2 = String.format(Locale.getDefault(), "%1$,.2f", cMaxDigitalZoom);
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));

                    }

                    // AE modes
                    StringBuilder temp2 = new StringBuilder();
                    // Uses the temp2 declared just before, a fresh builder for the rest of this
                    // pass. Each later list clears it with setLength(0) before use.
                    int[] aeAvailableModes = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
                    // The non-empty check means at least one "; " has been appended, so the
                    // substring that drops the last two characters always has something to drop.
                    if ((aeAvailableModes != null) && (aeAvailableModes.length != 0)) {
                        for (int aeMode : aeAvailableModes) {
                            // Each mode is appended through its enum constant's text. An unlisted
                            // mode maps to null, which StringBuilder appends as the text "null".
                            temp2.append(aeModeFromInt(aeMode)).append("; ");
                        }
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_AeModes);
                        dataField2 = temp2.substring(0, temp2.length() - 2);
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));
                    }

                    // AE compensation step (only if compensation is supported)
                    Rational cAeStepSize = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
                    // isNaN and isZero filter out steps that cannot be shown as a compensation
                    // step; together with the null check they decide whether the row appears.
                    if ((cAeStepSize != null) && !cAeStepSize.isNaN() && !cAeStepSize.isZero()) {
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_AeCompSteps);
                        // The Rational prints in its numerator/denominator form, for example
                        // "1/3", followed by the EV text.
                        dataField2 = String.format(Locale.getDefault(), "%1$s %2$s", cAeStepSize, getResources().getString(R.string.textEv));
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));
                    }

                    // AE compensation range
                    Range<Integer> cAeCompRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                    if (cAeCompRange != null) {
                        int cAeCompRangeU = cAeCompRange.getUpper();
                        int cAeCompRangeL = cAeCompRange.getLower();
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_AeCompRange);
                        // The lower bound comes first. A range of -12 to 12 prints "-12-12" plus
                        // the EV text, and grouping applies to large values.
                        dataField2 = String.format(Locale.getDefault(), "%1$,d-%2$,d %3$s", cAeCompRangeL, cAeCompRangeU, getResources().getString(R.string.textEv));
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));
                    }

                    // AE anti banding modes
                    int[] aeAntiBandingModes = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_ANTIBANDING_MODES);
                    // Cleared because the AE modes list above left its text in the shared builder.
                    temp2.setLength(0);
                    if ((aeAntiBandingModes != null) && (aeAntiBandingModes.length != 0)) {
                        for (int value : aeAntiBandingModes) {
                            temp2.append(aeAbModeFromInt(value)).append("; ");
                        }
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_AeAntiBandModes);
                        dataField2 = temp2.substring(0, temp2.length() - 2);
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));
                    }

                    // AE target frames per second (fps) ranges
                    Range<Integer>[] cAeFps = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                    if (cAeFps != null) {
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_AeFpsRanges);
                        // All ranges go into one row: Arrays.toString wraps each range's own text
                        // in outer brackets and joins them with ", ", and the fps word follows.
                        dataField2 = String.format(Locale.getDefault(), "%1$s %2$s", Arrays.toString(cAeFps), getResources().getString(R.string.textFps));
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));
                    }

                    // Camera modes, only read from LVL 23 on
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Read only on API 23 and above; on older releases this row never appears.
                        int[] cAvailableModes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_MODES);
                        temp2.setLength(0);
                        if ((cAvailableModes != null) && (cAvailableModes.length != 0)) {
                            for (int mode : cAvailableModes) {
                                // Each value goes through geModeFromInt; a value it does not list
                                // appears as "null".
                                temp2.append(geModeFromInt(mode)).append("; ");
                            }
                            temp = camName + " - " + getResources().getString(R.string.itemCamera_CamModes);
                            dataField2 = temp2.substring(0, temp2.length() - 2);
                            tabCameraList.add(new CustomDataStructure(temp, dataField2));

                        }
                    }

                    // Scene modes
                    int[] cAvailableSceneModes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);
                    temp2.setLength(0);
                    if ((cAvailableSceneModes != null) && (cAvailableSceneModes.length != 0)) {
                        for (int mode : cAvailableSceneModes) {
                            // Scene modes also cover the device-specific block that
                            // sceneModeFromInt handles.
                            temp2.append(sceneModeFromInt(mode)).append("; ");
                        }
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_SceneModes);
                        dataField2 = temp2.substring(0, temp2.length() - 2);
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));
                    }

                    // Special effects
                    int[] cAvailableEffects = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS);
                    temp2.setLength(0);
                    if ((cAvailableEffects != null) && (cAvailableEffects.length != 0)) {
                        for (int effect : cAvailableEffects) {
                            // Effect values go through effectsFromInt and use the same join and
                            // trim as the mode lists.
                            temp2.append(effectsFromInt(effect)).append("; ");
                        }
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_AvailEffects);
                        dataField2 = temp2.substring(0, temp2.length() - 2);
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));
                    }

                    // White balance (AWB) modes
                    int[] cAwbAvailableModes = characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
                    temp2.setLength(0);
                    if ((cAwbAvailableModes != null) && (cAwbAvailableModes.length != 0)) {
                        for (int mode : cAwbAvailableModes) {
                            // AWB values go through whiteBalanceFromInt; the row is skipped when
                            // the array is null or empty.
                            temp2.append(whiteBalanceFromInt(mode)).append("; ");
                        }
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_AwbModes);
                        dataField2 = temp2.substring(0, temp2.length() - 2);
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));
                    }

                    // AF modes
                    int[] cAfAvailableModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
                    temp2.setLength(0);
                    if ((cAfAvailableModes != null) && (cAfAvailableModes.length != 0)) {
                        for (int mode : cAfAvailableModes) {
                            // AF values go through afModeFromInt and follow the same join and trim
                            // steps.
                            temp2.append(afModeFromInt(mode)).append("; ");
                        }
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_AfModes);
                        dataField2 = temp2.substring(0, temp2.length() - 2);
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));
                    }

                    // Sensor sensitivity range, also for exposure time range.
                    Range<Integer> cSensorISO = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                    if (cSensorISO != null) {
                        int cSensorISOU = cSensorISO.getUpper();
                        int cSensorISOL = cSensorISO.getLower();
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_IsoRange);
                        // Lower bound first, with grouping. For example, 100 to 3200 prints
                        // "100-3,200" plus the ISO text in an English locale.
                        dataField2 = String.format(Locale.getDefault(), "%1$,d-%2$,d %3$s", cSensorISOL, cSensorISOU, getResources().getString(R.string.textIso));
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));
                    }

                    Range<Long> cSensorET = characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
                    if (cSensorET != null) {
                        long cSensorETU = cSensorET.getUpper();
                        long cSensorETL = cSensorET.getLower();
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_EtRange);
                        // The bounds are longs in nanoseconds with grouping. For example, 100000
                        // and 1000000000 print "100,000-1,000,000,000" plus the nanoseconds text.
                        dataField2 = String.format(Locale.getDefault(), "%1$,d-%2$,d %3$s", cSensorETL, cSensorETU, getResources().getString(R.string.textNanoSeconds));
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));
                    }

                    // Color filter array arrangement
                    Integer cSensorCFArrangement = characteristics.get(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT);
                    if (cSensorCFArrangement != null) {
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_ColorFilterArr);
                        // The "%1$s" format only turns the enum constant, or null, into text.
                        dataField2 = String.format(Locale.getDefault(),"%1$s", cfArrangementFromInt(cSensorCFArrangement));
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));
                    }

                    // Lens hyperfocal distance
                    Float cLensHfd = characteristics.get(CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE);
                    if (cLensHfd != null) {
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_HfDistance);
                        // Printed with two decimals and no unit text.
                        dataField2 = String.format(Locale.getDefault(),"%1$.2f", cLensHfd);
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));
                    }

                    // Lens minimum focus distance
                    Float cLensMfd = characteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
                    if (cLensMfd != null) {
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_MfDistance);
                        // Same two-decimal format as the hyperfocal distance, also without a unit
                        // text.
                        dataField2 = String.format(Locale.getDefault(), "%1$.2f", cLensMfd);
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));
                    }

                    // Lens OIS modes
                    int[] cLensOisModes = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
                    temp2.setLength(0);
                    if ((cLensOisModes != null) && (cLensOisModes.length != 0)) {
                        for (int mode : cLensOisModes) {
                            // OIS values go through osModeFromInt, which knows only OFF and ON.
                            temp2.append(osModeFromInt(mode)).append("; ");
                        }
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_OsModes);
                        dataField2 = temp2.substring(0, temp2.length() - 2);
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));
                    }

                    // Aperture sizes as F-Number
                    float[] cApertures = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
                    temp2.setLength(0);
                    if ((cApertures != null) && (cApertures.length != 0)) {
                        for (float value : cApertures) {
                            // Each aperture becomes "f/" plus one decimal, so 1.8 gives "f/1.8".
                            // The last "; " is cut as in the other lists.
                            temp2.append(String.format(Locale.getDefault(), "f/%1$.1f; ", value));
                        }
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_AvailApertures);
                        dataField2 = temp2.substring(0, temp2.length() - 2);
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));
                    }

                    // Available focal lengths
                    float[] cFocalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                    temp2.setLength(0);
                    if ((cFocalLengths != null) && (cFocalLengths.length != 0)) {
                        for (float value : cFocalLengths) {
                            // Each focal length gets one decimal and the millimetre text, so 4.38
                            // shows as "4.4" followed by that text.
                            temp2.append(String.format(Locale.getDefault(),"%1$.1f %2$s; ", value, getResources().getString(R.string.textMilliMeters)));
                        }
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_AvailFocalLengths);
                        dataField2 = temp2.substring(0, temp2.length() - 2);
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));
                    }

                    // Face detection modes
                    int[] cAvailableFdModes = characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
                    temp2.setLength(0);
                    if ((cAvailableFdModes != null) && (cAvailableFdModes.length != 0)) {
                        for (int mode : cAvailableFdModes) {
                            // Face detection values go through fdModeFromInt; the row is left out
                            // when the array is null or empty.
                            temp2.append(fdModeFromInt(mode)).append("; ");
                        }
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_FdModes);
                        dataField2 = temp2.substring(0, temp2.length() - 2);
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));
                    }

                    // Video stabilization modes
                    int[] cAvailableVsModes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
                    temp2.setLength(0);
                    if ((cAvailableVsModes != null) && (cAvailableVsModes.length != 0)) {
                        for (int mode : cAvailableVsModes) {
                            // Stabilization values go through vsModeFromInt, which knows OFF, ON
                            // and preview stabilization.
                            temp2.append(vsModeFromInt(mode)).append("; ");
                        }
                        temp = camName + " - " + getResources().getString(R.string.itemCamera_VsModes);
                        dataField2 = temp2.substring(0, temp2.length() - 2);
                        tabCameraList.add(new CustomDataStructure(temp, dataField2));
                    }

                }
            }


        } catch (Exception e) {
            // Catches everything thrown by the camera calls, formatting or unboxing. The rows
            // gathered before the failure stay, followed by one row titled with the literal
            // "Camera Status Exception" and holding the exception's toString.
            temp = e.toString();
            tabCameraList.add(new CustomDataStructure("Camera Status Exception", temp));

        }

        // Never null: the list has at least one row, or more than one when cameras exist.
        return tabCameraList;
    }

    /**
     * Maps a scene-mode integer to Helpers.SceneMode: first the named constants, then a nested
     * switch for a block of device-specific values, and null for anything else. The CaptureRequest
     * constants are inherited from CameraMetadata, so both spellings name the same values.
     */
    public static Helpers.SceneMode sceneModeFromInt(int mode) {
        switch (mode) {
            case CameraMetadata.CONTROL_SCENE_MODE_DISABLED:
                return Helpers.SceneMode.DISABLED;
            case CameraMetadata.CONTROL_SCENE_MODE_FACE_PRIORITY:
                return Helpers.SceneMode.FACE_PRIORITY;
            case CameraMetadata.CONTROL_SCENE_MODE_ACTION:
                return Helpers.SceneMode.ACTION;
            case CameraMetadata.CONTROL_SCENE_MODE_PORTRAIT:
                return Helpers.SceneMode.PORTRAIT;
            case CameraMetadata.CONTROL_SCENE_MODE_LANDSCAPE:
                return Helpers.SceneMode.LANDSCAPE;
            case CameraMetadata.CONTROL_SCENE_MODE_NIGHT:
                return Helpers.SceneMode.NIGHT;
            case CaptureRequest.CONTROL_SCENE_MODE_NIGHT_PORTRAIT:
                return Helpers.SceneMode.NIGHT_PORTRAIT;
            case CameraMetadata.CONTROL_SCENE_MODE_THEATRE:
                return Helpers.SceneMode.THEATRE;
            case CameraMetadata.CONTROL_SCENE_MODE_BEACH:
                return Helpers.SceneMode.BEACH;
            case CameraMetadata.CONTROL_SCENE_MODE_SNOW:
                return Helpers.SceneMode.SNOW;
            case CameraMetadata.CONTROL_SCENE_MODE_SUNSET:
                return Helpers.SceneMode.SUNSET;
            case CaptureRequest.CONTROL_SCENE_MODE_STEADYPHOTO:
                return Helpers.SceneMode.STEADYPHOTO;
            case CameraMetadata.CONTROL_SCENE_MODE_FIREWORKS:
                return Helpers.SceneMode.FIREWORKS;
            case CameraMetadata.CONTROL_SCENE_MODE_SPORTS:
                return Helpers.SceneMode.SPORTS;
            case CaptureRequest.CONTROL_SCENE_MODE_PARTY:
                return Helpers.SceneMode.PARTY;
            case CaptureRequest.CONTROL_SCENE_MODE_CANDLELIGHT:
                return Helpers.SceneMode.CANDLELIGHT;
            case CaptureRequest.CONTROL_SCENE_MODE_BARCODE:
                return Helpers.SceneMode.BARCODE;
            case CaptureRequest.CONTROL_SCENE_MODE_HIGH_SPEED_VIDEO:
                return Helpers.SceneMode.HIGH_SPEED_VIDEO;
            case CameraMetadata.CONTROL_SCENE_MODE_HDR:
                return Helpers.SceneMode.HDR;
            // Matched by its literal value, and returns LOW_LIGHT.
            case 19:
                return Helpers.SceneMode.LOW_LIGHT;
            // Only reached when no named mode matched. Each value in the inner switch maps to its
            // own DEV_SPEC constant in ascending order, and any other value returns null.
            default:
                // Device specific states
                switch (mode) {
                    case 0x64:
                        return Helpers.SceneMode.DEV_SPEC_1;
                    case 0x65:
                        return Helpers.SceneMode.DEV_SPEC_2;
                    case 0x66:
                        return Helpers.SceneMode.DEV_SPEC_3;
                    case 0x67:
                        return Helpers.SceneMode.DEV_SPEC_4;
                    case 0x68:
                        return Helpers.SceneMode.DEV_SPEC_5;
                    case 0x69:
                        return Helpers.SceneMode.DEV_SPEC_6;
                    case 0x6A:
                        return Helpers.SceneMode.DEV_SPEC_7;
                    case 0x6B:
                        return Helpers.SceneMode.DEV_SPEC_8;
                    case 0x6C:
                        return Helpers.SceneMode.DEV_SPEC_9;
                    case 0x6D:
                        return Helpers.SceneMode.DEV_SPEC_10;
                    case 0x6E:
                        return Helpers.SceneMode.DEV_SPEC_11;
                    case 0x6F:
                        return Helpers.SceneMode.DEV_SPEC_12;
                    case 0x70:
                        return Helpers.SceneMode.DEV_SPEC_13;
                    case 0x71:
                        return Helpers.SceneMode.DEV_SPEC_14;
                    case 0x72:
                        return Helpers.SceneMode.DEV_SPEC_15;
                    case 0x73:
                        return Helpers.SceneMode.DEV_SPEC_16;
                    case 0x74:
                        return Helpers.SceneMode.DEV_SPEC_17;
                    case 0x75:
                        return Helpers.SceneMode.DEV_SPEC_18;
                    case 0x76:
                        return Helpers.SceneMode.DEV_SPEC_19;
                    case 0x77:
                        return Helpers.SceneMode.DEV_SPEC_20;
                    case 0x78:
                        return Helpers.SceneMode.DEV_SPEC_21;
                    case 0x79:
                        return Helpers.SceneMode.DEV_SPEC_22;
                    case 0x7A:
                        return Helpers.SceneMode.DEV_SPEC_23;
                    case 0x7B:
                        return Helpers.SceneMode.DEV_SPEC_24;
                    case 0x7C:
                        return Helpers.SceneMode.DEV_SPEC_25;
                    case 0x7D:
                        return Helpers.SceneMode.DEV_SPEC_26;
                    case 0x7E:
                        return Helpers.SceneMode.DEV_SPEC_27;
                    case 0x7F:
                        return Helpers.SceneMode.DEV_SPEC_28;
                    default:
                        return null;
                }
        }
    }

    /**
     * Maps an AWB mode to Helpers.WhiteBalance; any value not listed returns null.
     */
    public static Helpers.WhiteBalance whiteBalanceFromInt(int mode) {
        switch (mode) {
            case CameraMetadata.CONTROL_AWB_MODE_OFF:
                return Helpers.WhiteBalance.OFF;
            case CameraMetadata.CONTROL_AWB_MODE_AUTO:
                return Helpers.WhiteBalance.AUTO;
            case CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT:
                return Helpers.WhiteBalance.INCANDESCENT;
            case CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT:
                return Helpers.WhiteBalance.FLUORESCENT;
            case CameraMetadata.CONTROL_AWB_MODE_WARM_FLUORESCENT:
                return Helpers.WhiteBalance.WARM_FLUORESCENT;
            case CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT:
                return Helpers.WhiteBalance.DAYLIGHT;
            case CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT:
                return Helpers.WhiteBalance.CLOUDY_DAYLIGHT;
            case CameraMetadata.CONTROL_AWB_MODE_TWILIGHT:
                return Helpers.WhiteBalance.TWILIGHT;
            case CameraMetadata.CONTROL_AWB_MODE_SHADE:
                return Helpers.WhiteBalance.SHADE;
            default:
                return null;
        }
    }

    /**
     * Maps an AE mode to Helpers.AeMode, with null for any value the switch does not list.
     */
    public static Helpers.AeMode aeModeFromInt(int mode) {
        switch (mode) {
            case CameraMetadata.CONTROL_AE_MODE_OFF:
                return Helpers.AeMode.OFF;
            case CameraMetadata.CONTROL_AE_MODE_ON:
                return Helpers.AeMode.ON;
            case CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH:
                return Helpers.AeMode.ON_AUTO_FLASH;
            case CameraMetadata.CONTROL_AE_MODE_ON_ALWAYS_FLASH:
                return Helpers.AeMode.ON_ALWAYS_FLASH;
            case CameraMetadata.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE:
                return Helpers.AeMode.ON_AUTO_FLASH_REDEYE;
            case CameraMetadata.CONTROL_AE_MODE_ON_EXTERNAL_FLASH:
                return Helpers.AeMode.ON_EXTERNAL_FLASH;
            case CameraMetadata.CONTROL_AE_MODE_ON_LOW_LIGHT_BOOST_BRIGHTNESS_PRIORITY:
                return Helpers.AeMode.ON_LOW_LIGHT_BOOST_BRIGHTNESS_PRIORITY;
            default:
                return null;
        }
    }

    /**
     * Maps an anti-banding mode to Helpers.AeAbMode; the 50 and 60 Hz constants become ON_50HZ and
     * ON_60HZ.
     */
    public static Helpers.AeAbMode aeAbModeFromInt(int mode) {
        switch (mode) {
            case CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_OFF:
                return Helpers.AeAbMode.OFF;
            case CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_50HZ:
                return Helpers.AeAbMode.ON_50HZ;
            case CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_60HZ:
                return Helpers.AeAbMode.ON_60HZ;
            case CameraMetadata.CONTROL_AE_ANTIBANDING_MODE_AUTO:
                return Helpers.AeAbMode.AUTO;
            default:
                return null;
        }
    }

    /**
     * Maps an AF mode to Helpers.AfMode; the EDOF constant becomes EXTENDED_DOF, and unlisted
     * values return null.
     */
    public static Helpers.AfMode afModeFromInt(int mode) {
        switch (mode) {
            case CameraMetadata.CONTROL_AF_MODE_OFF:
                return Helpers.AfMode.OFF;
            case CameraMetadata.CONTROL_AF_MODE_AUTO:
                return Helpers.AfMode.AUTO;
            case CameraMetadata.CONTROL_AF_MODE_MACRO:
                return Helpers.AfMode.MACRO;
            case CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                return Helpers.AfMode.CONTINUOUS_VIDEO;
            case CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
                return Helpers.AfMode.CONTINUOUS_PICTURE;
            case CameraMetadata.CONTROL_AF_MODE_EDOF:
                return Helpers.AfMode.EXTENDED_DOF;
            default:
                return null;
        }
    }

    /**
     * Maps a CONTROL_MODE value to Helpers.GeMode; unlisted values return null.
     */
    public static Helpers.GeMode geModeFromInt(int mode) {
        switch (mode) {
            case CameraMetadata.CONTROL_MODE_OFF:
                return Helpers.GeMode.OFF;
            case CameraMetadata.CONTROL_MODE_AUTO:
                return Helpers.GeMode.AUTO;
            case CameraMetadata.CONTROL_MODE_OFF_KEEP_STATE:
                return Helpers.GeMode.OFF_KEEP_STATE;
            case CameraMetadata.CONTROL_MODE_USE_SCENE_MODE:
                return Helpers.GeMode.USE_SCENE_MODE;
            case CameraMetadata.CONTROL_MODE_USE_EXTENDED_SCENE_MODE:
                return Helpers.GeMode.USE_EXTENDED_SCENE_MODE;
            default:
                return null;
        }
    }

    /**
     * Maps an OIS mode to Helpers.OsMode; only OFF and ON are recognised, and anything else
     * returns null.
     */
    public static Helpers.OsMode osModeFromInt(int mode) {
        switch (mode) {
            case CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_OFF:
                return Helpers.OsMode.OFF;
            case CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_ON:
                return Helpers.OsMode.ON;
            default:
                return null;
        }
    }

    /**
     * Maps a face-detect mode to Helpers.FdMode, with null for values other than OFF, SIMPLE and
     * FULL.
     */
    public static Helpers.FdMode fdModeFromInt(int mode) {
        switch (mode) {
            case CameraMetadata.STATISTICS_FACE_DETECT_MODE_OFF:
                return Helpers.FdMode.OFF;
            case CameraMetadata.STATISTICS_FACE_DETECT_MODE_SIMPLE:
                return Helpers.FdMode.SIMPLE;
            case CameraMetadata.STATISTICS_FACE_DETECT_MODE_FULL:
                return Helpers.FdMode.FULL;
            default:
                return null;
        }
    }

    /**
     * Maps a video stabilization mode to Helpers.VsMode, with null for values other than the three
     * listed.
     */
    public static Helpers.VsMode vsModeFromInt(int mode) {
        switch (mode) {
            case CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_OFF:
                return Helpers.VsMode.OFF;
            case CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON:
                return Helpers.VsMode.ON;
            case CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_PREVIEW_STABILIZATION:
                return Helpers.VsMode.PREVIEW_STABILIZATION;
            default:
                return null;
        }
    }

    /**
     * Maps an effect mode to Helpers.Effects; any effect not in the switch returns null.
     */
    public static Helpers.Effects effectsFromInt(int effect) {
        switch (effect) {
            case CameraMetadata.CONTROL_EFFECT_MODE_OFF:
                return Helpers.Effects.OFF;
            case CameraMetadata.CONTROL_EFFECT_MODE_MONO:
                return Helpers.Effects.MONO;
            case CameraMetadata.CONTROL_EFFECT_MODE_NEGATIVE:
                return Helpers.Effects.NEGATIVE;
            case CameraMetadata.CONTROL_EFFECT_MODE_SOLARIZE:
                return Helpers.Effects.SOLARIZE;
            case CameraMetadata.CONTROL_EFFECT_MODE_SEPIA:
                return Helpers.Effects.SEPIA;
            case CameraMetadata.CONTROL_EFFECT_MODE_POSTERIZE:
                return Helpers.Effects.POSTERIZE;
            case CameraMetadata.CONTROL_EFFECT_MODE_WHITEBOARD:
                return Helpers.Effects.WHITEBOARD;
            case CameraMetadata.CONTROL_EFFECT_MODE_BLACKBOARD:
                return Helpers.Effects.BLACKBOARD;
            case CameraMetadata.CONTROL_EFFECT_MODE_AQUA:
                return Helpers.Effects.AQUA;
            default:
                return null;
        }
    }

    /**
     * Maps a color filter arrangement to Helpers.ColorFilterArrangement; unlisted values return
     * null, which the caller prints as "null".
     */
    public static Helpers.ColorFilterArrangement cfArrangementFromInt(int cfa) {
        switch (cfa) {
            case CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_RGGB:
                return Helpers.ColorFilterArrangement.RGGB;
            case CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_MONO:
                return Helpers.ColorFilterArrangement.MONO;
            case CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_BGGR:
                return Helpers.ColorFilterArrangement.BGGR;
            case CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_RGB:
                return Helpers.ColorFilterArrangement.RGB;
            case CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_NIR:
                return Helpers.ColorFilterArrangement.NIR;
            case CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_GRBG:
                return Helpers.ColorFilterArrangement.GRBG;
            case CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_GBRG:
                return Helpers.ColorFilterArrangement.GBRG;
            default:
                return null;
        }
    }

    /**
     * Turns a hardware level into a localized label. The textUnknown default stays for any value
     * not in the switch, so the result is always a string, never null.
     */
    private String getHardwareLevel(int inInt) {
        String infoReturn = getResources().getString(R.string.textUnknown);

        switch (inInt) {
            case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                infoReturn = getResources().getString(R.string.itemCamera_HWLevelLegacy);
                break;
            case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                infoReturn = getResources().getString(R.string.itemCamera_HWLevelLimited);
                break;
            case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                infoReturn = getResources().getString(R.string.itemCamera_HWLevelFull);
                break;
            case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3:
                infoReturn = getResources().getString(R.string.itemCamera_HWLevelL3);
                break;
            case CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_EXTERNAL:
                infoReturn = getResources().getString(R.string.itemCamera_HWLevelExternal);
                break;
        }
        return infoReturn;
    }

    /**
     * Linear search that returns on the first match; an empty array returns false. The caller
     * checks for null before calling.
     */
    private boolean hasCapability(int[] cCaps, int compCap) {
        for (int value : cCaps) {
            if (value == compCap) {
                return true;
            }
        }
        return false;
    }

    /**
     * Serialises the current rows as one "title;content" line each. Helpers.sendData receives the
     * text, with the subject's whitespace turned into underscores.
     */
    private void sendData(String fileName, String fileExtension, String fileSubject) {
        StringBuilder text = new StringBuilder();
        for (CustomDataStructure listItem : adapter.listItems) {
            text.append(listItem.getTitle()).append(";").append(listItem.getContent()).append("\n");
        }
        // The regex replaces each whitespace character with an underscore, so a subject such as
        // "Camera Info" becomes "Camera_Info".
        Helpers.sendData(mContext, text, fileName, fileExtension, fileSubject.replaceAll("\\s", "_"));
    }

    /**
     * Builds the same text as sendData. Here Helpers.saveData returns an Intent that is launched
     * for a result, and the outcome arrives in saveDataActivityResultLauncher.
     */
    private void saveData(String fileName, String fileExtension, String fileSubject) {
        StringBuilder text = new StringBuilder();
        for (CustomDataStructure listItem : adapter.listItems) {
            text.append(listItem.getTitle()).append(";").append(listItem.getContent()).append("\n");
        }
        Intent saveDataIntent = Helpers.saveData(mContext, text, fileName, fileExtension, fileSubject.replaceAll("\\s", "_"));

        try {
            // If launching fails, for example when no activity handles the intent, the exception
            // is caught and a saving-error snackbar appears on the tabItem8 view.
            saveDataActivityResultLauncher.launch(saveDataIntent);
        } catch (Exception ex) {
            Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem8), null, getResources().getString(R.string.export_dialog_savingError), getResources().getInteger(R.integer.snackbar_duration_4000));
        }
    }

    /**
     * Registered as a field initialiser because registerForActivityResult must be called while the
     * fragment is being created, before it is started. Only RESULT_OK with a URI writes and
     * reports success, and RESULT_CANCELED reports cancellation; RESULT_OK without a URI, or any
     * other code, shows nothing.
     */
    ActivityResultLauncher<Intent> saveDataActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Intent data = result.getData();

                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // Both the result intent and its URI must be present before anything is
                        // written.
                        if (data != null && data.getData() != null) {
                            Uri uri = data.getData();

                            // The write receives the chosen URI plus the file name and extension
                            // resources; the snackbar after it reports success.
                            Helpers.writeFileToUri(mContext, uri, getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension));

                            Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem8), null, getResources().getString(R.string.export_dialog_savingOk), getResources().getInteger(R.integer.snackbar_duration_4000));
                        }
                    } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                        // The cancellation snackbar uses the same anchor view and duration as the
                        // other export messages.
                        Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem8), null, getResources().getString(R.string.export_dialog_savingCanceled), getResources().getInteger(R.integer.snackbar_duration_4000));
                    }
                }
            });

}
