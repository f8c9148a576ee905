/*
 * Lists brands as icons inside NuevoDispo2Fragment, with the fragment's activity as context for
 * inflating rows and loading icons. A tap shows a toast with the brand name, stores the name and
 * id in MisDatos, and writes the name into the fragment's txtModelo view; the screen is not
 * changed.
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
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

import java.util.List;

public class MarcasAdapterNuevoDisp2 extends RecyclerView.Adapter<MarcasAdapterNuevoDisp2.ProductViewHolder> {

    public FragmentManager f_manager;
    public static String MISDATOS = "MisDatos";

    private SharedPreferences mPref;
    //this context we will use to inflate the layout
    private Context mCtx;

    //we are storing all the brands in a list
    private List<Marca> marcaList;

    private NuevoDispo2Fragment fragment;

    private MiInterface iClickListener;

    //getting the fragment and brand list with constructor
    public MarcasAdapterNuevoDisp2(NuevoDispo2Fragment fragment, List<Marca> marcaList) {
        // The context is taken only here, so the fragment must be attached to its activity when
        // the adapter is built.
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

         // Glide fetches the icon by name in the background and cancels an earlier load on a
         // recycled row's ImageView.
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

            // The index is read at tap time, so it matches marcaList as it is now rather than when
            // the row was bound.
            int valor = getAdapterPosition();

           String nombreMarca=marcaList.get(valor).getnombre();
            Integer idMarca=marcaList.get(valor).getId();

            Log.d("HOLA PERFIL", "RESPONSE 2 valor="+valor);

            Toast.makeText(mCtx, "Seleccionados dispositivos de la marca "+nombreMarca, Toast.LENGTH_SHORT).show();

            SharedPreferences misDatos = mCtx.getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=misDatos.edit();
            // These are the keys MarcasAdapterNuevoDisp also writes, so a tap here overwrites the
            // brand stored there; no icon key is written, so idIconoMarcaNuevoDisp keeps its
            // earlier value.
            editor.putString("nombreMarcaNuevoDisp", nombreMarca);
            editor.putInt("idMarcaNuevoDisp", idMarca);
            // putInt above unboxes idMarca, so a null id throws before apply; apply then writes
            // memory at once and disk in the background.
            editor.apply();

            //LA PARTE DE DISPOSITIVOS EMPIEZA AQUI

            fragment.txtModelo.setText(nombreMarca);

        }

    }

    public interface OnDataChangeListener{
        public void onDataChanged(int size);
    }

}
