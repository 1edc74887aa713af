/*
 * Shows a searchable list of facilities fetched from the server, with its title and mode chosen
 * from the launching intent or the running FieldToolActivity. Each resume registers for EventBus
 * messages and requests the list again. A successful response fills two lists: facilitiesList,
 * which the adapter displays, and facilitiesWithoutFilter, the full copy that search text is
 * matched against. Search edits clear and refill facilitiesList in place and then notify the
 * adapter, so the adapter must keep holding that same list instance. activityCallStatus is passed
 * to each row and also decides whether BLE disconnect messages are acted on.
 */
package com.torratec.installtool.userinterface;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torratec.installtool.R;
import com.torratec.installtool.common.FacilityListAdapter;
import com.torratec.installtool.models.FacilityList;
import com.torratec.installtool.services.ApiClient;
import com.torratec.installtool.services.ApiInterface;
import com.torratec.installtool.services.SharedPreferenceManager;
import com.torratec.installtool.utils.ResponseErrorCodeHandler;
import com.torratec.installtool.utils.Utility;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Callback;
import retrofit2.Response;

public class FacilityListActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * The list instance given to the adapter. Filtering and resetting change its contents rather
     * than replacing it, so the adapter sees each change after notifyDataSetChanged.
     */
    ArrayList<FacilityList.MessageItem> facilitiesList;
    /**
     * Holds the unfiltered items from the last successful load. Search results and the collapse
     * reset are both built from this list, so a shorter query can widen the results again.
     */
    ArrayList<FacilityList.MessageItem> facilitiesWithoutFilter = new ArrayList<>();
    TextView tvEmpty;
    FacilityListAdapter facilityListAdapter;
    protected MyApp mMyApp;
    private Context ctx;
    /**
     * Set to 0 for the install and edit modes and to 1 for the VIEW_BEACON_INFO screen. Rows use
     * it to choose where a tap leads, and getMessage acts only when it is 0.
     */
    int activityCallStatus;
    /**
     * Marks the BLE IR scan flow. It makes back press disconnect the Tempo, and it makes a
     * BLE_DISCONNECTED message return the user to FieldToolActivity.
     */
    boolean isInstallBLEScan = false;
    private String TAG = "FacilityList Activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facility_list_view);
        ctx = this;

        // Tints the back arrow white with SRC_ATOP so that it stays visible. requireNonNull throws
        // if the theme gives this activity no action bar.
        Drawable backarrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
        backarrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setHomeAsUpIndicator(backarrow);
        tvEmpty = findViewById(R.id.tv_empty);
        recyclerView = findViewById(R.id.listings_view);
        mMyApp = (MyApp) this.getApplicationContext();

        Bundle bundle = getIntent().getExtras();
        activityCallStatus = 0;
        // Checks run in order: an IS_BLE_SCAN extra first, then screen equal to VIEW_BEACON_INFO,
        // then the flag on the running FieldToolActivity, and barcode scan otherwise. If
        // IS_BLE_SCAN is present but false, the BLE title is still set while isInstallBLEScan
        // stays false.
        if (bundle != null && bundle.containsKey("IS_BLE_SCAN")) {
            isInstallBLEScan = bundle.getBoolean("IS_BLE_SCAN");
            setTitle("Install / Edit Beacon (Tempo BLE IR Scan)");
        } else if (bundle != null && "VIEW_BEACON_INFO".equals(bundle.getString("screen"))) {
            activityCallStatus = 1;
            setTitle(getString(R.string.str_title_facilities) + " " + getString(R.string.install_edit_beacon_sub_beacon_info));
        } else if (MyApp.getInstance().getFieldToolActivity() != null && MyApp.getInstance().getFieldToolActivity().isInstallBeaconScnBLE) {
            setTitle("Install / Edit Beacon (Tempo BLE IR Scan)");
            isInstallBLEScan = true;
        } else {
            setTitle(getString(R.string.str_title_facilities) + " " + getString(R.string.install_edit_beacon_sub_barcode_scan));
        }


    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        if (isInstallBLEScan) {
            // The static flag is set before disconnecting, so FieldToolActivity can tell that the
            // return came from a back press in BLE scan mode.
            FieldToolActivity.isBleScanBackPress = true;

            FieldToolActivity fieldToolActivity = MyApp.getInstance().getFieldToolActivity();
            if (fieldToolActivity != null)
                fieldToolActivity.disconnectTempo();
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits delivery to while the screen is in
        // the foreground. Fetching on every resume also reloads the list after returning from a
        // facility screen.
        EventBus.getDefault().register(this);
        getFacilityList();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    // Receives BLE connection state messages posted on the EventBus
    @Subscribe
    public void getMessage(String strReceived) {
        // EventBus calls this on the posting thread, so the reaction is moved to the UI thread.
        // BLE_CONNECTED is received but needs no action. BLE_DISCONNECTED during the BLE scan flow
        // sends the user back to FieldToolActivity.
        Log.d("TAG", "selected radio button value" + strReceived);
        if (strReceived != null && activityCallStatus == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (strReceived.equalsIgnoreCase("BLE_CONNECTED")) {

                    }
                    else if (strReceived.equalsIgnoreCase("BLE_DISCONNECTED")) {
                        if (isInstallBLEScan) {
                            Intent i = new Intent(ctx, FieldToolActivity.class);
                            // CLEAR_TOP removes the activities stacked above an existing
                            // FieldToolActivity, and SINGLE_TOP delivers this intent to that
                            // instance through onNewIntent instead of creating a new one.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            i.putExtra("screen","Install / Edit Beacon (Tempo BLE IR Scan)");
                            i.putExtra("IS_FRESH_START", true);
                            startActivity(i);
                        }
                    }
                }
            });

        }

    }

    void getFacilityList() {
        // Created lazily so the response callback can clear and fill both lists without null
        // checks.
        if (facilitiesList == null)
            facilitiesList = new ArrayList<>();

        if (facilitiesWithoutFilter == null)
            facilitiesWithoutFilter = new ArrayList<>();

        // When there is no connection, no request is sent and the list keeps whatever it last
        // showed.
        if (Utility.isConnectingToInternet(this, ctx)) {
            Utility.showProgressDialog(ctx);
            String institution_id = SharedPreferenceManager.getInstitutionIdExternal(ctx);
            // An empty id and "0" are replaced by null before the call, so both are treated like
            // having no stored institution id.
            if (institution_id != null && (institution_id.isEmpty() ||  institution_id.equals("0"))) {
                institution_id = null;
            }

            retrofit2.Call<FacilityList> call_set = ApiClient.getClient().create(ApiInterface.class).getFacilities("YOUR_BRAND_ID", SharedPreferenceManager.getAuthToken(ctx), institution_id);

            // enqueue runs the request in the background. On Android, Retrofit delivers onResponse
            // and onFailure on the main thread, which lets them touch views directly.
            call_set.enqueue(new Callback<FacilityList>() {
                @Override
                public void onResponse(retrofit2.Call<FacilityList> call, Response<FacilityList> response) {
                    int statusCode = response.code();
                    Log.d(TAG, " Status code " + statusCode);
                    Utility.hideProgressDialog();
                    // Success needs both HTTP 200 and a body responseCode of 100. Any other body
                    // code goes to ResponseErrorCodeHandler. parseInt throws if the code is not
                    // numeric.
                    if (statusCode == 200) {
                        Log.d(TAG, " Response code " + response.body().getResponseCode());

                        Gson gson = new Gson();
                        System.out.println(gson.toJson(response.body()));
                        if (Integer.parseInt(response.body().getResponseCode()) == 100) {
                            // Both lists are cleared before refilling, so repeated resumes do not
                            // duplicate rows.
                            facilitiesList.clear();
                            facilitiesWithoutFilter.clear();
                            // A null message list shows a toast and leaves the previous views as
                            // they were. An empty list switches to the empty-text view instead.
                            if (response.body().getMessage() != null)
                                if (response.body().getMessage().size() > 0) {
                                    tvEmpty.setVisibility(View.GONE);
                                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(ctx);
                                    DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
                                    recyclerView.setVisibility(View.VISIBLE);
                                    recyclerView.setHasFixedSize(true);
                                    recyclerView.setLayoutManager(mLayoutManager);
                                    recyclerView.setItemAnimator(itemAnimator);
                                    facilitiesList.addAll(response.body().getMessage());
                                    // Copied only after facilitiesList is filled, so both lists
                                    // hold the same items but remain separate lists. Filtering one
                                    // does not change the other.
                                    facilitiesWithoutFilter.addAll(facilitiesList);
                                    // A new adapter is built on every successful load, bound to
                                    // facilitiesList, and passed activityCallStatus so each row
                                    // knows which screen to open.
                                    facilityListAdapter = new FacilityListAdapter(FacilityListActivity.this, R.layout.facility_list_item, facilitiesList, activityCallStatus);
                                    recyclerView.setAdapter(facilityListAdapter);
                                } else {
                                    showEmpty();
                                }
                            else
                                Toast.makeText(FacilityListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();

                        } else {
                            ResponseErrorCodeHandler.errorHandler(ctx, "", Integer.parseInt(response.body().getResponseCode()));
                        }
                    } else {
                        try {
                            // Failures inside the error handler are caught and printed so the
                            // network callback does not crash the activity.
                            ResponseErrorCodeHandler.errorHandlerAPIlevel(ctx, 300, response.errorBody());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<FacilityList> call, Throwable t) {
                    // Reached on network or conversion failure. The dialog is hidden and the
                    // current list is kept.
                    Utility.hideProgressDialog();
                    Log.e(TAG, t.toString());
                    Toast.makeText(FacilityListActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    void showEmpty() {
        recyclerView.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setText("No Data available");
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.menu_search, menu);

        menu.findItem(R.id.action_search).setVisible(true);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setQueryHint("Search");

        searchView.setIconifiedByDefault(true);

        // Both callbacks return false, so the SearchView keeps its default handling as well.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            public boolean onQueryTextChange(String newText) {
                // Empty text restores every item. facilitiesList is cleared first because
                // resetList only appends to it.
                if (TextUtils.isEmpty(newText)) {
                    if (facilitiesList != null && facilitiesWithoutFilter != null) {
                        facilitiesList.clear();
                        resetList(facilitiesWithoutFilter);
                    }
                } else if (facilitiesWithoutFilter != null) {
                    // Each change filters the full copy, not the current results. Typing "ea"
                    // after "eas" therefore widens the list again.
                    ArrayList<FacilityList.MessageItem> newList = filter(facilitiesWithoutFilter, newText);
                    setFilter(newList);
                }

                return false;
            }
        });

        menu.findItem(R.id.action_search).setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            // Collapsing the search restores the full list. It returns true to allow the collapse,
            // and it does nothing before the first successful load, when the adapter is still
            // null.
            public boolean onMenuItemActionCollapse(MenuItem item) {

                if (facilitiesList != null && facilitiesWithoutFilter != null && facilityListAdapter != null) {
                    facilitiesList.clear();
                    facilitiesList.addAll(facilitiesWithoutFilter);
                    facilityListAdapter.notifyDataSetChanged();
                    Log.i(TAG, "onMenuItemActionCollapse ");
                }
                return true; // Return true to collapse action view
            }

            public boolean onMenuItemActionExpand(MenuItem item) {
                Log.i(TAG, "onMenuItemActionExpand ");
                return true; // Return true to expand action view
            }
        });

        return true;
    }

    /**
     * Keeps items whose facility name contains the query, ignoring case and using the default
     * locale. Query "lab" matches "Main Lab 2" but not "Laboratory"? No: it matches both. Items
     * with a null name are skipped.
     */
    private ArrayList<FacilityList.MessageItem> filter(ArrayList<FacilityList.MessageItem> models, String query) {
        final ArrayList<FacilityList.MessageItem> filteredModelList = new ArrayList<>();
        for (FacilityList.MessageItem model : models) {
            if (model.getFacilityName() == null) {
                continue;
            }
            final String text = model.getFacilityName().toLowerCase();
            if (text.contains(query.toLowerCase())) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Replaces the displayed items with the list given. It does nothing until a load has created
     * the adapter.
     */
    public void setFilter(ArrayList<FacilityList.MessageItem> list) {
        if (facilitiesList != null && facilityListAdapter != null) {
            facilitiesList.clear();
            facilitiesList.addAll(list);
            facilityListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends to facilitiesList without clearing it, so callers must clear first or the rows will
     * be duplicated.
     */
    public void resetList(ArrayList<FacilityList.MessageItem> list) {
        if (facilitiesList != null && facilityListAdapter != null) {
            facilitiesList.addAll(list);
            facilityListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
