/*
 * Carries the user alias, consignment number and order number needed to look up a history entry,
 * built from either kind of history item through the static factories. After construction the
 * fields can still be changed through the setters.
 */
package com.galnera.printegrator.gui.utils;

import com.galnera.printegrator.core.model.IntegrationHistoryItem;
import com.galnera.printegrator.core.model.PrintingHistoryItem;

public class LookupIntent implements Intent {

    private String userAlias;
    private String consignmentNo;
    private String orderNo;

    public static LookupIntent build(final IntegrationHistoryItem historyItem) {
        return new LookupIntent(historyItem.getUserAlias(), historyItem.getConsignmentNo(), historyItem.getOrderNo());
    }

    public static LookupIntent build(final PrintingHistoryItem historyItem) {
        // Printing history items supply no order number, so it stays null here and readers must
        // allow for that.
        return new LookupIntent(historyItem.getUserAlias(), historyItem.getConsignmentNo(), null);
    }

    /**
     * Private, so outside code must go through the build factories.
     */
    private LookupIntent(final String userAlias, final String consignmentNo, final String orderNo) {
        this.userAlias = userAlias;
        this.consignmentNo = consignmentNo;
        this.orderNo = orderNo;
    }

    public String getUserAlias() {
        return userAlias;
    }

    public void setUserAlias(final String userAlias) {
        this.userAlias = userAlias;
    }

    public String getConsignmentNo() {
        return consignmentNo;
    }

    public void setConsignmentNo(final String consignmentNo) {
        this.consignmentNo = consignmentNo;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(final String orderNo) {
        this.orderNo = orderNo;
    }
}
