/*
 * Spinner adapter for category entries; AdapterSpinner supplies both the item layout and the
 * drop-down layout.
 */
package com.mibedex.jogua.activity;

import android.content.Context;

import java.util.List;

/**
 * Spinner adapter of DataCategorias.
 */
public class AdapterCategorias extends AdapterSpinner<DataCategorias> {

    public AdapterCategorias(Context context, List<DataCategorias> lista) {
        super(context, lista);
    }
}
