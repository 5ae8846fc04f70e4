/*
 * Opens the agenda cursor for today's yyyyMMdd index. For each row it writes a movement from
 * columns 1 to 6, then deletes the row by the _id in column 0; try-with-resources closes the
 * cursor.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.database.Cursor;

import mic.app.gastosdiarios_clasico.files.Database;

/**
 * Writes each agenda record whose date has come as a movement and removes it from the agenda.
 */
public class Scheduler {
    private final Context context;

    public Scheduler(Context context) {
        this.context = context;
    }

    public void execute() {
        Functions functions = new Functions(context);
        Database database = new Database(context);
        try (Cursor cursor = database.getAgenda(functions.getDateIdx(functions.getDate()))) {
            while (cursor.moveToNext()) {
                database.writeMovement(cursor.getString(1), cursor.getString(2), cursor.getDouble(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6));
                // The row is deleted right after its movement is written, so rows that were
                // already handled are not written twice if a later row fails and execute runs
                // again.
                database.getWritableDatabase().delete("table_agenda", "_id = ?",
                        new String[]{cursor.getString(0)});
            }
        }
    }
}
