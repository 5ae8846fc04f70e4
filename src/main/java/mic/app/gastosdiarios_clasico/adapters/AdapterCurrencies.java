/*
 * Fills a two-line row for each ModelCurrency: the first line shows its ISO code and the second
 * the name java.util.Currency gives for that code in the default locale. A recycled row is reused,
 * and a row is inflated only when none is passed in.
 */
package mic.app.gastosdiarios_clasico.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.Currency;
import java.util.List;

import mic.app.gastosdiarios_clasico.models.ModelCurrency;

/**
 * A currency per row: its ISO code and its name.
 */
public class AdapterCurrencies extends ArrayAdapter<ModelCurrency> {

    public AdapterCurrencies(Context context, List<ModelCurrency> items) {
        super(context, android.R.layout.simple_list_item_2, items);
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        String code = getItem(position).getIsoCode();
        ((TextView) view.findViewById(android.R.id.text1)).setText(code);
        ((TextView) view.findViewById(android.R.id.text2)).setText(Currency.getInstance(code).getDisplayName());
        return view;
    }
}
