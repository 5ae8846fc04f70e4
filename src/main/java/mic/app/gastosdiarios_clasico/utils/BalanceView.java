/*
 * Creates two text views, adds the balance one to the top container and the totals one to the
 * bottom container, and fills both at once. update reads the selected accounts and their income
 * and expense sums from a fresh Database each time it runs, so it must be called again whenever
 * movements or the account selection change.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;

/**
 * The balance of the selected accounts above the home menu, their incomes and expenses below it.
 */
public class BalanceView {
    private final Context context;
    private final Functions functions;
    private final TextView textBalance;
    private final TextView textTotals;

    public BalanceView(Activity activity, Context context, ViewGroup top, ViewGroup bottom) {
        this.context = context;
        functions = new Functions(context);
        textBalance = new TextView(activity);
        textBalance.setTextSize(22);
        textTotals = new TextView(activity);
        top.addView(textBalance);
        bottom.addView(textTotals);
        update();
    }

    public void update() {
        Database database = new Database(context);
        // totals[0] is the income sum and totals[1] the expense sum; with incomes 500 and expenses
        // 300 the balance line shows 200.
        double[] totals = database.getIncomesExpenses(database.getListSelectedAccounts());
        textBalance.setText(context.getString(R.string.balance) + ": "
                + functions.getAmountFormatted(totals[0] - totals[1]));
        textTotals.setText(context.getString(R.string.incomes) + ": " + functions.getAmountFormatted(totals[0])
                + "   " + context.getString(R.string.expenses) + ": " + functions.getAmountFormatted(totals[1]));
    }
}
