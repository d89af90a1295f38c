package com.android.billingclient.api;

// Stand-in for the billing library's product details (see BillingClient).
public class SkuDetails {
    private final String sku, title, description, price, currency;

    SkuDetails(String sku, String title, String description, String price, String currency) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
        this.currency = currency;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return currency;
    }
}
