package mic.app.gastosdiarios_clasico.files;

import android.content.Context;

public class FileManager {

    public FileManager(Context context) {
    }

    public void moveToAuthorizedFolders() {
    }

    public void cleanFolderBackups() {
    }

    public void cleanFolderTemporary() {
    }
}
