/*
 * Seeds an empty movements table with sample incomes, expenses and budgets covering the current
 * month and the two years before it. executeOnBackground opens a non-cancelable progress dialog on
 * the calling thread and hands fillIfEmpty to a single-thread executor. fillIfEmpty checks the
 * table, writes budgets and movements through writeMovement, and posts showResult back to the main
 * looper, which shows a toast with the outcome and dismisses that same dialog. Values read once in
 * the constructor (account names, one shared time string, the income category and the expense
 * category list) are reused by every insert. Dates are built as dd/MM/yyyy strings and checked by
 * isValid, so impossible days are skipped rather than stored.
 */
package mic.app.gastosdiarios_clasico.files;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Functions;

/**
 * Each instance is built for one run: the dialog, database handle and result flag are fields set
 * during executeOnBackground and fillIfEmpty and read later by showResult.
 */
public class FillDatabase {

    private static final String TAG = "FILL_DATABASE";

    private final Context context;
    private final Functions functions;
    /**
     * Helper used for table-level calls (the emptiness check, category creation, budget writes);
     * individual movement rows go through db instead.
     */
    private final Database database;
    /**
     * Assigned only inside fillIfEmpty when the table is empty; writeMovement inserts through it,
     * so it has to be set before any movement is written.
     */
    private SQLiteDatabase db;
    /**
     * Created and shown in executeOnBackground before the worker starts, then dismissed in
     * showResult, which relies on it already being non-null.
     */
    private ProgressDialog progressDialog;

    /**
     * Cash carries most of the seeded rows; card and savings are the two accounts whose categories
     * are created in the constructor.
     */
    private final String accountCash;
    private final String accountCard;
    private final String accountSavings;

    /**
     * Captured once, so every seeded movement carries the same time string and the same time index
     * in writeMovement.
     */
    private final String time;
    /**
     * Category label used for every income row; expense rows take their categories from
     * listExpenses instead.
     */
    private final String income;

    /**
     * Expense category names from the categories_expense array; the code reads positions 0 to 8,
     * so the array needs at least nine entries.
     */
    private final List<String> listExpenses;

    /**
     * True when rows were seeded and false when the table already had data; written on the worker
     * thread and read by showResult after the post to the main looper.
     */
    private boolean finish;

    /**
     * Reads every label up front so the worker thread only builds rows and inserts them. The
     * category creation for the card and savings accounts runs here on the constructing thread,
     * whether or not the table later turns out to be empty.
     */
    public FillDatabase(Context context) {
        this.context = context;
        functions = new Functions(context);
        database = new Database(context);

        // for receipts
        accountCash = context.getString(R.string.cash);
        accountCard = context.getString(R.string.account_name_01);
        accountSavings = context.getString(R.string.account_name_02);
        time = functions.getTime();
        income = context.getString(R.string.sales);
        listExpenses = functions.getListFromResource(R.array.categories_expense);

        // create categories
        database.createCategories(accountCard);
        database.createCategories(accountSavings);
    }

    // fill if database is empty
    private void fillIfEmpty() {

        // Seeding happens only on an empty movements table, so a second run leaves existing data
        // untouched and just reports it through finish = false.
        if (database.isTableEmpty("table_movements")) {

            // Assigned before any write below because writeMovement inserts through this field.
            db = database.getWritableDatabase();
            String date = functions.getDate();
            // Relies on getDate returning dd/MM/yyyy: for "15/03/2024" characters 3 and 4 give
            // "03", which is reused as the two-digit month in every date built for the current
            // month.
            String month = date.substring(3, 5); // dd/MM/yyyy

            try {

                // Budgets go in first inside the try, so a NumberFormatException raised while
                // writing them would also stop all movement inserts.
                createBudgets();

                // test receipt
                writeMovement(
                        accountCard,
                        listExpenses.get(8),
                        "45000",
                        "-",
                        functions.getDate(),
                        time
                );

                // The numeric year drives the relative years below: with 2024 the month data lands
                // in 2024, the trend rows and one set of yearly totals in 2023, and a second set
                // of yearly totals in 2022.
                int year = functions.getYearInteger(functions.getDate());

                // set incomes
                setMonthIncomes(month, String.valueOf(year));

                // set expenses
                setMonthExpenses(month, String.valueOf(year));

                // set trends
                setTrends(String.valueOf(year - 1));

                // set yearly totals of the previous two years
                setYearIncomes(String.valueOf(year - 1));
                // The previous year therefore holds both the trend rows and a full set of monthly
                // incomes and expenses.
                setYearExpenses(String.valueOf(year - 1));
                setYearIncomes(String.valueOf(year - 2));
                // The year two back gets only the yearly totals, with no trend rows.
                setYearExpenses(String.valueOf(year - 2));

            } catch (NumberFormatException e) {
                // Only NumberFormatException is caught; rows inserted before it are kept, the
                // remaining inserts are skipped, and finish is still set to true below.
                Log.i(TAG, "error: " + e.getMessage());
            }

            // Set after the try block, so a caught exception still counts as a completed fill.
            finish = true;
        } else finish = false;

        // showResult shows a toast and dismisses the dialog, so it is posted to the main looper
        // instead of running on the executor thread.
        new Handler(Looper.getMainLooper()).post(this::showResult);
    }

    /**
     * Writes three budgets on the cash account for the expense categories at positions 2, 3 and 7
     * of categories_expense, with amounts 1400, 1200 and 850. The other writeBudget arguments are
     * the same constants each time, apart from the 3 or 4 in the fourth slot.
     */
    private void createBudgets() {

        // budget 01
        String category = functions.getElementFromResource(2, R.array.categories_expense);
        database.writeBudget(
                0,
                accountCash,
                category, // category name
                3,
                0.0,
                1400.0,
                "",
                "",
                false
        );

        // budget 02
        category = functions.getElementFromResource(3, R.array.categories_expense);
        database.writeBudget(
                0,
                accountCash,
                category,
                4,
                0.0,
                1200.0,
                "",
                "",
                false
        );

        // budget 03
        category = functions.getElementFromResource(7, R.array.categories_expense);
        database.writeBudget(
                0,
                accountCash,
                category,
                4,
                0.0,
                850.0,
                "",
                "",
                false
        );
    }

    /**
     * Writes one income on the 1st of each month of the given year, spread over the cash, savings
     * and card accounts; the twelve amounts add up to 195500 for the year.
     */
    private void setYearIncomes(String year) {

        // Every date here is 01/MM/year with a fixed month, so each row passes isValid for any
        // year.
        writeMovement(accountCash, income, "15000", "+", "01/01/" + year, time);
        writeMovement(accountSavings, income, "17500", "+", "01/02/" + year, time);
        writeMovement(accountSavings, income, "18000", "+", "01/03/" + year, time);
        writeMovement(accountCash, income, "16000", "+", "01/04/" + year, time);
        writeMovement(accountSavings, income, "13000", "+", "01/05/" + year, time);
        writeMovement(accountCash, income, "17000", "+", "01/06/" + year, time);
        writeMovement(accountSavings, income, "8000", "+", "01/07/" + year, time);
        writeMovement(accountSavings, income, "9000", "+", "01/08/" + year, time);
        writeMovement(accountCash, income, "14000", "+", "01/09/" + year, time);
        writeMovement(accountCash, income, "13000", "+", "01/10/" + year, time);
        writeMovement(accountCard, income, "25000", "+", "01/11/" + year, time);
        writeMovement(accountCash, income, "30000", "+", "01/12/" + year, time);
    }

    /**
     * Writes one cash expense on the 1st of each month, all in the category at position 5; the
     * twelve amounts add up to 43550 for the year.
     */
    private void setYearExpenses(String year) {
        writeMovement(accountCash, listExpenses.get(5), "3000", "-", "01/01/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "1750", "-", "01/02/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "2800", "-", "01/03/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "1000", "-", "01/04/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "2300", "-", "01/05/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "7500", "-", "01/06/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "2800", "-", "01/07/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "3900", "-", "01/08/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "3000", "-", "01/09/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "2300", "-", "01/10/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "8700", "-", "01/11/" + year, time);
        writeMovement(accountCash, listExpenses.get(5), "4500", "-", "01/12/" + year, time);
    }

    /**
     * Writes 36 cash expenses, one per month for each of the first three expense categories, all
     * on the 1st, giving each category a month-by-month series across the year.
     */
    private void setTrends(String year) {

        // categories
        String cat1 = listExpenses.get(0);
        String cat2 = listExpenses.get(1);
        String cat3 = listExpenses.get(2);

        // Rows come in threes per month: cat1, cat2 and cat3 for January, then for February, and
        // so on through December.
        writeMovement(accountCash, cat1, "1516", "-", "01/01/" + year, time);
        writeMovement(accountCash, cat2, "3819", "-", "01/01/" + year, time);
        writeMovement(accountCash, cat3, "3474", "-", "01/01/" + year, time);
        writeMovement(accountCash, cat1, "623", "-", "01/02/" + year, time);
        writeMovement(accountCash, cat2, "4450", "-", "01/02/" + year, time);
        writeMovement(accountCash, cat3, "2739", "-", "01/02/" + year, time);
        writeMovement(accountCash, cat1, "697", "-", "01/03/" + year, time);
        writeMovement(accountCash, cat2, "5646", "-", "01/03/" + year, time);
        writeMovement(accountCash, cat3, "5081", "-", "01/03/" + year, time);
        writeMovement(accountCash, cat1, "1529", "-", "01/04/" + year, time);
        writeMovement(accountCash, cat2, "6452", "-", "01/04/" + year, time);
        writeMovement(accountCash, cat3, "3600", "-", "01/04/" + year, time);
        writeMovement(accountCash, cat1, "554", "-", "01/05/" + year, time);
        writeMovement(accountCash, cat2, "7702", "-", "01/05/" + year, time);
        writeMovement(accountCash, cat3, "3821", "-", "01/05/" + year, time);
        writeMovement(accountCash, cat1, "1005", "-", "01/06/" + year, time);
        writeMovement(accountCash, cat2, "5875", "-", "01/06/" + year, time);
        writeMovement(accountCash, cat3, "2700", "-", "01/06/" + year, time);
        writeMovement(accountCash, cat1, "2738", "-", "01/07/" + year, time);
        writeMovement(accountCash, cat2, "5289", "-", "01/07/" + year, time);
        writeMovement(accountCash, cat3, "2780", "-", "01/07/" + year, time);
        writeMovement(accountCash, cat1, "2318", "-", "01/08/" + year, time);
        writeMovement(accountCash, cat2, "4989", "-", "01/08/" + year, time);
        writeMovement(accountCash, cat3, "1981", "-", "01/08/" + year, time);
        writeMovement(accountCash, cat1, "3183", "-", "01/09/" + year, time);
        writeMovement(accountCash, cat2, "5550", "-", "01/09/" + year, time);
        writeMovement(accountCash, cat3, "2504", "-", "01/09/" + year, time);
        writeMovement(accountCash, cat1, "1233", "-", "01/10/" + year, time);
        writeMovement(accountCash, cat2, "6912", "-", "01/10/" + year, time);
        writeMovement(accountCash, cat3, "4332", "-", "01/10/" + year, time);
        writeMovement(accountCash, cat1, "2760", "-", "01/11/" + year, time);
        writeMovement(accountCash, cat2, "1878", "-", "01/11/" + year, time);
        writeMovement(accountCash, cat3, "2002", "-", "01/11/" + year, time);
        writeMovement(accountCash, cat1, "3875", "-", "01/12/" + year, time);
        writeMovement(accountCash, cat2, "2760", "-", "01/12/" + year, time);
        writeMovement(accountCash, cat3, "2360", "-", "01/12/" + year, time);
    }

    /**
     * Fills days 1 to 30 of the given month with 46 cash incomes; several days get more than one
     * row (days 20, 21, 23 and 24 get three). Nothing is written for day 31, and in a month
     * shorter than 30 days the extra dates fail isValid and are dropped. For February 2023 that
     * drops 29/02 and 30/02; in a leap year only 30/02 is dropped.
     */
    private void setMonthIncomes(String month, String year) {

        // incomes
        writeMovement(accountCash, income, "3800", "+", "01/" + month + "/" + year, time); // day 1
        writeMovement(accountCash, income, "1700", "+", "01/" + month + "/" + year, time);
        writeMovement(accountCash, income, "1200", "+", "02/" + month + "/" + year, time); // day 2
        writeMovement(accountCash, income, "2500", "+", "03/" + month + "/" + year, time); // day 3
        writeMovement(accountCash, income, "3560", "+", "03/" + month + "/" + year, time);
        writeMovement(accountCash, income, "800", "+", "04/" + month + "/" + year, time); // day 4
        writeMovement(accountCash, income, "1600", "+", "05/" + month + "/" + year, time); // day 5
        writeMovement(accountCash, income, "800", "+", "06/" + month + "/" + year, time); // day 6
        writeMovement(accountCash, income, "2280", "+", "06/" + month + "/" + year, time);
        writeMovement(accountCash, income, "600", "+", "07/" + month + "/" + year, time); // day 7
        writeMovement(accountCash, income, "1200", "+", "08/" + month + "/" + year, time); // day 8
        writeMovement(accountCash, income, "400", "+", "09/" + month + "/" + year, time); // day 9
        writeMovement(accountCash, income, "1100", "+", "10/" + month + "/" + year, time); // day 10
        writeMovement(accountCash, income, "500", "+", "11/" + month + "/" + year, time); // day 11
        writeMovement(accountCash, income, "800", "+", "12/" + month + "/" + year, time); // day 12
        writeMovement(accountCash, income, "700", "+", "13/" + month + "/" + year, time); // day 13
        writeMovement(accountCash, income, "2790", "+", "13/" + month + "/" + year, time);
        writeMovement(accountCash, income, "1300", "+", "14/" + month + "/" + year, time); // day 14
        writeMovement(accountCash, income, "800", "+", "15/" + month + "/" + year, time); // day 15
        writeMovement(accountCash, income, "1300", "+", "16/" + month + "/" + year, time); // day 16
        writeMovement(accountCash, income, "400", "+", "17/" + month + "/" + year, time); // day 17
        writeMovement(accountCash, income, "2650", "+", "17/" + month + "/" + year, time);
        writeMovement(accountCash, income, "500", "+", "18/" + month + "/" + year, time); // day 18
        writeMovement(accountCash, income, "5750", "+", "18/" + month + "/" + year, time);
        writeMovement(accountCash, income, "600", "+", "19/" + month + "/" + year, time); // day 19
        writeMovement(accountCash, income, "8900", "+", "19/" + month + "/" + year, time); // day 19
        writeMovement(accountCash, income, "700", "+", "20/" + month + "/" + year, time); // day 20
        writeMovement(accountCash, income, "500", "+", "20/" + month + "/" + year, time);
        writeMovement(accountCash, income, "400", "+", "20/" + month + "/" + year, time);
        // Day 21 carries no day marker but follows the same pattern, with three incomes of 800,
        // 2840 and 1860.
        writeMovement(accountCash, income, "800", "+", "21/" + month + "/" + year, time);
        writeMovement(accountCash, income, "2840", "+", "21/" + month + "/" + year, time);
        writeMovement(accountCash, income, "1860", "+", "21/" + month + "/" + year, time);
        writeMovement(accountCash, income, "1900", "+", "22/" + month + "/" + year, time); // day 22
        writeMovement(accountCash, income, "800", "+", "23/" + month + "/" + year, time); // day 23
        writeMovement(accountCash, income, "1500", "+", "23/" + month + "/" + year, time);
        writeMovement(accountCash, income, "3400", "+", "23/" + month + "/" + year, time);
        writeMovement(accountCash, income, "900", "+", "24/" + month + "/" + year, time); // day 24
        writeMovement(accountCash, income, "4960", "+", "24/" + month + "/" + year, time); // day 24
        writeMovement(accountCash, income, "2780", "+", "24/" + month + "/" + year, time);
        writeMovement(accountCash, income, "600", "+", "25/" + month + "/" + year, time); // day 25
        writeMovement(accountCash, income, "6580", "+", "25/" + month + "/" + year, time);
        writeMovement(accountCash, income, "800", "+", "26/" + month + "/" + year, time); // day 26
        writeMovement(accountCash, income, "500", "+", "27/" + month + "/" + year, time); // day 27
        writeMovement(accountCash, income, "1300", "+", "28/" + month + "/" + year, time); // day 28
        writeMovement(accountCash, income, "1200", "+", "29/" + month + "/" + year, time); // day 29
        writeMovement(accountCash, income, "800", "+", "30/" + month + "/" + year, time); // day 30
    }

    /**
     * Writes two passes of 30 expenses over days 1 to 30, mostly alternating between the cash and
     * card accounts, then six savings expenses with cents on days 25 to 30. The cat variables
     * remap list positions, for example cat1 is position 2 and cat2 is position 0, so they do not
     * follow list order.
     */
    private void setMonthExpenses(String month, String year) {

        // categories
        String cat1 = listExpenses.get(2);
        String cat2 = listExpenses.get(0);
        String cat3 = listExpenses.get(5);
        String cat4 = listExpenses.get(3);
        String cat5 = listExpenses.get(7);
        String cat6 = listExpenses.get(6);
        String cat7 = listExpenses.get(1);
        // Together cat1 to cat8 use positions 0 to 7 of listExpenses, each exactly once.
        String cat8 = listExpenses.get(4);

        // expenses
        writeMovement(accountCash, cat1, "50", "-", "01/" + month + "/" + year, time);
        writeMovement(accountCard, cat2, "150", "-", "02/" + month + "/" + year, time);
        writeMovement(accountCash, cat3, "500", "-", "03/" + month + "/" + year, time);
        writeMovement(accountCash, cat3, "250", "-", "04/" + month + "/" + year, time);
        writeMovement(accountCard, cat1, "50", "-", "05/" + month + "/" + year, time);
        writeMovement(accountCash, cat4, "500", "-", "06/" + month + "/" + year, time);
        writeMovement(accountCard, cat1, "50", "-", "07/" + month + "/" + year, time);
        writeMovement(accountCash, cat2, "150", "-", "08/" + month + "/" + year, time);
        writeMovement(accountCard, cat4, "550", "-", "09/" + month + "/" + year, time);
        writeMovement(accountCash, cat1, "500", "-", "10/" + month + "/" + year, time);
        writeMovement(accountCard, cat3, "543", "-", "11/" + month + "/" + year, time);
        writeMovement(accountCash, cat2, "150", "-", "12/" + month + "/" + year, time);
        writeMovement(accountCard, cat1, "450", "-", "13/" + month + "/" + year, time);
        writeMovement(accountCash, cat7, "10", "-", "14/" + month + "/" + year, time);
        writeMovement(accountCard, cat1, "150", "-", "15/" + month + "/" + year, time);
        writeMovement(accountCash, cat2, "250", "-", "16/" + month + "/" + year, time);
        writeMovement(accountCash, cat3, "990", "-", "17/" + month + "/" + year, time);
        writeMovement(accountCard, cat1, "650", "-", "18/" + month + "/" + year, time);
        writeMovement(accountCash, cat4, "150", "-", "19/" + month + "/" + year, time);
        writeMovement(accountCard, cat2, "350", "-", "20/" + month + "/" + year, time);
        writeMovement(accountCash, cat1, "250", "-", "21/" + month + "/" + year, time);
        writeMovement(accountCard, cat4, "750", "-", "22/" + month + "/" + year, time);
        writeMovement(accountCash, cat1, "150", "-", "23/" + month + "/" + year, time);
        writeMovement(accountCard, cat2, "550", "-", "24/" + month + "/" + year, time);
        writeMovement(accountCash, cat1, "350", "-", "25/" + month + "/" + year, time);
        writeMovement(accountCard, cat3, "789", "-", "26/" + month + "/" + year, time);
        writeMovement(accountCash, cat4, "450", "-", "27/" + month + "/" + year, time);
        writeMovement(accountCard, cat2, "350", "-", "28/" + month + "/" + year, time);
        writeMovement(accountCard, cat1, "250", "-", "29/" + month + "/" + year, time);
        writeMovement(accountCash, cat3, "567", "-", "30/" + month + "/" + year, time);

        // expenses
        writeMovement(accountCash, cat2, "50", "-", "01/" + month + "/" + year, time);
        // The second pass covers the same days again, so every day from 1 to 30 ends up with at
        // least two expenses before the savings rows are added.
        writeMovement(accountCard, cat3, "950", "-", "02/" + month + "/" + year, time);
        writeMovement(accountCash, cat6, "500", "-", "03/" + month + "/" + year, time);
        writeMovement(accountCash, cat5, "250", "-", "04/" + month + "/" + year, time);
        writeMovement(accountCard, cat3, "550", "-", "05/" + month + "/" + year, time);
        writeMovement(accountCash, cat2, "500", "-", "06/" + month + "/" + year, time);
        writeMovement(accountCard, cat6, "50", "-", "07/" + month + "/" + year, time);
        writeMovement(accountCash, cat5, "150", "-", "08/" + month + "/" + year, time);
        writeMovement(accountCard, cat8, "250", "-", "09/" + month + "/" + year, time);
        writeMovement(accountCash, cat3, "900", "-", "10/" + month + "/" + year, time);
        writeMovement(accountCard, cat6, "150", "-", "11/" + month + "/" + year, time);
        writeMovement(accountCash, cat2, "150", "-", "12/" + month + "/" + year, time);
        writeMovement(accountCard, cat8, "420", "-", "13/" + month + "/" + year, time);
        writeMovement(accountCash, cat3, "950", "-", "14/" + month + "/" + year, time);
        writeMovement(accountCard, cat2, "150", "-", "15/" + month + "/" + year, time);
        writeMovement(accountCash, cat5, "250", "-", "16/" + month + "/" + year, time);
        writeMovement(accountCash, cat3, "1500", "-", "17/" + month + "/" + year, time);
        writeMovement(accountCard, cat3, "990", "-", "18/" + month + "/" + year, time);
        writeMovement(accountCash, cat2, "150", "-", "19/" + month + "/" + year, time);
        writeMovement(accountCard, cat5, "350", "-", "20/" + month + "/" + year, time);
        writeMovement(accountCash, cat3, "2500", "-", "21/" + month + "/" + year, time);
        writeMovement(accountCard, cat7, "10", "-", "22/" + month + "/" + year, time);
        writeMovement(accountCash, cat6, "150", "-", "23/" + month + "/" + year, time);
        writeMovement(accountCard, cat5, "550", "-", "24/" + month + "/" + year, time);
        writeMovement(accountCash, cat8, "630", "-", "25/" + month + "/" + year, time);
        writeMovement(accountCard, cat2, "150", "-", "26/" + month + "/" + year, time);
        writeMovement(accountCash, cat6, "450", "-", "27/" + month + "/" + year, time);
        writeMovement(accountCard, cat5, "350", "-", "28/" + month + "/" + year, time);
        writeMovement(accountCard, cat3, "2500", "-", "29/" + month + "/" + year, time);
        writeMovement(accountCash, cat7, "15", "-", "30/" + month + "/" + year, time);

        // expenses count in savings account
        writeMovement(accountSavings, cat1, "350.25", "-", "25/" + month + "/" + year, time);
        // The savings rows here and just above are the only amounts with cents in the whole seed;
        // like every amount, they are handed to the table as strings.
        writeMovement(accountSavings, cat8, "1500.44", "-", "26/" + month + "/" + year, time);
        writeMovement(accountSavings, cat4, "450.17", "-", "27/" + month + "/" + year, time);
        writeMovement(accountSavings, cat1, "350.56", "-", "28/" + month + "/" + year, time);
        writeMovement(accountSavings, cat1, "677.99", "-", "29/" + month + "/" + year, time);
        writeMovement(accountSavings, cat8, "150.81", "-", "30/" + month + "/" + year, time);
    }

    /**
     * Inserts one row into table_movements after checking the date. The derived columns (day,
     * week, fortnight, month, year and date_idx) all come from the same dd/MM/yyyy string, so a
     * row with an impossible date is dropped instead of being stored with broken parts. The
     * transfer, confirmed and selected flags start false, and detail gets the text of a randomly
     * chosen string resource.
     */
    private void writeMovement(
            String accountName,
            String category,
            String amount,
            String sign,
            String date,
            String time) {

        // An invalid date returns without inserting and without telling the caller, which is how
        // the day 29 and 30 rows vanish in a short month.
        if (isValid(date)) {

            // date ordering
            String timeIdx = functions.getTimeIdx(time);
            // date_idx is derived from the date plus the index of the shared time value; its exact
            // format comes from functions.
            String dateIdx = functions.getDateIdxRandom(date, timeIdx);

            ContentValues values = new ContentValues();
            values.put("account", accountName);
            values.put("category", category);
            // The amount is stored as the literal string it arrives as, for example "350.25", and
            // is not parsed here.
            values.put("amount", amount);
            values.put("sign", sign);
            values.put("time", time);
            values.put("date", date);
            values.put("date_idx", dateIdx);
            values.put("day", functions.getDayInteger(date));
            values.put("week", functions.getWeekInteger(date));
            values.put("fortnight", functions.getBiweekInteger(date));
            values.put("month", functions.getMonthInteger(date));
            values.put("year", functions.getYearInteger(date));
            values.put("transfer", false);
            values.put("confirmed", false);
            values.put("selected", false);
            values.put("detail", getDetailRandom());

            db.insert("table_movements", null, values);
        }
    }

    // get detail random
    private String getDetailRandom() {

        String name;

        // Lists the public fields of the generated R.string class by reflection; each field holds
        // a string resource id.
        Field[] fields = R.string.class.getFields();
        Random random = new Random(); // create an instance of Random class

        // max number for random generated number, leaving out the last string resource
        int max = fields.length - 1;
        // nextInt(max) returns 0 to max - 1, so with 500 fields the index runs from 0 to 498 and
        // the field at position 499 is never picked.
        int rndInt = random.nextInt(max);

        // get the text of a randomly chosen string resource
        try {
            // getInt on a static field ignores its object argument and returns the resource id,
            // which getString turns into the text.
            name = context.getString(fields[rndInt].getInt(R.string.class));
        } catch (IllegalAccessException e) {
            Log.i(TAG, "error: " + e.getMessage());
            // If the field cannot be read, the detail falls back to an empty string and the row is
            // still inserted.
            name = "";
        }

        return name;
    }

    // check valid date
    private boolean isValid(String date) {

        // The parts come back as numbers from functions; the month is treated as 1-based, hence
        // the minus one when it is passed to Calendar below.
        int year = functions.getYearInteger(date);
        int month = functions.getMonthInteger(date);
        int day = functions.getDayInteger(date);

        try {
            Calendar calendar = Calendar.getInstance();
            // With leniency off, overflowing fields are rejected instead of rolled over:
            // 30/02/2023 would otherwise become 2 March, but here getTime throws and the date
            // counts as invalid.
            calendar.setLenient(false);
            calendar.set(year, (month - 1), day); // month from 0 to 11
            // This call is what triggers the check, because set alone does not validate the
            // fields; without it every date would pass.
            calendar.getTime(); // return date of calendar instance
        } catch (Exception e) {
            // Logs the rejected date; the caller only sees false.
            Log.i(TAG, "date: " + day + "/" + month + "/" + year);
            return false;
        }

        return true;
    }

    // show process result
    private void showResult() {

        // The toast depends on finish: one message after seeding, another when existing data was
        // found.
        if (finish) functions.toast(R.string.message_toast_01);
        else functions.toast(R.string.message_attention_20);

        // Closes the dialog opened in executeOnBackground, whichever message was shown.
        progressDialog.dismiss();
    }

    // execute task on background
    public void executeOnBackground() {

        // The dialog is built and shown on the calling thread, which therefore has to be the UI
        // thread. Because it cannot be cancelled, it stays on screen until showResult dismisses
        // it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.dialog_progress));
        progressDialog.setMessage(context.getString(R.string.message_progress_01));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // One worker thread runs fillIfEmpty once, keeping all inserts off the UI thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::fillIfEmpty);
        // shutdown lets the queued task finish and then releases the thread; it does not wait, so
        // this method returns while seeding is still running.
        executor.shutdown();
    }
}
