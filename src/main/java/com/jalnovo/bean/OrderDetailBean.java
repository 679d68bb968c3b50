/*
 * Serializable order record: order IDs and number, times as strings, totals and post cost as
 * doubles, and an OrderTetail list of line items with commodity, quantity, unit price, stock and
 * refund fields.
 */
package com.jalnovo.bean;

import java.io.Serializable;
import java.util.List;

public class OrderDetailBean implements Serializable {

    /**
     * Typed as Object, so a value of any type can be stored here.
     */
    public Object OrderRemark;
    public int SaleAccountID;
    public String ServerTime;
    public int OrderID;
    public String CreateTime;
    public int IsNotice;
    public double SumPrice;
    public double PostCost;
    public String StateName;
    public String PostAddrInfo;
    public String OrderNo;
    public String CompanyName;
    public String PayTime;
    public String PostType;
    public String PayType;
    public List<OrderTetailEntity> OrderTetail;

    public static class OrderTetailEntity {

        public String CommodityName;
        public String Model;
        /**
         * Boxed Integer fields such as RefoundID can be null, while int fields such as RefundState
         * default to 0.
         */
        public Integer RefoundID;
        public String AttrCombVal;
        public String ImagePath;
        public Integer Quantity;
        public String RefundRemark;
        public Integer StockQuantity;
        public String StateName;
        public int RefundState;
        public int OrderDetailID;
        public double UnitPrice;
    }
}
