/*
 * Declares private fields for a user's name, activity counts, class, hometown and head images. It
 * has no methods, so other classes cannot read these fields directly.
 */
package com.gallalix.vo;

public class Img {
    private String userId;
    private String userName;
    private int postActivityCount;
    private int follwersCount;
    private int favsCount;
    private String className;
    private String individuality;
    private String homeTown;
    private String headImg;
    private String orientHeadImg;
}
