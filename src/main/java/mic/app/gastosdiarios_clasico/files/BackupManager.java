package mic.app.gastosdiarios_clasico.files;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.models.ModelFileBackup;

public class BackupManager {

    public BackupManager(Context context) {
    }

    public void createAutomaticBackup() {
    }

    public List<ModelFileBackup> createListBackups(boolean ascending) {
        return new ArrayList<>();
    }

    public boolean restoreBackup(String fileName) {
        return false;
    }
}
