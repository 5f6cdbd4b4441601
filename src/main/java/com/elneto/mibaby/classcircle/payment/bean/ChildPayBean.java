/*
 * Carries one child's display data and a payment state as plain public fields with matching
 * getters and setters; nothing here parses or checks values, so payState stays 0 and the strings
 * stay null until a setter or a direct field write fills them.
 */
package com.elneto.mibaby.classcircle.payment.bean;

public class ChildPayBean {
    public String child_id;
    public String child_protrait;
    public String child_name;
    public int payState;
    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public String getChild_protrait() {
        return child_protrait;
    }

    public void setChild_protrait(String child_protrait) {
        this.child_protrait = child_protrait;
    }

    public String getChild_name() {
        return child_name;
    }

    public void setChild_name(String child_name) {
        this.child_name = child_name;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }
}
