/*
 * Groups the movements by account, category, amount and sign, keeps the groups with two or more
 * rows, and shows each with its count. The query result is kept in records, in the same order as
 * the list rows, so a tap's position picks the same group. Confirming writes a copy dated today
 * with an empty detail and runs the query again, so the counts and order refresh.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;

/**
 * The (account, category, amount, sign) combinations written at least twice, most repeated first.
 * Tapping one writes it again dated today, once confirmed.
 */
public class FragmentFrequentRecords extends Fragment {
    private Functions functions;
    private Database database;
    private ListView listView;
    /**
     * Replaced on every show. The click listener reads it at tap time, so it always matches the
     * adapter that was set with it.
     */
    private List<String[]> records;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_listview, container, false);
        functions = new Functions(requireContext());
        database = new Database(requireContext());
        listView = view.findViewById(R.id.listView);
        listView.setOnItemClickListener((parent, item, position, id) ->
                showDialogConfirm(records.get(position)));
        show();
        return view;
    }

    private void show() {
        records = database.getRows("SELECT account, category, amount, sign, COUNT(*) FROM table_movements"
                + " GROUP BY account, category, amount, sign HAVING COUNT(*) >= 2 ORDER BY 5 DESC");
        List<String> rows = new ArrayList<>();
        for (String[] record : records) {
            rows.add(getString(R.string.frequent_row, getText(record), record[4]));
        }
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, rows));
    }

    private String getText(String[] record) {
        // The amount comes back as text and is parsed before formatting. record[3], the sign, is
        // written right before it.
        return record[0] + "  " + record[1] + "  " + record[3]
                + functions.getAmountFormatted(Double.parseDouble(record[2]));
    }

    private void showDialogConfirm(String[] record) {
        CustomDialog customDialog = new CustomDialog(requireContext());
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm, true);
        customDialog.setTextDialog(R.id.textBody)
                .setText(getString(R.string.message_write_again, getText(record)));
        customDialog.setButtonDialog(R.id.buttonCancel).setOnClickListener(v -> dialog.dismiss());
        customDialog.setButtonDialog(R.id.buttonOk).setOnClickListener(v -> {
            // The new movement repeats the group's values, so it joins that group and raises its
            // count by one.
            database.writeMovement(record[0], record[1], Double.parseDouble(record[2]), record[3],
                    functions.getDate(), "");
            functions.toast(R.string.message_toast_01);
            dialog.dismiss();
            show();
        });
    }
}
