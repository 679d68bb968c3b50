/*
 * Pairs a row count with one list of CommodityInfo records.
 */
package com.jalnovo.bean;

import java.util.List;

public class BrandCommondityBean {

    public int RowCount;
    public List<CommodityInfo> CommList;

}
