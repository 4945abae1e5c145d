/*
 * Shows a list of processor facts as title/value rows: the SoC model and maker on newer platforms,
 * the core count, one row per core with current, minimum and maximum frequency and governor, the
 * supported 32 and 64 bit ABIs, and the raw /proc/cpuinfo text. A one-shot loader rebuilds the
 * whole list on resume and on swipe-to-refresh. While the tab is resumed, a scheduled task
 * rewrites only the per-core frequency rows in place at the interval read from the preferences,
 * and it is shut down on pause. The adapter's listItems are shared by the loader, the updater and
 * the save and send menu actions, which write every row out as a "title;content" line. The
 * callbacks rely on the lifecycle order: onAttach sets the context that onCreate needs, and
 * onViewCreated builds the adapter before onResume starts either task.
 */
package ch.obrolin.phonetinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.loadingindicator.LoadingIndicator;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

//====================================================================================================
public class Tab_HAL extends Fragment {

    //----------------------------------------------------------------------------------------------
    // define some constants
    private static final String TAG = "PhoNetInfo";

    //----------------------------------------------------------------------------------------------
    // references to UI elements
    private CustomArrayAdapter adapter;
    /**
     * Set in onViewCreated; onPostExecute of the loader stops its refresh spinner.
     */
    private SwipeRefreshLayout mSwipeContainer;
    /**
     * Starts hidden and is shown only through delayedLoadingIndicatorShow.
     */
    private LoadingIndicator mLoadingIndicator;
    /**
     * Captured in onAttach so that onCreate can read preferences and the export helpers can use it
     * later.
     */
    private Context mContext;

    //----------------------------------------------------------------------------------------------
    // runnable and handler for delayed loading indicator
    private final Handler handlerLoadingIndicator = new Handler();
    /**
     * Posted with a delay when a load starts and removed when it finishes, so the indicator
     * appears only if loading takes longer than loading_indicator_show_delay.
     */
    private final Runnable delayedLoadingIndicatorShow = new Runnable() {
        @Override
        public void run() {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
    };

    //----------------------------------------------------------------------------------------------
    private backgroundUpdateListScheduled mBackgroundUpdateListScheduled;

    //----------------------------------------------------------------------------------------------
    private int mCpuFreqDelayCustom;

    //----------------------------------------------------------------------------------------------
    ActivityResultLauncher<Intent> saveDataActivityResultLauncher =
        registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                // Receives the result of the save intent launched by saveData.
                @Override
                public void onActivityResult(ActivityResult result) {
                    // For a successful pick, the returned intent carries the target Uri in
                    // getData().
                    Intent intent = result.getData();
                    // Only OK and CANCELED are handled; any other result code shows no snackbar.
                    switch (result.getResultCode()) {
                        case Activity.RESULT_OK:
                            // An OK result without an intent or Uri is ignored silently, so no
                            // success message is shown.
                            if (intent != null && intent.getData() != null) {
                                // Passes the chosen Uri together with the same file name and
                                // extension that saveData used.
                                Helpers.writeFileToUri(
                                    mContext, intent.getData(),
                                    getResources().getString(R.string.export_dialog_fileName),
                                    getResources().getString(R.string.export_dialog_fileExtension));
                                // The snackbar is anchored to the tabItem11 view, which is looked
                                // up in the hosting activity.
                                Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem11),
                                    null,
                                    getResources().getString(R.string.export_dialog_savingOk),
                                    getResources().getInteger(R.integer.snackbar_duration_4000));
                            }
                            break;
                        // The user backed out of the file picker, so nothing was written.
                        case Activity.RESULT_CANCELED:
                            Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem11),
                                null,
                                getResources().getString(R.string.export_dialog_savingCanceled),
                                getResources().getInteger(R.integer.snackbar_duration_4000));
                            break;
                    }

                }
            });

    //----------------------------------------------------------------------------------------------
    private void setupMenu()
    {
        // Add menu items without overriding methods in the Activity
        // and without overriding onCreateOptionsMenu(Menu, MenuInflater)
        MenuProvider menuProvider = new MenuProvider()
        {
            // Adds no items here; this provider only reacts when the save or send item ids are
            // selected.
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater)
            {
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem)
            {
                // Both export branches use the same file name, extension and tab title resources
                // and differ only in the helper they call.
                int itemId = menuItem.getItemId();
                // handle menu items here
                if (itemId == R.id.menu_action_save) {
                    // Launches a document-creation flow whose result comes back in
                    // saveDataActivityResultLauncher.
                    saveData(getResources().getString(R.string.export_dialog_fileName),
                        getResources().getString(R.string.export_dialog_fileExtension),
                        getResources().getString(R.string.tab_text_11));
                    return true;
                }
                // Hands the list content straight to Helpers.sendData, with no activity result to
                // wait for.
                if (itemId == R.id.menu_action_send) {
                    sendData(getResources().getString(R.string.export_dialog_fileName),
                        getResources().getString(R.string.export_dialog_fileExtension),
                        getResources().getString(R.string.tab_text_11));
                    return true;
                }

                // Returning false leaves any other menu items to other providers or to the
                // activity.
                return false;
            }
        };

        // Add the menu items and add so that the menu follows the Fragment lifecycle
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    } // setupMenu()

    //----------------------------------------------------------------------------------------------
    @Override
    public void onAttach(@NonNull Context context) {
        // Runs before onCreate, which is why mContext is already set when the preferences are read
        // there.
        super.onAttach(context);
        // init context
        mContext = context;
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the refresh interval for the per-core frequency rows once per fragment instance; a
        // changed setting takes effect only when the fragment is created again.
        super.onCreate(savedInstanceState);
        // read "User Settings" (Shared Preferences)
        SharedPreferences myPreferences;
        // load user preferences
        myPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The preference is stored as a string, so parsing can fail on non-numeric text.
        try {
            // read preference values, convert to proper type, use defaults if not available
            // get CPU Update Frequency setting from application settings
            String spCpuUpdateFrequency;
            // When the key is missing the default "1000" is returned and parsed to 1000.
            spCpuUpdateFrequency = myPreferences.getString(
                    "KEY_SP_SETTINGS_CPUFREQ_UPDT_INTV", "1000");
            // For example "2000" becomes 2000, while "abc" throws NumberFormatException and the
            // catch falls back to 1000. Zero or negative numbers are not rejected here.
            mCpuFreqDelayCustom = Integer.parseInt(spCpuUpdateFrequency);
        } catch ( Exception e ) {
            Log.e(TAG, "Exception in onCreate. Tab_HAL.java: " + e);
            // set default in case of any exception
            mCpuFreqDelayCustom = 1000;
        }
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.tab_hal, container, false);
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // setupMenu is called from here because it uses getViewLifecycleOwner, which only exists
        // once the view has been created.
        super.onViewCreated(view, savedInstanceState);

        // Add menu
        setupMenu();

        // get the swipe container
        mSwipeContainer = view.findViewById(R.id.swipeContainer);

        // setup refresh listener which triggers load the list data
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Each swipe starts a fresh load task, and its onPostExecute clears the refreshing
            // state again.
            @Override
            public void onRefresh() {
                // The string is the thread name given to the helper task.
                new backgroundLoadList("THR:HAL").execute();
            }
        });

        // configure the refreshing colors
        mSwipeContainer.setColorSchemeResources(R.color.md_theme_primary);
        // Colours the circular refresh spinner and its background from the theme.
        mSwipeContainer.setProgressBackgroundColorSchemeResource(R.color.md_theme_onPrimary);

        // get loading indicator
        mLoadingIndicator = view.findViewById(R.id.loadingIndicator);

        // hide by default
        mLoadingIndicator.setVisibility(View.GONE);

        // get list view
        RecyclerView recyclerView = view.findViewById(R.id.tabHalListView);

        // initialize with empty data
        adapter = new CustomArrayAdapter(getActivity(), new ArrayList<>());

        // setup the list
        recyclerView.setAdapter(adapter);
        // The adapter starts empty; rows appear only when a backgroundLoadList task delivers data
        // in onPostExecute.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // add some spacing
        recyclerView.addItemDecoration(
                new CustomVerticalSpaceListItem(
                        getResources().getInteger(R.integer.listitem_vertical_space)
                )
        );
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        // The periodic updater starts before the full reload and may run while the adapter is
        // still empty; its loop then finds no rows to touch.
        super.onResume();
        // assign listeners as this tab will be shown
        startListeners();
        // load data here on resume as well, otherwise all data is gone after switching tabs
        new backgroundLoadList("THR:HAL").execute();
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onPause() {
        // Stopping here keeps the updater from reading sysfs and touching the adapter while the
        // tab is not visible.
        super.onPause();
        // shutdown/unregister case this tab is hidden
        stopListeners();
    }

    //----------------------------------------------------------------------------------------------
    @Override
    public void onDestroyView() {
        // Only delegates to the superclass; the menu provider is removed through the view
        // lifecycle owner passed in setupMenu.
        super.onDestroyView();
    }

    //----------------------------------------------------------------------------------------------
    private void startListeners() {
        // A new task is created on every resume because the previous one was shut down in onPause.
        mBackgroundUpdateListScheduled = new backgroundUpdateListScheduled("THR:HAL-UP");
        // start after the initial delay and repeat with the configured update interval
        mBackgroundUpdateListScheduled.execute(
                getResources().getInteger(R.integer.update_list_background_initial_delay),
                mCpuFreqDelayCustom);
    }

    //----------------------------------------------------------------------------------------------
    private void stopListeners() {
        // shutdown background thread
        if (mBackgroundUpdateListScheduled != null && !mBackgroundUpdateListScheduled.isShutdown())
            mBackgroundUpdateListScheduled.shutdown();
    }

    //----------------------------------------------------------------------------------------------
    // Tab - HAL
    private ArrayList<CustomDataStructure> getTabHalList() {

        // Builds a fresh list on each call. The order of the rows matters, because the scheduled
        // updater finds the core rows by title.
        ArrayList<CustomDataStructure> listCustomData = new ArrayList<>();

        // Any exception stops adding rows. The rows gathered so far are kept and one exception row
        // is appended.
        try {
            String description;
            String item;

            // CPU Model/Manufacturer API >= 31
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Build.SOC_MODEL and Build.SOC_MANUFACTURER exist only from API 31, so older
                // devices get no SoC row.
                description = String.format(Locale.getDefault(), "%1$s",
                    getResources().getString(R.string.itemHal_CpuModelManufacturer));
                // Joined as "model/manufacturer", for example "X1/Y" when the model is "X1" and
                // the maker is "Y".
                item = String.format(Locale.getDefault(), "%1$s/%2$s", Build.SOC_MODEL, Build.SOC_MANUFACTURER);
                listCustomData.add(new CustomDataStructure(description, item));
            }

            // CPU Core Number
            description = getResources().getString(R.string.itemHal_CpuCoresNum);
            // Counts the processors available to the runtime, which can differ from the number of
            // cpuN directories that readCpuData reads.
            item = String.format(Locale.getDefault(), "%1$d", Runtime.getRuntime().availableProcessors());
            listCustomData.add(new CustomDataStructure(description, item));

            // CPU Core Frequencies
            String[] coresFreq = readCpuData();
            // readCpuData returns one entry per cpuN directory, so an empty array means no such
            // directory was listed.
            if (coresFreq.length != 0) {
                for (int i = 0; i<coresFreq.length; i++) {
                    // The title is the core label, a 1-based number and the frequency label, for
                    // example "Core #1 - Frequency". The scheduled updater matches rows on this
                    // prefix and suffix, so a change to this format must be made there as well.
                    description = String.format(Locale.getDefault(), "%1$s #%2$d - %3$s",
                        getResources().getString(R.string.itemHal_CpuCore), i + 1,
                        getResources().getString(R.string.itemHal_CpuCoreFreq));
                    item = coresFreq[i];
                    listCustomData.add(new CustomDataStructure(description, item));
                }
            } else {
                // Falls back to a single "not available" row instead of per-core rows.
                description = getResources().getString(R.string.itemHal_CpuCoreFreqs);
                item = getResources().getString(R.string.textNotAvailable);
                listCustomData.add(new CustomDataStructure(description, item));
            }

            // CPU Supported ABIs
            StringBuilder sb32 = new StringBuilder();
            StringBuilder sb64 = new StringBuilder();
            // Either array can be empty, for example no 64 bit ABIs on a 32 bit only device, and
            // then its row is left out.
            String[] CPU_ABI32 = Build.SUPPORTED_32_BIT_ABIS;
            String[] CPU_ABI64 = Build.SUPPORTED_64_BIT_ABIS;
            if (CPU_ABI32 != null && CPU_ABI32.length != 0) {
                for (String s : CPU_ABI32) {
                    sb32.append(s).append("; ");
                }
                description = getResources().getString(R.string.itemHal_CpuAbi32);
                // Strips the trailing "; ": for instance ["armeabi-v7a", "armeabi"] builds
                // "armeabi-v7a; armeabi; " and yields "armeabi-v7a; armeabi".
                item = sb32.substring(0, sb32.length() - 2);
                listCustomData.add(new CustomDataStructure(description, item));
            }
            if (CPU_ABI64 != null && CPU_ABI64.length != 0) {
                for (String s : CPU_ABI64) {
                    sb64.append(s).append("; ");
                }
                description = getResources().getString(R.string.itemHal_CpuAbi64);
                item = sb64.substring(0, sb64.length() - 2);
                listCustomData.add(new CustomDataStructure(description, item));
            }

            // CPU Details
            description = getResources().getString(R.string.itemHal_CpuDetails);
            // The whole cpuinfo text becomes one multi-line row value.
            item = Helpers.cmdCat("/proc/cpuinfo");
            listCustomData.add(new CustomDataStructure(description, item));

        } catch (Exception e) {
            // The exception's class and message become the content of the error row.
            String status = e.toString();
            listCustomData.add(new CustomDataStructure("HAL Status Exception", status));
        }

        return listCustomData;
    }

    //----------------------------------------------------------------------------------------------
    // background based loading of data to list data structure (thread)
    private class backgroundLoadList extends Helpers_Threading.backgroundLoadListTask {
        /**
         * The name is passed to the helper base class as its thread name.
         */
        public backgroundLoadList(String thread_name) {
            super(thread_name);
        }

        /**
         * Called before the work starts, so the delayed indicator is armed at the start of each
         * load.
         */
        @Override
        public void onPreExecute() {
            // start delayed loading indicator (will be triggered if delay is over and not removed)
            handlerLoadingIndicator.removeCallbacks(delayedLoadingIndicatorShow);
            // Removing any pending callback first means overlapping loads, such as a resume
            // followed by a swipe, leave only one pending show.
            handlerLoadingIndicator.postDelayed(delayedLoadingIndicatorShow,
                    getResources().getInteger(R.integer.loading_indicator_show_delay));
        }

        /**
         * The list is built in doInBackground, so the sysfs and procfs reads stay out of
         * onPreExecute and onPostExecute.
         */
        @NonNull
        @Override
        public ArrayList<CustomDataStructure> doInBackground() {
            // fill tabHal list
            return getTabHalList();
        }

        /**
         * Replaces all rows, which also discards any values the scheduled updater wrote in the
         * meantime.
         */
        @Override
        public void onPostExecute(@NonNull ArrayList<CustomDataStructure> data) {
            // assign the data to the array
            adapter.setData(data);
            // update data in our adapter
            adapter.notifyDataSetChanged();
            // update UI
            handlerLoadingIndicator.removeCallbacks(delayedLoadingIndicatorShow);
            // Cancels the show if the delay has not passed yet, and hides the indicator if it is
            // already visible.
            mLoadingIndicator.setVisibility(View.GONE);
            // Ends the swipe animation, which matters when the load was started by a pull.
            mSwipeContainer.setRefreshing(false);
        }
    }

    //----------------------------------------------------------------------------------------------
    // background based loading of data to list view (thread) on a scheduled basis
    private class backgroundUpdateListScheduled extends Helpers_Threading.backgroundUpdateListTaskScheduledFixedDelay {
        /**
         * The name is passed to the helper base class as its thread name.
         */
        public backgroundUpdateListScheduled(String thread_name) {
            super(thread_name);
        }

        /**
         * No UI preparation is needed because this task only edits existing rows.
         */
        @Override
        public void onPreExecute() {
            // nothing to do here
        }

        /**
         * Refreshes the per-core values on each scheduled run without rebuilding the list or
         * adding rows.
         */
        @Override
        public ArrayList<CustomDataStructure> doInBackground() {
            // Any failure, such as a short coresFreq array, is logged and this run skips the
            // update.
            try {
                // update existing data
                Integer c;
                String[] coresFreq;
                // Determine current listview content size
                int adapterSize = adapter.getItemCount();
                // Get the new data
                coresFreq = readCpuData();
                // c indexes coresFreq and advances once per matched core row, so the matched rows
                // are filled in list order with core 0 first.
                c = 0;
                // Update the data
                for (int i = 0; i < adapterSize; i++) {
                    // A row counts as a core frequency row when its title starts with the core
                    // label and ends with the frequency label, which matches the titles built in
                    // getTabHalList.
                    if (adapter.listItems.get(i).getTitle().startsWith(getResources().getString(R.string.itemHal_CpuCore))
                        && adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemHal_CpuCoreFreq)) ) {
                        // The old row is replaced by a new object with the same title and the
                        // fresh value at the same index, so the list order is kept.
                        adapter.listItems.set(i, new CustomDataStructure(adapter.listItems.get(i).getTitle(), coresFreq[c]));
                        c++;
                        // Stops once every value from coresFreq is used. With four values, the
                        // loop ends after the fourth matching row, even if more rows follow.
                        if (c >= coresFreq.length) break;
                    }
                }
                // return null as we don't need to load new data
                return null;
            } catch ( Exception e ) {
                // Only logged; the next scheduled run tries again.
                Log.e(TAG, "Exception in backgroundUpdateListScheduled (doInBackground). Tab_HAL.java: " + e);
            }
            // Both paths return null; onPostExecute ignores the value and only refreshes the
            // adapter.
            return null;
        }

        /**
         * Redraws all rows because doInBackground does not report which indices changed.
         */
        @Override
        public void onPostExecute(ArrayList<CustomDataStructure> data) {
            // update data in the holder
            adapter.notifyDataSetChanged();
        }
    } // backgroundUpdateListScheduled class

    //----------------------------------------------------------------------------------------------
    // Method to determine current/min/max frequencies and governor of each CPU core
    private String[] readCpuData() {
        // get CPU n (n = available cores) as array of files
        File[] cpuFileList = getCPUs();
        // Reused for each cpuN directory in the loop.
        File files;
        // Collects the four fields of one core and is cleared after each core.
        StringBuilder sb = new StringBuilder();
        String curFreq;
        String minFreq;
        String maxFreq;
        String curGovernor;
        String[] coresFreq;
        // Sized to the number of cpuN directories; each slot gets a "cur/min/max/governor" string.
        coresFreq = new String[cpuFileList.length];
        // get the core frequency values
        try {
            for (int i = 0; i < cpuFileList.length; i++) {
                files = cpuFileList[i];
                // The sysfs cpufreq files under each cpuN directory, read with Helpers.cmdCat.
                String curFreqPath = files.getAbsolutePath() + "/cpufreq/scaling_cur_freq";
                String minFreqPath = files.getAbsolutePath() + "/cpufreq/scaling_min_freq";
                String maxFreqPath = files.getAbsolutePath() + "/cpufreq/scaling_max_freq";
                String curGovernorPath = files.getAbsolutePath() + "/cpufreq/scaling_governor";
                // load the CPU frequency data
                curFreq = Helpers.removeLineBreaks(Helpers.cmdCat(curFreqPath));
                // removeLineBreaks strips the trailing newline that sysfs files end with, so the
                // numeric check sees only digits.
                minFreq = Helpers.removeLineBreaks(Helpers.cmdCat(minFreqPath));
                maxFreq = Helpers.removeLineBreaks(Helpers.cmdCat(maxFreqPath));
                curGovernor = Helpers.removeLineBreaks(Helpers.cmdCat(curGovernorPath));
                // assign the core values
                // current frequency
                if (!curFreq.isEmpty() && Helpers.isNumeric(curFreq)) {
                    // scaling_*_freq files hold kHz, so multiplying by 1000 gives Hz for
                    // FormatSpeed. For example "1804800" becomes 1804800000.
                    sb.append(Helpers.FormatSpeed(Long.parseLong(curFreq) * 1000)).append("/");
                } else {
                    // An unreadable or non-numeric value is shown as the short "not available"
                    // text, so the four-field layout stays the same.
                    sb.append(getResources().getString(R.string.textNotAvailableShort)).append("/");
                }
                // minimum frequency
                if (!minFreq.isEmpty() && Helpers.isNumeric(minFreq)) {
                    sb.append(Helpers.FormatSpeed(Long.parseLong(minFreq) * 1000)).append("/");
                } else {
                    sb.append(getResources().getString(R.string.textNotAvailableShort)).append("/");
                }
                // maximum frequency
                if (!maxFreq.isEmpty() && Helpers.isNumeric(maxFreq)) {
                    sb.append(Helpers.FormatSpeed(Long.parseLong(maxFreq) * 1000)).append("/");
                } else {
                    sb.append(getResources().getString(R.string.textNotAvailableShort)).append("/");
                }
                // current governor
                if (!curGovernor.isEmpty()) {
                    // The governor is text, such as "schedutil", so it is checked only for
                    // emptiness.
                    sb.append(curGovernor).append("/");
                } else {
                    sb.append(getResources().getString(R.string.textNotAvailableShort)).append("/");
                }
                // cut the last '/' and assign to result array
                coresFreq[i] = sb.substring(0, sb.length() - 1);
                // reset StringBuilder for next CPU
                sb.setLength(0);
            }
        } catch (Exception e) {
            // nothing to do in case of an exception here
        }
        // If an exception stops the loop, the entries for the remaining cores stay null.
        return coresFreq;
    }

    //----------------------------------------------------------------------------------------------
    private File[] getCPUs() {
        //Private Class to display only CPU devices in the directory listing
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                //Check if filename is "cpu", followed by one or more digits
                String path = pathname.getName();
                // Pattern.matches must match the whole name: "cpu0" and "cpu12" pass, while
                // "cpufreq" and "cpuidle" are rejected.
                return Pattern.matches("cpu[0-9]+", path);
            }
        }
        // File.listFiles returns null when the directory cannot be listed.
        return new File("/sys/devices/system/cpu/").listFiles(new CpuFilter());
    }

    //----------------------------------------------------------------------------------------------
    private void sendData(String baseFilename, String fileExtension, String contentTitle) {
        // Build the String that will be used as content
        StringBuilder sb = new StringBuilder();
        // Exports the rows as they currently are, including any frequency values written by the
        // scheduled updater.
        for (CustomDataStructure item : adapter.listItems) {
            // Each row becomes "title;content" plus a newline; multi-line content such as the
            // cpuinfo text is written as it is.
            sb.append(item.getTitle()).append(";").append(item.getContent()).append("\n");
        }
        // export the content
        Helpers.sendData(mContext, sb, baseFilename, fileExtension,
            contentTitle.replaceAll("\\s", "_"));
    }

    //----------------------------------------------------------------------------------------------
    private void saveData(String baseFilename, String fileExtension, String contentTitle) {
        // Build the String that will be used as content
        StringBuilder sb = new StringBuilder();
        // Builds the same "title;content" lines as sendData.
        for (CustomDataStructure item : adapter.listItems) {
            // The finished text is handed to Helpers.saveData, which returns the intent to launch.
            sb.append(item.getTitle()).append(";").append(item.getContent()).append("\n");
        }
        // export the content
        Intent saveDataIntent = Helpers.saveData(mContext, sb, baseFilename, fileExtension,
            contentTitle.replaceAll("\\s", "_"));
        // The file itself is written later, in the launcher callback, after the user picks a
        // location.
        try {
            // Launch the intent to create the file
            saveDataActivityResultLauncher.launch(saveDataIntent);
        } catch (Exception e) {
            // If launching fails, for example because no activity can handle the intent, an error
            // snackbar is shown instead.
            Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem11),
                    null,
                    getResources().getString(R.string.export_dialog_savingError),
                    getResources().getInteger(R.integer.snackbar_duration_4000));
        }
    }

} // Tab_HAL class
