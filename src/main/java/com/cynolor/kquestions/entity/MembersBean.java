package com.cynolor.kquestions.entity;

/**
 * A membership plan. Prices are in fen; discount_rate is in tenths (85 means 8.5折).
 */
public class MembersBean {

    private int id;
    private String name;
    /**
     * Tenths: 85 means a price of 85% of the original.
     */
    private int discount_rate;
    private Course.Price price;
    /**
     * In fen like the plan price, but a plain int rather than a Course.Price.
     */
    private int original_price;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getDiscount_rate() {
        return discount_rate;
    }

    public Course.Price getPrice() {
        return price;
    }

    public int getOriginal_price() {
        return original_price;
    }
}
