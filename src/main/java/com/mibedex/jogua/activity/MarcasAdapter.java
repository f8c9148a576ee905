/*
 * Binds a list of Marca objects to RecyclerView rows that show only the brand icon, which Glide
 * fetches from a server folder by the name from geticono. onCreateViewHolder inflates the
 * marcas_list row, onBindViewHolder loads the icon, and each row's holder handles its own taps. A
 * tap shows a toast, stores the brand name and id in the MisDatos preferences, then replaces
 * whatever fills content_frame with a new HomeFragment. The list is stored by reference, so a
 * caller that changes it must use the RecyclerView notify methods.
 */
package com.mibedex.jogua.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

import java.util.List;

public class MarcasAdapter extends RecyclerView.Adapter<MarcasAdapter.ProductViewHolder> {

    public FragmentManager f_manager;
    public static String MISDATOS = "MisDatos";

    private SharedPreferences mPref;
    //this context we will use to inflate the layout
    private Context mCtx;

    //we are storing all the brands in a list
    private List<Marca> marcaList;

    //getting the context and brand list with constructor
    public MarcasAdapter(Context mCtx, List<Marca> marcaList) {
        // The context must be a MainActivity, because onClick casts it to reach its fragment
        // manager; it is also the scope for LayoutInflater and Glide.
        this.mCtx = mCtx;
        // The list is kept, not copied, so getItemCount and onClick always work on the caller's
        // current list.
        this.marcaList = marcaList;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflating and returning our view holder
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        // With no parent given, the row is attached later by RecyclerView, and the root's layout_
        // attributes from the XML are not resolved against the list.
        View view = inflater.inflate(R.layout.marcas_list, null);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        //getting the brand of the specified position
        Marca marca = marcaList.get(position);

        String icono = marca.geticono();

         // The icon name is appended to a fixed folder path; Glide loads it in the background, and
         // a recycled row's earlier request for the same ImageView is cancelled before the new
         // icon is shown.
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

            // Only the icon view is looked up, so rows show no text.
            imageView = itemView.findViewById(R.id.imageView);

            // The holder is its own listener, so a tap anywhere on the row reaches onClick.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {

            // The index is read at tap time, so it refers to the row's place in marcaList as it is
            // now, not when it was bound.
            int valor = getAdapterPosition();

           String nombreMarca=marcaList.get(valor).getnombre();
            Integer idMarca=marcaList.get(valor).getId();

            Log.d("HOLA PERFIL", "RESPONSE 2 valor="+valor);

            Toast.makeText(mCtx, "Seleccionados dispositivos de la marca "+nombreMarca, Toast.LENGTH_SHORT).show();

            SharedPreferences misDatos = mCtx.getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=misDatos.edit();
            editor.putString("nombreMarca", nombreMarca);
            // putInt takes an int, so idMarca is unboxed and a null id throws NullPointerException
            // before anything is saved.
            editor.putInt("idMarca", idMarca);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the next screen already sees these values.
            editor.apply();

            // Any context other than MainActivity throws ClassCastException here.
            FragmentTransaction ft = ((MainActivity)mCtx).getSupportFragmentManager().beginTransaction();
            HomeFragment homeFragment = new HomeFragment();
            ft.replace(R.id.content_frame, homeFragment);
            ft.commit();

        }
        /**
         * Anchors a menu_context_directorio popup at the given view and passes the row position
         * on, so the chosen action refers to the row that opened the menu.
         */
        private void showPopupMenu(View view,int poaition) {

            PopupMenu popup = new PopupMenu(mCtx, view);
            popup.getMenuInflater().inflate(R.menu.menu_context_directorio, popup.getMenu());

            popup.setOnMenuItemClickListener(new MenuClickListener(poaition));
            popup.show();


        }

        /**
         * Keeps the position given at creation instead of asking the holder again when an item is
         * picked.
         */
        class MenuClickListener implements PopupMenu.OnMenuItemClickListener {
            Integer pos;
            public MenuClickListener(int poaition)
            {
                pos=poaition;


            }
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning true marks action_favourite as handled; any other item returns false.
                switch (item.getItemId()) {
                    case R.id.action_favourite:

                        String nombreEmpresaMenu=marcaList.get(pos).getnombre();
                        Integer idEmpresaMenu=marcaList.get(pos).getId();

                        return true;
                }
                return false;
            }
        }

    }
}
