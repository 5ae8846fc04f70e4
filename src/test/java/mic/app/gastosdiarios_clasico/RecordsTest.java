/*
 * Tests the record entry form of ActivityMain: typing an amount, picking a category or account
 * from a dialog list, and saving. It checks toasts, screen text and database rows. It also covers
 * agenda entries falling due, account balances, budgets and how budget spending is counted per
 * period. The helpers save, title and home wrap the form steps, the dialog title and the return to
 * the home screen.
 */
package mic.app.gastosdiarios_clasico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;
import mic.app.gastosdiarios_clasico.utils.Scheduler;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Functions f = new Functions(context);
    private final Database db = new Database(context);
    /**
     * This is captured once when the test instance is built, in the dd/MM/yyyy form that getDate
     * gives.
     */
    private final String today = f.getDate();

    /** Today moved by some months, dd/MM/yyyy. */
    private static String month(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months);
        // Calendar clamps the day when the target month is shorter, e.g. 31 January plus one month
        // gives the last day of February. Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(c.getTime());
    }

    private static void text(ActivityMain a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Types the amount, picks the first category and saves. */
    private static void save(ActivityMain a, String amount) {
        text(a, R.id.editAmount, amount);
        Run.click(a, R.id.spinnerCategory);
        ((ListView) Run.dialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        Run.click(a, R.id.buttonSave);
    }

    private static String title() {
        return ((TextView) Run.dialog().findViewById(R.id.textTitle)).getText().toString();
    }

    private static String home(ActivityMain a) {
        // Back then idle, so the screen text is read after the entry form has closed.
        a.onBackPressed();
        Run.idle();
        return Run.screen(a);
    }

    @Test
    public void addIncome() {
        ActivityMain a = Run.start().get();
        Run.click(a, R.id.buttonAddIncome);
        save(a, "1500");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(home(a).contains("Balance: 1,500"));
        db.writeMovement("Cash", "Sales", 1500, "+", today, ""); // the same row
        // One writeMovement call with the same values runs after the form has saved. DISTINCT over
        // all selected columns then yielding a single row means the form stored the same amount,
        // sign, date and derived day, week, fortnight, month and year.
        assertEquals(List.of("+1500.0" + today), db.getList("SELECT DISTINCT sign||amount||date, day, week,"
                + " fortnight, month, year FROM table_movements"));
    }

    @Test
    public void addExpense() {
        db.writeMovement("Cash", "Sales", 1500, "+", today, "");
        ActivityMain a = Run.start().get();
        Run.click(a, R.id.buttonAddExpenses);
        save(a, "");
        // An empty amount is expected to open a dialog titled records_missing and to write
        // nothing, leaving only the seeded row.
        assertEquals(context.getString(R.string.records_missing), title());
        assertEquals(1, db.getList("SELECT _id FROM table_movements").size());
        text(a, R.id.editAmount, "200");
        Run.click(a, R.id.buttonSave);
        assertEquals(List.of("Cash-200.0"), db.getList("SELECT account||sign||amount FROM table_movements WHERE sign = '-'"));
        // The balance is 1500 - 200 = 1300.
        assertTrue(home(a).contains("Balance: 1,300"));
        Run.click(a, R.id.buttonAddExpenses);
        Run.click(a, R.id.spinnerAccount);
        ((ListView) Run.dialog().findViewById(R.id.listView)).performItemClick(null, 1, 0);
        save(a, "5");
        assertEquals(List.of("Card-5.0"), db.getList("SELECT account||sign||amount FROM table_movements WHERE amount = 5"));
    }

    @Test
    public void agenda() {
        new PurchaseManager(context).setLicense(true);
        db.writeAgenda("Cash", "Food", 40, "-", "31/12/2000", "");
        ActivityMain a = Run.start().get();
        // The agenda entry dated 31/12/2000 is already due, so starting the app is expected to
        // move it into table_movements and empty table_agenda.
        assertEquals(List.of("Food"), db.getList("SELECT category FROM table_movements"));
        assertTrue(db.isTableEmpty("table_agenda"));
        Run.click(a, R.id.buttonAddExpenses);
        text(a, R.id.buttonDate, month(1));
        save(a, "200");
        // The expense dated a month ahead is expected to go to the agenda, so only the -40 moved
        // from the agenda counts.
        assertTrue(home(a).contains("Balance: -40"));
        Run.click(a, R.id.buttonAgenda);
        assertTrue(Run.screen(a).contains(month(1) + "  Clothing"));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletBalance() {
        ActivityMain a = Run.start().get();
        Run.click(a, R.id.buttonAddIncome);
        save(a, "1500");
        // The sw600dp-land tablet layout is expected to show the balance right after saving,
        // without going back to the home screen.
        assertTrue(Run.screen(a).contains("Balance: 1,500"));
    }

    /** The agenda and the scheduler compare by the real date, not by the dd/MM/yyyy text. */
    @Test
    public void agendaDates() {
        for (String date : new String[]{"02/02/2999", "01/03/2998", "31/12/2000"}) {
            db.writeAgenda("Cash", "Food", 1, "-", date, "");
        }
        new Scheduler(context).execute();
        assertEquals(List.of("31/12/2000"), db.getList("SELECT date FROM table_movements"));
        // As text, 31/12/2000 sorts after both later dates, so a text compare would keep it
        // waiting. Only this real past date is expected to move; the other two stay in insertion
        // order.
        assertEquals(List.of("02/02/2999", "01/03/2998"), db.getList("SELECT date FROM table_agenda ORDER BY _id"));
    }

    @Test
    public void accounts() {
        new PurchaseManager(context).setLicense(true);
        db.writeMovement("Cash", "Sales", 1000, "+", today, "");
        db.writeMovement("Card", "Food", 300, "-", today, "");
        ActivityMain a = Run.start().get();
        Run.click(a, R.id.buttonAccountBalances);
        // The balances are Cash 1000, Card -300 and an untouched Savings at 0, which gives a total
        // of 1000 - 300 = 700.
        assertTrue(Run.screen(a).contains("Cash: 1,000\nCard: -300\nSavings: 0\nTotal: 700"));
    }

    @Test
    public void budgets() {
        new PurchaseManager(context).setLicense(true);
        ActivityMain a = Run.start().get();
        db.writeBudget(0, "Cash", "Food", 3, 0, 500, "", "", false);
        db.writeMovement("Cash", "Food", 200, "-", today, "");
        db.writeMovement("Cash", "Food", 100, "-", month(-1), "");
        Run.click(a, R.id.buttonBudgets);
        // With the 500 budget and 200 spent today, 300 remains; the row dated a month ago is not
        // counted for this budget.
        assertTrue(Run.screen(a).contains("Spent: 200 | Remaining: 300"));
        Run.click(a, R.id.buttonAdd);
        // The dialog is kept here because pressing OK with no amount opens a second dialog, which
        // then becomes Run.dialog().
        Dialog dialog = Run.dialog();
        Run.clickInDialog(R.id.buttonOk);
        assertEquals(context.getString(R.string.records_enter_amount), title());
        ((TextView) dialog.findViewById(R.id.editAmount)).setText("250");
        dialog.findViewById(R.id.buttonOk).performClick();
        Run.idle();
        assertTrue(Run.screen(a).contains("Clothing - Month\nBudget: 250 |"));
        // The saved budget is added alongside the one written earlier, which makes two rows.
        assertEquals(2, db.getList("SELECT _id FROM table_budgets").size());
    }

    /** Spent counts the account's expenses of the category in today's period only. */
    @Test
    public void budgetPeriod() {
        db.writeMovement("Cash", "Food", 1, "-", today, "");
        db.writeMovement("Cash", "Food", 2, "+", today, "");
        db.writeMovement("Card", "Food", 4, "-", today, "");
        db.writeMovement("Cash", "Home", 8, "-", today, "");
        db.writeMovement("Cash", "Food", 16, "-", month(-1), "");
        db.writeMovement("Cash", "Food", 32, "-", month(-12), "");
        assertEquals(1, db.getBudgetSpent("Cash", "Food", 0), 0);
        assertEquals(1, db.getBudgetSpent("Cash", "Food", 3), 0);
        // Only the Cash Food expense of today (1) counts for periods 0 and 3. Period 4 also adds
        // last month's 16 when that month is in the same year, giving 17; the row from twelve
        // months ago never counts. The delta of 0 demands exact values.
        assertEquals(f.getMonthInteger(today) > 1 ? 17 : 1, db.getBudgetSpent("Cash", "Food", 4), 0);
    }
}
