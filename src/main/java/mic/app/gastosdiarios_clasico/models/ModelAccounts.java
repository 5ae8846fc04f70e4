/*
 * Holds one account row for a selection list: the account name and icon name are fixed at
 * construction, while the selected flag can be flipped later through setSelected.
 */
package mic.app.gastosdiarios_clasico.models;

public class ModelAccounts {
    private final String account;
    private final String icon;
    private boolean selected;

    public ModelAccounts(String account, String icon, boolean selected) {
        this.account = account;
        this.icon = icon;
        this.selected = selected;
    }

    public String getAccount() {
        return account;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
