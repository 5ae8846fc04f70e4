/*
 * Runs the app's home menu: it builds the section buttons, the account selector, the balance
 * frames and the free/pro toggle, and opens each section as a separate fragment through
 * displayFragment. onAttach must run first, because it supplies the context and the two listener
 * callbacks that onCreateView and every later method rely on. Account choices go through dialogs
 * that write the selection into Database and record the selection kind under "account_selection",
 * while the last opened section is kept in currentFragment and "current_fragment" so tablets in
 * landscape can reopen it. On creation it also resets the ad counters and may show one-time
 * backup-recovery and icon-pack dialogs.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityLicensePurchase;
import mic.app.gastosdiarios_clasico.activities.ActivityLicenseRegister;
import mic.app.gastosdiarios_clasico.activities.ActivityStore;
import mic.app.gastosdiarios_clasico.adapters.AdapterListAccounts;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.models.ModelFragment;
import mic.app.gastosdiarios_clasico.utils.BalanceView;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Works in two layouts: on tablets in landscape it stays on screen beside the section it opens,
 * and on other devices it is replaced by that section.
 */
public class FragmentHome extends Fragment {
    private static final String TAG = "FRAGMENT_HOME";
    /**
     * Section codes from 1 to 10 that also serve as indexes: listTitles is read at the same number
     * and listLayout at the number minus one, so these values, setListTitles and the addLayout
     * calls must stay in the same order.
     */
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
    /**
     * Kinds of account selection saved under "account_selection"; any value other than
     * SELECTION_ONE_ACCOUNT makes updateTextAccount show the cards icon.
     */
    private static final int SELECTION_ONE_ACCOUNT = 1;
    private static final int SELECTION_MULTIPLE = 2;
    private static final int SELECTION_ALL_ACCOUNTS = 3;
    /**
     * Menu tiles in section order, filled by addLayout, so the tile for section code n sits at
     * index n - 1.
     */
    private final List<LinearLayout> listLayout = new ArrayList<>();
    /**
     * App bar titles and fragment tags, where index 0 is the home screen and indexes 1 to 10
     * follow the section codes.
     */
    private final List<ModelFragment> listTitles = new ArrayList<>();
    /**
     * Animated pro badge, which updateScreenMode shows only for a licensed user who is in free
     * mode.
     */
    private AnimationDrawable animationDrawable;
    private ImageButton imageCertificate;
    private Functions functions;
    private CustomDialog customDialog;
    private Database database;
    private PurchaseManager purchaseManager;
    private SharedPreferences preferences;
    private RelativeLayout layoutMyBanner;
    private View view;
    private Activity activity;
    private Context context;
    private BalanceView balanceView;
    private OnChangeFragmentListener listenerFragment;
    private OnChangeToolbarListener listenerToolbar;
    private Button spinnerSelectedAccount;
    private Button buttonFrequentRecords;
    private Button buttonAccounts;
    private Button buttonBudgets;
    private Button buttonSettings;
    private Button buttonReportsByCategory;
    private Button buttonReportsByDate;
    private Button buttonMovementList;
    private Button buttonAgenda;
    private Button buttonAddExpenses;
    private Button buttonAddIncome;
    private LinearLayout layoutAddIncome;
    private LinearLayout layoutAddExpenses;
    private LinearLayout layoutAgenda;
    private LinearLayout layoutBudgets;
    private LinearLayout layoutAccounts;
    private LinearLayout layoutReportsByCategory;
    /**
     * Text currently shown on the account selector, as returned by functions.getSelectedAccounts,
     * or the "cash" account name when free mode sets it.
     */
    private String selectedAccount;
    /**
     * Code of the last opened section; it is 0 until a section is opened, or until one is restored
     * on a tablet in landscape.
     */
    private int currentFragment;

    /**
     * Inflate the layout, set buttons, etc
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The helpers below are built from the context saved in onAttach, which runs before this
        // method.
        view = layoutInflater.inflate(R.layout.fragment_home, container, false);
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        database = new Database(context);
        preferences = functions.getSharedPreferences();
        purchaseManager = new PurchaseManager(context);
        Theme theme = new Theme(context, view);
        // Reads the accounts already marked as selected in the database, so the selector starts
        // out showing the stored choice.
        selectedAccount = functions.getSelectedAccounts(database);
        ScrollView scroll = view.findViewById(R.id.scrollMain);
        layoutMyBanner = view.findViewById(R.id.layoutMyBanner);
        // The license-registration banner is wired here but only made visible in onResume.
        layoutMyBanner.setOnClickListener(this::onLicenseRegisterClick);
        spinnerSelectedAccount = theme.setSpinner(R.id.spinnerSelectedAccount);
        buttonAddIncome = theme.setButton(R.id.buttonAddIncome);
        buttonAddExpenses = theme.setButton(R.id.buttonAddExpenses);
        buttonMovementList = theme.setButton(R.id.buttonMovementList);
        buttonAgenda = theme.setButton(R.id.buttonAgenda);
        buttonReportsByDate = theme.setButton(R.id.buttonReportsByDate);
        buttonReportsByCategory = theme.setButton(R.id.buttonReportsByCategory);
        buttonSettings = theme.setButton(R.id.buttonSettings);
        buttonAccounts = theme.setButton(R.id.buttonAccountBalances);
        buttonFrequentRecords = theme.setButton(R.id.buttonFrequentRecords);
        buttonBudgets = theme.setButton(R.id.buttonBudgets);

        spinnerSelectedAccount.setOnClickListener(this::onAccountsSelectorClick);
        buttonAddIncome.setOnClickListener(this::onAddIncomeClick);
        buttonAddExpenses.setOnClickListener(this::onAddExpensesClick);
        buttonMovementList.setOnClickListener(this::onMovementListClick);
        buttonAgenda.setOnClickListener(this::onAgendaClick);
        buttonReportsByDate.setOnClickListener(this::onReportsByDateClick);
        buttonReportsByCategory.setOnClickListener(this::onReportsByCategoryClick);
        buttonSettings.setOnClickListener(this::onSettingsClick);
        buttonAccounts.setOnClickListener(this::onAccountsClick);
        buttonFrequentRecords.setOnClickListener(this::onFrequentRecordsClick);
        buttonBudgets.setOnClickListener(this::onBudgetsClick);

        // The order of these calls sets each tile's index in listLayout, and it must match the
        // section codes: income is 1 at index 0 and settings is 10 at index 9.
        layoutAddIncome = addLayout(R.id.layoutAddIncome);
        layoutAddExpenses = addLayout(R.id.layoutAddExpenses);
        addLayout(R.id.layoutMovementList);
        addLayout(R.id.layoutReportsByDate);
        layoutReportsByCategory = addLayout(R.id.layoutReportsByCategory);
        layoutAgenda = addLayout(R.id.layoutAgenda);
        layoutBudgets = addLayout(R.id.layoutBudgets);
        layoutAccounts = addLayout(R.id.layoutAccounts);
        addLayout(R.id.layoutFrequentRecords);
        addLayout(R.id.layoutSettings);

        // The cast expects the anime_button_pro resource to be an animation-list drawable; any
        // other drawable type would throw a ClassCastException here.
        animationDrawable = (AnimationDrawable) ContextCompat.getDrawable(context, R.drawable.anime_button_pro);
        imageCertificate = view.findViewById(R.id.imageCertificate);
        ImageButton imageStore = view.findViewById(R.id.imageStore);
        ImageButton imageAbout = view.findViewById(R.id.imageAbout);
        ImageButton imageQuit = view.findViewById(R.id.imageQuit);
        imageCertificate.setOnClickListener(this::onChangeModeClick);
        imageStore.setOnClickListener(this::onIconStoreClick);
        imageAbout.setOnClickListener(this::onAboutClick);
        imageQuit.setOnClickListener(this::onQuitClick);

        scroll.setBackgroundResource(theme.getBackgroundResource());
        // Must run before any call to displayFragment, because on phones that method reads
        // listTitles by section code.
        setListTitles();
        updateTextAccount(selectedAccount);
        ViewGroup frameBalanceTop = view.findViewById(R.id.frameBalanceTop);
        ViewGroup frameBalanceBottom = view.findViewById(R.id.frameBalanceBottom);
        // balanceView is created only here, so updateBalance and setAccount work only after this
        // line has run.
        balanceView = new BalanceView(activity, context, frameBalanceTop, frameBalanceBottom);

        // Set last fragment (tablets only)
        if (functions.isTabletLandscape()) {
            // The field takes the saved section, so a change of account reopens it.
            currentFragment = preferences.getInt("current_fragment", 0);
            // A stored value outside 1 to 10, such as the default 0, is ignored so that
            // setActiveLayout never reads outside listLayout.
            if (currentFragment >= FRAGMENT_ADD_INCOME && currentFragment <= FRAGMENT_SETTINGS) {
                setActiveLayout(currentFragment);
            }
        }

        // Update some variables to display ads
        resetAdsCounters();
        // Each of these two dialogs checks its own preferences and may show nothing.
        showDialogRecoverBackupsOnDevice();
        showDialogIconPackStreaming();
        return view;
    }

    /**
     * Update and change when main view appears
     */
    @Override
    public void onResume() {
        super.onResume();
        // A new PurchaseManager is built here to read the user email; an empty string means no
        // purchase email is stored.
        String purchaseEmail = new PurchaseManager(context).getUserEmail();
        boolean userSavedOnServer = preferences.getBoolean("saved_on_server", false);
        // The banner needs all four conditions: a license package exists, no purchase email is
        // stored, the user has not been saved on the server, and the license is valid. This branch
        // only ever makes the banner visible.
        boolean purchaseValid = functions.existPackageLicence() && purchaseEmail.isEmpty()
                && !userSavedOnServer && functions.isValidLicense();
        // Show banner to register the license
        if (purchaseValid) {
            layoutMyBanner.setVisibility(View.VISIBLE);
        }
        Button buttonGetPro = view.findViewById(R.id.buttonGetPro);
        buttonGetPro.setOnClickListener(this::onGetProClick);
        // The Get Pro button is hidden for licensed users and shown again otherwise, on every
        // resume.
        if (purchaseManager.isLicensed()) {
            buttonGetPro.setVisibility(View.GONE);
        } else {
            buttonGetPro.setVisibility(View.VISIBLE);
        }
        hideKeyboard();
        // Restores the home title on the toolbar, with true as the second argument, whenever this
        // screen comes back to the front.
        listenerToolbar.setToolBar(R.string.app_folder_old, true);
        new SetAnalytics(context);
    }

    /**
     * Change mode (FREE / PRO) and play animation
     */
    @Override
    public void onStart() {
        super.onStart();
        // The mode is applied before the entry animation, so the four pro-only rows already have
        // their final height when the buttons start moving.
        updateScreenMode();
        startHomeAnimation();
    }

    /**
     * Context has been attached to activity
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement both OnChangeToolbarListener and
        // OnChangeFragmentListener, or these casts throw a ClassCastException while the fragment
        // is being attached.
        activity = (Activity) context;
        this.context = context;
        listenerToolbar = (OnChangeToolbarListener) activity;
        listenerFragment = (OnChangeFragmentListener) activity;
    }

    public void updateBalance() {
        // Lets the host activity refresh both balance frames after records change elsewhere.
        balanceView.update();
    }

    /**
     * Correct the height of layouts after a change in the mode (FREE / PRO)
     */
    private void changeLayoutHeight(LinearLayout layoutAdded, LinearLayout layoutReference) {
        LinearLayout.LayoutParams lyAdded =
                (LinearLayout.LayoutParams) layoutAdded.getLayoutParams();
        LinearLayout.LayoutParams lyReference =
                (LinearLayout.LayoutParams) layoutReference.getLayoutParams();
        // In pro mode the extra row copies the height and margins of the reference row, and in
        // free mode it shrinks to height 0 with no margins, which hides it without changing its
        // visibility.
        if (functions.isScreenPRO()) {
            lyAdded.height = lyReference.height;
            lyAdded.setMargins(lyReference.leftMargin, lyReference.topMargin,
                    lyReference.rightMargin, lyReference.bottomMargin);
        } else {
            lyAdded.height = 0;
            lyAdded.setMargins(0, 0, 0, 0);
        }
        // The changed params are set back on the view so that the new height and margins take
        // effect.
        layoutAdded.setLayoutParams(lyAdded);
    }

    /**
     * Change app mode (FREE / PRO)
     */
    private void changeScreenMode() {
        // Flips the stored mode first, because updateScreenMode reads it back to decide which
        // views to show.
        functions.setScreenPRO(!functions.isScreenPRO());
        updateScreenMode();
        // An empty name leaves the database selection as it is and only reloads the selector text,
        // its icon and the balance for the new mode.
        setAccount("");
    }

    /**
     * Creates fragment and information to be transferred to the activity
     */
    private void displayFragment(int position) {
        // The activity is notified even when the license check below stops the section from
        // opening, and also for code 0, which opens nothing.
        listenerFragment.setFragment(position);
        // These sections require a license
        switch (position) {
            case FRAGMENT_ACCOUNTS:
            case FRAGMENT_BUDGETS:
            case FRAGMENT_REPORTS_BY_CATEGORY:
            case FRAGMENT_AGENDA:
                // Agenda, budgets, accounts and reports by category open only for a licensed user;
                // otherwise a license dialog is shown and nothing else changes.
                if (!purchaseManager.isLicensed()) {
                    customDialog.showDialogLicenseRequired();
                    return;
                }
                break;
        }

        Fragment currentFragment = null;
        switch (position) {
            case FRAGMENT_ADD_INCOME:
                currentFragment = new FragmentAddRecord();
                // Income and expenses share FragmentAddRecord, and the "edit_fragment" value, 0
                // for income and 1 for expenses, is the only difference between the two cases.
                preferences.edit().putInt("edit_fragment", 0).apply();
                break;
            case FRAGMENT_ADD_EXPENSES:
                currentFragment = new FragmentAddRecord();
                preferences.edit().putInt("edit_fragment", 1).apply();
                break;
            case FRAGMENT_MOVEMENT_LIST:
                currentFragment = new FragmentMovementList();
                break;
            case FRAGMENT_REPORTS_BY_DATE:
                currentFragment = new FragmentReportByDate();
                break;
            case FRAGMENT_REPORTS_BY_CATEGORY:
                currentFragment = new FragmentReportByCategory();
                break;
            case FRAGMENT_AGENDA:
                currentFragment = new FragmentAgenda();
                break;
            case FRAGMENT_BUDGETS:
                currentFragment = new FragmentBudgets();
                break;
            case FRAGMENT_ACCOUNTS:
                currentFragment = new FragmentAccounts();
                break;
            case FRAGMENT_FREQUENT_RECORDS:
                currentFragment = new FragmentFrequentRecords();
                break;
            case FRAGMENT_SETTINGS:
                currentFragment = new FragmentSettings();
                break;
        }
        // Only codes 1 to 10 build a transaction; for 0 or any other code the local fragment stays
        // null and is never committed.
        boolean validSection = position >= FRAGMENT_ADD_INCOME && position <= FRAGMENT_SETTINGS;
        if (validSection) {
            setActiveLayout(position);
            this.currentFragment = position;
            // Saving the code lets onCreateView highlight and reopen this section when the home
            // view is rebuilt on a tablet.
            preferences.edit().putInt("current_fragment", this.currentFragment).apply();
            FragmentManager fragmentManager = getParentFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // On tablets in landscape the section replaces what is in frameContainer while home
            // stays visible, so the toolbar keeps the home title.
            if (functions.isTabletLandscape()) {
                listenerToolbar.setToolBar(R.string.app_folder_old, true);
                fragmentTransaction.replace(R.id.frameContainer, currentFragment);
            } else {
                // On other devices the section's title and tag are read from listTitles at the
                // section code, for example code 3 gives the movements title and the tag
                // "FRAGMENT_MOVEMENT_LIST".
                ModelFragment modelFragment = listTitles.get(position);
                listenerToolbar.setToolBar(modelFragment.getTitle(), false);
                fragmentTransaction.setCustomAnimations(R.anim.left_in, R.anim.left_out);
                fragmentTransaction.add(R.id.frameContainer, currentFragment, modelFragment.getTag());
                // Home is taken out in the same transaction that adds the section, so only the new
                // section remains in the container.
                fragmentTransaction.remove(this);
                fragmentTransaction.show(currentFragment);
            }
            // This commit does not throw when it runs after the activity has saved its state, but
            // a change made at that point may be lost on restore.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Get actual choice a multiple selection of accounts
     */
    private int getAccountSelection() {
        // Defaults to a single account when nothing has been saved yet.
        return preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
    }

    /**
     * Hide keyboard if necessary
     */
    private void hideKeyboard() {
        // This local view is the activity's focused view, not the fragment's root view; when
        // nothing has focus, no keyboard is hidden.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Mark the square on the menu displayed (tablets only)
     */
    private void setActiveLayout(int valueLayout) {
        // Clears every tile first so that only one tile is highlighted at a time.
        for (int i = 0; i < listLayout.size(); i++) {
            listLayout.get(i).setBackgroundColor(Color.TRANSPARENT);
        }
        int currentColor = Color.rgb(234, 165, 72);
        // The section code is one-based, so code 1 (income) highlights listLayout index 0 and code
        // 10 (settings) highlights index 9.
        listLayout.get(valueLayout - 1).setBackgroundColor(currentColor);
    }

    /**
     * Set some preferences to zero
     */
    private void resetAdsCounters() {
        // Both ad values are set to their starting state, the counter to 0 and the show flag to
        // false.
        preferences.edit().putInt("interstitial_counter", 0).apply();
        preferences.edit().putBoolean("interstitial_show", false).apply();
    }

    /**
     * Save user choice a multiple selection of accounts
     */
    private void saveAccountSelection(int value) {
        // Only the kind of selection is stored here; which accounts are selected is kept in the
        // database.
        preferences.edit().putInt("account_selection", value).apply();
    }

    /**
     * Set account name in spinner button
     */
    private void setAccount(String account) {
        // Select only this account
        if (!account.isEmpty()) {
            // Clearing every account before selecting this one leaves exactly this account
            // selected.
            database.unSelectAllAccounts();
            database.selectAccount(account);
        }
        // The text is read back from the database rather than taken from the argument, so the
        // "all" and "multiple" cases show whatever the database now holds.
        this.selectedAccount = functions.getSelectedAccounts(database);
        updateTextAccount(selectedAccount);
        balanceView.update();
    }

    /**
     * Add layout to list
     */
    private LinearLayout addLayout(int idLayout) {
        // Each tile starts transparent, the same unselected state that setActiveLayout restores.
        LinearLayout layout = view.findViewById(idLayout);
        // Transparent is the same "not selected" state setActiveLayout resets to.
        layout.setBackgroundColor(Color.TRANSPARENT);
        listLayout.add(layout);
        return layout;
    }

    /**
     * Configure list titles to show in the app bar
     */
    private void setListTitles() {
        // The home entry fills index 0, so section code n reads its title at index n.
        listTitles.add(new ModelFragment(R.string.app_folder_old, TAG));
        listTitles.add(new ModelFragment(R.string.title_add_income, "FRAGMENT_ADD_INCOME"));
        listTitles.add(new ModelFragment(R.string.title_add_expense, "FRAGMENT_ADD_EXPENSE"));
        listTitles.add(new ModelFragment(R.string.title_movements, "FRAGMENT_MOVEMENT_LIST"));
        listTitles.add(new ModelFragment(R.string.title_report_by_date,
                "FRAGMENT_REPORT_BY_DATE"));
        listTitles.add(new ModelFragment(R.string.title_report_by_category,
                "FRAGMENT_REPORT_BY_CATEGORY"));
        listTitles.add(new ModelFragment(R.string.title_agenda, "FRAGMENT_AGENDA"));
        listTitles.add(new ModelFragment(R.string.title_budgets, "FRAGMENT_BUDGETS"));
        listTitles.add(new ModelFragment(R.string.title_accounts, "FRAGMENT_ACCOUNTS"));
        listTitles.add(new ModelFragment(R.string.title_frequent_records,
                "FRAGMENT_FREQUENT_RECORDS"));
        listTitles.add(new ModelFragment(R.string.title_settings, "FRAGMENT_SETTINGS"));
    }

    // EVENTS
    // =============================================================================================

    /**
     * Event when an account is chosen in the accounts dialog
     */
    private void onAccountItemClick(Dialog dialog, List<ModelAccounts> accountsList,
                                    AdapterView<?> adapterView, View view, int position, long id) {

        dialog.dismiss();
        // The last two rows of the list are special: for a list of 5 rows, position 4 selects all
        // accounts, position 3 opens the multiple selection, and positions 0 to 2 each pick one
        // account.
        if (position == (accountsList.size() - 1)) {
            saveAccountSelection(SELECTION_ALL_ACCOUNTS);
            database.selectAllAccounts();
            setAccount("");
        } else if (position == (accountsList.size() - 2)) {
            saveAccountSelection(SELECTION_MULTIPLE);
            // The multiple choice is saved before the dialog opens, and onMultiSelectionConfirm
            // changes it back to one account if only one ends up selected.
            showDialogMultiSelection();
        } else {
            saveAccountSelection(SELECTION_ONE_ACCOUNT);
            // The name is taken from the clicked row, and setAccount clears every other selection
            // in the database.
            setAccount(accountsList.get(position).getAccount());
        }
        // Reopens the visible section so it reflects the new account selection; a multiple choice
        // reopens it again once confirmed. If no section has been opened or restored in this
        // instance, currentFragment is 0 and only the listener is notified.
        if (functions.isTabletLandscape()) {
            displayFragment(currentFragment);
        }
    }

    /**
     * Event for open dialog with accounts
     */
    private void onAccountsSelectorClick(View view) {
        showDialogAccounts();
    }

    /**
     * Event for accounts button in main screen
     */
    private void onAccountsClick(View view) {
        displayFragment(FRAGMENT_ACCOUNTS);
    }

    /**
     * Event for add income button in main screen
     */
    private void onAddIncomeClick(View view) {
        displayFragment(FRAGMENT_ADD_INCOME);
    }

    /**
     * Event for add expenses button in main screen
     */
    private void onAddExpensesClick(View view) {
        displayFragment(FRAGMENT_ADD_EXPENSES);
    }

    /**
     * Event for budgets button in main screen
     */
    private void onBudgetsClick(View view) {
        displayFragment(FRAGMENT_BUDGETS);
    }

    /**
     * Event for agenda button in main screen
     */
    private void onAgendaClick(View view) {
        displayFragment(FRAGMENT_AGENDA);
    }

    /**
     * Event for movement list button in main screen
     */
    private void onMovementListClick(View view) {
        displayFragment(FRAGMENT_MOVEMENT_LIST);
    }

    /**
     * Event for access to frequent records
     */
    private void onFrequentRecordsClick(View view) {
        displayFragment(FRAGMENT_FREQUENT_RECORDS);
    }

    /**
     * Event for reports by category button in main screen
     */
    private void onReportsByCategoryClick(View view) {
        displayFragment(FRAGMENT_REPORTS_BY_CATEGORY);
    }

    /**
     * Event for reports by date button in main screen
     */
    private void onReportsByDateClick(View view) {
        displayFragment(FRAGMENT_REPORTS_BY_DATE);
    }

    /**
     * Event for open fragment settings
     */
    private void onSettingsClick(View view) {
        displayFragment(FRAGMENT_SETTINGS);
    }

    /**
     * Event for alternate access to about
     */
    private void onAboutClick(View view) {
        customDialog.showDialogAbout();
    }

    /**
     * Event for quit app
     */
    private void onQuitClick(View view) {
        showDialogExit();
    }

    /**
     * Event for confirm exit dialog
     */
    private void onExitConfirm(Dialog dialog, View view) {
        // The database is closed before the activity finishes, so no query should run after this
        // point.
        database.closeDatabase();
        dialog.dismiss();
        activity.finish();
    }

    /**
     * Event for change mode and confirm dialog
     */
    private void onChangeModeClick(View view) {
        showDialogChangeMode();
    }

    /**
     * Event when user confirm selection in change mode dialog
     */
    private void onChangeModeConfirm(Dialog dialog, View view) {
        // The mode is changed before the dialog is dismissed, so the home views are updated while
        // the dialog is still on screen.
        changeScreenMode();
        dialog.dismiss();
    }

    /**
     * Event for version pro button in main screen
     */
    private void onGetProClick(View view) {
        startActivityProLicense();
    }

    /**
     * Event for store button in main screen
     */
    private void onIconStoreClick(View view) {
        startActivityIconStore();
    }

    /**
     * Event for show streaming icon pack message
     */
    private void onIconPackStreamingConfirm(Dialog dialog, View view) {
        startActivityIconStore();
        dialog.dismiss();
    }

    /**
     * Event for select multi accounts
     */
    private void onMultiAccountItemClick(List<ModelAccounts> accountsList, AdapterListAccounts adapter,
                                         AdapterView<?> adapterView, View itemView, int index, long id) {
        // Each tap writes the change to the database at once, not only when the dialog is
        // confirmed, and it also flips the row so the list shows the new state.
        ModelAccounts accountRow = accountsList.get(index);
        String accountName = accountRow.getAccount();
        if (accountRow.isSelected()) {
            database.unSelectAccount(accountName);
            accountRow.setSelected(false);
        } else {
            database.selectAccount(accountName);
            accountRow.setSelected(true);
        }
        accountsList.set(index, accountRow);
        // Redraws the list so the row's new checked state is visible.
        adapter.notifyDataSetChanged();
    }

    /**
     * Event when user confirm selection in multiselection dialog of accounts
     */
    private void onMultiSelectionConfirm(Dialog dialog, View view) {
        List<String> accountsList = database.getListSelectedAccounts();
        // With nothing selected, an attention message is shown and this dialog stays open; since
        // it cannot be cancelled, the user must select at least one account.
        if (accountsList.isEmpty()) {
            customDialog.showDialog(R.string.message_attention_37, "", R.layout.dialog_attention);
        } else {
            // When exactly one account is left selected, the choice is saved as a single account
            // so the selector shows that account's own icon instead of the cards icon.
            if (accountsList.size() == 1) {
                saveAccountSelection(SELECTION_ONE_ACCOUNT);
            }
            setAccount("");
            // On tablets in landscape the open section is rebuilt so it shows the confirmed
            // accounts.
            if (functions.isTabletLandscape()) displayFragment(currentFragment);
            dialog.dismiss();
        }
    }

    /**
     * Event when user check to never to show this dialog again
     */
    private void onDontShowRecoverChecked(CompoundButton view, boolean selected) {
        // Unchecking the box does not write anything back, so once "show_recover_data" is false it
        // stays false for the rest of this flow.
        if (selected) {
            preferences.edit().putBoolean("show_recover_data", false).apply();
        }
    }

    /**
     * Event for confirm data recover
     */
    private void onRecoverBackupConfirm(List<ModelFileBackup> listBackups, BackupManager backupManager,
                                        Dialog dialog, View view) {
        // Restores the first file in the list; the success message and the balance refresh happen
        // only when restoreBackup returns true.
        if (backupManager.restoreBackup(listBackups.get(0).getFileName())) {
            functions.toast(R.string.message_information_02);
            balanceView.update();
        }
        // The dialog closes whether or not the restore succeeded.
        dialog.dismiss();
    }

    /**
     * Event for license register banner in main screen
     */
    private void onLicenseRegisterClick(View view) {
        Intent openRegister = new Intent(activity, ActivityLicenseRegister.class);
        startActivity(openRegister);
        // Plays the same slide-up and fade transition used for the store and purchase screens.
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    // LISTENERS
    // =============================================================================================

    /**
     * Listener for update main screen from activity after changes
     */
    @FunctionalInterface
    public interface OnChangeFragmentListener {
        /**
         * Receives the section code passed to displayFragment, which is 1 to 10, or 0 when an
         * account change happens before any section was opened.
         */
        public void setFragment(int position);
    }

    /**
     * Listener to run when app bar title changes
     */
    @FunctionalInterface
    public interface OnChangeToolbarListener {
        /**
         * nameResource is a string resource id; this fragment passes true with the home title and
         * false with a section title.
         */
        public void setToolBar(int nameResource, Boolean visible);
    }

    // DIALOGS
    // =============================================================================================

    /**
     * Set and show custom dialog to choose an account to see only records of this
     */
    private void showDialogAccounts() {
        // Choosing accounts requires a license; without one only the license dialog appears.
        if (purchaseManager.isLicensed()) {
            List<ModelAccounts> accountsList = functions.getListRowAccounts(database);
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
            ListView listAccounts = customDialog.setListViewDialog(R.id.listView);
            AdapterListAccounts adapterAccounts = new AdapterListAccounts(context,
                    functions.isTablet(), accountsList);
            listAccounts.setAdapter(adapterAccounts);
            // The click handler receives the same list the adapter shows, so positions in
            // onAccountItemClick line up with the rows on screen.
            listAccounts.setOnItemClickListener((adapterView, itemView, position, id) ->
                    onAccountItemClick(dialog, accountsList, adapterView, itemView, position, id));
        } else {
            customDialog.showDialogLicenseRequired();
        }
    }

    /**
     * Show custom dialog to confirm change mode (FREE / PRO)
     */
    private void showDialogChangeMode() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        // The text describes the mode the user would switch to: free mode when pro is active, and
        // pro mode otherwise.
        if (functions.isScreenPRO()) {
            textBody.setText(R.string.message_change_free_mode);
        } else {
            textBody.setText(R.string.message_change_pro_mode);
        }
        buttonOk.setOnClickListener(v -> onChangeModeConfirm(dialog, v));
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Show custom dialog to confirm exit from the app
     */
    private void showDialogExit() {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        TextView textBody = customDialog.setTextDialog(R.id.textBody);
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
        textBody.setText(R.string.message_question_exit);
        buttonCancel.setOnClickListener(v -> dialog.dismiss());
        // Exit happens only on OK; Cancel just closes the dialog.
        buttonOk.setOnClickListener(v -> onExitConfirm(dialog, v));
    }

    /**
     * Show custom dialog promotional to Icon Pack Streaming
     */
    private void showDialogIconPackStreaming() {
        boolean dialogShowed = preferences.getBoolean("showed_dialog_streaming", false);
        boolean iconPackPurchased = preferences.getBoolean("has_icons", false);
        // Shown only to users whose "has_icons" flag is true and who have not seen the dialog
        // before.
        if (!dialogShowed && iconPackPurchased) {
            // The flag is saved before the dialog is built, so it shows at most once even if the
            // app closes before the user taps its button.
            preferences.edit().putBoolean("showed_dialog_streaming", true).apply();
            Dialog dialog = customDialog.buildDialog(R.layout.dialog_promotion, false);
            TextView textBody = customDialog.setTextDialog(R.id.text1);
            Button buttonOk = customDialog.setButtonDialog(R.id.buttonClose);
            buttonOk.setOnClickListener(v -> onIconPackStreamingConfirm(dialog, v));
        }
    }

    /**
     * Show dialog to select multiple accounts
     */
    private void showDialogMultiSelection() {
        // This list comes straight from the database, so rows that are already selected show their
        // current state.
        ArrayList<ModelAccounts> listAccounts = database.getListRowAccounts(false, false);
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_list_accounts, true);
        ListView listAccountsSpinner = customDialog.setListViewDialog(R.id.listView);
        AdapterListAccounts adapterAccounts = new AdapterListAccounts(context, functions.isTablet(),
                listAccounts);
        // Back and outside taps cannot close this dialog; it closes only through
        // onMultiSelectionConfirm after at least one account is selected.
        dialog.setCancelable(false);
        listAccountsSpinner.setAdapter(adapterAccounts);
        listAccountsSpinner.setOnItemClickListener((adapterView, itemView, position, id) ->
                onMultiAccountItemClick(listAccounts, adapterAccounts, adapterView, itemView, position, id));
        Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
        buttonOk.setOnClickListener(v -> onMultiSelectionConfirm(dialog, v));
    }

    /**
     * Show custom dialog asking to recover the data from a found backup
     */
    private void showDialogRecoverBackupsOnDevice() {
        // Skipped for good once the user has checked "don't show again".
        boolean showDialogRecoverDataPreference = preferences.getBoolean("show_recover_data", true);
        if (showDialogRecoverDataPreference) {
            BackupManager backup = new BackupManager(context);
            List<ModelFileBackup> listBackups = backup.createListBackups(false);
            // Offered only when backups exist on the device and the movements table is empty, for
            // example right after a fresh install.
            if (!listBackups.isEmpty() && database.isTableEmpty("table_movements")) {
                Dialog dialog = customDialog.buildDialog(R.layout.dialog_recover_data, true);
                Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
                Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
                CheckBox checkBox = customDialog.setCheckBoxDialog(R.id.checkDontShow);
                // Checking the box takes effect at once, whether the user then presses OK or
                // Cancel.
                checkBox.setOnCheckedChangeListener(this::onDontShowRecoverChecked);
                buttonOk.setOnClickListener(v -> onRecoverBackupConfirm(listBackups, backup, dialog, v));
                buttonCancel.setOnClickListener(v -> dialog.dismiss());
            }
        }
    }

    // ACTIVITIES
    // =============================================================================================

    /**
     * Start activity with icon pack
     */
    private void startActivityIconStore() {
        // Opened both from the store icon and from the icon-pack promotion dialog.
        startActivity(new Intent(context, ActivityStore.class));
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    /**
     * Start activity to purchase version pro
     */
    private void startActivityProLicense() {
        // Opened from the Get Pro button, which onResume shows only to users without a license.
        Intent goTo = new Intent(context, ActivityLicensePurchase.class);
        startActivity(goTo);
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.fade_out);
    }

    // OTHERS
    // =============================================================================================

    /**
     * Set entry animations for main buttons
     */
    private void startHomeAnimation() {
        // Buttons are paired by row, each row one step of 50 later in the resource suffix, from 200 up
        // to 400, and the two buttons in a row move in opposite directions.
        Animation leftToRight400 = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_400);
        Animation leftToRight350 = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_350);
        Animation leftToRight300 = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_300);
        Animation leftToRight250 = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_250);
        Animation leftToRight200 = AnimationUtils.loadAnimation(context, R.anim.button_left_to_right_200);
        Animation rightToLeft400 = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_400);
        Animation rightToLeft350 = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_350);
        Animation rightToLeft300 = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_300);
        Animation rightToLeft250 = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_250);
        Animation rightToLeft200 = AnimationUtils.loadAnimation(context, R.anim.button_right_to_left_200);
        // Each row pairs a left-to-right button with a right-to-left one: income and expenses use
        // 200, movements and reports by date 250, agenda and reports by category 300, budgets and
        // accounts 350, and frequent records and settings 400.
        buttonAddIncome.startAnimation(leftToRight200);
        buttonAddExpenses.startAnimation(rightToLeft200);
        buttonMovementList.startAnimation(leftToRight250);
        buttonReportsByDate.startAnimation(rightToLeft250);
        buttonAgenda.startAnimation(leftToRight300);
        buttonReportsByCategory.startAnimation(rightToLeft300);
        buttonBudgets.startAnimation(leftToRight350);
        buttonAccounts.startAnimation(rightToLeft350);
        buttonFrequentRecords.startAnimation(leftToRight400);
        buttonSettings.startAnimation(rightToLeft400);
        Log.i(TAG, "Start home animation");
    }

    /**
     * Correct free and pro views according to mode applied
     */
    private void updateScreenMode() {
        // The account name is read from string resources, so it follows the device language and
        // must match the stored name for the lookup below to find it.
        String cash = context.getString(R.string.cash);
        if (functions.isScreenPRO()) {
            spinnerSelectedAccount.setVisibility(View.VISIBLE);
            imageCertificate.setImageResource(R.drawable.circular_button_pro);
        } else {
            spinnerSelectedAccount.setVisibility(View.GONE);
            imageCertificate.setImageResource(R.drawable.circular_button_free);
            // In free mode the selector is hidden, and if an account with the "cash" name exists,
            // it becomes the shown account and is saved as "current_account".
            if (database.existAccount(cash)) {
                selectedAccount = cash;
                preferences.edit().putString("current_account", selectedAccount).apply();
                spinnerSelectedAccount.setText(selectedAccount);
            }
        }
        // This replaces the free icon set just above with the animated badge, and it only runs
        // when a licensed user is in free mode.
        if (purchaseManager.isLicensed() && !functions.isScreenPRO()) {
            imageCertificate.setImageDrawable(animationDrawable);
            animationDrawable.start();
        }
        // The four license-gated rows take their size from the two always-visible rows: agenda and
        // budgets follow add income, while reports by category and accounts follow add expenses.
        changeLayoutHeight(layoutAgenda, layoutAddIncome);
        changeLayoutHeight(layoutReportsByCategory, layoutAddExpenses);
        changeLayoutHeight(layoutBudgets, layoutAddIncome);
        changeLayoutHeight(layoutAccounts, layoutAddExpenses);
    }

    /**
     * Set account name in spinner button, shortened if too long, with its icon
     */
    private void updateTextAccount(String account) {
        int icon;
        // Names at or above the limit are cut to that many characters plus "...": with a limit of
        // 10, "Savings account" becomes "Savings ac...", and a name of exactly 10 characters also
        // gets the "..." added.
        if (account.length() >= functions.getMaxLength()) {
            String accountFixed = account.substring(0, functions.getMaxLength()) + "...";
            spinnerSelectedAccount.setText(accountFixed);
        } else {
            spinnerSelectedAccount.setText(account);
        }
        icon = database.getAccountIcon(account);
        // When several accounts or all accounts are selected, the cards icon replaces the single
        // account's icon; the down arrow is always placed on the right.
        if (getAccountSelection() != SELECTION_ONE_ACCOUNT) {
            icon = R.drawable.acc_cards;
        }
        spinnerSelectedAccount.setCompoundDrawablesWithIntrinsicBounds(icon, 0, R.drawable.down_simple, 0);
    }
}
