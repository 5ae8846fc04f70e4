package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;

public class Scheduler {

    public Scheduler(Context context) {
    }

    public void execute() {
    }
}
