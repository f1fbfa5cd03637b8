/*
 * Writes to the Android log under a single tag. debug and info are switched off by the DEBUG
 * constant, and an optional filter drops messages by the calling class, found from the stack. A
 * message starting "#:" gets that prefix replaced by the caller's "Class.method():". A non-empty
 * include list wins over the exclude list.
 */
package com.lorvavex.singtraffic.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Logger {
    private static final String TAG = "SingTrafficApp";
    /**
     * While this is false, debug and info log nothing, and only warn and error reach the filter.
     */
    private static final boolean DEBUG = false;

    private static final List<Class> includeClasses = new ArrayList<Class>();
    private static final List<Class> excludeClasses = new ArrayList<Class>();

    public static void include(Class... classNames) {
        for (Class className : classNames) {
            if (!(includeClasses.contains(className)))
                includeClasses.add(className);
        }
    }

    public static void exclude(Class... classNames) {
        for (Class className : classNames) {
            if (!(excludeClasses.contains(className)))
                excludeClasses.add(className);
        }
    }

    /**
     * Returns true when the message should be dropped. Index 3 is the code that called the public
     * log method, because 0 is isFiltered, 1 is isLogged and 2 is debug, info, warn or error. Text
     * from "$" on is cut off, so com.x.Foo$1 is matched as com.x.Foo.
     */
    public static boolean isFiltered() {
        if ((includeClasses.size() <= 0) && (excludeClasses.size() <= 0)) return false;

        Throwable t = new Throwable();
        StackTraceElement[] elements = t.getStackTrace();

        String callerName = elements[3].getClassName();

        if (callerName.contains("$")) {
            callerName = callerName.substring(0, callerName.indexOf("$"));
        }

        // With any include entries, only those classes log and the exclude list is ignored.
        if (includeClasses.size() > 0) {
            for (Class includeClass : includeClasses) {
                String className = includeClass.getName();

                if (className.equals(callerName)) return false;
            }
            return true;
        } else {
            for (Class excludeClass : excludeClasses) {
                String className = excludeClass.getName();

                if (className.equals(callerName)) return true;
            }
            return false;
        }
    }

    /**
     * If String.format throws, for example on arguments that do not match the pattern, the raw
     * message is logged instead. "#: loaded" called from Foo.bar becomes "Foo.bar(): loaded".
     */
    private static String format(String message, Object... args) {
        try {
            String result = String.format(message, args);
            if (result.startsWith("#:")) {
                String callerPrefix = getCallerPrefix();
                result = callerPrefix + result.substring(2);
            }
            return result;
        } catch (Exception e) {
            return message;
        }
    }

    /**
     * Index 3 is again the caller: 0 is this method, 1 is format and 2 is the public log method.
     * Only the simple class name is kept.
     */
    private static String getCallerPrefix() {
        Throwable t = new Throwable();
        StackTraceElement[] elements = t.getStackTrace();

        String callerName = elements[3].getClassName();
        callerName = callerName.substring(callerName.lastIndexOf('.') + 1);

        String methodName = elements[3].getMethodName();

        if (callerName.contains("$")) {
            callerName = callerName.substring(0, callerName.indexOf("$"));
        }

        return String.format("%s.%s():", callerName, methodName);
    }

    //log exception to file for debugging
    private static void logExceptionToFile(String errorMessage, Throwable e) {
        // Appends a timestamped message and stack trace to a file in external storage; any failure
        // is dropped silently.
        try {
            String logFilePath = Environment.getExternalStorageDirectory() + "/singtraffic_error.txt";

            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(logFilePath, true)));

            if (errorMessage != null) {
                out.println(String.format("%s: %s\n", new Date(), errorMessage));
            }

            if (e != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                out.println(String.format("%s: %s\n", new Date(), sw.toString()));
            }

            out.close();
        } catch (Exception ex) {
            //ignore any error in logging.
        }
    }

    /**
     * Goes through warn, so the caller found at index 3 is check itself, and both the prefix and
     * the filter see Logger.
     */
    public static void check(Context context, String message) {
        if (Thread.currentThread() == context.getMainLooper().getThread()) {
            warn("#: %s: running on ui thread", message);
        }
    }

    // Each method calls format() itself and isFiltered() through isLogged(), so both find the
    // caller at stack index 3.
    public static void debug(String message, Object... args) {
        if (DEBUG && isLogged()) Log.d(TAG, format(message, args));
    }

    public static void info(String message, Object... args) {
        if (DEBUG && isLogged()) Log.i(TAG, format(message, args));
    }

    public static void warn(String message, Object... args) {
        if (isLogged()) Log.w(TAG, format(message, args));
    }

    public static void error(String message, Object... args) {
        if (isLogged()) Log.e(TAG, format(message, args));
    }

    public static void error(Throwable e) {
        // Skips format and its prefix; a null exception message is logged as "null".
        if (isLogged()) Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    private static boolean isLogged() {
        return !isFiltered();
    }
}
