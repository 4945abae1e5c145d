/*
 * Shows battery readings as a list of title and value rows in a fragment tab. A snapshot of the
 * sticky battery-changed intent is taken when the view is created. While the tab is resumed, a
 * registered receiver replaces that snapshot and starts a reload on every broadcast, and onResume
 * and the swipe gesture also start reloads. Each reload runs getTabBatteryList, which merges
 * intent extras, BatteryManager and PowerManager properties, sysfs cycle counters and a design
 * capacity read by reflection into rows. It then hands the rows to the adapter and hides the
 * delayed loading indicator, and the menu exports the adapter's current rows by sharing or through
 * a save dialog.
 */
package ch.obrolin.phonetinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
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

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;

/**
 * mIntent is written by onViewCreated and the receiver and read by each load, while the adapter
 * holds the rows that both the list and the exports use.
 */
public class Tab_Battery extends Fragment {

    // Debug
    private static final String TAG = "PhoNetInfo";

    // SwipeContainer
    private SwipeRefreshLayout mSwipeContainer;

    // Custom ArrayAdapter
    private CustomArrayAdapter adapter;

    // ListTab_Battery
    private Context mContext;
    /**
     * Appears only when a load takes longer than the loading_indicator_show_delay resource, so
     * quick loads never make it flash.
     */
    private LoadingIndicator mLoadingIndicator;
    /**
     * Holds the pending show. onPreExecute and onPostExecute both remove this same runnable, so at
     * most one show is queued at a time.
     */
    private final Handler handlerLoadingIndicator = new Handler();
    /**
     * The lambda reads mLoadingIndicator when it runs, not when it is created, so onViewCreated
     * only has to set the field before the first post.
     */
    private final Runnable delayedLoadingIndicatorShow = () -> mLoadingIndicator.setVisibility(View.VISIBLE);
    /**
     * Latest ACTION_BATTERY_CHANGED intent: first the sticky copy from onViewCreated, then each
     * one delivered to mBroadcastReceiver. It stays null if the sticky fetch failed, and
     * getTabBatteryList then shows a single not-available row.
     */
    private Intent mIntent;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for registering receivers, reading system services and the export helpers. It is
        // set here, before any view callback runs, so those later uses see a non-null context.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.tab_battery, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The menu provider is bound to the view lifecycle owner, which exists only once the view
        // has been created, so it is set up here.
        setupMenu();

        // Swipe Container
        mSwipeContainer = view.findViewById(R.id.swipeContainer);
        // A pull-down reloads from the intent already stored, without fetching a new sticky copy.
        // The spinner is stopped in onPostExecute of that load.
        mSwipeContainer.setOnRefreshListener(() -> {
            new backgroundLoadList("THR:Battery").execute();
        });
        mSwipeContainer.setColorSchemeResources(R.color.md_theme_primary);
        mSwipeContainer.setProgressBackgroundColorSchemeResource(R.color.md_theme_onPrimary);

        // Loading indicator for initial loading
        mLoadingIndicator = view.findViewById(R.id.loadingIndicator);
        // Hidden at start. It becomes visible only through the delayed runnable posted by
        // onPreExecute.
        mLoadingIndicator.setVisibility(View.GONE);

        RecyclerView rvListTab_Battery = view.findViewById(R.id.tabBatteryListView);
        // Starts empty. Each finished load replaces the whole data set through setData.
        adapter = new CustomArrayAdapter(getActivity(), new ArrayList<>());
        rvListTab_Battery.setAdapter(adapter);
        rvListTab_Battery.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvListTab_Battery.addItemDecoration(new CustomVerticalSpaceListItem(getResources().getInteger(R.integer.listitem_vertical_space)));

        // get battery status from different receiver
        try {
            //Call broadcastreceiver and give it null for the receiver
            mIntent = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
            // On failure mIntent keeps its value, null on first creation, so loads show the
            // battery info row as not available until a broadcast stores an intent.
            Log.e(TAG, "Exception in onViewCreated. Tab_Battery.java: " + e);
        }
    }

    @Override
    public void onResume() {
        // Registering for the sticky battery action delivers the current intent to the receiver
        // soon after. Resuming therefore starts this direct load, which uses the intent already
        // stored, and then a receiver load with the fresh one.
        super.onResume();

        // Start listeners
        startListeners();

        // Load list
        new backgroundLoadList("THR:Battery").execute();
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in onResume, so battery broadcasts
        // trigger reloads only while the tab is resumed.
        super.onPause();

        // Stop listeners
        stopListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    // Start listeners
    private void startListeners() {
        try {
            // A failure is only logged. The tab then refreshes only on resume and swipe, not on
            // battery broadcasts.
            mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
            Log.e(TAG, "Exception in startListeners. Tab_Battery.java: " + e);
        }
    }

    // Stop listeners
    private void stopListeners() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, as after a failed startListeners. The catch keeps onPause from crashing
            // in that case.
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e){
            Log.e(TAG, "Exception in stopListeners. Tab_Battery.java: " + e);
        }
    }

    // Background data load class.
    private class backgroundLoadList extends Helpers_Threading.backgroundLoadListTask {

        // Add parameter that is needed in the inner background task.
        public backgroundLoadList(String threadName) {
            // Pass it to the base class.
            super(threadName);
        }

        // Things to do before starting the background task.
        @Override
        public void onPreExecute() {
            // Cancels any show still pending from an earlier, overlapping load before posting a
            // new one, so two loads never leave two runnables queued.
            handlerLoadingIndicator.removeCallbacks(delayedLoadingIndicatorShow);
            // Because of this delay, a load that finishes sooner never shows the indicator at all.
            handlerLoadingIndicator.postDelayed(delayedLoadingIndicatorShow, getResources().getInteger(R.integer.loading_indicator_show_delay));
        }

        // Get the data in the background.
        @Override
        public ArrayList<CustomDataStructure> doInBackground() {
            ArrayList<CustomDataStructure> bgrdDataList;
            // Builds all rows from the stored intent. It touches no views, only resources, context
            // services and files.
            bgrdDataList = getTabBatteryList();
            return bgrdDataList;
        }

        // Update UI with the new data returned.
        @Override
        public void onPostExecute(ArrayList<CustomDataStructure> bgrdDataList) {
            // Replaces the whole list and rebinds it fully, so rows from the previous load never
            // linger when the new list is shorter, such as a single exception row.
            adapter.setData(bgrdDataList);
            adapter.notifyDataSetChanged();
            // Cancels the delayed show if it has not fired yet, then hides the indicator in case
            // it already did.
            handlerLoadingIndicator.removeCallbacks(delayedLoadingIndicatorShow);
            mLoadingIndicator.setVisibility(View.GONE);
            // Clears the swipe spinner after every load, including loads not started by a swipe.
            mSwipeContainer.setRefreshing(false);
        }
    }

    // Battery Broadcast Receiver
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stores the intent before starting the load, so this load and any later swipe or
            // resume load read these extras.
            mIntent = intent;

            // Each broadcast starts its own load. The thread name only tells these loads apart
            // from resume and swipe loads.
            new backgroundLoadList("THR:Battery-BC").execute();

        }
    };

    // Get all data for arraylist
    private ArrayList<CustomDataStructure> getTabBatteryList() {

        ArrayList<CustomDataStructure> tempList = new ArrayList<>();

        // Local copy, the receiver may replace the field while this runs
        Intent mIntent = this.mIntent;

        try {

            // A null intent yields one info row marked not available instead of the battery rows.
            if (mIntent != null) {

                // Do we have a battery
                if (mIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false)) {

                    // Create new battery manager instance
                    BatteryManager bm = (BatteryManager) mContext.getSystemService(Context.BATTERY_SERVICE);

                    // Battery specific info
                    long batBatteryCurrentNow = bm.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                    // getLongProperty values are in each property's unit: current in microamperes,
                    // charge counter in microampere-hours, capacity as a whole percent and energy
                    // in nanowatt-hours. Unsupported properties come back as Long.MIN_VALUE, which
                    // checkValidityLong rejects along with 0.
                    long batBatteryCurrentAverage = bm.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
                    long batBatteryCurrentCounter = bm.getLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
                    long batBatteryCapacity = bm.getLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                    long batBatteryRemEnergy = bm.getLongProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER);
                    String batBatteryTechnology = mIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                    // Temperature arrives in tenths of a degree Celsius. A missing extra gives 0,
                    // which is shown as 0.0 C and 32.0 F.
                    int batBatteryTemperatureC = mIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                    int batBatteryHealth = mIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                    int batBatteryPluggedTo = mIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                    // Millivolts, widened to long so that checkValidityLong applies. A missing
                    // extra gives 0 and shows as not available.
                    long batBatteryVoltage = mIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                    int batBatteryStatus = mIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                    int level = mIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    // Defaulting the scale to 100 makes a missing scale read the level as a plain
                    // percent.
                    int scale = mIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    // Example: level 45 with scale 50 gives 4500 / 50 = 90.0 percent. The float
                    // multiply keeps level 1 of scale 3 at 33.3 instead of truncating it to 0.
                    float batBatteryLevel = (level * 100F) / scale;
                    // Example: a raw 253 becomes 25.3 C, then 25.3 * 9 / 5 + 32 = 77.54 F, which
                    // is printed with one decimal as 77.5.
                    float batBatteryTemperatureC1 = (float) batBatteryTemperatureC / 10;
                    float batBatteryTemperatureF1 = ((batBatteryTemperatureC1 * 9) / 5) + 32;

                    // Get additional info in a seperate method
                    double BatteryDesignCapacity = getBatteryDesignCapacity(mContext);

                    // Battery level, with charging status from api 34 on
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        // Read by its string key with -1 as the default, so a device that does not
                        // send it falls into the shorter format below.
                        int batBatteryStatHealth = mIntent.getIntExtra("android.os.extra.CHARGING_STATUS", -1);

                        // Values below 1 (the -1 default and 0) leave out the charging status
                        // suffix, so getChargingStatusString is reached here only with 1 or more.
                        if (batBatteryStatHealth < 1) {
                            tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_LevelStatus), String.format(Locale.getDefault(), "%1$.01f %2$s/%3$s", batBatteryLevel, getResources().getString(R.string.textPercent), getBatteryStatusString(batBatteryStatus))));
                        } else {
                            // Same text as the shorter format, with a dash and the charging status
                            // string appended.
                            tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_LevelStatus), String.format(Locale.getDefault(), "%1$.01f %2$s/%3$s - %4$s", batBatteryLevel, getResources().getString(R.string.textPercent), getBatteryStatusString(batBatteryStatus), getChargingStatusString(batBatteryStatHealth))));
                        }
                    } else {
                        // Before API 34 the level row never carries a charging status.
                        tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_LevelStatus), String.format(Locale.getDefault(), "%1$.01f %2$s/%3$s", batBatteryLevel, getResources().getString(R.string.textPercent), getBatteryStatusString(batBatteryStatus))));
                    }

                    // The comma flag adds locale grouping, and both temperatures are printed with
                    // one decimal.
                    tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_Temperature), String.format(Locale.getDefault(), "%1$,.01f %2$s/%3$,.01f %4$s", batBatteryTemperatureC1, getResources().getString(R.string.textDegreeCelsius), batBatteryTemperatureF1, getResources().getString(R.string.textDegreeFahrenheit))));
                    // A missing extra gives 0, which matches none of the health constants and
                    // shows the unknown text.
                    tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_Health), String.format(Locale.getDefault(), "%1$s", getHealthString(batBatteryHealth))));

                    // check for charge cycles
                    int[] batBatteryCycleCount = getBatteryChargeCycles(mIntent);
                    // A positive platform count takes precedence. Only when it is 0 are the two
                    // file-based counters shown.
                    if (batBatteryCycleCount[0] > 0) {
                        tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_CycleCount), String.format(Locale.getDefault(), "%1$s", batBatteryCycleCount[0])));
                    } else if (batBatteryCycleCount[1] > 0 || batBatteryCycleCount[2] > 0) {
                        // Shows both file values as first/second and replaces a zero side with the
                        // short not-available text. For example, [0, 312, 0] gives 312/ followed
                        // by that text.
                        tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_CycleCountFactoryGauge), String.format(Locale.getDefault(), "%1$s/%2$s", batBatteryCycleCount[1] > 0 ? batBatteryCycleCount[1] : getResources().getString(R.string.textNotAvailableShort), batBatteryCycleCount[2] > 0 ? batBatteryCycleCount[2] : getResources().getString(R.string.textNotAvailableShort))));
                    } else {
                        // All three counters at 0, including after a failed file read, give a
                        // single not-available value.
                        tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_CycleCount), getResources().getString(R.string.textNotAvailable)));
                    }

                    tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_PowerSource), getPlugTypeString(batBatteryPluggedTo)));
                    tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_Technology), batBatteryTechnology));
                    // Printed with locale grouping, for example 4123 as 4,123 in an English
                    // locale.
                    tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_Voltage), checkValidityLong(batBatteryVoltage) ? String.format(Locale.getDefault(), "%1$,d %2$s", batBatteryVoltage, getResources().getString(R.string.textMVolt)) : getResources().getString(R.string.textNotAvailable)));
                    // Instant and average current are checked separately, so one can show a number
                    // while the other shows the short not-available text. Negative readings pass
                    // the check and print with their sign.
                    tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_CurrentInstAvg), (checkValidityLong(batBatteryCurrentNow) ? String.format(Locale.getDefault(), "%1$,d %2$s", batBatteryCurrentNow, getResources().getString(R.string.textMicroAmp)) : getResources().getString(R.string.textNotAvailableShort)) + "/" + (checkValidityLong(batBatteryCurrentAverage) ? String.format(Locale.getDefault(), "%1$,d %2$s", batBatteryCurrentAverage, getResources().getString(R.string.textMicroAmp)) : getResources().getString(R.string.textNotAvailableShort))));

                    // Battery capacity
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BAKLAVA) {
                        // On API 36 the row gains a fourth part: the capacity level, read by
                        // string key with 0 as the default.
                        int batBatteryCapacityLevels = mIntent.getIntExtra("android.os.extra.CAPACITY_LEVEL", 0);

                        // Parts joined by slashes: the PowerProfile design capacity, an estimated
                        // full capacity, the present charge and the level text. The estimate uses
                        // integer math: a counter of 3,000,000 at 75 percent gives 3,000,000 / 75
                        // = 40,000, then * 100 = 4,000,000, then / 1000 = 4,000 mAh. The present
                        // charge is the counter / 1000, here 3,000 mAh. A 0 design capacity shows
                        // the short not-available text.
                        tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_CapacityLvl), (checkValidityDouble(BatteryDesignCapacity) ? String.format(Locale.getDefault(), "%1$,.0f %2$s", BatteryDesignCapacity, getResources().getString(R.string.textMAmpH)) : getResources().getString(R.string.textNotAvailableShort)) + "/" + (checkValidityLong(batBatteryCurrentCounter) && checkValidityLong(batBatteryCapacity) ? String.format(Locale.getDefault(), "%1$,d %2$s", ((batBatteryCurrentCounter / batBatteryCapacity) * 100) / 1000, getResources().getString(R.string.textMAmpH)) : getResources().getString(R.string.textNotAvailableShort)) + "/" + (checkValidityLong(batBatteryCurrentCounter) ? String.format(Locale.getDefault(), "%1$,d %2$s", batBatteryCurrentCounter / 1000, getResources().getString(R.string.textMAmpH)) : getResources().getString(R.string.textNotAvailableShort)) + "/" + (getCapacityLevelString(batBatteryCapacityLevels))));
                    } else {
                        // Same first three parts as the API 36 row, under the capacity title and
                        // without the level.
                        tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_Capacity), (checkValidityDouble(BatteryDesignCapacity) ? String.format(Locale.getDefault(), "%1$,.0f %2$s", BatteryDesignCapacity, getResources().getString(R.string.textMAmpH)) : getResources().getString(R.string.textNotAvailableShort)) + "/" + (checkValidityLong(batBatteryCurrentCounter) && checkValidityLong(batBatteryCapacity) ? String.format(Locale.getDefault(), "%1$,d %2$s", ((batBatteryCurrentCounter / batBatteryCapacity) * 100) / 1000, getResources().getString(R.string.textMAmpH)) : getResources().getString(R.string.textNotAvailableShort)) + "/" + (checkValidityLong(batBatteryCurrentCounter) ? String.format(Locale.getDefault(), "%1$,d %2$s", batBatteryCurrentCounter / 1000, getResources().getString(R.string.textMAmpH)) : getResources().getString(R.string.textNotAvailableShort))));
                    }

                    // The energy counter is printed as read, in nanowatt-hours, with no unit
                    // conversion.
                    tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_EnergyRem), checkValidityLong(batBatteryRemEnergy) ? String.format(Locale.getDefault(), "%1$,d %2$s", batBatteryRemEnergy, getResources().getString(R.string.textNWattH)) : getResources().getString(R.string.textNotAvailable)));

                    // Battery discharge prediction
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);

                        // ApiConversions passes the PowerManager result through unchanged. Null
                        // means the platform offers no prediction, and the row then shows not
                        // available.
                        Duration dischargePrediction = ApiConversions.batteryDischargePrediction(pm);
                        boolean dischargePredictionPers = pm.isBatteryDischargePredictionPersonalized();

                        if (dischargePrediction != null) {
                            // Example: 93,780,000 ms is 93,780 s, 1,563 min and 26 h. It prints as
                            // 1 day, 26 % 24 = 2 h and 1,563 % 60 = 3 min, and the seconds are
                            // dropped.
                            long dischargePreactivityDiff = dischargePrediction.toMillis();
                            tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_RunTimeRem), String.format(Locale.getDefault(), "%1$d %2$s %3$d %4$s %5$d %6$s", (dischargePreactivityDiff / 1000 / 60 / 60 / 24), getResources().getString(R.string.textDaysShort), (dischargePreactivityDiff / 1000 / 60 / 60 % 24), getResources().getString(R.string.textHoursShort), (dischargePreactivityDiff / 1000 / 60 % 60), getResources().getString(R.string.textMinutesShort))));
                        } else {
                            tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_RunTimeRem), getResources().getString(R.string.textNotAvailable)));
                        }

                        // The personalized flag row is added on API 31 and up whether or not a
                        // prediction exists.
                        tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_RunTimePredictionPers), String.format(Locale.getDefault(), "%1$s", (dischargePredictionPers ? getResources().getString(R.string.textYes) : getResources().getString(R.string.textNo)))));
                    }

                    // Times to charge
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                        // computeChargeTimeRemaining returns -1 when no estimate is available,
                        // such as when the device is not charging. Otherwise the value is in
                        // milliseconds.
                        if (bm.computeChargeTimeRemaining() != -1) {
                            // The remaining time is queried again for each of the three fields,
                            // and each field uses the same day, hour and minute split as the
                            // discharge row.
                            tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_ChargingTimeRem), String.format(Locale.getDefault(), "%1$d %2$s %3$d %4$s %5$d %6$s", (bm.computeChargeTimeRemaining() / 1000 / 60 / 60 / 24), getResources().getString(R.string.textDaysShort), (bm.computeChargeTimeRemaining() / 1000 / 60 / 60 % 24), getResources().getString(R.string.textHoursShort), (bm.computeChargeTimeRemaining() / 1000 / 60 % 60), getResources().getString(R.string.textMinutesShort))));
                        } else {
                            tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_ChargingTimeRem), getResources().getString(R.string.textNotAvailable)));
                        }
                    } else {
                        // Before API 28 the row is still added, with not-available text, so the
                        // list keeps the same set of titles.
                        tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_ChargingTimeRem), getResources().getString(R.string.textNotAvailable)));
                    }

                    // get more info out of BatteryManager
                    try {
                        // This inner catch only logs. It keeps the rows built so far and skips the
                        // outer exception row.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            // Get values out of the battery intent extras
                            int batBatteryMaxChargingCurrent = mIntent.getIntExtra("max_charging_current", 0);
                            int batBatteryMaxChargingVoltage = mIntent.getIntExtra("max_charging_voltage", 0);

                            tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_ChargingMaxCurrent), (checkValidityLong(batBatteryMaxChargingCurrent) ? String.format(Locale.getDefault(), "%1$,d %2$s", batBatteryMaxChargingCurrent, getResources().getString(R.string.textMicroAmp)) : getResources().getString(R.string.textNotAvailable))));
                            // The voltage extra is divided by 1000 before printing in millivolts,
                            // so 5,000,000 becomes 5,000. The current is printed as read, in
                            // microamperes.
                            tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_ChargingMaxVoltage), (checkValidityLong(batBatteryMaxChargingVoltage) ? String.format(Locale.getDefault(), "%1$,d %2$s", batBatteryMaxChargingVoltage / 1000, getResources().getString(R.string.textMVolt)) : getResources().getString(R.string.textNotAvailable))));
                        } else {
                            tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_ChargingMaxCurrent), getResources().getString(R.string.textNotAvailable)));
                            tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_ChargingMaxVoltage), getResources().getString(R.string.textNotAvailable)));
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Exception I in BatteryManager. Tab_Battery.java: " + e);
                    }

                } else {
                    // When EXTRA_PRESENT is false or absent, one row stating there is no battery
                    // replaces all the battery rows.
                    tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_Info), getResources().getString(R.string.textNoBatt)));
                }
            } else {
                tempList.add(new CustomDataStructure(getResources().getString(R.string.itemBattery_Info), getResources().getString(R.string.textNotAvailable)));
            }

        } catch (Exception e) {
            // Any unexpected failure adds one row with the exception text after the rows already
            // added, so the tab shows the error instead of failing the load.
            String excString = e.toString();
            tempList.add(new CustomDataStructure("Battery Status Exception", excString));
        }

        return tempList;
    }

    // Get string of current battery power source
    private String getPlugTypeString(int plugType) {

        // Any value not matched below keeps the unknown text. 0 means unplugged and maps to the
        // battery text.
        String plugTypeString = getResources().getString(R.string.textUnknown);

        switch (plugType) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                plugTypeString = getResources().getString(R.string.textAC);
                break;
            case BatteryManager.BATTERY_PLUGGED_DOCK:
                plugTypeString = getResources().getString(R.string.textDock);
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                plugTypeString = getResources().getString(R.string.textUSB);
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                plugTypeString = getResources().getString(R.string.textWireless);
                break;
            case 0:
                plugTypeString = getResources().getString(R.string.textBattery);
                break;
        }
        return plugTypeString;
    }

    // Get battery health status overview String
    private String getHealthString(int health) {
        // Health codes outside the six listed constants keep the unknown text.
        String statusString = getResources().getString(R.string.textUnknown);

        switch (health) {
            case BatteryManager.BATTERY_HEALTH_COLD:
                statusString = getResources().getString(R.string.textCold);
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                statusString = getResources().getString(R.string.textDead);
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                statusString = getResources().getString(R.string.textGood);
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                statusString = getResources().getString(R.string.textOverHeat);
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                statusString = getResources().getString(R.string.textOverVolt);
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                statusString = getResources().getString(R.string.textFailure);
                break;
        }

        return statusString;
    }

    // Get battery charging status string
    private String getChargingStatusString(int health) {
        // Raw values 0 to 5 map to texts, and any other value stays unknown. The level row passes
        // only values of 1 or more.
        String statusString = getResources().getString(R.string.textUnknown);

        switch (health) {
            case 0:
                statusString = getResources().getString(R.string.textInvalid);
                break;
            case 1:
                statusString = getResources().getString(R.string.textNormal);
                break;
            case 2:
                statusString = getResources().getString(R.string.textTooCold);
                break;
            case 3:
                statusString = getResources().getString(R.string.textTooHot);
                break;
            case 4:
                statusString = getResources().getString(R.string.textLongLife);
                break;
            case 5:
                statusString = getResources().getString(R.string.textAdaptive);
                break;
        }

        return statusString;
    }

    // Get battery status String
    private String getBatteryStatusString(int batStatus) {

        // Only four statuses are named. Any other code, including the 0 default from
        // getTabBatteryList, shows unknown.
        String batStatusString = getResources().getString(R.string.textUnknown);

        switch (batStatus) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                batStatusString = getResources().getString(R.string.textCharging);
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                batStatusString = getResources().getString(R.string.textDischarging);
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                batStatusString = getResources().getString(R.string.textFull);
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                batStatusString = getResources().getString(R.string.textNotCharging);
                break;
        }

        return batStatusString;
    }

    // returns the capacity level string.
    private String getCapacityLevelString(int health) {
        // Any level not matched below keeps the unknown text.
        String statusString = getResources().getString(R.string.textUnknown);

        switch (health) {
            case BatteryManager.BATTERY_CAPACITY_LEVEL_UNSUPPORTED:
                statusString = getResources().getString(R.string.textUnsupported);
                break;
            case BatteryManager.BATTERY_CAPACITY_LEVEL_CRITICAL:
                statusString = getResources().getString(R.string.textCritical);
                break;
            case BatteryManager.BATTERY_CAPACITY_LEVEL_LOW:
                statusString = getResources().getString(R.string.textLow);
                break;
            case BatteryManager.BATTERY_CAPACITY_LEVEL_NORMAL:
                statusString = getResources().getString(R.string.textNormal);
                break;
            case BatteryManager.BATTERY_CAPACITY_LEVEL_HIGH:
                statusString = getResources().getString(R.string.textHigh);
                break;
            case BatteryManager.BATTERY_CAPACITY_LEVEL_FULL:
                statusString = getResources().getString(R.string.textFull);
                break;
        }

        return statusString;
    }

    // Get bat cycles: [0] from the android api, [1] cycle count file, [2] fuel gauge file
    private int[] getBatteryChargeCycles(Intent intent) {

        // 0 in a slot means no value. The caller tests each slot with > 0.
        int[] batBatteryCycleCountTemp = new int[]{0, 0, 0};

        // On API 34 and up the platform cycle count goes into slot 0, or 0 when the extra is
        // missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            batBatteryCycleCountTemp[0] = intent.getIntExtra(BatteryManager.EXTRA_CYCLE_COUNT, 0);// Since Android 14 user-space API for cycle count
        }
        // A nonzero platform count returns at once, so the files are read only on older releases
        // or when the platform reports 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && batBatteryCycleCountTemp[0] != 0) {
            // return the data from android api
            return batBatteryCycleCountTemp;
        } else {
            // get them from the file system otherwise
            try {

                ArrayList<String> cycleCountProviderFiles;
                cycleCountProviderFiles = new ArrayList<>();
                // Candidate sysfs paths in priority order. Only the first one that exists is read,
                // even if its content turns out empty.
                cycleCountProviderFiles.add("/sys/class/power_supply/battery/cycle_count");
                cycleCountProviderFiles.add("/sys/class/power_supply/battery/battery_cycle");
                cycleCountProviderFiles.add("/sys/class/power_supply/bms/cycle_count");
                cycleCountProviderFiles.add("/sys/class/power_supply/bms/device/cycle_counts_bins");

                String cycleCountValue = "";
                String cycleCountValueGauge = "";
                // The loop stops at the first existing file, so later paths are not tried even
                // when that file's content cannot be parsed.
                for (String filepath : cycleCountProviderFiles) {
                    File cycleCountFile = new File(filepath);
                    if (cycleCountFile.exists()) {
                        cycleCountValue = Helpers.cmdCat(filepath);
                        cycleCountValue = Helpers.removeLineBreaks(cycleCountValue);
                        break;
                    }
                }

                // Get the wear level from the battery to gauge
                cycleCountProviderFiles.clear();
                // A second, separate list for the gauge count. It is probed the same way and fills
                // slot 2.
                cycleCountProviderFiles.add("/sys/class/power_supply/battery/fg_cycle");
                cycleCountProviderFiles.add("/sys/class/power_supply/maxfg/cycle_counts_bins");

                for (String filepath : cycleCountProviderFiles) {
                    File cycleCountFile = new File(filepath);
                    if (cycleCountFile.exists()) {
                        cycleCountValueGauge = Helpers.cmdCat(filepath);
                        cycleCountValueGauge = Helpers.removeLineBreaks(cycleCountValueGauge);
                        break;
                    }
                }

                // Either value may be missing on its own
                if (!cycleCountValue.isEmpty()) {
                    // A parse failure jumps to the catch. So if slot 1 fails, slot 2 also stays at
                    // 0, while a slot 2 failure keeps slot 1.
                    batBatteryCycleCountTemp[1] = Integer.parseInt(cycleCountValue);
                }
                if (!cycleCountValueGauge.isEmpty()) {
                    batBatteryCycleCountTemp[2] = Integer.parseInt(cycleCountValueGauge);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception in getBatteryChargeCycles. Tab_Battery.java: " + e);
            }
        }

        return batBatteryCycleCountTemp;
    }

    // Get design capacity of battery
    @SuppressLint("PrivateApi")
    private double getBatteryDesignCapacity(Context context) {
        double batCapacity;

        try {
            final String powerProfileClass = "com.android.internal.os.PowerProfile";

            // Reflects on the platform's internal PowerProfile class: it builds an instance with
            // the context, then invokes its getBatteryCapacity method on that instance.
            Object powerProfile = Class.forName(powerProfileClass)
                    .getConstructor(Context.class)
                    .newInstance(context);

            // The cast unboxes the returned value. A missing class or method, or a result that is
            // not a Double, lands in the catch.
            batCapacity = (double) Class.forName(powerProfileClass)
                    .getMethod("getBatteryCapacity")
                    .invoke(powerProfile);
        } catch (Exception e) {
            Log.e(TAG, "Exception in GetBatteryDesignCapacity. Tab_Battery.java: " + e);
            // 0 marks the capacity as unknown. checkValidityDouble rejects 0, so the capacity row
            // shows the short not-available text.
            batCapacity = 0;
        }

        return batCapacity;
    }

    // Set up the menu
    private void setupMenu() {

        // onCreateMenu adds nothing. This provider handles only the save and send ids and returns
        // false for any other id, so the selection can be handled elsewhere.
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                int itemId = menuItem.getItemId();

                // Both actions export with the same file name, extension and tab title resources.
                if (itemId == R.id.menu_action_save) {
                    saveData(getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension), getResources().getString(R.string.tab_text_2));
                    return true;
                } else if (itemId == R.id.menu_action_send) {
                    sendData(getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension), getResources().getString(R.string.tab_text_2));
                    return true;
                }

                return false;
            }
        };

        // With the view lifecycle owner and RESUMED, the provider is active only while the tab's
        // view is resumed and is removed when that view is destroyed, so a paused tab does not
        // handle these items.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    // Share data
    private void sendData(String fileName, String fileExtension, String tabName) {

        StringBuilder sb = new StringBuilder();
        for (CustomDataStructure val : adapter.listItems) {
            // Each row becomes title;content plus a newline, for example a title T with value V
            // gives T;V, in the order the adapter holds the rows.
            sb.append(val.getTitle()).append(";").append((val.getContent())).append("\n");
        }

        // Each whitespace character in the tab title becomes an underscore, so a b is passed as
        // a_b.
        Helpers.sendData(mContext, sb, fileName, fileExtension, tabName.replaceAll("\\s", "_"));
    }

    // *************************************************** File handling *************************************************
    ActivityResultLauncher<Intent> saveDataActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // getData can be null even on success, which the OK branch checks before
                    // writing.
                    Intent data = result.getData();

                    switch (result.getResultCode()) {
                        // A successful pick with a usable URI writes the file and shows the saved
                        // snackbar. With no URI, nothing is written and no snackbar appears.
                        case Activity.RESULT_OK:
                            // Make sure that the data and the uri are not null.
                            if (data != null && data.getData() != null) {
                                // Write new data
                                Helpers.writeFileToUri(mContext, data.getData(), getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension));
                                Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem2), null, (getResources().getString(R.string.export_dialog_savingOk)), getResources().getInteger(R.integer.snackbar_duration_4000));
                            }
                            break;
                        // Cancelling the dialog shows the canceled snackbar. Any other result code
                        // is ignored.
                        case Activity.RESULT_CANCELED:
                            Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem2), null, (getResources().getString(R.string.export_dialog_savingCanceled)), getResources().getInteger(R.integer.snackbar_duration_4000));
                            break;
                        default:
                            break;
                    }
                }
            });

    // Save data
    private void saveData(String fileName, String fileExtension, String tabName) {

        // Same title;content lines as sendData, built from the rows the adapter holds at the time
        // of the click.
        StringBuilder sb = new StringBuilder();
        for (CustomDataStructure val : adapter.listItems) {
            sb.append(val.getTitle()).append(";").append((val.getContent())).append("\n");
        }

        //region alternative file storage access framework
        Intent intent = Helpers.saveData(mContext, sb, fileName, fileExtension, tabName.replaceAll("\\s", "_"));

        // Launch the save dialog, inform the user if that fails.
        try {
            // The launcher is registered in a field initializer, which runs before the fragment is
            // created, as the result API requires. Its result arrives in onActivityResult above.
            saveDataActivityResultLauncher.launch(intent);
        } catch (Exception e) {
            // A launch failure, such as no activity able to handle the intent, shows the error
            // snackbar instead of crashing.
            Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem2), null, (getResources().getString(R.string.export_dialog_savingError)), getResources().getInteger(R.integer.snackbar_duration_4000));
        }
        //endregion
    }

    //region check validity of values
    private boolean checkValidityDouble(double value) {
        // 0 and the two extreme doubles count as invalid. getBatteryDesignCapacity returns 0 on
        // failure, so that case shows not available.
        return value != Double.MIN_VALUE && value != Double.MAX_VALUE && value != 0;
    }

    /**
     * 0, Long.MIN_VALUE and Long.MAX_VALUE count as invalid. All other values, negative ones
     * included, are shown.
     */
    private boolean checkValidityLong(long value) {
        return value != Long.MIN_VALUE && value != Long.MAX_VALUE && value != 0;
    }
    //endregion
}
