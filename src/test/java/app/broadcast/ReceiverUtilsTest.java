/*
 * Checks ReceiverUtils.hasReceivers against Robolectric's package manager. It is false with no
 * receiver and still false when the only receiver's filter names another action. It becomes true
 * once a filter for the intent's action is added to the same receiver.
 */
package app.broadcast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiverUtilsTest {

    @Test
    public void trueOnlyWhenAReceiverMatchesTheIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("test.action.SAVED");
        assertFalse(ReceiverUtils.hasReceivers(app, intent));

        ComponentName receiver = new ComponentName("test.receiver", "test.receiver.Saved");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
        // A filter for a different action shows that a match depends on the action, not on a
        // receiver merely existing.
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter("test.action.OTHER"));
        assertFalse(ReceiverUtils.hasReceivers(app, intent));
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter("test.action.SAVED"));
        assertTrue(ReceiverUtils.hasReceivers(app, intent));
    }
}
