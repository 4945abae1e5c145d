/*
 * Shows every sensor the device reports as rows in a list and keeps the live-reading rows updated
 * while the fragment is resumed. onResume first registers one shared listener for up to twelve
 * sensor types at the interval read from preferences, then runs a load task whose work step builds
 * the rows from the sensor list and whose completion step swaps them into the adapter. The
 * listener finds the rows to overwrite by the reading label each row title ends with, and onPause
 * unregisters it. Menu actions export the adapter's current rows as semicolon-separated lines.
 */
package ch.obrolin.phonetinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Tab_Sensors extends Fragment {
    private static final String TAG = "PhoNetInfo";

    /**
     * Set in onAttach, which runs before onCreate, so the preference read in onCreate can use it.
     */
    private Context mContext;
    private SwipeRefreshLayout mSwipeContainer;
    /**
     * Sampling period in microseconds passed to every registerListener call; the default 1000000
     * is one event per second per sensor at most as requested.
     */
    private int mSensorDelayCustom;

    private CustomArrayAdapter adapter;
    private SensorManager mSensorManager;
    private LoadingIndicator mLoadingIndicator;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * both the delayed show and its cancellation run on that thread.
     */
    private final Handler handlerLoadingIndicator = new Handler();
    /**
     * Posted with a delay when a load starts, so the indicator appears only if the load is still
     * running when the delay expires; a fast load cancels it before it ever shows.
     */
    private final Runnable delayedLoadingIndicatorShow = new Runnable() {
        public void run() {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Registered as a field initializer, so registration happens while the fragment is
     * constructed, before it is started, as the AndroidX result API requires. It receives the
     * outcome of the save intent launched by saveData.
     */
    ActivityResultLauncher<Intent> saveDataActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            Intent data = result.getData();

            // Result codes other than OK and CANCELED are ignored without any message.
            switch (result.getResultCode()) {
                case Activity.RESULT_OK:
                    // The file is written only when the picker returned a target URI, and the
                    // success snackbar sits inside the same block, so an OK result without a URI
                    // shows nothing.
                    if ((data != null) && (data.getData() != null)){
                        Helpers.writeFileToUri(mContext, data.getData(),
                            getResources().getString(R.string.export_dialog_fileName),
                            getResources().getString(R.string.export_dialog_fileExtension));
                    Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem7), null, getResources().getString(R.string.export_dialog_savingOk), getResources().getInteger(R.integer.snackbar_duration_4000));}
                    break;
                case Activity.RESULT_CANCELED:
                    Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem7), null, getResources().getString(R.string.export_dialog_savingCanceled), getResources().getInteger(R.integer.snackbar_duration_4000));
                    break;
            }
        }
    });

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The interval is stored as a string preference, so it is parsed here; a non-numeric value
        // throws and takes the fallback below.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            mSensorDelayCustom = Integer.parseInt(sharedPref.getString("KEY_SP_SETTINGS_SENS_UPDT_INTV", "1000000"));
        } catch (Exception e) {
            Log.e(TAG,"Exception in onCreate. Tab_Sensors.java: " + e);
            // Fall back to the default update interval in microseconds
            mSensorDelayCustom = 1000000;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_sensors, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The menu provider is tied to the view lifecycle, so it has to be added here where
        // getViewLifecycleOwner is available.
        setupMenu();

        mSwipeContainer = view.findViewById(R.id.swipeContainer);
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh starts a fresh load task; its completion step stops the
                // refresh spinner.
                new backgroundLoadList("THR:Sensors").execute();
            }
        });
        mSwipeContainer.setColorSchemeResources(R.color.md_theme_primary);
        mSwipeContainer.setProgressBackgroundColorSchemeResource(R.color.md_theme_onPrimary);

        mLoadingIndicator = view.findViewById(R.id.loadingIndicator);
        // Hidden at start; only the delayed runnable makes it visible and the completion step of a
        // load hides it again.
        mLoadingIndicator.setVisibility(View.GONE);

        RecyclerView lv = view.findViewById(R.id.tabSensorsListView);
        // Starts empty; rows arrive only when the first load task completes, and the sensor
        // listener edits this adapter's list in place.
        adapter = new CustomArrayAdapter(getActivity(), new ArrayList<>());
        lv.setAdapter(adapter);
        lv.setLayoutManager(new LinearLayoutManager(getActivity()));
        lv.addItemDecoration(new CustomVerticalSpaceListItem(getResources().getInteger(R.integer.listitem_vertical_space)));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listeners are started before the load because startListeners assigns mSensorManager,
        // which getTabSensorsList reads; with the order reversed, the first resume would load with
        // a null manager and show only the exception row.
        startListeners();

        new backgroundLoadList("THR:Sensors").execute();
    }

    @Override
    public void onPause() {
        super.onPause();

        stopListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * One listener serves all registered sensors and updates rows in place by matching title
     * suffixes, so it depends on getTabSensorsList having produced rows titled with the same
     * reading labels.
     */
    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Taken once per event; the loops below scan each row, so every row whose title ends
            // with the matching label is overwritten, for example one per sensor when two sensors
            // of the same type are listed.
            final int itemCount = adapter.getItemCount();
            try {
                // The integers checked here are the platform sensor type values of the sensors
                // registered in startListeners; each branch formats the event values with its unit
                // label and replaces the row with a new item that keeps the old title.
                if (event.sensor.getType() == 1) {
                    for (int i = 0; i < itemCount; i++) {
                        if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_AccelerationActual))) {
                            // Vector readings are printed with an explicit sign and two decimals,
                            // for example values 0.1, -9.81, 0 give "x:+0.10 y:-9.81 z:+0.00"
                            // followed by the unit label; the decimal separator follows the
                            // default locale.
                            adapter.listItems.set(i, new CustomDataStructure(adapter.listItems.get(i).getTitle(), String.format(Locale.getDefault(), "x:%1$+.02f y:%2$+.02f z:%3$+.02f %4$s", event.values[0], event.values[1], event.values[2], getResources().getString(R.string.textMeterSeconds))));
                        }
                    }
                }
                if (event.sensor.getType() == 2) {
                    for (int i = 0; i < itemCount; i++) {
                        if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_MagneticActual))) {
                            adapter.listItems.set(i, new CustomDataStructure(adapter.listItems.get(i).getTitle(), String.format(Locale.getDefault(), "x:%1$+.02f y:%2$+.02f z:%3$+.02f %4$s", event.values[0], event.values[1], event.values[2], getResources().getString(R.string.textMicroTesla))));
                        }
                    }
                }
                if (event.sensor.getType() == 3) {
                    for (int i = 0; i < itemCount; i++) {
                        if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_OrientationActual))) {
                            // The fourth argument, the degree label, is reused after each of the
                            // three angles.
                            adapter.listItems.set(i, new CustomDataStructure(adapter.listItems.get(i).getTitle(), String.format(Locale.getDefault(), "Azimuth:%1$+.02f%4$s Pitch:%2$+.02f%4$s Roll:%3$+.02f%4$s", event.values[0], event.values[1], event.values[2], getResources().getString(R.string.textDegree))));
                        }
                    }
                }
                if (event.sensor.getType() == 4) {
                    for (int i = 0; i < itemCount; i++) {
                        if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_GyroscopeActual))) {
                            adapter.listItems.set(i, new CustomDataStructure(adapter.listItems.get(i).getTitle(), String.format(Locale.getDefault(), "x:%1$+.02f y:%2$+.02f z:%3$+.02f %4$s", event.values[0], event.values[1], event.values[2], getResources().getString(R.string.textRadSeconds))));
                        }
                    }
                }
                if (event.sensor.getType() == 5) {
                    for (int i = 0; i < itemCount; i++) {
                        if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_LightActual))) {
                            // Single-value sensors read only values[0], with two decimals and no
                            // forced sign.
                            adapter.listItems.set(i, new CustomDataStructure(adapter.listItems.get(i).getTitle(), String.format(Locale.getDefault(), "%1$.02f %2$s", event.values[0], getResources().getString(R.string.textLux))));
                        }
                    }
                }
                if (event.sensor.getType() == 6) {
                    for (int i = 0; i < itemCount; i++) {
                        if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_PressureActual))) {
                            adapter.listItems.set(i, new CustomDataStructure(adapter.listItems.get(i).getTitle(), String.format(Locale.getDefault(), "%1$.02f %2$s", event.values[0], getResources().getString(R.string.textHectoPascal))));
                        }
                    }
                }
                if (event.sensor.getType() == 8) {
                    for (int i = 0; i < itemCount; i++) {
                        if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_ProximityActual))) {
                            adapter.listItems.set(i, new CustomDataStructure(adapter.listItems.get(i).getTitle(), String.format(Locale.getDefault(), "%1$.02f %2$s", event.values[0], getResources().getString(R.string.textCm))));
                        }
                    }
                }
                if (event.sensor.getType() == 9) {
                    for (int i = 0; i < itemCount; i++) {
                        if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_GravityActual))) {
                            adapter.listItems.set(i, new CustomDataStructure(adapter.listItems.get(i).getTitle(), String.format(Locale.getDefault(), "x:%1$+.02f y:%2$+.02f z:%3$+.02f %4$s", event.values[0], event.values[1], event.values[2], getResources().getString(R.string.textMeterSeconds))));
                        }
                    }
                }
                if (event.sensor.getType() == 10) {
                    for (int i = 0; i < itemCount; i++) {
                        if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_LinAccelerationActual))) {
                            adapter.listItems.set(i, new CustomDataStructure(adapter.listItems.get(i).getTitle(), String.format(Locale.getDefault(), "x:%1$+.02f y:%2$+.02f z:%3$+.02f %4$s", event.values[0], event.values[1], event.values[2], getResources().getString(R.string.textMeterSeconds))));
                        }
                    }
                }
                if (event.sensor.getType() == 11) {
                    for (int i = 0; i < itemCount; i++) {
                        if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_RotationActual))) {
                            // Reads five values; the format labels the first three as axis
                            // components times sin(θ/2), the fourth as cos(θ/2) and the fifth as
                            // an accuracy in radians, with no unit resource.
                            adapter.listItems.set(i, new CustomDataStructure(adapter.listItems.get(i).getTitle(), String.format(Locale.getDefault(), "x:%1$+.02f*sin(θ/2) y:%2$+.02f*sin(θ/2) z:%3$+.02f*sin(θ/2) w:%4$+.02f*cos(θ/2) acc.:%5$+.02f rad", event.values[0], event.values[1], event.values[2], event.values[3], event.values[4])));
                        }
                    }
                }
                if (event.sensor.getType() == 12) {
                    for (int i = 0; i < itemCount; i++) {
                        if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_HumidityActual))) {
                            adapter.listItems.set(i, new CustomDataStructure(adapter.listItems.get(i).getTitle(), String.format(Locale.getDefault(), "%1$.02f %2$s", event.values[0], getResources().getString(R.string.textPercent))));
                        }
                    }
                }
                if (event.sensor.getType() == 13) {
                    for (int i = 0; i < itemCount; i++) {
                        if (adapter.listItems.get(i).getTitle().endsWith(getResources().getString(R.string.itemSensors_TemperatureActual))) {
                            // Celsius is shown together with Fahrenheit computed as 9C/5+32; for
                            // example 20.0 gives 36.0+32 = 68.00.
                            adapter.listItems.set(i, new CustomDataStructure(adapter.listItems.get(i).getTitle(), String.format(Locale.getDefault(), "%1$.02f %2$s/%3$.02f %4$s", event.values[0], getResources().getString(R.string.textDegreeCelsius), ((9.0F * event.values[0])/5.0F)+32.0F, getResources().getString(R.string.textDegreeFahrenheit))));
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while formatting or looking up resources is only logged, and the
                // rows edited before it keep their new values.
                Log.e(TAG,"Exception in onSensorChanged. Tab_Sensors.java: " + e);
            }

            // Runs after every event, even after a caught exception, and redraws the whole list
            // rather than the changed row.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    };

    /**
     * Looks up the default sensor for each of the twelve types the listener formats and registers
     * the shared listener for each one that exists, at mSensorDelayCustom. Types without a default
     * sensor are skipped, so their placeholder rows keep the no-data text. Only
     * TYPE_AMBIENT_TEMPERATURE is registered, so a device listing only TYPE_TEMPERATURE shows a
     * temperature reading row that this listener never fills.
     */
    private void startListeners() {
        // Fetched again on each resume; if the service is null, nothing is registered and
        // mSensorManager stays null for getTabSensorsList and stopListeners.
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);

        if (mSensorManager != null) {
            Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            Sensor orientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            Sensor gyroscope = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            Sensor light = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            Sensor pressure = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            Sensor proximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            Sensor gravity = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            Sensor linear_acceleration = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
            Sensor rotation_vector = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            Sensor relative_humidity = mSensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
            Sensor ambient_temperature = mSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);

            if (accelerometer != null) {
                mSensorManager.registerListener(sensorListener, accelerometer, mSensorDelayCustom);
            }
            if (magnetometer != null) {
                mSensorManager.registerListener(sensorListener, magnetometer, mSensorDelayCustom);
            }
            if (orientation != null) {
                mSensorManager.registerListener(sensorListener, orientation, mSensorDelayCustom);
            }
            if (gyroscope != null) {
                mSensorManager.registerListener(sensorListener, gyroscope, mSensorDelayCustom);
            }
            if (light != null) {
                mSensorManager.registerListener(sensorListener, light, mSensorDelayCustom);
            }
            if (pressure != null) {
                mSensorManager.registerListener(sensorListener, pressure, mSensorDelayCustom);
            }
            if (proximity != null) {
                mSensorManager.registerListener(sensorListener, proximity, mSensorDelayCustom);
            }
            if (gravity != null) {
                mSensorManager.registerListener(sensorListener, gravity, mSensorDelayCustom);
            }
            if (linear_acceleration != null) {
                mSensorManager.registerListener(sensorListener, linear_acceleration, mSensorDelayCustom);
            }
            if (rotation_vector != null) {
                mSensorManager.registerListener(sensorListener, rotation_vector, mSensorDelayCustom);
            }
            if (relative_humidity != null) {
                mSensorManager.registerListener(sensorListener, relative_humidity, mSensorDelayCustom);
            }
            if (ambient_temperature != null) {
                mSensorManager.registerListener(sensorListener, ambient_temperature, mSensorDelayCustom);
            }

        }
    }

    private void stopListeners() {
        try {
            // The single-argument form removes the listener from every sensor it was registered
            // for; if the manager is null the call throws and the exception is only logged.
            mSensorManager.unregisterListener(sensorListener);
        } catch (Exception e) {
            Log.e(TAG,"Exception in stopListeners. Tab_Sensors.java: " + e);
        }
    }

    /**
     * Builds the rows for every sensor from getSensorList(TYPE_ALL): a name row with the sensor's
     * name and version and a vendor row with vendor, power and resolution. The types the listener
     * updates also get a third reading row holding the no-data text until the first event replaces
     * it. Each title starts with "#n - " where n counts sensors from 1 in list order.
     */
    private ArrayList<CustomDataStructure> getTabSensorsList() {
        ArrayList<CustomDataStructure> theList = new ArrayList<>();

        try {
            // Needs mSensorManager set by startListeners; a null manager throws here and ends up
            // as the exception row.
            List<Sensor> deviceSensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
            int counter = 0;

            for (Sensor sensor : deviceSensors) {
                counter++;

                String sensorName;
                String sensorVendor;
                String sensorReading = "";
                // Despite its name, true means the sensor gets a live reading row that the
                // listener fills; it is set only in the cases that also set sensorReading.
                boolean noData = false;

                switch (sensor.getType()) {
                    case Sensor.TYPE_ACCELEROMETER:
                        sensorName = getResources().getString(R.string.itemSensors_AccelerationName);
                        sensorVendor = getResources().getString(R.string.itemSensors_AccelerationVendor);
                        sensorReading = getResources().getString(R.string.itemSensors_AccelerationActual);
                        noData = true;
                        break;

                    case Sensor.TYPE_GYROSCOPE:
                        sensorName = getResources().getString(R.string.itemSensors_GyroscopeName);
                        sensorVendor = getResources().getString(R.string.itemSensors_GyroscopeVendor);
                        sensorReading = getResources().getString(R.string.itemSensors_GyroscopeActual);
                        noData = true;
                        break;

                    case Sensor.TYPE_MAGNETIC_FIELD:
                        sensorName = getResources().getString(R.string.itemSensors_MagneticName);
                        sensorVendor = getResources().getString(R.string.itemSensors_MagneticVendor);
                        sensorReading = getResources().getString(R.string.itemSensors_MagneticActual);
                        noData = true;
                        break;

                    // Types without a reading label get only the name and vendor rows, because
                    // noData stays false.
                    case Sensor.TYPE_GAME_ROTATION_VECTOR:
                        sensorName = getResources().getString(R.string.itemSensors_GameRotationName);
                        sensorVendor = getResources().getString(R.string.itemSensors_GameRotationVendor);
                        break;

                    case Sensor.TYPE_GRAVITY:
                        sensorName = getResources().getString(R.string.itemSensors_GravityName);
                        sensorVendor = getResources().getString(R.string.itemSensors_GravityVendor);
                        sensorReading = getResources().getString(R.string.itemSensors_GravityActual);
                        noData = true;
                        break;

                    case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                        sensorName = getResources().getString(R.string.itemSensors_GyroscopeUncalibName);
                        sensorVendor = getResources().getString(R.string.itemSensors_GyroscopeUncalibVendor);
                        break;

                    case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
                        sensorName = getResources().getString(R.string.itemSensors_GeoMagRotName);
                        sensorVendor = getResources().getString(R.string.itemSensors_GeoMagRotVendor);
                        break;

                    case Sensor.TYPE_HEART_BEAT:
                        sensorName = getResources().getString(R.string.itemSensors_HeartBeatName);
                        sensorVendor = getResources().getString(R.string.itemSensors_HeartBeatVendor);
                        break;

                    case Sensor.TYPE_HEART_RATE:
                        sensorName = getResources().getString(R.string.itemSensors_HeartRateName);
                        sensorVendor = getResources().getString(R.string.itemSensors_HeartRateVendor);
                        break;

                    case Sensor.TYPE_LIGHT:
                        sensorName = getResources().getString(R.string.itemSensors_LightName);
                        sensorVendor = getResources().getString(R.string.itemSensors_LightVendor);
                        sensorReading = getResources().getString(R.string.itemSensors_LightActual);
                        noData = true;
                        break;

                    case Sensor.TYPE_LINEAR_ACCELERATION:
                        sensorName = getResources().getString(R.string.itemSensors_LinAccelerationName);
                        sensorVendor = getResources().getString(R.string.itemSensors_LinAccelerationVendor);
                        sensorReading = getResources().getString(R.string.itemSensors_LinAccelerationActual);
                        noData = true;
                        break;

                    case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
                        sensorName = getResources().getString(R.string.itemSensors_MagneticUncalibName);
                        sensorVendor = getResources().getString(R.string.itemSensors_MagneticUncalibVendor);
                        break;

                    case Sensor.TYPE_MOTION_DETECT:
                        sensorName = getResources().getString(R.string.itemSensors_MotionDetectName);
                        sensorVendor = getResources().getString(R.string.itemSensors_MotionDetectVendor);
                        break;

                    case Sensor.TYPE_STATIONARY_DETECT:
                        sensorName = getResources().getString(R.string.itemSensors_StatDetectName);
                        sensorVendor = getResources().getString(R.string.itemSensors_StatDetectVendor);
                        break;

                    case Sensor.TYPE_POSE_6DOF:
                        sensorName = getResources().getString(R.string.itemSensors_Pose6DOFName);
                        sensorVendor = getResources().getString(R.string.itemSensors_Pose6DOFVendor);
                        break;

                    case Sensor.TYPE_PRESSURE:
                        sensorName = getResources().getString(R.string.itemSensors_PressureName);
                        sensorVendor = getResources().getString(R.string.itemSensors_PressureVendor);
                        sensorReading = getResources().getString(R.string.itemSensors_PressureActual);
                        noData = true;
                        break;

                    case Sensor.TYPE_PROXIMITY:
                        sensorName = getResources().getString(R.string.itemSensors_ProximityName);
                        sensorVendor = getResources().getString(R.string.itemSensors_ProximityVendor);
                        sensorReading = getResources().getString(R.string.itemSensors_ProximityActual);
                        noData = true;
                        break;

                    case Sensor.TYPE_RELATIVE_HUMIDITY:
                        sensorName = getResources().getString(R.string.itemSensors_HumidityName);
                        sensorVendor = getResources().getString(R.string.itemSensors_HumidityVendor);
                        sensorReading = getResources().getString(R.string.itemSensors_HumidityActual);
                        noData = true;
                        break;

                    case Sensor.TYPE_ROTATION_VECTOR:
                        sensorName = getResources().getString(R.string.itemSensors_RotationName);
                        sensorVendor = getResources().getString(R.string.itemSensors_RotationVendor);
                        sensorReading = getResources().getString(R.string.itemSensors_RotationActual);
                        noData = true;
                        break;

                    case Sensor.TYPE_SIGNIFICANT_MOTION:
                        sensorName = getResources().getString(R.string.itemSensors_SignificantMotionName);
                        sensorVendor = getResources().getString(R.string.itemSensors_SignificantMotionVendor);
                        break;

                    case Sensor.TYPE_STEP_COUNTER:
                        sensorName = getResources().getString(R.string.itemSensors_StepCounterName);
                        sensorVendor = getResources().getString(R.string.itemSensors_StepCounterVendor);
                        break;

                    case Sensor.TYPE_STEP_DETECTOR:
                        sensorName = getResources().getString(R.string.itemSensors_StepDetectorName);
                        sensorVendor = getResources().getString(R.string.itemSensors_StepDetectorVendor);
                        break;

                    // Both temperature types share one reading label, so their rows are matched by
                    // the same temperature branch of the listener.
                    case Sensor.TYPE_TEMPERATURE:
                    case Sensor.TYPE_AMBIENT_TEMPERATURE:
                        sensorName = getResources().getString(R.string.itemSensors_TemperatureName);
                        sensorVendor = getResources().getString(R.string.itemSensors_TemperatureVendor);
                        sensorReading = getResources().getString(R.string.itemSensors_TemperatureActual);
                        noData = true;
                        break;

                    // Raw type integers are matched directly, with their own name and vendor
                    // labels and no reading row.
                    case 35:
                        sensorName = getResources().getString(R.string.itemSensors_AccelerationUncalibName);
                        sensorVendor = getResources().getString(R.string.itemSensors_AccelerationUncalibVendor);
                        break;

                    case 39:
                        sensorName = getResources().getString(R.string.itemSensors_GyroscopeLimName);
                        sensorVendor = getResources().getString(R.string.itemSensors_GyroscopeLimVendor);
                        break;

                    case 41:
                        sensorName = getResources().getString(R.string.itemSensors_GyroscopeLimUncName);
                        sensorVendor = getResources().getString(R.string.itemSensors_GyroscopeLimUncVendor);
                        break;

                    case Sensor.TYPE_ORIENTATION:
                        sensorName = getResources().getString(R.string.itemSensors_OrientationName);
                        sensorVendor = getResources().getString(R.string.itemSensors_OrientationVendor);
                        sensorReading = getResources().getString(R.string.itemSensors_OrientationActual);
                        noData = true;
                        break;

                    case Sensor.TYPE_HEADING:
                        sensorName = getResources().getString(R.string.itemSensors_HeadingName);
                        sensorVendor = getResources().getString(R.string.itemSensors_HeadingVendor);
                        break;

                    case 36:
                        sensorName = getResources().getString(R.string.itemSensors_HingeAngleName);
                        sensorVendor = getResources().getString(R.string.itemSensors_HingeAngleVendor);
                        break;

                    case Sensor.TYPE_LOW_LATENCY_OFFBODY_DETECT:
                        sensorName = getResources().getString(R.string.itemSensors_OffBodyDetectName);
                        sensorVendor = getResources().getString(R.string.itemSensors_OffBodyDetectVendor);
                        break;

                    case 38:
                        sensorName = getResources().getString(R.string.itemSensors_AccelerationLimName);
                        sensorVendor = getResources().getString(R.string.itemSensors_AccelerationLimVendor);
                        break;

                    case 40:
                        sensorName = getResources().getString(R.string.itemSensors_AccelerationLimUncName);
                        sensorVendor = getResources().getString(R.string.itemSensors_AccelerationLimUncVendor);
                        break;

                    case 37:
                        sensorName = getResources().getString(R.string.itemSensors_HeadTrackerName);
                        sensorVendor = getResources().getString(R.string.itemSensors_HeadTrackerVendor);
                        break;
                    // Unrecognised types are still listed, under the undefined labels, so the
                    // counter keeps matching the position in the sensor list.
                    default:
                        sensorName = getResources().getString(R.string.textUndefined);
                        sensorVendor = getResources().getString(R.string.itemSensors_UndefinedVendor);
                        break;
                }

                // For example the third sensor with name label "Gyroscope" and version 2 yields
                // the title "#3 - Gyroscope" with content "<sensor name> V2".
                theList.add(new CustomDataStructure(String.format(Locale.getDefault(), "#%1$d - %2$s", counter, sensorName), String.format(Locale.getDefault(), "%1$s V%2$d", sensor.getName(), sensor.getVersion())));
                // Power is printed with two decimals before the milliampere label and resolution
                // in scientific notation, for example power 0.5 and resolution 0.001 give
                // "<vendor>/0.50 <mA label>/1.00E-03".
                theList.add(new CustomDataStructure(String.format(Locale.getDefault(), "#%1$d - %2$s", counter, sensorVendor), String.format(Locale.getDefault(), "%1$s/%2$.02f %3$s/%4$.02E", sensor.getVendor(), sensor.getPower(), getResources().getString(R.string.textMAmp), sensor.getResolution())));

                if (noData) {
                    // The title ends with sensorReading, which is the suffix onSensorChanged
                    // searches for, so this label must stay identical in both places.
                    theList.add(new CustomDataStructure(String.format(Locale.getDefault(), "#%1$d - %2$s", counter, sensorReading), getResources().getString(R.string.textNoData)));
                }
            }
        } catch (Exception e) {
            // Rows built before the exception stay in the list and this row is appended after
            // them.
            theList.add(new CustomDataStructure("Sensor Status Exception", e.toString()));
        }
        return theList;
    }

    private void setupMenu() {
        // onCreateMenu adds nothing; this provider only reacts to the save and send item ids. Tied
        // to the view lifecycle at RESUMED, it handles selections only while the view is resumed
        // and is removed when the view is destroyed.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                int id = menuItem.getItemId();

                if (id == R.id.menu_action_save) {
                    saveData(
                        getResources().getString(R.string.export_dialog_fileName),
                        getResources().getString(R.string.export_dialog_fileExtension),
                        getResources().getString(R.string.tab_text_7)
                    );
                    return true;
                } else if (id == R.id.menu_action_send) {
                    sendData(
                        getResources().getString(R.string.export_dialog_fileName),
                        getResources().getString(R.string.export_dialog_fileExtension),
                        getResources().getString(R.string.tab_text_7)
                    );
                    return true;
                }
                // Returning false lets other menu providers or the activity handle the item.
                return false;
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * Serialises the rows currently in the adapter, including any live readings, as
     * "title;content" lines and hands them to Helpers.sendData. Whitespace in the tab name becomes
     * underscores, for example "My Tab" becomes "My_Tab".
     */
    private void sendData(String fileName, String fileExtension, String tabName) {
        StringBuilder fileData = new StringBuilder();
        for (CustomDataStructure item : adapter.listItems) {
            fileData.append(item.getTitle()).append(";").append(item.getContent()).append("\n");
        }
        Helpers.sendData(mContext, fileData, fileName, fileExtension, tabName.replaceAll("\\s", "_"));
    }

    /**
     * Builds the same "title;content" text as sendData, asks Helpers.saveData for an intent and
     * launches it through saveDataActivityResultLauncher, whose callback does the writing and
     * reports the outcome.
     */
    private void saveData(String fileName, String fileExtension, String tabName) {
        StringBuilder fileData = new StringBuilder();
        for (CustomDataStructure item : adapter.listItems) {
            fileData.append(item.getTitle()).append(";").append(item.getContent()).append("\n");
        }
        Intent intent = Helpers.saveData(mContext, fileData, fileName, fileExtension, tabName.replaceAll("\\s", "_"));
        try {
            // A failure to launch, such as no activity able to handle the intent, shows the
            // saving-error snackbar.
            saveDataActivityResultLauncher.launch(intent);
        } catch (Exception e) {
            Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem7), null, getResources().getString(R.string.export_dialog_savingError), getResources().getInteger(R.integer.snackbar_duration_4000));
        }
    }

    /**
     * Load task used by onResume and pull-to-refresh: onPreExecute schedules the loading
     * indicator, doInBackground builds the rows, onPostExecute installs them. The task name is
     * only passed to the base class.
     */
    private class backgroundLoadList extends Helpers_Threading.backgroundLoadListTask {

        public backgroundLoadList(String taskName) {
            super(taskName);
        }

        @Override
        public void onPreExecute() {
            // Cancels a show still pending from an earlier load so that repeated refreshes do not
            // stack delayed posts.
            handlerLoadingIndicator.removeCallbacks(delayedLoadingIndicatorShow);
            handlerLoadingIndicator.postDelayed(delayedLoadingIndicatorShow, getResources().getInteger(R.integer.loading_indicator_show_delay));
        }

        @Override
        public ArrayList<CustomDataStructure> doInBackground() {
            return getTabSensorsList();
        }

        @Override
        public void onPostExecute(ArrayList<CustomDataStructure> result) {
            // Replaces all rows, so live readings already shown fall back to the no-data text
            // until the next sensor event for each type.
            adapter.setData(result);
            adapter.notifyDataSetChanged();

            // The pending show is cancelled before hiding, otherwise a load shorter than the delay
            // would make the indicator appear after the list is already filled.
            handlerLoadingIndicator.removeCallbacks(delayedLoadingIndicatorShow);
            mLoadingIndicator.setVisibility(View.GONE);
            // Stops the spinner started by a swipe; harmless when the load came from onResume.
            mSwipeContainer.setRefreshing(false);
        }
    }
}
