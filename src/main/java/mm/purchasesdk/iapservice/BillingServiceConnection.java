/*
 * Links a bound billing service to BillingLayoutActivity. On connect it stores a Messenger for the
 * service binder and a local Messenger backed by IncomingHandler, marks the activity bound, and
 * then registers it. On disconnect it clears the service Messenger and the bound flag.
 */
package mm.purchasesdk.iapservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

final class BillingServiceConnection implements ServiceConnection{
    final BillingLayoutActivity activity;

    BillingServiceConnection(BillingLayoutActivity activity){
    	this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        activity.mMessengerFS = null;
        activity.mMessenger = new Messenger(new IncomingHandler(activity));
        activity.mMessengerFS = new Messenger(service);
        activity.mIsBound = true;
        // Runs last, so mMessenger and mMessengerFS are both set before registerClient is called.
        BillingLayoutActivity.registerClient(activity);
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        activity.mMessengerFS = null;
        activity.mIsBound = false;
    }
}
