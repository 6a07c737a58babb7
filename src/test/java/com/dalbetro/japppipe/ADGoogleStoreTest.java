/*
 * Robolectric tests of ADGoogleStore against a billing service bound through Robolectric. They
 * cover product and price requests, purchases, the checking of purchase results and restoring
 * owned products. Each test builds a fresh activity and a two-product catalogue with prices.
 * store() makes a store with deputy 42, either binding the service or making the bind fail, then
 * runs the main looper and empties the call log. A key pair made once for the class signs purchase
 * data, and tests that check verification give the store the public key.
 */
package com.dalbetro.japppipe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;
import com.dalbetro.engine.Engine;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class ADGoogleStoreTest
{
    /**
     * Generated once in makeKeys and shared by every test.
     */
    private static KeyPair keys;
    private ActivityController<ADMainActivity> controller;
    private ADMainActivity activity;
    private ShadowApplication app;
    private BillingServiceStandIn billing;

    @BeforeClass
    public static void makeKeys() throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    @Before
    public void startActivity()
    {
        controller = Robolectric.buildActivity(ADMainActivity.class);
        activity = controller.setup().get();
        app = shadowOf(activity.getApplication());
        // A LinkedHashMap gives the catalogue a fixed order, which the order of prices asserted
        // below relies on.
        Map<String, String> catalogue = new LinkedHashMap<String, String>();
        catalogue.put("coins", "€0.99");
        catalogue.put("gems", "€1.99");
        billing = new BillingServiceStandIn(activity, catalogue);
    }

    /** The store as the engine makes it; without the service, binding fails as it does without the Play Store. */
    private ADGoogleStore store(boolean withService)
    {
        // Binding to the vending package's billing component returns billing. Otherwise the bind
        // action is made unbindable, so the store's bind attempt fails.
        if (withService)
            app.setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
        else
            app.declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        ADGoogleStore store = new ADGoogleStore();
        store.setDeputy(42);
        // Service connections arrive through the main looper, so it is run before the store is
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        Engine.clear();
        return store;
    }

    private static String sign(String data) throws Exception
    {
        // SHA1withRSA over the data's default-charset bytes, Base64-encoded, which is the form the
        // verification test below accepts.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes());
        return Base64.getEncoder().encodeToString(signer.sign());
    }

    /** Buys a catalogue product; returns the payload that the purchase screen was asked for. */
    private String startPurchase(ADGoogleStore store, String sku)
    {
        store.purchaseProduct(sku);
        // The purchase screen is started through an IntentSender with request code 6001. Its saved
        // intent carries the product id and the payload the store generated.
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(6001, request.requestCode);
        Intent screen = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        assertEquals(sku, screen.getStringExtra(BillingServiceStandIn.EXTRA_PRODUCT_ID));
        return screen.getStringExtra(BillingServiceStandIn.EXTRA_DEVELOPER_PAYLOAD);
    }

    private void purchaseResult(int resultCode, String data, String signature)
    {
        Intent intent = new Intent();
        // Sent to the activity with code 6001. The activity passes it on to the registered store,
        // so the store under test must be the one registered last.
        intent.putExtra("INAPP_PURCHASE_DATA", data);
        intent.putExtra("INAPP_DATA_SIGNATURE", signature);
        activity.onActivityResult(6001, resultCode, intent);
    }

    private static String purchase(String sku, String payload, int state)
    {
        // Purchase data for the app's package, with the purchase time fixed at 1000. State 0 is
        // reported as a completed purchase and 1 as a cancelled one, as the verification test
        // shows.
        return BillingServiceStandIn.purchaseData("com.dalbetro.japppipe", sku, payload, state, 1000L);
    }

    private static List<String> strings(Engine.Call call, int arg)
    {
        return Arrays.asList((String[]) call.args[arg]);
    }

    @Test
    public void requestsReceiveTheCataloguesProductsAndPrices()
    {
        ADGoogleStore store = store(true);
        // The unknown product is left out, and prices come as two parallel arrays for the known
        // products, in catalogue order.
        store.requestProductsData(new ArrayList<String>(Arrays.asList("coins", "gems", "unknown")));
        Engine.Call prices = Engine.last("nativeGoogleStoreDidReceiveProductsPrices");
        assertEquals(42L, prices.args[0]);
        assertEquals(Arrays.asList("coins", "gems"), strings(prices, 1));
        assertEquals(Arrays.asList("€0.99", "€1.99"), strings(prices, 2));

        // A single-product request answers with the products callback rather than prices.
        store.requestProductData("gems");
        assertEquals(Arrays.asList("gems"), strings(Engine.last("nativeGoogleStoreDidReceiveProducts"), 1));
        assertEquals(Arrays.asList("nativeGoogleStoreDidReceiveProductsPrices", "nativeGoogleStoreDidReceiveProducts"), Engine.names());
    }

    @Test
    public void withoutTheBillingServiceEveryRequestFails()
    {
        // Every request fails at once, and no purchase screen is started.
        ADGoogleStore store = store(false);
        store.requestProductsData(new ArrayList<String>(Arrays.asList("coins")));
        store.requestProductData("coins");
        store.purchaseProduct("coins");
        store.restorePurchases();
        assertEquals(Arrays.asList("nativeGoogleStoreProductRequestDidFail", "nativeGoogleStoreProductRequestDidFail",
                "nativeGoogleStorePurchaseDidFail", "nativeGoogleStoreRestorePurchasesDidFail"), Engine.names());
        assertEquals(null, shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void purchaseStartsThePurchaseScreenOrAnswersAtOnce() throws Exception
    {
        ADGoogleStore store = store(true);
        // The payload begins with the product id, and nothing reaches the engine until the screen
        // returns.
        assertTrue(startPurchase(store, "coins").startsWith("coins"));
        assertEquals(Collections.emptyList(), Engine.names());

        // A product that is already owned completes at once without opening the screen, and an
        // unknown product fails.
        String owned = purchase("gems", "old", 0);
        billing.own("gems", owned, sign(owned));
        store.purchaseProduct("gems");
        assertEquals("gems", Engine.last("nativeGoogleStoreDidCompletePurchase").args[1]);
        store.purchaseProduct("unknown");
        assertEquals(Arrays.asList("nativeGoogleStoreDidCompletePurchase", "nativeGoogleStorePurchaseDidFail"), Engine.names());
    }

    @Test
    public void purchaseResultRoutedByTheActivityIsVerifiedAgainstTheAppKey() throws Exception
    {
        ADGoogleStore store = store(true);
        // The public key in its X.509 encoding, Base64-encoded, is what the store checks
        // signatures against.
        store.setAppKey(Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));

        // The payload returned by the screen is put back into signed purchase data. State 0 then
        // completes the purchase and state 1 cancels it, each reporting its product.
        String data = purchase("coins", startPurchase(store, "coins"), 0);
        purchaseResult(Activity.RESULT_OK, data, sign(data));
        data = purchase("gems", startPurchase(store, "gems"), 1);
        purchaseResult(Activity.RESULT_OK, data, sign(data));
        assertEquals(Arrays.asList("nativeGoogleStoreDidCompletePurchase", "nativeGoogleStoreDidCancelPurchase"), Engine.names());
        assertEquals("coins", Engine.last("nativeGoogleStoreDidCompletePurchase").args[1]);
        assertEquals("gems", Engine.last("nativeGoogleStoreDidCancelPurchase").args[1]);

        // A payload other than the one asked for is ignored: nothing reaches the engine.
        String payload = startPurchase(store, "coins");
        Engine.clear();
        data = purchase("coins", "forged", 0);
        purchaseResult(Activity.RESULT_OK, data, sign(data));
        assertEquals(Collections.emptyList(), Engine.names());
        // A signature that does not match the data fails; so does a cancelled purchase screen.
        purchaseResult(Activity.RESULT_OK, purchase("coins", payload, 0), sign(purchase("coins", payload, 1)));
        purchaseResult(Activity.RESULT_CANCELED, null, null);
        assertEquals(Arrays.asList("nativeGoogleStorePurchaseDidFail", "nativeGoogleStorePurchaseDidFail"), Engine.names());
    }

    @Test
    public void restoreReportsEachOwnedProductThenCompletes() throws Exception
    {
        ADGoogleStore store = store(true);
        // With nothing owned, the restore still reports completion.
        store.restorePurchases();
        assertEquals(Arrays.asList("nativeGoogleStoreDidCompleteRestorePurchases"), Engine.names());
        Engine.clear();
        for (String sku : new String[] { "coins", "gems" }) {
            String data = purchase(sku, "p", 0);
            billing.own(sku, data, sign(data));
        }
        store.restorePurchases();
        assertEquals(Arrays.asList("nativeGoogleStoreDidRestorePurchase", "nativeGoogleStoreDidRestorePurchase",
                "nativeGoogleStoreDidCompleteRestorePurchases"), Engine.names());
        // The last restore callback is for gems, the second product owned, and carries the store's
        // deputy.
        assertArrayEquals(new Object[] { 42L, "gems" }, Engine.last("nativeGoogleStoreDidRestorePurchase").args);
    }

    @Test
    public void storesRegisterWithTheActivityAndItsDestroyUnbindsTheService()
    {
        store(true);
        // After unregistering, a purchase result reaches no store. A store made afterwards
        // registers itself and receives the next result.
        activity.unregisterGoogleStore();
        purchaseResult(Activity.RESULT_CANCELED, null, null);
        assertEquals(Collections.emptyList(), Engine.names());
        store(true);
        purchaseResult(Activity.RESULT_CANCELED, null, null);
        assertEquals(Arrays.asList("nativeGoogleStorePurchaseDidFail"), Engine.names());

        // Each of the two stores bound the service, giving one connection each.
        assertEquals(2, app.getBoundServiceConnections().size());
        controller.pause().stop().destroy();
        // Only the registered store is unbound.
        assertEquals(1, app.getBoundServiceConnections().size());
        assertEquals(1, app.getUnboundServiceConnections().size());
    }
}
