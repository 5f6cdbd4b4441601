/*
 * Picks one of MibabyApplication's default image-option sets from a person's user type, relation
 * and gender, then has the shared ImageLoader show the portrait URL with it. The overloads take
 * UserInfo, raw strings, ParentInfo, FriendInfo or ChildInfo. Each tests its cases in a fixed
 * order and falls back to defaultUserOptions when nothing matches. isFamily serves the string
 * overload's family test.
 */
package com.elneto.mibaby.utils;

import android.widget.ImageView;

import com.elneto.mibaby.MibabyApplication;
import com.elneto.mibaby.chat.bean.FriendInfo;
import com.elneto.mibaby.childinfo.bean.ChildInfo;
import com.elneto.mibaby.childinfo.bean.ParentInfo;
import com.elneto.mibaby.common.bean.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AvatarUtil {



   /* 0 成员分享查看，
    1 爸爸，
    2 妈妈，
    3 （祖）父，
    4（祖）母，
    5（外祖）父，
    6（外）祖母，
    7家庭成员 */

    /**
     * 判断是否为用户的家庭成员
     * @param str
     * @return
     */
    public static boolean isFamily(String str){
        // A null value counts as family. Any other string must be exactly one of "1" to "7", so
        // "0" or " 1" returns false.
        if(str==null){
            return true;
        }
        return str.equals("1") || str.equals("2")
                || str.equals("3") || str.equals("4")
                ||  str.equals("5")
                ||  str.equals("6") || str.equals("7") ;
    }





    /**
     * 设置宝宝图像
     * @param childInfo 宝宝
     * @param imageView
     */
    public static void setChildAvatar(ChildInfo childInfo, ImageView imageView) {
        // A null gender or "1" uses defaultChildOptions, and any other value uses the girl
        // options; e.g. "2" gets defaultChildGirlOptions.
        if (childInfo.getGender() == null || childInfo.getGender().equals("1")) {
            ImageLoader.getInstance().displayImage(childInfo.getPortrait().getUrl(), imageView, MibabyApplication.defaultChildOptions);
        } else {
            ImageLoader.getInstance().displayImage(childInfo.getPortrait().getUrl(), imageView, MibabyApplication.defaultChildGirlOptions);
        }
    }



    /**
     * 设置用户图像
     * @param userInfo 用户
     * @param imageView
     */
    public static void setUserAvatar(UserInfo userInfo, ImageView imageView) {
        // User type "30" is tested first, so it wins over the teacher and family checks. Teachers
        // and family members whose gender is neither 0 nor 1 fall through to defaultUserOptions.
        if(userInfo.getUserType().equals("30")){
            ImageLoader.getInstance().displayImage(userInfo.getPortrait().getUrl(), imageView, MibabyApplication.defaultBureauOptions);
        }else if (userInfo.isTeacher() && userInfo.getGender() == 0) {
            ImageLoader.getInstance().displayImage(userInfo.getPortrait().getUrl(), imageView, MibabyApplication.defaultTeacherMaleOptions);
        } else if (userInfo.isTeacher() && userInfo.getGender() == 1) {
            ImageLoader.getInstance().displayImage(userInfo.getPortrait().getUrl(), imageView, MibabyApplication.defaultTeacherOptions);
        } else if (userInfo.isFamily() && userInfo.getGender() == 0) {
            ImageLoader.getInstance().displayImage(userInfo.getPortrait().getUrl(), imageView, MibabyApplication.defaultDadOptions);
        } else if (userInfo.isFamily() && userInfo.getGender() == 1) {
            ImageLoader.getInstance().displayImage(userInfo.getPortrait().getUrl(), imageView, MibabyApplication.defaultMomOptions);
        } else {
            ImageLoader.getInstance().displayImage(userInfo.getPortrait().getUrl(), imageView, MibabyApplication.defaultUserOptions);
        }
    }

    /**
     * 设置灰色头像
     * @param userInfo 用户
     * @param imageView
     */
    public static void setUserGrayAvatar(UserInfo userInfo, ImageView imageView) {

        // Same branch order as setUserAvatar, but the teacher and family branches use the _gray
        // option sets; type "30" and the fallback keep their normal options.
        if(userInfo.getUserType().equals("30")){
            ImageLoader.getInstance().displayImage(userInfo.getPortrait().getUrl(), imageView, MibabyApplication.defaultBureauOptions);
        }else if (userInfo.isTeacher() && userInfo.getGender() == 0) {
            ImageLoader.getInstance().displayImage(userInfo.getPortrait().getUrl(), imageView, MibabyApplication.defaultTeacherMaleOptions_gray);
        } else if (userInfo.isTeacher() && userInfo.getGender() == 1) {
            ImageLoader.getInstance().displayImage(userInfo.getPortrait().getUrl(), imageView, MibabyApplication.defaultTeacherOptions_gray);
        } else if (userInfo.isFamily() && userInfo.getGender() == 0) {
            ImageLoader.getInstance().displayImage(userInfo.getPortrait().getUrl(), imageView, MibabyApplication.defaultDadOptions_gray);
        } else if (userInfo.isFamily() && userInfo.getGender() == 1) {
            ImageLoader.getInstance().displayImage(userInfo.getPortrait().getUrl(), imageView, MibabyApplication.defaultMomOptions_gray);
        } else {
            ImageLoader.getInstance().displayImage(userInfo.getPortrait().getUrl(), imageView, MibabyApplication.defaultUserOptions);
        }
    }

    /**
     * 设置用户图像
     * @param url 用户图像地址
     * @param utype 用户类型
     * @param gender 性别
     * @param imageView
     */
    public static void setUserAvatar(String url,String utype,String gender,  ImageView imageView) {
        // Here a teacher is utype "11", family comes from isFamily, and gender is compared as the
        // strings "0" and "1".
        if(utype.equals("30")){
            ImageLoader.getInstance().displayImage(url, imageView, MibabyApplication.defaultBureauOptions);
        }else if (utype.equals("11") && gender.equals("0")) {
            ImageLoader.getInstance().displayImage(url, imageView, MibabyApplication.defaultTeacherMaleOptions);
        } else if (utype.equals("11") && gender.equals("1")) {
            ImageLoader.getInstance().displayImage(url, imageView, MibabyApplication.defaultTeacherOptions);
        } else if (isFamily(utype) && gender.equals("0")) {
            ImageLoader.getInstance().displayImage(url, imageView, MibabyApplication.defaultDadOptions);
        } else if (isFamily(utype) && gender.equals("1")) {
            ImageLoader.getInstance().displayImage(url, imageView, MibabyApplication.defaultMomOptions);
        } else {
            ImageLoader.getInstance().displayImage(url, imageView, MibabyApplication.defaultUserOptions);
        }
    }



    /**
     * 设置用户图像
     * @param parentInfo 用户Bean
     * @param imageView
     */
    public static void setUserAvatar(ParentInfo parentInfo, ImageView imageView) {

        // Following the relation list above, relations 1, 3 and 5 use the dad options and 2, 4 and
        // 6 the mom options; e.g. relation 4 gets defaultMomOptions.
        int mRelation = parentInfo.getmRelation();
        switch (mRelation) {
            case 1:
            case 3:
            case 5:
                ImageLoader.getInstance().displayImage(parentInfo.getUrl(), imageView, MibabyApplication.defaultDadOptions);
                break;
            case 2:
            case 4:
            case 6:
                ImageLoader.getInstance().displayImage(parentInfo.getUrl(), imageView, MibabyApplication.defaultMomOptions);
                break;
            case 7:
                // For relation 7 only gender 0 gives the dad options; every other gender value
                // gets the mom options.
                if (parentInfo.getGender() == 0)
                    ImageLoader.getInstance().displayImage(parentInfo.getUrl(), imageView, MibabyApplication.defaultDadOptions);
                else
                    ImageLoader.getInstance().displayImage(parentInfo.getUrl(), imageView, MibabyApplication.defaultMomOptions);
                break;
            // Relation 0 and any value outside 1 to 7 get the generic user options.
            default:
                ImageLoader.getInstance().displayImage(parentInfo.getUrl(), imageView, MibabyApplication.defaultUserOptions);
                break;
        }

    }

    /**
     * 设置用户图像
     * @param userInfo 用户
     * @param imageView
     */
    public static void setUserAvatar(FriendInfo userInfo, ImageView imageView) {
        // Unlike the UserInfo overload, this one has no "30" branch and reads the URL from
        // getPortraitUrl.
        if (userInfo.isTeacher() && userInfo.getGender() == 0) {
            ImageLoader.getInstance().displayImage(userInfo.getPortraitUrl(), imageView, MibabyApplication.defaultTeacherMaleOptions);
        } else if (userInfo.isTeacher() && userInfo.getGender() == 1) {
            ImageLoader.getInstance().displayImage(userInfo.getPortraitUrl(), imageView, MibabyApplication.defaultTeacherOptions);
        } else if (userInfo.isFamily() && userInfo.getGender() == 0) {
            ImageLoader.getInstance().displayImage(userInfo.getPortraitUrl(), imageView, MibabyApplication.defaultDadOptions);
        } else if (userInfo.isFamily() && userInfo.getGender() == 1) {
            ImageLoader.getInstance().displayImage(userInfo.getPortraitUrl(), imageView, MibabyApplication.defaultMomOptions);
        } else {
            ImageLoader.getInstance().displayImage(userInfo.getPortraitUrl(), imageView, MibabyApplication.defaultUserOptions);
        }
    }



}
