/*
 * Shows Marca brands as icons in a RecyclerView and turns a tap on one into a brand selection.
 * Each bound row takes its Marca by position, and Glide loads its icon from the remote icons
 * folder plus the brand's icon file name. A tap looks the brand up again at the holder's current
 * position. It stores the brand's name and id under MisDatos, shows a toast, and replaces the
 * content of content_frame with TabletsFragment. The Context given to the constructor must be a
 * MainActivity, since the click handler casts it.
 */
package com.mibedex.jogua.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

import java.util.List;

public class MarcasAdapterTablets extends RecyclerView.Adapter<MarcasAdapterTablets.ProductViewHolder> {

    private Context mCtx;
    private List<Marca> marcaList;

    public FragmentManager f_manager;

    public static String MISDATOS = "MisDatos";
    private SharedPreferences mPref;

    /**
     * The list is shared by reference with the caller, so after changing it the caller must notify
     * the adapter before the next layout.
     */
    public MarcasAdapterTablets(Context mCtx, List<Marca> marcaList) {
        this.mCtx = mCtx;
        this.marcaList = marcaList;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating without a parent discards the root element's layout params, so RecyclerView's
        // layout manager supplies default ones.
        View view = LayoutInflater.from(mCtx).inflate(R.layout.marcas_list, null);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        // Glide fetches the image asynchronously, and into() on a reused ImageView cancels any
        // request still running for the brand that view showed before.
        Marca marca = marcaList.get(position);

        //loading the image
        // Se carga la Imagen
        Glide.with(mCtx)
                .load("https://tienda-marcas.example/administrar/application/admin/iconos/"+marca.geticono())
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return marcaList.size();
    }

    class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView textViewTitle;
        ImageView imageView;


        /**
         * Registering the holder on itemView makes the entire row clickable, not only the image.
         */
        public ProductViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v){
            // The position is taken at tap time, so it reflects any changes made to the data since
            // the row was bound.
            int valor = getAdapterPosition();
            String marca = marcaList.get(valor).getnombre();
            Integer idMarca = marcaList.get(valor).getId();
            Log.d("HOLA PERFIL", "RESPONSE 2 valor=" + valor);


            Toast.makeText(mCtx,"Seleccionados dispositivos de la marca "+ marca, Toast.LENGTH_SHORT).show();


            SharedPreferences prefs = mCtx.getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("nombreMarca", marca);
            // idMarca is unboxed here, so a Marca with a null id throws a NullPointerException.
            editor.putInt("idMarca", idMarca);
            // apply commits to memory immediately and to disk asynchronously, so any later read of
            // MisDatos returns the new brand.
            editor.apply();

            // This throws ClassCastException unless the adapter's Context is a MainActivity.
            AppCompatActivity activity = (MainActivity) mCtx;
            Fragment llenadoFragment = new TabletsFragment();
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // The fragment already in content_frame is removed, and commit runs the swap later on
            // the main thread; no back stack entry is recorded.
            transaction.replace(R.id.content_frame, llenadoFragment);
            transaction.commit();



        }

        /*Showing popup menu*/
        private void showPopupMenu(View view, int poaition) {
            PopupMenu popup = new PopupMenu(mCtx, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_context_directorio, popup.getMenu());
            popup.setOnMenuItemClickListener(new MenuClickListener(poaition));
            popup.show();
        }

        /*Click listener for popup menu items*/
        class MenuClickListener implements PopupMenu.OnMenuItemClickListener {

            Integer pos;

            public MenuClickListener(int pos){
                this.pos = pos;
            }

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_favourite:
                        String marca = marcaList.get(pos).getnombre();
                        Integer idMarca = marcaList.get(pos).getId();

                        return true;
                    default:
                }
                return false;
            }

        }



    }
}
