/*
 * Lists brands as icons for NuevaAlarma1Fragment, using the fragment's activity as context for
 * inflating rows and loading icons with Glide. A tap stores the brand name, id and icon name in
 * MisDatos under keys ending in NuevaAlarma, writes the name into the fragment's txtMarca, then
 * replaces content_frame with a new NuevaAlarma2Fragment.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

import java.util.List;

public class MarcasAdapterNuevaAlarma extends RecyclerView.Adapter<MarcasAdapterNuevaAlarma.ProductViewHolder> {

    public FragmentManager f_manager;
    public static String MISDATOS = "MisDatos";

    private SharedPreferences mPref;
    //this context we will use to inflate the layout
    private Context mCtx;

    //we are storing all the brands in a list
    private List<Marca> marcaList;

    private NuevaAlarma1Fragment fragment;

    private MiInterface iClickListener;

    //getting the fragment and brand list with constructor
    public MarcasAdapterNuevaAlarma(NuevaAlarma1Fragment fragment, List<Marca> marcaList) {
        // The context is taken only here, so the fragment must already be attached to its activity
        // when the adapter is built.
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

         // The icon name is appended to a fixed folder path; Glide cancels an earlier load on a
         // recycled row's ImageView before showing the new icon.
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
            // NO_POSITION (-1) means the row is not tied to a list index, for example while it is
            // being removed, so the tap is dropped instead of calling marcaList.get(-1).
            if (valor == RecyclerView.NO_POSITION) return;

           String nombreMarca=marcaList.get(valor).getnombre();
            Integer idMarca=marcaList.get(valor).getId();
            String idIconoMarca=marcaList.get(valor).geticono();

            Log.d("HOLA PERFIL", "RESPONSE 2 valor="+valor);

            SharedPreferences misDatos = mCtx.getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=misDatos.edit();
            // The NuevaAlarma suffix keeps this choice apart from the brand keys the other
            // adapters write to the same MisDatos file.
            editor.putString("nombreMarcaNuevaAlarma", nombreMarca);
            editor.putInt("idMarcaNuevaAlarma", idMarca);
            editor.putString("idIconoMarcaNuevaAlarma",idIconoMarca);
            // apply updates memory at once and disk in the background, so NuevaAlarma2Fragment can
            // read the values as soon as it starts.
            editor.apply();

            // The label is set on the current fragment while it is still shown, because the
            // replacement below only runs after this handler returns.
            fragment.txtMarca.setText(nombreMarca);

            NuevaAlarma2Fragment nuevaAlarma2Fragment=new NuevaAlarma2Fragment();

            FragmentManager fm=fragment.getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction=fm.beginTransaction();
            // The tag lets the new fragment be found with findFragmentByTag; no back stack entry
            // is added, so Back does not reverse this replacement.
            fragmentTransaction.replace(R.id.content_frame, nuevaAlarma2Fragment, "findThisFragment").commit();

        }

    }

    public interface OnDataChangeListener{
        public void onDataChanged(int size);
    }

}
