/*
 * Serializable cart group for one seller, holding an isSelect flag and a castList of
 * CastListEntity items. Each item is a cart line with its own isSelect flag, price, quantity,
 * stock and state. IDs and PromotionPrice are strings here.
 */
package com.jalnovo.bean;

import java.io.Serializable;
import java.util.List;

public class ShoppingCarBean implements Serializable {

    public String SaleAccountID;
    public String CompanyName;
    /**
     * A boxed Boolean, so it is null until assigned; unboxing it while null throws
     * NullPointerException.
     */
    public Boolean isSelect;
    public List<CastListEntity> castList;

    public static class CastListEntity implements Serializable {

        public String CreateTime;
        public String AttrCombVal;
        public String ImagePath;
        public String CommodityInfoID;
        public String PromotionPrice;
        public String AccountID;
        public String Model;
        public Double UnitPrice;
        public Integer Quantity;
        public Integer StockQuantity;
        public String CommodityInfoName;
        public String CartID;
        public Integer CommodityState;
        public Boolean isSelect;
        public String SaleAccountID;
        public Double PostCost;
    }

}
