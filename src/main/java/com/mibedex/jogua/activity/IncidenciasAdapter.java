/*
 * Shows one card per incidence in a RecyclerView list. The list given to the constructor is read
 * again on every bind. Its size sets the row count. Each position's entry supplies the card's
 * texts, a reformatted date, a label for the state code and a photo that Glide loads from a fixed
 * base path. ViewHolder looks up the card's views once, when the layout is inflated.
 * onBindViewHolder then only writes into those cached views.
 */
package com.mibedex.jogua.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IncidenciasAdapter extends RecyclerView.Adapter<IncidenciasAdapter.ViewHolder> {

    private List<Incidencias> incidencias;
    private Context context;
    private String emailsegundo;
    /**
     * Base path for incidence photos. Each row's foto value is appended directly, with no
     * separator added, so foto must be a name relative to this path.
     */
    private String urlProfileImg = "https://incidencias-host.example/administrar/application/admin/incidencias/";
    private SharedPreferences mPref;
    private static final String PREF_NAME = "dispositivo";
    private static final String BACK_STACK_ROOT_TAG = "detalle_disp";



    /**
     * Keeps the caller's list itself, not a copy. After changing that list, the caller must notify
     * the adapter so RecyclerView rereads the size and the rows.
     */
    public IncidenciasAdapter(Context context, List<Incidencias> incidencias) {
        this.context = context;
        this.incidencias = incidencias;
    }

    @Override
    public IncidenciasAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself. The
        // parent is still passed so the card's root layout params are applied.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.incidencia_card,
                parent, false);
        return new IncidenciasAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Every getter used here must return non-null, because toString is called on each result.
        // The fields are taken as 02 name, 03 email, 04 phone, 12 type, 10 state code, 06
        // objections, 07 photo name, 08 number and 11 date.
        final String nombre_cliente = incidencias.get(position).getincidencia02().toString();
        final String email = incidencias.get(position).getincidencia03().toString();
        final String tel_contacto_cliente = incidencias.get(position).getincidencia04().toString();
        final String tipo = incidencias.get(position).getincidencia12().toString();
        final String estado = incidencias.get(position).getincidencia10().toString();
        final String objeciones = incidencias.get(position).getincidencia06().toString();
        final String foto = incidencias.get(position).getincidencia07().toString();
        final String numero = incidencias.get(position).getincidencia08().toString();
        final String fecha_incidencia = incidencias.get(position).getincidencia11().toString();

        // Both formatters are built again on each bind. The first reads server text in the
        // yyyy-MM-dd HH:mm:ss pattern. The second writes the day, the month name abbreviated for
        // the default locale, the year and hours:minutes, so seconds are dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");

        Date date = null;
        try {
            // Text with only the yyyy-MM-dd part does not match the pattern and throws
            // ParseException. The exception is only printed, so date stays null.
            date = sdf.parse(fecha_incidencia);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Si la fecha no se pudo interpretar se muestra tal cual llega
        String fecha_incidencia_mostrar = date != null ? simpleDateFormat.format(date) : fecha_incidencia;

        holder.txtfecha_incidencia.setText(fecha_incidencia_mostrar);

        // The image is loaded asynchronously into iv1, using the adapter's context.
        Glide.with(context).load(urlProfileImg + foto).into(holder.iv1);

        // State codes are compared as exact strings: 1 Enviada, 2 En trámite, 3 Rechazada, 4
        // Solucionada. Any other code, including one with spaces around it, sets no state text in
        // this method.
        if (estado.equals("1")){
            holder.txtestado_incidencia.setText("Enviada");
        }

        if (estado.equals("2")){
            holder.txtestado_incidencia.setText("En trámite");
        }

        if (estado.equals("3")){
            holder.txtestado_incidencia.setText("Rechazada");
        }

        if (estado.equals("4")){
            holder.txtestado_incidencia.setText("Solucionada");
        }

        holder.txtnombre_cliente.setText(nombre_cliente);
        holder.txtemail.setText(email);
        holder.txttel_contacto_cliente.setText(tel_contacto_cliente);
        holder.txtTipo.setText(tipo);
        holder.txtObjeciones.setText(objeciones);
        // The number follows the colon directly, with no space in between.
        holder.txtnum_incidencia.setText("Incidencia núm.:" +numero);

    }

    @Override
    public int getItemCount() { return incidencias.size(); }


    /**
     * Caches the card's views and registers itself as the click listener for the whole row. The
     * layout ids named txtnum_ticket, txtfecha_ticket and txtestado_ticket hold the incidence
     * number, date and state.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView txtimei,txtdispositivo,txtotros;
        public TextView txtnombre_cliente;
        public TextView txttel_contacto_cliente;
        public TextView txtemail;
        public TextView txtTipo;
        public TextView txtObjeciones;
        public TextView txtfecha_recepcion_disp;
        public TextView txtfecha_reparacion_disp;
        public TextView txtfecha_devolucion_disp;
        public TextView txtcomentarios_cliente;
        public TextView txtprecio_estimado;
        public TextView txtprecio_final;
        public TextView txtestado_incidencia;
        public TextView txtnum_incidencia;
        public TextView txtfecha_incidencia;


        public CheckBox cb10;
        public CheckBox cb11;
        public CheckBox cb12;
        public CheckBox cb13;
        public CheckBox cb14;
        public CheckBox cb15;
        public CheckBox cb16;
        public CheckBox cb17;
        public CheckBox cb18;
        public CheckBox cb19;
        public CheckBox cb20;
        public CheckBox cb21;
        public CheckBox cb22;
        public CheckBox cb23;
        public CheckBox cb24;
        public CheckBox cb31;
        public CheckBox cb32;


        public ImageView iv1,logoMarca;

        public ViewHolder(View itemView) {
            super(itemView);
            txtnombre_cliente = itemView.findViewById(R.id.txtnombre_cliente);
            txtemail = itemView.findViewById(R.id.txtemail);
            txttel_contacto_cliente = itemView.findViewById(R.id.txttel_contacto_cliente);
            txtTipo = itemView.findViewById(R.id.txttipo);
            txtdispositivo = itemView.findViewById(R.id.txtdispositivo);
            txtnum_incidencia = itemView.findViewById(R.id.txtnum_ticket);
            txtotros = itemView.findViewById(R.id.txtotros);
            txtObjeciones = itemView.findViewById(R.id.txtobjeciones);
            txtfecha_incidencia = itemView.findViewById(R.id.txtfecha_ticket);
            txtfecha_recepcion_disp = itemView.findViewById(R.id.txtfecha_recepcion_disp);
            txtfecha_reparacion_disp = itemView.findViewById(R.id.txtfecha_reparacion_disp);
            txtfecha_devolucion_disp = itemView.findViewById(R.id.txtfecha_devolucion_disp);
            txtcomentarios_cliente = itemView.findViewById(R.id.txtcomentarios_cliente);
            txtprecio_estimado = itemView.findViewById(R.id.txtprecio_estimado);
            txtprecio_final = itemView.findViewById(R.id.txtprecio_final);
            txtestado_incidencia = itemView.findViewById(R.id.txtestado_ticket);

            iv1 = itemView.findViewById(R.id.iv1);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
        }
    }
}
