/*
 * Connects to the Google Play in-app billing service (API version 3) through its AIDL interface
 * and reports results to native code through the native callbacks, each of which receives the
 * handle set by setDeputy. The constructor binds the service, and until onServiceConnected runs
 * and confirms billing support, _googleIABService is null and each request method reports failure
 * at once. A purchase takes two steps: purchaseProduct records a payload and launches the buy
 * intent with request code AD_GOOGLE_IAB_PURCHASE_INTENT, then onActivityResult checks the
 * returned payload and the RSA signature against the key given to setAppKey. When the test flag is
 * set, the billing test product is used and the signature check is forced to pass.
 */
package com.dalbetro.japppipe;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ADGoogleStore
{
    /**
     * bindService returns before onServiceConnected runs, so requests made right after
     * construction report failure.
     */
    public ADGoogleStore()
    {
        // The test flag can stay set only when the main activity reports a debug build.
        if (!ADMainActivity.AD_DEBUG)
            AD_TEST_GOOGLE_IAB = false;

        _googleIABServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                _googleIABService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                // The service is kept only if it supports API 3 in-app items; a non-OK answer
                // drops it back to null, and a RemoteException is ignored, leaving it set.
                _googleIABService = IInAppBillingService.Stub.asInterface(service);
                try
                {
                    int response = _googleIABService.isBillingSupported(3, ADMainActivity.getMainActivity().getPackageName(), ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK)
                    {
                        _googleIABService = null;
                    }
                }
                catch (RemoteException e)
                {
                }
            }
        };

        // Setting the package limits the bind to the Play Store app's billing service.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        ADMainActivity.getMainActivity().bindService(serviceIntent, _googleIABServiceConn, Context.BIND_AUTO_CREATE);
        registerWithActivity();
    }

    private void registerWithActivity()
    {
        ADMainActivity.getMainActivity().registerGoogleStore(this);
    }

    /**
     * Unbinds whenever a connection object exists; the connection, service and native handle are
     * reset only when the service is still set, and otherwise they keep their values.
     */
    public void onDestroy()
    {
        if (_googleIABServiceConn != null)
            ADMainActivity.getMainActivity().unbindService(_googleIABServiceConn);
        if (_googleIABService != null)
        {
            _googleIABServiceConn = null;
            _googleIABService = null;
            _googleStoreDeputy = 0;
        }
    }

    /* Call appropriate callback function according to the result. */
    public void requestProductsData(ArrayList<String> itemIds)
    {
        ADLog.i(this, "asapppipe", "INSIDE public void requestProductsData");
        if (_googleIABService == null)
        {
            nativeGoogleStoreProductRequestDidFail(_googleStoreDeputy);
            return;
        }
        // The ids go under ITEM_ID_LIST, the key getSkuDetails reads its query from.
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, itemIds);
        for (String itemId : itemIds)
        {
            ADLog.i(this, "asapppipe", "sku: " + itemId + "\n");
            ADLog.i(this, "asapppipe", itemId + "\n");
        }
        try
        {
            ADLog.i(this, "asapppipe", "Package: " + ADMainActivity.getMainActivity().getPackageName() + "\n");
            Bundle skuDetails = _googleIABService.getSkuDetails(3, ADMainActivity.getMainActivity().getPackageName(), ITEM_TYPE_INAPP, querySkus);

            int response = skuDetails.getInt(RESPONSE_CODE);
            ADLog.i(this, "asapppipe", "response: " + response + "\n");
            // Each returned JSON string adds its productId and price at the same index of the two
            // lists, so index i of both arrays describes one product; e.g. two detail strings give
            // two matching two-element arrays.
            if (response == BILLING_RESPONSE_RESULT_OK)
            {
                ArrayList<String> responseList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
                ADLog.i(this, "asapppipe", "responseList: " + responseList.size() + "\n");
                ArrayList<String> productIds = new ArrayList<String>();
                ArrayList<String> productPrices = new ArrayList<String>();
                for (String thisResponse : responseList)
                {
                    JSONObject object = new JSONObject(thisResponse);
                    String sku = object.getString(JSON_PRODUCT_ID_KEY);
                    String price = object.getString(JSON_PRODUCT_PRICE);
                    ADLog.i(this, "asapppipe", "received sku: " + sku + "\n");
                    ADLog.i(this, "asapppipe", "received price: " + price + "\n");
                    productIds.add(sku);
                    productPrices.add(price);
                }
                // The price array is sized from productIds, which has the same length because both
                // lists grow together.
                nativeGoogleStoreDidReceiveProductsPrices(_googleStoreDeputy, productIds.toArray(new String[productIds.size()]), productPrices.toArray(new String[productIds.size()]));
            }
            else
            {
                if (AD_TEST_GOOGLE_IAB)
                {
                    /* In case it is a fake failure */
                }
                else
                {
                    /* In case it is a real failure */
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, such as a RemoteException or malformed JSON, reports a request
            // failure.
            nativeGoogleStoreProductRequestDidFail(_googleStoreDeputy);
        }
    }

    /**
     * Variant of requestProductsData for a single id that reports only product ids, not prices.
     */
    public void requestProductData(String itemId)
    {
        if (_googleIABService == null)
        {
            nativeGoogleStoreProductRequestDidFail(_googleStoreDeputy);
            return;
        }
        ArrayList<String> itemIds = new ArrayList<String>();
        itemIds.add(itemId);
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, itemIds);
        try
        {
            Bundle skuDetails = _googleIABService.getSkuDetails(3, ADMainActivity.getMainActivity().getPackageName(), ITEM_TYPE_INAPP, querySkus);

            int response = skuDetails.getInt(RESPONSE_CODE);
            if (response == BILLING_RESPONSE_RESULT_OK)
            {
                ArrayList<String> responseList = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
                ArrayList<String> productIds = new ArrayList<String>();
                for (String thisResponse : responseList)
                {
                    JSONObject object = new JSONObject(thisResponse);
                    String sku = object.getString(JSON_PRODUCT_ID_KEY);
                    productIds.add(sku);
                }
                nativeGoogleStoreDidReceiveProducts(_googleStoreDeputy, productIds.toArray(new String[productIds.size()]));
            }
            else
            if (AD_TEST_GOOGLE_IAB)
            {
                // With the test flag set, a non-OK answer still reports the requested id as found.
                ArrayList<String> productIds = new ArrayList<String>();
                productIds.add(itemId);
                nativeGoogleStoreDidReceiveProducts(_googleStoreDeputy, productIds.toArray(new String[productIds.size()]));
            }
            else
            {
                nativeGoogleStoreProductRequestDidFail(_googleStoreDeputy);
            }
        }
        catch (Exception e)
        {
            nativeGoogleStoreProductRequestDidFail(_googleStoreDeputy);
        }
    }

    public void purchaseProduct(String productName)
    {
        if (_googleIABService == null)
        {
            nativeGoogleStorePurchaseDidFail(_googleStoreDeputy);
            return;
        }
        // Test mode replaces the product with the billing service's static test product.
        if (AD_TEST_GOOGLE_IAB)
            productName = "android.test.purchased";
        try
        {
            // The payload is the product name followed by the current time in milliseconds, e.g.
            // coins at time 1234 gives coins1234. It must come back unchanged in onActivityResult,
            // and a second call before that result replaces it.
            _payload = productName + System.currentTimeMillis();
            ADLog.i(this, "asapppipe", "Going to buy product " + productName + " with payload " + _payload);
            Bundle buyIntentBundle = _googleIABService.getBuyIntent(3, ADMainActivity.getMainActivity().getPackageName(), productName, ITEM_TYPE_INAPP, _payload);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response == BILLING_RESPONSE_RESULT_OK)
            {
                ADLog.i(this, "asapppipe", "BuyIntent got BILLING_RESPONSE_RESULT_OK, issuing pending intent...");
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                // The request code lets onActivityResult recognise this result; the empty Intent
                // and zero flags add nothing to the fill-in.
                ADMainActivity.getMainActivity().startIntentSenderForResult(pendingIntent.getIntentSender(),
                        AD_GOOGLE_IAB_PURCHASE_INTENT, new Intent(), Integer.valueOf(0),
                        Integer.valueOf(0), Integer.valueOf(0));
            }
            else
            if (response == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
            {
                // An already owned item is reported as a completed purchase under the requested
                // name.
                ADLog.i(this, "asapppipe", "BuyIntent got BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, notifying purchase done");
                nativeGoogleStoreDidCompletePurchase(_googleStoreDeputy, productName);
            }
            else
            if (response == BILLING_RESPONSE_RESULT_USER_CANCELED)
            {
                ADLog.i(this, "asapppipe", "BuyIntent got BILLING_RESPONSE_RESULT_USER_CANCELED, notifying purchase cancelled");
                nativeGoogleStoreDidCancelPurchase(_googleStoreDeputy, productName);
            }
            else
            {
                ADLog.i(this, "asapppipe", "BuyIntent got other response, notifying error");
                nativeGoogleStorePurchaseDidFail(_googleStoreDeputy);
            }
        }
        catch (Exception e)
        {
            ADLog.i(this, "asapppipe", "BuyIntent threw exception, notifying error");
            nativeGoogleStorePurchaseDidFail(_googleStoreDeputy);
        }
    }

    /**
     * Results for other request codes, and purchase results other than RESULT_OK, fall through to
     * default and report a purchase failure.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
        case AD_GOOGLE_IAB_PURCHASE_INTENT:
            if (resultCode == Activity.RESULT_OK)
            {
                ADLog.i(this, "asapppipe", "onActivityResult got RESULT_OK, getting purchase data...");
                String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
                ADLog.i(this, "asapppipe", "onActivityResult got purchase data..." + purchaseData);
                // With RESULT_OK but null purchase data, or with a payload that does not match, no
                // callback is made.
                if (purchaseData != null)
                {
                    try
                    {

                        JSONObject jo = new JSONObject(purchaseData);
                        String sku = jo.getString(JSON_PRODUCT_ID_KEY);
                        String payload = jo.getString(JSON_DEVPAYLOAD_KEY);
                        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
                        int purchaseState = jo.getInt(JSON_PURCHASE_STATE_KEY);

                        ADLog.i(this,  "asapppipe", "sku = " + sku + " payload = " + payload + " datasig = " + dataSignature +
                                        " appKey = " + _appKey);

                        // The match ties this result to the last purchaseProduct call, and
                        // clearing _payload means a repeat of the same result is ignored.
                        if (payload.equals(_payload))
                        {
                            _payload = null;
                            // The signature is checked over the raw purchase JSON string, not over
                            // the parsed object.
                            boolean verifiedResponse = verifyPurchaseSignature(purchaseData, dataSignature);
                            if (AD_TEST_GOOGLE_IAB)
                            {
                                sku = "com.dalbetro.scopagratis.adsfree";
                                verifiedResponse = true;
                            }
                            if (!verifiedResponse)
                            {
                                ADLog.i(this, "asapppipe", "exception while processing signature...");
                                // A failed check is raised as a JSONException so the catch below
                                // reports it as a purchase failure.
                                throw (new JSONException("wrong signature"));
                            }
                            else
                            if (purchaseState == 0) /* purchased */
                            {
                                // purchaseState 0 means purchased; any other state is reported as
                                // a cancellation of the sku.
                                ADLog.i(this, "asapppipe", "notifying purchase complete");
                                nativeGoogleStoreDidCompletePurchase(_googleStoreDeputy, sku);
                            }
                            else
                            {
                                ADLog.i(this, "asapppipe", "notifying purchase cancelled");
                                nativeGoogleStoreDidCancelPurchase(_googleStoreDeputy, sku);
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        ADLog.i(this, "asapppipe", "exception while processing response, notifying purchase failure");
                        nativeGoogleStorePurchaseDidFail(_googleStoreDeputy);
                    }
                }
                break;
            }
        default:
            nativeGoogleStorePurchaseDidFail(_googleStoreDeputy);
        }
    }

    /**
     * Reports each in-app sku returned by getPurchases and then signals completion; a null list
     * reports no sku but still completes. Only a RemoteException is caught and reported as a
     * restore failure.
     */
    public void restorePurchases()
    {
        if (_googleIABService == null)
        {
            nativeGoogleStoreRestorePurchasesDidFail(_googleStoreDeputy);
            return;
        }
        ADLog.i(this, "asapppipe", "Trying to restore products...");
        String continuationToken = null;
        try
        {
            do
            {
                Bundle iabRestore = _googleIABService.getPurchases(3, ADMainActivity.getMainActivity().getPackageName(), ITEM_TYPE_INAPP, continuationToken);
                ArrayList<String> purchaseList = iabRestore.getStringArrayList(RESPONSE_INAPP_ITEM_LIST);

                if (purchaseList != null)
                {
                    for (String sku : purchaseList)
                    {
                        ADLog.i(this, "asapppipe", "Restored product " + sku);
                        nativeGoogleStoreDidRestorePurchase(_googleStoreDeputy, sku);
                    }
                    // In test mode the ad-free sku is also reported, unless the returned list
                    // already contains it.
                    if (AD_TEST_GOOGLE_IAB && !purchaseList.contains("com.dalbetro.scopagratis.adsfree"))
                    {
                        String sku = "com.dalbetro.scopagratis.adsfree";
                        ADLog.i(this, "asapppipe", "Fake Restored product " + sku);
                        nativeGoogleStoreDidRestorePurchase(_googleStoreDeputy, sku);
                    }
                }
            }
            while (continuationToken != null);
            nativeGoogleStoreDidCompleteRestorePurchases(_googleStoreDeputy);
        }
        catch (RemoteException e)
        {
            nativeGoogleStoreRestorePurchasesDidFail(_googleStoreDeputy);
        }
    }

    /**
     * The handle is passed unchanged to every native callback; it is 0 until set, and onDestroy
     * can reset it to 0.
     */
    public void setDeputy(long deputy)
    {
        _googleStoreDeputy = deputy;
    }

    /**
     * Base64 X.509-encoded RSA public key used by verifyPurchaseSignature; while it is null, every
     * signature check returns false.
     */
    public void setAppKey(String appKey)
    {
        _appKey = appKey;
    }

    /**
     * Decodes the key and verifies a SHA1withRSA signature over the data's bytes in the platform
     * default charset; a missing input or any exception gives false instead of throwing.
     */
    private boolean verifyPurchaseSignature(String signedData, String signature)
    {
        if (_appKey == null || signedData == null || signature == null)
            return false;
        try
        {
            byte[] keyBytes = Base64.decode(_appKey, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        }
        catch (Exception e)
        {
            return false;
        }
    }

    // Billing response codes
    static public final int BILLING_RESPONSE_RESULT_OK = 0; // Success
    static public final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1; // User pressed back or canceled a dialog
    static public final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3; // Billing API version is not supported for the type requested
    static public final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4; // Requested product is not available for purchase
    static public final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5; // Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for in-app billing in Google Play, or does not have the necessary permissions in its manifest
    static public final int BILLING_RESPONSE_RESULT_ERROR = 6; // Fatal error during the API action
    static public final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7; // Failure to purchase since item is already owned
    static public final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8; // Failure to consume since item is not owned

    // Billing API version 3 keys
    static public final String RESPONSE_CODE = "RESPONSE_CODE";
    static public final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    static public final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static public final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static public final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static public final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static public final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static public final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";

    static public final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    static public final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";
    static public final String GET_SKU_DETAILS_ITEM_TYPE_LIST = "ITEM_TYPE_LIST";

    static public final String ITEM_TYPE_INAPP = "inapp";
    static public final String ITEM_TYPE_SUBS = "subs";

    /**
     * Request code passed to startIntentSenderForResult and matched in onActivityResult.
     */
    static public final int AD_GOOGLE_IAB_PURCHASE_INTENT = 6001;
    static public final String JSON_PRODUCT_ID_KEY = "productId";
    static public final String JSON_PRODUCT_PRICE = "price";
    static public final String JSON_DEVPAYLOAD_KEY = "developerPayload";
    static public final String JSON_PURCHASE_STATE_KEY = "purchaseState";

    /* The billing service connection */
    private ServiceConnection _googleIABServiceConn = null;
    private IInAppBillingService _googleIABService = null;
    private long _googleStoreDeputy = 0;

    private String _appKey = null;
    /**
     * Payload of the pending purchase; null when none is pending or after a matching result.
     */
    private String _payload = null;
    /**
     * Test mode switch; the constructor clears it unless the build is a debug build.
     */
    private boolean AD_TEST_GOOGLE_IAB = false;

    /* Callbacks from Java Google store to native code */
    // When the request to the store for the features of a set of products is made, receive each or only one of the products
    public native void nativeGoogleStoreDidReceiveProducts(long iCPPGoogleStoreHandler, String[] productName);

    // When the request to the store for the features/prices of a set of products is made, receive each or only one of the products
    public native void nativeGoogleStoreDidReceiveProductsPrices(long iCPPGoogleStoreHandler, String[] productName, String[] productPrice);

    // When the request to the store for the features of a set of products is made, nothing is received but an error
    public native void nativeGoogleStoreProductRequestDidFail(long iCPPGoogleStoreHandler);

    // When a purchase above is completed
    public native void nativeGoogleStoreDidCompletePurchase(long iCPPGoogleStoreHandler, String productName);

    // When a purchase above fails
    public native void nativeGoogleStorePurchaseDidFail(long iCPPGoogleStoreHandler);

    // When a purchase above is cancelled
    public native void nativeGoogleStoreDidCancelPurchase(long iCPPGoogleStoreHandler, String productName);

    // When a previous purchase is retrieved
    public native void nativeGoogleStoreDidRestorePurchase(long iCPPGoogleStoreHandler, String productName);

    // When asked for previous purchases, no errors occurred
    public native void nativeGoogleStoreDidCompleteRestorePurchases(long iCPPGoogleStoreHandler);

    // When asked for previous purchases, some error occurred
    public native void nativeGoogleStoreRestorePurchasesDidFail(long iCPPGoogleStoreHandler);
}
