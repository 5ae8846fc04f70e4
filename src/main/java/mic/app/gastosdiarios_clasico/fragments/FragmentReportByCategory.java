package mic.app.gastosdiarios_clasico.fragments;

import androidx.fragment.app.Fragment;

public class FragmentReportByCategory extends Fragment {
}
