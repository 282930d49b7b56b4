// Stand-in for the China Mobile MM billing SDK (mm.purchasesdk): the listener Purchase reports to.
package mm.purchasesdk;

import java.util.HashMap;

@SuppressWarnings("rawtypes")
public interface OnPurchaseListener {
	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap info);

	void onQueryFinish(int code, HashMap info);

	void onUnsubscribeFinish(int code);

	void onBeforeApply();

	void onAfterApply();

	void onBeforeDownload();

	void onAfterDownload();
}
