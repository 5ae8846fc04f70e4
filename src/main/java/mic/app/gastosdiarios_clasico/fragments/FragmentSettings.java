package mic.app.gastosdiarios_clasico.fragments;

import androidx.fragment.app.Fragment;

public class FragmentSettings extends Fragment {

    public interface OnChangeThemeListener {
        void update(String currentColor);
    }

    public interface OnChangeIconListener {
        void updateIcon();
    }
}
