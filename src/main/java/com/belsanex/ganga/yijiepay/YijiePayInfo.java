/*
 * Mutable holder for one payment or recharge request, which YijiePayCenter passes into each
 * callback it builds. Every String field except userId starts as "" and every number as 0, so an
 * unset field reads as empty rather than null. Each getter and setter pair only reads or writes
 * its public field, and the fields can also be written directly.
 */
package com.belsanex.ganga.yijiepay;

public class YijiePayInfo {
    public  String accountName = "";
    /**
     * Unlike the other String fields it has no initializer, so it stays null until setUserId or a
     * direct write.
     */
    public  String userId;
    public String productName = "";
    /**
     * Holds a whole integer amount; this class does no unit conversion on it.
     */
    public int productPrice = 0;
    public String productDesc = "";
    public String callbackURL = "";
    public String callbackInfo = "";
    public String orderid = "";
    public String appUser = "";
    public long balance = 0;
    public long consumeRate = 0;
    public long rechargeRate = 0;
    public String vcName = "";
    public String payParams = "";

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getUserId() {return userId;}

    public void setUserId(String uid) {this.userId = uid;}

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Returns productPrice widened to float with no scaling, so 1500 comes back as 1500.0;
     * setMoney writes the same field.
     */
    public float getMoney() {
        return productPrice;
    }

    public void setMoney(int money) { this.productPrice = money; }

    public String getDesc() {
        return productDesc;
    }

    public void setDesc(String desc) {
        this.productDesc = desc;
    }

    public String getCallbackURL() {return callbackURL;}

    public void setCallbackURL(String callbackURL) {this.callbackURL = callbackURL;}

    public String getCallBackInfo() {
        return callbackInfo;
    }

    public void setCallBackInfo(String info) {
        this.callbackInfo = info;
    }

    public String getOrderId() {return orderid;}

    public void setOrderId(String id) {this.orderid = id;}

    public String getAppUser() {return appUser;}

    public void setAppUser(String appUser) {this.appUser = appUser;}

    public long getBalance() { return this.balance;}

    public void setBalance(long balance) {this.balance = balance;}

    public String getPayParams() {return payParams;}

    public void setPayParams(String payParams) {this.payParams = payParams;}

    public long getConsumeRate() {return this.consumeRate;}

    public void setConsumeRate(long consumeRate) {this.consumeRate = consumeRate;}

    public long getRechargeRate() {return this.rechargeRate;}

    public void setRechargeRate(long rechargeRate) {this.rechargeRate = rechargeRate;}

    public String getVCName() {return this.vcName;}

    public void setVCName(String name ) {this.vcName = name;}
}
