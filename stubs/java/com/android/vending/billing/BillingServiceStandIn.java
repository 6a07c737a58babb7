/* Stand-in for Google Play's in-app billing service (a billing service), in this process. It sells
 * the products of the catalogue it is given and charges nothing: billing is supported for "inapp";
 * sku details list the requested products found in the catalogue; a buy intent is OK (a
 * PendingIntent for the purchase screen, which this machine lacks, so its result is the test's to
 * give) for a catalogue product, 7 for an owned one, 4 for an unknown one. Nothing is owned until
 * the test calls own(...). */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BillingServiceStandIn extends IInAppBillingService.Stub {

    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;
    public static final int RESULT_DEVELOPER_ERROR = 5;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    public static final String ITEM_TYPE_INAPP = "inapp";

    /** Action of the purchase screen's intent (no activity here answers it). */
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    /** Extras of the purchase screen's intent: what the purchase was asked for. */
    public static final String EXTRA_PACKAGE_NAME = "packageName";
    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_DEVELOPER_PAYLOAD = "developerPayload";

    private final Context _context;
    private final Map<String, String> _catalogue = new LinkedHashMap<String, String>();
    private final Map<String, String[]> _owned = new LinkedHashMap<String, String[]>();
    private int _buyRequests = 0;

    /**
     * @param context context the buy intents are made with
     * @param catalogue product id to price as shown to the user (e.g. "€0.99")
     */
    public BillingServiceStandIn(Context context, Map<String, String> catalogue) {
        _context = context;
        if (catalogue != null) _catalogue.putAll(catalogue);
    }

    /** Marks a product as owned, with its purchase data (JSON) and signature as the store gives them. */
    public synchronized void own(String productId, String purchaseData, String signature) {
        _owned.put(productId, new String[] { purchaseData, signature });
    }

    /** Purchase data JSON in the store's form, for a test to sign and hand back as a purchase result. */
    public static String purchaseData(String packageName, String productId, String developerPayload,
            int purchaseState, long purchaseTime) {
        try {
            JSONObject json = new JSONObject();
            json.put("packageName", packageName);
            json.put("productId", productId);
            json.put("purchaseTime", purchaseTime);
            json.put("purchaseState", purchaseState);
            json.put("developerPayload", developerPayload);
            json.put("purchaseToken", packageName + ":" + productId + ":" + purchaseTime);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return supports(apiVersion, type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle result = new Bundle();
        if (!supports(apiVersion, type)) {
            result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return result;
        }
        ArrayList<String> requested = skusBundle != null ? skusBundle.getStringArrayList("ITEM_ID_LIST") : null;
        if (requested == null) {
            result.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return result;
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String productId : requested) {
            String price = _catalogue.get(productId);
            if (price == null) continue;
            try {
                JSONObject json = new JSONObject();
                json.put("productId", productId);
                json.put("type", type);
                json.put("price", price);
                json.put("title", productId);
                json.put("description", productId);
                details.add(json.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle result = new Bundle();
        if (!supports(apiVersion, type)) {
            result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        } else if (_owned.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
        } else if (!_catalogue.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
        } else {
            Intent purchase = new Intent(ACTION_PURCHASE);
            purchase.setPackage("com.android.vending");
            purchase.putExtra(EXTRA_PACKAGE_NAME, packageName);
            purchase.putExtra(EXTRA_PRODUCT_ID, sku);
            purchase.putExtra(EXTRA_TYPE, type);
            purchase.putExtra(EXTRA_DEVELOPER_PAYLOAD, developerPayload);
            _buyRequests++;
            PendingIntent pending = PendingIntent.getActivity(_context, _buyRequests, purchase,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putParcelable("BUY_INTENT", pending);
        }
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        Bundle result = new Bundle();
        if (!supports(apiVersion, type)) {
            result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
            return result;
        }
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (Map.Entry<String, String[]> entry : _owned.entrySet()) {
            items.add(entry.getKey());
            data.add(entry.getValue()[0]);
            signatures.add(entry.getValue()[1]);
        }
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    private static boolean supports(int apiVersion, String type) {
        return apiVersion >= 3 && ITEM_TYPE_INAPP.equals(type);
    }
}
