// Stand-in for Google Play's in-app billing service (API 3) together with its purchase screen:
// bundles keyed as the service's are; buy() gives at once what the purchase screen would hand back.
package com.android.vending.billing;

import android.os.Bundle;

public interface IInAppBillingService {

    int isBillingSupported(int apiVersion, String packageName, String type);

    /** skusBundle holds "ITEM_ID_LIST"; the reply holds "RESPONSE_CODE" and "DETAILS_LIST" (JSON strings). */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle);

    /** The reply holds "RESPONSE_CODE" and, when bought, "INAPP_PURCHASE_DATA" and "INAPP_DATA_SIGNATURE". */
    Bundle buy(int apiVersion, String packageName, String sku, String type, String developerPayload);

    /** The reply holds "RESPONSE_CODE", "INAPP_PURCHASE_DATA_LIST" and "INAPP_DATA_SIGNATURE_LIST". */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    int consumePurchase(int apiVersion, String packageName, String purchaseToken);
}
