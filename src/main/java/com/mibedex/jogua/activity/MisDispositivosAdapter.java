/*
 * A RecyclerView adapter that draws each Dispositivo as a card showing the model name, a
 * comma-formatted euro price, a device photo and a brand logo loaded by Glide. Tapping a card
 * stores that device's id, photos, model and owner in the "dispositivo" shared preferences, then
 * swaps DetalleDispositivoFragment into the main content frame with a back-stack entry. The
 * preferences are the only channel between the list and the detail screen, so the write has to
 * happen before the transaction.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

import java.util.List;

public class MisDispositivosAdapter   extends RecyclerView.Adapter<MisDispositivosAdapter.ViewHolder>{

    /**
     * The list is kept by reference; the owner must notify this adapter after changing it.
     */
    private List<Dispositivo> dispositivos;
    private Context context;
    private SharedPreferences mPref;
    private String emailsegundo;
    private static final String PREF_NAME = "dispositivo";   ///DEVUELVE VALORES DEL DISPOSITIVO PULSADO AL FRAGMENT DETALLEDISPOSITIVOFRAGMENT
    private static final String BACK_STACK_ROOT_TAG = "detalle_disp";

    public MisDispositivosAdapter(Context context, List<Dispositivo> dispositivos){
        this.context =context;
        this.dispositivos =dispositivos;
    }

    @Override
    public MisDispositivosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mi_dispositivo_card, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        Double dis=dispositivos.get(position).getdist();
        String sdis=dis.toString();

        holder.txtnombre.setText(dispositivos.get(position).getmodelo_del_dispositivo());
        // Only the first decimal point is a comma after replace because the value's toString has
        // at most one, e.g. "12.5" is shown as "12,5 €".
        String aString=dispositivos.get(position).getprecio_dispositivo().toString();
        aString = aString.replace(".", ",");
        holder.txtPrecio.setText(aString+" €");

        // Both image addresses are formed by appending the stored file name to a fixed folder URL.
        String url="https://market-app.example/administrar/application/admin/dispositivos/";
         Glide.with(context)
                 .load(url + dispositivos.get(position).getfoto_dispositivo())
                 // Uri of the picture
                 .into(holder. imageView); // Place where to load the image


        String url2="https://market-app.example/administrar/application/admin/iconos/";
        Glide.with(context)
                .load(url2 + dispositivos.get(position).getlogo_marca())
                // Uri of the picture
                .into(holder. logoMarca); // Place where to load the image
    }

    @Override
    public int getItemCount() {

        return dispositivos.size();
    }



    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {  // VIEWHOLDER



        public TextView txtnombre;
        public TextView txtPrecio;
        public ImageView imageView;
        public ImageView logoMarca;


        public ViewHolder(View itemView) {
            super(itemView);

            txtnombre=itemView.findViewById(R.id.txtnombre);
            txtPrecio=itemView.findViewById(R.id.txtprecio);
            imageView=itemView.findViewById(R.id.foto);
            logoMarca=itemView.findViewById(R.id.logoMarca);

            // The whole card is the tap target, handled by this holder's onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The inner class uses the outer adapter's context and reassigns its mPref field on
            // every tap.
            mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);///guarda los valores del dispositivo pulsado para mostrar el detalle del dispositivo
            SharedPreferences.Editor editor = mPref.edit();
            Log.d("DISPOSITIVO", "dispositivo pulsado" + position );
            editor.putInt("ID_DISPOSITIVO",dispositivos.get(position).getid_dispositivo());
            editor.putString("FOTO_DISPOSITIVO",dispositivos.get(position).getfoto_dispositivo());
            editor.putString("FOTO2",dispositivos.get(position).getfoto2());
            editor.putString("FOTO3",dispositivos.get(position).getfoto3());
            editor.putString("FOTO4",dispositivos.get(position).getfoto4());
            editor.putString("FOTO5",dispositivos.get(position).getfoto5());
            editor.putString("MODELO_id",dispositivos.get(position).getid());
            editor.putString("MODELO_nombre",dispositivos.get(position).getmodelo_del_dispositivo());
            editor.putString("USUARIO_DISPOSITIVO",dispositivos.get(position).getusuario_dispositivo());
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the detail fragment created next in the same process can read these
            // values.
            editor.apply();
            Fragment fragment =new DetalleDispositivoFragment();
            // The cast needs the constructor's context to be the MainActivity itself, not an
            // application context.
            FragmentManager fm =((MainActivity)context).getSupportFragmentManager();
            // addToBackStack lets Back return to this list, and replace removes whatever fragment
            // currently fills content_frame.
            fm.beginTransaction()
                    .addToBackStack(BACK_STACK_ROOT_TAG)
                    .replace(R.id.content_frame, fragment)
                    .commit();
        }

    }
}
