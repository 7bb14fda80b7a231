package com.vivo.datausage;

/**
 * What the data-usage ranking shows for one uid.
 */
public class UidDetail {
    public CharSequence label;
}
