package mic.app.gastosdiarios_clasico.fragments;

import androidx.fragment.app.Fragment;

public class FragmentAddRecord extends Fragment {

    public interface OnChangeBalanceListener {
        void updateBalance();
    }
}
