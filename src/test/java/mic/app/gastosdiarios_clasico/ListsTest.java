/*
 * Checks the list screens opened from ActivityMain. Each test writes movements straight into
 * Database, clicks a list button and reads the ListView rows as strings. It checks date order,
 * paging to earlier months, grouping by day and by category, and re-saving a frequent record. Rows
 * in accounts other than Cash are expected to stay out of the lists.
 */
package mic.app.gastosdiarios_clasico;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.PurchaseManager;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Database database = new Database(context);
    private final Functions functions = new Functions(context);
    /**
     * getDate gives dd/MM/yyyy, so dropping the first two characters leaves /MM/yyyy. For example,
     * 15/06/2025 gives /06/2025, and "03" + month is then the 3rd of the current month.
     */
    private final String month = functions.getDate().substring(2);
    private ActivityMain activity;

    private void write(String account, String category, double amount, String sign, String date) {
        database.writeMovement(account, category, amount, sign, date, "");
    }

    private List<String> open(int button) {
        Run.click(activity, button);
        return rows();
    }

    /**
     * The rows come from the adapter's items, not from drawn views, so rows scrolled out of sight
     * are still counted.
     */
    private List<String> rows() {
        ListView list = activity.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) rows.add(list.getItemAtPosition(i).toString());
        return rows;
    }

    @Test
    public void monthWrapsIntoYear() {
        // addMonth returns {month, year}; stepping past December or before January moves the year,
        // so 12/2024 plus 1 gives 1/2025.
        assertArrayEquals(new int[]{1, 2025}, functions.addMonth(12, 2024, 1));
        assertArrayEquals(new int[]{12, 2024}, functions.addMonth(1, 2025, -1));
        assertArrayEquals(new int[]{6, 2025}, functions.addMonth(5, 2025, 1));
    }

    @Test
    public void movementListShowsMonthNewestFirstAndPrevious() {
        activity = Run.start().get();
        Calendar last = Calendar.getInstance();
        last.set(Calendar.DAY_OF_MONTH, 1);
        last.add(Calendar.MONTH, -1);
        // Calendar months count from zero, hence the +1. The result has the same /MM/yyyy shape as
        // month: in January 2025 it gives /12/2024.
        String lastMonth = String.format("/%02d/%d", last.get(Calendar.MONTH) + 1, last.get(Calendar.YEAR));
        write("Cash", "Food", 1, "-", "01" + month);
        write("Cash", "Sales", 3, "+", "03" + month);
        // This row is written after the 3rd, yet the test expects it second, so the list is sorted
        // by date rather than by insertion. The Card row is expected to be left out.
        write("Cash", "Home", 2, "-", "02" + month);
        write("Card", "Food", 9, "-", "02" + month);
        write("Cash", "Health", 4, "-", "05" + lastMonth);
        assertEquals(List.of("03" + month + "  Sales    +3", "02" + month + "  Home    -2",
                "01" + month + "  Food    -1"), open(R.id.buttonMovementList));
        Run.click(activity, R.id.buttonPrevious);
        assertEquals(List.of("05" + lastMonth + "  Health    -4"), rows());
        // A second step back reaches a month with no movements, which gives an empty list.
        Run.click(activity, R.id.buttonPrevious);
        assertEquals(List.of(), rows());
    }

    @Test
    public void reportByDateGroupsDays() {
        activity = Run.start().get();
        write("Cash", "Sales", 10, "+", "03" + month);
        write("Cash", "Sales", 5, "+", "03" + month);
        write("Cash", "Food", 4, "-", "05" + month);
        write("Card", "Food", 7, "-", "05" + month);
        // Per day for Cash: on day 3 the incomes are 10 + 5 = 15, and on day 5 the expenses are 4.
        // The total balance is 15 - 4 = 11; Card's 7 is not counted.
        assertEquals(List.of("03" + month + " · Incomes 15 · Expenses 0 · Balance 15",
                "05" + month + " · Incomes 0 · Expenses 4 · Balance -4",
                "Total · Incomes 15 · Expenses 4 · Balance 11"), open(R.id.buttonReportsByDate));
    }

    @Test
    public void reportByCategorySharesExpenses() {
        new PurchaseManager(context).setLicense(true);
        activity = Run.start().get();
        write("Cash", "Food", 10, "-", "01" + month);
        write("Cash", "Home", 20, "-", "02" + month);
        write("Cash", "Home", 10, "-", "03" + month);
        write("Cash", "Sales", 50, "+", "03" + month);
        // Only expenses count: Home 20 + 10 = 30 and Food 10, out of 40. That is 75% and 25%,
        // listed largest first; the Sales income is left out.
        assertEquals(List.of("Home: 30 (75%)", "Food: 10 (25%)"), open(R.id.buttonReportsByCategory));
    }

    @Test
    public void frequentRecordWrittenAgainToday() {
        activity = Run.start().get();
        for (int i = 0; i < 3; i++) write("Cash", "Food", 12345.67, "-", "01/01/2024");
        write("Cash", "Home", 5, "-", "01/01/2024");
        write("Cash", "Home", 5, "-", "02/01/2024");
        write("Cash", "Home", 5, "+", "02/01/2024");
        // Rows group equal account, category, sign and amount. The amount shows grouping and two
        // decimals, and the single +5 Home row is expected not to appear.
        assertEquals(List.of("Cash  Food  -12,345.67 · 3 times", "Cash  Home  -5 · 2 times"),
                open(R.id.buttonFrequentRecords));
        ListView list = activity.findViewById(R.id.listView);
        list.performItemClick(null, 0, 0);
        Run.clickInDialog(R.id.buttonOk);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // Choosing the first row and confirming is expected to write one more Food row dated
        // today; the filter finds it by amount and by a date other than the seeded one.
        assertEquals(List.of(functions.getDate()), database.getList("SELECT date FROM table_movements"
                + " WHERE amount = 12345.67 AND date <> '01/01/2024'"));
        assertEquals("Cash  Food  -12,345.67 · 4 times", rows().get(0));
    }
}
