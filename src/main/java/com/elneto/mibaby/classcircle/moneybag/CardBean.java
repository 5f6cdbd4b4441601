/*
 * Holds one bank card's number and bank name, which can be read or written through the public
 * fields or through the getters and setters.
 */
package com.elneto.mibaby.classcircle.moneybag;

public class CardBean {
    public String cardNo;   //银行卡号
    public String bankName; //银行名

    public CardBean() {
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardNO() {
        return cardNo;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setCardNO(String cardNo) {
        this.cardNo = cardNo;
    }
}
