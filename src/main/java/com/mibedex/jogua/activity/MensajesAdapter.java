/*
 * Backs a ListView of chat messages, drawing each Mensaje either as an own bubble or as another
 * user's bubble. getView reuses row views through a ViewItemMensajes holder stored as the view's
 * tag. It fills both text slots with the message text, or with a blocked notice when the id is
 * "0", and reformats the timestamp from year-first to day-first. It then shows only the pair of
 * views that matches the sender. A message counts as the user's own when its sender equals the ID
 * read from the MisDatos preferences on each call.
 */
package com.mibedex.jogua.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibedex.jogua.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MensajesAdapter extends BaseAdapter {
    Context context;
    List<Mensaje> mensajes_list;

    private String CF;
    private String nT;
    private String aT;
    private String cT;
    private String mT;

    private String request;
    private String status;
    private String order;

    private String sdocks_status;
    private String sdocks_order;

    private String bodega0;
    private String bodega1;
    private String bodega2;
    private String bodega3;

    private String total;
    private String pieces;
    private String type;

    private Double diferencia;
    private String total_real;
    private Integer mTi;
    private Integer aTi;

    ProgressDialog progreso;

    private SharedPreferences mPref;

    public static String MISDATOS = "MisDatos";

    private String miID;

    private String miID_Order;

    // Nodo de correo
    private String miEmail;

    String AES = "AES";

    private static final String PREF_NAME = "directorio";

    private ViewItemMensajes viewItemMensajes;



    /**
     * The list is held by reference, so after changing it the owner must call notifyDataSetChanged
     * for the ListView to pick up the new count and rows.
     */
    public MensajesAdapter(List<Mensaje> listValue, Context ctx) {

        context = ctx;
        mensajes_list = listValue;
    }

    @Override
    public int getCount() {

        return mensajes_list.size();
    }

    @Override
    public Object getItem(int position) {

        return mensajes_list.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The row id is simply the position, so ids do not stay the same when messages are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        viewItemMensajes = null;

        // A null convertView means no row can be reused. A new layout is inflated and its four
        // text views are looked up once and kept in the tag; a recycled view gets them back from
        // the tag instead.
        if (convertView == null) {

            viewItemMensajes = new ViewItemMensajes();
            // Obtengo el inflator
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            // Achacho el xml
            convertView = layoutInflater.inflate(R.layout.listview_items_mensajes, null);

            viewItemMensajes.txtMensajeMio = convertView.findViewById(R.id.txtTextoMio);
            viewItemMensajes.txtFechaHoraMio = convertView.findViewById(R.id.txtFechaHoraMio);

            viewItemMensajes.txtMensajeNo = convertView.findViewById(R.id.txtTextoNo);
            viewItemMensajes.txtFechaHoraNo = convertView.findViewById(R.id.txtFechaHoraNo);

            convertView.setTag(viewItemMensajes);
        } else {
            viewItemMensajes = (ViewItemMensajes) convertView.getTag();
        }

        // Lleno los tv del view (contenedor)

        String id = mensajes_list.get(position).getid_mensaje();
        Log.d("USUARIIO", "JSON ARRAY CHAT id:" + id) ;

        String usuario = mensajes_list.get(position).getemisor_mensaje();

        // Reading the preferences on every call keeps the sender check below matched to the
        // currently stored ID.
        mPref = context.getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        miID = mPref.getString("ID", "");

        // Both text views get the same text, because which one stays visible is decided only after
        // the sender check.
        if (id.equals("0")) {
            viewItemMensajes.txtMensajeMio.setText("MENSAJE BLOQUEADO POR EL ADMINISTRADOR");
            viewItemMensajes.txtMensajeNo.setText("MENSAJE BLOQUEADO POR EL ADMINISTRADOR");
        }
        else
        {
            viewItemMensajes.txtMensajeMio.setText(mensajes_list.get(position).gettexto_mensaje());
            viewItemMensajes.txtMensajeNo.setText(mensajes_list.get(position).gettexto_mensaje());
        }


        Log.d("USUARIIO", "JSON ARRAY CHAT miID = " +miID);
        Log.d("USUARIIO", "JSON ARRAY CHAT usuario = " +usuario);



        Date fecha = null;
        String dato_fecha = mensajes_list.get(position).getfechahora_mensaje();

        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Convierto el texto de la fecha en un Date
        try {
            // If parsing fails, the stack trace is printed and fecha stays null, so the fallback
            // below shows the stored text unchanged.
            fecha = formato.parse(dato_fecha);
        } catch (Exception eee) {
            eee.printStackTrace();
        }
        // Creo un nuevo formato de fecha-hora, este es como se dijo el nuevo formateo
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // Tomo la variable fecha y la formateo con el df y lo guardo en fecha_formateada
        // Si no se pudo leer la fecha, se muestra el texto original
        String fecha_formateada = fecha != null ? df.format(fecha) : dato_fecha;



        // Each branch sets visibility on all four views, because a recycled row keeps whatever it
        // showed for its previous message. The sender must not be null, since equals is called on
        // it.
        if (usuario.equals(miID)) {
            viewItemMensajes.txtMensajeNo.setVisibility(View.GONE);
            viewItemMensajes.txtFechaHoraNo.setVisibility(View.GONE);
            viewItemMensajes.txtMensajeMio.setVisibility(View.VISIBLE);
            viewItemMensajes.txtFechaHoraMio.setVisibility(View.VISIBLE);
            viewItemMensajes.txtFechaHoraMio.setText(fecha_formateada);
        } else {
            viewItemMensajes.txtMensajeMio.setVisibility(View.GONE);
            viewItemMensajes.txtFechaHoraMio.setVisibility(View.GONE);
            viewItemMensajes.txtMensajeNo.setVisibility(View.VISIBLE);
            viewItemMensajes.txtFechaHoraNo.setVisibility(View.VISIBLE);
            viewItemMensajes.txtFechaHoraNo.setText(fecha_formateada);
        }

        return convertView;
    }
}
