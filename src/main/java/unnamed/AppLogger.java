/*
 * Sends log messages to the Android log, each prefixed with the calling thread and source
 * location, and can also append them to a daily text file. Every public entry point funnels into
 * writeLog with mode 'e'. writeLog returns at once unless debugEnabled is set, chooses an
 * android.util.Log method from the mode and logLevel, and then calls appendToFile only if
 * writeToFile is set. The static settings are shared by all callers, and file writes are
 * serialized by the synchronized appendToFile.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppLogger {
    /**
     * Master switch: while false, writeLog returns before any console or file output.
     */
    public static Boolean debugEnabled=false;
    private static Boolean writeToFile=false;
    private static String LOG_TAG = "BookReader";
    private static String logFilePrefix;
    private static String logDirectory;
    // define e/w/d/i/v
    private static char logLevel = 'v';
    private static int retentionDays=7;

    /**
     * Both formatters are used only inside the synchronized appendToFile, so they are never used
     * by two threads at once.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");


    public static void logVerbose(final Object msg) {
        logDebugWithTag(LOG_TAG, msg);
    }

    public static void logDebugWithTag(final String tag, final Object msg) {
        logError(tag, msg, null);
    }

    public static void logError(String tag, final Object msg, final Throwable e) {
    writeLog(tag, msg.toString(), e, 'e');
    }

    private static void writeLog(String tag, String text, Throwable throwable, char mode) {
        if (!debugEnabled) return;
        // Level 'v' lets every mode through, and otherwise the mode must equal the level. Mode 'i'
        // is the exception and passes at level 'd'. Any unmatched pair, such as mode 'e' with
        // level 'w', falls through to Log.v.
        if ('e' == mode && ('e' == logLevel || 'v' == logLevel)) {
            android.util.Log.e(tag, withCallerInfo(text), throwable);
        } else if ('w' == mode && ('w' == logLevel || 'v' == logLevel)) {
            android.util.Log.w(tag, withCallerInfo(text), throwable);
        } else if ('d' == mode && ('d' == logLevel || 'v' == logLevel)) {
            android.util.Log.d(tag, withCallerInfo(text), throwable);
        } else if ('i' == mode && ('d' == logLevel || 'v' == logLevel)) {
            android.util.Log.i(tag, withCallerInfo(text), throwable);
        } else {
            android.util.Log.v(tag, withCallerInfo(text), throwable);
        }
        // append to file
        if (writeToFile) {
            appendToFile(String.valueOf(mode), tag, text + throwable == null ? "" : "\n" + android.util.Log.getStackTraceString(throwable));
        }
    }

    /**
     * Returns null if the stack holds no qualifying frame, and withCallerInfo then logs the bare
     * message.
     */
    private static String callerInfo() {
        String callerInfo = null;
        StackTraceElement traces[] = Thread.currentThread().getStackTrace();
        if (traces != null) {
            for (StackTraceElement trace : traces) {
                // The first frame that is not native, not from Thread and not from AppLogger.java
                // is taken as the caller, e.g. "[main(1): Reader.java:42]".
                if (!trace.isNativeMethod() &&
                        !trace.getClassName().equals(Thread.class.getName()) &&
                        !trace.getFileName().equals("AppLogger.java")) {
                    callerInfo = '[' + (Thread.currentThread().getName() + '(' + Thread.currentThread().getId() + "): " + trace.getFileName() + ':' + trace.getLineNumber()) + ']';
                    break;
                }
            }
        }
        return callerInfo;
    }

    /**
     * Produces text like "[main(1): Reader.java:42] - msg".
     */
    private static String withCallerInfo(String msg) {
        String callerInfo = callerInfo();
        return null != callerInfo ? callerInfo + " - " + msg : msg;
    }


    /**
     * Each entry is one line "time:mode:tag:msg". The file name is logFilePrefix followed by the
     * yyyy-MM-dd date, so a new file begins each day.
     */
    private static synchronized void appendToFile(String mode, String tag, String msg) {
        Date now = new Date();
        String date = dateFormat.format(now);
        String logTime = timeFormat.format(now);
        String allText = logTime + ":" + mode + ":" + tag + ":" + msg;
        File directory = new File(logDirectory);
        if (!directory.exists()) {
            // Creates the directory on first use so that opening the writer in the same directory
            // does not fail.
            directory.mkdirs();
        }
        File file = new File(logDirectory, logFilePrefix + date);

        try {
            // The true flag appends, so earlier entries from the same day are kept.
            FileWriter fileWriter = new FileWriter(file, true);
            BufferedWriter writer = new BufferedWriter(fileWriter);

            writer.write(allText);

            writer.newLine();  //add newline
            writer.close();
            fileWriter.close();
        } catch (IOException e) {
            // IO failures are only printed and never reach the caller.
            e.printStackTrace();
        }
    }
}
