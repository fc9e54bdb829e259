package jp.obtenor.app.cocoppa.home;

/**
 * The home screen's debug log: the same lines as home.log.AppLog, which it joins. Callers name it
 * as DebugLog or as DebugLog.AppLog.
 */
public class DebugLog extends jp.obtenor.app.cocoppa.home.log.AppLog {

    public static class AppLog extends jp.obtenor.app.cocoppa.home.log.AppLog {
    }
}
