/*
 * Logs at info level only while LOGMESSAGE is true, and builds tags by prefixing a class's simple
 * name.
 */
package com.quanebex.common.push;

import android.util.Log;

public class LogUtil {
	public static boolean LOGMESSAGE = true;
    public static String makeLogTag(Class cls) {
        return "Androidpn_" + cls.getSimpleName();
    }
    public static void i(String tag, String msg){
    	if(LOGMESSAGE)
    		Log.i(tag, " "+msg);
    }
}
