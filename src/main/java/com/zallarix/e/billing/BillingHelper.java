/*
 * service is set when the binding connects. Every call to the store goes through it with API
 * version 3 and the app's package name. Store failures become PayException or BillingError, and
 * listeners hear them on the main thread. asyncOperation guards the async methods, and a purchase
 * leaves it set until its activity result arrives. requestCode and purchaseListener pair that
 * result with the flow that started it.
 */
package com.zallarix.e.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing through Google Play's billing service (API version 3): binds the service, then
 * queries owned purchases, consumes them and runs the purchase flow, whose result comes back
 * through handleActivityResult. Every purchase the store returns must carry a valid signature
 * (SHA1withRSA) under the app's public key. One asynchronous operation runs at a time; starting
 * another meanwhile throws IllegalStateException.
 */
public class BillingHelper {
	/**
	 * Every query, consume and buy request names this product type only.
	 */
	static final String ITEM_TYPE_INAPP = "inapp";

	// Google Play responses
	static final int RESULT_OK = 0;
	static final int RESULT_BILLING_UNAVAILABLE = 3;

	// The helper's own codes
	static final int REMOTE_EXCEPTION = -1001;
	/**
	 * The helper's codes are negative, which keeps them apart from the store's response codes.
	 */
	static final int BAD_RESPONSE = -1002;
	static final int VERIFICATION_FAILED = -1003;
	static final int SEND_INTENT_FAILED = -1004;
	static final int USER_CANCELLED = -1005;
	static final int UNKNOWN_PURCHASE_RESPONSE = -1006;
	static final int MISSING_TOKEN = -1007;

	Context context;
	/**
	 * A base64 X.509 public key; verifyPurchase decodes it on every check.
	 */
	String signatureBase64;
	boolean debugLog = false;
	/**
	 * Results of the worker threads are posted here, so listeners run on the main thread.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Null until onServiceConnected, and null again after a disconnect or dispose.
	 */
	IInAppBillingService service;
	ServiceConnection serviceConn;

	// The asynchronous operation in progress, null when none
	String asyncOperation;

	/**
	 * Set only when a buy intent starts. handleActivityResult clears the listener, so a second
	 * result with the same code is ignored.
	 */
	int requestCode;
	PurchaseFinishedListener purchaseListener;

	public BillingHelper(Context context, String base64PublicKey) {
		this.context = context;
		signatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	void log(String msg) {
		if (debugLog)
			Log.d("BillingHelper", msg);
	}

	/** Binds Google Play's billing service and checks that it supports in-app billing v3. */
	public void startSetup(final SetupFinishedListener listener) {
		log("Starting in-app billing setup.");
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
			// No app answers the bind intent: the listener hears -3 at once, and nothing is bound.
			listener.onSetupFinished(new BillingError(RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."), -3, null);
			return;
		}
		if (serviceConn != null) {
			// A set-up that is run again drops the binding of the one before.
			context.unbindService(serviceConn);
		}
		// The second argument to the listener is -2 when v3 in-app billing is unsupported, -1 on a
		// RemoteException and 0 on success.
		serviceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				log("Billing service disconnected.");
				service = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				log("Billing service connected.");
				service = IInAppBillingService.Stub.asInterface(binder);
				try {
					int response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_INAPP);
					if (response != RESULT_OK) {
						BillingError error = new BillingError(response, "Error checking for billing v3 support.");
						listener.onSetupFinished(error, -2, error);
						return;
					}
				} catch (RemoteException e) {
					listener.onSetupFinished(new BillingError(REMOTE_EXCEPTION,
							"RemoteException while setting up in-app billing."), -1, e);
					return;
				}
				listener.onSetupFinished(new BillingError(RESULT_OK, "Setup successful."), 0, null);
			}
		};
		// After this, the listener is called only from onServiceConnected, so it hears nothing
		// until the service connects.
		context.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
	}

	/** Unbinds the billing service; the helper is not used afterwards. */
	public void dispose() {
		log("Disposing.");
		if (serviceConn != null) {
			context.unbindService(serviceConn);
		}
		serviceConn = null;
		service = null;
		purchaseListener = null;
	}

	/**
	 * synchronized so that two threads can't both see no operation running and both start one.
	 */
	synchronized void flagStartAsync(String operation) {
		if (asyncOperation != null)
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation (" + asyncOperation + ") is in progress.");
		asyncOperation = operation;
	}

	synchronized void flagEndAsync() {
		asyncOperation = null;
	}

	/**
	 * Reads the owned purchases on a worker thread and hands them to the listener on the main thread.
	 * Product details (querySkuDetails) are not fetched: every caller passes false.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryListener listener) {
		// Flagged before the thread starts, so a second call made right after this one already
		// throws.
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			public void run() {
				BillingError result = new BillingError(RESULT_OK, "Inventory refresh successful.");
				Inventory inventory = null;
				try {
					inventory = queryInventory();
				} catch (PayException e) {
					result = e.getResult();
				}
				// Cleared on the worker before the post runs, so a new operation may start before
				// the listener sees this result.
				flagEndAsync();
				final BillingError finalResult = result;
				final Inventory finalInventory = inventory;
				handler.post(new Runnable() {
					public void run() {
						listener.onQueryAllFinished(finalResult, finalInventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Pages through getPurchases. Each reply may carry a continuation token, which is passed back
	 * until it comes back null or empty.
	 */
	Inventory queryInventory() throws PayException {
		Inventory inventory = new Inventory();
		String continueToken = null;
		try {
			do {
				Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
				int response = owned.getInt("RESPONSE_CODE");
				if (response != RESULT_OK)
					throw new PayException(response, "Error refreshing inventory (querying owned items).");
				ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				if (dataList == null || signatureList == null)
					throw new PayException(BAD_RESPONSE, "Bundle returned from getPurchases() lacks its lists.");
				// The two lists pair by index: signature i belongs to purchase data i.
				for (int i = 0; i < dataList.size(); i++) {
					// A purchase whose signature does not verify is not counted as owned.
					if (!verifyPurchase(dataList.get(i), signatureList.get(i))) {
						log("Purchase signature verification failed, not adding item: " + dataList.get(i));
						continue;
					}
					Purchase p = Purchase.fromData(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i));
					// Keyed by product id, so a later purchase of the same sku replaces an earlier
					// one.
					inventory.purchases.put(p.getSku(), p);
				}
				continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (!TextUtils.isEmpty(continueToken));
		} catch (RemoteException e) {
			throw new PayException(REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
		} catch (JSONException e) {
			// Unparsable purchase JSON fails the whole query rather than skipping one item.
			throw new PayException(BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
		}
		return inventory;
	}

	/** Consumes each purchase on a worker thread; the listener gets one result per purchase. */
	public void consumeAsync(final List<Purchase> purchases, final ConsumeMultiListener listener) {
		flagStartAsync("consume");
		new Thread(new Runnable() {
			public void run() {
				final List<BillingError> results = new ArrayList<BillingError>();
				// A failed consume is recorded and the loop goes on. Results keep the order of
				// purchases, so two purchases give two results, the first for the first.
				for (Purchase purchase : purchases) {
					try {
						consume(purchase);
						results.add(new BillingError(RESULT_OK, "Successful consume of sku " + purchase.getSku()));
					} catch (PayException e) {
						results.add(e.getResult());
					}
				}
				flagEndAsync();
				handler.post(new Runnable() {
					public void run() {
						listener.onConsumeMultiFinished(purchases, results);
					}
				});
			}
		}).start();
	}

	void consume(Purchase purchase) throws PayException {
		String token = purchase.getToken();
		// Checked before the service is called, so a purchase without a token never reaches the
		// store.
		if (TextUtils.isEmpty(token))
			throw new PayException(MISSING_TOKEN, "Purchase is missing token for sku: " + purchase.getSku());
		try {
			int response = service.consumePurchase(3, context.getPackageName(), token);
			if (response != RESULT_OK)
				throw new PayException(response, "Error consuming sku " + purchase.getSku());
			log("Successfully consumed sku: " + purchase.getSku());
		} catch (RemoteException e) {
			throw new PayException(REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase, e);
		}
	}

	/**
	 * Asks the store for the buy intent of sku and starts it; the purchase comes back through
	 * handleActivityResult with the same requestCode. payload travels with the purchase.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseFinishedListener listener,
			String payload) {
		// On success the flag stays set until handleActivityResult clears it. Each failure below
		// clears it and calls the listener synchronously with no purchase.
		flagStartAsync("launchPurchaseFlow");
		BillingError error;
		try {
			Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response == RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Stored before the intent starts, so its result, which can only come later, finds
				// them.
				this.requestCode = requestCode;
				purchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			error = new BillingError(response, "Unable to buy item");
		} catch (SendIntentException e) {
			error = new BillingError(SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			error = new BillingError(REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		purchaseListener = null;
		flagEndAsync();
		listener.onPurchaseFinished(error, null);
	}

	/**
	 * Takes the purchase flow's activity result; returns false when requestCode is not the flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for another request, or one after the flow has finished, is left for other
		// handlers.
		if (requestCode != this.requestCode || purchaseListener == null)
			return false;
		PurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		// Cleared before any outcome is reported, so the listener may start a new operation.
		flagEndAsync();

		if (resultCode == Activity.RESULT_CANCELED) {
			log("Purchase canceled.");
			listener.onPurchaseFinished(new BillingError(USER_CANCELLED, "User canceled."), null);
			return true;
		}
		if (data == null || resultCode != Activity.RESULT_OK) {
			listener.onPurchaseFinished(new BillingError(UNKNOWN_PURCHASE_RESPONSE,
					"Unknown purchase response: " + resultCode), null);
			return true;
		}
		// A missing RESPONSE_CODE counts as success.
		int response = data.getIntExtra("RESPONSE_CODE", RESULT_OK);
		if (response != RESULT_OK) {
			listener.onPurchaseFinished(new BillingError(response, "Problem purchasing item."), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		Purchase purchase;
		try {
			// Missing data is reported the same way as unparsable data, as BAD_RESPONSE.
			if (purchaseData == null)
				throw new JSONException("no purchase data");
			purchase = Purchase.fromData(ITEM_TYPE_INAPP, purchaseData, dataSignature);
		} catch (JSONException e) {
			listener.onPurchaseFinished(new BillingError(BAD_RESPONSE, "Failed to parse purchase data."), null);
			return true;
		}
		// Parsed before the check, so a failed check can still name the sku and pass the purchase.
		// Callers must read the error, not only test the purchase for null.
		if (!verifyPurchase(purchaseData, dataSignature)) {
			listener.onPurchaseFinished(new BillingError(VERIFICATION_FAILED,
					"Signature verification failed for sku " + purchase.getSku()), purchase);
			return true;
		}
		log("Purchase signature successfully verified.");
		listener.onPurchaseFinished(new BillingError(RESULT_OK, "Success"), purchase);
		return true;
	}

	/** True when signature is the store's SHA1withRSA signature of data under the app's public key. */
	boolean verifyPurchase(String data, String signature) {
		// Empty data, an empty signature or no key all count as unverified without any crypto
		// work.
		if (TextUtils.isEmpty(data) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(signatureBase64))
			return false;
		try {
			// Any failure, such as bad base64, a bad key or a malformed signature, lands in the
			// catch and counts as unverified.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(data.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			log("Signature check failed: " + e);
			return false;
		}
	}
}
