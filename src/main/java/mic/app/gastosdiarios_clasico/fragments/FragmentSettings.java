/*
 * Each settings button opens a list dialog built from a string array. The chosen position is
 * mapped to a colour in Theme.COLORS or to a language code in LANGUAGES, so those arrays must keep
 * the same order as the resources. A colour is handed to the activity's two listeners, while a
 * language is stored, applied through Lingver, and the activity is then recreated. The sample data
 * button starts FillDatabase on the activity.
 */
package mic.app.gastosdiarios_clasico.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.yariksoffice.lingver.Lingver;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.FillDatabase;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Functions;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Settings: the theme colour, the language and the sample data. The host activity must implement
 * OnChangeThemeListener and OnChangeIconListener, since onAttach casts it to both.
 */
public class FragmentSettings extends Fragment {
    /**
     * Stored under "application_language" in the order of R.array.languages; "" follows the system.
     */
    private static final String[] LANGUAGES = {"", "en", "es"};
    private Activity activity;
    /**
     * The last dialog built. The click handlers dismiss this one, so only one list dialog is
     * expected to be open at a time.
     */
    private Dialog dialog;
    private OnChangeThemeListener listenerTheme;
    private OnChangeIconListener listenerIcon;

    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_settings, container, false);
        view.findViewById(R.id.buttonTheme).setOnClickListener(v ->
                showDialogList(R.array.theme_colors, this::onColorClick));
        view.findViewById(R.id.buttonLanguage).setOnClickListener(v ->
                showDialogList(R.array.languages, this::onLanguageClick));
        // activity is set in onAttach, which the fragment lifecycle runs before onCreateView.
        view.findViewById(R.id.buttonSampleData).setOnClickListener(v ->
                new FillDatabase(activity).executeOnBackground());
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        listenerTheme = (OnChangeThemeListener) activity;
        listenerIcon = (OnChangeIconListener) activity;
    }

    /**
     * A list dialog of the array's items; a pick goes to the listener.
     */
    private void showDialogList(int array, AdapterView.OnItemClickListener listener) {
        CustomDialog customDialog = new CustomDialog(activity);
        dialog = customDialog.buildDialog(R.layout.dialog_listview, true);
        ListView listView = customDialog.setListViewDialog(R.id.listView);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                getResources().getStringArray(array)));
        listView.setOnItemClickListener(listener);
    }

    /**
     * R.array.theme_colors follows Theme.COLORS; the activity stores the colour and repaints the
     * toolbar.
     */
    private void onColorClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        // The theme listener gets the colour first, then the icon listener is told to refresh.
        listenerTheme.update(Theme.COLORS[position]);
        listenerIcon.updateIcon();
    }

    private void onLanguageClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.dismiss();
        // Position 0, the first item of R.array.languages, maps to "" and follows the system
        // locale.
        String language = LANGUAGES[position];
        // The choice is saved to preferences before the locale is changed.
        new Functions(activity).getSharedPreferences().edit()
                .putString("application_language", language).apply();
        if (language.isEmpty()) {
            Lingver.getInstance().setFollowSystemLocale(activity);
        } else {
            Lingver.getInstance().setLocale(activity, language);
        }
        // Recreating the activity reloads its resources in the new locale, and this fragment is
        // rebuilt with it.
        activity.recreate();
    }

    public interface OnChangeThemeListener {
        void update(String currentColor);
    }

    public interface OnChangeIconListener {
        void updateIcon();
    }
}
