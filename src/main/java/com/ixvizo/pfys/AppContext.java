/*
 * Holds app-wide static state: string keys for five pages, plus a main task value and a view pager
 * that other classes set and read.
 */
package com.ixvizo.pfys;

import android.support.v4.view.ViewPager;

public class AppContext {


    public static String FIRST_PAGE = "0";
    public static String SECOND_PAGE = "1";
    public static String THIRD_PAGE = "2";
    public static String FOURTH_PAGE = "3";
    public static String FIFTH_PAGE = "4";

    public static String MAIN_TASK = null;

    public static ViewPager viewPager = null;
}
