/*
 * Stand-in for the camera vendor's com.mars.cloud.Tools helper library, which is not served by any
 * registry. It holds only the members this app calls, written from how the app calls them.
 */
package com.mars.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.io.FileOutputStream;
import java.lang.reflect.Method;

public class Tools {
    private static final String TAG = "Tools";
    private static ProgressDialog _WaitingDialog = null;

    public static class Log_2 {
        public static void Print(int level, String msg) {
            Log.println(level, TAG, msg);
        }
    }

    /** The class is an anonymous class made inside the method that caught the exception. */
    public static void ExceptionMsgPrintOut(Exception e, Class<?> where) {
        Log.e(TAG, GetFunctionName(where), e);
    }

    public static String GetFunctionName(Class<?> where) {
        Method method = where.getEnclosingMethod();
        return where.getName() + (method == null ? "" : "." + method.getName());
    }

    public static boolean Bytes2File(String path, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (Exception e) {
            ExceptionMsgPrintOut(e, new Object() { }.getClass());
            return false;
        }
    }

    public static byte[] Base64ToBytes(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    /** Runs r on the UI thread, through the activity while it is there; exceptions are logged. */
    public static void runOnUiThreadSafe(Activity activity, final Runnable r) {
        Runnable safe = new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } catch (Exception e) {
                    ExceptionMsgPrintOut(e, new Object() { }.getClass());
                }
            }
        };
        if (activity != null)
            activity.runOnUiThread(safe);
        else
            new Handler(Looper.getMainLooper()).post(safe);
    }

    /** May be called from a worker thread: the dialog is shown on the UI thread. */
    public static void ShowWaitingDialog(final Activity activity, final String title, final String msg) {
        runOnUiThreadSafe(activity, new Runnable() {
            @Override
            public void run() {
                CloseWaitingDialog();
                _WaitingDialog = ProgressDialog.show(activity, title, msg, true);
            }
        });
    }

    public static void CloseWaitingDialog() {
        try {
            if (_WaitingDialog != null && _WaitingDialog.isShowing())
                _WaitingDialog.dismiss();
        } catch (Exception e) {
            ExceptionMsgPrintOut(e, new Object() { }.getClass());
        }
        _WaitingDialog = null;
    }

    /** Processor() runs on this thread; PostProcessorUI() then runs on the UI thread. */
    public static abstract class SafeThread extends Thread {
        private final Activity _Activity;

        public SafeThread(Activity activity, String name) {
            super(name);
            _Activity = activity;
        }

        public abstract void Processor();

        public void PostProcessorUI() {
        }

        @Override
        public void run() {
            try {
                Processor();
            } catch (Exception e) {
                ExceptionMsgPrintOut(e, new Object() { }.getClass());
            }
            runOnUiThreadSafe(_Activity, new Runnable() {
                @Override
                public void run() {
                    PostProcessorUI();
                }
            });
        }
    }
}
