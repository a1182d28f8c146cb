/*
 * Represents one payment record from the payment_history reply, with each value kept as the raw
 * string the server sent, including amount, date and status. The mid field links the payment to a
 * Magazine with the same mid. Gson fills every field by reflection from the @SerializedName keys
 * and leaves any absent key null.
 */
package com.galsatix.emagazine.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Payment {

    @Expose
    @SerializedName("pid")
    private String pid;
    @Expose
    @SerializedName("mid")
    private String mid;
    /**
     * amount is text, so any arithmetic or comparison needs parsing first, and its format is
     * whatever the server sends.
     */
    @Expose
    @SerializedName("amount")
    private String amount;
    @Expose
    @SerializedName("paid_date")
    private String paidDate;
    @Expose
    @SerializedName("payment_gateway")
    private String paymentGateway;
    @Expose
    @SerializedName("payment_status")
    private String paymentStatus;
    @Expose
    @SerializedName("transaction_id")
    private String transactionId;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("device_id")
    private String deviceId;
    @Expose
    @SerializedName("email")
    private String email;

    public String getPid() {
        return pid;
    }

    public String getMid() {
        return mid;
    }

    public String getAmount() {
        return amount;
    }

    public String getPaidDate() {
        return paidDate;
    }

    public String getPaymentGateway() {
        return paymentGateway;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getName() {
        return name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEmail() {
        return email;
    }
}
