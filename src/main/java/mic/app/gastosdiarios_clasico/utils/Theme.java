/*
 * Reads the theme colour name from shared preferences once at construction and keeps it in the
 * public color field; setNewTheme changes the field and stores the new name. The set* methods find
 * a view under the given root and paint it. Toolbar parts and buttons get the colour's background
 * with header text, while plain text views and spinners always get dark text.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;

/**
 * The stored theme colour and the views that take it. Light colours get dark header text.
 */
public class Theme {
    public static final String[] COLORS = {"blue", "green", "purple", "orange"};
    /**
     * Parallel to COLORS: index i there selects index i here, so both arrays must keep the same
     * order and length.
     */
    private static final int[] BACKGROUNDS = {R.color.theme_blue, R.color.theme_green,
            R.color.theme_purple, R.color.theme_orange};
    private static final int TEXT_DARK = Color.rgb(33, 33, 33);

    private final SharedPreferences preferences;
    private final View root;
    public String color;

    public Theme(Context context, View root) {
        this.root = root;
        preferences = new Functions(context).getSharedPreferences();
        // When no colour is stored yet, the first entry, blue, is used.
        color = preferences.getString("theme_color", COLORS[0]);
    }

    public void setNewTheme(String color) {
        this.color = color;
        preferences.edit().putString("theme_color", color).apply();
    }

    private int getIndex() {
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i].equals(color)) return i;
        }
        // An unknown stored name falls back to index 0, so the toolbar turns blue instead of
        // failing.
        return 0;
    }

    public int getHeaderTextColor() {
        // Only orange gets the dark text; every other name, including unknown ones, gets white.
        return color.equals("orange") ? TEXT_DARK : Color.WHITE;
    }

    public int getToolBarBackground() {
        return BACKGROUNDS[getIndex()];
    }

    public int getImageToolBar() {
        return R.drawable.toolbar_back;
    }

    public int getBackgroundResource() {
        return R.color.background_light;
    }

    public TextView setToolbarTitle(int id) {
        TextView title = root.findViewById(id);
        title.setTextColor(getHeaderTextColor());
        title.setBackgroundResource(getToolBarBackground());
        return title;
    }

    public ImageView setToolbarImage(int id) {
        ImageView image = root.findViewById(id);
        image.setBackgroundResource(getToolBarBackground());
        return image;
    }

    public TextView setTextView(int id) {
        TextView text = root.findViewById(id);
        text.setTextColor(TEXT_DARK);
        return text;
    }

    public Button setButton(int id) {
        Button button = root.findViewById(id);
        button.setBackgroundResource(getToolBarBackground());
        button.setTextColor(getHeaderTextColor());
        return button;
    }

    public Button setSpinner(int id) {
        Button spinner = root.findViewById(id);
        spinner.setTextColor(TEXT_DARK);
        return spinner;
    }
}
