/*
 * Reads the form, checks it and writes one record, then resets the form for the next entry. The
 * sign is fixed when the view is created, from the "edit_fragment" preference, so the same screen
 * serves both incomes and expenses. The category picker asks the database for the categories of
 * whatever account the account button shows, which is why the two pickers are coupled. The host
 * activity is cast to OnChangeBalanceListener on attach, and it is told to refresh only on a
 * tablet in landscape.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Adds an income ("edit_fragment" 0) or an expense (1) to an account. A date after today goes to
 * the agenda, which the scheduler writes as a movement when the date comes.
 */
public class FragmentAddRecord extends Fragment {
    private Functions functions;
    private CustomDialog customDialog;
    private Database database;
    /**
     * Set in onAttach. A host that does not implement the interface fails there with a
     * ClassCastException.
     */
    private OnChangeBalanceListener listener;
    private EditText editAmount;
    private EditText editDetail;
    private Button spinnerCategory;
    private Button spinnerAccount;
    private Button buttonDate;
    private String sign;

    public interface OnChangeBalanceListener {
        void updateBalance();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (OnChangeBalanceListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_record, container, false);
        Context context = requireContext();
        functions = new Functions(context);
        customDialog = new CustomDialog(context);
        database = new Database(context);
        // Any stored value other than 0 gives an expense.
        sign = functions.getSharedPreferences().getInt("edit_fragment", 0) == 0 ? "+" : "-";
        editAmount = view.findViewById(R.id.editAmount);
        editDetail = view.findViewById(R.id.editDetail);
        spinnerCategory = view.findViewById(R.id.spinnerCategory);
        spinnerAccount = view.findViewById(R.id.spinnerAccount);
        buttonDate = view.findViewById(R.id.buttonDate);
        spinnerCategory.setOnClickListener(v -> showList(spinnerCategory,
                database.getListCategories(spinnerAccount.getText().toString(), sign)));
        spinnerAccount.setOnClickListener(v -> showList(spinnerAccount,
                database.getList("SELECT account FROM table_accounts ORDER BY _id")));
        buttonDate.setOnClickListener(v -> showDatePicker());
        new Theme(context, view).setButton(R.id.buttonSave).setOnClickListener(v -> save());
        // Fills in the form's defaults only after all fields are bound, since clear uses each of
        // them.
        clear();
        return view;
    }

    private void clear() {
        editAmount.setText("");
        editDetail.setText("");
        spinnerCategory.setText(R.string.spinner_text);
        // The account goes back to the default account rather than staying at the last one picked.
        spinnerAccount.setText(functions.getDefaultAccount(database));
        buttonDate.setText(functions.getDate());
    }

    /**
     * Picking an account clears the category, since each account has its own.
     */
    private void showList(Button button, List<String> items) {
        Dialog dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((parent, v, position, id) -> {
            if (button == spinnerAccount) spinnerCategory.setText(R.string.spinner_text);
            button.setText(items.get(position));
            dialog.dismiss();
        });
    }

    private void showDatePicker() {
        // The picker opens at the date the button shows, so a second pick starts from the first
        // one.
        Calendar calendar = functions.getCalendar(buttonDate.getText().toString());
        // DatePickerDialog months are zero-based, hence month + 1 when writing and the raw
        // Calendar.MONTH when opening. Day 5 of month index 2 is written as 05/03 with a
        // four-digit year.
        new DatePickerDialog(requireContext(), (picker, year, month, day) -> buttonDate.setText(
                String.format(Locale.US, "%02d/%02d/%04d", day, month + 1, year)),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void save() {
        double amount = functions.getAmount(editAmount.getText().toString());
        String category = spinnerCategory.getText().toString();
        // An amount of zero or less, or the placeholder text still on the category button, stops
        // the save with a warning.
        if (amount <= 0 || category.equals(getString(R.string.spinner_text))) {
            customDialog.showDialog(R.string.records_missing, "", R.layout.dialog_attention);
            return;
        }
        String account = spinnerAccount.getText().toString();
        String date = buttonDate.getText().toString();
        String detail = editDetail.getText().toString();
        // Dates are compared through their getDateIdx strings. Only a date that sorts after
        // today's goes to the agenda, so a record dated today becomes a movement.
        if (functions.getDateIdx(date).compareTo(functions.getDateIdx(functions.getDate())) > 0) {
            database.writeAgenda(account, category, amount, sign, date, detail);
        } else {
            database.writeMovement(account, category, amount, sign, date, detail);
        }
        functions.toast(R.string.message_toast_01);
        clear();
        // On a phone home rebuilds its balance when it is shown again.
        if (functions.isTabletLandscape()) listener.updateBalance();
    }
}
