/*
 * Public-field holder for one brand entry's ID, name, image, count and type.
 */
package com.jalnovo.bean.brand;

/**
 * 品牌列表中的一个品牌, TypeName为其商品的类别
 */
public class BrandMoreListitemBean {
    public int BrandConfigInfoID;
    public String Name;
    public String SmallImagePath;
    public int Counts;
    public String TypeName;
}
