/*
 * Keeps the most recently built dialog in a field, so every set* lookup searches only that dialog.
 * A dialog must be built before any lookup, and building another one redirects all later lookups
 * to it. showDialog and showDialogAbout each build, fill and wire an OK button that dismisses
 * their own dialog.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import mic.app.gastosdiarios_clasico.R;

/**
 * Builds the app's dialogs from their layouts; the set* methods find views in the current one.
 */
public class CustomDialog {
    private final Context context;
    /**
     * Replaced on every buildDialog call and null until the first one.
     */
    private Dialog dialog;

    public CustomDialog(Context context) {
        this.context = context;
    }

    /**
     * The dialog is already showing on return, so callers fill its views while it is visible; with
     * cancelable false the Back key does not close it.
     */
    public Dialog buildDialog(int layout, boolean cancelable) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    public TextView setTextDialog(int id) {
        return dialog.findViewById(id);
    }

    public Button setButtonDialog(int id) {
        return dialog.findViewById(id);
    }

    /**
     * The found view is returned as a Button, so the id must name a Button or a subclass of it, or
     * the cast fails.
     */
    public Button setSpinnerDialog(int id) {
        return dialog.findViewById(id);
    }

    public ListView setListViewDialog(int id) {
        return dialog.findViewById(id);
    }

    public CheckBox setCheckBoxDialog(int id) {
        return dialog.findViewById(id);
    }

    /**
     * A title, a message and OK, which closes it.
     */
    public void showDialog(int title, String message, int layout) {
        // The local reference lets the OK listener dismiss this dialog even after a later
        // buildDialog call replaces the field.
        Dialog current = buildDialog(layout, true);
        setTextDialog(R.id.textTitle).setText(title);
        setTextDialog(R.id.textBody).setText(message);
        setButtonDialog(R.id.buttonOk).setOnClickListener(v -> current.dismiss());
    }

    public void showDialogLicenseRequired() {
        showDialog(R.string.message_license_required, "", R.layout.dialog_attention);
    }

    public void showDialogAbout() {
        Dialog current = buildDialog(R.layout.dialog_information, true);
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the line shows the version label followed by an empty
            // version.
            version = "";
        }
        setTextDialog(R.id.textLine1).setText(R.string.app_name);
        setTextDialog(R.id.textLine2).setText(context.getString(R.string.version) + " " + version);
        setButtonDialog(R.id.buttonOk).setOnClickListener(v -> current.dismiss());
    }
}
