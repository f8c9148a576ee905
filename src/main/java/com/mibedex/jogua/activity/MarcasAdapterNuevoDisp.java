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

/**
 * Brand picker for the first new-device step. A tap stores the brand, shows it in txtMarca and
 * moves on to NuevoDispo2Fragment.
 */
public class MarcasAdapterNuevoDisp extends RecyclerView.Adapter<MarcasAdapterNuevoDisp.ProductViewHolder> {

    public FragmentManager f_manager;
    public static String MISDATOS = "MisDatos";

    private SharedPreferences mPref;
    //this context we will use to inflate the layout
    private Context mCtx;

    //we are storing all the brands in a list
    private List<Marca> marcaList;

    private NuevoDispo1Fragment fragment;

    private MiInterface iClickListener;

    //getting the fragment and brand list with constructor
    public MarcasAdapterNuevoDisp(NuevoDispo1Fragment fragment, List<Marca> marcaList) {
        // The fragment must be attached here, or getActivity() is null and inflation, Glide and
        // preferences fail.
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

            // The position is read at tap time so it matches the list as it is now. It is
            // NO_POSITION while the list is being emptied or laid out again; the tap is then ignored.
            int valor = getAdapterPosition();
            if (valor == RecyclerView.NO_POSITION) return;

           String nombreMarca=marcaList.get(valor).getnombre();
            Integer idMarca=marcaList.get(valor).getId();
            String idIconoMarca=marcaList.get(valor).geticono();

            Log.d("HOLA PERFIL", "RESPONSE 2 valor="+valor);

            SharedPreferences misDatos = mCtx.getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=misDatos.edit();
            // MarcasAdapterNuevoDisp2 writes the same name and id keys, so the later tap wins. The
            // icon key is written only here.
            editor.putString("nombreMarcaNuevoDisp", nombreMarca);
            // A null id throws NullPointerException when unboxed for putInt.
            editor.putInt("idMarcaNuevoDisp", idMarca);
            editor.putString("idIconoMarcaNuevoDisp",idIconoMarca);
            editor.apply();

            //LA PARTE DE DISPOSITIVOS EMPIEZA AQUI

            fragment.txtMarca.setText(nombreMarca);
            NuevoDispo2Fragment nuevoDispo2Fragment=new NuevoDispo2Fragment();

            FragmentManager fm=fragment.getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction=fm.beginTransaction();
            // commit() runs after this callback returns, and the "findThisFragment" tag lets later
            // code look the new fragment up.
            fragmentTransaction.replace(R.id.content_frame, nuevoDispo2Fragment, "findThisFragment").commit();

        }

    }

    public interface OnDataChangeListener{
        public void onDataChanged(int size);
    }

}
