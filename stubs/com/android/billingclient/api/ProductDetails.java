/* Stand-in for Google Play Billing's ProductDetails: a one-time product of the store's catalogue. */
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
        this.productId = productId;
        this.offer = new OneTimePurchaseOfferDetails(priceAmountMicros, priceCurrencyCode, formattedPrice);
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Never null in this stub; the library returns null for a product without a one-time offer,
     * such as a subscription.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static class OneTimePurchaseOfferDetails {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(long priceAmountMicros, String priceCurrencyCode, String formattedPrice) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
            this.formattedPrice = formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
