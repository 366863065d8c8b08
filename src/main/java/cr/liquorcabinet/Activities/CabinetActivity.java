/*
 * Hosts the app's single screen, where a tab bar switches among fragments stacked in one
 * container. On the first start it also creates the bundled database and copies image assets to
 * internal storage. A background sync then logs in to a REST service and asks for change records
 * since the stored data version. It applies each record to the local tables, deleting rows or
 * loading or creating a model and saving its changed fields, and may download images. Tab taps and
 * the sync both record state on the activity: the visible fragment, the fragment that handles back
 * presses, and the highest change id applied, which becomes the new stored version.
 */
package cr.liquorcabinet.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import cr.liquorcabinet.DB.DBConnection;
import cr.liquorcabinet.DB.DrinksDBHelper;
import cr.liquorcabinet.DB.ParametersDBHelper;
import cr.liquorcabinet.Fragments.CabinetFragment;
import cr.liquorcabinet.Fragments.CustomFragment;
import cr.liquorcabinet.Fragments.DrinksFragment;
import cr.liquorcabinet.Fragments.HomeFragment;
import cr.liquorcabinet.Fragments.ListFragment;
import cr.liquorcabinet.Fragments.RestockFragment;
import cr.liquorcabinet.Models.Categoria;
import cr.liquorcabinet.Models.Garnish;
import cr.liquorcabinet.Models.Glass;
import cr.liquorcabinet.Models.Ingredient;
import cr.liquorcabinet.Models.Parameter;
import cr.liquorcabinet.Models.Recipe;
import cr.liquorcabinet.Models.RecipeStep;
import cr.liquorcabinet.R;
import cr.liquorcabinet.SyncAPI.ApiResponse;
import cr.liquorcabinet.SyncAPI.GsonStringConverterFactory;
import cr.liquorcabinet.SyncAPI.HttpDownloadUtility;
import cr.liquorcabinet.SyncAPI.RestConnection;
import cr.liquorcabinet.SyncAPI.SyncAPI;
import cr.liquorcabinet.SyncAPI.SyncAccess;
import cr.liquorcabinet.utils.UIUtils;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringEscapeUtils;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements the fragment callbacks so the hosted fragments can report back, chiefly which
 * fragment should receive back presses through setSelectedFragment.
 */
public class CabinetActivity extends Activity implements CustomFragment.CustomFragmentInterface,
        CabinetFragment.OnFragmentInteractionListener, DrinksFragment.OnFragmentInteractionListener {
    /**
     * Created and opened by setupDatabase before any other database helper is built in onCreate.
     */
    DBConnection myDbHelper;

    /**
     * Tab layout currently styled as selected. tabSelected compares taps against it, and
     * unSelectTab uses it to know which tab's styling to reset.
     */
    LinearLayout lastTabSelected;
    LinearLayout cabinetLL, drinksLL, listLL, restockLL;
    TextView cabinetTabText, drinksTabText, listTabText, restockTabText;
    ImageView restockIcon, drinksIcon, cabinetIcon, listIcon;
    /**
     * Hidden while the home fragment is up, and shown again by showCabinetFrag or showSearch.
     */
    View tabBarContainer;

    /**
     * Used by every sync handler to look up, save and delete local rows.
     */
    private DrinksDBHelper drinksDBHelper;
    /**
     * Fragment that showFragment hides before it shows the next one, so it must always be a
     * fragment already added to the container.
     */
    private Fragment currentFragment;
    private Fragment frgHome;
    private Fragment frgCabinet;
    private Fragment frgDrinks;
    private Fragment frgList;
    private Fragment frgRestock;
    /**
     * Receives back presses first. When it is null, or its onBackPressed returns false, the exit
     * dialog is shown instead.
     */
    private CustomFragment selectedFragment;
    /**
     * Assigned in setupDatabase, which is the only place this field is set.
     */
    private Context context;

    /**
     * When true, the next switch to the cabinet tab reloads the stock and then clears the flag.
     */
    private boolean updateCabinet = false;

    private static final String Z_PK = "Z_PK";
    private static final String server_id = "server_id";
    /**
     * Action names compared against ApiResponse.getAction(). The per-table handlers treat any
     * action other than DELETE or UPDATE as a create.
     */
    private static final String ACTION_DELETE = "DELETE";
    private static final String ACTION_UPDATE = "UPDATE";
    private static final String ACTION_CREATE = "CREATE";
    /**
     * Highest change id applied in the current sync. It is reset at the start of executeSync,
     * written on the background thread, and read by SyncData when the task ends.
     */
    private int processedData;

    /* ************************************************************************************ *
     *                          All the override events about the activity                  *
     * ************************************************************************************ */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is started first, ahead of the database and file work below.
        Fabric.with(this, new Crashlytics());

        // A window feature must be requested before setContentView, otherwise Android throws, so
        // the order of these calls matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_cabinet);
        // copyImages reads its done flag from the parameters table, so the database has to exist
        // before the copy runs.
        setupDatabase(); // check if we need to create the db.
        copyImages(); // copy images to the folders.

        this.drinksDBHelper = new DrinksDBHelper(this);

        tabBarContainer = findViewById(R.id.tabBarContainer);

        // get the layouts from each tabBar button.
        cabinetLL = (LinearLayout) findViewById(R.id.cabinetLLID);
        drinksLL = (LinearLayout) findViewById(R.id.drinksLLID);
        listLL = (LinearLayout) findViewById(R.id.listLLID);
        restockLL = (LinearLayout) findViewById(R.id.restockLLID);

        cabinetTabText = (TextView) findViewById(R.id.cabinetTextTabId);
        drinksTabText = (TextView) findViewById(R.id.drinksTextTabId);
        listTabText = (TextView) findViewById(R.id.listTextTabId);
        restockTabText = (TextView) findViewById(R.id.restockTextTabId);

        restockIcon = (ImageView) findViewById(R.id.restockTabIconId);
        listIcon = (ImageView) findViewById(R.id.listTabIconId);
        drinksIcon = (ImageView) findViewById(R.id.drinksTabIconId);
        cabinetIcon = (ImageView) findViewById(R.id.cabinetTabIconId);

        // Because tabSelected ignores a tap on the tab already held here, tapping the cabinet tab
        // right after start changes nothing. The cabinet is reached from home through
        // showCabinetFrag.
        this.lastTabSelected = cabinetLL; // setting it as default view.
        // Must run after the view lookups above, because it ends by hiding tabBarContainer.
        createFragmentsInstances(); // create all the fragment instances.

        // Running on the thread pool executor means the sync does not wait behind other AsyncTasks
        // queued on the default serial executor.
        new SyncData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void setSelectedFragment(CustomFragment selectedFragment) {
        // Hosted fragments register here the fragment that should handle back presses.
        this.selectedFragment = selectedFragment;
    }

    /**
     * A null search is ignored. Otherwise the tab bar is shown, and performClick runs the drinks
     * tab's click handler so the usual styling and fragment switch apply. The text is then handed
     * to the drinks fragment.
     */
    public void showSearch(String searchData) {
        if (searchData != null) {
            showTabBar();
            this.drinksLL.performClick();
            ((DrinksFragment) this.frgDrinks).setSearchData(searchData);
        }
    }

    @Override
    public void onBackPressed() {
        // The registered fragment gets the first chance to consume the press. Only when there is
        // none, or it declines, does the exit confirmation appear.
        if (this.selectedFragment == null || !this.selectedFragment.onBackPressed()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Exit");
            builder.setMessage("You are about to exit the application, you want to continue?");
            builder.setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    dialog.dismiss();
                    // The activity is finished only when the user confirms. Choosing No just
                    // closes the dialog.
                    CabinetActivity.this.finish();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /* ************************************************************************************ *
     *                                    DB Methods                                        *
     * ************************************************************************************ */

    private void setupDatabase() {
        // Creation and opening are turned into an Error, so startup stops rather than continuing
        // without a database.
        myDbHelper = new DBConnection(this);

        context = this;
        try {
            myDbHelper.createDataBase();
            myDbHelper.openDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database. Error: " + ioe.getMessage());
        } catch (SQLException sqle) {
            throw new Error("Unable to Execute SQL. Error: " + sqle.getMessage());
        }
    }

    /* ************************************************************************************ *
     *                                  Other Support Methods                               *
     * ************************************************************************************ */

    /**
     * This method copy the images to the phone to the folder /data/data/cr.liquorcabinet/images
     */
    private void copyImages() {
        // The "copied_images" parameter records whether the copy has already been done. A missing
        // row or the value "0" triggers a copy.
        ParametersDBHelper dbhelper = new ParametersDBHelper(this);
        Parameter param = dbhelper.getParameter("copied_images");

        if (param == null || param.getValue().equals("0")) {
            // A failed copy leaves the flag as it is, so the next start copies again.
            if (!copyAssetFolder(getAssets(), "images", "/data/data/cr.liquorcabinet/images")) {
                return;
            }

            // On the very first run the parameter row does not exist yet, so it is created with
            // its name before the value is set.
            if (param == null) {
                param = new Parameter();
                param.setName("copied_images");
            }

            // Storing "1" makes later starts skip the whole copy.
            param.setValue("1");
            dbhelper.save(param);
        }
    }

    /**
     * @param assetManager instance of the asset Manager
     * @param fromAssetPath the folder that will be copied
     * @param toPath the path that will be create at the internal memory.
     * @return boolean true if no errors occurs.
     */
    private static boolean copyAssetFolder(AssetManager assetManager,
                                           String fromAssetPath, String toPath) {
        // Walks the asset tree recursively. Names containing a dot are copied as files, and all
        // other names are treated as subfolders and recursed into. For example, "images/lime.png"
        // is copied, while "images/glasses" is descended into. Results are combined with a
        // non-short-circuit AND, so one failed file makes the result false while the remaining
        // files are still copied. Any exception returns false.
        try {
            String[] files = assetManager.list(fromAssetPath);
            boolean res = true;
            // Creates every missing directory in the destination path. Its result is ignored, so
            // an existing folder is fine.
            new File(toPath).mkdirs();
            // An empty asset folder lists no entries, and the method then returns true without
            // copying anything.
            for (String file : files)
                if (file.contains("."))
                    res &= copyAsset(assetManager,
                            fromAssetPath + "/" + file,
                            toPath + "/" + file);
                else
                    res &= copyAssetFolder(assetManager,
                            fromAssetPath + "/" + file,
                            toPath + "/" + file);
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     *
     * @param assetManager  instance of the asset Manager
     * @param fromAssetPath the name of the asset files.
     * @param toPath the path that will be create at the internal memory.
     * @return boolean true if no errors occurs.
     */
    private static boolean copyAsset(AssetManager assetManager,
                                     String fromAssetPath, String toPath) {
        // try-with-resources closes the asset stream whether or not the copy succeeds.
        try (InputStream in = assetManager.open(fromAssetPath)) {
            // createNewFile does nothing when the file exists. FileOutputStream truncates it
            // anyway, so an earlier copy is overwritten.
            new File(toPath).createNewFile();
            try (OutputStream out = new FileOutputStream(toPath)) {
                copyFile(in, out);
                out.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     *
     * @param in InputStream
     * @param out OutputStream
     * @throws IOException if cannot write or read from any of the streams.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks and writes only the count read each time. For example, a 2500-byte
        // asset is written as 1024, 1024, then 452 bytes. A return of -1 marks the end of the
        // stream.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Create all the fragment instances and display home fragment.
     */
    private void createFragmentsInstances() {
        // All fragments are added to the same container once and afterwards only toggled with hide
        // and show, so each keeps its state across tab switches.
        this.frgCabinet = new CabinetFragment();
        this.frgDrinks = new DrinksFragment();
        this.frgList = new ListFragment();
        this.frgRestock = new RestockFragment();
        final FragmentManager fm = this.getFragmentManager();

        this.frgHome = new HomeFragment();
        // Home is the only fragment left visible. Recording it as currentFragment lets the first
        // showFragment call hide it.
        fm.beginTransaction().add(R.id.fragment_container, frgHome).show(frgHome).commit();
        this.currentFragment = frgHome;

        fm.beginTransaction().add(R.id.fragment_container, this.frgCabinet).hide(this.frgCabinet).commit();
        fm.beginTransaction().add(R.id.fragment_container, this.frgDrinks).hide(this.frgDrinks).commit();
        fm.beginTransaction().add(R.id.fragment_container, this.frgList).hide(this.frgList).commit();
        fm.beginTransaction().add(R.id.fragment_container, this.frgRestock).hide(this.frgRestock).commit();

        // The tab bar stays hidden while home is displayed.
        hideTabBar();
    }

    /**
     * Displays one Fragment hiding the current Fragment displayed.
     * @param frg Fragment to be displayed
     */
    private void showFragment(Fragment frg) {
        // Hides the current fragment and shows the new one in two separate commits, then records
        // the new one so the next call hides it. Passing the fragment already visible hides it and
        // shows it again.
        FragmentManager fm = this.getFragmentManager();
        fm.beginTransaction().hide(this.currentFragment).commit();
        fm.beginTransaction().show(frg).commit();
        this.currentFragment = frg;
    }

    /**
     * Hide the TabBar
     */
    public void hideTabBar() {
        tabBarContainer.setVisibility(View.GONE);
    }

    /**
     * Display the TabBar
     */
    public void showTabBar() {
        tabBarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Control the update that occurs on the Cabinet
     * @param update true if the cabinet needs to be updated.
     */
    public void setUpdateCabinet(boolean update) {
        // Read and cleared by tabSelected when the cabinet tab is chosen.
        this.updateCabinet = update;
    }

    /**
     * After user tap on Home Screen CabinetIcon. The current fragment slide down and the Cabinet
     * Fragment Slide Up.
     */
    public void showCabinetFrag() {
        // Slides home down, then shows the cabinet only after the animation delay. The slide
        // animation is attached to home before it is hidden so that the hide plays it.
        final FragmentManager fm = this.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        UIUtils.setSlideDownAnimation(this.frgHome);
        ft.hide(this.frgHome);
        ft.commit();

        // The Handler posts to the main thread. Until the delay elapses, currentFragment and
        // selectedFragment still point at home, and only the runnable switches them to the
        // cabinet. Unlike tabSelected, this sets the cabinet fragment itself as selectedFragment,
        // not its child fragment.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CabinetActivity.this.currentFragment = CabinetActivity.this.frgCabinet;
                CabinetActivity.this.selectedFragment = (CustomFragment)CabinetActivity.this.frgCabinet;
                FragmentTransaction ft = fm.beginTransaction();
                ft.show(CabinetActivity.this.frgCabinet);
                ft.commit();
            }
        }, UIUtils.DEFAULT_ANIMATION_TIME);

        // The tab bar appears at once, without waiting for the delayed cabinet transaction.
        this.showTabBar();
    }

    /**
     * Change the Icon and Text color on the current selected tabbar button.
     * Add a border at the bottom of the new selected tab button
     *
     * @param view the tab layout that was tapped
     */
    public void tabSelected(View view) {

        // Only the tab LinearLayouts are expected here. Any other view type would throw
        // ClassCastException on this cast.
        LinearLayout viewSelected = (LinearLayout) view;
        // The keyboard is hidden on every tap, including a repeat tap on the current tab.
        UIUtils.hideKeyboard(this);

        // A tap on the tab that is already selected does nothing further.
        if (viewSelected != this.lastTabSelected) {
            unSelectTab(); // reset the tab selected.
            this.lastTabSelected = viewSelected;

            if (viewSelected == cabinetLL) {
                setLabelSelected(cabinetTabText);

                cabinetIcon.setImageResource(R.drawable.cabinet_selected);

                // The stock is reloaded only when another part of the app has flagged a change.
                // Clearing the flag afterwards makes later switches skip the reload.
                if (this.updateCabinet) {
                    ((CabinetFragment) this.frgCabinet).loadStock();
                    this.setUpdateCabinet(false);
                }

                // Back presses now go to whatever child fragment the cabinet tab reports.
                this.selectedFragment = ((CustomFragment) this.frgCabinet).getChildFragment();
                cabinetLL.setBackgroundResource(R.drawable.border_bottom_menu);
                this.showFragment(this.frgCabinet);

            } else if (viewSelected == drinksLL) {
                setLabelSelected(drinksTabText);
                drinksIcon.setImageResource(R.drawable.drinks_selected);
                this.selectedFragment = ((CustomFragment) this.frgDrinks).getChildFragment();
                drinksLL.setBackgroundResource(R.drawable.border_bottom_menu);
                this.showFragment(this.frgDrinks);
            } else if (viewSelected == listLL) {
                setLabelSelected(listTabText);
                listIcon.setImageResource(R.drawable.list_selected);
                this.selectedFragment = ((CustomFragment) this.frgList).getChildFragment();
                listLL.setBackgroundResource(R.drawable.border_bottom_menu);
                this.showFragment(this.frgList);
            } else if (viewSelected == restockLL) {
                setLabelSelected(restockTabText);
                restockIcon.setImageResource(R.drawable.restock_selected);
                ((RestockFragment)this.frgRestock).reloadData(((RestockFragment)this.frgRestock).selectedOption);
                this.selectedFragment = ((CustomFragment) this.frgRestock).getChildFragment();
                restockLL.setBackgroundResource(R.drawable.border_bottom_menu);
                this.showFragment(this.frgRestock);
            }
        }
    }

    /**
     * On tab selected set the new color as selected
     *
     * @param tv TextView to change the color
     */
    private void setLabelSelected(TextView tv) {
        // The getColor overload that takes a Theme exists from API 23 onward. Older devices use
        // the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv.setTextColor(getResources().getColor(R.color.tabBarSelected, getTheme()));
        } else {
            tv.setTextColor(getResources().getColor(R.color.tabBarSelected));
        }
    }

    /**
     * Change the icons and labels colors for unselected tab
     */
    private void unSelectTab() {
        // Resets only the previously selected tab: its label color, its unselected icon, and its
        // bottom border.
        if (this.lastTabSelected == cabinetLL) {
            cabinetTabText.setTextColor(0xFF808080);
            cabinetIcon.setImageResource(R.drawable.cabinet_new);
            cabinetLL.setBackground(null);
        } else if (this.lastTabSelected == drinksLL) {
            drinksTabText.setTextColor(0xFF808080);
            drinksIcon.setImageResource(R.drawable.drinks_new);
            drinksLL.setBackground(null);
        } else if (this.lastTabSelected == listLL) {
            listTabText.setTextColor(0xFF808080);
            listIcon.setImageResource(R.drawable.list_new);
            listLL.setBackground(null);
        } else if (this.lastTabSelected == restockLL) {
            restockIcon.setImageResource(R.drawable.restock_new);
            restockTabText.setTextColor(0xFF808080);
            restockLL.setBackground(null);
        }
    }

    /* ************************************************************************************ *
     *                              Synchronization Methods.                                *
     * ************************************************************************************ */

    /**
     * Sync again the database and manage all the data.
     */
    private class SyncData extends AsyncTask<Void, Integer, String> {
        /**
         * These flags are written in doInBackground and read in onPostExecute, which AsyncTask
         * runs on the main thread after the background work has finished.
         */
        private boolean socketTimeOutError = false;
        private boolean syncronizationFail = false;
        private String message;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... voids) {
            // SocketTimeoutException is caught before IOException because it is a subclass, and
            // Java rejects a subclass catch placed after its superclass.
            try{
                executeSync();
            } catch (SocketTimeoutException e) {
                syncronizationFail = true;
                socketTimeOutError = true;
                e.printStackTrace();
                this.message = e.getMessage();
            } catch (IOException e) {
                // On an I/O failure, including a failed image download inside a handler, the
                // stored version is left unchanged. Records already applied in this run are
                // therefore requested again on the next sync.
                syncronizationFail = true;
                this.message = e.getMessage();
            } catch (Exception e) {
                // For other failures, such as a number that does not parse, the highest id applied
                // so far is stored as db_version. processedData is updated only after
                // handleResponse returns, so the failing record's id is not included. A value
                // above zero also implies executeSync found the db_version row, so getParameter
                // returns it here.
                if (processedData > 0) {
                    ParametersDBHelper dbhelper = new ParametersDBHelper(CabinetActivity.this);
                    Parameter param = dbhelper.getParameter("db_version");
                    param.setValue("" + processedData);
                    dbhelper.save(param);
                }

                syncronizationFail = true;
                e.printStackTrace();
                this.message = e.getMessage();
            }
            // The result is unused. onPostExecute reads the fields of this task instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Failures show nothing to the user, and the message is only kept in the field. A
            // successful sync shows the dialog only if at least one record arrived.
            if (!syncronizationFail) {
                if (processedData > 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(CabinetActivity.this);
                    builder.setTitle("Sync Completed");
                    builder.setMessage("New data have been downloaded, restart the application to load it!");
                    builder.setPositiveButton("Restart Now!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();

                            // A fresh instance of this activity is started before this one
                            // finishes, so the screens are rebuilt from the newly saved data.
                            startActivity(new Intent(getApplicationContext(), CabinetActivity.class));
                            CabinetActivity.this.finish();
                        }
                    });
                    builder.setNegativeButton("Keep me in!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    // The activity may already have finished by the time the task completes, and
                    // showing a dialog then can throw. Any such failure is only logged.
                    try {
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sync with server.
     * @throws IOException
     */
    private void executeSync() throws IOException {
        // Cleared so that a value left from an earlier run cannot reach SyncData if this run fails
        // early.
        processedData = 0;

        // The interceptor forwards each request unchanged.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();
                        return chain.proceed(original);
                    }
                })
                .build();

        // Retrofit consults converter factories in the order they are added, so
        // GsonStringConverterFactory gets the first chance before the plain Gson converter.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(RestConnection.BASE_URL_MULTIMEDIA)
                .addConverterFactory(new GsonStringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        SyncAPI apiService = retrofit.create(SyncAPI.class);

        int statusCode;
        Call<ResponseBody> callLogin = apiService.login("sync-user@example.com", RestConnection.SYNC_PASSWORD);

        // execute() blocks, which is why this method runs only inside SyncData's background work.
        retrofit2.Response<ResponseBody> response = callLogin.execute();
        statusCode = response.code();

        // Any status other than 200 ends the sync quietly. processedData stays 0, so no dialog is
        // shown.
        if (statusCode == 200) {
            okhttp3.Headers headers = response.headers();
            // The authentication values from the login response headers are passed back with the
            // data request.
            String token = headers.get("access-token");
            String client = headers.get("client");
            String expiry = headers.get("expiry");

            ParametersDBHelper dbhelper = new ParametersDBHelper(CabinetActivity.this);
            // db_version holds the id of the last change applied locally and is sent as the
            // current data version. Without this row, no data is requested.
            Parameter param = dbhelper.getParameter("db_version");

            if (param != null) {
                SyncAccess sa = new SyncAccess(token, client, expiry, "sync-user@example.com", param.getValue());

                Call<List<ApiResponse>> callData = apiService.syncData(sa);
                retrofit2.Response<List<ApiResponse>> responseData = callData.execute();

                statusCode = responseData.code();

                if (statusCode == 200) {
                    List<ApiResponse> responseList = responseData.body();

                    // The loop keeps the maximum id, so record order does not matter. For example,
                    // ids 41, 43 and 42 leave processedData at 43.
                    processedData = 0;
                    // handle the response.
                    for (ApiResponse ar: responseList) {
                        // Records are applied in list order. An exception from any handler aborts
                        // the rest of the list and goes to SyncData's catch blocks.
                        handleResponse(ar);

                        // Save the latest version of the data.
                        if (ar.getId() > processedData) {
                            processedData = ar.getId();
                        }
                    }
                    // An empty list leaves the stored version unchanged.
                    if (processedData != 0) {
                        param.setValue("" + processedData);
                        dbhelper.save(param);
                    }
                }
            }
        }
    }

    /**
     * Based on the Table to modify act.
     * @param ar ApiResponse
     * @throws IOException
     */
    private void handleResponse(ApiResponse ar) throws IOException {

        // Dispatches on the table name. SimilarRecipes and any unmatched table are skipped, but
        // their ids still count toward the saved version in executeSync.
        if (ar.getTable().equals("Ingredients")) {
            handleIngredient(ar);
        } else if (ar.getTable().equals("Recipes")) {
            handleRecipes(ar);
        } else if (ar.getTable().equals("RecipeSteps")) {
            handleRecipesStep(ar);
        } else if (ar.getTable().equals("SimilarRecipes")) {
            // this table is ignored.
        } else if (ar.getTable().equals("GarnishesRecipes")) {
            handleGarnishesRecipes(ar);
        } else if (ar.getTable().equals("IngredientsRecipes")) {
            handleIngredientsRecipes(ar);
        } else if (ar.getTable().equals("CategoriesRecipes")) {
            handleCategoriesRecipes(ar);
        } else if (ar.getTable().equals("Garnishes")) {
            handleGarnishes(ar);
        } else if (ar.getTable().equals("Categories")) {
            handleCategories(ar);
        } else if (ar.getTable().equals("Glasses")) {
            handleGlasses(ar);
        }
    }

    /**
     * Link rows carry both ends in primary_key. If either key is missing, or either row is not
     * found locally, the record is skipped without error.
     */
    private void handleCategoriesRecipes(ApiResponse ar) {
        HashMap<String, String> primaryKeys = ar.getPrimary_key();

        if (primaryKeys.get("recipe_id") == null || primaryKeys.get("category_id") == null) {
            return;
        }

        // get the recipe and the category from the local bd.
        Recipe recipe = this.drinksDBHelper.getRecipesByServerId(Integer.parseInt(primaryKeys.get("recipe_id")));
        // Categories are stored under their server id as their own id (see handleCategories), so a
        // lookup by id works directly with the server key.
        Categoria category = this.drinksDBHelper.getCategoryById(Integer.parseInt(primaryKeys.get("category_id")));
        if (recipe == null || category == null) {
            return;
        }

        // DELETE removes the link by local ids. Every other action saves the pair.
        if (ar.getAction().equals(ACTION_DELETE)) {
            String sql = String.format(Locale.US, "delete from categories_recipes where category=%d and recipe=%d",
                    category.getId(), recipe.getId());

            this.drinksDBHelper.execSQL(sql);
        } else {
            this.drinksDBHelper.saveCategory(category.getId(), recipe.getId());
        }
    }

    /**
     * Same pattern as category links. The recipe and the ingredient are resolved by server id, and
     * their local ids are used in the link table.
     */
    private void handleIngredientsRecipes(ApiResponse ar) {
        HashMap<String, String> primaryKeys = ar.getPrimary_key();

        if (primaryKeys.get("recipe_id") == null || primaryKeys.get("ingredient_id") == null) {
            return;
        }

        // get the recipe and the ingredient from the local bd.
        Recipe recipe = this.drinksDBHelper.getRecipesByServerId(Integer.parseInt(primaryKeys.get("recipe_id")));
        Ingredient ingredient = this.drinksDBHelper.getIngredientBySERVER_ID(Integer.parseInt(primaryKeys.get("ingredient_id")));
        if (recipe == null || ingredient == null) {
            return;
        }

        if (ar.getAction().equals(ACTION_DELETE)) {
            String sql = String.format(Locale.US, "delete from ingredients_recipes where ingredient=%d and recipe=%d",
                    ingredient.getId(), recipe.getId());

            this.drinksDBHelper.execSQL(sql);
        } else {
            // Every action other than DELETE saves the link pair.
            this.drinksDBHelper.saveIngredientRecipe(ingredient.getId(), recipe.getId());
        }
    }

    /**
     * Same pattern for garnish links, again resolving both ends through their server ids.
     */
    private void handleGarnishesRecipes(ApiResponse ar) {
        HashMap<String, String> primaryKeys = ar.getPrimary_key();

        if (primaryKeys.get("recipe_id") == null || primaryKeys.get("garnish_id") == null) {
            return;
        }

        // get the recipe and the garnish from the local bd.
        Recipe recipe = this.drinksDBHelper.getRecipesByServerId(Integer.parseInt(primaryKeys.get("recipe_id")));
        Garnish garnish = this.drinksDBHelper.getGarnishesByServerID(Integer.parseInt(primaryKeys.get("garnish_id")));
        if (recipe == null || garnish == null) {
            return;
        }

        if (ar.getAction().equals(ACTION_DELETE)) {
            String sql = String.format("delete from garnishes_recipes where garnish=%d and recipe=%d",
                    garnish.getId(), recipe.getId());

            this.drinksDBHelper.execSQL(sql);
        } else {
            this.drinksDBHelper.saveGarnishRecipe(garnish.getId(), recipe.getId());
        }
    }

    /**
     * Deletes go by the server_id column. An UPDATE loads the existing step, and if it is not
     * found locally the record is ignored. Any other action starts a new step. Only fields present
     * in change_fields are applied.
     */
    private void handleRecipesStep(ApiResponse ar) {
        int id = Integer.parseInt(ar.getPrimary_key().get("id"));
        RecipeStep rs;

        if (ar.getAction().equals(ACTION_DELETE)) {
            drinksDBHelper.execDeleteSQL(id, "server_id", "recipes_steps");
        } else {
            if (ar.getAction().equals(ACTION_UPDATE)) {
                rs = drinksDBHelper.getRecipeStepByServerId(id);
            } else {
                rs = new RecipeStep();
            }

            if (rs != null) {
                rs.setServer_id(id);

                HashMap<String, String> fields = ar.getChange_fields();

                // The server recipe id is translated to the local recipe id. If that recipe is not
                // found, the step is not saved at all.
                if (fields.get("recipe_id") != null) {
                    Recipe recipe = drinksDBHelper.getRecipesByServerId(Integer.parseInt(fields.get("recipe_id")));
                    if (recipe == null) {
                        return;
                    }
                    rs.setRecipeId((int) recipe.getId());
                }

                if (fields.get("stepindex") != null) {
                    rs.setStepIndex(Integer.parseInt(fields.get("stepindex")));
                }

                if (fields.get("steptitle") != null) {
                    // unescapeHtml4 decodes HTML entities before storing, so "&amp;" becomes "&".
                    rs.setTitle(StringEscapeUtils.unescapeHtml4(fields.get("steptitle")));
                }

                if (fields.get("stepamount") != null) {
                    rs.setAmount(StringEscapeUtils.unescapeHtml4(fields.get("stepamount")));
                }

                drinksDBHelper.save(rs);
            }
        }
    }

    /**
     * Follows the same delete, load-or-create, apply-fields and save pattern as the other
     * handlers, keyed by server_id.
     */
    private void handleGarnishes(ApiResponse ar) {
        int id = Integer.parseInt(ar.getPrimary_key().get("id"));
        Garnish garnish;

        if (ar.getAction().equals(ACTION_DELETE)) {
            drinksDBHelper.execDeleteSQL(id, "server_id", "garnishes");
        } else {
            if (ar.getAction().equals(ACTION_UPDATE)) {
                garnish = drinksDBHelper.getGarnishesByServerID(id);
            } else {
                garnish = new Garnish();
            }

            if (garnish != null) {
                garnish.setServer_id(id);

                HashMap<String, String> fields = ar.getChange_fields();

                if (fields.get("name") != null) {
                    garnish.setName(StringEscapeUtils.unescapeHtml4(fields.get("name")));
                }

                drinksDBHelper.save(garnish);
            }
        }
    }

    /**
     * Categories are keyed by Z_PK with the server id itself, so both deletes and lookups use the
     * server id directly.
     */
    private void handleCategories(ApiResponse ar) {
        int id = Integer.parseInt(ar.getPrimary_key().get("id"));
        Categoria category;

        if (ar.getAction().equals(ACTION_DELETE)) {
            drinksDBHelper.execDeleteSQL(id, "Z_PK", "CATEGORIES");
        } else {
            if (ar.getAction().equals(ACTION_UPDATE)) {
                category = drinksDBHelper.getCategoryById(id);
            } else {
                category = new Categoria();
            }

            if (category != null) {
                HashMap<String, String> fields = ar.getChange_fields();
                // The server id becomes the local primary key, for new categories as well as
                // updated ones.
                category.setId(id);
                if (fields.get("name") != null) {
                    category.setName(StringEscapeUtils.unescapeHtml4(fields.get("name")));
                }

                drinksDBHelper.save(category);
            }
        }
    }

    /**
     * Glasses use the server id as Z_PK, like categories. An image is downloaded only when
     * image_url_file_name is present in the change.
     */
    private void handleGlasses(ApiResponse ar) throws IOException {
        int id = Integer.parseInt(ar.getPrimary_key().get("id"));
        Glass g;

        if (ar.getAction().equals(ACTION_DELETE)) {
            drinksDBHelper.execDeleteSQL(id, "Z_PK", "GLASSES");
        } else {

            if (ar.getAction().equals(ACTION_UPDATE)) {
                g = drinksDBHelper.getGlass(id);
            } else {
                g = new Glass();
            }

            HashMap<String, String> fields = ar.getChange_fields();
            g.setId(id);
            if (fields.get("name") != null) {
                g.setName(StringEscapeUtils.unescapeHtml4(fields.get("name")));
                // Derives the asset name from the display name by lowercasing it, removing spaces,
                // and turning hyphens into underscores. For example, "Old-Fashioned Glass" becomes
                // "old_fashionedglass".
                g.setAssetName(g.getName().toLowerCase().replace(" ", "").replace("-", "_"));

            }

            if (fields.get("image_url_file_name") != null) {
                String idGlass = "" + g.getId();

                // Left-pads the id with zeros to three digits, so 7 becomes "007". Ids with three
                // or more digits are left as they are.
                while (idGlass.length() < 3) {
                    idGlass = "0" + idGlass;
                }

                String saveDir = "/data/data/cr.liquorcabinet/images/" + g.getAssetName() + ".png";
                String fileURL = RestConnection.BASE_URL + "/system/glasses/image_urls/000/000/" + idGlass + "/original/" + fields.get("image_url_file_name");
                // The image is downloaded only when the target path resolves inside the images
                // folder. Otherwise the download is skipped, and the glass is still saved.
                if (isInsideImagesFolder(saveDir)) {
                    HttpDownloadUtility.downloadFile(fileURL, saveDir);
                }
            }

            drinksDBHelper.save(g);
        }
    }

    /**
     * Ingredients are keyed by server_id. Name, secondary name, type and asset name are applied
     * only when present, and up to two images may be downloaded.
     */
    private void handleIngredient(ApiResponse ar) throws IOException {
        int id = Integer.parseInt(ar.getPrimary_key().get("id"));
        Ingredient ingredient;

        if (ar.getAction().equals(ACTION_DELETE)) {
            drinksDBHelper.execDeleteSQL(id, "server_id", "INGREDIENTS");
        } else {

            if (ar.getAction().equals(ACTION_UPDATE)) {
                ingredient = drinksDBHelper.getIngredientBySERVER_ID(id);
            } else {
                ingredient = new Ingredient();
            }

            if (ingredient != null) {
                ingredient.setServer_id(id);
                HashMap<String, String> fields = ar.getChange_fields();

                if (fields.get("name") != null) {
                    ingredient.setName(StringEscapeUtils.unescapeHtml4(fields.get("name")));
                }

                // A non-blank secondary name is decoded and stored. A blank or whitespace-only
                // value clears it to null, and an absent field leaves it unchanged.
                if (fields.get("secondaryname") != null && !fields.get("secondaryname").trim().equals("")) {
                    ingredient.setSecondaryName(StringEscapeUtils.unescapeHtml4(fields.get("secondaryname")));
                } else if (fields.get("secondaryname") != null && fields.get("secondaryname").trim().equals("")) {
                    ingredient.setSecondaryName(null);
                }

                if (fields.get("type") != null) {
                    ingredient.setType(fields.get("type"));
                }

                if (fields.get("optionalassetname") != null) {
                    ingredient.setOptionalAssetName(StringEscapeUtils.unescapeHtml4(fields.get("optionalassetname")));
                }

                // When a new image arrives, the asset name is derived from the current name in the
                // same way as glasses. This replaces any optionalassetname set just above in the
                // same change.
                if (fields.get("image_url_file_name") != null) {
                    String assetname = ingredient.getName().toLowerCase().replace(" ", "").replace("-", "_");
                    ingredient.setOptionalAssetName(assetname);

                    String saveDir = "/data/data/cr.liquorcabinet/images/" + ingredient.getOptionalAssetName() + ".png";
                    // The server id is inserted into the URL without padding.
                    String fileURL = RestConnection.BASE_URL + "/system/ingredients/image_urls/000/000/" + ingredient.getServer_id() + "/original/" + fields.get("image_url_file_name");
                    if (isInsideImagesFolder(saveDir)) {
                        HttpDownloadUtility.downloadFile(fileURL, saveDir);
                    }
                }

                if (fields.get("image_highlight_url_file_name") != null) {
                    // The highlight image is saved next to the main one with an "_orange" suffix,
                    // using whatever asset name is current at this point.
                    String saveDir = "/data/data/cr.liquorcabinet/images/" + ingredient.getOptionalAssetName() + "_orange.png";
                    String fileURL = RestConnection.BASE_URL + "/system/ingredients/image_highlight_urls/000/000/" + ingredient.getServer_id() + "/original/" + fields.get("image_highlight_url_file_name");
                    if (isInsideImagesFolder(saveDir)) {
                        HttpDownloadUtility.downloadFile(fileURL, saveDir);
                    }
                }

                drinksDBHelper.save(ingredient);
            }
        }
    }

    /**
     * getCanonicalFile resolves ".." segments and symbolic links before the comparison. Requiring
     * the base path plus a separator excludes the folder itself and sibling names such as
     * "images2". For example, "/data/data/cr.liquorcabinet/images/../x.png" resolves outside the
     * folder and returns false.
     */
    private static boolean isInsideImagesFolder(String path) throws IOException {
        File base = new File("/data/data/cr.liquorcabinet/images").getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        return target.getPath().startsWith(base.getPath() + File.separator);
    }

    /**
     * Recipes are keyed by server_id. UPDATE loads the existing row and skips the record if it is
     * missing. Other non-delete actions create a new recipe. Numeric fields are parsed as ints,
     * and text fields are HTML-unescaped.
     */
    private void handleRecipes(ApiResponse ar) {
        int id = Integer.parseInt(ar.getPrimary_key().get("id"));
        Recipe recipe;

        if (ar.getAction().equals(ACTION_DELETE)) {
            drinksDBHelper.execDeleteSQL(id, "server_id", "RECIPES");
        } else {
            if (ar.getAction().equals(ACTION_UPDATE)) {
                recipe = drinksDBHelper.getRecipesByServerId(id);
            } else {
                recipe = new Recipe();
            }

            if (recipe != null) {
                recipe.setServer_id(id);
                HashMap<String, String> fields = ar.getChange_fields();

                if (fields.get("alcoholic") != null) {
                    recipe.setAlcoholic(Integer.parseInt(fields.get("alcoholic")));
                }

                if (fields.get("issuggested") != null) {
                    recipe.setIsSuggested(Integer.parseInt(fields.get("issuggested")));
                }

                if (fields.get("glass_id") != null) {
                    // Only the glass id is known here, so the recipe's glass object is given that
                    // id and an empty name.
                    recipe.setGlass_id(Integer.parseInt(fields.get("glass_id")));
                    recipe.setGlass(new Glass(recipe.getGlass_id(), ""));
                }

                if (fields.get("information") != null) {
                    recipe.setInformation(StringEscapeUtils.unescapeHtml4(fields.get("information")));
                }

                if (fields.get("instructions") != null) {
                    recipe.setInstructions(StringEscapeUtils.unescapeHtml4(fields.get("instructions")));
                }

                if (fields.get("name") != null) {
                    recipe.setName(StringEscapeUtils.unescapeHtml4(fields.get("name")));
                }

                // Saves the recipe with only the fields present in this change updated.
                drinksDBHelper.save(recipe);
            }
        }
    }
}
