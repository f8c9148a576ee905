/*
 * Lists brands as icons inside NuevoVentaDirectaFragment and lets the user pick one without
 * leaving that screen. Rows are inflated and icons loaded with the fragment's activity as context.
 * A tap saves the brand name, id and icon name in MisDatos under keys ending in NuevoVD and shows
 * the name in the fragment's txtMarca; no fragment transaction follows.
 */
package com.mibedex.jogua.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

import java.util.List;

public class MarcasAdapterNuevaVD extends RecyclerView.Adapter<MarcasAdapterNuevaVD.ProductViewHolder> {

    public FragmentManager f_manager;
    public static String MISDATOS = "MisDatos";

    private SharedPreferences mPref;
    //this context we will use to inflate the layout
    private Context mCtx;

    //we are storing all the brands in a list
    private List<Marca> marcaList;

    private NuevoVentaDirectaFragment fragment;

    private MiInterface iClickListener;

    //getting the fragment and brand list with constructor
    public MarcasAdapterNuevaVD(NuevoVentaDirectaFragment fragment, List<Marca> marcaList) {
        // The context is read only here, so the fragment must be attached to its activity when the
        // adapter is created.
        this.mCtx = fragment.getActivity();
        this.fragment=fragment;
        this.marcaList = marcaList;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflating and returning our view holder
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        View view = inflater.inflate(R.layout.marcas_list, null);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        //getting the brand of the specified position
        Marca marca = marcaList.get(position);

        String icono = marca.geticono();

         // Glide loads the icon by name in the background and cancels any earlier load on this
         // recycled ImageView.
         Glide.with(mCtx).load("https://app.example/administrar/application/admin/iconos/"+icono) // image url
         .into(holder.imageView); // imageview object
    }

    @Override
    public int getItemCount() {
        return marcaList.size();
    }


    class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textViewTitle;
        ImageView imageView;

        public ProductViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            int valor = getAdapterPosition();
            // A row being removed or awaiting layout reports NO_POSITION (-1); ignoring the tap
            // avoids calling marcaList.get(-1).
            if (valor == RecyclerView.NO_POSITION) return;

           String nombreMarca=marcaList.get(valor).getnombre();
            Integer idMarca=marcaList.get(valor).getId();
            String idIconoMarca=marcaList.get(valor).geticono();

            Log.d("HOLA PERFIL", "RESPONSE 2 valor="+valor);

            SharedPreferences misDatos = mCtx.getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=misDatos.edit();
            // Readers must use these exact keys.
            editor.putString("nombreMarcaNuevoVD", nombreMarca);
            // putInt unboxes idMarca, so a Marca with a null id throws here and none of the three
            // values is saved.
            editor.putInt("idMarcaNuevoVD", idMarca);
            editor.putString("idIconoMarcaNuevoVD",idIconoMarca);
            // apply makes the values visible in memory at once, while the disk write runs in the
            // background.
            editor.apply();

            // The fragment stays on screen, so this label is the only visible result of the tap.
            fragment.txtMarca.setText(nombreMarca);

        }

    }

    public interface OnDataChangeListener{
        public void onDataChanged(int size);
    }

}
