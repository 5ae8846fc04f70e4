/*
 * Robolectric tests that start ActivityMain through the Run helpers and check the home screen.
 * They cover first-run seeding, the forced currency chooser, the menu sections and licence gate,
 * the account selector and its balance, the FREE/PRO switch, the about and quit dialogs, and the
 * licence dialogs shown at start. Tests often store the licence or the PRO screen before
 * Run.start, so the activity sees them while it is built.
 */
package mic.app.gastosdiarios_clasico;

import static mic.app.gastosdiarios_clasico.Run.click;
import static mic.app.gastosdiarios_clasico.Run.clickInDialog;
import static mic.app.gastosdiarios_clasico.Run.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Currency;

import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.fragments.FragmentHome;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The application context, so Database, Functions and PurchaseManager built here share storage
     * with the running activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private String text(ActivityMain activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Fragment section(ActivityMain activity) {
        // The fragment in the main container, used to tell the home menu apart from an opened
        // section.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    @Test
    public void firstStartSeedsTheDatabaseAndShowsHome() {
        ActivityMain activity = Run.start().get();
        Database database = new Database(context);
        // A fresh start seeds ten Cash categories across expenses (-) and incomes (+), three
        // accounts, one row per available Currency and USD as the ISO code.
        assertEquals(10, database.getListCategories("Cash", "-").size() + database.getListCategories("Cash", "+").size());
        assertEquals(3, database.getListRowAccounts(false, false).size());
        assertEquals(Currency.getAvailableCurrencies().size(), database.getListRowCurrencies("").size());
        assertEquals("USD", database.getISOCode());
        assertTrue(ShadowToast.showedToast("Your database is ready"));
        assertEquals("Daily Expenses", text(activity, R.id.textTitle));
        // With no movements the balance reads 0, because the amount format drops decimals for
        // whole numbers.
        assertTrue(Run.screen(activity).contains("Balance: 0"));
        assertEquals("Cash", text(activity, R.id.spinnerSelectedAccount));
    }

    @Test
    public void currencyChooserStoresThePickedCurrency() {
        Run.start();
        Database database = new Database(context);
        database.setISOCode("");
        // Clearing the stored ISO code and one account's currency makes the next start open the
        // chooser, which must not be cancelable.
        database.getWritableDatabase().execSQL("UPDATE table_accounts SET currency = '' WHERE account = 'Card'");
        Run.start();
        Dialog chooser = dialog();
        assertFalse(shadowOf(chooser).isCancelable());
        // Pressing OK before picking anything opens a second dialog titled Choose a currency,
        // which is dismissed to get back to the chooser.
        clickInDialog(R.id.buttonOk);
        assertEquals("Choose a currency", ((TextView) dialog().findViewById(R.id.textTitle)).getText().toString());
        dialog().dismiss();
        chooser.findViewById(R.id.spinnerCurrency).performClick();
        ListView list = dialog().findViewById(R.id.listView);
        // EUR's position is taken from the ISO codes sorted ascending without XXX; the click lands
        // on EUR only if the chooser list has that same order.
        int position = database.getList("SELECT iso_code FROM table_currencies WHERE iso_code <> 'XXX' ORDER BY iso_code").indexOf("EUR");
        list.performItemClick(null, position, 0);
        chooser.findViewById(R.id.buttonOk).performClick();
        assertFalse(chooser.isShowing());
        assertEquals("EUR", database.getISOCode());
        // Only the account whose currency was cleared, the second by _id, becomes EUR; the other
        // two keep USD.
        assertEquals("[USD, EUR, USD]", database.getList("SELECT currency FROM table_accounts ORDER BY _id").toString());
    }

    @Test
    public void homeMenuOpensSectionsAndBackReturns() {
        ActivityMain activity = Run.start().get();
        // buttons and titles are parallel: each button must open the section whose title is at the
        // same index, and Back must return to FragmentHome.
        int[] buttons = {R.id.buttonAddIncome, R.id.buttonAddExpenses, R.id.buttonMovementList, R.id.buttonReportsByDate,
                R.id.buttonFrequentRecords, R.id.buttonSettings};
        String[] titles = {"Add income", "Add expense", "Movement list", "Report by date", "Frequent records", "Settings"};
        for (int i = 0; i < buttons.length; i++) {
            click(activity, buttons[i]);
            assertEquals(titles[i], text(activity, R.id.textTitle));
            assertFalse(section(activity) instanceof FragmentHome);
            activity.onBackPressed();
            Run.idle();
            assertTrue(section(activity) instanceof FragmentHome);
            assertEquals("Daily Expenses", text(activity, R.id.textTitle));
        }
        // Without a licence, each of these four buttons shows the licence-required dialog and
        // leaves the home fragment in place.
        for (int id : new int[]{R.id.buttonAccountBalances, R.id.buttonBudgets, R.id.buttonReportsByCategory, R.id.buttonAgenda}) {
            click(activity, id);
            assertEquals("This section needs the PRO licence", ((TextView) dialog().findViewById(R.id.textTitle)).getText().toString());
            dialog().dismiss();
            assertTrue(section(activity) instanceof FragmentHome);
        }
        // The first Agenda click comes before the licence is stored; the second, after
        // setLicense(true), opens Agenda, so the licence is read at click time.
        click(activity, R.id.buttonAgenda);
        new PurchaseManager(context).setLicense(true);
        click(activity, R.id.buttonAgenda);
        assertEquals("Agenda", text(activity, R.id.textTitle));
        click(activity, R.id.imageApp);
        assertEquals("Daily Expenses", text(activity, R.id.textTitle));
        // Tapping the app image returns home and leaves a single fragment, so opened sections do
        // not pile up underneath.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        // The first Back at home only shows a toast and keeps the activity; the second one
        // finishes it.
        activity.onBackPressed();
        assertTrue(ShadowToast.showedToast("Press Back again to exit"));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void accountSelectorFollowsTheChoice() {
        new PurchaseManager(context).setLicense(true);
        // Set before start so the home screen opens with the PRO rows already visible.
        new Functions(context).setScreenPRO(true);
        ActivityMain activity = Run.start().get();
        // A 300 expense on Card, so selecting Card must show a balance of -300.
        new Database(context).writeMovement("Card", "Food", 300, "-", new Functions(context).getDate(), "");
        Button selector = activity.findViewById(R.id.spinnerSelectedAccount);
        selector.performClick();
        ((ListView) dialog().findViewById(R.id.listView)).performItemClick(null, 1, 0);
        assertEquals("Card", selector.getText().toString());
        assertEquals(R.drawable.acc_cards, shadowOf(selector.getCompoundDrawables()[0]).getCreatedFromResId());
        assertTrue(Run.screen(activity).contains("Balance: -300"));
        selector.performClick();
        ((ListView) dialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        assertEquals(R.drawable.acc_cash, shadowOf(selector.getCompoundDrawables()[0]).getCreatedFromResId());
        selector.performClick();
        ((ListView) dialog().findViewById(R.id.listView)).performItemClick(null, 4, 0);
        // The all-accounts label is cut to ten characters plus an ellipsis, matching getMaxLength.
        assertEquals("All accoun...", selector.getText().toString());
        selector.performClick();
        ((ListView) dialog().findViewById(R.id.listView)).performItemClick(null, 3, 0);
        Dialog multiple = dialog();
        ListView rows = multiple.findViewById(R.id.listView);
        Run.idle();
        TextView row = (TextView) rows.getChildAt(0);
        // The first row of the multiple-choice list must be wide enough to show its text whole.
        assertTrue(row.getWidth() - row.getTotalPaddingLeft() - row.getTotalPaddingRight()
                > row.getPaint().measureText(row.getText().toString()));
        // Clicking all three rows unchecks every account, so OK must refuse with Select at least
        // one account.
        for (int i = 0; i < 3; i++) rows.performItemClick(null, i, 0);
        clickInDialog(R.id.buttonOk);
        assertEquals("Select at least one account", ((TextView) dialog().findViewById(R.id.textTitle)).getText().toString());
        // Checking Cash and Card again selects two of three accounts, so the label becomes the cut
        // Several text and the Card expense gives -300.
        rows.performItemClick(null, 0, 0);
        rows.performItemClick(null, 1, 0);
        multiple.findViewById(R.id.buttonOk).performClick();
        assertEquals("Several ac...", selector.getText().toString());
        assertEquals(R.drawable.acc_cards, shadowOf(selector.getCompoundDrawables()[0]).getCreatedFromResId());
        assertTrue(Run.screen(activity).contains("Balance: -300"));
        // Two certificate clicks switch the mode off and back on; in between the balance reads 0,
        // and afterwards the Several label is still shown.
        click(activity, R.id.imageCertificate);
        clickInDialog(R.id.buttonOk);
        assertTrue(Run.screen(activity).startsWith("Daily Expenses\nBalance: 0\n"));
        click(activity, R.id.imageCertificate);
        clickInDialog(R.id.buttonOk);
        assertEquals("Several ac...", selector.getText().toString());
    }

    @Test
    public void modeSwitchAboutAndQuit() {
        ActivityMain activity = Run.start().get();
        int rowHeight = activity.findViewById(R.id.layoutAddIncome).getLayoutParams().height;
        // In the free mode the PRO rows have height 0; after the switch each one takes the
        // add-income row's height.
        assertEquals(0, activity.findViewById(R.id.layoutAgenda).getLayoutParams().height);
        click(activity, R.id.imageCertificate);
        assertEquals("Switch to PRO mode?", ((TextView) dialog().findViewById(R.id.textBody)).getText().toString());
        clickInDialog(R.id.buttonOk);
        for (int id : new int[]{R.id.layoutAgenda, R.id.layoutBudgets, R.id.layoutAccounts, R.id.layoutReportsByCategory}) {
            assertEquals(rowHeight, activity.findViewById(id).getLayoutParams().height);
        }
        assertTrue(Run.screen(activity).endsWith("FREE / PRO\nStore\nAbout\nQuit"));
        click(activity, R.id.imageAbout);
        assertEquals("Daily Expenses\nVersion 1.0\nOK", String.join("\n", Run.texts(dialog().getWindow().getDecorView())));
        dialog().dismiss();
        click(activity, R.id.imageQuit);
        clickInDialog(R.id.buttonOk);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void licenceDialogsAtStart() {
        new PurchaseManager(context).setLicense(true);
        Run.start();
        CheckBox dontShow = dialog().findViewById(R.id.checkDontShow);
        assertTrue(dontShow.isShown());
        // Ticking the checkbox stores show_activate_pro as no at once, without pressing OK.
        dontShow.performClick();
        assertEquals("no", new Functions(context).getSharedPreferences().getString("show_activate_pro", ""));

        PackageInfo licence = new PackageInfo();
        licence.packageName = "mic.app.gastosdiarios_licencia";
        // Version 1 of the licence package is below the minimum of 2 that isValidLicense needs, so
        // the start offers updates for both the app and the licence.
        licence.versionCode = 1;
        shadowOf(context.getPackageManager()).installPackage(licence);
        ActivityMain activity = Run.start().get();
        Dialog update = dialog();
        update.findViewById(R.id.textUpdateApp).performClick();
        assertEquals("market://details?id=mic.app.gastosdiarios_clasico", shadowOf(activity).getNextStartedActivity().getDataString());
        update.findViewById(R.id.textUpdateLicense).performClick();
        assertEquals("market://details?id=mic.app.gastosdiarios_licencia", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
