/*
 * Spinner adapter for RAM entries; AdapterSpinner supplies the item layout and the drop-down
 * layout.
 */
package com.mibedex.jogua.activity;

import android.content.Context;

import java.util.List;

/**
 * Spinner adapter of DataRAM.
 */
public class AdapterRam extends AdapterSpinner<DataRAM> {

    public AdapterRam(Context context, List<DataRAM> lista) {
        super(context, lista);
    }
}
