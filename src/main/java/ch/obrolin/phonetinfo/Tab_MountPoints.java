/*
 * Lists each entry of /proc/mounts as an item in a fragment tab, showing device, filesystem type,
 * read/write status, mode option and, when StatFs reports blocks, total and available space. On
 * resume or pull-to-refresh a backgroundLoadList task calls getTabMountPointsList. That method
 * gets MountInfo records from ProcMountParser, splits each option string with
 * ProcMountOptionsParser and turns rw/ro into text through getfsStatus. onPostExecute hands the
 * list to the adapter and hides the loading and refresh indicators. The save and send menu actions
 * turn the adapter's current items into semicolon-separated lines, so they export whatever the
 * last finished load produced.
 */
package ch.obrolin.phonetinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Tab_MountPoints extends Fragment {

    // Data
    private Context mContext;
    /**
     * Created in onViewCreated, filled by onPostExecute and read by sendData and saveData through
     * listItems, so exports only see items from a completed load.
     */
    private CustomArrayAdapter adapter;
    private static final String TAG = "PhoNetInfo";

    // User interface elements
    private LoadingIndicator mLoadingIndicator;
    private SwipeRefreshLayout mSwipeContainer;
    /**
     * The delayed show is posted here in onPreExecute and cancelled in onPostExecute, so the
     * indicator appears only when a load lasts longer than loading_indicator_show_delay.
     */
    final private Handler handlerLoadingIndicator = new Handler();
    /**
     * Reads mLoadingIndicator when it runs, so it may only be posted after onViewCreated has
     * assigned that field.
     */
    final private Runnable delayedLoadingIndicatorShow = new Runnable() {
        public void run() {
            //show your view and loading indicator
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
    };

    // Save data builtin
    ActivityResultLauncher<Intent> saveDataActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Handles the screen launched by saveData; the launcher is registered during
                    // field initialization, before the fragment is created, as
                    // registerForActivityResult requires. On RESULT_OK with a Uri the export name
                    // and extension go to Helpers.writeFileToUri and a success snackbar follows.
                    // OK without a Uri shows nothing, and result codes other than OK and CANCELED
                    // are ignored.
                    Intent data = result.getData();
                    switch (result.getResultCode()) {
                        case Activity.RESULT_OK:
                            if (data != null && data.getData() != null) {
                                Helpers.writeFileToUri(mContext, data.getData(),
                                        getResources().getString(R.string.export_dialog_fileName),
                                        getResources().getString(R.string.export_dialog_fileExtension));
                                Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem10),
                                        null, getResources().getString(R.string.export_dialog_savingOk),
                                        getResources().getInteger(R.integer.snackbar_duration_4000));
                            }
                            break;
                        case Activity.RESULT_CANCELED:
                            Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem10),
                                    null, getResources().getString(R.string.export_dialog_savingCanceled),
                                    getResources().getInteger(R.integer.snackbar_duration_4000));
                            break;
                    }
                }
            });

    // Menu builtin
    private void setupMenu() {
        // Bound to the view lifecycle owner at RESUMED, so the actions react only while the view
        // is resumed and the provider goes away with the view. onCreateMenu adds no items; this
        // provider only reacts to the save and send ids.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                if (itemId == R.id.menu_action_save) {
                    saveData(getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension),
                            getResources().getString(R.string.tab_text_10));
                    return true;
                } else if (itemId == R.id.menu_action_send) {
                    sendData(getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension),
                            getResources().getString(R.string.tab_text_10));
                    return true;
                } else {
                    // Returning false leaves other ids to any other menu provider or the activity.
                    return false;
                }
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    // Lifecycle methods
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for the Helpers calls in sendData, saveData and the save result callback.
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.tab_mountpoints, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Called here rather than in onCreate because setupMenu needs getViewLifecycleOwner, which
        // exists only once the view has been created.
        setupMenu();

        // Pull down to refresh
        mSwipeContainer = view.findViewById(R.id.swipeContainer);
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each pull starts a new task independent of one started by onResume; whichever
                // finishes last sets the adapter data.
                new backgroundLoadList("THR:MountPoints").execute();
            }
        });

        // Swipe container color
        mSwipeContainer.setColorSchemeResources(R.color.md_theme_primary);
        mSwipeContainer.setProgressBackgroundColorSchemeResource(R.color.md_theme_onPrimary);

        // Loading indicator
        mLoadingIndicator = view.findViewById(R.id.loadingIndicator);
        // Starts hidden; only the delayed runnable makes it visible.
        mLoadingIndicator.setVisibility(View.GONE);

        // Set up list
        RecyclerView recyclerView = view.findViewById(R.id.tabMountPointsListView);
        // Starts empty and is filled when the first background load posts its result.
        recyclerView.setAdapter(adapter = new CustomArrayAdapter(getActivity(), new ArrayList<CustomDataStructure>()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new CustomVerticalSpaceListItem(getResources().getInteger(R.integer.listitem_vertical_space)));
    }

    // onResume method
    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes the list reflect mounts that changed while the tab was
        // away.
        new backgroundLoadList("THR:MountPoints").execute();
    }

    // onPause method
    @Override
    public void onPause() {
        super.onPause();
    }

    // onDestroyView method
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // Function for getting list
    private ArrayList<CustomDataStructure> getTabMountPointsList() {

        // ArrayList
        ArrayList<CustomDataStructure> itemList = new ArrayList<>();

        try {
            // ProcMountParser logs read failures and returns what it collected, so an unreadable
            // file ends in the not-available branch below, not the outer catch.
            List<MountInfo> mounts = ProcMountParser();

            if (!mounts.isEmpty()) {
                // Kept across iterations; the error item shows the last values determined
                String fsStatus = null;
                String fsMode = null;
                // A try per mount means a failing StatFs or format call only reduces that mount's
                // item to device, type and options instead of ending the whole list.
                for (MountInfo mount : mounts) {
                    try {
                        File f = new File(mount.mountpoint);
                        String mountPoint = f.getPath();

                        Map<String, String> mountOption = ProcMountOptionsParser(mount.options);

                        // rw is checked first, so options holding both flags count as read-write
                        // and neither gives code 0. Example: "rw,nosuid,mode=755" yields code 1
                        // and fsMode "755".
                        fsStatus = getfsStatus(
                                (mountOption.containsKey("rw") ? 1 :
                                        mountOption.containsKey("ro") ? 2 : 0
                                )
                        );
                        // A bare "mode" option with no value also maps to null here and shows the
                        // short not-available text.
                        if (mountOption.get("mode") == null)
                            fsMode = getResources().getString(R.string.textNotAvailableShort);
                        else fsMode = mountOption.get("mode");
                        // StatFs is built after the options are parsed, so if it throws for an
                        // unreadable mount point, the catch item shows this mount's status and mode.
                        StatFs stat = new StatFs(mountPoint);

                        // All three values are long, so blockSize times blockCount below is
                        // computed in long rather than int.
                        long blockSize = stat.getBlockSizeLong();
                        long freeBlocks = stat.getFreeBlocksLong();
                        long blockCount = stat.getBlockCountLong();

                        // Both counts zero means no usable size data, and skipping the size line
                        // avoids a 0/0 percentage. Example for the other branch: blockSize 4096,
                        // blockCount 1000, freeBlocks 250 give total FormatBytes(4096000),
                        // available FormatBytes(1024000) and 25.00%.
                        if (freeBlocks == 0 && blockCount == 0) {
                            // List item title
                            String itemTitle = String.format(Locale.getDefault(), "%1$s",
                                    mount.mountpoint);
                            // List item content
                            String itemContent = String.format(Locale.getDefault(), getResources().getString(R.string.itemMountPoints_FileSystem)+": %1$s\n" + getResources().getString(R.string.itemMountPoints_FileSystemOptions)+": %2$s/%3$s/%4$s",
                                    mount.device,
                                    mount.fs,
                                    fsStatus,
                                    fsMode
                            );
                            // Add list item
                            itemList.add(new CustomDataStructure(itemTitle, itemContent));

                        } else {
                            // List item title
                            String itemTitle = String.format(Locale.getDefault(), "%1$s",
                                    mount.mountpoint);
                            // List item content
                            String itemContent = String.format(Locale.getDefault(), getResources().getString(R.string.itemMountPoints_FileSystem)+": %1$s\n" + getResources().getString(R.string.itemMountPoints_FileSystemOptions)+": %2$s/%3$s/%4$s\n"+getResources().getString(R.string.itemMountPoints_TotalAvail)+": %5$s/%6$s (%7$.02f%%)",
                                    mount.device,
                                    mount.fs,
                                    fsStatus,
                                    fsMode,
                                    Helpers.FormatBytes(blockSize * blockCount),
                                    Helpers.FormatBytes(blockSize * freeBlocks),
                                    (float) freeBlocks * 100 / (float) blockCount
                            );
                            // Add list item
                            itemList.add(new CustomDataStructure(itemTitle, itemContent));
                        }
                    } catch (Exception e) {
                        // List item title
                        String itemTitle = String.format(Locale.getDefault(), "%1$s",
                                mount.mountpoint
                        );
                        // List item content
                        String itemContent = String.format(Locale.getDefault(), getResources().getString(R.string.itemMountPoints_FileSystem)+": %1$s\n" + getResources().getString(R.string.itemMountPoints_FileSystemOptions)+": %2$s/%3$s/%4$s",
                                mount.device,
                                mount.fs,
                                fsStatus,
                                fsMode
                        );
                        // Add list item
                        itemList.add(new CustomDataStructure(itemTitle, itemContent));
                    }
                }
            }
            else {
                // With no parsed mounts the list holds one item whose title reuses the
                // itemCamera_Status string.
                String itemTitle = getResources().getString(R.string.itemCamera_Status);
                String itemContent = getResources().getString(R.string.textNotAvailable);

                itemList.add(new CustomDataStructure(
                        itemTitle,
                        itemContent));
            }
        } catch (Exception e) {
            // Catches anything thrown outside the per-mount loop and shows the exception text as
            // the only item.
            String itemTitle = "Mountpoints Exception";
            String itemContent = e.toString();
            itemList.add(new CustomDataStructure(
                    itemTitle,
                    itemContent));
        }

        // Return list
        return itemList;
    }

    // MountInfo structure
    private static class MountInfo {
        /**
         * Holds one line of /proc/mounts, one field per space-separated column in file order.
         */
        public String device;
        public String mountpoint;
        public String fs;
        public String options;
        public int fs_freq;
        public int fs_passno;
    }

    // ProcMountOptionsParser method
    private Map<String, String> ProcMountOptionsParser(String mountOptions) {

        // Flags without '=' are stored with a null value so containsKey still finds them. The
        // limit of 2 keeps later '=' in the value, e.g. "a=b=c" gives key "a", value "b=c". A
        // repeated key keeps its last value.
        Map<String, String> options = new HashMap<String, String>();
        // Split options
        String[] optionsSplit = mountOptions.split(",");

        for (String option : optionsSplit) {

            // Split into key/value
            String[] item = option.split("=",2);
            int parts = item.length;

            if (parts == 0) {
                // nothing to store
            } else if (parts == 1) {
                options.put(item[0], null);
            } else {
                options.put(item[0], item[1]);
            }
        }
        return options;
    }

    // ProcMountParser method
    private List<MountInfo> ProcMountParser() {
        List<MountInfo> mounts = new ArrayList<>();

        try {
            // java.nio.file is only available from API 26, so older devices read the file with a
            // BufferedReader; both branches build the same records.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                List<String> lines = new ArrayList<>();
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(new FileInputStream("/proc/mounts"), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
                in.close();

                for (String l : lines) {
                    String[] parts = l.split(" ");
                    // Lines with fewer than six space-separated fields are skipped rather than
                    // failing.
                    if (parts.length < 6) continue;

                    MountInfo mountInfo = new MountInfo();
                    mountInfo.device = parts[0];
                    mountInfo.mountpoint = parts[1];
                    mountInfo.fs = parts[2];
                    mountInfo.options = parts[3];
                    // A non-numeric field throws NumberFormatException, which ends parsing in the
                    // catch below and keeps the mounts added so far.
                    mountInfo.fs_freq = Integer.parseInt(parts[4]);
                    mountInfo.fs_passno = Integer.parseInt(parts[5]);

                    mounts.add(mountInfo);
                }
            } else {

                for (String line : Files.readAllLines(Paths.get("/proc/mounts"), StandardCharsets.UTF_8)) {
                    String[] parts = line.split(" ");
                    if (parts.length < 6) continue;

                    MountInfo mountInfo = new MountInfo();
                    mountInfo.device = parts[0];
                    mountInfo.mountpoint = parts[1];
                    mountInfo.fs = parts[2];
                    mountInfo.options = parts[3];
                    mountInfo.fs_freq = Integer.parseInt(parts[4]);
                    mountInfo.fs_passno = Integer.parseInt(parts[5]);

                    mounts.add(mountInfo);
                }
            }
        } catch (Exception e) {
            // Failures are only logged; the caller gets the possibly partial list.
            Log.e(TAG, "ProcMountsParser (reading file). Tab_MountPoints.java: " + e);
        }
        return mounts;
    }

    // getfsStatus method
    private String getfsStatus(int status) {
        // The unknown text remains for any code other than 0, 1 or 2; this file only passes 0 to
        // 2.
        String result = getResources().getString(R.string.textUnknown);
        switch (status) {
            case 1:
                // rw =  (Read-Write)
                result = getResources().getString(R.string.textReadWrite);
                break;
            case 2:
                // ro =  (Read only)
                result = getResources().getString(R.string.textReadOnly);
                break;
            case 0:
                // ??? = (Not available)
                result = getResources().getString(R.string.textNotAvailableShort);
                break;
            default:
                break;
        }
        return result;
    }

    // background loading class
    private class backgroundLoadList extends Helpers_Threading.backgroundLoadListTask {

        public backgroundLoadList(String threadName) {
            super(threadName);
        }

        @Override
        public void onPreExecute() {
            // Show loading indicator
            handlerLoadingIndicator.removeCallbacks(delayedLoadingIndicatorShow);
            // Removing first keeps repeated loads from queueing several show callbacks; the delay
            // keeps quick loads from flashing the indicator.
            handlerLoadingIndicator.postDelayed(delayedLoadingIndicatorShow, getResources().getInteger(R.integer.loading_indicator_show_delay));
        }

        @Override
        public ArrayList<CustomDataStructure> doInBackground() {
            // Returns list
            return getTabMountPointsList();
        }

        @Override
        public void onPostExecute(final ArrayList<CustomDataStructure> result) {
            // add List data
            adapter.setData(result);
            // Redraws the whole list, since the new data replaces the old items without per-item
            // change tracking.
            adapter.notifyDataSetChanged();
            // Remove refresh indicators
            handlerLoadingIndicator.removeCallbacks(delayedLoadingIndicatorShow);
            // The pending show is removed before hiding, so a load that finishes inside the delay
            // never shows the indicator afterwards.
            mLoadingIndicator.setVisibility(View.GONE);
            // Ends the pull-to-refresh spinner; for loads started by onResume this has no visible
            // effect.
            mSwipeContainer.setRefreshing(false);
        }
    }

    // sendData method
    private void sendData(String fileName, String fileExtension, String customTabName) {
        final StringBuilder outputString = new StringBuilder();

        // Generate string
        for (CustomDataStructure item : adapter.listItems) {
            // Each item becomes one line "title;content" with content newlines turned into ';',
            // e.g. title "/data" and two content lines give "/data;line1;line2".
            outputString.append(item.getTitle());
            outputString.append(";");
            outputString.append(item.getContent().replaceAll("\\n",";"));
            outputString.append("\n");
        }

        // Whitespace in the tab name becomes underscores, e.g. "Mount Points" gives
        // "Mount_Points".
        Helpers.sendData(mContext, outputString, fileName, fileExtension, customTabName.replaceAll("\\s","_"));
    }

    // saveData method
    private void saveData(String fileName, String fileExtension, String customTabName) {
        final StringBuilder outputString = new StringBuilder();

        // Generate string
        for (CustomDataStructure item : adapter.listItems) {
            outputString.append(item.getTitle());
            outputString.append(";");
            outputString.append(item.getContent().replaceAll("\\n",";"));
            outputString.append("\n");
        }

        // Helpers.saveData returns the intent to launch; the outcome arrives in
        // saveDataActivityResultLauncher's callback.
        Intent intent = Helpers.saveData(mContext, outputString, fileName, fileExtension, customTabName.replaceAll("\\s","_"));

        try {
            // If launching throws, an error snackbar is shown instead of letting the exception
            // reach the menu handler.
            saveDataActivityResultLauncher.launch(intent);
        } catch (Exception e) {
            Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem10),
                    null, getResources().getString(R.string.export_dialog_savingError),
                    getResources().getInteger(R.integer.snackbar_duration_4000));
        }
    }

}
