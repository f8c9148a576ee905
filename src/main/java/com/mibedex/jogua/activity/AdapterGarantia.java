/*
 * Spinner adapter for warranty entries; AdapterSpinner supplies the item layout and the drop-down
 * layout.
 */
package com.mibedex.jogua.activity;

import android.content.Context;

import java.util.List;

/**
 * Spinner adapter of DataGarantia.
 */
public class AdapterGarantia extends AdapterSpinner<DataGarantia> {

    public AdapterGarantia(Context context, List<DataGarantia> lista) {
        super(context, lista);
    }
}
