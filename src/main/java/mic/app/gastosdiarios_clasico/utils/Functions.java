package mic.app.gastosdiarios_clasico.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;

/**
 * Shared helpers: the app's one SharedPreferences, dates in dd/MM/yyyy with their indexes, resource
 * lists, screen and licence-package checks.
 */
public class Functions {
    private static final String PACKAGE_LICENSE = "mic.app.gastosdiarios_licencia";
    private static final String DATE_FORMAT = "dd/MM/yyyy";
    private final Context context;

    public Functions(Context context) {
        this.context = context;
    }

    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public void toast(int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public String getDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    public String getTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * "14:05:09" gives "140509".
     */
    public String getTimeIdx(String time) {
        return time.replace(":", "");
    }

    /**
     * yyyyMMdd, then the time index, then a random tail, so rows sort by date and time and two rows
     * of the same second still get distinct indexes.
     */
    public String getDateIdxRandom(String date, String timeIdx) {
        String tail = String.format(Locale.US, "%03d", new Random().nextInt(1000));
        return getDateIdx(date) + timeIdx + tail;
    }

    public int getDayInteger(String date) {
        return Integer.parseInt(date.substring(0, 2));
    }

    public int getMonthInteger(String date) {
        return Integer.parseInt(date.substring(3, 5));
    }

    public int getYearInteger(String date) {
        return Integer.parseInt(date.substring(6, 10));
    }

    /**
     * Week of the year (1..53) of a dd/MM/yyyy date.
     */
    public int getWeekInteger(String date) {
        return getCalendar(date).get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Fortnight of the year, 1..24: days 1 to 15 are the first half of a month, the rest the second.
     */
    public int getBiweekInteger(String date) {
        return (getMonthInteger(date) - 1) * 2 + (getDayInteger(date) <= 15 ? 1 : 2);
    }

    public Calendar getCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
        return calendar;
    }

    public List<String> getListFromResource(int array) {
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(array)));
    }

    public String getElementFromResource(int index, int array) {
        return context.getResources().getStringArray(array)[index];
    }

    public boolean isTablet() {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public boolean isTabletLandscape() {
        return isTablet() && context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isScreenPRO() {
        return getSharedPreferences().getBoolean("screen_pro", false);
    }

    public void setScreenPRO(boolean pro) {
        getSharedPreferences().edit().putBoolean("screen_pro", pro).apply();
    }

    /**
     * Longest account name shown whole in the home selector.
     */
    public int getMaxLength() {
        return 10;
    }

    public String getAmountFormatted(double amount) {
        return new DecimalFormat("#,##0.##").format(amount);
    }

    /**
     * The selector's label: the one selected account, or the text for all accounts, or for several.
     */
    public String getSelectedAccounts(Database database) {
        List<String> selected = database.getListSelectedAccounts();
        if (selected.size() == 1) {
            return selected.get(0);
        }
        int all = database.getListRowAccounts(false, false).size();
        return context.getString(selected.size() == all ? R.string.all_accounts : R.string.multiple_accounts);
    }

    /**
     * The accounts, then the "multiple" row, then the "all" row.
     */
    public List<ModelAccounts> getListRowAccounts(Database database) {
        return database.getListRowAccounts(true, true);
    }

    public boolean existPackageLicence() {
        return getLicenseInfo() != null;
    }

    /**
     * The licence package is valid from its version 2 on.
     */
    public boolean isValidLicense() {
        PackageInfo info = getLicenseInfo();
        return info != null && info.versionCode >= 2;
    }

    private PackageInfo getLicenseInfo() {
        try {
            return context.getPackageManager().getPackageInfo(PACKAGE_LICENSE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getPackageApp() {
        return "details?id=" + context.getPackageName();
    }

    public String getPackageLicense() {
        return "details?id=" + PACKAGE_LICENSE;
    }

    /**
     * {month, year} that lie step months (+1 or -1) from the given ones: December and January wrap
     * into the next or previous year.
     */
    public int[] addMonth(int month, int year, int step) {
        int index = year * 12 + month - 1 + step;
        return new int[]{index % 12 + 1, index / 12};
    }

    /**
     * dd/MM/yyyy as yyyyMMdd, which compares and sorts as the dates do.
     */
    public String getDateIdx(String date) {
        return date.substring(6, 10) + date.substring(3, 5) + date.substring(0, 2);
    }

    /**
     * The first selected account, or cash when none is.
     */
    public String getDefaultAccount(Database database) {
        List<String> selected = database.getListSelectedAccounts();
        return selected.isEmpty() ? context.getString(R.string.cash) : selected.get(0);
    }

    /**
     * The typed amount, or 0 when the text is no number.
     */
    public double getAmount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
