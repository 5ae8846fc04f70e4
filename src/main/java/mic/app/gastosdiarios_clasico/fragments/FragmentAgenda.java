/*
 * Lists the agenda as Database.getAgenda returns it for the fixed argument shown. It builds a
 * two-line row for each cursor row and puts them in a ListView created in code rather than from an
 * inflated layout. The cursor is closed by try-with-resources before the adapter is built, which
 * works because the rows are copied into maps first.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Functions;

/**
 * The agenda's records by date: date and category, then detail and signed amount.
 */
public class FragmentAgenda extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        Functions functions = new Functions(context);
        List<Map<String, String>> rows = new ArrayList<>();
        try (Cursor cursor = new Database(context).getAgenda("99999999")) {
            while (cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                row.put("1", cursor.getString(5) + "  " + cursor.getString(2));
                // Column 4 is placed directly before the formatted value of column 3, so the two
                // read as one signed amount.
                row.put("2", cursor.getString(6) + "  " + cursor.getString(4)
                        + functions.getAmountFormatted(cursor.getDouble(3)));
                rows.add(row);
            }
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new SimpleAdapter(context, rows, android.R.layout.simple_list_item_2,
                new String[]{"1", "2"}, new int[]{android.R.id.text1, android.R.id.text2}));
        return listView;
    }
}
