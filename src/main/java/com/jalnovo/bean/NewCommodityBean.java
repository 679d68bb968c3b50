package com.jalnovo.bean;

import java.util.List;

/**
 * All four image lists use ImageUrlsBean, so each image carries its own Width and Height.
 */
public class NewCommodityBean {
    public List<ImageUrlsBean> ModelImage;  //(约拍)参照样片
    public List<ImageUrlsBean> SpecificationsImage;// Array(规格图片)(明星同款)剧照

    public String LogoIamge;  // :/PhotoCollection/BrandLogo/0023GANNIBAL.jpg (品牌图标),
    public String Name;  // :GANNI
    public String BrandDesc;//Ganni1962    2014年于丹麦哥本哈根创立，GANNI是丹麦新一代时尚设计师女装品牌，品牌传承着丹麦北欧人(Stylish Scandinavian Look)的典型特征，简洁大气兼具浪漫主义，并将两者完美融合，让人过目难忘。 以丹麦传统的浪漫梦幻色彩为基础，加上充满果断感的廓型、自由浪漫的创作手法诠释出女人的优雅美感。  (品牌描述)
    public List<ImageUrlsBean> NormalImage;// Array(品牌图片)图片
    public List<ImageUrlsBean> BrandDescImageList;// Array(品牌描述图片)描述图片
}
