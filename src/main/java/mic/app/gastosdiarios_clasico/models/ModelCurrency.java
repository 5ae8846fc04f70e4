/*
 * Wraps a single currency ISO code, set once at construction and only read afterwards.
 */
package mic.app.gastosdiarios_clasico.models;

public class ModelCurrency {
    private final String isoCode;

    public ModelCurrency(String isoCode) {
        this.isoCode = isoCode;
    }

    public String getIsoCode() {
        return isoCode;
    }
}
