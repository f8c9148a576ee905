package com.mibedex.jogua.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

import java.util.List;

/**
 * Adapter para el XML de RecyclerView de la lista para personalizarla.
 */
public class DispositivoAdapter extends RecyclerView.Adapter<DispositivoAdapter.ViewHolder> {

    // Member Variables
    private Context context;
    /**
     * The list is kept by reference, not copied. Binding and getItemCount read it live, so any
     * change to it must be followed by the matching notify call.
     */
    private List<Dispositivo> dispositivos;
    private SharedPreferences mPref;
    private String emailsegundo;

    /**
     * Name of the back stack entry added when the detail fragment replaces the list.
     */
    private static final String BACK_STACK_ROOT_TAG = "detalle_disp";

    /**
     * Preferences file written on every tap. Whatever reads the chosen device back must use this
     * name and the same keys.
     */
    private static final String PREF_NAME = "dispositivo";

    /**
     * Constructor del DispositivoAdapter que inicializa el Context y la lista.
     *
     * @param context  the current Context
     * @param dispositivos la lista de dispositivos a mostrar
     */

    public DispositivoAdapter(Context context, List<Dispositivo> dispositivos) {
        this.context = context;
        this.dispositivos = dispositivos;

    }

    /**
     * Provides a reference to the views for each data item.
     * Complex data lists may need multiple views per item, and
     * you provide access to all the views for a data item in a view holder.
     */


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        public TextView txtnombre;
        public TextView txtPrecio;
        public ImageView imageView;

        public ImageView logoMarca;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View itemView) {
            super(itemView);

            // These ids must exist in dispositivo_card. A missing id leaves its field null, and
            // binding then throws.
            txtnombre = itemView.findViewById(R.id.txtnombre);
            txtPrecio = itemView.findViewById(R.id.txtprecio);
            imageView = itemView.findViewById(R.id.foto);
            logoMarca = itemView.findViewById(R.id.logoMarca);
            //ACTIVAR EL LISTENER
            itemView.setOnClickListener(this);

        }





        @Override
        public void onClick(View view) {

            // pillo la posicion del producto seleccionado
            int posicion = getAdapterPosition();
            // This also reassigns the shared adapter field on every click. The context must be a
            // MainActivity, because it is cast to one for the fragment transaction below.
            mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = mPref.edit();
            Log.d("DISPOSITIVO", "dispositivo pulsado" + posicion);
            //Guardo los datos del dispositivo para luego obterner los datos en el detalle del
            //dispositivo que el usuario ha seleccionado
            prefsEditor.putInt("ID_DISPOSITIVO", dispositivos.get(posicion).getid_dispositivo());
            // Extra photo slots may be null. putString with null removes the key, so a reader gets
            // its default instead of a photo left from an earlier tap.
            prefsEditor.putString("FOTO_DISPOSITIVO", dispositivos.get(posicion).getfoto_dispositivo());
            prefsEditor.putString("FOTO2", dispositivos.get(posicion).getfoto2());
            prefsEditor.putString("FOTO3", dispositivos.get(posicion).getfoto3());
            prefsEditor.putString("FOTO4", dispositivos.get(posicion).getfoto4());
            prefsEditor.putString("FOTO5", dispositivos.get(posicion).getfoto5());
            prefsEditor.putString("MODELO_id", dispositivos.get(posicion).getid());
            prefsEditor.putString("MODELO_nombre", dispositivos.get(posicion).getmodelo_del_dispositivo());
            prefsEditor.putString("USUARIO_DISPOSITIVO", dispositivos.get(posicion).getusuario_dispositivo());
            // apply updates the in-memory preferences at once and writes to disk later. That is
            // why the values must be put before the transaction: the detail fragment created next
            // already sees them.
            prefsEditor.apply();
            //VAMOS A LLAMAR A OTRO FRAGMENT QUE SE LLAMA DETALLE DEL DISPOSITIVO
            DetalleDispositivoFragment detalleDispositivoFragment = new DetalleDispositivoFragment();
            ((MainActivity)context).getSupportFragmentManager().beginTransaction().addToBackStack(BACK_STACK_ROOT_TAG)
                    .replace(R.id.content_frame, detalleDispositivoFragment)
                    .commit();


        }


    }




    /**
     * Create a new ViewHolder when there are no existing view holders which the
     * RecyclerView can reuse.
     *
     * @param viewGroup The RecyclerView for which a new ViewHolder is created.
     * @param viewType  The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     */
    // Usually involves inflating a layout from XML and returning the holder
    @Override
    public DispositivoAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflate the card view layout for each dispositivo.
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            // attachToRoot is false because RecyclerView attaches the row itself.
            View dispositivoView = inflater.inflate(R.layout.dispositivo_card, viewGroup, false);

            // Return a new holder instance
            return new DispositivoAdapter.ViewHolder(dispositivoView);

    }

    /**
     * Replace the contents of a view by adjusting the information displayed inside the Views.
     *
     * @param viewHolder The ViewHolder which should be updated to represent the
     *                   contents of the item at the given position in the data set.
     * @param position   The position of the item within the data set.
     */
    // Involves populating data into the item through holder
    @Override
    public void onBindViewHolder(final DispositivoAdapter.ViewHolder viewHolder, int position) {

        // Get the data model based on position
        String distancia = dispositivos.get(position).getdist().toString();
        // Set item views based on the data model
        viewHolder.txtnombre.setText(dispositivos.get(position).getmodelo_del_dispositivo());
        // Double.toString, then the dot becomes a comma. For example, 149.5 shows as "149,5 €" and
        // 150.0 as "150,0 €".
        String precio =dispositivos.get(position).getprecio_dispositivo().toString().replace(".",",");
        viewHolder.txtPrecio.setText(precio+" €");

        // The stored name is appended without encoding. "a.jpg" gives ".../dispositivos/a.jpg",
        // and a null name gives ".../dispositivos/null".
        String foto= "https://tienda.example/administrar/application/admin/dispositivos/"+dispositivos.get(position).getfoto_dispositivo();

        // A new load into the same ImageView replaces Glide's earlier request for it. So when a
        // row is recycled, a late load for the previous item cannot overwrite this one.
        Glide
                .with(context)
                .load(foto)
                .into(viewHolder.imageView);

        String logo_marca= "https://tienda.example/administrar/application/admin/iconos/"+dispositivos.get(position).getlogo_marca();

        Glide
                .with(context)
                .load(logo_marca)
                .into(viewHolder.logoMarca);

    }

    /**
     * calcular el tamano de la lista
     *
     *
     * @return El tamano de la lista de productos
     */
    // Return the total count of items
    @Override
    public int getItemCount() {
        return dispositivos.size();
    }

}
