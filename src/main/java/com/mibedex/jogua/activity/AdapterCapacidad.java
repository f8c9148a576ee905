/*
 * Spinner adapter for storage-capacity entries; AdapterSpinner supplies both the item layout and
 * the drop-down layout.
 */
package com.mibedex.jogua.activity;

import android.content.Context;

import java.util.List;

/**
 * Spinner adapter of DataCapacidad.
 */
public class AdapterCapacidad extends AdapterSpinner<DataCapacidad> {

    public AdapterCapacidad(Context context, List<DataCapacidad> lista) {
        super(context, lista);
    }
}
