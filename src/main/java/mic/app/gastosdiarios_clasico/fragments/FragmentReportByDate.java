/*
 * Groups the month's movements by day and totals incomes and expenses for each day, keeping
 * running sums for a closing row. The year is always the current one.
 */
package mic.app.gastosdiarios_clasico.fragments;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;

/**
 * Incomes, expenses and balance of each day with movements in the month, then the month's totals.
 */
public class FragmentReportByDate extends FragmentMonth {

    public FragmentReportByDate() {
        super("report_date_month_number", null);
    }

    @Override
    protected List<String> getRows(int month, int year) {
        List<String> rows = new ArrayList<>();
        double incomes = 0;
        double expenses = 0;
        // TOTAL gives 0.0 rather than NULL for a day with no incomes or no expenses, so both
        // columns always parse as numbers.
        for (String[] row : getMovements("date, TOTAL(CASE WHEN sign = '+' THEN amount END),"
                + " TOTAL(CASE WHEN sign = '-' THEN amount END)", "GROUP BY day ORDER BY day", month, year)) {
            double income = Double.parseDouble(row[1]);
            double expense = Double.parseDouble(row[2]);
            incomes += income;
            expenses += expense;
            rows.add(getRow(row[0], income, expense));
        }
        // The total row is added only when some day had movements, so an empty month shows an
        // empty list.
        if (!rows.isEmpty()) rows.add(getRow(getString(R.string.total), incomes, expenses));
        return rows;
    }

    private String getRow(String label, double incomes, double expenses) {
        return getString(R.string.report_date_row, label, functions.getAmountFormatted(incomes),
                functions.getAmountFormatted(expenses), functions.getAmountFormatted(incomes - expenses));
    }
}
