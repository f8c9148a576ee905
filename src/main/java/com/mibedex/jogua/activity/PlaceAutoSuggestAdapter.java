/*
 * Supplies up to five address suggestions for the typed text by running a Geocoder lookup inside
 * an adapter Filter. The filter builds a fresh list off the main thread. publishResults then swaps
 * that list into resultados, and getCount and getItem read resultados in place of the
 * ArrayAdapter's own item list.
 */
package com.mibedex.jogua.activity;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Address suggestions for an AutoCompleteTextView (NuevoDispo6Fragment, NuevaAlarma5Fragment): the
 * address lines the Geocoder finds for the typed text. The chosen line is then geocoded by the step.
 */
public class PlaceAutoSuggestAdapter extends ArrayAdapter<String> {

    /**
     * Replaced as a whole by each published filter result. It starts empty, so the view shows
     * nothing before the first lookup.
     */
    private List<String> resultados = new ArrayList<>();
    private final Context context;

    public PlaceAutoSuggestAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Overridden together with getItem so the view reads the geocoded list, not items added
        // through ArrayAdapter's own methods.
        return resultados.size();
    }

    @Override
    public String getItem(int position) {
        return resultados.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            // Runs on the filter's own thread, so the Geocoder may block here.
            @Override
            protected FilterResults performFiltering(CharSequence texto) {
                FilterResults results = new FilterResults();
                List<String> lista = new ArrayList<>();
                // A null constraint, or a lookup that throws IOException, gives an empty list
                // instead of an error.
                if (texto != null) {
                    try {
                        for (Address address : new Geocoder(context).getFromLocationName(texto.toString(), 5)) {
                            lista.add(address.getAddressLine(0));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                results.values = lista;
                results.count = lista.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence texto, FilterResults results) {
                resultados = (List<String>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
