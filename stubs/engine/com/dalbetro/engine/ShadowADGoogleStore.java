/*
 * Stand-in for the native engine's side of ADGoogleStore: records each native call in the Engine log.
 */
package com.dalbetro.engine;

import com.dalbetro.japppipe.ADGoogleStore;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric runs these bodies instead of ADGoogleStore's methods; each only logs its call, with
 * name and price arrays printed element by element, and skips the class's own work.
 */
@Implements(ADGoogleStore.class)
public class ShadowADGoogleStore
{
    @Implementation
    protected void nativeGoogleStoreDidReceiveProducts(long iCPPGoogleStoreHandler, String[] productName)
    {
        Engine.record("nativeGoogleStoreDidReceiveProducts", iCPPGoogleStoreHandler, productName);
    }

    @Implementation
    protected void nativeGoogleStoreDidReceiveProductsPrices(long iCPPGoogleStoreHandler, String[] productName, String[] productPrice)
    {
        Engine.record("nativeGoogleStoreDidReceiveProductsPrices", iCPPGoogleStoreHandler, productName, productPrice);
    }

    @Implementation
    protected void nativeGoogleStoreProductRequestDidFail(long iCPPGoogleStoreHandler)
    {
        Engine.record("nativeGoogleStoreProductRequestDidFail", iCPPGoogleStoreHandler);
    }

    @Implementation
    protected void nativeGoogleStoreDidCompletePurchase(long iCPPGoogleStoreHandler, String productName)
    {
        Engine.record("nativeGoogleStoreDidCompletePurchase", iCPPGoogleStoreHandler, productName);
    }

    @Implementation
    protected void nativeGoogleStorePurchaseDidFail(long iCPPGoogleStoreHandler)
    {
        Engine.record("nativeGoogleStorePurchaseDidFail", iCPPGoogleStoreHandler);
    }

    @Implementation
    protected void nativeGoogleStoreDidCancelPurchase(long iCPPGoogleStoreHandler, String productName)
    {
        Engine.record("nativeGoogleStoreDidCancelPurchase", iCPPGoogleStoreHandler, productName);
    }

    @Implementation
    protected void nativeGoogleStoreDidRestorePurchase(long iCPPGoogleStoreHandler, String productName)
    {
        Engine.record("nativeGoogleStoreDidRestorePurchase", iCPPGoogleStoreHandler, productName);
    }

    @Implementation
    protected void nativeGoogleStoreDidCompleteRestorePurchases(long iCPPGoogleStoreHandler)
    {
        Engine.record("nativeGoogleStoreDidCompleteRestorePurchases", iCPPGoogleStoreHandler);
    }

    @Implementation
    protected void nativeGoogleStoreRestorePurchasesDidFail(long iCPPGoogleStoreHandler)
    {
        Engine.record("nativeGoogleStoreRestorePurchasesDidFail", iCPPGoogleStoreHandler);
    }
}
