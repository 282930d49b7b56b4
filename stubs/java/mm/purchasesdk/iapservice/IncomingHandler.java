// Stand-in for the China Mobile MM billing SDK (mm.purchasesdk.iapservice): receives the billing service's replies
// for a BillingLayoutActivity on the main looper and logs them.
package mm.purchasesdk.iapservice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class IncomingHandler extends Handler {
	private final BillingLayoutActivity mActivity;

	IncomingHandler(BillingLayoutActivity activity) {
		super(Looper.getMainLooper());
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Log.i("IncomingHandler", "billing service -> " + mActivity + ": what=" + msg.what + " arg1=" + msg.arg1);
	}
}
