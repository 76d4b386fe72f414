/*
 * Bridges the game's payment calls to Google Play Billing through GoogleBillingUtil and reports
 * every outcome back as JSON strings sent with UnityMessage.send. setUpSkus must run first: it
 * builds the billing object and attaches three listeners, one for purchase results, one for
 * consumption results and one for connection setup. Each purchase request queues a PayInfo, and
 * the purchase callbacks take it back off the queue to add its exchange id to the result. Owned
 * purchases can be queried at any time to resend them, to list orders for consumption or to count
 * them. Failed consumes and failed connections are retried on one-shot timers.
 */
package com.velvatro.util;

import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.velvatro.BaseActivity;
import com.velvatro.DistributionHelper;
import com.velvatro.common.RGGameMessageName;
import com.velvatro.gp.billing.GoogleBillingUtil;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayHelper {

    private static final String CHANNEL_GOOGLE = "googleplay";
    /**
     * Lazily created single instance; getInstance builds it on first call and returns the same
     * object after that.
     */
    private static PayHelper _instance = null;
    public static PayHelper getInstance() {
        if (_instance == null){
            _instance = new PayHelper();
        }
        return _instance;
    }

    /**
     * Pending purchase requests in the order they were made, added by PayWithProductId and removed
     * by the purchase callbacks, either by product id or from the head.
     */
    private List<PayInfo> payInfoQueue = new ArrayList<PayInfo>();
    /**
     * Set only by setUpSkus; every other method and listener here dereferences it, so they must
     * not run before setup.
     */
    private static GoogleBillingUtil _gpPay;
    private List<String> consumedOrders;
    private List<String> needconsumeOrders;


    /**
     * Snapshot of one purchase request, taken when it starts, so the result callback can recover
     * its exchange id; orderId holds the caller's order description.
     */
    public class PayInfo{
        String payPrice;
        int payExchangeId;
        String payCurrency;
        String quantity;
        String orderId;
        int rmbPrice;
        String platformPriceId;

        PayInfo(String payPrice, int payExchangeId, String payCurrency, String quantity, String orderId, int rmbPrice, String platformPriceId){
            this.payPrice = payPrice;
            this.payExchangeId = payExchangeId;
            this.payCurrency = payCurrency;
            this.quantity = quantity;
            this.orderId = orderId;
            this.rmbPrice = rmbPrice;
            this.platformPriceId = platformPriceId;
        }

        public String getPlatformPriceId() {
            return platformPriceId;
        }

        public String getPayPrice() {
            return payPrice;
        }

        public int getPayExchangeId() { return payExchangeId; }

        public String getPayCurrency() { return payCurrency; }

        public String getQuantity() { return quantity; }

        public String getOrderId() {
            return orderId;
        }

        public int getRMBPrice()
        {
            return rmbPrice;
        }
    }
    /**
     * Registers the store product list, then builds the billing object with the three listener
     * classes below attached before build is called.
     */
    public void setUpSkus() {
        GoogleBillingUtil.setSkus(DistributionHelper.GP_STORE_IAP_LIST, null);
        _gpPay = (GoogleBillingUtil.getInstance()
                .setOnPurchaseFinishedListener(new RGPurchaseFinishedListener())
                .setOnStartSetupFinishedListener(new RGStartSetUpListener())
                .setOnConsumeResponseListener(new RGPurchaseConsumeListener())
        ).build(BaseActivity.current);

        // Passing false to setIsAutoConsumeAsync means the consume methods below have to be called
        // to consume purchases.
        _gpPay.setIsAutoConsumeAsync(false);
    }

    /**
     * The PayInfo is queued before the purchase flow starts, so the success callback can find it
     * by productId even if the result arrives quickly.
     */
    public void PayWithProductId(int exchangeId, String orderDescription,int rmbPrice,String productId,String productDescription)
    {
        // Price and currency are read from the loaded product details at request time; quantity is
        // always "1".
        payInfoQueue.add(new PayInfo(String.valueOf(_gpPay.getPriceVal(productId)),exchangeId,_gpPay.getCurrencyCode(),"1",orderDescription, rmbPrice, productId));
        _gpPay.purchaseInAppWithGameOrder(BaseActivity.current, productId, orderDescription);
    }

    public String getCurrencyCode()
    {
        return _gpPay.getCurrencyCode();
    }

    /**
     * Prepends GP_STORE_IAP_PREFIX to the suffix; getPriceTextByGoodsId below takes the full id
     * instead.
     */
    public String getPriceById(String productIdSuffix)
    {
        String productId = DistributionHelper.GP_STORE_IAP_PREFIX + productIdSuffix;
        return _gpPay.getSkuPriceById(productId);
    }

    /**
     * Concatenating with "" turns the numeric price into text, e.g. 4.99 becomes "4.99".
     */
    public String getPriceValById(String productIdSuffix)
    {
        String productId = DistributionHelper.GP_STORE_IAP_PREFIX + productIdSuffix;
        return "" + _gpPay.getPriceVal(productId);
    }

    public String getPriceTextByGoodsId(String productId)
    {
        return _gpPay.getSkuPriceById(productId);
    }

    public String getPriceNumberByGoodsId(String productId)
    {
        return "" + _gpPay.getPriceVal(productId);
    }

    /**
     * Original price of the GP_STORE_IAP_30 product divided by 30, e.g. 90 gives 3.0, which is a
     * per-unit rate for the caller to scale other amounts.
     */
    public float getPriceValRate()
    {
        String productId = DistributionHelper.GP_STORE_IAP_30;
        return  _gpPay.getSkuOriginPriceById(productId) / 30.0F;
    }

    /**
     * Decides which side of the number the currency symbol sits on by testing only the first
     * character of the formatted price of GP_STORE_IAP_30.
     */
    public String getPriceCodePos()
    {
        String productId = DistributionHelper.GP_STORE_IAP_30;
        String productPrice = _gpPay.getSkuPriceById(productId);
        String priceHeader = productPrice.charAt(0)+ "";
        Pattern pa = Pattern.compile("[0-9]*");
        Matcher ma = pa.matcher(priceHeader);
        // A first character that is not a digit, as in "$4.99", gives "left"; a leading digit, as
        // in "4,99 €", gives "right".
        if(!ma.matches())
        {
            return "left";
        }
        else
        {
            return "right";
        }
    }

    /**
     * Turns the store currency code into a symbol; if the code is unknown to java.util.Currency,
     * the exception is caught and the raw code is returned.
     */
    public String getStoreCurrencySign(){
        String currencySign = "";

        currencySign = getCurrencyCode();
        Currency currency;
        try{
            // getSymbol uses the default locale, so the same code, e.g. "USD", can come back as
            // "$" or "US$".
            currency = Currency.getInstance(currencySign);
            if(currency!=null){
                currencySign = currency.getSymbol();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return currencySign;
    }

    /**
     * Lists owned purchases that the game may consume, sending their order ids as a JSON array
     * under PAY_CHECK_CONSUMED_ORDERS; unlike the other queries, purchase state is not checked
     * here.
     */
    public void checkCanConsumedOrders(){
        _gpPay.queryPurchasesInApp(new GoogleBillingUtil.OnPurchasesResponseListener() {
            @Override
            public void PurchasesResponse(List<Purchase> purchases) {
                if(purchases!=null){
                    List<String> orderIds = new ArrayList<>();
                    for (Purchase purchase:purchases) {
                        //判断是否是需要手动补发的订单
                        List<String> skus = purchase.getProducts();
                        String purchaseSku = null;
                        if(skus.size()>0){
                            purchaseSku = skus.get(0);
                        }

                        // Only the first product id is tested, and it must contain both the prefix
                        // and the keyword to be skipped.
                        if(purchaseSku != null && purchaseSku.contains(DistributionHelper.GP_STORE_IAP_PLAY_POINT_PREFIX)
                                && purchaseSku.contains(DistributionHelper.GP_STORE_IAP_PLAY_POINT_KEYWORD)){
                            continue;//不消耗这类订单！
                        }

                        String orderId = purchase.getOrderId();
                        if(orderId != null){
                            orderIds.add(orderId);
                        }
                    }

                    // Nothing is sent when no order id was collected, including when every
                    // purchase was skipped.
                    if(orderIds.size()>0){
                        try{
                            JSONArray ja = new JSONArray(orderIds);
                            UnityMessage.send(RGGameMessageName.PAY_CHECK_CONSUMED_ORDERS, ja.toString());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        });


    }

    /**
     * The productId argument is not passed on; doConsumesPurchases is called with no arguments.
     */
    public void consumeGoods(String productId){
        _gpPay.doConsumesPurchases();
    }

    public void consumeOneGoods(String orderId){
        _gpPay.doConsumeSinglePurchase(orderId);
    }

    public void consumeOneGoodsBySku(String sku){
        _gpPay.consumePurchaseBySku(sku);
    }

    public void consumeOneGoodsBySign(String sku, String sign){
    }

    public int getOrderListSize()
    {
       return 0;
    }

    /**
     * Asynchronous; the result goes to checkLostOrders_OnResponse, which resends every completed
     * purchase to the game.
     */
    public void checkLostOrders(){
        _gpPay.queryPurchasesInApp(new GoogleBillingUtil.OnPurchasesResponseListener() {
            @Override
            public void PurchasesResponse(List<Purchase> purchases) {
                checkLostOrders_OnResponse(purchases);
            }
        });
    }

    /**
     * Builds the same JSON fields as a successful purchase so the game can grant the goods again;
     * a null list only logs and sends nothing.
     */
    void checkLostOrders_OnResponse(List<Purchase> purchases){
        if(purchases!=null){
            JSONArray jsonArray = new JSONArray();
            for (Purchase purchase : purchases) {
                // Pending and other non-completed purchases are left out so that only paid goods
                // are granted.
                if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED){
                    continue;
                }

                try{
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("result", 1);
                    jsonObject.put("pay_method", DistributionHelper.CHANNEL_PAY);
                    jsonObject.put("signData", purchase.getOriginalJson());
                    jsonObject.put("signature", purchase.getSignature());

                    String orderId = purchase.getOrderId();
                    if(orderId == null)
                        orderId = "";
                    jsonObject.put("channelOrderId", orderId);
                    jsonObject.put("errMsg", "");

                    AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                    if(accountIdentifiers != null){
                        // With no account identifiers, gameOrderId is "" here, whereas the live
                        // success path falls back to the store order id.
                        jsonObject.put("gameOrderId", accountIdentifiers.getObfuscatedAccountId());
                    }else{
                        jsonObject.put("gameOrderId", "");
                    }

                    // No queued PayInfo exists for a recovered purchase, so exchangeId is an empty
                    // string rather than a number.
                    jsonObject.put("exchangeId","");
                    List<String> skuList = purchase.getSkus();
                    String platformPriceId = "";
                    if(!skuList.isEmpty()){
                        platformPriceId = skuList.get(0);
                    }
                    jsonObject.put("platformPriceId",platformPriceId);
                    jsonArray.put(jsonObject);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            // Sent even when no purchase qualified, in which case the payload is "[]".
            UnityMessage.send(RGGameMessageName.PAY_RESEND_GOODS_LIST, jsonArray.toString());
        }else{
            Log.d("PAY", "Lost Order payResult===null");
        }
    }

    public void getOrderListSizeAsync(){
        _gpPay.queryPurchasesInApp(new GoogleBillingUtil.OnPurchasesResponseListener() {
            @Override
            public void PurchasesResponse(List<Purchase> purchases) {
                onGetOrderListSizeAsync(purchases);
            }
        });
    }

    /**
     * Counts purchases that are in the PURCHASED state and have a non-null order id; a null list
     * counts as 0.
     */
    void onGetOrderListSizeAsync(List<Purchase> purchases){
        int listSize = 0;
        if(purchases!=null) {
            List<String> orderIds = new ArrayList<>();
            for (Purchase purchase : purchases) {
                if(purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED){
                    continue;
                }

                String orderId = purchase.getOrderId();
                if (orderId != null) {
                    orderIds.add(orderId);
                }
            }

            listSize = orderIds.size();
        }

        String params = "";
        try{
            JSONObject jsonObject = new JSONObject();
            // Payload has the form {"size":2}; if building it throws, an empty string is sent
            // instead.
            jsonObject.put("size", listSize);
            params = jsonObject.toString();
        }catch (Exception e){}

        UnityMessage.send(RGGameMessageName.ON_GET_ORDER_LIST_SIZE_ASYNC, params);
    }

    /**
     * Removes and returns the first queued PayInfo with this product id, or null if there is none.
     * For example, with queue [A(p1), B(p2), C(p2)] and p2 it returns B and leaves [A, C].
     */
    public PayInfo dequeueFirstMatchPayInfo(String platformPriceId){
        int count = payInfoQueue.size();
        PayInfo payInfo = null;

        for (int i = 0; i < count; i++) {
            PayInfo queuePayInfo = payInfoQueue.get(i);
            // Removing inside the loop is followed at once by break, so the shifted indexes are
            // never read.
            if(queuePayInfo.getPlatformPriceId().equals(platformPriceId)){
                payInfoQueue.remove(i);
                payInfo = queuePayInfo;
                break;
            }
        }

        return payInfo;
    }

    /**
     * Takes the oldest request regardless of product, for failures where no product id is
     * available.
     */
    public PayInfo removeFirstPendingPayInfo(){
        PayInfo payInfo = null;

        if (payInfoQueue.size() > 0){
            payInfo = payInfoQueue.get(0);
            payInfoQueue.remove(0);
        }

        return payInfo;
    }



    //GP支付结果
    public class RGPurchaseFinishedListener implements GoogleBillingUtil.OnPurchaseFinishedListener{
        @Override
        public void onPurchaseSuccess(List<Purchase> purchases) {
            String channelOrderID;
            String data="";
            Log.e("RGPurchaseFinished","onPurchaseSuccess!!!!!!!!");
            try{
                // Only the first purchase in the list is reported.
                Purchase purchase = purchases.get(0);
                List<String> skuList = purchase.getSkus();
                String platformPriceId = "";
                if(!skuList.isEmpty()){
                    platformPriceId = skuList.get(0);
                }

                // The request is taken off the queue before the state check, so a pending purchase
                // also loses its queue entry.
                PayInfo payInfo = dequeueFirstMatchPayInfo(platformPriceId);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("result", 1);
                jsonObject.put("pay_method", DistributionHelper.CHANNEL_PAY);
                jsonObject.put("signData", purchase.getOriginalJson());
                jsonObject.put("signature", purchase.getSignature());

                channelOrderID = purchase.getOrderId();
                if(channelOrderID == null)
                    channelOrderID = "";
                jsonObject.put("channelOrderId", channelOrderID);

                jsonObject.put("errMsg", "");

                AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
                if(accountIdentifiers != null){
                    jsonObject.put("gameOrderId", accountIdentifiers.getObfuscatedAccountId());
                }else{
                    // Without account identifiers, the store order id stands in for the game order
                    // id.
                    jsonObject.put("gameOrderId", channelOrderID);
                }

                jsonObject.put("exchangeId",payInfo.getPayExchangeId());
                jsonObject.put("platformPriceId",platformPriceId);

                data = jsonObject.toString();

                // Completed purchases that are not yet acknowledged are acknowledged here;
                // consumption is handled separately by the consume methods.
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                    if (!purchase.isAcknowledged()) {
                        // 订单尚未确认，进行确认
                        _gpPay.acknowledgePurchase(purchase);
                    }
                }else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){
                    Log.i("pay", "Purchase pending,need to check");

                    HashMap<String, Object> showPromptParams = new HashMap<>();
                    //显示一条提示信息
                    showPromptParams.put("title", "ui_tips_title");
                    showPromptParams.put("msg", "app_pay_pending");
                    UnityMessage.send(RGGameMessageName.PAY_SHOW_PROMPT, showPromptParams);
                    // A pending purchase shows a prompt and returns without sending
                    // PAY_ON_COMPLETE; checkLostOrders can pick it up after it completes.
                    return;
                }

            }catch (Exception e){}

            // If any step before data is set throws, the exception is swallowed and
            // PAY_ON_COMPLETE still goes out with an empty string.
            UnityMessage.send(RGGameMessageName.PAY_ON_COMPLETE, data);
        }
        @Override
        public void onPurchaseFail(int responseCode, List<Purchase> purchases){
            Log.e("RGPurchaseFinished","onPurchaseFail!!!!!!!!" + responseCode);
            // The item is already owned, so the owned purchases are queried and resent to the game
            // alongside the failure report.
            if(responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                PayHelper.getInstance().checkLostOrders();
            }

            // The failure carries no usable product id, so the oldest queued request is dropped to
            // keep the queue from growing.
            PayInfo payInfo = removeFirstPendingPayInfo();

            String data="";
            try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("result", 0);
                // The code is embedded in the message, e.g. responseCode 1 gives
                // "GP_ERROR_CODE_1".
                jsonObject.put("errMsg", "GP_ERROR_CODE_"+responseCode);
                data = jsonObject.toString();
            }catch (Exception e){}
            UnityMessage.send(RGGameMessageName.PAY_ON_COMPLETE, data);
        }

        @Override
        public void onPurchaseError(String platformPriceId){
            // Drops the queued request for this product so a later success for the same id cannot
            // match it.
            PayHelper.getInstance().dequeueFirstMatchPayInfo(platformPriceId);
            String data="";
            try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("result", 0);
                jsonObject.put("errMsg", "GP_ERROR_SERVICE_NOT_SETUP");
                data = jsonObject.toString();
            }catch (Exception e){}
            UnityMessage.send(RGGameMessageName.PAY_ON_COMPLETE, data);

            Log.e("RGPurchaseFinished","onPurchaseError!!!!!!!!");
        }
    }
    //GP客户端消耗结果
    public class RGPurchaseConsumeListener implements GoogleBillingUtil.OnConsumeResponseListener{

        //成功
        @Override
        public void onConsumeSuccess(String token) {
            stopConsumeLoop(token);
        }


        //失败：错误、超时、断开连接时重试，其余情况停止
        @Override
        public void onConsumeFail(int responseCode, String token) {
            // Disconnection, timeout and general errors schedule another consume attempt; any
            // other code cancels the pending retry for that token.
            if (responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
                    || responseCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT
                    || responseCode == BillingClient.BillingResponseCode.ERROR){
                startConsumeLoop(token);
            }else{
                stopConsumeLoop(token);
            }
        }

        /**
         * Attempts are allowed while the stored count is at most 5, so a token gets up to 6
         * scheduled retries; the next failure stops its loop.
         */
        private int retryMaxTimes = 5;
        /**
         * Retry counts per purchase token; entries are never removed in the code shown.
         */
        Map<String, Integer> retryTimes = new HashMap<String, Integer>();
        /**
         * At most one pending timer per token, because startConsumeLoop cancels any existing timer
         * before adding a new one.
         */
        Map<String, Timer> _consumeTimers = new HashMap<String, Timer>();
        private void startConsumeLoop(String token){
            Integer storedCount = retryTimes.get(token);
            int retryTimeCount = storedCount != null ? storedCount : 0;
            if(retryTimeCount > retryMaxTimes){
                stopConsumeLoop(token);
                return;
            }

            try{
                // Cancels a retry that is still waiting, so two timers never race to consume the
                // same token.
                stopConsumeLoop(token);

                // One-shot timer: the consume call runs once, 2000 ms later, on the Timer's own
                // background thread, and a further retry only happens if that attempt fails again.
                Timer _consumeTimer = new Timer();
                _consumeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        final ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(token)
                                .build();
                        _gpPay.consumeAsync(consumeParams);
                    }
                }, 2000);

                _consumeTimers.put(token, _consumeTimer);
                retryTimeCount++;
                retryTimes.put(token, retryTimeCount);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Cancelling removes the timer entry but keeps the retry count, so a later failure
         * continues counting from where it left off.
         */
        private void stopConsumeLoop(String token){
            try{
                if (_consumeTimers != null){
                    Timer _consumeTimer = _consumeTimers.get(token);
                    if (_consumeTimer != null){
                        _consumeTimer.cancel();
                        _consumeTimers.remove(token);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    //连接GP服务
    public class RGStartSetUpListener implements GoogleBillingUtil.OnStartSetupFinishedListener{
        /**
         * Cap checked only when the failure code is BILLING_UNAVAILABLE; the other retried codes
         * and onSetupError keep rescheduling without a limit.
         */
        private int maxRetryTimes = 20;
        /**
         * Counts every scheduled reconnect whatever the code, so earlier retries for other codes
         * use up part of the BILLING_UNAVAILABLE allowance.
         */
        private int retryTimes = 0;
        private Timer _setupTimer = null;

        @Override
        public void onSetupSuccess() {
            stopSetupLoop();
        }

        @Override
        public void onSetupFail(int responseCode) {
           // These four codes reconnect after a delay; any other code cancels a pending reconnect.
           if(responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                   || responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
                   || responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
                   || responseCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT){
                startSetupLoop(responseCode);
            }else{
                stopSetupLoop();
            }
        }

        @Override
        public void onSetupError() {
            // Errors are retried as ERROR, which bypasses the BILLING_UNAVAILABLE cap.
            startSetupLoop(BillingClient.BillingResponseCode.ERROR);
        }

        private void startSetupLoop(int responseCode){
            try{
                // With the count at 21 or more the loop stops, so BILLING_UNAVAILABLE allows at
                // most 21 scheduled reconnects in total.
                if(responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE){
                    if(retryTimes > maxRetryTimes){
                        stopSetupLoop();
                        return;
                    }
                }

                // Cancels the previous timer so only one reconnect is ever pending.
                stopSetupLoop();

                // reStartConnection runs once, 5000 ms later, on the timer thread; its result
                // comes back through onSetupSuccess or onSetupFail.
                _setupTimer = new Timer();
                // 指定定时任务执行的时间
                _setupTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        _gpPay.reStartConnection();
                    }
                }, 5000);// 5秒后执行一次

                retryTimes++;

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Also called on success, which cancels a reconnect that is still waiting once setup has
         * completed.
         */
        private void stopSetupLoop(){
            try{
                if (_setupTimer != null){
                    _setupTimer.cancel();
                    _setupTimer = null;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
