/*
 * Spinner adapter for condition entries; AdapterSpinner supplies the item layout and the drop-down
 * layout.
 */
package com.mibedex.jogua.activity;

import android.content.Context;

import java.util.List;

/**
 * Spinner adapter of DataEstado.
 */
public class AdapterEstado extends AdapterSpinner<DataEstado> {

    public AdapterEstado(Context context, List<DataEstado> lista) {
        super(context, lista);
    }
}
