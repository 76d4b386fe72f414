/*
 * Drives PayHelper and GoogleBillingUtil through the BillingClient used in these tests. Its static
 * methods (addProduct, allowPurchase, grantPurchase, setSetupResponseCode, setConsumeResponseCode)
 * set the store contents and response codes. Each test starts from the five products loaded in
 * loadStore, pays through payWithProductId, and reads the PayOnComplete, PayResendGoodsList and
 * related Unity messages. Retry tests use reflection to preset private retry counts and inspect
 * timers, then wait in real time for delayed retries.
 */
package com.velvatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.android.billingclient.api.BillingClient.*;
import static com.android.billingclient.api.BillingClient.BillingResponseCode.*;
import static com.velvatro.util.RGAndroidUnityHelper.*;

import com.velvatro.gp.billing.GoogleBillingUtil;
import com.velvatro.util.PayHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class PayTest extends AppTestBase {
    /**
     * Product ids from DistributionHelper; the tests use the first five.
     */
    static final String[] P = DistributionHelper.GP_STORE_IAP_LIST;

    @Before
    public void loadStore() {
        for (int i = 0; i < 5; i++) {
            // Product i costs (i + 1) * 6 USD. For example, P[2] is 18_000_000 micros shown as
            // "$18.00", which getPriceNumberByGoodsId returns as "18.0".
            addProduct(P[i], (i + 1) * 6_000_000L, "USD", "$" + (i + 1) * 6 + ".00");
        }
        // Loads the details of the products just added, so prices are readable.
        PayHelper.getInstance().setUpSkus();
        idle();
    }

    /**
     * Returns the latest PayOnComplete content, or null if none was sent yet.
     */
    private static JSONObject pay(int exchangeId, String id) throws Exception {
        payWithProductId(exchangeId, "desc", 6, id, "order-" + exchangeId);
        idle();
        List<String> done = sent("PayOnComplete");
        return done.isEmpty() ? null : new JSONObject(done.get(done.size() - 1));
    }

    /**
     * CheckLostOrders makes the app send PayResendGoodsList; this returns the platformPriceId of
     * each entry in the latest list. It throws if no list was ever sent.
     */
    private static List<String> owned() throws Exception {
        CheckLostOrders();
        idle();
        List<String> lists = sent("PayResendGoodsList");
        JSONArray list = new JSONArray(lists.get(lists.size() - 1));
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            ids.add(list.getJSONObject(i).getString("platformPriceId"));
        }
        return ids;
    }

    private static Field field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    @Test // paid purchase is reported and acknowledged; ITEM_ALREADY_OWNED runs the lost-order scan
    public void paidPurchaseAndAlreadyOwned() throws Exception {
        // The second argument false means a completed purchase; true, as in the next test, gives a
        // pending one.
        allowPurchase(P[0], false);
        JSONObject r = pay(7, P[0]);
        JSONObject sign = new JSONObject(r.getString("signData"));
        assertEquals(1, r.getInt("result"));
        assertEquals(P[0], r.getString("platformPriceId"));
        assertEquals(7, r.getInt("exchangeId"));
        assertEquals("order-7", r.getString("gameOrderId"));
        assertTrue(r.getString("channelOrderId").startsWith("GPA."));
        assertEquals(sign.getString("orderId"), r.getString("channelOrderId"));
        assertFalse(r.getString("signature").isEmpty());
        // Buying P[0] again fails with GP_ERROR_CODE_7 and triggers the lost-order scan. Its first
        // list holds order 7, already acknowledged.
        JSONObject again = pay(8, P[0]);
        assertEquals(0, again.getInt("result"));
        assertEquals("GP_ERROR_CODE_7", again.getString("errMsg"));
        JSONObject lost = new JSONArray(sent("PayResendGoodsList").get(0)).getJSONObject(0);
        assertEquals(r.getString("channelOrderId"), lost.getString("channelOrderId"));
        assertEquals("order-7", lost.getString("gameOrderId"));
        assertTrue(new JSONObject(lost.getString("signData")).getBoolean("acknowledged"));
    }

    @Test // unpaid, pending, unknown id and client not ready
    public void unpaidPendingAndNotSetUpPurchases() throws Exception {
        // Without allowPurchase the purchase fails with GP_ERROR_CODE_1.
        JSONObject unpaid = pay(1, P[0]);
        assertEquals(0, unpaid.getInt("result"));
        assertEquals("GP_ERROR_CODE_1", unpaid.getString("errMsg"));
        allowPurchase(P[1], true);
        pay(2, P[1]);
        JSONObject prompt = new JSONObject(sent("PayShowPrompt").get(0));
        assertEquals("app_pay_pending", prompt.getString("msg"));
        assertEquals("ui_tips_title", prompt.getString("title"));
        // The pending purchase shows a prompt and adds no PayOnComplete, so only the unpaid result
        // is there.
        assertEquals(1, sent("PayOnComplete").size());
        // An unknown product id is reported as GP_ERROR_SERVICE_NOT_SETUP too.
        assertEquals("GP_ERROR_SERVICE_NOT_SETUP", pay(3, "unknown").getString("errMsg"));
        // After a DEVELOPER_ERROR setup even a known product reports GP_ERROR_SERVICE_NOT_SETUP.
        setSetupResponseCode(DEVELOPER_ERROR);
        GoogleBillingUtil.getInstance().reStartConnection();
        idle();
        assertEquals("GP_ERROR_SERVICE_NOT_SETUP", pay(4, P[0]).getString("errMsg"));
    }

    @Test // price getters read the loaded product details
    public void storePrices() {
        assertEquals("$6.00", getPriceTextByGoodsId(P[0]));
        assertEquals("18.0", getPriceNumberByGoodsId(P[2]));
        assertEquals("0.4", getStorePriceRate());
        assertEquals("$", getStoreCurrencySign());
        assertEquals("USD", getStoreCurrencyCode());
        // Unknown ids give "" as text and "0.0" as number.
        assertEquals("", getPriceTextByGoodsId("unknown"));
        assertEquals("0.0", getPriceNumberByGoodsId("unknown"));
    }

    @Test // consume by order id, by sku, then all
    public void consumeByOrderSkuAndAll() throws Exception {
        for (int i = 0; i < 4; i++) {
            allowPurchase(P[i], false);
            pay(i, P[i]);
        }
        // The first PayOnComplete is P[0]'s order; consuming it leaves P[1] to P[3].
        consumeOneGoods(new JSONObject(sent("PayOnComplete").get(0)).getString("channelOrderId"));
        idle();
        assertEquals(Arrays.asList(P[1], P[2], P[3]), owned());
        consumeOneGoodsBySku(P[2]);
        idle();
        assertEquals(Arrays.asList(P[1], P[3]), owned());
        // Although only P[1] is passed, nothing is left afterwards, P[3] included.
        consumeGoods(P[1]);
        idle();
        assertTrue(owned().isEmpty());
    }

    @Test // disconnect, timeout and error retry after 2 s up to count 5; other codes stop
    @SuppressWarnings("unchecked")
    public void consumeRetryRule() throws Exception {
        int[] codes = {SERVICE_DISCONNECTED, SERVICE_TIMEOUT, ERROR, ERROR, DEVELOPER_ERROR};
        // The consume listener keeps a retry count per purchase token.
        Object listener = get(GoogleBillingUtil.getInstance(), "onConsumeResponseListener");
        Map<String, Integer> counts = (Map<String, Integer>) get(listener, "retryTimes");
        for (int i = 0; i < 5; i++) {
            allowPurchase(P[i], false);
            String token = new JSONObject(pay(i, P[i]).getString("signData")).getString("purchaseToken");
            // Preset counts are 5 for P[0], 6 for P[3] and 0 for the rest. The result below shows
            // that a count of 5 still retries, 6 does not, and DEVELOPER_ERROR for P[4] never
            // retries.
            counts.put(token, i == 0 ? 5 : i == 3 ? 6 : 0);
        }
        for (int i = 0; i < 5; i++) {
            setConsumeResponseCode(codes[i]);
            consumeOneGoodsBySku(P[i]);
            idle();
        }
        // Switching to OK before the 2 s retries fire lets those retries succeed.
        setConsumeResponseCode(OK);
        // Right after the failures all five are still owned, since retries wait 2 s.
        assertEquals(5, owned().size());
        for (int i = 0; i < 80 && owned().size() > 2; i++) {
            Thread.sleep(50);
        }
        // The extra wait checks that P[3] and P[4] are not consumed late.
        Thread.sleep(200);
        assertEquals(Arrays.asList(P[3], P[4]), owned());
    }

    @Test // checkCanConsumedOrders skips play-point "rew", CheckLostOrders and the order list sizes
    public void orderChecks() throws Exception {
        checkCanConsumedOrders();
        GetOrderListSizeAsync();
        assertTrue(owned().isEmpty());
        assertTrue(sent("PaycheckConsumedOrders").isEmpty());
        assertEquals(0, new JSONObject(sent("OnGetOrderListSizeAsync").get(0)).getInt("size"));
        // Play-point ids use their own prefix; rew is the plain store prefix plus "rew".
        String pp = DistributionHelper.GP_STORE_IAP_PLAY_POINT_PREFIX, rew = DistributionHelper.GP_STORE_IAP_PREFIX + "rew";
        grantPurchase(pp + "rew_1");
        grantPurchase(pp + "gift_1");
        grantPurchase(rew);
        allowPurchase(P[0], false);
        allowPurchase(P[1], true);
        String order = pay(1, P[0]).getString("channelOrderId");
        pay(2, P[1]);
        checkCanConsumedOrders();
        GetOrderListSizeAsync();
        // The pending P[1] is not in the lost-order list, while the three granted items and P[0]
        // are.
        assertEquals(Arrays.asList(pp + "rew_1", pp + "gift_1", rew, P[0]), owned());
        // Of the five purchases (three granted, P[0] paid, P[1] pending), four orders are sent,
        // with P[0]'s at index 2.
        JSONArray orders = new JSONArray(sent("PaycheckConsumedOrders").get(0));
        assertEquals(4, orders.length());
        assertEquals(order, orders.getString(2));
        // The async size is 4, while the synchronous GetOrderListSize returns 0.
        assertEquals(4, new JSONObject(sent("OnGetOrderListSizeAsync").get(1)).getInt("size"));
        assertEquals(0, GetOrderListSize());
    }

    @Test // BILLING_UNAVAILABLE stops past 20 retries; a transient code reconnects after 5 s
    public void setupRetryRule() throws Exception {
        setSetupResponseCode(BILLING_UNAVAILABLE);
        PayHelper.getInstance().setUpSkus();
        GoogleBillingUtil util = GoogleBillingUtil.getInstance();
        Object listener = get(util, "onStartSetupFinishedListener");
        // Presets the count to 20 so the retry limit is reached after one more failure.
        field(listener, "retryTimes").setInt(listener, 20);
        idle();
        // After this failure a retry timer is still set.
        assertNotNull(get(listener, "_setupTimer"));
        util.reStartConnection();
        idle();
        // Past the limit no timer remains and prices stay empty.
        assertNull(get(listener, "_setupTimer"));
        assertEquals("", getPriceTextByGoodsId(P[0]));
        // SERVICE_UNAVAILABLE schedules a reconnect; switching to OK lets that reconnect load the
        // products.
        setSetupResponseCode(SERVICE_UNAVAILABLE);
        util.reStartConnection();
        idle();
        setSetupResponseCode(OK);
        long start = System.currentTimeMillis();
        for (int i = 0; i < 160 && getPriceTextByGoodsId(P[0]).isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        // More than 4.5 s elapsed, so the reconnect waited its 5 s rather than running at once.
        assertTrue(System.currentTimeMillis() - start > 4500);
        assertEquals("$6.00", getPriceTextByGoodsId(P[0]));
    }
}
