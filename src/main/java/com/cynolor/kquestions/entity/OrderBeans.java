package com.cynolor.kquestions.entity;

import java.util.List;

/**
 * Reply of the order list: the total count and the orders.
 */
public class OrderBeans {

    /**
     * Count of all orders, not the size of records.
     */
    private int all;
    private List<RecordsBean> records;

    public int getAll() {
        return all;
    }

    public List<RecordsBean> getRecords() {
        return records;
    }

    /**
     * order_status: 0 unpaid, 1 closed, 2 paid, 3 refunded, 4 shipped. total_fee is in fen,
     * created_at in unix seconds.
     */
    public static class RecordsBean {

        private int id;
        private String order_title;
        private String created_at;
        /**
         * In fen: 2500 shows as 25.00 yuan.
         */
        private int total_fee;
        /**
         * Only 0 to 4 have a meaning; see the class comment.
         */
        private int order_status;

        public int getId() {
            return id;
        }

        public String getOrder_title() {
            return order_title;
        }

        public String getCreated_at() {
            return created_at;
        }

        public int getTotal_fee() {
            return total_fee;
        }

        public int getOrder_status() {
            return order_status;
        }
    }
}
