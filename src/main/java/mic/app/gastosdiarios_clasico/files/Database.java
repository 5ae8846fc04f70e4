/*
 * Owns the app's single SQLite database file and the reads and writes made on it. Table creation,
 * upgrade and column repair are all driven by SCHEMA, so a column added there reaches new
 * databases through onCreate and existing ones once verifyColumns runs. Queries go through getRows
 * and getList, which turn rows into string arrays. Writers build ContentValues or bind arguments.
 * Date fields, preferences and resource lists come from a Functions instance made per call, and
 * account icons come from ActivityMain's icon factory.
 */
package mic.app.gastosdiarios_clasico.files;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;
import mic.app.gastosdiarios_clasico.utils.Functions;

/**
 * The app's one SQLite database. SCHEMA lists every table with its columns; onCreate makes them and
 * verifyColumns adds a column that an older database lacks.
 */
public class Database extends SQLiteOpenHelper {
    /**
     * BackupManager uses this name to locate the file it copies for backups and restores.
     */
    public static final String NAME = "daily_expenses.db";
    /**
     * Prepended to every table by createTable; AUTOINCREMENT keeps SQLite from reusing the ids of
     * deleted rows, and the first id is 1.
     */
    private static final String ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT";
    /**
     * A LinkedHashMap keeps the insertion order, so tables are created and checked in the order
     * listed below.
     */
    private static final Map<String, String[]> SCHEMA = new LinkedHashMap<>();

    static {
        // Each entry is "name TYPE". verifyColumns takes the text before the first space as the
        // column name, so a definition must start with the bare name.
        SCHEMA.put("table_movements", new String[]{"account TEXT", "category TEXT", "amount REAL",
                "sign TEXT", "time TEXT", "date TEXT", "date_idx TEXT", "day INTEGER", "week INTEGER",
                "fortnight INTEGER", "month INTEGER", "year INTEGER", "transfer INTEGER",
                "confirmed INTEGER", "selected INTEGER", "detail TEXT"});
        SCHEMA.put("table_accounts", new String[]{"account TEXT", "icon TEXT", "currency TEXT",
                "selected INTEGER"});
        SCHEMA.put("table_categories", new String[]{"account TEXT", "category TEXT", "sign TEXT"});
        SCHEMA.put("table_currencies", new String[]{"iso_code TEXT", "selected INTEGER"});
        SCHEMA.put("table_budgets", new String[]{"account TEXT", "category TEXT", "period INTEGER",
                "spent REAL", "budget REAL", "date_start TEXT", "date_end TEXT", "flag INTEGER"});
        SCHEMA.put("table_agenda", new String[]{"account TEXT", "category TEXT", "amount REAL",
                "sign TEXT", "date TEXT", "detail TEXT"});
    }

    private final Context context;

    public Database(Context context) {
        // Version 1 is fixed, so onUpgrade runs only for a stored version below the number given
        // here.
        super(context, NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : SCHEMA.keySet()) {
            createTable(db, table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because of IF NOT EXISTS, this adds only missing tables and leaves existing ones and
        // their columns untouched; verifyColumns handles missing columns.
        onCreate(db);
    }

    private void createTable(SQLiteDatabase db, String table) {
        // For table_categories this runs "CREATE TABLE IF NOT EXISTS table_categories (_id INTEGER
        // PRIMARY KEY AUTOINCREMENT, account TEXT, category TEXT, sign TEXT)". Only schema keys
        // are passed in.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + ID + ", "
                + String.join(", ", SCHEMA.get(table)) + ")");
    }

    /**
     * Adds each schema column that an existing table lacks.
     */
    public void verifyColumns() {
        SQLiteDatabase db = getWritableDatabase();
        for (Map.Entry<String, String[]> entry : SCHEMA.entrySet()) {
            // A schema table that does not exist is skipped here, not created.
            if (!isTableExists(entry.getKey())) continue;
            List<String> columns = new ArrayList<>();
            try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + entry.getKey() + ")", null)) {
                while (cursor.moveToNext()) columns.add(cursor.getString(1));
            }
            for (String column : entry.getValue()) {
                // For "detail TEXT" the name checked is "detail"; if it is absent, ALTER TABLE
                // adds it, and existing rows hold NULL in it.
                if (!columns.contains(column.split(" ")[0])) {
                    db.execSQL("ALTER TABLE " + entry.getKey() + " ADD COLUMN " + column);
                }
            }
        }
    }

    /**
     * Drops the tables that are not in the schema, but for the old preferences table and SQLite's own.
     */
    public void verifyDeleteOldTables() {
        SQLiteDatabase db = getWritableDatabase();
        // sqlite_master also lists android_metadata and sqlite_sequence, which AUTOINCREMENT
        // creates; the conditions below keep both.
        for (String table : getList("SELECT name FROM sqlite_master WHERE type = 'table'")) {
            if (!SCHEMA.containsKey(table) && !table.equals("table_preferences")
                    && !table.equals("android_metadata") && !table.startsWith("sqlite_")) {
                // Rows go with the table, so removing an entry from SCHEMA deletes that table's
                // data the next time this runs.
                db.execSQL("DROP TABLE " + table);
            }
        }
    }

    /**
     * Deletes the budgets whose account or whose category of that account no longer exists.
     */
    public void verifyBudgets() {
        // A budget survives only if its account exists and that account has a category of the same
        // name, with either sign.
        getWritableDatabase().execSQL("DELETE FROM table_budgets WHERE account NOT IN "
                + "(SELECT account FROM table_accounts) OR NOT EXISTS (SELECT 1 FROM table_categories c"
                + " WHERE c.account = table_budgets.account AND c.category = table_budgets.category)");
    }

    public boolean isTableEmpty(String table) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table) == 0;
    }

    public boolean isTableExists(String table) {
        return DatabaseUtils.longForQuery(getReadableDatabase(), "SELECT COUNT(*) FROM sqlite_master"
                + " WHERE type = 'table' AND name = ?", new String[]{table}) > 0;
    }

    /**
     * The expense categories with "-" and the income categories with "+", for that account; a
     * category the account already has is not added again.
     */
    public void createCategories(String account) {
        Functions functions = new Functions(context);
        // Expenses are stored with "-" and incomes with "+". Because the duplicate check includes
        // the sign, a name found in both arrays is stored twice, once per sign.
        addCategories(account, functions.getListFromResource(R.array.categories_expense), "-");
        addCategories(account, functions.getListFromResource(R.array.categories_income), "+");
    }

    private void addCategories(String account, List<String> categories, String sign) {
        SQLiteDatabase db = getWritableDatabase();
        for (String category : categories) {
            if (count("table_categories", "account = ? AND category = ? AND sign = ?",
                    account, category, sign) == 0) {
                ContentValues values = new ContentValues();
                values.put("account", account);
                values.put("category", category);
                values.put("sign", sign);
                db.insert("table_categories", null, values);
            }
        }
    }

    public List<String> getListCategories(String account, String sign) {
        // Ordered with SQLite's default binary collation, so uppercase initials sort before
        // lowercase ones.
        return getList("SELECT category FROM table_categories WHERE account = ? AND sign = ?"
                + " ORDER BY category", account, sign);
    }

    /**
     * Cash alone, or with the two other sample accounts, each with its categories; cash is the
     * selected one.
     */
    public void createAccounts(boolean all) {
        // Cash is created selected and the other two unselected; an account that already exists
        // keeps its row and selection.
        addAccount(context.getString(R.string.cash), "acc_cash", true);
        if (all) {
            addAccount(context.getString(R.string.account_name_01), "acc_cards", false);
            addAccount(context.getString(R.string.account_name_02), "acc_cards", false);
        }
    }

    private void addAccount(String account, String icon, boolean selected) {
        // An existing name skips everything, its categories included, so calling createAccounts
        // again adds nothing.
        if (existAccount(account)) return;
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("icon", icon);
        // Takes the selected currency; with none selected the column is empty, and
        // updateEmptyCurrencyAccounts sets exactly such rows.
        values.put("currency", getISOCode());
        values.put("selected", selected);
        getWritableDatabase().insert("table_accounts", null, values);
        createCategories(account);
    }

    public void createBudgets() {
        // Creates table_budgets only if it is absent; existing budgets are kept.
        createTable(getWritableDatabase(), "table_budgets");
    }

    public void createCurrencies() {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction commits all codes together, and an exception rolls back every insert.
        // Nothing checks for codes already present, so the table is expected to be empty.
        db.beginTransaction();
        try {
            for (Currency currency : Currency.getAvailableCurrencies()) {
                ContentValues values = new ContentValues();
                values.put("iso_code", currency.getCurrencyCode());
                // Every code starts unselected; setISOCode marks one.
                values.put("selected", 0);
                db.insert("table_currencies", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateCurrencyAccounts(String isoCode) {
        // Overwrites every account's currency, whatever it was.
        getWritableDatabase().execSQL("UPDATE table_accounts SET currency = ?", new Object[]{isoCode});
    }

    public void updateEmptyCurrencyAccounts(String isoCode) {
        getWritableDatabase().execSQL("UPDATE table_accounts SET currency = ? WHERE currency IS NULL"
                + " OR currency = ''", new Object[]{isoCode});
    }

    public void setISOCode(String isoCode) {
        // (iso_code = ?) is 1 for the matching row and 0 for the rest, so one statement selects
        // the code and clears the others; a code not in the table leaves none selected.
        getWritableDatabase().execSQL("UPDATE table_currencies SET selected = (iso_code = ?)",
                new Object[]{isoCode});
    }

    /**
     * The selected currency's code, or "" when none is selected.
     */
    public String getISOCode() {
        // If several rows are selected, the first one the query returns is used.
        List<String> codes = getList("SELECT iso_code FROM table_currencies WHERE selected = 1");
        return codes.isEmpty() ? "" : codes.get(0);
    }

    public void cleanTablePreferences() {
        // table_preferences is not in SCHEMA, so it exists only when a database already had it; if
        // it does not exist, this statement throws SQLiteException.
        getWritableDatabase().execSQL("DELETE FROM table_preferences");
    }

    /**
     * Every currency but the given code, by code.
     */
    public List<ModelCurrency> getListRowCurrencies(String exceptIsoCode) {
        List<ModelCurrency> list = new ArrayList<>();
        // A code that is not in the table excludes nothing, so every currency is returned.
        for (String code : getList("SELECT iso_code FROM table_currencies WHERE iso_code <> ?"
                + " ORDER BY iso_code", exceptIsoCode)) {
            list.add(new ModelCurrency(code));
        }
        return list;
    }

    public void closeDatabase() {
        // The helper reopens the connection on the next getReadableDatabase or getWritableDatabase
        // call.
        close();
    }

    /**
     * Id 0 inserts a budget, any other id updates that one.
     */
    public void writeBudget(int id, String account, String category, int period, double spent,
                            double budget, String dateStart, String dateEnd, boolean flag) {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("category", category);
        values.put("period", period);
        values.put("spent", spent);
        values.put("budget", budget);
        values.put("date_start", dateStart);
        values.put("date_end", dateEnd);
        // Booleans are stored as 1 or 0.
        values.put("flag", flag);
        // Id 0 can never be a real row because AUTOINCREMENT ids start at 1, so 0 safely marks a
        // new budget.
        if (id == 0) {
            getWritableDatabase().insert("table_budgets", null, values);
        } else {
            // An id that matches no row updates nothing and reports nothing.
            getWritableDatabase().update("table_budgets", values, "_id = ?",
                    new String[]{String.valueOf(id)});
        }
    }

    /**
     * Writes one movement dated at the given dd/MM/yyyy date and the current time, with the same
     * columns and indexes as the sample data.
     */
    public long writeMovement(String account, String category, double amount, String sign,
                              String date, String detail) {
        Functions functions = new Functions(context);
        // The time is read once so that the time column and the date_idx built from it agree.
        String time = functions.getTime();
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("category", category);
        values.put("amount", amount);
        values.put("sign", sign);
        values.put("time", time);
        values.put("date", date);
        values.put("date_idx", functions.getDateIdxRandom(date, functions.getTimeIdx(time)));
        values.put("day", functions.getDayInteger(date));
        values.put("week", functions.getWeekInteger(date));
        values.put("fortnight", functions.getBiweekInteger(date));
        values.put("month", functions.getMonthInteger(date));
        values.put("year", functions.getYearInteger(date));
        // New movements are always written as neither transfer, confirmed nor selected.
        values.put("transfer", false);
        values.put("confirmed", false);
        values.put("selected", false);
        values.put("detail", detail);
        // Returns the new row id, or -1 when the insert fails.
        return getWritableDatabase().insert("table_movements", null, values);
    }

    /**
     * Incomes and expenses of the given accounts' movements: {incomes, expenses}.
     */
    public double[] getIncomesExpenses(List<String> accounts) {
        // One placeholder per account: three accounts give "?,?,?". An empty list gives "IN ()",
        // which SQLite accepts and which matches no row.
        String marks = String.join(",", java.util.Collections.nCopies(accounts.size(), "?"));
        // TOTAL yields 0.0 instead of NULL when nothing matches; amounts 100 with "+" and 30 and
        // 20 with "-" give {100.0, 50.0}.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT"
                + " TOTAL(CASE WHEN sign = '+' THEN amount END),"
                + " TOTAL(CASE WHEN sign = '-' THEN amount END)"
                + " FROM table_movements WHERE account IN (" + marks + ")", accounts.toArray(new String[0]))) {
            // An aggregate without GROUP BY always returns exactly one row, so moveToFirst always
            // succeeds.
            cursor.moveToFirst();
            return new double[]{cursor.getDouble(0), cursor.getDouble(1)};
        }
    }

    public boolean existAccount(String account) {
        // An exact, case-sensitive match on the name.
        return count("table_accounts", "account = ?", account) > 0;
    }

    public int getAccountIcon(String account) {
        List<String> icons = getList("SELECT icon FROM table_accounts WHERE account = ?", account);
        // An unknown account passes an empty name to the icon factory.
        return ActivityMain.iconFactory.getIcon(icons.isEmpty() ? "" : icons.get(0));
    }

    /**
     * The accounts with their selection; withMultiple and withAll append the rows that stand for
     * several accounts and for all of them, in that order.
     */
    public ArrayList<ModelAccounts> getListRowAccounts(boolean withMultiple, boolean withAll) {
        ArrayList<ModelAccounts> list = new ArrayList<>();
        // Ordered by _id, which is creation order.
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT account, icon, selected FROM table_accounts ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                list.add(new ModelAccounts(cursor.getString(0), cursor.getString(1), cursor.getInt(2) == 1));
            }
        }
        if (withMultiple) {
            // The added rows are not in the table; both use the cards icon and start unselected.
            list.add(new ModelAccounts(context.getString(R.string.multiple_accounts), "acc_cards", false));
        }
        if (withAll) {
            list.add(new ModelAccounts(context.getString(R.string.all_accounts), "acc_cards", false));
        }
        return list;
    }

    /**
     * The selected accounts; while the screen is FREE, the account that it forces ("current_account")
     * when that account exists.
     */
    public List<String> getListSelectedAccounts() {
        Functions functions = new Functions(context);
        // When current_account is empty or names an account that no longer exists, the selected
        // accounts are used instead.
        if (!functions.isScreenPRO()) {
            List<String> current = getList("SELECT account FROM table_accounts WHERE account = ?",
                    functions.getSharedPreferences().getString("current_account", ""));
            if (!current.isEmpty()) return current;
        }
        // May be empty when nothing is selected.
        return getList("SELECT account FROM table_accounts WHERE selected = 1 ORDER BY _id");
    }

    public void selectAccount(String account) {
        setSelected(1, "account = ?", account);
    }

    public void unSelectAccount(String account) {
        setSelected(0, "account = ?", account);
    }

    public void unSelectAllAccounts() {
        // A null where clause updates every row.
        setSelected(0, null);
    }

    public void selectAllAccounts() {
        setSelected(1, null);
    }

    private void setSelected(int selected, String where, String... args) {
        ContentValues values = new ContentValues();
        values.put("selected", selected);
        getWritableDatabase().update("table_accounts", values, where, args);
    }

    private long count(String table, String where, String... args) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table, where, args);
    }

    /**
     * The first column of each row of a query.
     */
    public List<String> getList(String sql, String... args) {
        List<String> list = new ArrayList<>();
        // The query must select at least one column.
        for (String[] row : getRows(sql, args)) list.add(row[0]);
        return list;
    }

    /**
     * Every column of each row of a query, as strings; a REAL is read as a double, since a cursor's
     * text of it keeps only six significant digits.
     */
    public List<String[]> getRows(String sql, String... args) {
        List<String[]> rows = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    // NULL stays null, and an INTEGER comes back as its digits, so a selected flag
                    // reads "1" or "0".
                    row[i] = cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT
                            ? String.valueOf(cursor.getDouble(i)) : cursor.getString(i);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * A record dated after today waits in the agenda until the scheduler writes it as a movement.
     */
    public void writeAgenda(String account, String category, double amount, String sign, String date,
                            String detail) {
        // The date is stored as given; getAgenda expects the dd/MM/yyyy form.
        getWritableDatabase().execSQL("INSERT INTO table_agenda (account, category, amount, sign, date, detail)"
                + " VALUES (?, ?, ?, ?, ?, ?)", new Object[]{account, category, amount, sign, date, detail});
    }

    /**
     * The agenda records up to a yyyyMMdd date, by date: _id, account, category, amount, sign, date, detail.
     */
    public Cursor getAgenda(String untilIdx) {
        // Characters 7-10, 4-5 and 1-2 of a dd/MM/yyyy date make yyyyMMdd, which sorts
        // chronologically as text.
        String idx = "substr(date, 7, 4) || substr(date, 4, 2) || substr(date, 1, 2)";
        // The cursor is returned open, and the caller must close it.
        return getReadableDatabase().rawQuery("SELECT _id, account, category, amount, sign, date, detail"
                + " FROM table_agenda WHERE " + idx + " <= ? ORDER BY " + idx, new String[]{untilIdx});
    }

    /**
     * The category's expenses of that account in today's period (0 day .. 4 year); a day is matched by
     * its date, since the day column is only the day of the month.
     */
    public double getBudgetSpent(String account, String category, int period) {
        Functions functions = new Functions(context);
        String today = functions.getDate();
        // Indexed by period: 0 date, 1 week, 2 fortnight, 3 month, 4 year; any other period throws
        // ArrayIndexOutOfBoundsException.
        String[] columns = {"date", "week", "fortnight", "month", "year"};
        Object[] values = {today, functions.getWeekInteger(today), functions.getBiweekInteger(today),
                functions.getMonthInteger(today), functions.getYearInteger(today)};
        // The year is always matched, so week, fortnight or month numbers from other years are
        // excluded. Period 3 runs "... AND year = ? AND month = ?" with today's values. TOTAL
        // returns "0.0" when nothing matches, so parseDouble never sees null.
        return Double.parseDouble(getList("SELECT TOTAL(amount) FROM table_movements WHERE account = ?"
                + " AND category = ? AND sign = '-' AND year = ? AND " + columns[period] + " = ?", account,
                category, values[4].toString(), values[period].toString()).get(0));
    }
}
