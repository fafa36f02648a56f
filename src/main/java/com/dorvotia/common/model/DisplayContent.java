package com.dorvotia.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What the paywall shows: layout flags, the product offered and the texts of its title and
 * buttons.
 */
public class DisplayContent implements Serializable {
    @SerializedName("show_pricing_options")
    public Boolean showPricingOptions;

    @SerializedName("full_screen")
    public Boolean fullScreen;

    @SerializedName("product_id")
    public String productId;

    @SerializedName("top")
    public String top;

    @SerializedName("yes_button")
    public String yesButton;

    @SerializedName("no_button")
    public String noButton;
}
