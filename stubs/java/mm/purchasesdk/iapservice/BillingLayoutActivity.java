// Stand-in for the China Mobile MM billing SDK (mm.purchasesdk.iapservice): the billing screen's messenger fields
// that BillingServiceConnection fills, and the accessor that registers the reply messenger with the service.
package mm.purchasesdk.iapservice;

import android.app.Activity;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class BillingLayoutActivity extends Activity {
	static final int MSG_REGISTER_CLIENT = 1;

	/** The service's messenger, set while bound. */
	Messenger mMessengerFS;
	/** Where the service replies. */
	Messenger mMessenger;
	boolean mIsBound;

	/** Registers a.mMessenger with the service behind a.mMessengerFS. */
	static void registerClient(BillingLayoutActivity a) {
		if (a.mMessengerFS == null) {
			return;
		}
		Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
		msg.replyTo = a.mMessenger;
		try {
			a.mMessengerFS.send(msg);
		} catch (RemoteException e) {
			Log.w("BillingLayoutActivity", "register with billing service", e);
		}
	}
}
