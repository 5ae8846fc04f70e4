package mic.app.gastosdiarios_clasico.files;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Arrays;

import mic.app.gastosdiarios_clasico.R;

/**
 * The app's own folders: backups, whose file names sort by time, and temporary files.
 */
public class FileManager {
    private static final int KEPT_BACKUPS = 10;
    private final Context context;

    public FileManager(Context context) {
        this.context = context;
    }

    public static File getFolderBackups(Context context) {
        return context.getExternalFilesDir("backups");
    }

    public static File getFolderTemporary(Context context) {
        return context.getExternalFilesDir("temporary");
    }

    /**
     * The backup files (the names that BackupManager writes), oldest first.
     */
    public static File[] listBackups(Context context) {
        File[] files = getFolderBackups(context).listFiles((folder, name) ->
                name.startsWith("backup_") && name.endsWith(".db"));
        Arrays.sort(files);
        return files;
    }

    /**
     * Copies source over target; false when a file cannot be opened or the copy fails.
     */
    public static boolean copy(File source, File target) {
        try (FileChannel in = new FileInputStream(source).getChannel();
             FileChannel out = new FileOutputStream(target).getChannel()) {
            in.transferTo(0, in.size(), out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Moves the files of the old public folder into the backups folder, then removes that folder.
     */
    public void moveToAuthorizedFolders() {
        File old = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_folder_old));
        File[] files = old.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (copy(file, new File(getFolderBackups(context), file.getName()))) file.delete();
        }
        old.delete();
    }

    /**
     * Deletes the oldest backups beyond the kept number.
     */
    public void cleanFolderBackups() {
        File[] files = listBackups(context);
        for (int i = 0; i < files.length - KEPT_BACKUPS; i++) files[i].delete();
    }

    public void cleanFolderTemporary() {
        for (File file : getFolderTemporary(context).listFiles()) file.delete();
    }
}
