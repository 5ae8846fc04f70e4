package mic.app.gastosdiarios_clasico.files;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.models.ModelFileBackup;
import mic.app.gastosdiarios_clasico.utils.Functions;

/**
 * Copies of the database file in the backups folder: made at start once a week and once a month,
 * listed by time, and restored over the database.
 */
public class BackupManager {
    private final Context context;
    private final Functions functions;
    private final SharedPreferences preferences;

    public BackupManager(Context context) {
        this.context = context;
        functions = new Functions(context);
        preferences = functions.getSharedPreferences();
    }

    /**
     * Backs the database up when this week or this month differs from the stored one, then stores
     * both.
     */
    public void createAutomaticBackup() {
        String date = functions.getDate();
        int week = functions.getWeekInteger(date);
        int month = functions.getMonthInteger(date);
        if (week != preferences.getInt("automatic_backup_weekly", 0)
                || month != preferences.getInt("automatic_backup_monthly", 0)) {
            String name = new SimpleDateFormat("'backup_'yyyyMMdd_HHmmss'.db'", Locale.US).format(new Date());
            checkpoint();
            FileManager.copy(context.getDatabasePath(Database.NAME),
                    new File(FileManager.getFolderBackups(context), name));
            preferences.edit().putInt("automatic_backup_weekly", week)
                    .putInt("automatic_backup_monthly", month).apply();
        }
    }

    /**
     * The backups by name, which sorts by time; not ascending puts the newest first.
     */
    public List<ModelFileBackup> createListBackups(boolean ascending) {
        List<ModelFileBackup> list = new ArrayList<>();
        for (File file : FileManager.listBackups(context)) {
            list.add(ascending ? list.size() : 0, new ModelFileBackup(file.getName()));
        }
        return list;
    }

    /**
     * Copies the backup over the database file; false when it is missing or the copy fails.
     */
    public boolean restoreBackup(String fileName) {
        checkpoint();
        return FileManager.copy(new File(FileManager.getFolderBackups(context), fileName),
                context.getDatabasePath(Database.NAME));
    }

    /**
     * Moves what the write-ahead log holds into the database file, so the file alone has all the
     * data, and closes this connection.
     */
    private void checkpoint() {
        Database database = new Database(context);
        DatabaseUtils.stringForQuery(database.getWritableDatabase(), "PRAGMA wal_checkpoint(TRUNCATE)", null);
        database.close();
    }
}
