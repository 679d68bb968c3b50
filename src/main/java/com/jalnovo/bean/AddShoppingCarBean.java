/*
 * Request payload for adding a cart item; DesKey and MachineNo come from NewJsonBean, and the
 * boxed fields stay null unless set.
 */
package com.jalnovo.bean;

public class AddShoppingCarBean extends NewJsonBean {

    public Integer AccountID;
    public Integer SaleAccountID;
    public String AttrCombVal;
    public Double UnitPrice;
    public Integer CommodityInfoID;
    public String Model;
    public Double PostCost;
    public Integer Quantity;
    public Double PromotionPrice;
}
