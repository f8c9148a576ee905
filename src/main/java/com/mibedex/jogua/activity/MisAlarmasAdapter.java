/*
 * Shows a list of Alarma objects in a RecyclerView, one mi_alarma_card per row, with six text
 * fields filled from the alarm at that position. The adapter keeps the caller's list itself, so
 * changes to that list appear only after the caller notifies the adapter.
 */
package com.mibedex.jogua.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibedex.jogua.R;

import java.util.List;

/**
 * One card per alarm of the user: model, colour, maximum price, distance, place and date.
 */
public class MisAlarmasAdapter extends RecyclerView.Adapter<MisAlarmasAdapter.ViewHolder> {

    /**
     * Held by reference and not null-checked; getItemCount and onBindViewHolder both read it
     * directly.
     */
    private List<Alarma> alarmas;

    public MisAlarmasAdapter(Context context, List<Alarma> alarmas) {
        this.alarmas = alarmas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mi_alarma_card, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Alarma alarma = alarmas.get(position);
        holder.txtModelo.setText(alarma.getmodelo_dispositivo());
        holder.txtColor.setText("Color: " + alarma.getcolor());
        // A price of 150 shows as "Hasta 150 €", and the next line turns a distance of 10 into "A
        // 10 km".
        holder.txtPrecio.setText("Hasta " + alarma.getprecio_max_alarma() + " €");
        holder.txtDistancia.setText("A " + alarma.getdistancia_alarma() + " km");
        holder.txtLocalizacion.setText(alarma.getlocalizacion());
        holder.txtFecha.setText(alarma.getfecha_alarma());
    }

    @Override
    public int getItemCount() {
        return alarmas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtModelo, txtColor, txtPrecio, txtDistancia, txtLocalizacion, txtFecha;

        /**
         * Finds the six views once per inflated card, so binding a recycled card only has to set
         * text.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            txtModelo = itemView.findViewById(R.id.txtModelo);
            txtColor = itemView.findViewById(R.id.txtColor);
            txtPrecio = itemView.findViewById(R.id.txtPrecio);
            txtDistancia = itemView.findViewById(R.id.txtDistancia);
            txtLocalizacion = itemView.findViewById(R.id.txtLocalizacion);
            txtFecha = itemView.findViewById(R.id.txtFecha);
        }
    }
}
