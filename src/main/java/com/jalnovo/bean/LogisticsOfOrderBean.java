/*
 * Shipment status of an order: carrier, express number and state fields, all as strings, plus a
 * DataList of route segments, each with a location and start and end time strings.
 */
package com.jalnovo.bean;

import java.util.List;

/**
 * 物流信息
 */
public class LogisticsOfOrderBean {

    public String CompanyType;
    public String Content;
    public String UpdateTime;
    public String State;
    public String ExpressNo;
    public String CompanyName;
    public String Status;
    public String IsReceived;
    public String OrderState;

    public List<DataListEntity> DataList;

    public static class DataListEntity {
        public String WayofLine;
        public String Location;
        public String StartTime;
        public String EndTime;
    }
}
