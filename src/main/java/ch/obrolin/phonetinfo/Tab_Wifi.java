/*
 * Shows Wi-Fi connection details as title/content rows in a RecyclerView, rebuilt on a background
 * task whenever the fragment resumes, the user swipes to refresh, or a registered Wi-Fi or
 * connectivity broadcast arrives. getTabWifiList queries WifiManager, ConnectivityManager and
 * DhcpInfo and chooses rows by API level and connection state. backgroundLoadList hands the
 * finished list to the shared adapter and clears the loading and refresh indicators. The broadcast
 * receiver is registered in onResume and unregistered in onPause. The topbar save and send actions
 * turn the adapter's current rows into semicolon-separated lines; save goes through an
 * activity-result launcher that writes the chosen file.
 */
package ch.obrolin.phonetinfo;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.sip.SipManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.loadingindicator.LoadingIndicator;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds mContext from onAttach, plus the adapter and indicator views from onViewCreated; the
 * background loads use all of them. Loads start only from onResume, from swipe refresh, or from
 * the receiver that onResume registers, so they always begin after the view has been created.
 */
public class Tab_Wifi  extends Fragment {


    // initialize variables
    private Context mContext;
    /**
     * Log tag used only by the exceptions caught in startListeners and stopListeners.
     */
    private static final String TAG = "PhoNetInfo";
    /**
     * Created empty in onViewCreated. Each finished load replaces its data, and sendData and
     * saveData read its listItems, so an export always reflects the last completed load.
     */
    private CustomArrayAdapter adapter;


    // variables related to swipe2refesh and loading indicator
    private SwipeRefreshLayout mSwipeContainer;
    /**
     * Hidden in onViewCreated; only delayedLoadingIndicatorShow makes it visible, and
     * onPostExecute hides it again.
     */
    private LoadingIndicator mLoadingIndicator;
    /**
     * Shared by every load, so each onPreExecute can cancel a show still pending from an earlier
     * load before it schedules its own; at most one show is pending at a time.
     */
    private final Handler handlerLoadingIndicator = new Handler();
    /**
     * Posted with a delay in onPreExecute and removed in onPostExecute, so a load that finishes
     * within the delay never shows the indicator at all.
     */
    private final Runnable delayedLoadingIndicatorShow = new Runnable() {
        @Override
        public void run() {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
    };


    // handles the result of the save file dialog
    ActivityResultLauncher<Intent> saveDataActivityResultLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback<>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // The returned intent carries the destination URI picked in the save dialog; the
                // intent and its URI can each be null, so both are checked before writing.
                Intent resultData = result.getData();
                switch (result.getResultCode()) {
                    // RESULT_OK without a URI writes nothing and shows no snackbar; result codes
                    // other than OK and CANCELED match neither arm and are ignored.
                    case Activity.RESULT_OK -> {
                        if (resultData != null && resultData.getData() != null) {
                            // Uses the same file name and extension resources that setupMenu
                            // passes to saveData when it builds the intent, so the written file
                            // matches the name that was offered.
                            Helpers.writeFileToUri(mContext, resultData.getData(), getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension));
                            Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem5), null, getResources().getString(R.string.export_dialog_savingOk), getResources().getInteger(R.integer.snackbar_duration_4000));
                        }
                    }
                    case Activity.RESULT_CANCELED -> {
                        // A cancelled dialog writes nothing and only reports the cancellation in a
                        // snackbar anchored to the tabItem5 view.
                        Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem5), null, getResources().getString(R.string.export_dialog_savingCanceled), getResources().getInteger(R.integer.snackbar_duration_4000));
                    }
                }
            }
        });


    // register a menu provider handling the save and send actions in the topbar
    private void setupMenu() {
        // onCreateMenu adds no items; the provider only reacts when an item with the save or send
        // id is selected.
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {}

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.menu_action_save) {
                    // The tab title resource is passed as the file header; saveData and sendData
                    // replace its whitespace with underscores.
                    saveData(getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension), getResources().getString(R.string.tab_text_5));
                    return true; }
                else if(menuItem.getItemId() == R.id.menu_action_send) {
                    sendData(getResources().getString(R.string.export_dialog_fileName), getResources().getString(R.string.export_dialog_fileExtension), getResources().getString(R.string.tab_text_5));
                    return true; }
                // Returning false leaves every other menu id to other providers or to the
                // activity.
                return false;
            }
        };
        // Tied to the view lifecycle at RESUMED, so the provider is active only while the view is
        // resumed and is removed once the view is destroyed.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED); }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored for the listeners and for the background list builder; no shown code ever clears
        // it.
        mContext = context; }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.tab_wifi, container, false); }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // register the save and send actions in the topbar
        setupMenu();

        // setup swipe 2 refresh
        mSwipeContainer = view.findViewById(R.id.swipeContainer);
        // A pull-to-refresh starts a full reload; the spinner keeps turning until that load's
        // onPostExecute calls setRefreshing(false).
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new backgroundLoadList("THR:Wifi").execute(); } });
        mSwipeContainer.setColorSchemeResources(R.color.md_theme_primary);
        mSwipeContainer.setProgressBackgroundColorSchemeResource(R.color.md_theme_onPrimary);

        // setup loading indicator
        mLoadingIndicator = view.findViewById(R.id.loadingIndicator);
        // Starts hidden; it appears only when a load takes longer than the configured delay.
        mLoadingIndicator.setVisibility(View.GONE);

        // initialize the view
        RecyclerView listView = view.findViewById(R.id.tabWifiListView);
        // Starts with an empty list, so nothing is shown until the first load from onResume
        // completes.
        adapter = new CustomArrayAdapter(getActivity(),new ArrayList<CustomDataStructure>());
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Spacing between rows is read from an integer resource.
        listView.addItemDecoration(new CustomVerticalSpaceListItem(getResources().getInteger(R.integer.listitem_vertical_space)));
    }


    @Override
    public void onResume() {
        super.onResume();
        // The receivers are registered before this first load. Broadcast-triggered loads may
        // overlap it, and each load that finishes replaces the adapter data, so the list shown is
        // the one from the load that finished last.
        startListeners();
        new backgroundLoadList("THR:Wifi").execute();}


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so no broadcast starts a load while the tab is
        // paused.
        stopListeners();
    }


    @Override
    public void onDestroyView() {
        // Adds nothing beyond the superclass; the menu provider is removed through its lifecycle
        // binding, not here.
        super.onDestroyView();
    }


    /**
     * Subscribes to four actions: Wi-Fi state, network state, RSSI and connectivity changes. A
     * failed registration is only logged, which leaves the tab updating on resume and swipe alone.
     */
    private void startListeners() {
        try {
            IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Registered without flags on mContext, and unregistered through the same context in
            // stopListeners.
            mContext.registerReceiver(mBroadcastReceiver, filter);
        } catch (Exception e) { Log.e(TAG, "Exception in startListeners. Tab_Wifi.java: "+e); }
    }


    // used for stopping listener of device changes
    private void stopListeners() { try { mContext.unregisterReceiver(mBroadcastReceiver); } catch (Exception e) { Log.e(TAG, "Exception in stopListeners. Tab_Wifi.java: "+e); }}


    // broadcast listener which reloads the list when the wifi or connectivity state changes
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        // Each matched action starts a complete new load and passes a name that marks its trigger.
        // Frequent RSSI changes therefore rebuild the whole list each time; actions outside the
        // four are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // state of wifi changed
                new backgroundLoadList("THR:Wifi-SC").execute(); }
            else if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())) {
                // received signal strength indicator of current 802.11 network has changed
                new backgroundLoadList("THR:Wifi-RC").execute(); }
            else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // wifi network state changed, ignore the sticky broadcast delivered on registration
                if(!isInitialStickyBroadcast()) {
                    // The registration in onResume delivers the current network state at once as a
                    // sticky broadcast; skipping it avoids repeating the load that onResume starts
                    // right after registering.
                    new backgroundLoadList("THR:Wifi-NC").execute(); } }
            else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // network connectivity was established or lost.
                new backgroundLoadList("THR:Wifi-CA").execute(); } }
    };


    /**
     * Connects the generic load task to this fragment: the background step builds the rows, and
     * the UI steps update the adapter and both indicators. The name given to the constructor is
     * passed unchanged to the superclass.
     */
    private class backgroundLoadList extends Helpers_Threading.backgroundLoadListTask {
        public backgroundLoadList(String name) { super(name); }

        /** runs on the UI thread before doInBackground() */
        @Override
        public void onPreExecute() {
            // show loading indicator after short delay
            handlerLoadingIndicator.removeCallbacks(delayedLoadingIndicatorShow);
            // The delay comes from an integer resource and is read on each load; the removal just
            // above keeps only the newest show pending.
            handlerLoadingIndicator.postDelayed(delayedLoadingIndicatorShow, getResources().getInteger(R.integer.loading_indicator_show_delay)); }

        /** this methods runs on a separate (background) thread */
        @Override
        public ArrayList<CustomDataStructure> doInBackground() { return getTabWifiList(); }

        /** runs on the UI thread after doInBackground() has finished */
        @Override
        public void onPostExecute(ArrayList<CustomDataStructure> list) {
            // send data to adapter
            adapter.setData(list);
            // A full data-set notification is used because setData replaces the whole list rather
            // than changing single rows.
            adapter.notifyDataSetChanged();
            // remove loading indicator
            handlerLoadingIndicator.removeCallbacks(delayedLoadingIndicatorShow);
            // The pending show is cancelled before the indicator is hidden; otherwise a show
            // queued but not yet run could make it visible again after this hide.
            mLoadingIndicator.setVisibility(View.GONE);
            // set refresh indicator to false
            mSwipeContainer.setRefreshing(false); }
    }


    // THIS METHOD NEEDS TO RUN ON A BACKGROUND THREAD BEFORE USING adapter.setData(listItems); adapter.notifyDataSetChanged()
    private ArrayList<CustomDataStructure> getTabWifiList()  {
        // Rows are appended in display order. If any step throws, the list keeps the rows already
        // added and gains one extra row with the exception text.
        ArrayList<CustomDataStructure> listItems = new ArrayList<>();
        try {
            // get wifi manager, connection info and DHCP info
            final WifiManager mWifiManager = (WifiManager)mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
            final DhcpInfo myDhcpInfo = mWifiManager.getDhcpInfo();

            // check if wifi is enabled
            if(mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {

                // From API 23 the details come from the active default network's link properties;
                // older devices take the branch that reads NetworkInfo and the integer DHCP
                // addresses.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // API 23 and higher -> use networkCapabilities
                    final ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivity != null) {
                        NetworkCapabilities mCurrentNetworkCapabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
                        // Details appear only when the active default network uses Wi-Fi
                        // transport. If Wi-Fi is connected but another transport is the default,
                        // or no network is active, the result is the not-connected status row.
                        if (mCurrentNetworkCapabilities != null && mCurrentNetworkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {

                            // wifi is connected and used as default network interface
                            final LinkProperties mCurrentLinkProperties = connectivity.getLinkProperties(connectivity.getActiveNetwork());
                            if (mCurrentLinkProperties != null) {
                                final List<LinkAddress> linkAddresses = mCurrentLinkProperties.getLinkAddresses();
                                final List<InetAddress> dnsServers = mCurrentLinkProperties.getDnsServers();
                                final List<RouteInfo> routes = mCurrentLinkProperties.getRoutes();
                                final String NetworkIf = mCurrentLinkProperties.getInterfaceName();

                                // NetworkIf
                                String NetworkIfTitle = getResources().getString(R.string.itemWifi_NetworkIf);
                                // A null or empty interface name falls back to the not-available
                                // text.
                                String NetworkIfBody = String.format(Locale.getDefault(), "%1$s", checkStringValidity(NetworkIf, getResources().getString(R.string.textNotAvailable)));
                                listItems.add(new CustomDataStructure(NetworkIfTitle,NetworkIfBody));

                                // IP + subnet mask
                                StringBuilder builderIPaddresses = new StringBuilder();
                                for(LinkAddress la : linkAddresses) { builderIPaddresses.append(la.getAddress().getHostAddress()).append("/").append(la.getPrefixLength()).append("\n"); }
                                String IpTitle = getResources().getString(R.string.itemWifi_Ip);
                                String IpBody = String.format(Locale.getDefault(), "%1$s", ((builderIPaddresses.length()>1) ? builderIPaddresses.substring(0, builderIPaddresses.length() - 1) : getResources().getString(R.string.textNotAvailable)));
                                listItems.add(new CustomDataStructure(IpTitle,IpBody));

                                // RSSI
                                String RssiTitle = getResources().getString(R.string.itemWifi_Rssi);
                                // The RSSI is shown as a signed dBm integer, for example "-55"
                                // followed by the dBm text.
                                String RssiBody = String.format(Locale.getDefault(), "%1$d %2$s", mWifiInfo.getRssi(), getResources().getString(R.string.textDbm));
                                listItems.add(new CustomDataStructure(RssiTitle,RssiBody));

                                // Wifi ssid (public/hidden)
                                String SsidTitle = getResources().getString(R.string.itemWifi_Ssid);
                                // The SSID is shown as WifiInfo returns it, followed by hidden or
                                // public depending on getHiddenSSID.
                                String SsidBody = String.format(Locale.getDefault(), "%1$s (%2$s)", mWifiInfo.getSSID(), (mWifiInfo.getHiddenSSID()) ? getResources().getString(R.string.textHidden) : getResources().getString(R.string.textPublic));
                                listItems.add(new CustomDataStructure(SsidTitle,SsidBody));

                                // connected AP bsSid
                                String BssidTitle = getResources().getString(R.string.itemWifi_Bssid);
                                // When getBSSID returns exactly this value, the
                                // location-unavailable text is shown instead of an address; any
                                // other BSSID is shown in upper case.
                                String BssidBody = (mWifiInfo.getBSSID().equals("02:00:00:00:00:00"))? getResources().getString(R.string.textNotAvailableLocation) : mWifiInfo.getBSSID().toUpperCase();
                                listItems.add(new CustomDataStructure(BssidTitle,BssidBody));

                                String LinkSpeedTitle;
                                String LinkSpeedBody;

                                // Rx/Tx LinkSpeed
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    // 29 and higher
                                    int myRxLinkSpeedMbps = mWifiInfo.getRxLinkSpeedMbps();
                                    int myTxLinkSpeedMbps = mWifiInfo.getTxLinkSpeedMbps();

                                    LinkSpeedTitle = getResources().getString(R.string.itemWifi_LinkSpeedRxTx);
                                    // Builds the format piece by piece so that a -1 speed shows
                                    // the short not-available text. For rx 866 and tx -1 the
                                    // format becomes "%1$,d %3$s/%4$s", giving "866", the Mbps
                                    // text, "/" and then the short not-available text;
                                    // String.format ignores the arguments that are not referenced.
                                    String formatString = (myRxLinkSpeedMbps==-1) ? "%4$s" : "%1$,d %3$s";
                                    formatString += "/" + ((myTxLinkSpeedMbps==-1) ? "%4$s" : "%2$,d %3$s");
                                    LinkSpeedBody = String.format(Locale.getDefault(), formatString, myRxLinkSpeedMbps, myTxLinkSpeedMbps, getResources().getString(R.string.textMbps), getResources().getString(R.string.textNotAvailableShort));
                                    listItems.add(new CustomDataStructure(LinkSpeedTitle,LinkSpeedBody));

                                } else {
                                    // below API 29
                                    int myLinkSpeed = mWifiInfo.getLinkSpeed();

                                    LinkSpeedTitle = getResources().getString(R.string.itemWifi_LinkSpeed);
                                    // Below API 29 only one combined speed exists; -1 selects the
                                    // short not-available text and any other value is shown with
                                    // digit grouping and the Mbps text.
                                    LinkSpeedBody = String.format(Locale.getDefault(), (myLinkSpeed==-1) ? "%3$s " : "%1$,d %2$s", myLinkSpeed, getResources().getString(R.string.textMbps), getResources().getString(R.string.textNotAvailableShort));
                                    listItems.add(new CustomDataStructure(LinkSpeedTitle,LinkSpeedBody));
                                }

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    // API 30 and higher
                                    int myPeerRxLinkSpeedMbps = mWifiInfo.getMaxSupportedRxLinkSpeedMbps();
                                    int myPeerTxLinkSpeedMbps = mWifiInfo.getMaxSupportedTxLinkSpeedMbps();

                                    LinkSpeedTitle = getResources().getString(R.string.itemWifi_MaxLinkSpeedRxTx);
                                    // Uses the same per-direction scheme as the current Rx/Tx
                                    // speeds, here for the maximum supported speeds on API 30 and
                                    // higher.
                                    String formatString = (myPeerRxLinkSpeedMbps==-1) ? "%4$s" : "%1$,d %3$s";
                                    formatString += "/" + ((myPeerTxLinkSpeedMbps==-1) ? "%4$s" : "%2$,d %3$s");
                                    LinkSpeedBody = String.format(Locale.getDefault(), formatString, myPeerRxLinkSpeedMbps, myPeerTxLinkSpeedMbps, getResources().getString(R.string.textMbps), getResources().getString(R.string.textNotAvailableShort));
                                    listItems.add(new CustomDataStructure(LinkSpeedTitle,LinkSpeedBody));
                                }

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    // API 30 and higher
                                    String StandardTitle = getResources().getString(R.string.itemWifi_Standard);
                                    // Standard constants without a mapping show the unknown text.
                                    String StandardBody = getWifiStandardString(mWifiInfo.getWifiStandard());
                                    listItems.add(new CustomDataStructure(StandardTitle, StandardBody)); }

                                String FreqChannelTitle = getResources().getString(R.string.itemWifi_Frequency) + "/" + getResources().getString(R.string.itemWifi_Channel);
                                // The argument order puts the unit before the channel: 5180 MHz
                                // yields "5,180", the MHz text, then "/36" in an English locale. A
                                // frequency with no channel mapping shows the not-available text
                                // after the slash.
                                String FreqChannelBody = String.format(Locale.getDefault(), "%1$,d %3$s/%2$s", mWifiInfo.getFrequency(), checkValidity(convertFrequencyMhzToChannel(mWifiInfo.getFrequency()), getResources().getString(R.string.textNotAvailable)), getResources().getString(R.string.textMhz));
                                listItems.add(new CustomDataStructure(FreqChannelTitle,FreqChannelBody));

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    // API 31 and higher
                                    String SecurityTitle = getResources().getString(R.string.itemWifi_Security);
                                    // Only available from API 31; each security constant is mapped
                                    // to its text by getWifiSecurityTypeString.
                                    String SecurityBody = getWifiSecurityTypeString(mWifiInfo.getCurrentSecurityType());
                                    listItems.add(new CustomDataStructure(SecurityTitle, SecurityBody)); }

                                // IP Routes
                                StringBuilder builderIProutes = new StringBuilder();
                                // Each route becomes "destination/prefix -> gateway". If reading
                                // the gateway throws, the catch writes the not-available text in
                                // its place, so a single route without a gateway does not abort
                                // the whole list.
                                for(RouteInfo ri : routes) {
                                    try {
                                        builderIProutes.append(ri.getDestination().getAddress().getHostAddress()).append("/").append(ri.getDestination().getPrefixLength()).append(" -> ").append(ri.getGateway().getHostAddress()).append("\n") ;
                                    } catch (Exception e) {
                                        builderIProutes.append(ri.getDestination().getAddress().getHostAddress()).append("/").append(ri.getDestination().getPrefixLength()).append(" -> ").append(getResources().getString(R.string.textNotAvailable)).append("\n") ;} }
                                String IProutesTitle = getResources().getString(R.string.itemWifi_Routes);
                                // Same trailing-newline trimming and empty fallback as for the IP
                                // addresses.
                                String IProutesBody = String.format(Locale.getDefault(), "%1$s", ((builderIProutes.length()>1) ? builderIProutes.substring(0, builderIProutes.length() - 1) : getResources().getString(R.string.textNotAvailable)));
                                listItems.add(new CustomDataStructure(IProutesTitle,IProutesBody));

                                // IP DNS (one or more)
                                StringBuilder builderDns = new StringBuilder();
                                // Every DNS server from the link properties goes on its own line,
                                // so this branch can show more than two servers.
                                for(InetAddress dns : dnsServers) { builderDns.append(dns.getHostAddress()).append("\n"); }
                                String dnsTitle = getResources().getString(R.string.itemWifi_Dns);
                                String dnsBody = String.format(Locale.getDefault(), "%1$s", ((builderDns.length()>1) ? builderDns.substring(0, builderDns.length() - 1) : getResources().getString(R.string.textNotAvailable)));
                                listItems.add(new CustomDataStructure(dnsTitle,dnsBody));

                                // DHCP server
                                String DhcpServerTitle = getResources().getString(R.string.itemWifi_DhcpServer);
                                // The integer server address from DhcpInfo is formatted by the
                                // helper, which also receives the fallback text.
                                String DhcpServerBody = Helpers.formatIpAddress(myDhcpInfo.serverAddress, getResources().getString(R.string.textNotAvailable));
                                listItems.add(new CustomDataStructure(DhcpServerTitle,DhcpServerBody));

                                // DHCP lease duration
                                String DhcpLeaseTitle= getResources().getString(R.string.itemWifi_DhcpLease);
                                // Splits the lease seconds into days, hours, minutes and seconds,
                                // then repeats the raw total with grouping. For 93784 s:
                                // 93784/86400 = 1 d, 93784/3600%24 = 2 h, 93784/60%60 = 3 min,
                                // 93784%60 = 4 s, followed by "(93,784" and the seconds text.
                                String DhcpLeaseBody = String.format(Locale.getDefault(), "%1$d %2$s %3$d %4$s %5$d %6$s %7$d %8$s (%9$,d %8$s)", (myDhcpInfo.leaseDuration/60/60/24), getResources().getString(R.string.textDaysShort), (myDhcpInfo.leaseDuration/60/60%24), getResources().getString(R.string.textHoursShort), (myDhcpInfo.leaseDuration/60%60), getResources().getString(R.string.textMinutesShort), (myDhcpInfo.leaseDuration%60), getResources().getString(R.string.textSecondsShort), (myDhcpInfo.leaseDuration));
                                listItems.add(new CustomDataStructure(DhcpLeaseTitle,DhcpLeaseBody));

                                // gateway address
                                String GatewayTitle =  getResources().getString(R.string.itemWifi_Gateway);
                                String GatewayBody = String.format(Locale.getDefault(), "%1$s", Helpers.formatIpAddress(myDhcpInfo.gateway, getResources().getString(R.string.textNotAvailable)));
                                listItems.add(new CustomDataStructure(GatewayTitle,GatewayBody));

                                // Wifi band support
                                String BandwidthSupportTitle = getResources().getString(R.string.itemWifi_BandwidthSupport);
                                // Formats the StringBuilder returned by getWifiBandSupport into a
                                // plain string.
                                String BandwidthSupportBody = String.format(Locale.getDefault(), "%1$s", getWifiBandSupport(mWifiManager));
                                listItems.add(new CustomDataStructure(BandwidthSupportTitle,BandwidthSupportBody));

                                // Passpoint Fqdn/Pfn
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    String PasspointTitle = getResources().getString(R.string.itemWifi_PasspointFqdnPfn);
                                    // The FQDN and the friendly name each fall back to the
                                    // not-available text on their own when they are null or empty.
                                    String PasspointBody = String.format(Locale.getDefault(), "%1$s / %2$s", checkStringValidity(mWifiInfo.getPasspointFqdn(), getResources().getString(R.string.textNotAvailable)), checkStringValidity(mWifiInfo.getPasspointProviderFriendlyName(), getResources().getString(R.string.textNotAvailable)));
                                    listItems.add(new CustomDataStructure(PasspointTitle,PasspointBody)); }

                                // get MAC address from DeviceAdminReceiver. Requires more privileges
                                DeviceAdminReceiver deviceAdminReceiver = new DeviceAdminReceiver();
                                // The manager and component both come from a newly created
                                // receiver, using the application context.
                                DevicePolicyManager devicePolicyManager = deviceAdminReceiver.getManager(mContext.getApplicationContext());
                                ComponentName componentName = deviceAdminReceiver.getWho(mContext.getApplicationContext());
                                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                    // The MAC row is added only on API 24 and higher and only
                                    // while that component is an active device admin; otherwise no
                                    // MAC row appears.
                                    if(devicePolicyManager.isAdminActive(componentName)) {
                                        // API 24 and higher
                                        String MacTitle = getResources().getString(R.string.itemWifi_Mac);
                                        String MacBody = devicePolicyManager.getWifiMacAddress(componentName);
                                        listItems.add(new CustomDataStructure(MacTitle,MacBody)); } }

                            }else{
                            // Reached when Wi-Fi is the default transport but the link properties
                            // are null.
                            String StatusTitle = getResources().getString(R.string.itemWifi_Status);
                            String StatusBody = getResources().getString(R.string.textNotConnected);
                            listItems.add(new CustomDataStructure(StatusTitle,StatusBody)); }
                        }else{
                            String StatusTitle = getResources().getString(R.string.itemWifi_Status);
                            String StatusBody = getResources().getString(R.string.textNotConnected);
                            listItems.add(new CustomDataStructure(StatusTitle,StatusBody)); }
                }else{
                    String StatusTitle = getResources().getString(R.string.itemWifi_Status);
                    String StatusBody = getResources().getString(R.string.textNotConnected);
                    listItems.add(new CustomDataStructure(StatusTitle,StatusBody)); }
            }else{
                // Before API 23 the connection check uses the legacy NetworkInfo for TYPE_WIFI
                // instead of network capabilities.
                final ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if(networkInfo != null && networkInfo.isConnected()) {

                    // IP
                    String IpTitle = getResources().getString(R.string.itemWifi_Ip);
                    // The IP is formatted from WifiInfo's integer address, without a prefix
                    // length, unlike the newer branch.
                    String IpBody = Helpers.formatIpAddress(mWifiInfo.getIpAddress(), getResources().getString(R.string.textNotAvailable));
                    listItems.add(new CustomDataStructure(IpTitle,IpBody));

                    // get MAC Address
                    try {
                        String MacTitle = getResources().getString(R.string.itemWifi_Mac);
                        String MacBody = mWifiInfo.getMacAddress();
                        listItems.add(new CustomDataStructure(MacTitle,MacBody));
                    } catch (Exception e) {
                        String MacTitle = getResources().getString(R.string.itemWifi_Mac);
                        String MacBody = getResources().getString(R.string.textNotAvailable);
                        listItems.add(new CustomDataStructure(MacTitle,MacBody));
                    }

                    // Wifi ssid (public/hidden)
                    String SsidTitle = getResources().getString(R.string.itemWifi_Ssid);
                    String SsidBody = String.format(Locale.getDefault(), "%1$s (%2$s)", mWifiInfo.getSSID(), (mWifiInfo.getHiddenSSID()) ? getResources().getString(R.string.textHidden) : getResources().getString(R.string.textPublic));
                    listItems.add(new CustomDataStructure(SsidTitle,SsidBody));

                    // connected AP bsSid
                    String BssidTitle = getResources().getString(R.string.itemWifi_Bssid);
                    // Same BSSID comparison and upper-casing as in the newer branch.
                    String BssidBody = (mWifiInfo.getBSSID().equals("02:00:00:00:00:00")) ? getResources().getString(R.string.textNotAvailableLocation) : mWifiInfo.getBSSID().toUpperCase();
                    listItems.add(new CustomDataStructure(BssidTitle,BssidBody));

                    // RSSI
                    String RssiTitle = getResources().getString(R.string.itemWifi_Rssi);
                    String RssiBody = String.format(Locale.getDefault(), "%1$d %2$s", mWifiInfo.getRssi(), getResources().getString(R.string.textDbm));
                    listItems.add(new CustomDataStructure(RssiTitle,RssiBody));

                    // Frequency
                    String FrequencyTitle = getResources().getString(R.string.itemWifi_Frequency);
                    // This branch shows the frequency only and never computes a channel.
                    String FrequencyBody = String.format(Locale.getDefault(), "%1$,d %2$s", mWifiInfo.getFrequency(), getResources().getString(R.string.textMhz));
                    listItems.add(new CustomDataStructure(FrequencyTitle,FrequencyBody));

                    // wifi DNS1 & DNS2
                    String dnsTitle = getResources().getString(R.string.itemWifi_Dns);
                    // Only the two DNS addresses held in DhcpInfo are shown, each with its own
                    // fallback, joined by a slash.
                    String dnsBody = String.format(Locale.getDefault(), "%1$s/%2$s", Helpers.formatIpAddress(myDhcpInfo.dns1, getResources().getString(R.string.textNotAvailable)), Helpers.formatIpAddress(myDhcpInfo.dns2, getResources().getString(R.string.textNotAvailable)));
                    listItems.add(new CustomDataStructure(dnsTitle,dnsBody));

                    // gateway address
                    String GatewayTitle = getResources().getString(R.string.itemWifi_Gateway);
                    String GatewayBody = String.format(Locale.getDefault(), "%1$s", Helpers.formatIpAddress(myDhcpInfo.gateway, getResources().getString(R.string.textNotAvailable)));
                    listItems.add(new CustomDataStructure(GatewayTitle,GatewayBody));

                    // DHCP server
                    String DhcpServerTitle = getResources().getString(R.string.itemWifi_DhcpServer);
                    String DhcpServerBody = Helpers.formatIpAddress(myDhcpInfo.serverAddress, getResources().getString(R.string.textNotAvailable));
                    listItems.add(new CustomDataStructure(DhcpServerTitle,DhcpServerBody));

                    // DHCP lease duration
                    String DhcpLeaseTitle = getResources().getString(R.string.itemWifi_DhcpLease);
                    // Same lease split as in the newer branch; for example 3600 s gives 0 d, 1 h,
                    // 0 min, 0 s, followed by "(3,600" and the seconds text.
                    String DhcpLeaseBody = String.format(Locale.getDefault(), "%1$d %2$s %3$d %4$s %5$d %6$s %7$d %8$s (%9$,d %8$s)", (myDhcpInfo.leaseDuration/60/60/24), getResources().getString(R.string.textDaysShort), (myDhcpInfo.leaseDuration/60/60%24), getResources().getString(R.string.textHoursShort), (myDhcpInfo.leaseDuration/60%60), getResources().getString(R.string.textMinutesShort), (myDhcpInfo.leaseDuration%60), getResources().getString(R.string.textSecondsShort), (myDhcpInfo.leaseDuration));
                    listItems.add(new CustomDataStructure(DhcpLeaseTitle,DhcpLeaseBody));

                }else{
                    String StatusTitle = getResources().getString(R.string.itemWifi_Status);
                    String StatusBody = getResources().getString(R.string.textNotConnected);
                    listItems.add(new CustomDataStructure(StatusTitle,StatusBody)); }
            }
            }
            // Added below API 31 whatever the Wi-Fi state is, after all the Wi-Fi rows.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                String VoipTitle = getResources().getString(R.string.itemWifi_VoIP);
                String VoipBody = (SipManager.isVoipSupported(mContext)) ? getResources().getString(R.string.textSupported) : getResources().getString(R.string.textUnsupported);
                listItems.add(new CustomDataStructure(VoipTitle,VoipBody)); }
        } catch (Exception e) { listItems.add(new CustomDataStructure("Wifi Status Exception", e.toString())); }
        return listItems;
    }


    /**
     * Only -1 counts as missing; every other value, including 0, is shown as its decimal string.
     */
    private static String checkValidity(long value, String textNotAvailable) { return (value!=-1) ? String.valueOf(value) : textNotAvailable; }

    /**
     * Both null and the empty string select the fallback text.
     */
    private static String checkStringValidity(String value, String textNotAvailable) { return (value!=null && !value.isEmpty()) ? value : textNotAvailable; }

    // list of supported wifi bands separated by "/"
    private StringBuilder getWifiBandSupport(WifiManager mWifiManager) {
        StringBuilder BSsupportBody = new StringBuilder();
        // 2.4 GHz is checked only on API 31 and higher, so older devices never list it; 5 GHz is
        // checked on every API level.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && mWifiManager.is24GHzBandSupported()) { BSsupportBody.append("2.4 GHz/"); }
        if(mWifiManager.is5GHzBandSupported()) { BSsupportBody.append("5 GHz/"); }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && mWifiManager.is6GHzBandSupported()) { BSsupportBody.append("6 GHz/"); }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && mWifiManager.is60GHzBandSupported()) { BSsupportBody.append("60 GHz/"); }
        // Each band adds a trailing slash, so "5 GHz/6 GHz/" is cut to "5 GHz/6 GHz". If no band
        // was added, the not-available text is shown instead.
        if(BSsupportBody.length()>1) {
            // remove trailing "/"
            BSsupportBody.setLength(BSsupportBody.length() - 1);
        } else {
            BSsupportBody.append(getResources().getString(R.string.textNotAvailable)); }
        return BSsupportBody; }


    // map the wifi standard to its display text
    private String getWifiStandardString(int WifiStandard){
        String TXT;
        // Maps the standard constants returned by getWifiStandard to display strings; unmatched
        // values fall to the unknown text.
        switch (WifiStandard) {
            case ScanResult.WIFI_STANDARD_LEGACY -> TXT = getResources().getString(R.string.itemWifi_StandardABG);
            case ScanResult.WIFI_STANDARD_11N -> TXT  = getResources().getString(R.string.itemWifi_StandardN);
            case ScanResult.WIFI_STANDARD_11AC -> TXT  = getResources().getString(R.string.itemWifi_StandardAC);
            case ScanResult.WIFI_STANDARD_11AX -> TXT  = getResources().getString(R.string.itemWifi_StandardAX);
            case ScanResult.WIFI_STANDARD_11AD -> TXT  = getResources().getString(R.string.itemWifi_StandardAD);
            case ScanResult.WIFI_STANDARD_11BE -> TXT  = getResources().getString(R.string.itemWifi_StandardBE);
            default -> TXT  = getResources().getString(R.string.textUnknown);
        } return TXT; }


    // map the current security type to its display text
    private String getWifiSecurityTypeString(int WifiSecurityType){
        String TXT;
        // Unlisted values show the unknown text.
        switch (WifiSecurityType) {
            case WifiInfo.SECURITY_TYPE_OPEN -> TXT = getResources().getString(R.string.itemWifi_SecurityOPEN);
            case WifiInfo.SECURITY_TYPE_WEP -> TXT = getResources().getString(R.string.itemWifi_SecurityWEP);
            case WifiInfo.SECURITY_TYPE_PSK -> TXT = getResources().getString(R.string.itemWifi_SecurityPSK);
            case WifiInfo.SECURITY_TYPE_EAP -> TXT = getResources().getString(R.string.itemWifi_SecurityEAP);
            case WifiInfo.SECURITY_TYPE_SAE -> TXT = getResources().getString(R.string.itemWifi_SecuritySAE);
            case WifiInfo.SECURITY_TYPE_EAP_WPA3_ENTERPRISE_192_BIT -> TXT = getResources().getString(R.string.itemWifi_SecurityEAPWPA3E192);
            case WifiInfo.SECURITY_TYPE_OWE -> TXT = getResources().getString(R.string.itemWifi_SecurityOWE);
            case WifiInfo.SECURITY_TYPE_WAPI_PSK -> TXT = getResources().getString(R.string.itemWifi_SecurityWAPIPSK);
            case WifiInfo.SECURITY_TYPE_WAPI_CERT -> TXT = getResources().getString(R.string.itemWifi_SecurityWAPICERT);
            case WifiInfo.SECURITY_TYPE_EAP_WPA3_ENTERPRISE -> TXT = getResources().getString(R.string.itemWifi_SecurityEAPWPA3E);
            case WifiInfo.SECURITY_TYPE_OSEN -> TXT = getResources().getString(R.string.itemWifi_SecurityOSEN);
            case WifiInfo.SECURITY_TYPE_PASSPOINT_R1_R2 -> TXT = getResources().getString(R.string.itemWifi_SecurityPPR1R2);
            case WifiInfo.SECURITY_TYPE_PASSPOINT_R3 -> TXT = getResources().getString(R.string.itemWifi_SecurityPPR3);
            case WifiInfo.SECURITY_TYPE_DPP -> TXT = getResources().getString(R.string.itemWifi_SecurityDPP);
            default -> TXT  = getResources().getString(R.string.textUnknown);
        } return TXT; }


    // get channel number from frequency, -1 if unknown
    private static int convertFrequencyMhzToChannel(int freqMhz) {
        // Checked before the general 2.4 GHz range, because the formula there would give (2484 -
        // 2412) / 5 + 1 = 15.
        if (freqMhz == 2484) return 14;
        // Channels are spaced 5 MHz apart from 2412; for example 2437 gives 25 / 5 + 1 = 6.
        if (freqMhz >= 2412 && freqMhz <= 2484) return (freqMhz - 2412) / 5 + 1;
        // 5 GHz channels start at 32 for 5160; for example 5180 gives 4 + 32 = 36 and 5825 gives
        // 133 + 32 = 165.
        if (freqMhz >= 5160 && freqMhz <= 5885) return (freqMhz - 5160) / 5 + 32;
        // 5935 lies outside the 6 GHz range below and is mapped to 2 on its own.
        if (freqMhz == 5935) return 2;
        // The 6 GHz range starts at 5955, which gives 1; for example 6115 gives 160 / 5 + 1 = 33.
        if (freqMhz >= 5955 && freqMhz <= 7115) return (freqMhz - 5955) / 5 + 1;
        // 60 GHz band
        if (freqMhz >= 58320 && freqMhz <= 70200) return (freqMhz - 58320) / 2160 + 1;
        // Any other value, such as 0, returns -1, which checkValidity turns into the not-available
        // text.
        return -1;
    }


    /**
     * Writes one "title;content" line per adapter row; contents with embedded newlines, such as
     * the address lists, span several lines. Whitespace in the header becomes underscores, so "Wi
     * Fi" becomes "Wi_Fi".
     */
    private void sendData(String fileName, String extension, String fileHeader) {
        StringBuilder saveDataText = new StringBuilder();
        for (CustomDataStructure item : adapter.listItems) { saveDataText.append(item.getTitle()).append(";").append(item.getContent()).append("\n"); }
        Helpers.sendData(mContext,saveDataText,fileName,extension,fileHeader.replaceAll("\\s", "_")); }


    private void saveData(String fileName, String extension, String fileHeader) {
        StringBuilder saveDataText = new StringBuilder();
        for (CustomDataStructure item : adapter.listItems) { saveDataText.append(item.getTitle()).append(";").append(item.getContent()).append("\n"); }
        // Uses the same line format as sendData; the helper returns the intent that opens the save
        // dialog, and the launcher's callback writes the file once a URI has been chosen.
        Intent saveIntent = Helpers.saveData(mContext,saveDataText,fileName,extension,fileHeader.replaceAll("\\s", "_"));
        try {
            // Any exception while launching the intent is reported in an error snackbar instead of
            // propagating.
            saveDataActivityResultLauncher.launch(saveIntent);
        } catch (Exception e) {
            Helpers.showSimpleSnackbar(requireActivity().findViewById(R.id.tabItem5), null, getResources().getString(R.string.export_dialog_savingError), getResources().getInteger(R.integer.snackbar_duration_4000)); }
    }


}
