package c.b.a.a;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for an obfuscated library helper (a) that runs a task on the main thread after a delay
 * in milliseconds.
 */
public class a {

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void a(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }
}
