// stand-in for androidx core's ContextCompat.registerReceiver.
package core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

public final class ReceiverCompat {
    public static void register(Context c, BroadcastReceiver r, IntentFilter f, int flags) {
        // Drops the flags below API 33, where ContextCompat guards a not-exported receiver with a
        // permission.
        if (Build.VERSION.SDK_INT >= 33) c.registerReceiver(r, f, flags);
        else c.registerReceiver(r, f);
    }
}
