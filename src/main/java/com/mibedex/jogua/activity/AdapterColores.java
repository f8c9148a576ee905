/*
 * Spinner adapter for colour entries; AdapterSpinner supplies the item layout and the drop-down
 * layout.
 */
package com.mibedex.jogua.activity;

import android.content.Context;

import java.util.List;

/**
 * Spinner adapter of DataColores.
 */
public class AdapterColores extends AdapterSpinner<DataColores> {

    public AdapterColores(Context context, List<DataColores> lista) {
        super(context, lista);
    }
}
