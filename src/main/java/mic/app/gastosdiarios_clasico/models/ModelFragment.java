/*
 * Pairs an int title with a string tag, both fixed at construction and read back through getters.
 */
package mic.app.gastosdiarios_clasico.models;

public class ModelFragment {
    private final int title;
    private final String tag;

    public ModelFragment(int title, String tag) {
        this.title = title;
        this.tag = tag;
    }

    public int getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }
}
