/*
 * Reads one page of products, with pagination inherited, as a list that is empty when the products
 * array is absent.
 */
package com.selvovo.connector.aha.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AhaProductsResponse extends AhaPaginatedResponse {

    @SerializedName("products")
    private AhaProduct[] products;

    public List<AhaProduct> getProductsAsList() {
        return this.products == null ? Collections.emptyList() : Arrays.asList(this.products);
    }

}
