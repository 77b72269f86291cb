/*
 * Reports whether at least one broadcast receiver matches the intent, treating a null or empty
 * query result as none.
 */
package app.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class ReceiverUtils {
    public static boolean hasReceivers(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        return list != null && list.size() > 0;
    }
}
