package com.mibedex.jogua.activity;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Spinner adapter over the caller's own list: position i shows item i, and notifyDataSetChanged()
 * after the list is refilled in place updates the spinner.
 */
public class AdapterSpinner<T extends DatoSpinner> extends ArrayAdapter<T> {

    public AdapterSpinner(Context context, List<T> lista) {
        super(context, android.R.layout.simple_spinner_item, lista);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
