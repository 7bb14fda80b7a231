/*
 * Plain data holder for an icon, a subtitle, solution lines and detail text.
 */
package com.vivo.sda.utils;

import com.vivo.sda.R;

public class SubItem {

    int iconId = R.drawable.ic_robot;

    String subTitle;

    String[] solution;

    String detail;

}
