/*
 * Shows the last step of a new repair ticket. It reads the choices earlier steps stored in the
 * "MisDatos" shared preferences, shows the category, brand and model, makes a random ticket number
 * and works out an estimated price. When at most one checkbox defect is marked and the free-text
 * defect is empty, it posts the model id to the price endpoint and picks one returned price by
 * that defect's code. Otherwise it shows a notice that the price comes later. Pressing continue
 * posts every stored field as c2 to c41 form parameters and, when the reply's id is positive,
 * replaces the content with MisReparacionesFragment.
 */
package com.mibedex.jogua.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps every ticket field as a String so it can be posted unchanged as a form parameter;
 * onCreateView fills the fields from preferences, and the request's getParams reads them again at
 * send time.
 */
public class NuevoTicket5Fragment extends Fragment {

    /**
     * Name of the preferences file that onCreateView reads the earlier steps' answers from, and
     * where it stores the generated ticket number under "ticket26".
     */
    public static String MISDATOS = "MisDatos";
    /**
     * Uses MainActivity's simple name, so this fragment's log lines appear under that activity's
     * tag.
     */
    private static final String TAG = MainActivity.class.getSimpleName();

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Builds the ticket number: 18 characters, each drawn from the 26 uppercase letters and 10
     * digits. nextFloat lies in [0,1), so the index lies in 0..35; for example 0.5f * 36 = 18
     * picks 'S'. A new Random is created on each call.
     */
    protected String getSaltString() {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        // One character is appended per pass, so the loop ends at exactly 18 characters.
        while (salt.length() < 18) { // length of the random string.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        return salt.toString();

    }


    /**
     * Defect flags read from "ticketcb10" to "ticketcb24". Only the exact string "1" counts as
     * marked when the price is estimated. Each flag is also sent as the matching cNN parameter.
     */
    private String nuevoTicketcb10 = "";
    private String nuevoTicketcb11 = "";
    private String nuevoTicketcb12 = "";
    private String nuevoTicketcb13 = "";
    private String nuevoTicketcb14 = "";
    private String nuevoTicketcb15 = "";
    private String nuevoTicketcb16 = "";
    private String nuevoTicketcb17 = "";
    private String nuevoTicketcb18 = "";
    private String nuevoTicketcb19 = "";
    private String nuevoTicketcb20 = "";
    private String nuevoTicketcb21 = "";
    private String nuevoTicketcb22 = "";
    private String nuevoTicketcb23 = "";
    private String nuevoTicketcb24 = "";
    /**
     * Read from "ticket25". It counts as a defect only when its length is over 1, so a
     * one-character value such as the default "0" is ignored.
     */
    private String nuevoTicket25 = "";

    /**
     * Two more flags under the same "1" rule; they map to price codes 21 and 23.
     */
    private String nuevoTicketcb31 = "";
    private String nuevoTicketcb32 = "";
    /**
     * Sent as c36 and c41; neither one affects the price estimate.
     */
    private String nuevoTicket36 = "";
    private String nuevoTicket41 = "";

    /**
     * Read from "ticket2", "ticket3", "ticket4" and "ticket8" and sent under those same numbers.
     */
    private String nuevoTicket2 = "";
    private String nuevoTicket3 = "";
    private String nuevoTicket4 = "";
    private String nuevoTicket8 = "";

    /**
     * Read from the "ID" preference and sent as c9.
     */
    private String id_cliente = "";

    /**
     * Creation time, formatted once when the view is built and sent as c27.
     */
    private String fecha = "";

    /**
     * One dialog covers the price lookup and the other covers ticket creation. Keeping them apart
     * means hiding one never closes the other.
     */
    private ProgressDialog pDialog;
    private ProgressDialog pDialog2;

    /**
     * Set only by a successful price reply. Otherwise it stays empty, and c28 is sent empty.
     */
    private String precio_estimado = "";

    Spinner spinner_garantia;
    Spinner spinner_estado;

    Button btnContinuar;

    private ImageView ivMarca;

    /**
     * num_defectos counts the marked defects. precio holds the code of the last marked one,
     * checked in the order cb10..cb24, cb31, cb32, ticket25. For example, cb12 and cb31 both "1"
     * gives a count of 2 and code 21.
     */
    private Integer num_defectos;
    private Integer precio;



    /**
     * Regenerated and saved each time the view is created.
     */
    private String numeroTicket = "";
    /**
     * Brand, model and category chosen in earlier steps; the brand and model ids are stored as
     * ints and kept here as strings.
     */
    private String nombreMarcaNuevoTicket = "";
    private String idIconoMarcaNuevoTicket = "";
    private String nombreModeloNuevoTicket = "";
    private String idMarcaNuevoTicket = "";
    private String idModeloNuevoTicket = "";
    private String idCategoriaNuevoTicket = "";
    private String categoriaNuevoTicket = "";



    /**
     * Assigned in onCreateView; consultar_precio later writes the price label through txtPrecio.
     */
    public static TextView txtModelo;
    public static TextView txtCategoria;
    public static TextView txtMarca;
    public static TextView txtColor;
    public static TextView txtGarantia;
    public static TextView txtEstado;
    public static TextView txtPrecio;
    public static TextView txtTicket;

    private EditText et2, et3, et4;
    private EditText et8;

    EditText editTextEligeModelo;

    public static final String TAG_ID = "id";
    public static final String TAG_NOMBRE = "nombre";
    public static final String TAG_ICONO = "icono";

    private static final String URL_PRODUCTS_BUSQUEDA = "https://reparaciones.example/android_api/ApiNuevoDispModelosBusqueda.php?id=";
    private static final String URL_PRODUCTS = "https://reparaciones.example/android_api/ApiNuevoDispModelos.php";
    /**
     * Price endpoint that consultar_precio posts the model id to.
     */
    private static final String URL_CHECK = "https://reparaciones.example/android_api/calcular_precio.php";
    public static final String url = "https://reparaciones.example/android_api/garantia.php";

    public static final String url_estado = "https://reparaciones.example/android_api/estado.php";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }


    /**
     * Needed so the host calls onPrepareOptionsMenu for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Removes every menu item each time the menu is prepared, so no action items show on this
     * step.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.nuevo_ticket_5, container, false);

        prefs = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        editor = prefs.edit();


        // Neither dialog can be cancelled by the user; only the hide methods dismiss them.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);

        pDialog2 = new ProgressDialog(getActivity());
        pDialog2.setCancelable(false);

        txtModelo = view.findViewById(R.id.txtModelo);
        txtCategoria = view.findViewById(R.id.txtCategoria);
        txtMarca = view.findViewById(R.id.txtMarca);
        ivMarca = view.findViewById(R.id.ivMarca);

        btnContinuar = view.findViewById(R.id.btnContinuar);

        txtColor = view.findViewById(R.id.txtColor);
        txtGarantia = view.findViewById(R.id.txtGarantia);
        txtEstado = view.findViewById(R.id.txtEstado);

        txtPrecio = view.findViewById(R.id.txtPrecio);
        txtTicket = view.findViewById(R.id.txtTicket);



        // Reset before counting, because the fields outlive the view and onCreateView can run
        // again.
        num_defectos = 0;
        precio = 0;

        // 24-hour clock in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        fecha = sdf.format(new Date());

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Logs each field under the parameter name it is sent as, before the request is
                // made.
                Log.d("nuevo disp 2", " nuevoTICKET   c2=" + nuevoTicket2);
                Log.d("nuevo disp 2", " nuevoTICKET   c3=" + nuevoTicket3);
                Log.d("nuevo disp 2", " nuevoTICKET   c4=" + nuevoTicket4);
                Log.d("nuevo disp 2", " nuevoTICKET   c5=" + idCategoriaNuevoTicket);
                Log.d("nuevo disp 2", " nuevoTICKET   c6=" + idMarcaNuevoTicket);
                Log.d("nuevo disp 2", " nuevoTICKET   c7=" + idModeloNuevoTicket);
                Log.d("nuevo disp 2", " nuevoTICKET   c8=" + nuevoTicket8);
                Log.d("nuevo disp 2", " nuevoTICKET   c9=" + id_cliente);

                Log.d("nuevo disp 2", " nuevoTICKET   c10=" + nuevoTicketcb10);
                Log.d("nuevo disp 2", " nuevoTICKET   c11=" + nuevoTicketcb11);
                Log.d("nuevo disp 2", " nuevoTICKET   c12=" + nuevoTicketcb12);
                Log.d("nuevo disp 2", " nuevoTICKET   c13=" + nuevoTicketcb13);
                Log.d("nuevo disp 2", " nuevoTICKET   c14=" + nuevoTicketcb14);
                Log.d("nuevo disp 2", " nuevoTICKET   c15=" + nuevoTicketcb15);
                Log.d("nuevo disp 2", " nuevoTICKET   c16=" + nuevoTicketcb16);
                Log.d("nuevo disp 2", " nuevoTICKET   c17=" + nuevoTicketcb17);
                Log.d("nuevo disp 2", " nuevoTICKET   c18=" + nuevoTicketcb18);
                Log.d("nuevo disp 2", " nuevoTICKET   c19=" + nuevoTicketcb19);
                Log.d("nuevo disp 2", " nuevoTICKET   c20=" + nuevoTicketcb20);
                Log.d("nuevo disp 2", " nuevoTICKET   c21=" + nuevoTicketcb21);
                Log.d("nuevo disp 2", " nuevoTICKET   c22=" + nuevoTicketcb22);
                Log.d("nuevo disp 2", " nuevoTICKET   c23=" + nuevoTicketcb23);
                Log.d("nuevo disp 2", " nuevoTICKET   c24=" + nuevoTicketcb24);
                Log.d("nuevo disp 2", " nuevoTICKET   c25=" + nuevoTicket25);

                Log.d("nuevo disp 2", " nuevoTICKET   c26=" + numeroTicket);
                Log.d("nuevo disp 2", " nuevoTICKET   c27=" + fecha);
                Log.d("nuevo disp 2", " nuevoTICKET   c28=" + precio_estimado);


                Log.d("nuevo disp 2", " nuevoTICKET   c31=" + nuevoTicketcb31);
                Log.d("nuevo disp 2", " nuevoTICKET   c32=" + nuevoTicketcb32);
                Log.d("nuevo disp 2", " nuevoTICKET   c36=" + nuevoTicket36);


                Log.d("nuevo disp 2", " nuevoTICKET   c37=" + nombreMarcaNuevoTicket);
                Log.d("nuevo disp 2", " nuevoTICKET   c38=" + nombreModeloNuevoTicket);
                Log.d("nuevo disp 2", " nuevoTICKET   c39=" + categoriaNuevoTicket);


                // Sends the ticket using the current field values; navigation happens only in the
                // reply.
                crear_ticket();


            }

        });

        // Recuperamos las preferencias
        SharedPreferences prefs = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);

        // The local prefs declared above opens the same file as the field.
        categoriaNuevoTicket = prefs.getString("categoriaNuevoTicket", "");
        idCategoriaNuevoTicket = prefs.getString("idCategoriaNuevoTicket", "");
        nombreMarcaNuevoTicket = prefs.getString("nombreMarcaNuevoTicket", "");
        idIconoMarcaNuevoTicket = prefs.getString("idIconoMarcaNuevoTicket", "");
        // These two keys are read with getInt, so they must be stored as ints. A missing key gives
        // 0, which becomes "0".
        idMarcaNuevoTicket = String.valueOf(prefs.getInt("idMarcaNuevoTicket", 0));
        nombreModeloNuevoTicket = prefs.getString("nombreModeloNuevoTicket", "");
        idModeloNuevoTicket = String.valueOf(prefs.getInt("idModeloNuevoTicket", 0));

        // The "0" default makes a missing flag count as not marked.
        nuevoTicketcb10 = prefs.getString("ticketcb10", "0");
        nuevoTicketcb11 = prefs.getString("ticketcb11", "0");
        nuevoTicketcb12 = prefs.getString("ticketcb12", "0");
        nuevoTicketcb13 = prefs.getString("ticketcb13", "0");
        nuevoTicketcb14 = prefs.getString("ticketcb14", "0");
        nuevoTicketcb15 = prefs.getString("ticketcb15", "0");
        nuevoTicketcb16 = prefs.getString("ticketcb16", "0");
        nuevoTicketcb17 = prefs.getString("ticketcb17", "0");
        nuevoTicketcb18 = prefs.getString("ticketcb18", "0");
        nuevoTicketcb19 = prefs.getString("ticketcb19", "0");
        nuevoTicketcb20 = prefs.getString("ticketcb20", "0");
        nuevoTicketcb21 = prefs.getString("ticketcb21", "0");
        nuevoTicketcb22 = prefs.getString("ticketcb22", "0");
        nuevoTicketcb23 = prefs.getString("ticketcb23", "0");
        nuevoTicketcb24 = prefs.getString("ticketcb24", "0");

        nuevoTicketcb31 = prefs.getString("ticketcb31", "0");
        nuevoTicketcb32 = prefs.getString("ticketcb32", "0");
        nuevoTicket25 = prefs.getString("ticket25", "0");
        nuevoTicket36 = prefs.getString("ticket36", "0");
        nuevoTicket41 = prefs.getString("ticket41", "0");

        nuevoTicket2 = prefs.getString("ticket2", "0");
        nuevoTicket3 = prefs.getString("ticket3", "0");
        nuevoTicket4 = prefs.getString("ticket4", "0");
        nuevoTicket8 = prefs.getString("ticket8", "0");

        id_cliente = prefs.getString("ID", "0");


        // Labels take the stored names directly; a missing name leaves only the prefix.
        txtCategoria.setText("Categoría: " + categoriaNuevoTicket);
        txtMarca.setText("Marca: " + nombreMarcaNuevoTicket);
        txtModelo.setText("Modelo: " + nombreModeloNuevoTicket);


        // A fresh number is made each time the view is created, so returning to this step gives a
        // new one.
        numeroTicket = getSaltString();

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.putString("ticket26", numeroTicket);
        editor.apply();

        txtTicket.setText("Número de ticket: " + numeroTicket);


        // Cada defecto marcado suma uno y fija el código de precio a consultar
        if (nuevoTicketcb10.equals("1")) {
            num_defectos = num_defectos + 1;
            precio = 6;
        }
        if (nuevoTicketcb11.equals("1")) {
            num_defectos = num_defectos + 1;
            precio = 7;
        }
        if (nuevoTicketcb12.equals("1")) {
            num_defectos = num_defectos + 1;
            precio = 8;
        }
        if (nuevoTicketcb13.equals("1")) {
            num_defectos = num_defectos + 1;
            precio = 9;
        }
        if (nuevoTicketcb14.equals("1")) {
            num_defectos = num_defectos + 1;
            precio = 10;
        }
        if (nuevoTicketcb15.equals("1")) {
            num_defectos = num_defectos + 1;
            precio = 11;
        }
        if (nuevoTicketcb16.equals("1")) {
            num_defectos = num_defectos + 1;
            precio = 12;
        }
        if (nuevoTicketcb17.equals("1")) {
            num_defectos = num_defectos + 1;
            precio = 13;
        }
        if (nuevoTicketcb18.equals("1")) {
            num_defectos = num_defectos + 1;
            precio = 14;
        }
        if (nuevoTicketcb19.equals("1")) {
            num_defectos = num_defectos + 1;
            precio = 15;
        }
        if (nuevoTicketcb20.equals("1")) {
            num_defectos = num_defectos + 1;
            precio = 16;
        }
        if (nuevoTicketcb21.equals("1")) {
            num_defectos = num_defectos + 1;
            precio = 17;
        }
        if (nuevoTicketcb22.equals("1")) {
            num_defectos = num_defectos + 1;
            precio = 18;
        }
        if (nuevoTicketcb23.equals("1")) {
            num_defectos = num_defectos + 1;
            precio = 19;
        }
        if (nuevoTicketcb24.equals("1")) {
            num_defectos = num_defectos + 1;
            precio = 20;
        }
        if (nuevoTicketcb31.equals("1")) {
            num_defectos = num_defectos + 1;
            precio = 21;
        }

        if (nuevoTicketcb32.equals("1")) {
            num_defectos = num_defectos + 1;
            precio = 23;
        }


        // Checked last, so when it counts, precio always ends as 22.
        if (nuevoTicket25.length() > 1) {
            num_defectos = num_defectos + 1;
            precio = 22;
        }



        // More than one defect, or the free-text defect, gives the fixed notice with no request.
        // Otherwise the lookup runs. Example: only cb15 is "1", so the count is 1 and the code is
        // 11, and the reply's p11 is shown. With no defect marked, precio stays 0 and the lookup
        // still runs.
        if(num_defectos > 1 || precio == 22){
            txtPrecio.setText("PRECIO ESTIMADO: SE COMUNICARA AL RECIBIR EL TICKET");
        }else {
            // Shown before the request is queued; every reply path in consultar_precio hides it.
            pDialog.setMessage("Calculando precio estimado de la reparación ...");
            showDialog();
            consultar_precio(idModeloNuevoTicket, precio);
        }

        // Loads the brand icon by the file name stored in preferences; Glide ties the load to the
        // activity's lifecycle.
        Glide.with(getActivity()).load("https://reparaciones-app.example/administrar/application/admin/iconos/" + idIconoMarcaNuevoTicket).into(ivMarca);

        return view;

    }

    /**
     * Shows pDialog2, then posts the ticket form. The reply decides whether to navigate or show an
     * error; the request's getParams supplies the body.
     */
    private void crear_ticket() {

        pDialog2.setMessage("Creando ticket de reparación ...");
        showDialog2();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_CREAR_TICKET, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Respuesta dispositivo: " + response.toString());

                // Hidden first, so the dialog closes whatever the parsing result.
                hideDialog2();

                try {
                    JSONObject jObj = new JSONObject(response);
                    // Expects a reply shaped like {"user":{"id":...}}; the id text is parsed as an
                    // integer.
                    JSONObject user = jObj.getJSONObject("user");

                    String idexito = user.getString("id");

                    Integer exito = Integer.parseInt(idexito);
                    Log.d(TAG, "Register Response: exito:"+idexito);

                    // A positive id means the ticket was created; zero or a negative id shows the
                    // error toast.
                    if (exito>0) {


                        // The toast uses the application context, so it can show even after the
                        // fragment is gone.
                        Toast.makeText(AppController.getInstance(), "Ticket de reparación "+numeroTicket+" enviado con éxito.", Toast.LENGTH_LONG).show();

                        hideDialog2();

                        // On success the content_frame container is replaced, so the activity must
                        // have that container. This fragment is not added to the back stack here.
                        // A screen left before the answer keeps what the user opened since.
                        if (!isAdded()) return;
                        MisReparacionesFragment fragment = new MisReparacionesFragment();
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.content_frame, fragment, "findThisFragment")
                                .commit();

                    } else {

                        Toast.makeText(AppController.getInstance(),
                                "Se ha producido un error al enviar el Ticket de reparación.", Toast.LENGTH_LONG).show();

                        hideDialog2();
                    }
                } catch (JSONException e) {

                    // A malformed reply only prints the stack trace and closes the dialog; no
                    // message is shown.
                    e.printStackTrace();
                    hideDialog2();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network, timeout and HTTP errors land here; the toast shows Volley's error
                // message.
                Log.e(TAG, "Registration Error: " + error.getMessage());

                Toast.makeText(AppController.getInstance(),
                        error.getMessage(), Toast.LENGTH_LONG).show();

                hideDialog2();
            }
        }) {



            // Volley calls this while building the form-encoded body, so it picks up field values
            // as they are when the request is sent.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();

                params.put("c2", nuevoTicket2);
                params.put("c3", nuevoTicket3);
                params.put("c4", nuevoTicket4);
                params.put("c5", idCategoriaNuevoTicket);
                params.put("c6", idMarcaNuevoTicket);
                params.put("c7", idModeloNuevoTicket);
                params.put("c8", nuevoTicket8);
                params.put("c9", id_cliente);

                params.put("c10", nuevoTicketcb10);
                params.put("c11", nuevoTicketcb11);
                params.put("c12", nuevoTicketcb12);
                params.put("c13", nuevoTicketcb13);
                params.put("c14", nuevoTicketcb14);
                params.put("c15", nuevoTicketcb15);
                params.put("c16", nuevoTicketcb16);
                params.put("c17", nuevoTicketcb17);
                params.put("c18", nuevoTicketcb18);
                params.put("c19", nuevoTicketcb19);
                params.put("c20", nuevoTicketcb20);
                params.put("c21", nuevoTicketcb21);
                params.put("c22", nuevoTicketcb22);
                params.put("c23", nuevoTicketcb23);
                params.put("c24", nuevoTicketcb24);
                // ticket25 is sent as its full text, not as a flag.
                params.put("c25", nuevoTicket25);

                params.put("c26", numeroTicket);
                params.put("c27", fecha);
                // Empty unless a price lookup succeeded before the button was pressed.
                params.put("c28", precio_estimado);

                params.put("c31", nuevoTicketcb31);
                params.put("c32", nuevoTicketcb32);
                params.put("c36", nuevoTicket36);

                params.put("c37", nombreMarcaNuevoTicket);
                params.put("c38", nombreModeloNuevoTicket);
                params.put("c39", categoriaNuevoTicket);

                params.put("c41", nuevoTicket41);

                return params;
            }

        };

        // Adding request to request queue

        strReq.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The retry policy set above uses a 500000 ms initial timeout with Volley's default retry
        // count and backoff multiplier.
        AppController.getInstance().addToRequestQueue(strReq,
                "req_register");


    }


    /**
     * Posts the model id and expects {"error":bool,"precio":{"p1".."p23"}}. It shows the price
     * whose number equals the code passed in. The precio parameter shadows the field of the same
     * name.
     */
    private void consultar_precio(final String modelo, final Integer precio) {
        String tag_string_req = "req_login";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL_CHECK, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("RESPUESTA", "Checkstatus response: " + response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing "error" key throws JSONException and takes the catch path.
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        JSONObject precios = jObj.getJSONObject("precio");

                        // All 23 keys are read with getString, so a reply missing any one of them
                        // goes to the catch and shows the JSON error toast.
                        String p1 = precios.getString("p1");
                        String p2 = precios.getString("p2");
                        String p3 = precios.getString("p3");
                        String p4 = precios.getString("p4");
                        String p5 = precios.getString("p5");
                        String p6 = precios.getString("p6");
                        String p7 = precios.getString("p7");
                        String p8 = precios.getString("p8");
                        String p9 = precios.getString("p9");
                        String p10 = precios.getString("p10");
                        String p11 = precios.getString("p11");
                        String p12 = precios.getString("p12");
                        String p13 = precios.getString("p13");
                        String p14 = precios.getString("p14");
                        String p15 = precios.getString("p15");
                        String p16 = precios.getString("p16");
                        String p17 = precios.getString("p17");
                        String p18 = precios.getString("p18");
                        String p19 = precios.getString("p19");
                        String p20 = precios.getString("p20");
                        String p21 = precios.getString("p21");
                        String p22 = precios.getString("p22");
                        String p23 = precios.getString("p23");

                        Log.d("precios", "precios defecto=" + precio);

                        // Codes 6 to 23 are distinct, so at most one branch matches. Any other
                        // code, such as 0, leaves precio_estimado unchanged. p1 to p5 are read and
                        // logged but never chosen.
                        if (precio == 6) {
                            precio_estimado = p6;
                        }
                        if (precio == 7) {
                            precio_estimado = p7;
                        }

                        if (precio == 8) {
                            precio_estimado = p8;
                        }
                        if (precio == 9) {
                            precio_estimado = p9;
                        }
                        if (precio == 10) {
                            precio_estimado = p10;
                        }
                        if (precio == 11) {
                            precio_estimado = p11;
                        }
                        if (precio == 12) {
                            precio_estimado = p12;
                        }
                        if (precio == 13) {
                            precio_estimado = p13;
                        }
                        if (precio == 14) {
                            precio_estimado = p14;
                        }
                        if (precio == 15) {
                            precio_estimado = p15;
                        }

                        if (precio == 16) {
                            precio_estimado = p16;
                        }
                        if (precio == 17) {
                            precio_estimado = p17;
                        }

                        if (precio == 18) {
                            precio_estimado = p18;
                        }
                        if (precio == 19) {
                            precio_estimado = p19;
                        }
                        if (precio == 20) {
                            precio_estimado = p20;
                        }
                        if (precio == 21) {
                            precio_estimado = p21;
                        }
                        if (precio == 22) {
                            precio_estimado = p22;
                        }
                        if (precio == 23) {
                            precio_estimado = p23;
                        }

                        Log.d("precios", "precios p1=" + p1);
                        Log.d("precios", "precios p2=" + p2);

                        Log.d("precios", "precios p3=" + p3);
                        Log.d("precios", "precios p4=" + p4);
                        Log.d("precios", "precios p5=" + p5);
                        Log.d("precios", "precios p6=" + p6);
                        Log.d("precios", "precios p7=" + p7);
                        Log.d("precios", "precios p8=" + p8);
                        Log.d("precios", "precios p9=" + p9);
                        Log.d("precios", "precios p10=" + p10);
                        Log.d("precios", "precios p11=" + p11);
                        Log.d("precios", "precios p12=" + p12);
                        Log.d("precios", "precios p13=" + p13);
                        Log.d("precios", "precios p14=" + p14);
                        Log.d("precios", "precios p15=" + p15);
                        Log.d("precios", "precios p16=" + p16);
                        Log.d("precios", "precios p17=" + p17);
                        Log.d("precios", "precios p18=" + p18);
                        Log.d("precios", "precios p19=" + p19);
                        Log.d("precios", "precios p20=" + p20);
                        Log.d("precios", "precios p21=" + p21);
                        Log.d("precios", "precios p22=" + p22);
                        Log.d("precios", "precios p23=" + p23);
                        Log.d("precios", "precios estimado=" + precio_estimado);

                        // The server text is shown unchanged with a euro sign added.
                        txtPrecio.setText("PRECIO ESTIMADO: " + precio_estimado + " €");

                        hideDialog();


                    } else {
                        // Error del servidor: se lee el mensaje de error

                        String errorMsg = jObj.getString("error_msg");
                        // A server-reported error shows the same notice as the several-defects
                        // case.
                        txtPrecio.setText("PRECIO ESTIMADO: SE COMUNICARA AL RECIBIR EL TICKET");

                        hideDialog();
                    }


                } catch (JSONException e) {

                    e.printStackTrace();
                    // Parsing errors are shown to the user with the JSON exception's message.
                    Toast.makeText(AppController.getInstance(),
                            "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();

                    hideDialog();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The label keeps its previous text; only the dialog closes and the toast shows.
                Toast.makeText(AppController.getInstance(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // Only the model id is sent; the defect code stays on the device and picks the
                // field from the reply.
                params.put("modelo", modelo);
                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

    }

    /**
     * The isShowing check stops a second show when the dialog is already open.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        // Safe to call more than once; the success path of crear_ticket hides pDialog2 twice.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void showDialog2() {
        if (!pDialog2.isShowing())
            pDialog2.show();
    }

    private void hideDialog2() {
        if (pDialog2.isShowing())
            pDialog2.dismiss();
    }

    /**
     * The title is set on every resume, so it is restored when the user comes back to this step.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle("Nuevo Ticket reparación 5");
    }


}
