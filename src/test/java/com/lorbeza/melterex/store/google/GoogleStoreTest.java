package com.lorbeza.melterex.store.google;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.PlayStoreBilling;
import com.lorbeza.EngineLog;
import com.lorbeza.gameengine.GameActivity;
import com.lorbeza.melterex.store.google.util.IabResult;
import com.lorbeza.melterex.store.google.util.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleStoreTest
{
    private final GameActivity m_activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    private GoogleStore m_store;

    @After
    public void destroyStore()
    {
        // The null check covers a test that fails before it assigns m_store.
        if (m_store != null)
            m_store.destroy();
    }

    private static void idle()
    {
        // Robolectric's main looper holds posted tasks until it is idled; this runs every task
        // that is due, so posted results arrive before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> engineCalls(String prefix)
    {
        // Keeps EngineLog's order, so tests can compare whole call sequences; for example,
        // "onBuyProduct" keeps only lines starting with "native Store.onBuyProduct".
        List<String> calls = new ArrayList<String>();
        for (String line : EngineLog.lines())
            if (line.startsWith("native Store." + prefix))
                calls.add(line);
        return calls;
    }

    private static int logged(String prefix)
    {
        // ShadowLog keeps every message of the test, so a later count is compared against an
        // earlier one.
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameEngine"))
            if (item.msg.startsWith(prefix))
                count++;
        return count;
    }

    // Buys sku through the Play Store's purchase screen, as the user leaves it, or paid.
    private void buy(PlayStoreBilling playStore, String sku, Intent paid)
    {
        m_store.buyProduct(sku);
        RoboIntentSender sender = (RoboIntentSender) shadowOf(m_activity).getLastIntentSenderRequest().intentSender;
        Intent result = paid != null ? paid : playStore.purchaseScreen(shadowOf(sender.getPendingIntent()).getSavedIntent());
        // 10001 is the request code this test expects the store to have used for the purchase
        // screen.
        shadowOf(m_activity).callOnActivityResult(10001, Activity.RESULT_OK, result);
        idle();
    }

    @Test
    public void withoutThePlayStoreNothingIsSold()
    {
        // No resolve info is registered for the billing bind intent here; the test expects two
        // unavailable reports for one explicit check, and failed buy and refresh reports.
        m_store = new GoogleStore(m_activity);
        m_store.checkStoreAvailability();
        m_store.buyProduct("gem");
        m_store.refreshProductData(new String[] {"gem"});
        idle();
        assertEquals(Arrays.asList("native Store.onIsStoreAvailable(false)", "native Store.onIsStoreAvailable(false)"),
                engineCalls("onIsStoreAvailable"));
        assertEquals(Arrays.asList("native Store.onBuyProduct(gem, , , 1, [])"), engineCalls("onBuyProduct"));
        assertEquals(Arrays.asList("native Store.onRefreshProductData([])"), engineCalls("onRefreshProductData"));
    }

    @Test
    public void sellsThroughThePlayStore() throws Exception
    {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        // Lets the bind intent resolve; the next call binds it to the stub service in this
        // process.
        shadowOf(m_activity.getPackageManager()).addResolveInfoForIntent(bind, info);
        PlayStoreBilling playStore = new PlayStoreBilling(m_activity);
        shadowOf(m_activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), playStore);
        PlayStoreBilling.addProduct("gem", "Gem", "A gem", "$0.99");
        PlayStoreBilling.addProduct("coin", "Coin", "A coin", "$1.99");

        m_store = new GoogleStore(m_activity);
        idle();
        m_store.checkStoreAvailability();
        idle();
        assertEquals(Arrays.asList("native Store.onIsStoreAvailable(true)"), engineCalls("onIsStoreAvailable"));

        // The stub answers a query of more than 20 ids with a failing code, so getting back both
        // known products out of 25 ids shows the store queried in batches; coin (index 3) comes
        // before gem (index 22).
        String[] ids = new String[25];
        for (int i = 0; i < ids.length; i++)
            ids[i] = "unknown" + i;
        ids[3] = "coin";
        ids[22] = "gem";
        m_store.refreshProductData(ids);
        idle();
        assertEquals("native Store.onRefreshProductData([{coin, Coin, A coin, $1.99}, {gem, Gem, A gem, $0.99}])",
                EngineLog.last());

        // The stub's screen returns RESPONSE_CODE 1, so gem is reported unbought with state 1;
        // coin returns code 0, but its signature fails verification, which is logged once and
        // reported the same way.
        buy(playStore, "gem", null);
        buy(playStore, "coin", new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "c2ln")
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"coin\"}"));
        assertEquals(1, logged("Error purchasing: IabResult: Signature verification failed"));
        assertEquals(Arrays.asList("native Store.onBuyProduct(gem, , , 1, [])", "native Store.onBuyProduct(coin, , , 1, [])"),
                engineCalls("onBuyProduct"));

        int queries = logged("Query inventory finished.");
        // The broadcast and productsInitialized each add one inventory query, hence queries + 2;
        // the stub lists no purchases.
        m_activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();
        m_store.productsInitialized();
        idle();
        assertEquals(queries + 2, logged("Query inventory finished."));
        assertEquals(2, engineCalls("onBuyProduct").size()); // nothing is owned

        m_store.destroy();
        // A new store, made after destroy and not yet idled: the broadcast adds no query.
        m_store = new GoogleStore(m_activity);
        m_activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();
        assertEquals(queries + 2, logged("Query inventory finished."));
    }

    @Test
    public void reportsConsumedPurchasesAsBought() throws Exception
    {
        m_store = new GoogleStore(m_activity);
        String emptyIds = "{\"orderId\":\"\",\"productId\":\"gem\",\"purchaseToken\":\"\"}";
        String coin = "{\"orderId\":\"GPA.1\",\"productId\":\"coin\",\"purchaseToken\":\"tok\"}";
        // The listeners are called directly. A consumed purchase with an empty order id and token
        // is reported as GPLAY_RETURNED_EMPTY and na with state 0. In the multi-consume call,
        // result 0 reports coin bought, and result 8 gives the unbought form.
        m_store.mConsumeFinishedListener.onConsumeFinished(new Purchase(emptyIds, "sig"), new IabResult(0, "ok"));
        m_store.mConsumeMultiFinishedListener.onConsumeMultiFinished(
                Arrays.asList(new Purchase(coin, "sig2"), new Purchase(emptyIds, "sig")),
                Arrays.asList(new IabResult(0, "ok"), new IabResult(8, "not owned")));
        idle();
        assertEquals(Arrays.asList(
                "native Store.onBuyProduct(gem, GPLAY_RETURNED_EMPTY, na, 0, [signedData, " + emptyIds + ", signature, sig])",
                "native Store.onBuyProduct(coin, GPA.1, tok, 0, [signedData, " + coin + ", signature, sig2])",
                "native Store.onBuyProduct(gem, , , 1, [])"), engineCalls("onBuyProduct"));
    }
}
