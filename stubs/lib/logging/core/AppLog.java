// Stand-in for the app logging library: writes to android.util.Log.
package lib.logging.core;

import android.util.Log;

public final class AppLog {
    private static final String T = "ElveLix";
    private AppLog() {}
    public static void trace(String m) { Log.v(T, m); }
    public static void info(String m) { Log.i(T, m); }
    public static void debug(String m) { Log.d(T, m); }
    public static void warn(String m) { Log.w(T, m); }
}
