package mic.app.gastosdiarios_clasico.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.text.DateFormatSymbols;
import java.util.Collections;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Functions;

/**
 * A month screen: previous and next buttons, the month's name and a list of text rows built from
 * the selected accounts' movements of that month. The month is stored under monthKey and the year
 * under yearKey; with no yearKey the year is the current one and the month wraps within it.
 */
public abstract class FragmentMonth extends Fragment {
    private final String monthKey;
    private final String yearKey;
    protected Functions functions;
    protected Database database;
    private SharedPreferences preferences;
    private TextView textMonth;
    private ListView listView;

    protected FragmentMonth(String monthKey, String yearKey) {
        this.monthKey = monthKey;
        this.yearKey = yearKey;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_month, container, false);
        functions = new Functions(requireContext());
        database = new Database(requireContext());
        preferences = functions.getSharedPreferences();
        textMonth = view.findViewById(R.id.textMonth);
        listView = view.findViewById(R.id.listView);
        view.findViewById(R.id.buttonPrevious).setOnClickListener(v -> move(-1));
        view.findViewById(R.id.buttonNext).setOnClickListener(v -> move(1));
        show();
        return view;
    }

    /**
     * The list's rows for that month.
     */
    protected abstract List<String> getRows(int month, int year);

    private int getMonth() {
        return preferences.getInt(monthKey, functions.getMonthInteger(functions.getDate()));
    }

    private int getYear() {
        int year = functions.getYearInteger(functions.getDate());
        return yearKey == null ? year : preferences.getInt(yearKey, year);
    }

    private void move(int step) {
        int[] next = functions.addMonth(getMonth(), getYear(), step);
        SharedPreferences.Editor editor = preferences.edit().putInt(monthKey, next[0]);
        if (yearKey != null) editor.putInt(yearKey, next[1]);
        editor.apply();
        show();
    }

    private void show() {
        int month = getMonth();
        int year = getYear();
        textMonth.setText(new DateFormatSymbols().getMonths()[month - 1] + " " + year);
        listView.setAdapter(new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_list_item_1, getRows(month, year)));
    }

    /**
     * "SELECT columns" of that month's movements of the selected accounts, then end (GROUP BY,
     * ORDER BY...).
     */
    protected List<String[]> getMovements(String columns, String end, int month, int year) {
        List<String> args = database.getListSelectedAccounts();
        String marks = String.join(",", Collections.nCopies(args.size(), "?"));
        args.add(String.valueOf(month));
        args.add(String.valueOf(year));
        return database.getRows("SELECT " + columns + " FROM table_movements WHERE account IN ("
                + marks + ") AND month = ? AND year = ? " + end, args.toArray(new String[0]));
    }
}
