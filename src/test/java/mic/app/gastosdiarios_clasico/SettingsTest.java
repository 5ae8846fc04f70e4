/*
 * Drives ActivityMain under Robolectric through its settings and start-up paths, then checks the
 * effects off the screen: stored preferences, rendered text, rows in the movements table and files
 * in the backup and temporary folders. Most tests start the activity with Run.start and act
 * through pick or fill. They then use restart to show that a setting or file survives in a fresh
 * activity built from stored state. JUnit builds a new instance for each test method, so the
 * fields, week and month included, hold the period current when that test runs.
 */
package mic.app.gastosdiarios_clasico;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.files.BackupManager;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.files.FileManager;
import mic.app.gastosdiarios_clasico.utils.Functions;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = new Functions(ctx).getSharedPreferences();
    private final Calendar now = Calendar.getInstance();
    /**
     * Calendar.MONTH counts from 0, so the +1 gives 1 to 12; in March month is 3, the value
     * compared with the month column and with automatic_backup_monthly.
     */
    private final int week = now.get(Calendar.WEEK_OF_YEAR), month = now.get(Calendar.MONTH) + 1;

    /**
     * Opens settings, presses the given button and clicks the zero-based position item in the list
     * of the dialog that button shows, passing null as the view and 0 as the id, then calls
     * Run.idle() before the caller asserts.
     */
    private static void pick(ActivityMain activity, int button, int item) {
        Run.click(activity, R.id.buttonSettings);
        Run.click(activity, button);
        ((ListView) Run.dialog().findViewById(R.id.listView)).performItemClick(null, item, 0);
        Run.idle();
    }

    /**
     * Pauses, stops and destroys the old activity before starting a new one, so whatever the new
     * activity shows has to come from preferences, the database or files rather than from the old
     * instance.
     */
    private ActivityController<ActivityMain> restart(ActivityController<ActivityMain> main) {
        main.pause().stop().destroy();
        return Run.start();
    }

    /**
     * Expects text of rgb(33, 33, 33) on the theme_orange background; the cast throws
     * ClassCastException if the title background is not a plain ColorDrawable.
     */
    private void assertToolbar(ActivityMain activity) {
        TextView title = activity.findViewById(R.id.textTitle);
        assertEquals(Color.rgb(33, 33, 33), title.getCurrentTextColor());
        assertEquals(ctx.getColor(R.color.theme_orange), ((ColorDrawable) title.getBackground()).getColor());
    }

    @Test
    public void themeColour() {
        var main = Run.start();
        // Position 3 is the fourth theme entry, which this test expects to store "orange" under
        // theme_color.
        pick(main.get(), R.id.buttonTheme, 3);
        assertEquals("orange", prefs.getString("theme_color", ""));
        assertToolbar(main.get());
        // Checked on the live activity and again after restart, so the colour must be applied both
        // right after the choice and when read back at start.
        assertToolbar(restart(main).get());
    }

    @Test
    public void language() {
        var main = Run.start();
        pick(main.get(), R.id.buttonLanguage, 2);
        // waitFor repeats the check until the screen text begins with the Spanish strings after
        // position 2, then with the English ones after position 0; the balance reads 0 because no
        // movement was written.
        Run.waitFor(() -> Run.screen(main.get()).startsWith("Gastos Diarios\nSaldo: 0\nAñadir ingreso"));
        pick(main.get(), R.id.buttonLanguage, 0);
        Run.waitFor(() -> Run.screen(main.get()).startsWith("Daily Expenses\nBalance: 0\nAdd income"));
    }

    /**
     * Turns each argument into text with String.valueOf, so the int 2024 is bound as "2024", and
     * returns the first entry of what getList gives back.
     */
    private String sql(String sql, Object... args) {
        return new Database(ctx).getList(sql, Arrays.stream(args).map(String::valueOf).toArray(String[]::new)).get(0);
    }

    /**
     * Presses the sample-data button, requires a ProgressDialog to be showing at once, waits until
     * it closes and only then compares the latest toast.
     */
    private void fill(ActivityMain activity, String toast) {
        activity.findViewById(R.id.buttonSampleData).performClick();
        var progress = Run.dialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        Run.waitFor(() -> !progress.isShowing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sampleDataOnce() {
        var activity = Run.start().get();
        Run.click(activity, R.id.buttonSettings);
        fill(activity, "Saved");
        int year = now.get(Calendar.YEAR);
        // The row count is taken after the first fill so the second fill can be shown to add
        // nothing.
        String count = "SELECT COUNT(*) FROM table_movements", rows = sql(count);
        // Sample data must reach both the current month of this year and some part of last year.
        assertNotEquals("0", sql(count + " WHERE year = ? AND month = ?", year, month));
        assertNotEquals("0", sql(count + " WHERE year = ?", year - 1));
        // SQLite's TOTAL always returns a floating value, 0.0 when no row matches, hence texts
        // such as "195500.0"; both sums are fixed for the year two back, incomes (+) and expenses
        // (-).
        String total = "SELECT TOTAL(amount) FROM table_movements WHERE year = ? AND sign = ?";
        assertEquals("195500.0", sql(total, year - 2, "+"));
        assertEquals("43550.0", sql(total, year - 2, "-"));
        // A second press must answer with message_attention_20 instead of Saved, and the next
        // assertion requires the row count to be unchanged.
        fill(activity, ctx.getString(R.string.message_attention_20));
        assertEquals(rows, sql(count));
    }

    @Test
    public void automaticBackupWeekly() {
        // With week and month stored as 0, start must store the current ones and leave one backup;
        // that file is deleted so the restart, with both periods current, can be shown to create
        // none.
        prefs.edit().putBoolean("update_numeric_preferences", true).putInt("automatic_backup_weekly", 0)
                .putInt("automatic_backup_monthly", 0).apply();
        var main = Run.start();
        assertEquals(week, prefs.getInt("automatic_backup_weekly", 0));
        assertEquals(month, prefs.getInt("automatic_backup_monthly", 0));
        // Element 0 needs at least one backup; an empty array fails here with
        // ArrayIndexOutOfBoundsException.
        assertTrue(FileManager.listBackups(ctx)[0].delete());
        restart(main);
        assertEquals(0, FileManager.listBackups(ctx).length);
    }

    @Test
    public void backupDueOnNewMonth() {
        // The week already matches and only the month is 0, so a stale month alone must be enough
        // for createAutomaticBackup to write one file.
        prefs.edit().putInt("automatic_backup_weekly", week).putInt("automatic_backup_monthly", 0).apply();
        new BackupManager(ctx).createAutomaticBackup();
        assertEquals(1, FileManager.listBackups(ctx).length);
    }

    @Test
    public void recoverNewestBackup() {
        var main = Run.start();
        // backup_2000.db is copied before the 500 income is written, so restoring it would leave
        // the balance at 0 instead of 500.
        File old = new File(FileManager.getFolderBackups(ctx), "backup_2000.db");
        FileManager.copy(ctx.getDatabasePath(Database.NAME), old);
        var db = new Database(ctx);
        db.writeMovement("Cash", "Sales", 500, "+", new Functions(ctx).getDate(), "");
        // Weekly is reset to 0 so createAutomaticBackup writes a backup that already holds the 500
        // income.
        prefs.edit().putInt("automatic_backup_weekly", 0).apply();
        new BackupManager(ctx).createAutomaticBackup();
        // The movements table is emptied before the restart, which then shows a dialog; ticking
        // checkDontShow and pressing OK must restore the newer backup, giving Balance: 500.
        db.getWritableDatabase().delete("table_movements", null, null);
        main = restart(main);
        Run.clickInDialog(R.id.checkDontShow);
        Run.clickInDialog(R.id.buttonOk);
        assertTrue(Run.screen(main.get()).contains("Balance: 500"));
        db.getWritableDatabase().delete("table_movements", null, null);
        // The latest dialog is captured before a second restart with an empty table; assertSame
        // then requires that no new dialog replaced it once checkDontShow was ticked.
        Dialog offer = Run.dialog();
        restart(main);
        assertSame(offer, Run.dialog());
    }

    @Test
    public void restoreMissingFile() {
        new Database(ctx).writeMovement("Cash", "Food", 5, "-", "01/01/2024", "");
        // A name with no file behind it must make restoreBackup return false and leave the
        // existing movement in place.
        assertFalse(new BackupManager(ctx).restoreBackup("missing.db"));
        assertFalse(new Database(ctx).isTableEmpty("table_movements"));
    }

    @Test
    public void foldersAtStart() throws Exception {
        // One backup and one report go into a Daily Expenses folder at the external storage root,
        // and twelve backups, backup_20000110.db to backup_20000121.db, into the backup folder, so
        // start-up faces 13 backups.
        File old = new File(Environment.getExternalStorageDirectory(), "Daily Expenses");
        assertTrue(old.mkdirs() && new File(old, "backup_20000122.db").createNewFile()
                && new File(old, "report_march.csv").createNewFile());
        for (int day = 10; day < 22; day++) {
            new File(FileManager.getFolderBackups(ctx), "backup_200001" + day + ".db").createNewFile();
        }
        new File(FileManager.getFolderTemporary(ctx), "x.tmp").createNewFile();
        // After start 10 must remain: the names ending in 10, 11 and 12 are gone, backups[0] is
        // backup_20000113.db, backups[9] is the one from the old folder, the old folder no longer
        // exists and the temporary folder is empty.
        Run.start();
        var backups = FileManager.listBackups(ctx);
        assertEquals(10, backups.length);
        assertEquals("backup_20000113.db", backups[0].getName());
        assertEquals("backup_20000122.db", backups[9].getName());
        assertFalse(old.exists());
        assertEquals(0, FileManager.getFolderTemporary(ctx).list().length);
    }
}
