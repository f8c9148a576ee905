/*
 * Binds a list of Compras records into compras_card rows of a RecyclerView. Each row shows brand,
 * model, purchase day and time, seller, the price with a comma decimal, the transaction and a text
 * for the sale state. onCreateViewHolder inflates each card and also loads the "dispositivo" and
 * "MisDatos" preference files into fields that the chat click handler later uses. Tapping a row's
 * chat icon copies that purchase's device id, seller, device user and model into "dispositivo",
 * along with the current user's ID from "MisDatos". It then swaps a MensajesChatFragment into the
 * hosting MainActivity's content_frame and adds a back-stack entry.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibedex.jogua.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ComprasAdapter extends RecyclerView.Adapter<ComprasAdapter.ViewHolder> {

    /**
     * Used for the preference files and cast to MainActivity on a chat tap, so the adapter must be
     * built with a MainActivity context.
     */
    private Context context;
    /**
     * Rows are read by position in onBindViewHolder, and its size is the item count.
     */
    private List<Compras> compras;
    public FragmentManager f_manager;

    private SharedPreferences mPref;
    private static final String PREF_NAME = "dispositivo";

    private SharedPreferences prefs4;
    public static String MISDATOS = "MisDatos";

    /**
     * One editor shared by every row; each chat tap writes its keys into it and applies them
     * together.
     */
    SharedPreferences.Editor editor3;
    private String miID;
    private String miUSUARIO;

    private String id_usuario_del_dispositivo;
    private String modelo_del_dispositivo;
    private Integer id_dispositivo;

    private String username_usuario;
    private String emailsegundo;
    private String modelo_id;
    private String codigo_chat;

    private static final String BACK_STACK_ROOT_TAG = "detalle_disp";

    public ComprasAdapter(Context context, List<Compras> compras) {
        this.context = context;
        this.compras = compras;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.compras_card, parent, false);

        // Preferences are loaded here rather than in the constructor, so the chat listener relies
        // on a holder having been created first; RecyclerView creates a holder before it binds
        // one.
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs4 = context.getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        editor3 = mPref.edit();

        return new ComprasAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final String MarcaVende = compras.get(position).getcompra08().toString();
        final String ModeloVende = compras.get(position).getcompra09().toString();
        String Fecha = compras.get(position).getcompra04().toString();
        final String usuVend = compras.get(position).getcompra10().toString();
        String transaccion = compras.get(position).getcompra06().toString();
        String precio = compras.get(position).getcompra11().toString();
        String estado_venta = compras.get(position).getcompra05().toString();

        final String id_disVend = compras.get(position).getcompra07().toString();
        final String usuario_dis = compras.get(position).getcompra03().toString();


        // Turns a stored price such as "12.50" into "12,50" for display.
        String precio2 = precio.replace('.',',');

        // Both parsers read the same Fecha string; one result is formatted as day-month-year and
        // the other as hour:minute, which drops the seconds.
        SimpleDateFormat parserSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat parserSDF2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date = null;
        Date date2 = null;

        try {
            date = parserSDF.parse(Fecha);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            date2 = parserSDF2.parse(Fecha);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String dateString = new SimpleDateFormat("dd-MM-yyyy").format(date);
        String hourt = new SimpleDateFormat("HH:mm").format(date2);

        // Only "1", "2" and "3" set a text; any other value leaves txtestado_venta as the layout
        // or an earlier binding left it.
        if(estado_venta.equals("1")){
            holder.txtestado_venta.setText("PAGO REALIZADO");
        }

        if(estado_venta.equals("2")){
            holder.txtestado_venta.setText("ENVIADO/ENTREGADO AL COMPRADOR");
        }

        if(estado_venta.equals("3")){
            holder.txtestado_venta.setText("COMPRA CANCELADA");
        }

        holder.txtmarca.setText(MarcaVende);
        holder.txtmodelo.setText(ModeloVende);
        holder.txtfecha_compra.setText("el dia " + dateString +" a las "+hourt);
        holder.txtusername.setText("Vendido por "+ usuVend);
        holder.txtprecio.setText("Precio de venta: " + precio2 +" €");
        holder.txttransaccion.setText("Transación: " + transaccion);

        // A new listener is set on each bind and captures this row's final values, so a recycled
        // holder's icon opens the chat for the row it now shows.
        holder.ivChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("he pulsado chat de dis " ,"he pulsado chat de dis " + id_disVend+" vendedor "+usuario_dis);

                //aqui guardo el id del dispositivo
                editor3.putInt("ID_DISPOSITIVO", Integer.parseInt(id_disVend));
                //aqui guardo el nombre del usuario que vende
                editor3.putString("usuario_dis", usuVend);
                //aqui guardo el usuario del dispositivo
                editor3.putString("USUARIO_DISPOSITIVO", usuario_dis);
                //aqui guardo el nombre del modelo
                editor3.putString("MODELO_nombre", ModeloVende);

                // The current user's ID is copied from "MisDatos" into the "dispositivo" file
                // under "ID", so every chat key sits in one file.
                miID = prefs4.getString("ID", "");
                miUSUARIO = prefs4.getString("USUARIO", "");
                editor3.putString("ID", miID);

                // apply() updates the in-memory preferences at once and writes to disk later, so
                // the fragment opened next can already read these values.
                editor3.apply();

                // Throws ClassCastException if the adapter was built with a context that is not a
                // MainActivity.
                MainActivity activity = (MainActivity) context;
                Fragment myFragment = new MensajesChatFragment();
                // addToBackStack lets the back button return from the chat to this purchase list.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, myFragment).addToBackStack(null).commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return compras.size();
    }

    /**
     * Looks up each card's views once when it is inflated, so rebinding a recycled card does not
     * search the view tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;
        public TextView txtmarca;
        public TextView txtmodelo;
        public TextView txtfecha_compra;
        public TextView txtusername;
        public TextView txtprecio;
        public TextView txttransaccion;
        public TextView txtestado_venta;

        public ImageView ivChat;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtmarca = itemView.findViewById(R.id.txtmarca);
            txtmodelo = itemView.findViewById(R.id.txtmodelo);
            txtfecha_compra = itemView.findViewById(R.id.txtfecha_compra);
            txtusername = itemView.findViewById(R.id.txtusername);
            txtprecio = itemView.findViewById(R.id.txtprecio);
            txttransaccion = itemView.findViewById(R.id.txttransaccion);
            txtestado_venta = itemView.findViewById(R.id.txtestado_venta);

            ivChat = itemView.findViewById(R.id.ivChat);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            getAdapterPosition();

        }
    }

}
