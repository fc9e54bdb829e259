/*
 * Static logging helpers that prefix each message with the current thread id and process id before
 * handing it to Android's Log. When enabled is false, nothing is logged.
 */
package jp.obtenor.app.cocoppa.home.log;

import android.util.Log;

public class AppLog {

    /**
     * Public and mutable, and checked on every call, so changing it takes effect immediately.
     */
    public static boolean enabled = true;

    public static void debug(String tag, String message) {
        if (enabled) {
            StringBuffer messageBuffer = new StringBuffer();
            messageBuffer.append("[TID: " + Thread.currentThread().getId() + "] ");
            messageBuffer.append("[PID: " + android.os.Process.myPid() + "] ");
            messageBuffer.append(message);
            Log.d(tag, messageBuffer.toString());
        }
    }

    /**
     * Example: debugTagged("T", "net", "ok") on thread 1 in process 1234 logs "[TID: 1] [PID:
     * 1234] {net} ok" under tag T.
     */
    public static void debugTagged(String tag, String subtag, String message) {
        if (enabled) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("[TID: " + Thread.currentThread().getId() + "] ");
            buffer.append("[PID: " + android.os.Process.myPid() + "] ");
            buffer.append("{" + subtag + "} ");
            buffer.append(message);
            Log.d(tag, buffer.toString());
        }
    }

    public static void error(String tag, String description, Exception e) {
        if (enabled) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("[TID: " + Thread.currentThread().getId() + "] ");
            buffer.append("[PID: " + android.os.Process.myPid() + "] ");
            buffer.append(description);
            // Passing the exception to Log.e makes its stack trace part of the entry.
            Log.e(tag, buffer.toString(), e);
        }
    }

}
