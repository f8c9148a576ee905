/*
 * Turns a list of TicketReparacion objects into repair-ticket cards in a RecyclerView.
 * onCreateViewHolder inflates the card layout and the ViewHolder looks up its text views and
 * checkboxes once; onBindViewHolder then fills the text views and checkboxes from the ticket at
 * the given position each time a card is shown or reused. Along the way it reformats stored
 * timestamps for display, maps the state code to Spanish text, ticks the checkbox for each flag
 * equal to "1" and replaces a zero price or zero timestamp with a message. The adapter keeps the
 * caller's list and reads its size for getItemCount.
 */
package com.mibedex.jogua.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibedex.jogua.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TicketsReparacionAdapter extends RecyclerView.Adapter<TicketsReparacionAdapter.ViewHolder> {
    private SharedPreferences mPref;
    private static final String BACK_STACK_ROOT_TAG = "detalle_disp";
    private Context context;
    /**
     * The same list object the caller passed in, not a copy; after adding, removing or changing
     * tickets in it the caller has to notify the adapter so RecyclerView rebinds the affected
     * cards.
     */
    private List<TicketReparacion> tickets;
    private static final String PREF_NAME = "dispositivo";
    private String emailsegundo;

    public TicketsReparacionAdapter(Context context, List<TicketReparacion> tickets) {
        this.context = context;
        this.tickets = tickets;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed so the card gets its layout parameters, and attachToRoot is false
        // because RecyclerView adds the view itself; attaching here as well would give the view a
        // parent twice and fail.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ticket_reparacion_card, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {

        // Each getter result has toString() called on it, which returns the same String but throws
        // NullPointerException when the field is null, so every ticket field read in this method
        // must be non-null before binding.
        final String nombrecliente = tickets.get(i).getticket02().toString();
        final String direccioncliente = tickets.get(i).getticket03().toString();
        final String telcontactocliente = tickets.get(i).getticket04().toString();
        final String nombre_categoria = tickets.get(i).getticket39().toString();
        final String nombre_marca = tickets.get(i).getticket37().toString();
        final String nombre_modelo = tickets.get(i).getticket38().toString();
        final String num_ticket = tickets.get(i).getticket26().toString();
        final String otros = tickets.get(i).getticket25().toString();
        final String imei = tickets.get(i).getticket08().toString();

        // The creation time is parsed with the stored pattern and printed again as day,
        // abbreviated month, year, hours and minutes, dropping the seconds; both formats use the
        // default locale and time zone, so the month abbreviation follows the device language and
        // the clock time is not shifted.
        final String fecha_ticket_old = tickets.get(i).getticket27().toString();
        DateFormat formatofecha_old = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat formatofecha_nueva = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
        Date date_fecha_old= null;
        try {
            // parse(String) reads from the start of the text, so a value that begins with a full
            // timestamp still parses even with extra characters after it, and those characters are
            // dropped from the display.
            date_fecha_old = formatofecha_old.parse(fecha_ticket_old);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Text that is not a full timestamp is shown as it came.
        String fecha_ticket_formateada = date_fecha_old == null ? fecha_ticket_old : formatofecha_nueva.format(date_fecha_old);
        viewHolder.txtfecha_ticket.setText(fecha_ticket_formateada);


        final String precio_estimado = tickets.get(i).getticket28().toString();
        final String precio_final = tickets.get(i).getticket29().toString();

        final String estado = tickets.get(i).getticket30().toString();
        Log.d("TICKET", "TICKET cb30=" + estado);

        final String fecha_recepcion_old = tickets.get(i).getticket33().toString();
        // The all-zero timestamp is checked before parsing because the default lenient parser
        // would not reject it and would turn it into a real-looking date; the repair date below
        // uses the same check and message.
        if(fecha_recepcion_old.equals("0000-00-00 00:00:00")) {
            viewHolder.txtfecha_recepcion_disp.setText("No recibido");
        }
        else {
            Log.d("DISPOSITIVO", "ticket fecha recepcion " + fecha_recepcion_old);
            DateFormat formatofecha_old2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat formatofecha_nueva2 = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
            Date date_fecha_old2 = null;
            try {
                date_fecha_old2 = formatofecha_old2.parse(fecha_recepcion_old);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String fecha_recepcion_formateada = date_fecha_old2 == null ? fecha_recepcion_old : formatofecha_nueva2.format(date_fecha_old2);
            viewHolder.txtfecha_recepcion_disp.setText(fecha_recepcion_formateada);
        }

        final String fecha_reparacion_old = tickets.get(i).getticket34().toString();
        if(fecha_reparacion_old.equals("0000-00-00 00:00:00")) {
            viewHolder.txtfecha_reparacion_disp.setText("No recibido");
        }
        else {
            Log.d("DISPOSITIVO", "ticket fecha reparacion " + fecha_reparacion_old);
            DateFormat formatofecha_old2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat formatofecha_nueva2 = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
            Date date_fecha_old2 = null;
            try {
                date_fecha_old2 = formatofecha_old2.parse(fecha_reparacion_old);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String fecha_reparacion_formateada = date_fecha_old2 == null ? fecha_reparacion_old : formatofecha_nueva2.format(date_fecha_old2);
            viewHolder.txtfecha_reparacion_disp.setText(fecha_reparacion_formateada);
        }

        // The return date follows the same zero check and parse fallback, with "No recibido" as
        // its text for the zero value.
        final String fecha_devolucion_old = tickets.get(i).getticket35().toString();
        if(fecha_devolucion_old.equals("0000-00-00 00:00:00")) {
            viewHolder.txtfecha_devolucion_disp.setText("No recibido");
        }
        else {
            Log.d("DISPOSITIVO", "ticket fecha reparacion " + fecha_reparacion_old);
            DateFormat formatofecha_old2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat formatofecha_nueva2 = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
            Date date_fecha_old2 = null;
            try {
                date_fecha_old2 = formatofecha_old2.parse(fecha_devolucion_old);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String fecha_devolucion_formateada = date_fecha_old2 == null ? fecha_devolucion_old : formatofecha_nueva2.format(date_fecha_old2);
            viewHolder.txtfecha_devolucion_disp.setText(fecha_devolucion_formateada);
        }


        final String comentarios = tickets.get(i).getticket36().toString();

        // The state code is compared as an exact string with each of "1" to "8" in turn; "3" sets
        // "En reparación", while a value such as "03" or " 3" matches no branch and sets no text.
        if(estado.equals("1")) {
            viewHolder.txtestado_ticket.setText("Pendiente recibir");
        }
        if(estado.equals("2")) {
            viewHolder.txtestado_ticket.setText("Recibido");
        }
        if(estado.equals("3")) {
            viewHolder.txtestado_ticket.setText("En reparación");
        }
        if(estado.equals("4")) {
            viewHolder.txtestado_ticket.setText("Reparado");
        }
        if(estado.equals("5")) {
            viewHolder.txtestado_ticket.setText("Rechazado");
        }
        if(estado.equals("6")) {
            viewHolder.txtestado_ticket.setText("En entrega");
        }
        if(estado.equals("7")) {
            viewHolder.txtestado_ticket.setText("Entregado");
        }
        if(estado.equals("8")) {
            viewHolder.txtestado_ticket.setText("Pendiente cobro");
        }

        // A flag is ticked only when its value is exactly "1". Any other value, such as "true" or
        // " 1", leaves the checkbox unticked, also on a card that showed another ticket before.
        for (CheckBox cb : new CheckBox[]{viewHolder.cb10, viewHolder.cb11, viewHolder.cb12, viewHolder.cb13,
                viewHolder.cb14, viewHolder.cb15, viewHolder.cb16, viewHolder.cb17, viewHolder.cb18, viewHolder.cb19,
                viewHolder.cb20, viewHolder.cb21, viewHolder.cb22, viewHolder.cb23, viewHolder.cb24, viewHolder.cb31,
                viewHolder.cb32}) {
            cb.setChecked(false);
        }
        // Each checkbox is paired with the ticket field of the same number, for example cb17 with
        // ticket17, and these checks run after the reset loop so a "1" is always what ends up
        // ticked.
        if(tickets.get(i).getticket10().toString().equals("1")) {
            viewHolder.cb10.setChecked(true);
        }
        if(tickets.get(i).getticket11().toString().equals("1")) {
            viewHolder.cb11.setChecked(true);
        }
        if(tickets.get(i).getticket12().toString().equals("1")) {
            viewHolder.cb12.setChecked(true);
        }
        if(tickets.get(i).getticket13().toString().equals("1")) {
            viewHolder.cb13.setChecked(true);
        }
        if(tickets.get(i).getticket14().toString().equals("1")) {
            viewHolder.cb14.setChecked(true);
        }
        if(tickets.get(i).getticket15().toString().equals("1")) {
            viewHolder.cb15.setChecked(true);
        }
        if(tickets.get(i).getticket16().toString().equals("1")) {
            viewHolder.cb16.setChecked(true);
        }
        if(tickets.get(i).getticket17().toString().equals("1")) {
            viewHolder.cb17.setChecked(true);
        }
        if(tickets.get(i).getticket18().toString().equals("1")) {
            viewHolder.cb18.setChecked(true);
        }
        if(tickets.get(i).getticket19().toString().equals("1")) {
            viewHolder.cb19.setChecked(true);
        }
        if(tickets.get(i).getticket20().toString().equals("1")) {
            viewHolder.cb20.setChecked(true);
        }
        if(tickets.get(i).getticket21().toString().equals("1")) {
            viewHolder.cb21.setChecked(true);
        }
        if(tickets.get(i).getticket22().toString().equals("1")) {
            viewHolder.cb22.setChecked(true);
        }
        if(tickets.get(i).getticket23().toString().equals("1")) {
            viewHolder.cb23.setChecked(true);
        }
        if(tickets.get(i).getticket24().toString().equals("1")) {
            viewHolder.cb24.setChecked(true);
        }
        if(tickets.get(i).getticket31().toString().equals("1")) {
            viewHolder.cb31.setChecked(true);
        }
        if(tickets.get(i).getticket32().toString().equals("1")) {
            viewHolder.cb32.setChecked(true);
        }

        viewHolder.txtnombre_cliente.setText(nombrecliente);
        viewHolder.txtdireccion_cliente.setText(direccioncliente);
        viewHolder.txttel_contacto_cliente.setText(telcontactocliente);
        // The device line puts category first, then brand, then model, so names c, b and m show as
        // "c/b/m"; an empty name still keeps its slashes, as in "c//m".
        viewHolder.txtdispositivo.setText(nombre_categoria+"/"+nombre_marca+"/"+nombre_modelo);
        // The ticket number is appended as stored, so "0042" stays "0042" after the prefix.
        viewHolder.txtnum_ticket.setText("Ticket núm.: "+num_ticket);
        viewHolder.txtotros.setText(otros);
        viewHolder.txtimei.setText(imei);

        // Only the exact string "0" counts as no estimate; for example "45" shows "45 €" while
        // "0.00" shows "0.00 €".
        if(precio_estimado.equals("0")) {
            viewHolder.txtprecio_estimado.setText("Se comunicará al recibir el ticket");
        }
        else {
            viewHolder.txtprecio_estimado.setText(precio_estimado + " €");
        }

        // The final price follows the same exact-"0" rule, with its own message for the unfinished
        // case.
        if(precio_final.equals("0")) {
            viewHolder.txtprecio_final.setText("Reparación no finalizada");
        }
        else {
            viewHolder.txtprecio_final.setText(precio_final + " €");
        }

        viewHolder.txtcomentarios_cliente.setText(comentarios);

        Log.d("DISPOSITIVO","ticket nombre cliente "+nombrecliente);
        }


    @Override
    public int getItemCount() {
        // Taken from the shared list on every call; an empty list gives zero cards, so
        // onBindViewHolder is never reached.
        return tickets.size();
    }

//     Clase interna para controlar la tarjeta
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        /**
         * The views are kept as public fields so onBindViewHolder can set them directly without
         * searching the layout again.
         */
        public TextView txtnombre_cliente;
        public TextView txtdireccion_cliente;
        public TextView txttel_contacto_cliente;
        public TextView txtdispositivo;
        public TextView txtnum_ticket;
        public TextView txtotros;
        public TextView txtimei;
        public TextView txtfecha_ticket;
        public TextView txtfecha_recepcion_disp;
        public TextView txtfecha_reparacion_disp;
        public TextView txtfecha_devolucion_disp;
        public TextView txtcomentarios_cliente;
        public TextView txtprecio_estimado;
        public TextView txtprecio_final;
        public TextView txtestado_ticket;
        public ImageView imageView;
        public ImageView logoMarca;

        /**
         * The checkbox fields are numbered after the ticket fields they display: ticket10 to
         * ticket24, plus ticket31 and ticket32.
         */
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




        /**
         * Runs once per inflated card and caches each findViewById result so reusing the card
         * skips the lookups; an id missing from ticket_reparacion_card leaves its field null, and
         * binding then throws when it sets that view.
         */
        public ViewHolder(View v) {
            super(v);
            txtnombre_cliente = v.findViewById(R.id.txtnombre_cliente);
            txtdireccion_cliente = v.findViewById(R.id.txtdireccion_cliente);
            txttel_contacto_cliente = v.findViewById(R.id.txttel_contacto_cliente);
            txtdispositivo = v.findViewById(R.id.txtdispositivo);
            txtnum_ticket = v.findViewById(R.id.txtnum_ticket);
            txtotros = v.findViewById(R.id.txtotros);
            txtimei = v.findViewById(R.id.txtimei);
            txtfecha_ticket = v.findViewById(R.id.txtfecha_ticket);
            txtfecha_recepcion_disp = v.findViewById(R.id.txtfecha_recepcion_disp);
            txtfecha_reparacion_disp = v.findViewById(R.id.txtfecha_reparacion_disp);
            txtfecha_devolucion_disp = v.findViewById(R.id.txtfecha_devolucion_disp);
            txtcomentarios_cliente = v.findViewById(R.id.txtcomentarios_cliente);
            txtprecio_estimado = v.findViewById(R.id.txtprecio_estimado);
            txtprecio_final = v.findViewById(R.id.txtprecio_final);
            txtestado_ticket = v.findViewById(R.id.txtestado_ticket);
            imageView = v.findViewById(R.id.foto);
            logoMarca = v.findViewById(R.id.logoMarca);

            cb10 = v.findViewById(R.id.cb10);
            cb11 = v.findViewById(R.id.cb11);
            cb12 = v.findViewById(R.id.cb12);
            cb13 = v.findViewById(R.id.cb13);
            cb14 = v.findViewById(R.id.cb14);
            cb15 = v.findViewById(R.id.cb15);
            cb16 = v.findViewById(R.id.cb16);
            cb17 = v.findViewById(R.id.cb17);
            cb18 = v.findViewById(R.id.cb18);
            cb19 = v.findViewById(R.id.cb19);
            cb20 = v.findViewById(R.id.cb20);
            cb21 = v.findViewById(R.id.cb21);
            cb22 = v.findViewById(R.id.cb22);
            cb23 = v.findViewById(R.id.cb23);
            cb24 = v.findViewById(R.id.cb24);
            cb31 = v.findViewById(R.id.cb31);
            cb32 = v.findViewById(R.id.cb32);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            getAdapterPosition();
        }
    }

}
