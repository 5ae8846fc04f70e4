/*
 * Builds the accounts screen in one pass. For each account it asks the database for that account's
 * incomes and expenses, turns the difference into a list row with the account's icon, and adds it
 * to a running total shown below the list. Nothing is kept between calls, so the screen is only as
 * current as the last time its view was created.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.utils.Functions;

/**
 * Each account with its icon and balance (its incomes less its expenses), and the total of all.
 */
public class FragmentAccounts extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accounts, container, false);
        Context context = requireContext();
        Functions functions = new Functions(context);
        Database database = new Database(context);
        List<Map<String, Object>> rows = new ArrayList<>();
        double total = 0;
        // totals holds incomes at 0 and expenses at 1. With 500 in and 120 out, the row reads
        // "account: 380" and 380 is added to total.
        for (ModelAccounts model : database.getListRowAccounts(false, false)) {
            double[] totals = database.getIncomesExpenses(Collections.singletonList(model.getAccount()));
            total += totals[0] - totals[1];
            Map<String, Object> row = new HashMap<>();
            row.put("icon", database.getAccountIcon(model.getAccount()));
            row.put("text", model.getAccount() + ": " + functions.getAmountFormatted(totals[0] - totals[1]));
            rows.add(row);
        }
        ListView listView = view.findViewById(R.id.listView);
        // The map keys must match the from array: "icon" binds to the platform item's image view
        // and "text" to its text view.
        listView.setAdapter(new SimpleAdapter(context, rows, android.R.layout.activity_list_item,
                new String[]{"icon", "text"}, new int[]{android.R.id.icon, android.R.id.text1}));
        TextView textTotal = view.findViewById(R.id.textTotal);
        textTotal.setText(getString(R.string.records_total) + ": " + functions.getAmountFormatted(total));
        return view;
    }
}
