/*
 * Read-only summary of a past order: id, date text, total and status.
 */
package com.milador.pojo;

public class HistoryOrder {
    private int orderId;
    private String orderDate, status;
    private double total;

    public HistoryOrder(int orderId, String orderDate, double total, String status) {
        this.orderId = orderId;
        this.orderDate = orderDate;
        this.total = total;
        this.status = status;
    }

    public int getOrderId() {
        return orderId;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public double getTotal() {
        return total;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Puts two spaces between the parts and shows the total at two decimals, so 99.5 prints as
        // 99.50; the decimal mark follows the default locale.
        return "Order #" + orderId + "  " + orderDate + "  " + String.format("%.2f", total) + "  " + status;
    }
}
