/*
 * Main screen that hosts every section of the app as a fragment and switches between two layouts:
 * on phones and portrait tablets one section fills frameContainer, while on a tablet in landscape
 * the home menu stays in frameMenu beside the open section. onCreate prepares helpers, locale,
 * layout, theme and database in order, then initializeOnBackground does file and scheduler work
 * off the main thread and posts toolbar, fragment, ad and dialog setup back to it. The
 * SharedPreferences key "current_fragment" is the shared state: it records the open section and is
 * read by back handling, restoreFragmentHome and updateLastFragment. Fragments call back through
 * the implemented listener interfaces to refresh the balance, theme colour, icon and toolbar, and
 * to preload interstitials.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.yariksoffice.lingver.Lingver;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.adapters.AdapterCurrencies;
import mic.app.gastosdiarios_clasico.ads.BannerManager;
import mic.app.gastosdiarios_clasico.ads.InterstitialManager;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.fragments.FragmentAccounts;
import mic.app.gastosdiarios_clasico.fragments.FragmentAddRecord;
import mic.app.gastosdiarios_clasico.fragments.FragmentAgenda;
import mic.app.gastosdiarios_clasico.fragments.FragmentBudgets;
import mic.app.gastosdiarios_clasico.fragments.FragmentFrequentRecords;
import mic.app.gastosdiarios_clasico.fragments.FragmentHome;
import mic.app.gastosdiarios_clasico.fragments.FragmentMovementList;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByCategory;
import mic.app.gastosdiarios_clasico.fragments.FragmentReportByDate;
import mic.app.gastosdiarios_clasico.fragments.FragmentSettings;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;
import mic.app.gastosdiarios_clasico.server.RequestLocationV2;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.IconFactory;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import mic.app.gastosdiarios_clasico.utils.Scheduler;
import mic.app.gastosdiarios_clasico.utils.Theme;
import mic.app.gastosdiarios_clasico.utils.UpdateManager;
import mic.app.gastosdiarios_clasico.widgets.WidgetHandler;

@SuppressLint("StaticFieldLeak")
public class ActivityMain extends FragmentActivity implements FragmentAddRecord.OnChangeBalanceListener, FragmentSettings.OnChangeThemeListener, FragmentSettings.OnChangeIconListener, FragmentHome.OnChangeToolbarListener, FragmentHome.OnChangeFragmentListener {

    private static final String TAG = "ACTIVITY_MAIN";

    /**
     * Section ids stored under "current_fragment". The value persists across launches and several
     * switches compare against it, so each id must stay distinct and keep its number.
     */
    private static final int FRAGMENT_HOME = 0;
    private static final int FRAGMENT_ADD_INCOME = 1;
    private static final int FRAGMENT_ADD_EXPENSES = 2;
    private static final int FRAGMENT_MOVEMENT_LIST = 3;
    private static final int FRAGMENT_REPORTS_BY_DATE = 4;
    private static final int FRAGMENT_REPORTS_BY_CATEGORY = 5;
    private static final int FRAGMENT_AGENDA = 6;
    private static final int FRAGMENT_BUDGETS = 7;
    private static final int FRAGMENT_ACCOUNTS = 8;
    private static final int FRAGMENT_FREQUENT_RECORDS = 9;
    private static final int FRAGMENT_SETTINGS = 10;

    private Functions functions;
    /**
     * Section placed in frameContainer by setFragments on the single-pane layout;
     * onConfigurationChanged removes it before re-inflating. restoreFragmentHome and
     * updateLastFragment do not update it.
     */
    private Fragment fragment;
    private CustomDialog customDialog;
    private Theme theme;
    private Database database;
    private BannerManager bannerManager;
    private InterstitialManager interstitialManager;
    private SharedPreferences preferences;
    private SetAnalytics analytics;

    private UpdateManager updateManager;
    /**
     * Assigned only by setFragments on a tablet in landscape. update() and updateBalance() call it
     * with no null check, so they need that assignment to have happened.
     */
    private FragmentHome fragmentHome;
    /**
     * Stays true for 2000 ms after the first back press on home; a second press inside that window
     * exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Chooses the two-pane path. It is set in initializeOnBackground and again in
     * onConfigurationChanged.
     */
    private boolean isTabletLandscape;
    /**
     * Both views are assigned by setToolbar. updateColor repaints them, so it needs setToolbar to
     * have run.
     */
    private TextView textTitle;
    private ImageView imageToolbar;

    /**
     * Static so other classes can reach it without a reference to this activity; each onCreate
     * replaces it with a new instance.
     */
    public static IconFactory iconFactory;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        // Only request code 1501 is handled: any result other than RESULT_OK shows a short toast,
        // and RESULT_OK is silent.
        if (requestCode == 1501) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(this, R.string.message_drive_02, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A missing value reads as home, so back then takes the double-press exit path.
        int fragmentID = preferences.getInt("current_fragment", FRAGMENT_HOME);
        // On a tablet in landscape home is always visible in frameMenu, so every back press goes
        // to the double-press exit instead of returning to home.
        if (isTabletLandscape) {
            doubleBackToExit();
        } else {
            // Leaving movement list, reports by date, frequent records or settings shows an
            // interstitial before returning to home; the other sections return without one.
            switch (fragmentID) {
                case FRAGMENT_MOVEMENT_LIST:
                case FRAGMENT_REPORTS_BY_DATE:
                case FRAGMENT_FREQUENT_RECORDS:
                case FRAGMENT_SETTINGS:
                    interstitialManager.showInterstitial();
                    break;
            }
            if (fragmentID == FRAGMENT_HOME) {
                doubleBackToExit();
            } else {
                // setFragments shows home and records it as current, so the next back press needs
                // the double press.
                setFragments();
            }
        }
    }

    @Override
    public void setToolBar(int resourceTitle, Boolean icon) {
        setToolbarTitle(resourceTitle, icon);
    }

    /**
     * Tapping the toolbar image returns to home, with the same interstitial rule as the back key.
     */
    private void onToolbarImageClick(View view) {
        restoreFragmentHome();
    }

    @Override
    public void update(String currentColor) {
        updateColor(currentColor);
    }

    /**
     * Called when home opens a section. It requests a fresh interstitial so one can be loaded by
     * the time the user leaves that section.
     */
    @Override
    public void setFragment(int idFragment) {
        preloadInterstitial(idFragment);
    }

    public void update() {
        fragmentHome.updateBalance();
    }

    @Override
    public void updateIcon() {
        updateIconApp();
    }

    @Override
    public void updateBalance() {
        fragmentHome.updateBalance();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void initializeOnBackground() {
        Log.i(TAG, "Opening application Daily Expenses...");

        Runnable runnable = () -> {
            try {
                // If the scheduler or any folder step throws a RuntimeException, the remaining
                // folder steps are skipped, but the message is logged and UI setup below still
                // runs.
                Scheduler scheduler = new Scheduler(this);
                scheduler.execute();
                // Prepare folders
                FileManager fileManager = new FileManager(this);
                fileManager.moveToAuthorizedFolders();
                fileManager.cleanFolderBackups();
                fileManager.cleanFolderTemporary();
            } catch (RuntimeException e) {
                Log.i(TAG, "Error: " + e.getMessage());
            }

            // Phones are locked to portrait, so only tablets can reach the two-pane layout.
            if (getResources().getBoolean(R.bool.isPhone)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            // Computed before the post below because setFragments, which runs in it, reads this
            // flag.
            isTabletLandscape = getResources().getBoolean(R.bool.isTablet)
                    && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            // Views and fragments must be handled on the main thread. The isFinishing check skips
            // setup if the activity began closing while the background work ran.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!isFinishing()) {
                    // The toolbar views must exist before setFragments, because setToolbarTitle
                    // uses imageToolbar.
                    setToolbar();
                    setFragments();

                    bannerManager.setBanner(R.string.id_admob_banner_main);

                    showDialogActivePRO();

                    // Runs after home is shown, so a blocking currency dialog opens on top of the
                    // home screen.
                    verifyCurrency();

                    // Runs last, after the database opened in onCreate has been checked and
                    // seeded.
                    BackupManager backupManager = new BackupManager(this);
                    backupManager.createAutomaticBackup();
                }
            });
        };

        // Each call creates a new single-thread executor for this one task, which ends with it.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(runnable);
        executor.shutdown();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The single-pane fragment is removed before setContentView replaces the views that hold
        // it.
        if (fragment != null)
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();

        // Re-inflating lets the views match the new configuration. Landscape sets the flag only on
        // tablets and leaves it unchanged on phones; any other orientation always clears it.
        setContentView(R.layout.activity_main);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (getResources().getBoolean(R.bool.isTablet)) isTabletLandscape = true;
        } else {
            isTabletLandscape = false;
        }

        // Always toolbar first
        setToolbar();
        setFragments();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        functions = new Functions(this);
        preferences = functions.getSharedPreferences();
        customDialog = new CustomDialog(this);
        analytics = new SetAnalytics(this);
        bannerManager = new BannerManager(this);
        interstitialManager = new InterstitialManager(this);
        iconFactory = new IconFactory();
        setLocale();
        setContentView(R.layout.activity_main);
        // Built after setContentView because it receives the content root view.
        theme = new Theme(this, findViewById(android.R.id.content));
        openDatabase();
        updateNumericPreferences();
        requestLocation();
        // The true flag means an outdated licence prompts a dialog only here at startup, not on
        // each resume.
        checkLicenseOnDevice(true);
        initializeOnBackground();
    }

    private void verifyCurrency() {
        // An empty ISO code is tracked as "EMPTY" and opens a dialog the user cannot cancel until
        // a currency is chosen. Otherwise the code itself is sent to analytics.
        String currency = database.getISOCode();
        if (currency.isEmpty()) {
            Log.i(TAG, "Currency is empty!");
            analytics.setTracker("currency", "EMPTY");
            showDialogVerifyCurrency();
        } else {
            Log.i(TAG, "Currency: " + database.getISOCode());
            analytics.setTracker("currency", currency);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        bannerManager.setResume();
        // Rechecks the licence silently, since the startup flag is false. Home widgets are
        // refreshed only when at least one is active.
        checkLicenseOnDevice(false);
        setApplicationColor();

        WidgetHandler widgetHandler = new WidgetHandler(this, this);
        if (widgetHandler.isActiveAny()) {
            widgetHandler.update();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (updateManager != null) {
            updateManager.unregisterListener();
        }
    }

    @Override
    public void onPause() {
        // The banner is paused before super.onPause and destroyed before super.onDestroy.
        bannerManager.setPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        bannerManager.setDestroy();
        super.onDestroy();
    }

    private void setApplicationColor() {
        // The flag persists in preferences, so the theme colour is sent to analytics once per
        // install, on the first resume.
        boolean analyticColorSet = preferences.getBoolean("set_analytic_color", false);
        if (!analyticColorSet) {
            preferences.edit().putBoolean("set_analytic_color", true).apply();
            analytics.setTracker(theme.color, "application");
        }
    }

    private void checkLicenseOnDevice(boolean startup) {
        // When the licence package is installed, "show_about_pro" is set to "no" whether or not
        // the licence is current. Without the package, only a log line is written.
        if (functions.existPackageLicence()) {
            if (functions.isValidLicense()) {
                Log.i(TAG, "License is updated!");
            } else {
                if (startup) showDialogLicenseUpdate();
            }
            preferences.edit().putString("show_about_pro", "no").apply();
            Log.i(TAG, "mic.app.gastosdiarios_licencia");
        } else {
            Log.i(TAG, "mic.app.gastosdiarios_clasico");
        }
    }

    private void setToolbar() {
        // Keeps the views returned by the theme so updateColor and setToolbarTitle can change them
        // later.
        textTitle = theme.setToolbarTitle(R.id.textTitle);
        imageToolbar = theme.setToolbarImage(R.id.imageApp);
        imageToolbar.setOnClickListener(view -> {
            onToolbarImageClick(view);
        });
    }

    /**
     * A missing preference reads as -1, which matches no case, so no interstitial is shown. On a
     * tablet in landscape home already stays in frameMenu, so there is nothing to restore.
     */
    private void restoreFragmentHome() {
        if (isTabletLandscape) return;
        int current = preferences.getInt("current_fragment", -1);
        switch (current) {
            case FRAGMENT_MOVEMENT_LIST:
            case FRAGMENT_REPORTS_BY_DATE:
            case FRAGMENT_FREQUENT_RECORDS:
            case FRAGMENT_SETTINGS:
                interstitialManager.showInterstitial();
                break;
        }
        // Animates home in from the right. commitAllowingStateLoss lets the change run even after
        // state is saved, but the change is lost if the activity is later restored.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.frameContainer);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.right_in, R.anim.right_out);
        transaction.add(R.id.frameContainer, new FragmentHome(), "FRAGMENT_MENU");
        transaction.remove(fragment);
        transaction.show(fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * With icon true, the app icon is shown and, except on a tablet in landscape where home stays
     * beside the last section, the home screen is recorded as current. Otherwise the theme's
     * toolbar image is used.
     */
    private void setToolbarTitle(int resourceId, boolean icon) {
        TextView title = findViewById(R.id.textTitle);
        title.setText(resourceId);
        if (icon) {
            if (!isTabletLandscape)
                preferences.edit().putInt("current_fragment", FRAGMENT_HOME).apply();
            updateIconApp();
        } else {
            // imageToolbar is null until setToolbar has run, so a call before that logs the
            // exception instead of crashing.
            try {
                imageToolbar.setImageResource(theme.getImageToolBar());
            } catch (NullPointerException e) {
                Log.e(TAG, "error: " + e.getMessage());
            }
        }
    }

    private void preloadInterstitial(int idFragment) {
        // Preload the next interstitial ad
        interstitialManager.requestNewInterstitial();
    }

    private void updateColor(String currentColor) {
        // Applies the new theme first, because the colour, background and image values below are
        // read from it.
        theme.setNewTheme(currentColor);
        textTitle.setTextColor(theme.getHeaderTextColor());
        textTitle.setBackgroundResource(theme.getToolBarBackground());
        imageToolbar.setImageResource(theme.getImageToolBar());
        imageToolbar.setBackgroundResource(theme.getToolBarBackground());
    }

    private void openDatabase() {
        Log.i(TAG, "openDatabase()");
        database = new Database(this);
        // Schema checks run on every launch before any table is read.
        database.verifyColumns();
        database.verifyDeleteOldTables();
        database.verifyBudgets();
        // An empty categories table marks a first run: categories, accounts and budgets are
        // seeded, and the verify and update flags are stored as done.
        boolean firstRun = database.isTableEmpty("table_categories");
        if (firstRun) {
            database.createCategories(getString(R.string.cash));
            database.createAccounts(true);
            database.createBudgets();
            functions.toast(R.string.message_toast_03);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("verify_accounts", "si");
            editor.putString("verify_categories", "si");
            editor.putBoolean("verify_frequent_records", true);
            editor.putBoolean("update_tables_3", true);
            editor.apply();
        }
        // Checked apart from the first-run branch, so an install that has categories but no
        // accounts still gets accounts created.
        if (database.isTableEmpty("table_accounts")) {
            database.createAccounts(false);
        }
        // With no currencies, the table is filled and both the accounts and the stored ISO code
        // default to "USD", which keeps verifyCurrency from prompting.
        if (database.isTableEmpty("table_currencies")) {
            database.createCurrencies();
            database.updateCurrencyAccounts("USD");
            database.setISOCode("USD");
        }
        if (database.isTableExists("table_preferences")) {
            database.cleanTablePreferences();
        }
    }

    private void updateNumericPreferences() {
        // One-time step guarded by its own flag. It seeds every month field and the monthly backup
        // with today's month number, the list year with today's year, and the weekly backup with
        // today's week.
        boolean update = preferences.getBoolean("update_numeric_preferences", false);
        if (!update) {
            String date = functions.getDate();
            int calendarWeek = functions.getWeekInteger(date);
            int calendarMonth = functions.getMonthInteger(date);
            int calendarYear = functions.getYearInteger(date);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("update_numeric_preferences", true);
            editor.putInt("automatic_backup_weekly", calendarWeek);
            editor.putInt("report_category_month_number", calendarMonth);
            editor.putInt("report_date_month_number", calendarMonth);
            editor.putInt("trend_month_number", calendarMonth);
            editor.putInt("views_month_number", calendarMonth);
            editor.putInt("automatic_backup_monthly", calendarMonth);
            editor.putInt("list_month_number", calendarMonth);
            editor.putInt("list_year_number", calendarYear);
            editor.apply();
        }
    }

    private void requestLocation() {
        Log.i(TAG, "RequestLocation()");

        // A location is requested only while no country code is stored; after the callback saves
        // one, later launches just log it.
        String country = preferences.getString("user_country_code", "");
        if (country.isEmpty()) {
            new RequestLocationV2((success, city, countryCode) -> {
                saveUserLocation(success, city, countryCode);
            });
        } else {
            Log.i(TAG, "country: " + country);
        }
    }

    private void saveUserLocation(boolean success, String city, String country) {
        // Stores whatever city and country code the location callback passes in.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_city", city);
        editor.putString("user_country_code", country);
        editor.apply();
    }

    /**
     * On a tablet in landscape setToolbarTitle(..., true) leaves "current_fragment" as it is, so
     * the section that updateLastFragment restores stays recorded for the home menu to highlight.
     */
    private void setFragments() {
        if (isTabletLandscape) {
            // The home menu goes to frameMenu and is kept in fragmentHome for balance updates;
            // updateLastFragment then fills frameContainer with the recorded section.
            getSupportFragmentManager().beginTransaction().replace(R.id.frameMenu,
                    fragmentHome = new FragmentHome(), "FRAGMENT_MENU").commitAllowingStateLoss();
            updateLastFragment();
        } else {
            // On the single-pane layout, home is recorded as current before it replaces the
            // container; onBackPressed depends on that value.
            preferences.edit().putInt("current_fragment", FRAGMENT_HOME).apply();
            getSupportFragmentManager().beginTransaction().replace(R.id.frameContainer,
                    fragment = new FragmentHome()).commitAllowingStateLoss();
        }
        // Always resets the toolbar to the app name with the app icon.
        setToolbarTitle(R.string.app_name, true);
    }

    private void updateLastFragment() {
        // Maps the stored id to a new section fragment; for example, a stored 5 builds
        // FragmentReportByCategory and puts it in frameContainer.
        int current = preferences.getInt("current_fragment", -1);
        // -1 means no section was ever recorded, so a background drawable is shown instead of a
        // fragment.
        if (current != -1) {
            Fragment lastFragment = null;
            // Home (0) matches no case, so lastFragment stays null and frameContainer is left as
            // it is. Both the income and expense ids build FragmentAddRecord.
            switch (current) {
                case FRAGMENT_ADD_INCOME:
                    preferences.edit().putInt("current_fragment", FRAGMENT_ADD_INCOME).apply();
                    lastFragment = new FragmentAddRecord();
                    break;
                case FRAGMENT_ADD_EXPENSES:
                    preferences.edit().putInt("current_fragment", FRAGMENT_ADD_EXPENSES).apply();
                    lastFragment = new FragmentAddRecord();
                    break;
                case FRAGMENT_MOVEMENT_LIST:
                    lastFragment = new FragmentMovementList();
                    break;
                case FRAGMENT_REPORTS_BY_DATE:
                    lastFragment = new FragmentReportByDate();
                    break;
                case FRAGMENT_REPORTS_BY_CATEGORY:
                    lastFragment = new FragmentReportByCategory();
                    break;
                case FRAGMENT_AGENDA:
                    lastFragment = new FragmentAgenda();
                    break;
                case FRAGMENT_BUDGETS:
                    lastFragment = new FragmentBudgets();
                    break;
                case FRAGMENT_ACCOUNTS:
                    lastFragment = new FragmentAccounts();
                    break;
                case FRAGMENT_FREQUENT_RECORDS:
                    lastFragment = new FragmentFrequentRecords();
                    break;
                case FRAGMENT_SETTINGS:
                    lastFragment = new FragmentSettings();
                    break;
            }
            if (lastFragment != null) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.replace(R.id.frameContainer, lastFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else {
            findViewById(R.id.frameContainer).setBackgroundResource(R.drawable.accounting);
        }
    }

    private void updateIconApp() {
        // Always sets the same fixed app icon drawable, whatever the theme.
        ImageView imageApp = findViewById(R.id.imageApp);
        imageApp.setImageResource(R.drawable.icon_daily_expenses_2);
    }

    private void showDialogVerifyCurrency() {
        int layoutId = R.layout.dialog_verify_currency;
        Dialog dialog = customDialog.buildDialog(layoutId, true);
        // Not cancelable, so the user must confirm a currency before the app can be used.
        dialog.setCancelable(false);

        customDialog.setTextDialog(R.id.textBody);
        customDialog.setTextDialog(R.id.text1);

        // A button that acts as a spinner: it opens the currency list, and its text carries the
        // chosen ISO code to confirmCurrency.
        Button spinnerCurrency = customDialog.setSpinnerDialog(R.id.spinnerCurrency);
        spinnerCurrency.setOnClickListener(v -> {
            openCurrencyPicker(spinnerCurrency, v);
        });
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        buttonOk.setOnClickListener(v -> {
            confirmCurrency(spinnerCurrency, dialog, v);
        });
    }

    private void openCurrencyPicker(Button spinner, View view) {
        showDialogCurrencies(spinner);
    }

    private void showDialogCurrencies(TextView currency) {
        // Each row tapped writes its ISO code into the button's text and closes the list.
        List<ModelCurrency> items = database.getListRowCurrencies("XXX");

        int layoutId = R.layout.dialog_listview;
        Dialog dialog = customDialog.buildDialog(layoutId, true);

        ListView listView = customDialog.setListViewDialog(R.id.listView);
        AdapterCurrencies adapterCurrencies = new AdapterCurrencies(this, items);

        listView.setAdapter(adapterCurrencies);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            String name = items.get(position).getIsoCode();
            currency.setText(name);
            dialog.dismiss();
        });
    }

    private void confirmCurrency(Button spinner, Dialog dialog, View view) {
        String currentCurrency = spinner.getText().toString();

        // Set currency
        if (!currentCurrency.equals(getString(R.string.spinner_text))) {
            // update
            database.updateEmptyCurrencyAccounts(currentCurrency);

            // set isoCode
            database.setISOCode(currentCurrency);

            functions.toast(R.string.message_toast_01);
            dialog.dismiss();
        } else {
            customDialog.showDialog(R.string.currency_message, "", R.layout.dialog_attention);
        }
    }

    private void showDialogActivePRO() {
        // Shown only when the user has not opted out, the purchase manager reports a licence, and
        // isScreenPRO is false.
        String showDialogPro = preferences.getString("show_activate_pro", "si");
        boolean show = showDialogPro.equals("si");
        boolean licenced = functions.isScreenPRO();
        if (show && new PurchaseManager(this).isLicensed() && !licenced) {
            int layoutId = R.layout.dialog_license_detected;
            Dialog dialog = customDialog.buildDialog(layoutId, false);

            customDialog.setTextDialog(R.id.textInfo);
            Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
            CompoundButton checkDontShow = customDialog.setCheckBoxDialog(R.id.checkDontShow);
            customDialog.setTextDialog(R.id.textInfo);

            checkDontShow.setOnCheckedChangeListener((buttonView, isChecked) -> {
                onDontShowProChanged(buttonView, isChecked);
            });

            buttonClose.setOnClickListener(view -> {
                dialog.dismiss();
            });
        }
    }

    private void onDontShowProChanged(CompoundButton buttonView, boolean isChecked) {
        // Only checking the box writes "no"; unchecking does not restore "si", so the opt-out
        // lasts.
        if (isChecked)
            preferences.edit().putString("show_activate_pro", "no").apply();

    }

    private void showDialogLicenseUpdate() {
        int layoutId = R.layout.dialog_license_update;
        Dialog dialog = customDialog.buildDialog(layoutId, false);

        customDialog.setTextDialog(R.id.textMessage1);
        customDialog.setTextDialog(R.id.textMessage2);
        TextView textUpdateApp = dialog.findViewById(R.id.textUpdateApp);
        TextView textUpdateLicense = dialog.findViewById(R.id.textUpdateLicense);
        Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);

        // Each link dismisses the dialog before opening the store page, for the app or for the
        // licence package.
        textUpdateApp.setOnClickListener(v -> openAppMarket(dialog, v));
        textUpdateLicense.setOnClickListener(v -> openLicenseMarket(dialog, v));
        buttonClose.setOnClickListener(v -> dialog.dismiss());
    }

    private void openAppMarket(Dialog dialog, View view) {
        dialog.dismiss();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://" + functions.getPackageApp())));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "http://play.google.com/store/apps/" + functions.getPackageApp())));
        }
    }

    private void openLicenseMarket(Dialog dialog, View view) {
        dialog.dismiss();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "market://" + functions.getPackageLicense())));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/" + functions.getPackageLicense())));
        }
    }

    private void setLocale() {
        // An empty preference follows the system locale; any other value forces that language
        // through Lingver.
        String currentLanguage = preferences.getString("application_language", "");
        if (currentLanguage.isEmpty()) {
            Lingver.getInstance().setFollowSystemLocale(this);
        } else {
            Lingver.getInstance().setLocale(this, currentLanguage);
        }
    }

    private void doubleBackToExit() {
        // A second press within 2000 ms finishes through the default back handling and then closes
        // the database. For example, presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s
        // show the toast again.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            database.closeDatabase();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        functions.toast(R.string.message_toast_10);
        Handler handler = new Handler(Looper.getMainLooper());
        // Clears the flag after 2000 ms, so a later press starts a new two-press window.
        handler.postDelayed(() -> {
            doubleBackToExitPressedOnce = false;
        }, 2000);
    }
}
