package mic.app.gastosdiarios_clasico.activities;

import androidx.fragment.app.FragmentActivity;

public class ActivityLicenseRegister extends FragmentActivity {
}
