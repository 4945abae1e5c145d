package ch.obrolin.phonetinfo;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.view.MenuHost;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.loadingindicator.LoadingIndicator;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Tab_SecretCodes extends Fragment {
    private static final String TAG = "PhoNetInfo";
    private static final String NAMESPACE = "http://schemas.android.com/apk/res/android";
    private static final String ANDROID_MANIFEST = "AndroidManifest.xml";
    private static final String TAG_APPLICATION = "application";
    private static final String TAG_ACTIVITY = "activity";
    private static final String TAG_SERVICE = "service";
    private static final String TAG_RECEIVER = "receiver";
    private static final String TAG_ACTIVITY_ALIAS = "activity-alias";
    private static final String TAG_INTENT_FILTER = "intent-filter";
    private static final String TAG_DATA = "data";
    private static final String ATTR_VAL_SCHEME = "scheme";
    private static final String ATTR_VAL_ANDROID_SECRET_CODE = "android_secret_code";
    private static final String ATTR_VAL_HOST = "host";
    private static final String ATTR_VAL_LABEL = "label";

    // Variables
    private Context mContext;

    // Loading indicator (shown only after some delay)
    private LoadingIndicator mLoadingIndicator;
    private final Handler handlerLoadingIndicator = new Handler();
    /**
     * Posted with a delay when a load starts and removed when it ends, so loads faster than the
     * delay never show the indicator.
     */
    private final Runnable delayedLoadingIndicatorShow = new Runnable() {
        @Override
        public void run() {
            mLoadingIndicator.setVisibility(View.VISIBLE);
            return;
        }
    };
    // Swipe container (to reload the list data)
    private SwipeRefreshLayout mSwipeContainer;
    private CustomArrayAdapter adapter;

    private void setupMenu() {
        MenuHost menuHost;
        MenuProvider menuProvider;

        // Add menu items without overriding methods in the Activity
        menuHost = requireActivity();
        menuProvider = new MenuProvider() {

            // This adds no items. The provider only reacts to the save and send ids.
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Handle the menu selection
                int itemId = menuItem.getItemId();
                if (itemId == R.id.menu_action_save) {
                    saveData(getResources().getString(R.string.export_dialog_fileName),
                            getResources().getString(R.string.export_dialog_fileExtension),
                            getResources().getString(R.string.tab_text_14));
                    return true;
                } else if (itemId == R.id.menu_action_send) {
                    sendData(getResources().getString(R.string.export_dialog_fileName),
                            getResources().getString(R.string.export_dialog_fileExtension),
                            getResources().getString(R.string.tab_text_14));
                    return true;
                }
                // Returning false leaves other menu ids to the other providers and the activity.
                return false;
            }
        };
        // The provider is bound to the view lifecycle and is active only while it is RESUMED, so
        // it is removed automatically when the view is destroyed.
        menuHost.addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // This context is used later for the package manager and for the exports.
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Layout the view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_secretcodes, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set up the menu
        setupMenu();

        // Swipe container (to refresh the list data)
        mSwipeContainer = view.findViewById(R.id.swipeContainer);
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new backgroundLoadList("THR:SecCodes").execute();
            }
        });
        // Refresh indicator colors
        mSwipeContainer.setColorSchemeResources(R.color.md_theme_primary);
        mSwipeContainer.setProgressBackgroundColorSchemeResource(R.color.md_theme_onPrimary);

        // Loading indicator (shown only after some delay)
        mLoadingIndicator = view.findViewById(R.id.loadingIndicator);
        mLoadingIndicator.setVisibility(View.GONE);

        // Get a reference to the RecyclerView, and attach the adapter, so we can add the rows of data to the UI
        RecyclerView lvTabSecretCodesCodes = view.findViewById(R.id.tabSecretCodesListView);
        ArrayList<CustomDataStructure> customListItems = new ArrayList<>();
        adapter = new CustomArrayAdapter(getActivity(), customListItems);
        lvTabSecretCodesCodes.setAdapter(adapter);
        lvTabSecretCodesCodes.setLayoutManager(new LinearLayoutManager(getActivity()));
        lvTabSecretCodesCodes.addItemDecoration(new CustomVerticalSpaceListItem(getResources().getInteger(R.integer.listitem_vertical_space)));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so packages installed or removed while the tab was
        // hidden show up.
        new backgroundLoadList("THR:SecCodes").execute();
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
     * Loads the code list off the UI thread. It is started on resume and on swipe-to-refresh.
     */
    private class backgroundLoadList extends Helpers_Threading.backgroundLoadListTask {
        public backgroundLoadList(String threadName) {
            super(threadName);
        }
        public void onPreExecute() {
            // Show loading indicator (after some delay)
            handlerLoadingIndicator.removeCallbacks(delayedLoadingIndicatorShow);
            // Any pending show is removed first, so that overlapping loads (resume plus swipe)
            // never stack up several delayed shows.
            handlerLoadingIndicator.postDelayed(delayedLoadingIndicatorShow, getResources().getInteger(R.integer.loading_indicator_show_delay));
        }
        public ArrayList<CustomDataStructure> doInBackground() {
            return getTabSecretCodesList();
        }
        public void onPostExecute(ArrayList<CustomDataStructure> result) {
            // Set the new data to the list view adapter
            adapter.setData(result);
            adapter.notifyDataSetChanged();
            // Remove loading indicator - refresh spinner
            handlerLoadingIndicator.removeCallbacks(delayedLoadingIndicatorShow);
            mLoadingIndicator.setVisibility(View.GONE);
            mSwipeContainer.setRefreshing(false);
        }
    }

    /**
     * Called from doInBackground. It only builds and returns the list and never touches views.
     */
    private ArrayList<CustomDataStructure> getTabSecretCodesList() {
        // Collect the secret codes (<data android:scheme="android_secret_code" android:host="..."/>) declared
        // in the manifests of all installed packages. Each code is listed with the label of its intent-filter,
        // component or application (first one available) and the package name.
        int codeNumber = 0;
        ArrayList<CustomDataStructure> codeList = new ArrayList<>();
        // Outer guard: if the package list itself cannot be read, the result is a single exception
        // row and the "not available" row below is not added.
        try{
            // Several intent-filter elements can exist in one manifest -> parse the whole manifest of every package
            PackageManager pm = mContext.getPackageManager();
            List<PackageInfo> packinfos = pm.getInstalledPackages(PackageManager.GET_INTENT_FILTERS);
            for (PackageInfo pInfo: packinfos) {
                // Per-package guard: if one manifest cannot be opened or parsed, it is logged and
                // the scan continues with the next package. Codes already added from that package
                // stay in the list. The parser is closed in either case.
                XmlResourceParser xml = null;
                try {
                    // Open the manifest of the package
                    Context otherContext = mContext.createPackageContext(pInfo.packageName, 0);
                    AssetManager am = otherContext.getAssets();
                    xml = am.openXmlResourceParser(ANDROID_MANIFEST);
                    // Tags list to keep track of the current XML position (level of hierarchy)
                    ArrayList<String> tagStack = new ArrayList<>();
                    // Application, Activity, Service, ... information
                    String pname = pInfo.packageName;
                    String appName = "";
                    int actLabel = 0;
                    int filterLabel = 0;
                    int applLabel = 0;
                    // Stops at END_DOCUMENT. Start tags are pushed onto tagStack and end tags pop
                    // them, so the stack mirrors the current nesting depth.
                    while (xml.next() != XmlPullParser.END_DOCUMENT) {
                        // Keep track of the current XML position
                        if (xml.getEventType() == XmlResourceParser.END_TAG && !tagStack.isEmpty()) {
                            tagStack.remove(tagStack.size() - 1);
                        }
                        if (xml.getEventType() == XmlResourceParser.START_TAG) {
                            // Current XML tag
                            String currentTag = xml.getName();
                            // Add the current tag to the tag stack to keep track of the current position
                            tagStack.add(currentTag);
                            switch (currentTag) {
                                case TAG_APPLICATION:
                                    applLabel = xml.getAttributeResourceValue(NAMESPACE, ATTR_VAL_LABEL, 0);
                                    break;
                                case TAG_ACTIVITY:
                                case TAG_SERVICE:
                                case TAG_RECEIVER:
                                case TAG_ACTIVITY_ALIAS:
                                    // Each start tag overwrites its label, so a code takes the
                                    // label of the most recently opened intent-filter, component
                                    // and application. A value of 0 means the attribute is not a
                                    // resource reference and is treated as no label.
                                    actLabel = xml.getAttributeResourceValue(NAMESPACE, ATTR_VAL_LABEL, 0);
                                    break;
                                case TAG_INTENT_FILTER:
                                    filterLabel = xml.getAttributeResourceValue(NAMESPACE, ATTR_VAL_LABEL, 0);
                                    break;
                                case TAG_DATA:
                                    // equals is called on the constant, so a data element without
                                    // a scheme attribute (null) is simply not a match.
                                    if (ATTR_VAL_ANDROID_SECRET_CODE.equals(xml.getAttributeValue(NAMESPACE, ATTR_VAL_SCHEME))) {
                                        // Android Secret Code found -> Get the code (e.g. 4636 for *#*#4636#*#*) and increase the counter
                                        String code = xml.getAttributeValue(NAMESPACE, ATTR_VAL_HOST);
                                        // A code without a host is skipped before the counter is
                                        // raised, so the "#n" numbers stay consecutive over the
                                        // listed rows only. The continue applies to the while
                                        // loop, so the parser just moves on to the next event.
                                        if (code == null || code.isEmpty()) continue;
                                        codeNumber += 1;
                                        // Get the label to show in the list (intent-filter, then component, then application)
                                        appName = "";
                                        if (filterLabel != 0) {
                                            appName = String.valueOf(pm.getText(pInfo.packageName, filterLabel, pInfo.applicationInfo));
                                        } else if (actLabel != 0) {
                                            appName = String.valueOf(pm.getText(pInfo.packageName, actLabel, pInfo.applicationInfo));
                                        } else if (applLabel != 0) {
                                            appName = String.valueOf(pm.getText(pInfo.packageName, applLabel, pInfo.applicationInfo));
                                        }
                                        String appText = pname;
                                        // For example, label "Settings" and package "com.example"
                                        // give "Settings (com.example)". Without a label only the
                                        // package name is shown.
                                        if (!appName.isEmpty()) appText = appName + " (" + pname + ")";
                                        // Assemble the secret code with the application name, save it in the array list which will be shown
                                        String title = String.format(Locale.getDefault(),"#%1$d - *#*#%2$s#*#*", codeNumber, code);
                                        String content = String.format(Locale.getDefault(), "%1$s", appText);
                                        codeList.add(new CustomDataStructure(title, content));
                                    }
                                    break;
                                default:
                                    // nothing
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception in XML Resource Parser. Tab_SecretCodes.java: " + e);
                } finally {
                    if (xml != null) xml.close();
                }
            }
            // Ensures the list is never empty when no package declares a usable code.
            if (codeNumber == 0) {
                codeList.add(new CustomDataStructure(getResources().getString(R.string.itemSecretCodes_SecretCodes), getResources().getString(R.string.textNotAvailable)));
            }
        } catch (Exception e) {
            String exception = e.toString();
            codeList.add(new CustomDataStructure("Secret Codes Status Exception", exception));
        }

        // Return the result
        return codeList;
    }

    private void sendData(String fileName, String fileExtension, String title) {
        // Content for the save file
        StringBuilder buffer = new StringBuilder();
        // One line per row in the form "title;content", e.g. "#1 - *#*#4636#*#*;Settings
        // (com.example)".
        for (CustomDataStructure item:adapter.listItems) {
            buffer.append(item.getTitle());
            buffer.append(";");
            buffer.append(item.getContent());
            buffer.append("\n");
        }
        // Send data
        Helpers.sendData(mContext, buffer, fileName, fileExtension, title.replaceAll("\\s", "_"));
    }

    private void saveData(String fileName, String fileExtension, String title) {
        // Content for the save file
        StringBuilder buffer = new StringBuilder();
        for (CustomDataStructure item:adapter.listItems) {
            buffer.append(item.getTitle());
            buffer.append(";");
            buffer.append(item.getContent());
            buffer.append("\n");
        }
        // Save data -> response from launched Activity (Select a folder and create the file) -> Write the file to the system
        Intent createFileIntent = Helpers.saveData(mContext, buffer, fileName, fileExtension, title.replaceAll("\\s", "_"));
        try {
            // The launcher is registered as a field initializer because registration must happen
            // before the fragment is started. If no activity can handle the intent, launch throws
            // and a saving-error snackbar is shown instead.
            saveDataActivityResultLauncher.launch(createFileIntent);
        } catch (Exception e) {
            Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem14), null,
                    getResources().getString(R.string.export_dialog_savingError), getResources().getInteger(R.integer.snackbar_duration_4000));
        }
    }

    // Contract and callback definition for starting an Intent and waiting for the result (file save location where to save)
    ActivityResultLauncher<Intent> saveDataActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    Intent data = result.getData();
                    // Result codes other than OK and CANCELED are ignored without feedback.
                    switch (result.getResultCode()) {
                        case RESULT_CANCELED:
                            // Saving operation canceled
                            Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem14), null,
                                    getResources().getString(R.string.export_dialog_savingCanceled), getResources().getInteger(R.integer.snackbar_duration_4000));
                            break;
                        case RESULT_OK:
                            // Check that a target file was selected
                            if (data != null) {
                                // Path where the user wants to save the file
                                Uri path = data.getData();
                                if (path != null) {
                                    Helpers.writeFileToUri(mContext, path, getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension));
                                    Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem14), null,
                                            getResources().getString(R.string.export_dialog_savingOk), getResources().getInteger(R.integer.snackbar_duration_4000));
                                }
                            }
                            break;
                    }
                }
            });
}
