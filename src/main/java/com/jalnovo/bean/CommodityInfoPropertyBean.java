/*
 * Groups a commodity's details, its attribute definitions and its stock per attribute combination.
 * GetCommodityAttrList gives each attribute with its list of values. GetProductStockInfoList gives
 * a quantity for each AttrCombVal and AttrCombID pair. In GetCommodityInfoEntity the prices, IDs
 * and post cost are all strings, so any arithmetic needs parsing first.
 */
package com.jalnovo.bean;

import java.util.List;

public class CommodityInfoPropertyBean {
    public List<GetProductStockInfoListEntity> GetProductStockInfoList;
    public CommodityInfoPropertyBean.GetCommodityInfoEntity GetCommodityInfo;
    public List<GetCommodityAttrListEntity> GetCommodityAttrList;
    public static class GetCommodityAttrListEntity {

        /**
         * A string value kept alongside the typed AttrValueList; nothing here keeps the two in
         * step.
         */
        public String AttrValuses;
        public String AttrName;
        public int ProductAttrID;
        public List<AttrValueListEntity> AttrValueList;
        public static class AttrValueListEntity {

            public String AttrID;
            public String AttrName;
        }
    }
    public static class GetProductStockInfoListEntity {
        public String AttrCombVal;
        public String commodityInfoID;
        /**
         * Boxed, so it is null when absent rather than 0.
         */
        public Integer Quantity;
        public String AttrCombID;
    }
    public static class GetCommodityInfoEntity {

        public String ImageList;
        public String ImagePath;
        public String SaleAccountID;
        public String Currency;
        public String CommodityName;
        public String Price;

        public String PostCost;
        public String Model;
        public String CompanyName;
        public String CommodityInfoID;
        private List<BigImageListEntity> BigImageList;

        public static class BigImageListEntity {

            private Object _ImgUrl;
            private String Width;
            private String Height;
            private String ImgUrl;
        }
    }



}
