/*
 * Looks through every installed widget provider and keeps only those whose package is this app's.
 * isActiveAny reports whether any of them has at least one placed widget. update sends each of
 * them an update broadcast that carries all of its widget ids.
 */
package mic.app.gastosdiarios_clasico.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes this app's widgets that are placed on the home screen.
 */
public class WidgetHandler {
    private final Context context;
    private final AppWidgetManager manager;

    public WidgetHandler(Context context, Activity activity) {
        this.context = context;
        manager = AppWidgetManager.getInstance(activity);
    }

    public boolean isActiveAny() {
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (isOwn(info) && manager.getAppWidgetIds(info.provider).length > 0) return true;
        }
        return false;
    }

    public void update() {
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (isOwn(info)) {
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider);
                // The ids tell the provider which placed widgets to redraw; a provider with no
                // placed widgets still gets the broadcast, with an empty array.
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(info.provider));
                context.sendBroadcast(intent);
            }
        }
    }

    private boolean isOwn(AppWidgetProviderInfo info) {
        return info.provider.getPackageName().equals(context.getPackageName());
    }
}
