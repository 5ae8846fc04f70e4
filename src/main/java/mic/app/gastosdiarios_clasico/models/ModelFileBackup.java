/*
 * Carries one backup file name, fixed at construction and only read afterwards.
 */
package mic.app.gastosdiarios_clasico.models;

public class ModelFileBackup {
    private final String fileName;

    public ModelFileBackup(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
