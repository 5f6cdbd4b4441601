/*
 * Holds one edition choice: its id and name, the price strings, postage and place, and the lists
 * of cover sizes and cover colours for that edition. The fields are public and declared after
 * their accessors; nothing here checks or converts any value.
 */
package com.elneto.mibaby.albumproduct.bean;

import java.util.List;

public class Type {

    public String getEditionId() {
        return editionId;
    }

    public void setEditionId(String editionId) {
        this.editionId = editionId;
    }

    public String getEditionName() {
        return editionName;
    }

    public void setEditionName(String editionName) {
        this.editionName = editionName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
    public String getRealPrice(){
        return realPrice;
    }

    public void setRealPrice(String realPrice){this.realPrice = realPrice;}

    public String getPostage(){
        return postage;
    }

    public void setPostage(String postage){this.postage =  postage;}
    public String getPlace(){
        return place;
    }

    public void setPlace(String place){this.place = place;}

    public List<CoverSize> getCoverSizes() {
        return coverSizes;
    }

    public void setCoverSizes(List<CoverSize> coverSizes) {
        this.coverSizes = coverSizes;
    }

    public List<CoverColor> getCoverColors() {
        return coverColors;
    }

    public void setCoverColors(List<CoverColor> coverColors) {
        this.coverColors = coverColors;
    }

    /**
     * Price, real price and postage are strings, so parsing and formatting are left to callers;
     * each field stays null until it is set.
     */
    public String editionId;
    public String editionName;
    public String price;
    public String realPrice;
    public String place;
    public String postage;
    /**
     * Both lists are stored by reference, so a setter call shares the caller's list rather than
     * copying it.
     */
    public List<CoverSize> coverSizes;
    public List<CoverColor> coverColors;
}
