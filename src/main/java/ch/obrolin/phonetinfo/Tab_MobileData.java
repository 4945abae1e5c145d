/*
 * Shows details of the active cellular connection as a list of title and content rows, and lets
 * the user save or send that list as text. On resume it registers a connectivity broadcast
 * receiver and starts a load; swipe-refresh gestures and connectivity broadcasts start further
 * loads. Each load runs getTabMobileDataList in doInBackground and hands the rows to
 * onPostExecute, which replaces the adapter data. A shared Handler shows the loading indicator
 * only when a load outlasts a configured delay. Save and send serialize the adapter's rows, and
 * saving finishes through an activity-result launcher.
 */
package ch.obrolin.phonetinfo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.Uri;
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
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.loadingindicator.LoadingIndicator;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Tab_MobileData extends Fragment {

    /**
     * Created in onViewCreated; replaced with each load's result in onPostExecute and read by
     * sendData and saveData through its listItems.
     */
    private CustomArrayAdapter adapter;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; it only schedules and cancels delayedLoadingIndicatorShow.
     */
    private final Handler handlerLoadingIndicator = new Handler();

    /**
     * Set in onAttach and used for receiver registration, the ConnectivityManager lookup and the
     * export helpers, so it is null before the fragment is attached.
     */
    private Context mContext;

    private static final String TAG = "PhoNetInfo";
    /**
     * Both views are looked up in onViewCreated and later touched by onPostExecute and the delayed
     * Runnable, so loads must not finish before the view exists.
     */
    private SwipeRefreshLayout mSwipeContainer;
    private LoadingIndicator mLoadingIndicator;



    /**
     * onCreateMenu adds nothing, so this provider only reacts to menu_action_save and
     * menu_action_send items that are already in the menu. It is bound to the view lifecycle, so
     * it must run after the view exists, because getViewLifecycleOwner throws before then.
     */
    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            }

            // This method is called when an item in the menu is selected
            // You can handle the selected menu item here
            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Returning false for any other id leaves that item to other menu providers or the
                // activity.
                int id = menuItem.getItemId();
                //respond to menu item selection
                if (id == R.id.menu_action_save) {
                    // Both actions pass the same file name, extension and tab label resources; the
                    // label's whitespace is replaced later in saveData and sendData.
                    saveData(getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension), getResources().getString(R.string.tab_text_6));
                    return true;
                } else if (id == R.id.menu_action_send) {
                    sendData(getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension), getResources().getString(R.string.tab_text_6));
                    return true;
                } else {
                    return false;
                }
            }
        };
        // With Lifecycle.State.RESUMED, the provider is active only while the view is resumed and
        // is removed when the view is destroyed.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }


    /**
     * Stores the context before onResume can use it to register the receiver or start a load.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.tab_mobiledata, container, false);
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // add options menu buttons for save and send
        setupMenu();

        // SwipeRefreshLayout for updating the info
        mSwipeContainer = view.findViewById(R.id.swipeContainer);
        // A swipe starts a new load; onPostExecute later clears the refreshing spinner that the
        // gesture turned on.
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new backgroundLoadList("THR:MobileData").execute();
            }
        });

        //set swipe refresh colors
        mSwipeContainer.setColorSchemeResources(R.color.md_theme_primary);
        mSwipeContainer.setProgressBackgroundColorSchemeResource(R.color.md_theme_onPrimary);

        //set the progress indicator initially to gone
        mLoadingIndicator = view.findViewById(R.id.loadingIndicator);
        // Stays hidden until delayedLoadingIndicatorShow runs, and goes back to GONE in
        // onPostExecute.
        mLoadingIndicator.setVisibility(View.GONE);


        RecyclerView recyclerView = view.findViewById(R.id.tabMobileDataListView);

        // create an empty list adapter and attach it to the recycler view
        ArrayList<CustomDataStructure> listItems = new ArrayList<>();
        // The list starts empty and shows no rows until the first load completes.
        adapter = new CustomArrayAdapter(getActivity(), listItems);
        recyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // add a space between the items
        CustomVerticalSpaceListItem dividerItemDecoration = new CustomVerticalSpaceListItem(getResources().getInteger(R.integer.listitem_vertical_space));
        // The gap between items comes from an integer resource rather than a fixed value.
        recyclerView.addItemDecoration(dividerItemDecoration);
    }



    /**
     * Every resume registers the receiver and reloads, so the list is fresh each time the tab
     * becomes visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        startListeners();

        //call the backgroundLoadList
        new backgroundLoadList("THR:MobileData").execute();
    }



    /**
     * Unregistering here balances the registration in onResume, so broadcasts only trigger loads
     * while the fragment is resumed.
     */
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
     * Registration failures are logged and not rethrown, so the tab still loads once even without
     * live updates.
     */
    private void startListeners() {
        try {
            //register the BroadcastReceiver
            IntentFilter filter = new IntentFilter();
            filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
            mContext.registerReceiver(mBroadcastReceiver, filter);
        } catch (Exception exc) {
            Log.e(TAG, "Exception in startListeners. Tab_MobileData.java: " + exc);
        }
    }


    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, for
     * example after a failed startListeners; the catch logs it instead of crashing onPause.
     */
    private void stopListeners() {
        try {
            //remove the BroadcastReceiver
            mContext.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception exc) {
            Log.e(TAG, "Exception in stopListeners. Tab_MobileData.java: " + exc);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Each matching broadcast starts a separate load, whose thread name differs from the one used
     * by resume and swipe refresh.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter holds only this action, and the check keeps any other intent from
            // starting a load.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                new backgroundLoadList("THR:MobileData-CA").execute();
            }
        }
    };



    /**
     * A non-static inner class, so its callbacks reach the fragment's adapter, Handler and views
     * directly.
     */
    private class backgroundLoadList extends Helpers_Threading.backgroundLoadListTask {
        public backgroundLoadList(String name) {
            super(name);
        }

        /**
         * The delay comes from an integer resource. If it were 300 ms and a load took 200 ms,
         * onPostExecute would cancel the Runnable first and the indicator would never appear.
         */
        @Override
        public void onPreExecute() {
            //remove first to avoid multiple queued requests of showing the loadingIndicator
            handlerLoadingIndicator.removeCallbacks(delayedLoadingIndicatorShow);
            //show the progress indicator after a short while if not already loaded
            handlerLoadingIndicator.postDelayed(delayedLoadingIndicatorShow, getResources().getInteger(R.integer.loading_indicator_show_delay));
        }


        /**
         * getTabMobileDataList catches its own exceptions and always returns a list, so the result
         * passed on is never null.
         */
        @Override
        public ArrayList<CustomDataStructure> doInBackground() {
            //call the getTabMobileDataList() function to retrieve the list in the background
            return getTabMobileDataList();
        }


        /**
         * Replaces the whole adapter list instead of appending, so repeated loads never duplicate
         * rows.
         */
        @Override
        public void onPostExecute(ArrayList<CustomDataStructure> result) {
            //add the new items to the (empty) adapter list
            adapter.setData(result);
            // notify the adapter that the dataset has changed to refresh the list
            adapter.notifyDataSetChanged();

            //remove the loadingIndicator if its there
            handlerLoadingIndicator.removeCallbacks(delayedLoadingIndicatorShow);
            // Cancelling the pending Runnable before hiding keeps a late post from showing the
            // indicator after the data has arrived.
            mLoadingIndicator.setVisibility(View.GONE);

            // stop the refreshing indicator if action came from swipe refresh gesture
            mSwipeContainer.setRefreshing(false);
        }
    }



    //delayed run to show the loading indicator
    private final Runnable delayedLoadingIndicatorShow = new Runnable() {
        // Only makes the indicator visible; hiding it is left to onPostExecute.
        @Override
        public void run() {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
    };



    /**
     * On API 23 and above it inspects only the active network: when that network is cellular and
     * has link properties it adds five rows (interface, addresses, link speed, routes, DNS),
     * otherwise one Not Connected row. Below API 23 it reads the TYPE_MOBILE NetworkInfo and adds
     * either a status row or interface, subtype and address rows. Any exception appends one error
     * row after the rows already added.
     */
    private ArrayList<CustomDataStructure> getTabMobileDataList() {
        final ArrayList<CustomDataStructure> listItems = new ArrayList<>();

        try {
            //get the ConnectivityManager
            ConnectivityManager cmgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            // for SDK version >= 23 the active network's capabilities and link properties are used
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // When the service is null on this path, no row is added and an empty list is
                // returned.
                if (cmgr != null) {
                    //get the NetworkCapabilities of the currently connected network
                    NetworkCapabilities nwCaps = cmgr.getNetworkCapabilities(cmgr.getActiveNetwork());
                    //check if there are network capabilities available && the transport type is TRANSPORT_CELLULAR
                    if (nwCaps != null && nwCaps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        // get all LinkProperties for the current network
                        LinkProperties linkProps = cmgr.getLinkProperties(cmgr.getActiveNetwork());

                        // A null LinkProperties is reported as Not Connected, the same as a
                        // non-cellular network.
                        if (linkProps != null) {
                            List<LinkAddress> listLinkAddress = linkProps.getLinkAddresses();
                            List<InetAddress> listDNSServer = linkProps.getDnsServers();
                            List<RouteInfo> listRouteInfos = linkProps.getRoutes();

                            //get link properties
                            String linkInterfaceName = linkProps.getInterfaceName();
                            // Both bandwidth values are in Kbps and are estimates reported by
                            // NetworkCapabilities.
                            int linkDownstreamBw = nwCaps.getLinkDownstreamBandwidthKbps();
                            int linkUpstreamBw = nwCaps.getLinkUpstreamBandwidthKbps();

                            String linkInterfaceName_Title = getResources().getString(R.string.itemMobileData_NetworkIf);
                            // The %1$s format returns the string unchanged; checkStringValidity
                            // turns a null or empty name into textNotAvailable.
                            String linkInterfaceName_Content = String.format(Locale.getDefault(),"%1$s",
                                    checkStringValidity(linkInterfaceName, getResources().getString(R.string.textNotAvailable)));
                            listItems.add(new CustomDataStructure(linkInterfaceName_Title, linkInterfaceName_Content));

                            String linkIPInfo_Title = getResources().getString(R.string.itemMobileData_NetworkIp);
                            StringBuilder linkIPInfo_Content = new StringBuilder();
                            for (LinkAddress linkaddr : listLinkAddress) {
                                linkIPInfo_Content.append(linkaddr.getAddress().getHostAddress()).append("/").append(linkaddr.getPrefixLength()).append("\n");
                            }
                            // Trimming the last character drops the trailing newline; an empty
                            // builder falls back to textNotAvailable.
                            String linkIPInfo_ContentFull = linkIPInfo_Content.length() > 1 ? linkIPInfo_Content.substring(0, linkIPInfo_Content.length() - 1) : getResources().getString(R.string.textNotAvailable);
                            listItems.add(new CustomDataStructure(linkIPInfo_Title, String.format(Locale.getDefault(),"%1$s", linkIPInfo_ContentFull)));

                            String linkSpeedInfo_Title = getResources().getString(R.string.itemMobileData_NetworkLinkSpeedRxTx);
                            // Bandwidth arrives in Kbps and is divided by 1024 into whole Mbps, so
                            // 51200 Kbps shows as 50 and anything below 1024 Kbps shows as 0.
                            String linkSpeedInfo_ContentRx = checkValidity(linkDownstreamBw / 1024, getResources().getString(R.string.textMbps), getResources().getString(R.string.textNotAvailableShort));
                            String linkSpeedInfo_ContentTx = checkValidity(linkUpstreamBw / 1024, getResources().getString(R.string.textMbps), getResources().getString(R.string.textNotAvailableShort));
                            // Joins the two values as downstream/upstream, such as "50 <unit>/10
                            // <unit>", with textNotAvailableShort on either side that
                            // checkValidity rejects.
                            String linkSpeedInfo_ContentFull = String.format(Locale.getDefault(),"%1$s/%2$s", linkSpeedInfo_ContentRx, linkSpeedInfo_ContentTx);
                            listItems.add(new CustomDataStructure(linkSpeedInfo_Title, linkSpeedInfo_ContentFull));

                            String routeInfo_Title = getResources().getString(R.string.itemMobileData_NetworkRoutes);
                            StringBuilder routeInfo_ContentFull = new StringBuilder();
                            // Each route becomes destination/prefix -> gateway. If reading the
                            // gateway throws, the catch writes the same line with textNotAvailable
                            // as the gateway, and an exception there goes to the outer catch.
                            for (RouteInfo routeInfo : listRouteInfos) {
                                try {
                                    routeInfo_ContentFull.append(routeInfo.getDestination().getAddress().getHostAddress()).append("/").append(routeInfo.getDestination().getPrefixLength()).append(" -> ").append(routeInfo.getGateway().getHostAddress()).append("\n");
                                } catch (Exception exc) {
                                    routeInfo_ContentFull.append(routeInfo.getDestination().getAddress().getHostAddress()).append("/").append(routeInfo.getDestination().getPrefixLength()).append(" -> ").append(getResources().getString(R.string.textNotAvailable)).append("\n");
                                }
                            }
                            // Same trailing-newline trim and empty fallback as for the address
                            // row.
                            String linkIPInfo_ContentFullChecked = routeInfo_ContentFull.length() > 1 ? routeInfo_ContentFull.substring(0, routeInfo_ContentFull.length() - 1) : getResources().getString(R.string.textNotAvailable);
                            listItems.add(new CustomDataStructure(routeInfo_Title, String.format(Locale.getDefault(),"%1$s", linkIPInfo_ContentFullChecked)));

                            String dnsServerInfo_Title = getResources().getString(R.string.itemMobileData_NetworkDns);
                            StringBuilder dnsServerInfo_ContentFull = new StringBuilder();
                            // One DNS server address per line, in the order LinkProperties returns
                            // them.
                            for (InetAddress dnsServer : listDNSServer) {
                                dnsServerInfo_ContentFull.append(dnsServer.getHostAddress()).append("\n");
                            }
                            String dnsServerInfo_ContentFullChecked = dnsServerInfo_ContentFull.length() > 1 ? dnsServerInfo_ContentFull.substring(0, dnsServerInfo_ContentFull.length() - 1) : getResources().getString(R.string.textNotAvailable);
                            listItems.add(new CustomDataStructure(dnsServerInfo_Title, String.format(Locale.getDefault(),"%1$s", dnsServerInfo_ContentFullChecked)));
                        } else {
                            // The last two branches add the same single status row, so the user
                            // sees one Not Connected line either way.
                            String networkStatus_Title = getResources().getString(R.string.itemMobileData_NetworkStatus);
                            String networkStatus_Content = getResources().getString(R.string.textNotConnected);
                            listItems.add(new CustomDataStructure(networkStatus_Title, networkStatus_Content));
                        }
                    } else {
                        String networkStatus_Title = getResources().getString(R.string.itemMobileData_NetworkStatus);
                        String networkStatus_Content = getResources().getString(R.string.textNotConnected);
                        listItems.add(new CustomDataStructure(networkStatus_Title, networkStatus_Content));
                    }
                }
            } else {
                // Below API 23 the mobile network is looked up by type instead of checking the
                // active network.
                NetworkInfo nwInfo = cmgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                if (nwInfo == null || !nwInfo.isConnected()) {
                    String networkStatus_Title = getResources().getString(R.string.itemMobileData_NetworkStatus);
                    String networkStatus_Content = getResources().getString(R.string.textNotConnected);
                    listItems.add(new CustomDataStructure(networkStatus_Title, networkStatus_Content));

                } else {
                    String networkTypeInterfaceName_Title = getResources().getString(R.string.itemMobileData_NetworkIf);
                    // getExtraInfo fills the interface row on this path; a null value falls back
                    // to textNotAvailable.
                    String networkTypeInterfaceName_Content = nwInfo.getExtraInfo() != null ? nwInfo.getExtraInfo() : getResources().getString(R.string.textNotAvailable);
                    listItems.add(new CustomDataStructure(networkTypeInterfaceName_Title, networkTypeInterfaceName_Content));

                    String networkTypeSubType_Title = getResources().getString(R.string.itemMobileData_NetworkType);
                    String networkTypeSubType_Content = nwInfo.getSubtypeName().isEmpty() ? getResources().getString(R.string.textNotAvailable) : nwInfo.getSubtypeName();
                    listItems.add(new CustomDataStructure(networkTypeSubType_Title, networkTypeSubType_Content));

                    // Enumerates every interface on the device, not only the mobile one, so the
                    // address row can include addresses from other interfaces too.
                    List<NetworkInterface> nwIntList = Collections.list(NetworkInterface.getNetworkInterfaces());
                    final StringBuilder addresses = new StringBuilder();
                    for (NetworkInterface ni : nwIntList) {
                        List<InetAddress> interfaceAddresses = Collections.list(ni.getInetAddresses());
                        for (InetAddress address : interfaceAddresses) {
                            // Skips loopback, link-local and wildcard addresses so only routable
                            // addresses are listed.
                            if (address != null && !address.isLoopbackAddress() && !address.isLinkLocalAddress() && !address.isAnyLocalAddress()) {
                                addresses.append(address.getHostAddress()).append("\n");
                            }
                        }
                    }
                    String networkTypeIPInfo_Title = getResources().getString(R.string.itemMobileData_NetworkIp);
                    // Uses the same trailing-newline trim as the API 23 path; with no matching
                    // address the row shows textNotAvailable.
                    String networkTypeIPInfo_Content = String.format(Locale.getDefault(),"%1$s", addresses.length() > 1 ? addresses.substring(0, addresses.length() - 1) : getResources().getString(R.string.textNotAvailable));
                    listItems.add(new CustomDataStructure(networkTypeIPInfo_Title, networkTypeIPInfo_Content));
                }
            }


        // if error is raised
        } catch (Exception exc) {
            // toString gives the exception class name plus its message; the row title is a fixed
            // English literal, not a resource.
            String errorText = exc.toString();
            listItems.add(new CustomDataStructure("Mobile Data Network Exception", errorText));
        }

        return listItems;
    }


    // helper function to check validity of information
    private static String checkValidity(long inputData, @Nullable String unitText, @NonNull String stringNA) {
        //check if the value is valid
        if (inputData == Integer.MIN_VALUE || inputData == Integer.MAX_VALUE || inputData == -1 || inputData == 99) {
            //If inputData is not valid, return the stringNA
            return stringNA;
        } else {
            if (unitText != null) {
                //If inputData is valid, return the inputData with the unitText
                return inputData + " " + unitText;
            } else {
                return String.valueOf(inputData);
            }
        }
    }


    // helper function to check validity of information
    private static String checkStringValidity(String inputData, @NonNull String stringNA) {
        //check if the string is valid
        if (inputData == null || inputData.isEmpty()) {
            //If inputData is not valid, return the stringNA
            return stringNA;
        } else {
            //If inputData is valid, return the inputData
            return inputData;
        }
    }


    // helper function to send the data as a text file with header and the passed parameters
    private void sendData(String sendFileName, String sendFileExtension, String sendTab) {
        StringBuilder sendFileContent = new StringBuilder();

        // loop through the ListItems
        for (CustomDataStructure customDataStructure : adapter.listItems) {
            // The separator is ";", so a title or content holding ";" is written without escaping.
            sendFileContent.append(customDataStructure.getTitle()).append(";").append(customDataStructure.getContent()).append("\n");
        }

        // send the file using the send data function
        Helpers.sendData(mContext, sendFileContent, sendFileName, sendFileExtension, sendTab.replaceAll("\\s", "_"));
    }


    // helper function to save the data as a text file with header and the passed parameters
    private void saveData(String saveFileName, String saveFileExtension, String saveTab) {
        StringBuilder saveFileContent = new StringBuilder();

        // loop through the ListItems
        for (CustomDataStructure customDataStructure : adapter.listItems) {
            saveFileContent.append(customDataStructure.getTitle()).append(";").append(customDataStructure.getContent()).append("\n");
        }

        // execute the saveData intent
        Intent saveDataIntent = Helpers.saveData(mContext, saveFileContent, saveFileName, saveFileExtension, saveTab.replaceAll("\\s", "_"));
        try {
            // If launching fails, for example when no activity can handle the intent, a
            // savingError snackbar is shown instead.
            saveDataActivityResultLauncher.launch(saveDataIntent);
        } catch (Exception exc) {
            //If error occurred, show error message
            Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem6), null, getResources().getString(R.string.export_dialog_savingError), getResources().getInteger(R.integer.snackbar_duration_4000));
        }
    }

    // handle result response from saveDataIntent
    ActivityResultLauncher<Intent> saveDataActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<>() {
                @Override
                public void onActivityResult(@NonNull ActivityResult saveFileResult) {
                    // get the intent and result code
                    Intent saveResultData = saveFileResult.getData();
                    int saveResultCode = saveFileResult.getResultCode();

                    // RESULT_OK with a Uri writes the file and shows savingOk; RESULT_OK without a
                    // Uri shows nothing. RESULT_CANCELED shows savingCanceled, and any other code
                    // is ignored.
                    switch(saveResultCode) {
                        case Activity.RESULT_OK:
                            //If result is OK, proceed with the writing file process
                            if (saveResultData != null && saveResultData.getData() != null) {
                                Uri saveFileUri = saveResultData.getData();

                                // Receives the same file name and extension resources that
                                // saveData passed to Helpers.saveData.
                                Helpers.writeFileToUri(mContext, saveFileUri, getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension));

                                //show a Snackbar Message
                                Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem6), null, getResources().getString(R.string.export_dialog_savingOk), getResources().getInteger(R.integer.snackbar_duration_4000));
                            }
                            break;

                        case Activity.RESULT_CANCELED:
                            //If result is cancelled, show a cancel message
                            Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem6), null, getResources().getString(R.string.export_dialog_savingCanceled), getResources().getInteger(R.integer.snackbar_duration_4000));
                            break;
                    }
                }
            }
    );
}
