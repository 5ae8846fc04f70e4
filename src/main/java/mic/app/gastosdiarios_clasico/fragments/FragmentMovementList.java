/*
 * Lists one text line per movement of the month. Month and year are read from their own
 * preferences, so this screen keeps its own position.
 */
package mic.app.gastosdiarios_clasico.fragments;

import java.util.ArrayList;
import java.util.List;

/**
 * The selected accounts' movements of the listed month and year, newest first.
 */
public class FragmentMovementList extends FragmentMonth {

    public FragmentMovementList() {
        super("list_month_number", "list_year_number");
    }

    @Override
    protected List<String> getRows(int month, int year) {
        List<String> rows = new ArrayList<>();
        // IFNULL turns a missing detail into an empty string, so the row does not show "null".
        for (String[] row : getMovements("date, category, IFNULL(detail, ''), sign, amount",
                "ORDER BY date_idx DESC", month, year)) {
            rows.add(row[0] + "  " + row[1] + "  " + row[2] + "  " + row[3]
                    + functions.getAmountFormatted(Double.parseDouble(row[4])));
        }
        return rows;
    }
}
