/*
 * Callback contract through which a clicked item is reported as a string.
 */
package com.mibedex.jogua.activity;

public interface MiInterface {
    public void onItemClick(String item);
}
