/*
 * Sums the month's expenses by category for the current year, then divides each sum by the month's
 * total expenses to get its percentage.
 */
package mic.app.gastosdiarios_clasico.fragments;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;

/**
 * Each expense category's total in the month and its share of the month's expenses, largest first.
 */
public class FragmentReportByCategory extends FragmentMonth {

    public FragmentReportByCategory() {
        super("report_category_month_number", null);
    }

    @Override
    protected List<String> getRows(int month, int year) {
        List<String[]> totals = getMovements("category, TOTAL(amount)",
                "AND sign = '-' GROUP BY category ORDER BY 2 DESC", month, year);
        double expenses = 0;
        // The shares add up to 100: with 300 and 100 spent, expenses is 400 and the rows show 75
        // and 25. With no rows, the loop below never divides.
        for (String[] row : totals) expenses += Double.parseDouble(row[1]);
        List<String> rows = new ArrayList<>();
        for (String[] row : totals) {
            double amount = Double.parseDouble(row[1]);
            rows.add(getString(R.string.report_category_row, row[0], functions.getAmountFormatted(amount),
                    functions.getAmountFormatted(amount * 100 / expenses)));
        }
        return rows;
    }
}
