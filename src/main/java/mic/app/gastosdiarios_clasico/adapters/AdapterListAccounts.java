/*
 * Shows each ModelAccounts as a checkable row with the account's icon on its left and its
 * selection as the check mark. The icon name is resolved through ActivityMain's static icon
 * factory, so that factory must exist before any row is drawn.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;

import java.util.List;

import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;

/**
 * An account per row: its icon, its name and whether it is selected. Tablets get larger text.
 */
public class AdapterListAccounts extends ArrayAdapter<ModelAccounts> {
    private final boolean isTablet;

    public AdapterListAccounts(Context context, boolean isTablet, List<ModelAccounts> items) {
        super(context, android.R.layout.simple_list_item_multiple_choice, items);
        this.isTablet = isTablet;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        ModelAccounts account = getItem(position);
        // The root of simple_list_item_multiple_choice is itself a CheckedTextView, so the whole
        // row is cast rather than a child looked up.
        CheckedTextView text = (CheckedTextView) view;
        text.setText(account.getAccount());
        text.setChecked(account.isSelected());
        text.setCompoundDrawablesWithIntrinsicBounds(ActivityMain.iconFactory.getIcon(account.getIcon()), 0, 0, 0);
        // The size is in sp. isTablet is fixed for the adapter's lifetime, so a recycled row never
        // needs its size reset.
        if (isTablet) text.setTextSize(22);
        return view;
    }
}
