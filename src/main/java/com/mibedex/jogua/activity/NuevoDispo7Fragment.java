/*
 * Shows the last step of a device-listing form: it reads the values stored under the MisDatos
 * preferences, shows them with a suggested price, and posts the whole listing when Continuar is
 * pressed. onCreateView loads the preferences, stamps the date and time, and calls
 * callDataPrecios. That method creates the ProgressDialog that publicar_dispositivo later reuses,
 * so it must run first. Both network calls go through the AppController Volley queue, and their
 * results come back on Volley callbacks. Once the post is queued, the fragment is replaced by
 * HomeFragment without waiting for the reply, so the outcome appears only as a Toast on the
 * application context.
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
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the form state as strings in two groups. The *NuevoDisp fields are filled from preferences
 * in onCreateView. The unsuffixed fields (precio_dispositivo, garantia, estado and so on) are
 * copied from them only when Continuar is pressed.
 */
public class NuevoDispo7Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    @Override
    public void onRefresh() {

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the host calls onPrepareOptionsMenu on this fragment, which is where the menu
        // gets cleared.
        setHasOptionsMenu(true);
    }

    /**
     * Every field starts as an empty string, and the preference reads also default to "". A
     * missing key therefore posts as "" rather than null.
     */
    private String categoriaNuevoDisp = "";
    private String capacidadNuevoDisp = "";
    private String ramNuevoDisp = "";
    private String idCategoriaNuevoDisp = "";
    private String nombreMarcaNuevoDisp = "";
    private String idMarcaNuevoDisp = "";
    private String idIconoMarcaNuevoDisp = "";
    private String nombreModeloNuevoDisp = "";
    private String idModeloNuevoDisp = "";
    private String colorNuevoDisp = "";
    private String garantiaNuevoDisp = "";
    private String idGarantiaNuevoDisp = "";
    private String estadoNuevoDisp = "";
    private String idEstadoNuevoDisp = "";
    private String localizacionNuevoDisp = "";
    private String latNuevoDisp = "";
    private String lonNuevoDisp = "";
    private String usuario_dispositivo = "";

    private String precio_dispositivo = "";
    private String garantia = "";
    private String estado = "";
    private String localizacion = "";
    private String comentarios = "";
    private String modelo_dispositivo = "";
    private String foto_dispositivo = "";
    private String foto2 = "";
    private String foto3 = "";
    private String foto4 = "";
    private String foto5 = "";
    /**
     * Set once in onCreateView, so they hold the time the view was created, not the time of the
     * post.
     */
    private String fecha_dispositivo = "";
    private String hora_dispositivo = "";
    private String lat = "";
    private String lon = "";
    private String color = "";
    private String foto1NuevoDispositivo = "";
    private String foto2NuevoDispositivo = "";
    private String foto3NuevoDispositivo = "";
    private String foto4NuevoDispositivo = "";
    private String foto5NuevoDispositivo = "";

    /**
     * Name of the SharedPreferences file read in onCreateView; the key strings used there must
     * match the ones stored in it.
     */
    public static String MISDATOS = "MisDatos";

    private static final String TAG = "MainActivity";

    Button btnContinuar;

    EditText txtComentarios,txtPrecio;


    public static final String TAG_NOMBRE = "nombre";
    public static final String TAG_ID = "id";
    public static final String TAG_ICONO = "icono";
    private ImageView ivMarca;

    Spinner spinner_estado,spinner_garantia;


    private static final String URL_PRODUCTS = "https://tienda.example/android_api/ApiNuevoDispModelos.php";
    private static final String URL_PRODUCTS_BUSQUEDA = "https://tienda.example/android_api/ApiNuevoDispModelosBusqueda.php?id=";
    public static final String url = "https://tienda.example/android_api/garantia.php";
    public static final String url_precios = "https://tienda.example/android_api/precios.php?modelo=";

    /**
     * Rows parsed from the price endpoint. The list is cleared at the start of each
     * callDataPrecios, and only its first row is ever read.
     */
    List<DataPrecios> listPrecios = new ArrayList<DataPrecios>();


    public TextView txtModelo,txtCategoria,txtMarca,txtColor,txtGarantia,txtEstado,txtPrecioRecomendadoV;

    /**
     * A single dialog shared by both requests. callDataPrecios creates it, and
     * publicar_dispositivo, showDialog and hideDialog use it, so calling them before it exists
     * throws NullPointerException.
     */
    ProgressDialog pDialog;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nuevo_disp_7, container, false);


        SharedPreferences MisDatos = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);

        txtModelo = view.findViewById(R.id.txtModelo);
        txtCategoria = view.findViewById(R.id.txtCategoria);
        txtMarca = view.findViewById(R.id.txtMarca);
        ivMarca = view.findViewById(R.id.ivMarca);

        btnContinuar = view.findViewById(R.id.btnContinuar);

        txtColor = view.findViewById(R.id.txtColor);
        txtGarantia = view.findViewById(R.id.txtGarantia);
        txtEstado = view.findViewById(R.id.txtEstado);

        txtPrecioRecomendadoV = view.findViewById(R.id.txtPrecioRecomendadoV);

        txtPrecio = view.findViewById(R.id.txtPrecio);
        txtComentarios = view.findViewById(R.id.txtComentarios);

        categoriaNuevoDisp = MisDatos.getString("categoriaNuevoDisp", "");
        capacidadNuevoDisp = MisDatos.getString("capacidadNuevoDisp", "");
        ramNuevoDisp = MisDatos.getString("ramNuevoDisp", "");
        idCategoriaNuevoDisp = MisDatos.getString("idCategoriaNuevoDisp", "");
        nombreMarcaNuevoDisp = MisDatos.getString("nombreMarcaNuevoDisp", "");
        idIconoMarcaNuevoDisp = MisDatos.getString("idIconoMarcaNuevoDisp", "");
        // Brand and model ids are stored as ints. A missing key yields 0, which becomes the string
        // "0" both in the price URL and in the post.
        idMarcaNuevoDisp = String.valueOf(MisDatos.getInt("idMarcaNuevoDisp", 0));
        nombreModeloNuevoDisp = MisDatos.getString("nombreModeloNuevoDisp", "");
        idModeloNuevoDisp = String.valueOf(MisDatos.getInt("idModeloNuevoDisp", 0));
        colorNuevoDisp = String.valueOf(MisDatos.getString("colorNuevoDisp", ""));
        idGarantiaNuevoDisp = String.valueOf(MisDatos.getString("idGarantiaNuevoDisp", ""));
        garantiaNuevoDisp = String.valueOf(MisDatos.getString("garantiaNuevoDisp", ""));
        idEstadoNuevoDisp = String.valueOf(MisDatos.getString("idEstadoNuevoDisp", ""));
        estadoNuevoDisp = String.valueOf(MisDatos.getString("estadoNuevoDisp", ""));
        localizacionNuevoDisp = String.valueOf(MisDatos.getString("localizacionNuevoDisp", ""));
        latNuevoDisp = String.valueOf(MisDatos.getString("latNuevoDisp", ""));
        lonNuevoDisp = String.valueOf(MisDatos.getString("lonNuevoDisp", ""));
        // The preference keys are foto1NuevoDisp to foto5NuevoDisp, not the foto*NuevoDispositivo
        // field names; these strings are posted exactly as stored.
        foto_dispositivo = String.valueOf(MisDatos.getString("foto1NuevoDisp", ""));
        foto2 = String.valueOf(MisDatos.getString("foto2NuevoDisp", ""));
        foto3 = String.valueOf(MisDatos.getString("foto3NuevoDisp", ""));
        foto4 = String.valueOf(MisDatos.getString("foto4NuevoDisp", ""));
        foto5 = String.valueOf(MisDatos.getString("foto5NuevoDisp", ""));
        // The user id posted as usuario_dispositivo comes from the key "ID"; if the key is
        // missing, it is an empty string.
        usuario_dispositivo = String.valueOf(MisDatos.getString("ID", ""));



        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are read before txtPrecio is overwritten on the next line, so the
                // checks below test what the user typed.
                String precio = txtPrecio.getText().toString();
                String comentarios = txtComentarios.getText().toString();
                txtPrecio.setText("0.0");
                if (precio.isEmpty()){
                    txtPrecio.setText("0.0");
                }

                // Accepts a decimal comma: "12,50" becomes "12.50" and parses to 12.5.
                precio = precio.replace(",", ".");


                Double numero;
                try {
                    numero = Double.parseDouble(precio.isEmpty() ? "0" : precio);
                } catch (NumberFormatException e) {
                    // Text that is not a number, such as "350 €" or "1.000,50".
                    Toast.makeText(getActivity(),
                            "El precio tiene un formato incorrecto!", Toast.LENGTH_LONG).show();
                    return;
                }

                // Only negatives are rejected here. An empty field is refused below.
                if (numero <0){
                    Toast.makeText(getActivity(),
                            "El precio tiene un formato incorrecto!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!precio.isEmpty() && precio.length() >= 1) {

                    // The price is posted as the cleaned text, not the parsed Double: "12,50" is
                    // sent as "12.50", and "1e3" passes parsing and is sent unchanged.
                    precio_dispositivo = precio;
                    garantia = idGarantiaNuevoDisp;
                    estado = idEstadoNuevoDisp;
                    localizacion = localizacionNuevoDisp;
                    // This comentarios is the local declared at the top of onClick, which shadows
                    // the field of the same name. The local is the value passed to
                    // publicar_dispositivo.
                    comentarios = txtComentarios.getText().toString();
                    modelo_dispositivo = idModeloNuevoDisp;
                    lat = latNuevoDisp;
                    lon = lonNuevoDisp;
                    color = colorNuevoDisp;

                    // This call only queues the POST; the server's answer arrives later on a
                    // Volley callback, after the fragment below has been swapped out.
                    publicar_dispositivo(usuario_dispositivo,
                            precio_dispositivo,
                            garantia,
                            estado,
                            localizacion,
                            comentarios,
                            modelo_dispositivo,
                            foto_dispositivo,
                            foto2,
                            foto3,
                            foto4,
                            foto5,
                            fecha_dispositivo,
                            hora_dispositivo,
                            lat,
                            lon,
                            color,capacidadNuevoDisp,ramNuevoDisp);


                    // Navigation happens right after queuing. The reply is reported by Toast
                    // through the application context that publicar_dispositivo keeps.
                    HomeFragment Fragment7 = new HomeFragment();
                    FragmentManager fragmentManager7 = getActivity().getSupportFragmentManager();
                    fragmentManager7.beginTransaction().replace(R.id.content_frame, Fragment7, "findThisFragment").commit();

                } else {
                    Toast.makeText(getActivity(),
                            "Es necesario el precio del dispositivo!", Toast.LENGTH_LONG).show();
                }
            }
        });




        // Labels take the preference strings as they are, so a missing value shows as, for
        // example, "Marca: " with nothing after it.
        txtCategoria.setText("Categoría: " + categoriaNuevoDisp);
        txtMarca.setText("Marca: " +nombreMarcaNuevoDisp);
        txtModelo.setText("Modelo: " +nombreModeloNuevoDisp);
        txtColor.setText("Color: " +colorNuevoDisp);
        txtGarantia.setText("Garantía: " +garantiaNuevoDisp);
        txtEstado.setText("Estado: " +estadoNuevoDisp);

        // Date and time are taken when the view is created. The time parts are not zero-padded:
        // 9:05:03 becomes "9:5:3".
        Date currentDateTime = new Date();
        SimpleDateFormat formateador = new SimpleDateFormat("yyyy-MM-dd");
        String fecha = formateador.format(currentDateTime);
        currentDateTime = new Date();
        String hora_f = String.valueOf(currentDateTime.getHours()) + ":" +
                String.valueOf(currentDateTime.getMinutes())+":" +
                String.valueOf(currentDateTime.getSeconds());
        hora_dispositivo = hora_f;
        fecha_dispositivo = fecha;

        Log.d("nuevo disp 7", " nuevo disp 7 " +categoriaNuevoDisp);
        Log.d("nuevo disp 7", " nuevo disp 7 " +idCategoriaNuevoDisp);

        Log.d("nuevo disp 7", " nuevo disp 7 " +nombreMarcaNuevoDisp);
        Log.d("nuevo disp 7", " nuevo disp 7 " +idMarcaNuevoDisp);

        Log.d("nuevo disp 7", " nuevo disp 7 modelo" +idModeloNuevoDisp);
        Log.d("nuevo disp 7", " nuevo disp 7 color " +colorNuevoDisp);
        Log.d("nuevo disp 7", " nuevo disp 7 localizacion " +localizacionNuevoDisp);
        Log.d("nuevo disp 7", " nuevo disp 7 lat " +latNuevoDisp);
        Log.d("nuevo disp 7", " nuevo disp 7 lat " +lonNuevoDisp);

        // The icon file name is appended to the folder URL as stored; Glide loads it
        // asynchronously into ivMarca.
        String imgUrl2 = "https://tienda-app.example/administrar/application/admin/iconos/" + idIconoMarcaNuevoDisp;

        Glide.with(getActivity()).load(imgUrl2).into(ivMarca);



        // Besides loading prices, this creates pDialog, which publicar_dispositivo later relies
        // on.
        callDataPrecios();


        Log.d("nuevo disp 7", " publicar dispositivo " +usuario_dispositivo);



        return view;
    }

    /**
     * Fetches estimated prices for idModeloNuevoDisp and writes the one matching the chosen
     * condition into txtPrecioRecomendadoV. A non-cancelable dialog blocks input until either
     * callback hides it.
     */
    private void callDataPrecios(){
        listPrecios.clear();

        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);//si hacemos click fuera del mensaje no se cancela
        pDialog.setMessage("Cargando precios estimados del dispositivo...");
        showDialog();


        // The model id is appended as the modelo query value; for example, id 42 requests
        // precios.php?modelo=42.
        JsonArrayRequest req = new JsonArrayRequest( url_precios+idModeloNuevoDisp,
                new com.android.volley.Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e(TAG, response.toString());
                        System.out.println(response.toString());
                        // Parsing json
                        Log.d("HOLA PERFIL", "precios "+ response.toString());
                        for (int i = 0; i < response.length(); i++) {
                            // An object that lacks any of the seven keys throws here and is
                            // skipped; the rest of the rows are still parsed.
                            try {

                                JSONObject obj = response.getJSONObject(i);
                                DataPrecios item = new DataPrecios();
                                item.setId_precio(obj.getString("id_precio"));
                                item.setModelo_id(obj.getString("modelo_id"));
                                item.setP1(obj.getString("p1"));
                                item.setP2(obj.getString("p2"));
                                item.setP3(obj.getString("p3"));
                                item.setP4(obj.getString("p4"));
                                item.setP5(obj.getString("p5"));
                                listPrecios.add(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // Reached both when the server returns an empty array and when every row
                        // failed to parse.
                        if (listPrecios.size() == 0){
                            txtPrecioRecomendadoV.setText("No disponemos de precio aproximado para este modelo,");
                            hideDialog();
                        }else {

                            // Only the first row is used; any further rows for the same model are
                            // ignored.
                            p1 = listPrecios.get(0).getp1();
                            p2 = listPrecios.get(0).getp2();
                            p3 = listPrecios.get(0).getp3();
                            p4 = listPrecios.get(0).getp4();
                            p5 = listPrecios.get(0).getp5();

                            Log.d("nuevo disp 7", " nuevo disp 7 " +estadoNuevoDisp + " p2 p3" +p3 + " p4"+p4+" p5"+p5);

                            // The condition id picks a column shifted by one: "1" shows p2, "2"
                            // p3, "3" p4 and "4" p5, so p1 is never displayed. For example, id "2"
                            // with p3 "180" shows "180 €". Any other id leaves the layout text
                            // unchanged.
                            if (idEstadoNuevoDisp.equals("1")) {
                                txtPrecioRecomendadoV.setText(p2 + " €");
                            }
                            if (idEstadoNuevoDisp.equals("2")) {
                                txtPrecioRecomendadoV.setText(p3 + " €");
                            }
                            if (idEstadoNuevoDisp.equals("3")) {
                                txtPrecioRecomendadoV.setText(p4 + " €");
                            }
                            if (idEstadoNuevoDisp.equals("4")) {
                                txtPrecioRecomendadoV.setText(p5 + " €");
                            }



                            hideDialog();
                        }

                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the dialog is closed; the suggested-price text keeps whatever
                // the layout set.
                VolleyLog.e(TAG, "Error: " + error.getMessage());
                hideDialog();
            }
        });
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(req);
    }



    /**
     * Price columns of the first row, kept as the server's strings and set only inside the price
     * callback.
     */
    private String p1;
    private String p2;
    private String p3;
    private String p4;
    private String p5;


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu,inflater);


    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {


        // Clearing the menu each time it is prepared removes every item the activity added, so
        // this screen shows no options menu.
        menu.clear();

    }

    /**
     * Posts the listing as form fields to AppConfig.URL_PUBLICAR_DISPOSITIVO. Its parameters
     * shadow the fields of the same names and are final, so the anonymous getParams can read them
     * when Volley builds the body.
     */
    private void publicar_dispositivo(
            final String usuario_dispositivo,
            final String precio_dispositivo,
            final String garantia,
            final String estado,
            final String localizacion,
            final String comentarios,
            final String modelo_dispositivo,
            final String foto_dispositivo,
            final String foto2,
            final String foto3,
            final String foto4,
            final String foto5,
            final String fecha_dispositivo,
            final String hora_dispositivo,
            final String lat,
            final String lon,
            final String color,
            final String capacidad,
            final String ram ){

        // Reuses the dialog that callDataPrecios created and only changes its message.
        pDialog.setMessage("Publicando dispositivo ...");
        showDialog();
        String url = AppConfig.URL_PUBLICAR_DISPOSITIVO;
        // The fragment is replaced right after publishing, so keep a context that outlives it
        final Context appContext = getActivity().getApplicationContext();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Respuesta dispositivo: " + response.toString());
                // The dialog is hidden before parsing, so it closes even when the body is not
                // valid JSON.
                hideDialog();


                try {
                    // The expected shape is {"user":{"usuario":...,"exito":...},"error_msg":...},
                    // with error_msg read only when exito is not "1". A missing key throws
                    // JSONException, which is only logged, so no Toast appears.
                    JSONObject jObj = new JSONObject(response);
                    JSONObject user = jObj.getJSONObject("user");
                    String usuario = user.getString("usuario");
                    String exito = user.getString("exito");
                    Log.d(TAG, "Register Response: exito:" + exito);
                    // exito "1" reports the listing published; any other value shows the server's
                    // error_msg.
                    if (exito.equals("1")) {
                        Toast.makeText(appContext, "Dispositivo publicado con éxito.", Toast.LENGTH_LONG).show();
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(appContext, errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures end here. The Toast uses appContext because this
                // fragment has usually been replaced by the time the callback runs.
                Log.e(TAG, "Registration Error: " + error.getMessage());
                Toast.makeText(appContext, "No se pudo publicar el dispositivo.", Toast.LENGTH_LONG).show();
                hideDialog();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting params to the publish url
                Map<String, String> params = new HashMap<>();
                params.put("usuario_dispositivo",usuario_dispositivo);
                params.put("fecha_dispositivo",fecha_dispositivo);
                params.put("precio_dispositivo",precio_dispositivo);
                params.put("garantia",garantia);
                params.put("estado",estado);
                params.put("localizacion",localizacion);
                params.put("comentarios",comentarios);
                params.put("modelo_dispositivo",modelo_dispositivo);
                params.put("foto_dispositivo",foto_dispositivo);
                params.put("foto2",foto2);
                params.put("foto3",foto3);
                params.put("foto4",foto4);
                params.put("foto5",foto5);
                params.put("hora_dispositivo",hora_dispositivo);
                params.put("lat",lat);
                params.put("lon",lon);
                params.put("color",color);
                params.put("capacidad",capacidad);
                params.put("ram",ram);


                return params;
            }

        };
        // Adding request to request queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under the tag "req_register", separate from the untagged price request.
        AppController.getInstance().addToRequestQueue(stringRequest, "req_register");

    }
    /**
     * The guard avoids showing an already visible dialog when both requests call this.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The guard makes repeat calls harmless, for example when both the success path and a later
     * error path try to close it.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        //Se actualiza la variable con el titulo (Toolbar) con el nombre de esta seccion
        ((MainActivity) getActivity()).setActionBarTitle("Publicar anuncio 7");
    }

}
