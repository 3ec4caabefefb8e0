/*
 * Static device and environment helpers: dp-to-pixel conversion, reading system properties by
 * reflection, formatting an install date, hiding the soft keyboard, root and emulator heuristics,
 * and network and package checks. isNetworkAvailable also writes the active network type into the
 * shared static networkType, which keeps its last value until the next call.
 */
package com.galdara.boltahai.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceUtils {
    /**
     * Holds TYPE_WIFI until isNetworkAvailable first runs, then the active type or -1.
     */
    public static int networkType = ConnectivityManager.TYPE_WIFI;
    public static int dpToPx(Context context, float dp) {
        Resources r = context.getResources();
        // Adding 0.5 before the cast rounds to nearest: 3dp at density 1.5 is 4.5, plus 0.5 gives
        // 5, where plain truncation gives 4.
        return (int) (dp * r.getDisplayMetrics().density + 0.5f);
    }

    public static String getSystemProperty(Class<?> clazz, String prop) throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // Invokes a public static get(String) on the given class; the receiver argument is ignored
        // for a static method, and reflection failures propagate to the caller.
        Method method  = clazz.getMethod("get",String.class);
        return (String) method.invoke(clazz, prop);
    }

    /**
     * Returns "" when the package is not found or the pattern is invalid, because every exception
     * is printed and swallowed.
     */
    public static String getInstallDate(String packageName, String dateFormatStr, Context c) {
        String dateStr = "";
        try {
            long installed = c.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
            Date installDate = new Date(installed);

            SimpleDateFormat df = new SimpleDateFormat(dateFormatStr);

            dateStr = df.format(installDate);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return dateStr;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }

        // With nothing focused there is no window token, so the keyboard is left as is.
        View view = activity.getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Returns true on the first hit, in order: build tags, the apk file, then the three which-su
     * commands.
     */
    public static boolean isRooted() {
        // get from build info
        String buildTags = android.os.Build.TAGS;
        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }
        // check if /system/app/Superuser.apk is present
        try {
            File file = new File("/system/app/Superuser.apk");
            if (file.exists()) {
                return true;
            }
        } catch (Exception e1) {
            // ignore
        }
        // try executing commands
        return canRunCommand("/system/xbin/which su") || canRunCommand("/system/bin/which su") || canRunCommand("which su");
    }

    // executes a command on the system; true only when it exits with 0 (which found su)
    private static boolean canRunCommand(String command) {
        boolean retval = false;
        try {
            // A missing binary makes exec throw, leaving retval false. Otherwise waitFor blocks
            // until the command exits.
            Process process = Runtime.getRuntime().exec(command);
            retval = process.waitFor() == 0;
            process.destroy();
        } catch (Exception e) {
            // ignore
        }
        return retval;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Unlike AuthHelper's isConnected check, a network that is still connecting counts as
        // available.
        isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        if (isConnected) {
            networkType = activeNetworkInfo.getType();
        } else {
            networkType = -1;
        }

        return isConnected;
    }

    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only NameNotFoundException yields false; any other exception propagates.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts at true, so any exception, such as a failed reflection lookup, makes the result true.
     * Checks run in order and the first match returns true. False is returned only when every
     * listed build field differs from all its compared values.
     */
    public static Boolean isEmulator(Context context) {
        Boolean isEmulator = true;
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            // Get the telephony manager
            TelephonyManager manager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // Get build properties

            if (getSystemProperty(systemPropertiesClass, "ro.secure").equalsIgnoreCase("0")) {
                return true;
            } else if (getSystemProperty(systemPropertiesClass, "ro.kernel.qemu").equalsIgnoreCase("1")) {
                return true;
            } else if (Build.PRODUCT.contains("sdk")) {
                return true;
            } else if (Build.MODEL.contains("sdk")) {
                return true;
            } else if (manager.getSimOperatorName() != null && manager.getSimOperatorName().equals("Android")) {
                return true;
            } else if (manager.getNetworkOperatorName() != null && manager.getNetworkOperatorName().equals("Android")) {
                return true;
            } else if (!Build.BOARD.equals("unknown") &&
                !Build.BRAND.equals("generic") &&
                !Build.DEVICE.equals("generic") &&
                !Build.FINGERPRINT.equals("generic\u2020\u2020") &&
                !Build.HARDWARE.equals("goldfish") &&
                !Build.ID.equals("FRF91") &&
                !Build.MANUFACTURER.equals("FRF91") &&
                !Build.MODEL.equals("sdk") &&
                !Build.PRODUCT.equals("sdk") &&
                !Build.SERIAL.equals("null") &&
                !Build.PRODUCT.equals("test-keys") &&
                !Build.PRODUCT.equals("android-build")) {

                return false;
            } else {
                return true;
            }

        } catch(Exception e) { e.printStackTrace(); }

        return isEmulator;
    }
}
