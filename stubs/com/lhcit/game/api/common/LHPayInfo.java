/*
 * Every field is public and set one by one; GameApi.onPay reads only payCallback, which must be
 * set before paying.
 */
package com.lhcit.game.api.common;

import com.lhcit.game.api.connector.IHandleCallback;

/** Stand-in for the lhcit TianCity game SDK's LHPayInfo (not served): one purchase order and its callback. */
public class LHPayInfo {
    public String appName, cusinfo, orderSerial, payNotifyUrl, pitemid, poid, productCount, productDes,
            productName, productPrice, productId, serverId, payCustomInfo;
    public boolean fixed;
    public IHandleCallback payCallback;

    public void setAppName(String v) { appName = v; }
    public void setCusinfo(String v) { cusinfo = v; }
    public void setOrderSerial(String v) { orderSerial = v; }
    public void setPayNotifyUrl(String v) { payNotifyUrl = v; }
    public void setPitemid(String v) { pitemid = v; }
    public void setPoid(String v) { poid = v; }
    public void setProductCount(String v) { productCount = v; }
    public void setProductDes(String v) { productDes = v; }
    public void setProductName(String v) { productName = v; }
    public void setProductPrice(String v) { productPrice = v; }
    public void setProductId(String v) { productId = v; }
    public void setServerId(String v) { serverId = v; }
    public void setPayCustomInfo(String v) { payCustomInfo = v; }
    public void setFixed(boolean v) { fixed = v; }
    public void setPayCallback(IHandleCallback v) { payCallback = v; }
}
