/*
 * Builds and shows a list of memory and storage readings for a tab: system RAM figures from
 * ActivityManager, detail figures parsed from /proc/meminfo, sizes of the data partition and of
 * external volumes via StatFs, and the app's own heap from Runtime. Each resume and each
 * swipe-to-refresh starts a backgroundLoadList task. Its doInBackground calls getTabMemoryList,
 * and its onPostExecute puts the rows into the shared adapter and hides both the delayed loading
 * indicator and the refresh spinner. The adapter's rows also feed the save and send menu actions,
 * which flatten them to "title;content" lines; saving goes through a save-file activity whose
 * result callback writes the file and reports with a snackbar. mContext, set in onAttach, and the
 * views found in onViewCreated must exist before any of these paths run.
 */
package ch.obrolin.phonetinfo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

/**
 * Fragment for the memory tab; its fields hold the views and adapter set up in onViewCreated,
 * which every later load, save or send reuses.
 */
public class Tab_Memory extends Fragment {

    // region Constants
    private static final String TAG = "PhoNetInfo";
    // endregion

    // region Private variables, constants
    private Context mContext;
    /**
     * Refresh spinner; its listener starts a load, and onPostExecute stops it with
     * setRefreshing(false).
     */
    private SwipeRefreshLayout mSwipeContainer;
    /**
     * Made visible only by the delayed runnable posted in onPreExecute, so a quick load never
     * flashes it; hidden again in onPostExecute.
     */
    private LoadingIndicator mLoadingIndicator;
    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that constructs
     * the fragment; the delayed show and its cancelling must use this one instance so
     * removeCallbacks can find the pending runnable.
     */
    private final Handler handlerLoadingIndicator = new Handler();
    /**
     * Backs the RecyclerView; saveData and sendData read its listItems, so an export holds the
     * rows of the last completed load, or no rows before the first one finishes.
     */
    private CustomArrayAdapter adapter;
    // endregion

    // region needed Fragment methods
    @Override
    // will be called first
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for system services, external dirs and exports; getTabMemoryList dereferences it,
        // so a load assumes the fragment has been attached.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.tab_memory, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The provider registered here is bound to the view lifecycle owner in setupMenu, so it
        // must be set up after the view exists, as it is here.
        setupMenu();

        // Lookup the swipe container view
        mSwipeContainer = view.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A fresh task object is built for every refresh rather than reusing one.
                backgroundLoadList task = new backgroundLoadList("THR:Memory");
                task.execute();
            }
        });
        // Configure the refreshing colors
        mSwipeContainer.setColorSchemeResources(R.color.md_theme_primary);
        mSwipeContainer.setProgressBackgroundColorSchemeResource(R.color.md_theme_onPrimary);

        // loading indicator on startup
        mLoadingIndicator = view.findViewById(R.id.loadingIndicator);
        // Starts hidden; only delayedLoadingIndicatorShow makes it visible.
        mLoadingIndicator.setVisibility(View.GONE);

        RecyclerView TabMemoryListView = view.findViewById(R.id.tabMemoryListView);
        // Construct the data source
        ArrayList<CustomDataStructure> arrayOfSimCards = new ArrayList<>();
        // Create the adapter to convert the array to views
        // Attach the adapter to a RecyclerView
        adapter = new CustomArrayAdapter(getActivity(), arrayOfSimCards);
        // The backing list starts empty, so the view shows no rows until the first load's
        // onPostExecute calls setData.
        TabMemoryListView.setAdapter(adapter);
        TabMemoryListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Spacing between list items comes from an integer resource handed to
        // CustomVerticalSpaceListItem.
        TabMemoryListView.addItemDecoration(new CustomVerticalSpaceListItem(getResources().getInteger(R.integer.listitem_vertical_space)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume, not only on creation, means returning to the tab shows current
        // figures; the first resume after onViewCreated supplies the initial content.
        backgroundLoadList task = new backgroundLoadList("THR:Memory");
        task.execute();


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    // endregion

    // region Private methods
    private ArrayList<CustomDataStructure> getTabMemoryList() {
        // Rows are added in a fixed order: device RAM, /proc/meminfo details, data partition,
        // external volumes, app heap. Each section has its own try, so a failure keeps the rows
        // that section already added, adds one exception row in place of the rest, and lets later
        // sections continue.
        ArrayList<CustomDataStructure> tabMemoryList = new ArrayList<>();
        String title;
        String content;
        String advertisedString, memString;
        // Reused for the internal partition and for each accepted external volume.
        float availPercentage;

        // DEVICE RAM STATUS
        try {
            // normal memory info at an instant in time, shown in the same layout as in the ActivityManager.getMemoryInfo()
            // api doc: A memory infomation snapshot helps you understand the current memory status.
            // For example, you can understand how deep into the low memory state the system is and make decisions about what to keep
            // in memory.
            ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            // getMemoryInfo fills the passed object in place; all RAM rows below read this one
            // snapshot.
            activityManager.getMemoryInfo(memoryInfo);

            // advertisedMem exists only from API 34, so older devices get no advertised-size row
            // and the list is one row shorter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                title = getResources().getString(R.string.itemMemory_DeviceRam) + " - " + getResources().getString(R.string.itemMemory_TotalAdvert);
                advertisedString = Helpers.FormatBytes(memoryInfo.advertisedMem); // API34 needed
                tabMemoryList.add(new CustomDataStructure(title, advertisedString));
            }

            // - availMem
            //   The available memory on the system. This number should not be considered absolute:
            //   due to the nature of the kernel, a significant portion of this memory is
            //   actually in use and needed for the overall system to run well.
            // - totalMem
            //   Total amount of memory (RAM) we have available for running processes.
            title = getResources().getString(R.string.itemMemory_DeviceRam) + " - " + getResources().getString(R.string.itemMemory_TotalAvail);
            // Shows total/available and the available share, e.g. totalMem 8 GiB and availMem 2
            // GiB give 100 × 2 / 8 = 25.00. The float casts keep the division fractional, and %%
            // prints a literal percent sign.
            memString = String.format(Locale.getDefault(), "%1$s/%2$s (%3$.02f%%)",
                    Helpers.FormatBytes(memoryInfo.totalMem),
                    Helpers.FormatBytes(memoryInfo.availMem),
                    100.f * (float) memoryInfo.availMem / (float) memoryInfo.totalMem);
            // Comes after the optional advertised row, so its position in the list shifts by one
            // on API 34 and up.
            tabMemoryList.add(new CustomDataStructure(title, memString));

            // - threshold
            //   The threshold of availMem at which we consider memory to be low and start killing
            //   background services and other non-extraneous processes
            //   To get an estimation of available memory using lower system-defined threshold, you can compute the following:
            //   availMem = availMem - threshold + lowMemory
            //   Results obtained using this formula and corresponds to the memory remaining before processes
            //   start being killed due to low memory.
            //   api doc: memoryInfo.lowMemory defines a Boolean whether the device is considered to be in a low memory state.
            title = getResources().getString(R.string.itemMemory_DeviceRam) + " - " + getResources().getString(R.string.itemMemory_LowMemory);
            // Only the threshold is shown; the lowMemory flag is not read.
            memString = Helpers.FormatBytes(memoryInfo.threshold);
            tabMemoryList.add(new CustomDataStructure(title, memString));

            // Device Ram Details, parsed from /proc/meminfo
            //----------------
            Map<String, Long> ProcMeminfoMap = ProcMeminfoParser();
            // An empty map means /proc/meminfo could not be read or held no parsable line. All ten
            // detail rows are then skipped rather than shown as unavailable.
            if (!ProcMeminfoMap.isEmpty()) {
                String[] ProcMeminfoStringKeys;
                Long[] ProcMeminfoLong;

                // - Buffers, Cached, Shmem
                ProcMeminfoStringKeys = new String[]{"Buffers", "Cached", "Shmem"};
                // Map.get returns null for a key the kernel does not report, and the format below
                // turns that slot into the short not-available string instead of a number.
                ProcMeminfoLong = new Long[]{
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[0]),
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[1]),
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[2])
                };
                title = getResources().getString(R.string.itemMemory_DeviceRam) + " - " + getResources().getString(R.string.itemMemory_DeviceRamDet01);
                // Each slot falls back on its own, so a missing Shmem still shows the Buffers and
                // Cached values, with only the third slot replaced by the short not-available
                // string.
                memString = String.format(Locale.getDefault(), "%1$s/%2$s/%3$s",
                        (ProcMeminfoLong[0] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[0]) : getResources().getString(R.string.textNotAvailableShort),
                        (ProcMeminfoLong[1] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[1]) : getResources().getString(R.string.textNotAvailableShort),
                        (ProcMeminfoLong[2] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[2]) : getResources().getString(R.string.textNotAvailableShort));
                tabMemoryList.add(new CustomDataStructure(title, memString));


                // - SwapTotal, SwapFree - swapcached part of Cached
                ProcMeminfoStringKeys = new String[]{"SwapTotal", "SwapFree", "SwapCached"};
                // Same pattern for swap: total, free and cached, each falling back separately.
                ProcMeminfoLong = new Long[]{
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[0]),
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[1]),
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[2])
                };
                title = getResources().getString(R.string.itemMemory_DeviceRam) + " - " + getResources().getString(R.string.itemMemory_DeviceRamDet02);
                memString = String.format(Locale.getDefault(), "%1$s/%2$s/%3$s",
                        (ProcMeminfoLong[0] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[0]) : getResources().getString(R.string.textNotAvailableShort),
                        (ProcMeminfoLong[1] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[1]) : getResources().getString(R.string.textNotAvailableShort),
                        (ProcMeminfoLong[2] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[2]) : getResources().getString(R.string.textNotAvailableShort));
                tabMemoryList.add(new CustomDataStructure(title, memString));

                // - Slab (In-kernel data structures cache) = SReclaimable (Part of Slab, that might be reclaimed, such as caches) +
                //   SUnreclaim (Part of Slab, that cannot be reclaimed on memory pressure)
                ProcMeminfoStringKeys = new String[]{"Slab", "SReclaimable", "SUnreclaim"};
                // Slab comes first, followed by its two parts, SReclaimable and SUnreclaim.
                ProcMeminfoLong = new Long[]{
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[0]),
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[1]),
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[2])
                };
                title = getResources().getString(R.string.itemMemory_DeviceRam) + " - " + getResources().getString(R.string.itemMemory_DeviceRamDet03);
                memString = String.format(Locale.getDefault(), "%1$s/%2$s/%3$s",
                        (ProcMeminfoLong[0] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[0]) : getResources().getString(R.string.textNotAvailableShort),
                        (ProcMeminfoLong[1] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[1]) : getResources().getString(R.string.textNotAvailableShort),
                        (ProcMeminfoLong[2] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[2]) : getResources().getString(R.string.textNotAvailableShort));
                tabMemoryList.add(new CustomDataStructure(title, memString));

                // - KernelStack (kernel stack memory allocations), PageTables (memory used to map between virtual and physical memory addresses)
                ProcMeminfoStringKeys = new String[]{"KernelStack", "PageTables"};
                // Two-key groups use a two-slot array and a two-placeholder format. Array length
                // and placeholders must stay matched, because a missing argument makes
                // String.format throw, and the catch would then replace all remaining rows of this
                // section with one exception row.
                ProcMeminfoLong = new Long[]{
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[0]),
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[1])
                };
                title = getResources().getString(R.string.itemMemory_DeviceRam) + " - " + getResources().getString(R.string.itemMemory_DeviceRamDet04);
                memString = String.format(Locale.getDefault(), "%1$s/%2$s",
                        (ProcMeminfoLong[0] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[0]) : getResources().getString(R.string.textNotAvailableShort),
                        (ProcMeminfoLong[1] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[1]) : getResources().getString(R.string.textNotAvailableShort));
                tabMemoryList.add(new CustomDataStructure(title, memString));

                // - VmallocTotal, VmallocUsed, VmallocChunk
                ProcMeminfoStringKeys = new String[]{"VmallocTotal", "VmallocUsed", "VmallocChunk"};
                // Three-slot group again, formatted like Buffers/Cached/Shmem.
                ProcMeminfoLong = new Long[]{
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[0]),
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[1]),
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[2])
                };
                title = getResources().getString(R.string.itemMemory_DeviceRam) + " - " + getResources().getString(R.string.itemMemory_DeviceRamDet05);
                memString = String.format(Locale.getDefault(), "%1$s/%2$s/%3$s",
                        (ProcMeminfoLong[0] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[0]) : getResources().getString(R.string.textNotAvailableShort),
                        (ProcMeminfoLong[1] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[1]) : getResources().getString(R.string.textNotAvailableShort),
                        (ProcMeminfoLong[2] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[2]) : getResources().getString(R.string.textNotAvailableShort));
                tabMemoryList.add(new CustomDataStructure(title, memString));

                // - CmaTotal, CmaFree (Contiguous Memory Allocator) used to satisfy requests for physically contiguous memory blocks with minimum wastage.
                ProcMeminfoStringKeys = new String[]{"CmaTotal", "CmaFree"};
                // Two-slot group; on a kernel without these keys both slots show the short
                // not-available string.
                ProcMeminfoLong = new Long[]{
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[0]),
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[1])
                };
                title = getResources().getString(R.string.itemMemory_DeviceRam) + " - " + getResources().getString(R.string.itemMemory_DeviceRamDet06);
                memString = String.format(Locale.getDefault(), "%1$s/%2$s",
                        (ProcMeminfoLong[0] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[0]) : getResources().getString(R.string.textNotAvailableShort),
                        (ProcMeminfoLong[1] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[1]) : getResources().getString(R.string.textNotAvailableShort));
                tabMemoryList.add(new CustomDataStructure(title, memString));

                // - Active, Inactive (memory that has been used more recently and usually not reclaimed unless absolutely necessary)
                ProcMeminfoStringKeys = new String[]{"Active", "Inactive"};
                // Two-slot group built like the KernelStack/PageTables row.
                ProcMeminfoLong = new Long[]{
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[0]),
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[1])
                };
                title = getResources().getString(R.string.itemMemory_DeviceRam) + " - " + getResources().getString(R.string.itemMemory_DeviceRamDet07);
                memString = String.format(Locale.getDefault(), "%1$s/%2$s",
                        (ProcMeminfoLong[0] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[0]) : getResources().getString(R.string.textNotAvailableShort),
                        (ProcMeminfoLong[1] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[1]) : getResources().getString(R.string.textNotAvailableShort));
                tabMemoryList.add(new CustomDataStructure(title, memString));

                // - Active(anon), Inactive(anon) (anonymous [swapable] memory has recently been accessed and thus not reclaimed unless absolutely necessary)
                ProcMeminfoStringKeys = new String[]{"Active(anon)", "Inactive(anon)"};
                // Keys include the parentheses exactly as /proc/meminfo writes them;
                // ProcMeminfoParser keeps everything before the colon as the key, so they match.
                ProcMeminfoLong = new Long[]{
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[0]),
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[1])
                };
                title = getResources().getString(R.string.itemMemory_DeviceRam) + " - " + getResources().getString(R.string.itemMemory_DeviceRamDet08);
                memString = String.format(Locale.getDefault(), "%1$s/%2$s",
                        (ProcMeminfoLong[0] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[0]) : getResources().getString(R.string.textNotAvailableShort),
                        (ProcMeminfoLong[1] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[1]) : getResources().getString(R.string.textNotAvailableShort));
                tabMemoryList.add(new CustomDataStructure(title, memString));

                // - Active(file), Inactive(file) (file-backed memory has recently been accessed and thus not reclaimed unless absolutely necessary)
                ProcMeminfoStringKeys = new String[]{"Active(file)", "Inactive(file)"};
                // File-backed counterpart of the anon row just above, formatted the same way.
                ProcMeminfoLong = new Long[]{
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[0]),
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[1])
                };
                title = getResources().getString(R.string.itemMemory_DeviceRam) + " - " + getResources().getString(R.string.itemMemory_DeviceRamDet09);
                memString = String.format(Locale.getDefault(), "%1$s/%2$s",
                        (ProcMeminfoLong[0] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[0]) : getResources().getString(R.string.textNotAvailableShort),
                        (ProcMeminfoLong[1] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[1]) : getResources().getString(R.string.textNotAvailableShort));
                tabMemoryList.add(new CustomDataStructure(title, memString));

                // - CommitLimit (limit for memory allocations with vm.overcommit_memory = 2), Committed_AS
                ProcMeminfoStringKeys = new String[]{"CommitLimit", "Committed_AS"};
                // Last detail row; after it the detail block ends and only the storage and app
                // sections remain.
                ProcMeminfoLong = new Long[]{
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[0]),
                        ProcMeminfoMap.get(ProcMeminfoStringKeys[1])
                };
                title = getResources().getString(R.string.itemMemory_DeviceRam) + " - " + getResources().getString(R.string.itemMemory_DeviceRamDet10);
                memString = String.format(Locale.getDefault(), "%1$s/%2$s",
                        (ProcMeminfoLong[0] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[0]) : getResources().getString(R.string.textNotAvailableShort),
                        (ProcMeminfoLong[1] != null) ?
                                Helpers.FormatBytes(ProcMeminfoLong[1]) : getResources().getString(R.string.textNotAvailableShort));
                tabMemoryList.add(new CustomDataStructure(title, memString));


            }

        } catch (Exception e)
        {
            String exception = e.toString();
            // The title is a fixed English string, not a resource, and the content is the
            // exception's toString, its class name and message.
            tabMemoryList.add(new CustomDataStructure("Memory Status I Exception", exception));
        }

        // INTERNAL MASS STORAGE STATUS
        try {
            // total & free & usable space on the DEVICE partition - not sd card
            String path = Environment.getDataDirectory().getPath(); // -> /data
            // StatFs on the data directory measures the partition holding app data; an unusable
            // path makes the constructor throw IllegalArgumentException, which the catch below
            // turns into an exception row.
            StatFs statFs = new StatFs(path);
            long blockSize = statFs.getBlockSizeLong();
            long blockAvail = statFs.getAvailableBlocksLong();
            long blockTotal = statFs.getBlockCountLong();
            // Share from block counts, e.g. 250,000 available of 1,000,000 blocks gives 25.00.
            availPercentage = 100.f * (float) blockAvail / (float) blockTotal;

            title = getResources().getString(R.string.itemMemory_IntMassStorage) + " - " + getResources().getString(R.string.itemMemory_TotalAvail);
            // Bytes are block count times block size, e.g. 1,000,000 blocks of 4096 bytes give
            // 4,096,000,000 bytes total; both factors are long, so the product does not overflow
            // int.
            memString = String.format(Locale.getDefault(), "%1$s/%2$s (%3$.02f%%)",
                    Helpers.FormatBytes(blockTotal * blockSize),
                    Helpers.FormatBytes(blockAvail * blockSize),
                    availPercentage);
            tabMemoryList.add(new CustomDataStructure(title, memString));
        } catch (Exception e)
        {
            String exception = e.toString();
            // Separate label from the RAM section, so the row shows which section failed.
            tabMemoryList.add(new CustomDataStructure("Memory Status II Exception", exception));
        }

        // EXTERNAL MASS STORAGE STATUS
        try {
            // total & free & usable space on the EXTERNAL partition(s) on a sd card
            File[] sdCard = mContext.getExternalFilesDirs(null);
            // getExternalFilesDirs returns one entry per shared-storage volume; the not-available
            // row is added only when the whole array is null.
            if (sdCard != null) {
                for (File f : sdCard) {
                    // Only volumes that are not emulated, or that are removable, get a row. If
                    // every entry is emulated and fixed, no external storage row is added at all,
                    // not even the "not available" one. A volume that is not mounted comes as null
                    // and is skipped.
                    if (f != null && (!Environment.isExternalStorageEmulated(f) || Environment.isExternalStorageRemovable(f)))
                    {
                        String sdPath = f.getPath();
                        // Each accepted volume gets its own row with the same title, so two
                        // accepted volumes give two rows titled alike, in the order the array
                        // lists them.
                        StatFs statSDFs = new StatFs(sdPath);
                        long blockSDSize = statSDFs.getBlockSizeLong();
                        long blockSDAvail = statSDFs.getAvailableBlocksLong();
                        long blockSDTotal = statSDFs.getBlockCountLong();
                        // Same block arithmetic as the internal partition, per volume.
                        availPercentage = 100.f * (float) blockSDAvail / (float) blockSDTotal;

                        title = getResources().getString(R.string.itemMemory_ExtMassStorage) + " - " + getResources().getString(R.string.itemMemory_TotalAvail);
                        memString = String.format(Locale.getDefault(), "%1$s/%2$s (%3$.02f%%)",
                                Helpers.FormatBytes(blockSDTotal * blockSDSize),
                                Helpers.FormatBytes(blockSDAvail * blockSDSize),
                                availPercentage);
                        tabMemoryList.add(new CustomDataStructure(title, memString));
                    }
                }
            } else
            {
                // Title without the total/available suffix, paired with the long not-available
                // string.
                title = getResources().getString(R.string.itemMemory_ExtMassStorage);
                content = getResources().getString(R.string.textNotAvailable);
                tabMemoryList.add(new CustomDataStructure(title, content));
            }
        } catch (Exception e)
        {
            String exception = e.toString();
            tabMemoryList.add(new CustomDataStructure("Memory Status III Exception", exception));
        }

        // APP STATUS
        try {
            // app info at an instance in time
            Runtime runtime = Runtime.getRuntime();
            title = getResources().getString(R.string.itemMemory_AppTotalAvailMax);
            // Four values: heap currently reserved by the runtime, its free part, free as a share
            // of reserved, and the most the heap may grow to. For example, 32 MiB reserved with 8
            // MiB free gives 25.00.
            memString = String.format(Locale.getDefault(), "%1$s/%2$s (%3$.02f%%)/%4$s",
                    Helpers.FormatBytes(runtime.totalMemory()),
                    Helpers.FormatBytes(runtime.freeMemory()),
                    (100.f * (float) runtime.freeMemory() / (float) runtime.totalMemory()),
                    Helpers.FormatBytes(runtime.maxMemory()));
            tabMemoryList.add(new CustomDataStructure(title, memString));
        } catch (Exception e)
        {
            String exception = e.toString();
            tabMemoryList.add(new CustomDataStructure("Memory Status IV Exception", exception));
        }

        // The result is never null; at worst it holds only exception rows.
        return tabMemoryList;
    }

    /**
     * Returns a map from /proc/meminfo key to value in bytes. A failure to read the file is logged
     * and leaves the map empty, which getTabMemoryList checks with isEmpty.
     */
    private Map<String, Long> ProcMeminfoParser() {
        // parses "key: value kB" lines of /proc/meminfo into bytes
        Map<String, Long> map = new HashMap<>();
        int index;
        String key,mem;
        try {
            // Below API 26 java.nio.file is not available, so the file is read line by line into a
            // list first; from API 26 Files.readAllLines does the same in one call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                List<String> MemInfo = new ArrayList<>();
                BufferedReader brMemInfo = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo"), StandardCharsets.UTF_8));
                String MemInfoLine;
                while ((MemInfoLine = brMemInfo.readLine()) != null) {
                    MemInfo.add(MemInfoLine);
                }
                brMemInfo.close();
                for (String line : MemInfo) {
                    // Lines without a colon carry no key and are skipped.
                    index = line.indexOf(':');
                    if (index == -1) {
                        continue;
                    }

                    // E.g. "MemTotal:     3800000 kB" splits into key "MemTotal" and value "
                    // 3800000 kB".
                    key = line.substring(0, index);
                    mem = line.substring(index + 1);

                    try {
                        // Stripping every non-digit leaves "3800000", and times 1024 turns kB into
                        // bytes, giving 3,891,200,000. A value with no digits leaves an empty
                        // string, Long.parseLong throws, and only that line is logged and skipped.
                        // put lets a repeated key keep its last value.
                        map.put(key, Long.parseLong(mem.replaceAll("[^0-9]", "")) * 1024L);
                    } catch (Exception e) {
                        Log.e(TAG, "ProcMeminfoParser (put HashMap). Tab_Memory.java: " + e);
                    }
                }
            } else {
                // readAllLines loads the whole file before any line is parsed, so a read failure
                // leaves the map empty.
                for (String line : Files.readAllLines(Paths.get("/proc/meminfo"), StandardCharsets.UTF_8)) {
                    index = line.indexOf(':');
                    if (index == -1) {
                        continue;
                    }

                    key = line.substring(0, index);
                    mem = line.substring(index + 1);

                    try {
                        // putIfAbsent keeps the first value for a repeated key, unlike put in the
                        // older branch.
                        map.putIfAbsent(key, Long.parseLong(mem.replaceAll("[^0-9]", "")) * 1024L);
                    } catch (Exception e) {
                        Log.e(TAG, "ProcMeminfoParser (put HashMap). Tab_Memory.java: " + e);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "ProcMeminfoParser (reading file). Tab_Memory.java: " + e);
        }

        // Callers use get on the result, so a key missing from a partial map becomes a
        // not-available slot rather than an error.
        return map;
    }

    private void setupMenu() {
        // onCreateMenu adds no items; onMenuItemSelected only reacts to the save and send ids when
        // they are present in the menu.
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Add menu items here
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Handle the menu selection
                int id = menuItem.getItemId();
                // Both actions pass the same file name, extension and tab title resources.
                // Returning true marks the item as handled; false lets other providers handle ids
                // this tab does not know.
                if (id == R.id.menu_action_save) {
                    saveData(getResources().getString(R.string.export_dialog_fileName),
                            getResources().getString(R.string.export_dialog_fileExtension),
                            getResources().getString(R.string.tab_text_9));
                    return true;
                } else if (id == R.id.menu_action_send) {
                    sendData(getResources().getString(R.string.export_dialog_fileName),
                            getResources().getString(R.string.export_dialog_fileExtension),
                            getResources().getString(R.string.tab_text_9));
                    return true;
                }
                return false;
            }
        };
        // Bound to the view lifecycle owner at RESUMED, so the provider is active only while the
        // view is resumed and is removed when the view is destroyed.
        this.requireActivity().addMenuProvider(menuProvider, this.getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    private void sendData(String filename, String extension, String tabTitle) {
        // should be run in worker thread -> IO ?
        StringBuilder stringBuilder = new StringBuilder();

        // Each current row becomes "title;content" plus a newline, e.g. a row titled A with
        // content B gives "A;B".
        for (CustomDataStructure customDataStructure : adapter.listItems) {
            stringBuilder.append(customDataStructure.getTitle()).append(";").append(customDataStructure.getContent()).append("\n");
        }

        // Every whitespace character in the tab title becomes an underscore, e.g. "Memory info"
        // becomes "Memory_info".
        Helpers.sendData(mContext, stringBuilder,filename, extension, tabTitle.replaceAll("\\s", "_"));
    }

    private void saveData(String filename, String extension, String tabTitle) {
        // getting new file from user with "save as" dialog ->
        //   - receiving data
        //   - writting data to file

        // should be run in worker thread -> IO ?
        StringBuilder stringBuilder = new StringBuilder();

        for (CustomDataStructure customDataStructure : adapter.listItems) {
            // Same flattening as in sendData, so saved and sent text match for the same rows.
            stringBuilder.append(customDataStructure.getTitle()).append(";").append(customDataStructure.getContent()).append("\n");
        }

        // Helpers.saveData receives the collected text and returns the intent for the save dialog;
        // the launcher opens it, and the result callback performs the write.
        Intent saveFileIntent = Helpers.saveData(mContext, stringBuilder, filename, extension, tabTitle.replaceAll("\\s", "_"));

        // going out of Phonetinfo for the save file intent dialog
        try {
            // If launching throws, for example ActivityNotFoundException when no activity handles
            // the intent, a snackbar anchored at R.id.tabItem9 reports the error instead.
            saveDataActivityResultLauncher.launch(saveFileIntent);

        } catch (Exception e)
        {
            // toast: something went wrong
            Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem9), null,
                    getResources().getString(R.string.export_dialog_savingError),
                    getResources().getInteger(R.integer.snackbar_duration_4000));
        }
    }

    /**
     * Posted with a delay in onPreExecute and removed in onPostExecute, so it runs only if a load
     * takes longer than the delay resource.
     */
    private final Runnable delayedLoadingIndicatorShow = new Runnable() {
        @Override
        public void run() {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
    };
    // endregion

    // region Private nested classes
    private class backgroundLoadList extends Helpers_Threading.backgroundLoadListTask {
        // nested class constructor
        public backgroundLoadList(String text) {
            super(text);
        }

        @Override
        public void onPreExecute() {
            // Removing before posting keeps at most one pending show when loads start back to
            // back.
            handlerLoadingIndicator.removeCallbacks(delayedLoadingIndicatorShow);
            // The delay, in milliseconds, comes from an integer resource.
            handlerLoadingIndicator.postDelayed(delayedLoadingIndicatorShow, getResources().getInteger(R.integer.loading_indicator_show_delay));
        }

        @Override
        public ArrayList<CustomDataStructure> doInBackground() {
            // Builds the rows; getTabMemoryList reads resources and mContext, so the fragment must
            // still be attached when this runs.
            return getTabMemoryList();
        }

        @Override
        public void onPostExecute(ArrayList<CustomDataStructure> array) {
            // setData replaces the rows, and notifyDataSetChanged redraws the whole list.
            adapter.setData(array);
            adapter.notifyDataSetChanged();
            // Cancelling the pending show first stops a still-queued runnable from making the
            // indicator visible after the list has arrived.
            handlerLoadingIndicator.removeCallbacks(delayedLoadingIndicatorShow);
            mLoadingIndicator.setVisibility(View.GONE);
            // Stops the swipe spinner; the call is made after every load, including loads started
            // from onResume.
            mSwipeContainer.setRefreshing(false);
        }
    }
    // endregion

    // region Activity Result Contracts & Launcher
    ActivityResultLauncher<Intent> saveDataActivityResultLauncher
            = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // The launcher is registered in a field initializer, so registration happens while
                // the fragment is constructed, before it is created, as registerForActivityResult
                // requires.
                @Override
                public void onActivityResult(ActivityResult result) {
                    Intent receivingIntent = result.getData();
                    // Only RESULT_OK with a non-null data Uri writes the file; RESULT_OK without a
                    // Uri, and result codes other than OK and CANCELED, show nothing.
                    switch (result.getResultCode()) {
                        case Activity.RESULT_OK:
                            if (receivingIntent != null) {
                                if (receivingIntent.getData() != null) {
                                    // Receives the chosen Uri plus the file name and extension,
                                    // not the text; the text was handed over earlier through
                                    // Helpers.saveData.
                                    Helpers.writeFileToUri(
                                            mContext,
                                            receivingIntent.getData(),
                                            getResources().getString(R.string.export_dialog_fileName),
                                            getResources().getString(R.string.export_dialog_fileExtension));

                                    // toast: saving was completed successfully
                                    Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem9), null,
                                            getResources().getString(R.string.export_dialog_savingOk),
                                            getResources().getInteger(R.integer.snackbar_duration_4000));
                                }
                            }
                            break;
                        // Backing out of the save dialog arrives here and shows the cancelled
                        // message.
                        case Activity.RESULT_CANCELED:
                            // info: saving a message to the selected empty text file was cancelled
                            Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem9), null,
                                    getResources().getString(R.string.export_dialog_savingCanceled),
                                    getResources().getInteger(R.integer.snackbar_duration_4000));
                            break;
                    }
                }
            }
    );
    // endregion
}
