/*
 * Serializable group of cart items under one seller: seller ID, company name, product total and
 * post cost, plus a list of BuyCommodity lines with cart ID, commodity, price, quantity and stock.
 * BuyCommodity is also Serializable, so a whole group can go through Java serialization.
 */
package com.jalnovo.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Label:购物车到订单（UserOrderBean）
 */
public class CommodityOrderBean implements Serializable{

    public Integer SaleAccountID;
    public Double ProductSumPrice;
    public Double Postcost;
    public String CompanyName;
    public List<BuyCommodity> buycommodityListList;

    public static class BuyCommodity implements Serializable{
        public Integer CartID;//购物车ID
        public Integer commodityInfoId;
        public String commodityName;
        public String imagePath;
        public String Model;
        public Double UnitPrice;
        public String Currency;
        public String AttrCombVal;
        public Integer Quantity;
        //库存
        public Integer stockQuantity;
        public Double PostCost;


    }

}
