/*
 * Stands in for Google Play's in-app billing service interface (IInAppBillingService and its
 * Stub), which VipActivity binds under this name; the Play service itself is not on this machine.
 * A plain stand-in that answers unpaid: asInterface gives back only a local Stub (a foreign binder
 * gives null, so the screen reports that billing is unreachable); a Stub answers "billing
 * unavailable" (response 3) to every query and buy request, and consumes a purchase only when the
 * token was handed to addPurchase, a call that only a test makes.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashSet;
import java.util.Set;

public interface BillingService extends IInterface {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    class Stub extends Binder implements BillingService {
        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        static final int BILLING_UNAVAILABLE = 3;
        static final int ITEM_NOT_OWNED = 8;

        private final Set<String> purchaseTokens = new HashSet<>();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static BillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A foreign binder gives null here, unlike an AIDL-generated Stub, which wraps it in a
            // Proxy forwarding calls to the remote service.
            return local instanceof BillingService ? (BillingService) local : null;
        }

        /** Records a purchase under its token; only a test calls this. */
        public void addPurchase(String purchaseToken) {
            purchaseTokens.add(purchaseToken);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            return unavailable();
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            return unavailable();
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return purchaseTokens.remove(purchaseToken) ? 0 : ITEM_NOT_OWNED;
        }

        /**
         * Queries get a fixed RESPONSE_CODE 3 here; the Play service answers 0 with details or a
         * buy intent when billing works.
         */
        private static Bundle unavailable() {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            return bundle;
        }
    }
}
