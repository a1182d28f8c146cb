/*
 * Wraps the payment_history reply for one email; the list comes from the key payment and is null
 * if that key is missing.
 */
package com.galsatix.emagazine.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentHistoryResponse {

    @Expose
    @SerializedName("payment")
    private List<Payment> payments = null;

    public List<Payment> getPayments() {
        return payments;
    }
}
