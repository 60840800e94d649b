/*
 * Tests BillingManager and BillingClientLifecycleV5 across an activity's lifecycle, with
 * BillingClient's static listing and OWNED list acting as the store. start() builds a resumed
 * activity, creates a BillingManager on it and idles the main looper so the connection and queries
 * are answered. Each test then drives purchases and lifecycle steps and checks the Prefs premium
 * flags and the lifecycle's purchase data. Flows succeed only while flowsPaidForTests is set.
 * tearDown resets that flag, the OWNED list and both singletons so that no test inherits another's
 * purchases.
 */
package com.bradavex.livewallpaper.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.bradavex.livewallpaper.Prefs;
import com.bradavex.livewallpaper.SubApp;
import com.google.common.collect.ImmutableList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/** BillingManager on an activity's lifecycle against the billing stand-in's store. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    private final SubApp app = (SubApp) RuntimeEnvironment.getApplication();
    private final Prefs prefs = app.getPrefs();
    private final BillingClientLifecycleV5 lifecycle = app.getBillingClientLifecycleV5();

    @After
    public void tearDown() throws Exception {
        // The singletons and the store outlive a test in Robolectric's sandbox.
        Prefs.INSTANCE = null;
        // Reflection reaches fields the test cannot assign directly. Clearing OWNED keeps one
        // test's purchases out of the next.
        Field instance = BillingClientLifecycleV5.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        Field owned = BillingClient.class.getDeclaredField("OWNED");
        owned.setAccessible(true);
        ((List<?>) owned.get(null)).clear();
        BillingClient.flowsPaidForTests = false;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ActivityController<AppCompatActivity> start() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        new BillingManager(app, controller.get());
        idle();
        return controller;
    }

    /**
     * Reads the details the lifecycle has loaded, so this works only after start() has idled. An
     * unlisted or not yet loaded id gives null, and ProductDetailsParams.build then throws
     * NullPointerException.
     */
    private BillingFlowParams paramsFor(String productId) {
        return BillingFlowParams.newBuilder().setProductDetailsParamsList(ImmutableList.of(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(lifecycle.productsWithProductDetails.getValue().get(productId)).build())).build();
    }

    @Test
    public void startWithoutPurchasesClearsFlagsAndDestroyEndsConnection() {
        prefs.setPremium_1(true);
        ActivityController<AppCompatActivity> controller = start();
        // The purchase query finds nothing owned, so the stale premium1 flag set above is cleared.
        assertFalse(prefs.isPremiumAny());

        controller.pause().stop().destroy();
        // After destroy the lifecycle answers -1, Play Billing's disconnected code, instead of
        // launching a flow.
        assertEquals(-1, lifecycle.launchBillingFlow(controller.get(), paramsFor("premium1")));
    }

    @Test
    public void purchaseMadeElsewhereIsRestoredAndAcknowledged() {
        ActivityController<AppCompatActivity> controller = start();
        // A separate client buys premium2, as a purchase made outside the app would. The purchase
        // lands in the shared OWNED list, but BillingManager's listener never hears of it, so the
        // flag stays false.
        BillingClient.flowsPaidForTests = true;
        BillingClient.newBuilder(app).setListener((result, purchases) -> { }).build()
                .launchBillingFlow(controller.get(), paramsFor("premium2"));
        idle();
        assertFalse(prefs.isPremium2());

        // Resuming makes the lifecycle query purchases again, which restores the flag and
        // acknowledges the purchase it finds.
        controller.pause().resume();
        idle();
        assertTrue(prefs.isPremium2());
        assertTrue(lifecycle.purchases.getValue().get(0).isAcknowledged());

        prefs.setPremium_2(false);
        // A new BillingManager's start-up query restores the cleared flag from the purchase that
        // is still owned.
        start();
        assertTrue(prefs.isPremium2());
    }

    @Test
    public void priceOfListedProductAndEmptyForUnknown() {
        start();
        assertEquals("$0.99", BillingManager.getInstance().getPrice("premium1"));
        assertEquals("", BillingManager.getInstance().getPrice("premium9"));
    }

    @Test
    public void buySetsFlagOnlyWhenPaid() {
        start();
        IBillingManager billing = BillingManager.getInstance();
        billing.buyPremium("premium1");
        idle();
        // flowsPaidForTests is still false, so the flow is cancelled and no flag changes.
        assertFalse(prefs.isPremium1());

        billing.buyPremium("premium9");
        idle();
        assertFalse(prefs.isPremiumAny());

        BillingClient.flowsPaidForTests = true;
        billing.buyPremium("premium1");
        idle();
        assertTrue(prefs.isPremium1());
        Purchase purchase = lifecycle.purchaseUpdateEvent.getValue().get(0);
        assertTrue(purchase.isAcknowledged());

        // The store now answers "already owned", so no second purchase is made and the update
        // event still holds the first one.
        billing.buyPremium("premium1");
        idle();
        assertEquals(purchase, lifecycle.purchaseUpdateEvent.getValue().get(0));
    }

    @Test
    public void consumedPurchaseIsGoneAndCanBeBoughtAgain() {
        ActivityController<AppCompatActivity> controller = start();
        BillingClient.flowsPaidForTests = true;
        BillingManager.getInstance().buyPremium("premium3");
        idle();
        assertTrue(prefs.isPremium3());

        lifecycle.consumePurchase(lifecycle.purchaseUpdateEvent.getValue().get(0).getPurchaseToken());
        idle();
        controller.pause().resume();
        idle();
        // Consuming removed the purchase from OWNED, so the re-query on resume finds nothing and
        // clears premium3.
        assertFalse(prefs.isPremium3());

        BillingManager.getInstance().buyPremium("premium3");
        idle();
        assertTrue(prefs.isPremium3());
    }
}
