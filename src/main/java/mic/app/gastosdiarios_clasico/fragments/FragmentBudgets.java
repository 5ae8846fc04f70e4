/*
 * For every selected account it reads that account's rows of table_budgets and asks the database
 * how much was spent on each category in its period. It then shows the budget, the amount spent,
 * and what remains or was overspent. The add dialog writes a budget for the default account's
 * checked expense category and then rebuilds the whole list with showBudgets, which is the only
 * place the list is refreshed.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * The budgets of the selected accounts with what was spent in the current period and what remains;
 * the add button writes a monthly budget for the selected account.
 */
public class FragmentBudgets extends Fragment {
    /**
     * Index used as the period of new budgets. showBudgets shows it as the item at this index of
     * R.array.records_periods.
     */
    private static final int PERIOD_MONTH = 3;
    private Functions functions;
    private CustomDialog customDialog;
    private Database database;
    private ListView listView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_budgets, container, false);
        Context context = requireContext();
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        database = new Database(context);
        listView = view.findViewById(R.id.listView);
        new Theme(context, view).setButton(R.id.buttonAdd).setOnClickListener(v -> showDialogAdd());
        showBudgets();
        return view;
    }

    private void showBudgets() {
        List<String> periods = functions.getListFromResource(R.array.records_periods);
        List<Map<String, String>> rows = new ArrayList<>();
        // One query per selected account, so budgets of accounts that are not selected are never
        // shown.
        for (String account : database.getListSelectedAccounts()) {
            try (Cursor cursor = database.getReadableDatabase().rawQuery("SELECT category, period, budget"
                    + " FROM table_budgets WHERE account = ? ORDER BY _id", new String[]{account})) {
                while (cursor.moveToNext()) {
                    double spent = database.getBudgetSpent(account, cursor.getString(0), cursor.getInt(1));
                    // rest = budget - spent. A budget of 200 with 250 spent gives -50, shown as
                    // overspent 50 through Math.abs. With 150 spent it shows remaining 50.
                    double rest = cursor.getDouble(2) - spent;
                    Map<String, String> row = new HashMap<>();
                    // The stored period is used as an index into the periods array, so it must
                    // stay within that array's length.
                    row.put("1", cursor.getString(0) + " - " + periods.get(cursor.getInt(1)));
                    row.put("2", getString(R.string.records_budget_line,
                            functions.getAmountFormatted(cursor.getDouble(2)), functions.getAmountFormatted(spent),
                            getString(rest < 0 ? R.string.records_overspent : R.string.records_remaining),
                            functions.getAmountFormatted(Math.abs(rest))));
                    rows.add(row);
                }
            }
        }
        listView.setAdapter(new SimpleAdapter(requireContext(), rows, android.R.layout.simple_list_item_2,
                new String[]{"1", "2"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    /**
     * The account's expense categories, the first one checked, and the amount.
     */
    private void showDialogAdd() {
        // The budget always goes to the default account, not to an account the user picks.
        String account = functions.getDefaultAccount(database);
        List<String> categories = database.getListCategories(account, "-");
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_add_budget, true);
        ListView listCategories = customDialog.setListViewDialog(R.id.listView);
        EditText editAmount = dialog.findViewById(R.id.editAmount);
        listCategories.setAdapter(new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_list_item_single_choice, categories));
        // Checking the first item gives the save a category even when the user taps none.
        listCategories.setItemChecked(0, true);
        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(v -> {
            double amount = functions.getAmount(editAmount.getText().toString());
            // An amount of zero or less keeps the dialog open and shows a warning.
            if (amount <= 0) {
                customDialog.showDialog(R.string.records_enter_amount, "", R.layout.dialog_attention);
                return;
            }
            database.writeBudget(0, account, categories.get(listCategories.getCheckedItemPosition()),
                    PERIOD_MONTH, 0, amount, "", "", false);
            dialog.dismiss();
            // Rebuilds the list so the new budget appears with its spent amount.
            showBudgets();
        });
    }
}
