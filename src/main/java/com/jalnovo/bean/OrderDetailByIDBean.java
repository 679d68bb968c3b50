/*
 * Order record with the same top-level fields as OrderDetailBean, except that it is not
 * Serializable and holds OrderRemark as a String. Its line items add IsReturnFee and
 * CommodityState.
 */
package com.jalnovo.bean;

import java.util.List;

public class OrderDetailByIDBean {

    public String OrderRemark;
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
        public String AttrCombVal;
        public String ImagePath;
        /**
         * Quantity is a primitive int here that defaults to 0, while the refund-related fields
         * below are boxed and may be null.
         */
        public int Quantity;
        public int OrderDetailID;
        public double UnitPrice;
        public Integer RefoundID;
        public Integer IsReturnFee;
        public Integer CommodityState;
        public Integer RefundState;
        public String RefundRemark;


        public Integer StockQuantity;
    }
}
