// Non-cancelable progress dialog shown while the server or Google sign-in is working.
package mic.app.gastosdiarios_clasico.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import mic.app.gastosdiarios_clasico.R;

/**
 * Created only through the factory methods, which put the text in the arguments so it survives the
 * fragment being recreated.
 */
public class DialogLoading extends DialogFragment {
    private static final String MESSAGE = "message";

    public static DialogLoading initServer(Context context, String email, int messageRes) {
        String message = context.getString(messageRes);
        // A null or empty email shows the message alone; otherwise the email goes on a second
        // line.
        if (email != null && !email.isEmpty()) {
            message += "\n" + email;
        }
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        DialogLoading dialog = new DialogLoading();
        dialog.setArguments(args);
        // Back presses and outside taps cannot close it, so the caller must dismiss it when the
        // work ends.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * The same dialog with the fixed text used for Google sign-in.
     */
    public static DialogLoading initGoogle(Context context, String email) {
        return initServer(context, email, R.string.message_progress_07);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(requireContext());
        dialog.setMessage(requireArguments().getString(MESSAGE));
        return dialog;
    }
}
