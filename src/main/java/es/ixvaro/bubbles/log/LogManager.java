/*
 * Writes Android log messages under one fixed tag, each formatted as "tag - class - method -
 * text". log() passes an android.util.Log priority to the matching Log call, and only does so
 * while the active flag is set. The logD overloads always log at debug level and ignore the flag.
 */
package es.ixvaro.bubbles.log;

import android.util.Log;

public class LogManager {
    private final static boolean active = true;
    private final static String TAG = "BubbleMe";

    public static void log(int priority, String className, String method, String text){
        if (active){
            switch(priority){
            case Log.VERBOSE:
                Log.v(TAG, TAG + " - " + className + " - " + method + " - "+ text);
                break;
            case Log.DEBUG:
                Log.d(TAG, TAG + " - " + className + " - " + method + " - "+ text);
                break;
            case Log.INFO:
                Log.i(TAG, TAG + " - " + className + " - " + method + " - "+ text);
                break;
            case Log.WARN:
                Log.w(TAG, TAG + " - " + className + " - " + method + " - "+ text);
                break;
            case Log.ERROR:
                Log.e(TAG, TAG + " - " + className + " - " + method + " - "+ text);
                break;
            case Log.ASSERT:
                Log.wtf(TAG, TAG + " - " + className + " - " + method + " - "+ text);
                break;
            // Priorities that match no Log constant, such as 0 or 99, are logged at debug level.
            default:
                Log.d(TAG, TAG + " - " + className + " - " + method + " - "+ text);
                break;
            }
        }
    }
    public static void logD(String className, String method, String text){
        
        Log.d(TAG, TAG + " - " + className + " - " + method + " - "+ text);
    }
      public static void logD(Object oClass, String method, String text){
        // Takes the runtime class's simple name, so passing a Circle logs "Circle"; a null object
        // throws NullPointerException.
        Log.d(TAG, TAG + " - " + oClass.getClass().getSimpleName() + " - " + method + " - "+ text);
    }

   
}
