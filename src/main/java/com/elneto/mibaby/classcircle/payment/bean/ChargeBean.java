/*
 * Holds one charge record as plain data: public fields keyed by snake_case names, each mirrored by
 * a getter and setter that read or write it directly, with no validation or parsing. Because the
 * fields are public, callers may bypass the accessors; both paths touch the same state.
 */
package com.elneto.mibaby.classcircle.payment.bean;

public class ChargeBean {
    public String charge_id;
    public String order_name;
    public String create_time;
    public int pay_count;
    public int count;

    public String getCharge_id() {
        return charge_id;
    }

    public void setCharge_id(String charge_id) {
        this.charge_id = charge_id;
    }

    public String getOrder_name() {
        return order_name;
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getPay_count() {
        return pay_count;
    }

    public void setPay_count(int pay_count) {
        this.pay_count = pay_count;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
