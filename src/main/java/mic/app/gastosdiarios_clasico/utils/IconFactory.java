package mic.app.gastosdiarios_clasico.utils;

import java.util.HashMap;
import java.util.Map;

import mic.app.gastosdiarios_clasico.R;

/**
 * Maps an account's stored icon name to its drawable; an unknown name gets the cards icon.
 */
public class IconFactory {
    private final Map<String, Integer> icons = new HashMap<>();

    public IconFactory() {
        icons.put("acc_cash", R.drawable.acc_cash);
        icons.put("acc_cards", R.drawable.acc_cards);
    }

    public int getIcon(String name) {
        Integer icon = icons.get(name);
        return icon == null ? R.drawable.acc_cards : icon;
    }
}
