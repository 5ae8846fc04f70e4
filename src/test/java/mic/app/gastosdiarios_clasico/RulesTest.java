/*
 * Tests Functions' parsing of dd/MM/yyyy dates into day, month, year, fortnight and week numbers,
 * along with its time and date index strings. It also checks the account rows and the
 * selected-accounts label, and how Database repairs table columns, removes old tables and prunes
 * budgets.
 */
package mic.app.gastosdiarios_clasico;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Functions functions = new Functions(context);

    @Test
    public void datesAndIndexes() {
        assertEquals(31, functions.getDayInteger("31/12/2025"));
        assertEquals(12, functions.getMonthInteger("31/12/2025"));
        assertEquals(2025, functions.getYearInteger("31/12/2025"));
        // Days 1 to 15 are the first half of the month, so 15 January is fortnight 1, the 16th is
        // 2, and 31 December is fortnight 24.
        assertEquals(1, functions.getBiweekInteger("15/01/2025"));
        assertEquals(2, functions.getBiweekInteger("16/01/2025"));
        assertEquals(24, functions.getBiweekInteger("31/12/2025"));
        // 6 and 13 January 2025 are both Mondays seven days apart, so their week numbers must be
        // consecutive.
        assertEquals(functions.getWeekInteger("06/01/2025") + 1, functions.getWeekInteger("13/01/2025"));
        assertEquals("235959", functions.getTimeIdx("23:59:59"));
        String late = functions.getDateIdxRandom("31/01/2025", "235959");
        String early = functions.getDateIdxRandom("01/02/2025", "000000");
        assertTrue(late.startsWith("20250131235959"));
        // Both strings start with yyyyMMddHHmmss, so 20250131 sorts before 20250201 whatever
        // follows the time.
        assertTrue(late.compareTo(early) < 0);
        assertTrue(functions.getDate().matches("\\d\\d/\\d\\d/\\d{4}"));
    }

    @Test
    public void accountRowsAndSelectionLabel() {
        Database database = new Database(context);
        database.createAccounts(true);
        List<ModelAccounts> rows = functions.getListRowAccounts(database);
        // Two label rows, Several accounts and All accounts, follow the three account rows.
        assertEquals(5, rows.size());
        assertEquals("Several accounts", rows.get(3).getAccount());
        assertEquals("All accounts", rows.get(4).getAccount());
        assertEquals("Cash", functions.getSelectedAccounts(database));
        database.selectAccount("Card");
        // With Cash already selected, also selecting Card gives the Several label. Selecting every
        // account gives All, and a single selection shows that account's name.
        assertEquals("Several accounts", functions.getSelectedAccounts(database));
        database.selectAllAccounts();
        assertEquals("All accounts", functions.getSelectedAccounts(database));
        database.unSelectAllAccounts();
        database.selectAccount("Savings");
        assertEquals("Savings", functions.getSelectedAccounts(database));
    }

    @Test
    public void schemaVerification() {
        Database database = new Database(context);
        SQLiteDatabase db = database.getWritableDatabase();
        db.execSQL("DROP TABLE table_agenda");
        db.execSQL("CREATE TABLE table_agenda (_id INTEGER PRIMARY KEY, account TEXT)");
        db.execSQL("CREATE TABLE table_old (x TEXT)");
        db.execSQL("CREATE TABLE table_preferences (x TEXT)");
        database.verifyColumns();
        database.verifyDeleteOldTables();
        assertEquals(7, database.getList("PRAGMA table_info(table_agenda)").size());
        // table_old is expected to be dropped while table_preferences is kept.
        assertFalse(database.isTableExists("table_old"));
        assertTrue(database.isTableExists("table_preferences"));

        database.createAccounts(false);
        database.createCategories("Cash");
        database.writeBudget(0, "Cash", "Food", 3, 0, 100, "", "", false);
        database.writeBudget(0, "Cash", "Gone", 3, 0, 100, "", "", false);
        database.writeBudget(0, "Card", "Food", 3, 0, 100, "", "", false);
        database.verifyBudgets();
        // After the accounts and the Cash categories are created, verifyBudgets is expected to
        // keep only the Cash Food budget, removing the Gone and Card rows.
        assertEquals("[Food]", database.getList("SELECT category FROM table_budgets").toString());
    }
}
