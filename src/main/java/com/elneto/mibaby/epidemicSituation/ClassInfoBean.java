/*
 * Holds one class's summary for a date: group id, class id and name, and two counts.
 * ClassYiQingManagerActivity fills a list of these from a JSON array with Gson, which matches JSON
 * keys to these field names, so renaming a field stops it from being filled.
 */
package com.elneto.mibaby.epidemicSituation;

public class ClassInfoBean {

    public long class_group_id;
    public String class_id;
    public String class_name;
    /**
     * ClassAdapter shows the row's marker when this count or fever is above zero, so both at zero
     * hide it.
     */
    public int no_commit;
    public int fever;

    public long getClass_group_id() {
        return class_group_id;
    }

    public void setClass_group_id(long class_group_id) {
        this.class_group_id = class_group_id;
    }

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public int getNo_commit() {
        return no_commit;
    }

    public void setNo_commit(int no_commit) {
        this.no_commit = no_commit;
    }

    public int getFever() {
        return fever;
    }

    public void setFever(int fever) {
        this.fever = fever;
    }

}
