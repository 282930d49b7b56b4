package mm.purchasesdk.iapservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingServiceConnectionTest {

	@Test
	public void connectBindsBothMessengersAndDisconnectKeepsTheReplyOne() {
		final List<Message> serviceGot = new ArrayList<Message>();
		Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				serviceGot.add(Message.obtain(msg));
			}
		});
		BillingLayoutActivity activity = new BillingLayoutActivity();
		BillingServiceConnection connection = new BillingServiceConnection(activity);
		ComponentName name = new ComponentName("mm.purchasesdk", "BillingService");

		connection.onServiceConnected(name, service.getBinder());
		shadowMainLooper().idle();
		assertTrue(activity.mIsBound);
		assertNotNull(activity.mMessengerFS);
		Messenger reply = activity.mMessenger;
		assertNotNull(reply);
		assertSame(reply, serviceGot.get(0).replyTo);

		connection.onServiceDisconnected(name);
		assertFalse(activity.mIsBound);
		assertNull(activity.mMessengerFS);
		assertSame(reply, activity.mMessenger);
	}
}
