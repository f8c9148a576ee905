/*
 * Shows a list of sales records in RecyclerView cards, one card per Compras entry. Each card shows
 * brand, model, purchase date and time, buyer, price with a comma decimal, transaction and a
 * status label. Tapping a card's chat icon writes the device id, current user, buyer, model and
 * user id into the "dispositivo" preferences, then swaps MensajesChatFragment into the main
 * content frame. The preference handles and editor are assigned in onCreateViewHolder, so a holder
 * must be created before any chat click can use them.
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

import com.mibedex.jogua.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VentasAdapter extends RecyclerView.Adapter<VentasAdapter.ViewHolder> {


    /**
     * Name of the preferences file that the chat click reads the signed-in user's "USUARIO" and
     * "ID" values from.
     */
    public static String MISDATOS = "MisDatos";
    private Integer id_dispositivo;
    private String username_usuario;
    private SharedPreferences prefs4;
    private List<Compras> compras;
    private Context context;
    private String miUSUARIO;
    private String miID;
    private SharedPreferences mPref;
    private String emailsegundo;
    private String id_usuario_del_dispositivo;
    private String modelo_del_dispositivo;
    private String modelo_id;
    /**
     * Preferences file that receives the values the chat screen reads after a chat click.
     */
    private static final String PREF_NAME = "dispositivo";
    private String codigo_chat;
    /**
     * One editor shared by every row; each chat click writes its keys into it and then applies
     * them.
     */
    SharedPreferences.Editor editor3;
    private static final String BACK_STACK_ROOT_TAG = "detalle_disp";

    public FragmentManager f_manager;

    /**
     * The adapter reads the list itself when it counts and binds rows, so later changes to it
     * appear only after the adapter is notified.
     */
    public VentasAdapter(Context context, List<Compras> compras) {
        this.context = context;
        this.compras = compras;

    }

    /**
     * Looks up the card's text views and the chat icon once per inflated row, so binding only sets
     * their contents.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtmarca;
        public TextView txtmodelo;
        public TextView txtfecha_compra;
        public TextView txtusername;
        public TextView txtprecio;
        public TextView txttransaccion;
        public TextView txtestado_venta;
        public ImageView imageView;
        public ImageView ivChat;

        public ViewHolder(View itemView) {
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
            int position = getAdapterPosition();


        }
    }



    @Override
    public VentasAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ventas_card, parent, false);
        // These are reassigned each time a holder is created, but always from the same two files,
        // so listeners bound earlier still write to the same store.
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs4 = context.getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        editor3 = mPref.edit();
        return new VentasAdapter.ViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(final VentasAdapter.ViewHolder holder, int position) {

        // Each field is turned into text with toString, so every field read here must be non-null.
        String marca = compras.get(position).getcompra08().toString();
        String modelo = compras.get(position).getcompra09().toString();
        String fecha = compras.get(position).getcompra04().toString();
        String username = compras.get(position).getcompra10().toString();
        String transaccion = compras.get(position).getcompra06().toString();
        final String precio_punto = compras.get(position).getcompra11().toString();

        // Shows the decimal part with a comma, so "12.50" becomes "12,50" and is displayed as
        // "12,50 €".
        final String precio_coma  = precio_punto.replace('.',',');

        final String estado_dis = compras.get(position).getcompra05().toString();
        final String id_dis = compras.get(position).getcompra07().toString();
        final String comprador = compras.get(position).getcompra02().toString();
        final String vendedor = compras.get(position).getcompra03().toString();

        // Both parsers use the same pattern; the stored date must match yyyy-MM-dd HH:mm:ss to be
        // parsed.
        SimpleDateFormat formatoDelTexto = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formatoDeFecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date hora_date = null;
        Date fechaDate = null;
        try {

            fechaDate = formatoDelTexto.parse(fecha);

        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        try {
            hora_date = formatoDeFecha.parse(fecha);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        // The parsed value is split into a day part and a time part for the label "el dia ... a
        // las ...".
        SimpleDateFormat formatoFecha = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm");

        String fechaTexto = formatoFecha.format(fechaDate);
        String horaTexto = formatoHora.format(hora_date);

        // Status codes "1", "2" and "3" map to labels; any other value sets no text, so the view
        // keeps whatever text it already had.
        if(estado_dis.equals("1")){
            holder.txtestado_venta.setText("PAGO REALIZADO");
        }

        if(estado_dis.equals("2")){
            holder.txtestado_venta.setText("ENVIADO/ENTREGADO AL COMPRADOR");
        }

        if(estado_dis.equals("3")){
            holder.txtestado_venta.setText("COMPRA CANCELADA");
        }

        holder.txtmarca.setText(marca);
        holder.txtmodelo.setText(modelo);
        holder.txtfecha_compra.setText("el dia " + fechaTexto + " a las " + horaTexto);
        holder.txtusername.setText("Comprado por "+username);
        holder.txtprecio.setText("Precio de venta: "+ precio_coma + " €");
        holder.txttransaccion.setText("Transación: "+transaccion);

        // The listener uses this row's values, held in final locals, so each icon acts on its own
        // record.
        holder.ivChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Log.d("he pulsado chat de dis ", "he pulsado chat de dis "+ id_dis + " vendedor " + vendedor);

                // The device id must be an integer string, or parseInt throws
                // NumberFormatException.
                editor3.putInt("ID_DISPOSITIVO", Integer.parseInt(id_dis));

                // A missing key gives an empty string rather than null.
                miUSUARIO = prefs4.getString("USUARIO", "");

                editor3.putString("usuario_dis", miUSUARIO);
                // The buyer goes under USUARIO_DISPOSITIVO, while usuario_dis holds the signed-in
                // user.
                editor3.putString("USUARIO_DISPOSITIVO", comprador);

                editor3.putString("MODELO_nombre", modelo);

                miID = prefs4.getString("ID", "");
                editor3.putString("ID", miID);

                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the chat fragment created next can already read these values.
                editor3.apply();

                // The context given to the adapter must be a MainActivity, or this cast throws
                // ClassCastException.
                FragmentTransaction transaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
                androidx.fragment.app.Fragment fragment = new MensajesChatFragment();
                // On the back stack, so Back and the chat's "Volver" return to this list.
                transaction.replace(R.id.content_frame, fragment);
                transaction.addToBackStack(null);
                transaction.commit();



            }
        });




    }



    @Override
    public int getItemCount() {
        return compras.size();
    }
}
