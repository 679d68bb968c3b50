/*
 * Order placement payload: a list of OrderInfo entries, each with a SaleAccountID, prices, post
 * cost, address and remark, and a list of OrderDetailInfo lines. Address, Total and PayType sit
 * beside that list, and DesKey and MachineNo come from NewJsonBean.
 */
package com.jalnovo.bean;

import java.util.List;

/**
 * 用户下单实体类
 */
public class UserOrderBean extends NewJsonBean {

    public List<OrderInfo> OrderInfoList;
    public String Address;
    //总金额
    public Double Total;
    public String PayType;

    public static class OrderInfo {
        public Integer SaleAccountID;
        public Integer AccountID;
        public Double SumPrice;
        //优惠卷
        public Double DiscountCost;
        //邮费
        public Double PostCost;
        public  String PostType;//邮局
        public String PostAddrInfo;
        public String OrderRemark;
        public List<OrderDetailInfo> OrderDetailInfoList;
        public Double ProductSumPrice;

        public static class OrderDetailInfo {
            public Integer Quantity;//商品数量
            public Double UnitPrice;//单价
            public Double Discount;
            public String Model;//商品型号
            public Integer CartID;
            /**
             * Boxed Doubles stay null until set; nothing here computes Total or any subtotal from
             * the line fields.
             */
            public Double ProducSubTotal;//总价
            public Integer CommodityInfoID;//商品ID
            public String AttrCombVal;//商品属性

        }
    }


}
