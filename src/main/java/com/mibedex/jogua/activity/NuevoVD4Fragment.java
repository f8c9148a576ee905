/*
 * Runs the fourth screen of a direct-sale request: it gathers the category, brand, model, customer
 * details and price that earlier screens stored in "MisDatos", shows a summary, and sends it to
 * the server. onCreateView generates an 18-character request code and a timestamp, writes both and
 * the client id back to preferences, and loads the values the send uses later. Continue calls
 * enviar_solicitud, which posts those fields with Volley while a progress dialog is up. A response
 * with a positive user id shows success and replaces the content frame with ServiciosFragment;
 * otherwise an error toast is shown.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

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

public class NuevoVD4Fragment extends Fragment {

    private static final String TAG = "MainActivity";

    public static final String TAG_ID = "id";
    public static final String TAG_NOMBRE = "nombre";
    public static final String TAG_ICONO = "icono";

    /**
     * Filled once in onCreateView and read again by getParams when the POST is built, so the
     * request carries the values loaded when the view was created.
     */
    private String categoriaNuevoVD = "";
    private String idCategoriaNuevoVD = "";
    private String nombreMarcaNuevoVD = "";
    private String idMarcaNuevoVD = "";
    private String idIconoMarcaNuevoVD = "";
    private String nombreModeloNuevoVD = "";
    private String idModeloNuevoVD = "";
    private String nombreVD = "";
    private String direccionVD = "";
    private String emailVD = "";
    private String telVD = "";
    private String precioVD = "";
    private String fechaVD= "";
    private String estadoVD= "";
    private String clienteVD= "";
    private String codigoVD= "";


    Button btnContinuar;
    private ImageView ivMarca;
    /**
     * Static, so these references are shared by every instance and point at the views of the
     * latest inflated layout.
     */
    public static TextView txtModelo, txtCategoria, txtMarca, txtColor, txtTicket, txtGarantia, txtEstado, txtPrecio;
    public static String MISDATOS = "MisDatos";
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    /**
     * pDialog2 covers the send request; both dialogs are created in onCreateView, so they must not
     * be shown before the view exists.
     */
    private ProgressDialog pDialog2;
    private ProgressDialog pDialog;

    /**
     * Builds the request code from 18 characters, each picked from the 36 letters and digits:
     * nextFloat lies in [0,1), so the product truncates to an index from 0 to 35; for 0.5 it gives
     * 18, the letter S.
     */
    protected String getSaltString() {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 18) { // length of the random string.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        return salt.toString();

    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the framework to call the options-menu callbacks below for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing the menu hides every options item while this screen is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.nuevo_vd_4, container, false);

        prefs = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        editor = prefs.edit();

        // Non-cancelable: the Back key and outside taps cannot dismiss these dialogs, only the
        // hide methods can.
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

        // Timestamp taken when the view is created, not when Continue is pressed, in 24-hour
        // year-month-day form with seconds; it is saved as fechaVD and sent as c8.
        fechaVD = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

        // Each tap starts a new POST; the non-cancelable dialog covers the screen while it is in
        // flight.
        btnContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                enviar_solicitud();
            }
        });

        SharedPreferences preferences_nuevoticket = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        categoriaNuevoVD = preferences_nuevoticket.getString("categoriaNuevoVD", "");
        idCategoriaNuevoVD = preferences_nuevoticket.getString("idCategoriaNuevoVD", "");
        nombreMarcaNuevoVD = preferences_nuevoticket.getString("nombreMarcaNuevoVD", "");
        idIconoMarcaNuevoVD = preferences_nuevoticket.getString("idIconoMarcaNuevoVD", "");
        // Brand and model ids must have been saved with putInt, since getInt throws
        // ClassCastException on another type; a missing id becomes "0".
        idMarcaNuevoVD = String.valueOf(preferences_nuevoticket.getInt("idMarcaNuevoVD", 0));
        nombreModeloNuevoVD = preferences_nuevoticket.getString("nombreModeloNuevoVD", "");
        idModeloNuevoVD = String.valueOf(preferences_nuevoticket.getInt("idModeloNuevoVD", 0));
        // The client id defaults to "0" when no ID is stored; it is read again below and saved as
        // clienteVD.
        clienteVD = preferences_nuevoticket.getString("ID", "0");

        txtCategoria.setText("Categoría: " + categoriaNuevoVD);
        txtMarca.setText("Marca: " + nombreMarcaNuevoVD);
        txtModelo.setText("Modelo: " + nombreModeloNuevoVD);

        // A fresh code is generated every time the view is built, so returning to this screen
        // replaces codigoVD in preferences; the code shown to the user is the one sent as c11.
        codigoVD = getSaltString();
        editor.putString("codigoVD", codigoVD);
        editor.apply();

        txtTicket.setText("Número de solicitud: " + codigoVD);

        Glide.with(getActivity()).load("https://admin.service.example/administrar/application/admin/iconos/"+idIconoMarcaNuevoVD).into(ivMarca);


        nombreVD = preferences_nuevoticket.getString("nombreVD", "");
        Log.d("datos venta","datos venta nombreVD="+nombreVD);

        direccionVD = preferences_nuevoticket.getString("direccionVD", "");
        Log.d("datos venta","datos venta direccionVD="+direccionVD);

        emailVD = preferences_nuevoticket.getString("emailVD", "");
        Log.d("datos venta","datos venta emailVD="+emailVD);

        telVD = preferences_nuevoticket.getString("telVD", "");
        Log.d("datos venta","datos venta telVD="+telVD);

        precioVD = preferences_nuevoticket.getString("precioVD", "");
        Log.d("datos venta","datos venta precioVD=" + precioVD);

        // Turns a decimal comma into a point before display and sending; for example "12,50"
        // becomes "12.50".
        try {
            precioVD = precioVD.replace(",", ".");
        } catch (Exception e) {
            e.printStackTrace();
        }

        txtPrecio.setText("Precio de venta solicitado: "+precioVD+" €");

        editor.putString("fechaVD", fechaVD);
        editor.apply();
        Log.d("datos venta","datos venta fechaVD="+fechaVD);

        clienteVD = preferences_nuevoticket.getString("ID", "0");
        editor.putString("clienteVD", clienteVD);
        editor.apply();
        Log.d("datos venta","datos venta categoriaVD="+idCategoriaNuevoVD);
        Log.d("datos venta","datos venta marcaVD="+idMarcaNuevoVD);
        Log.d("datos venta","datos venta modeloVD="+idModeloNuevoVD);
        Log.d("datos venta","datos venta codigoVD="+codigoVD);
        Log.d("datos venta","datos venta clienteVD="+clienteVD);

        return view;
    }


    /**
     * Sends the sale request as a form POST to AppConfig.URL_ENVIAR_SOLICITUD_VD; Volley delivers
     * both listeners on the main thread, so they can show toasts and switch fragments.
     */
    private void enviar_solicitud() {

        pDialog2.setMessage("Enviando solicitud de venta directa a Acme ...");
        showDialog2();


        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_ENVIAR_SOLICITUD_VD, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d(TAG, "Respuesta dispositivo: " + response.toString());
                // Hidden as soon as any response arrives; the later hideDialog2 calls then do
                // nothing because of the isShowing guard.
                hideDialog2();


                try {
                    // Expects a JSON object with user.id; malformed JSON or a missing key goes to
                    // the JSONException branch, which only prints the stack trace and hides the
                    // dialog, with no toast.
                    JSONObject jObj = new JSONObject(response);
                    String uid = jObj.getJSONObject("user").getString("id");
                    Integer exito = Integer.parseInt(uid);
                    Log.d(TAG, "Register Response: " + "exito:" + uid);

                    // A positive id means the request was stored
                    if (exito > 0) {
                        Toast.makeText(getActivity(),
                                "Solicitud de venta "+codigoVD+" enviada con éxito.", Toast.LENGTH_LONG).show();

                        hideDialog2();

                        // Success leaves the flow for ServiciosFragment; without addToBackStack,
                        // Back does not return here.
                        Fragment fragment = new ServiciosFragment();
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.content_frame,
                                fragment, "findThisFragment").commit();

                    } else {
                        Toast.makeText(getActivity(),
                                "Se ha producido un error al enviar la solicitud.", Toast.LENGTH_LONG).show();
                        hideDialog2();
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    hideDialog2();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network, timeout and HTTP errors end here: the Volley message is logged and
                // toasted, and the dialog closes.
                Log.e(TAG, "Registration Error: " + error.getMessage());
                Toast.makeText(getActivity(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog2();
            }

        }) {

            @Override
            protected Map<String, String> getParams() {

                // Volley calls this when it builds the form body: keys c2 to c14 are sent without
                // c7, c9 is always "1", and c12 to c14 carry the category, brand and model ids.
                Map<String, String> params = new HashMap<String, String>();
                params.put("c2", nombreVD);
                params.put("c3", direccionVD);
                params.put("c4", emailVD);
                params.put("c5", telVD);
                params.put("c6", precioVD);
                params.put("c8", fechaVD);
                params.put("c9", "1");
                params.put("c10", clienteVD);
                params.put("c11", codigoVD);

                params.put("c12", idCategoriaNuevoVD);
                params.put("c13", idMarcaNuevoVD);
                params.put("c14", idModeloNuevoVD);
                return params;
            }
        };

        // Sets an initial timeout of 500000 ms (500 s) with Volley's default retry count and
        // backoff, so a POST that times out can be sent again.
        strReq.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_register");
    }

    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * The isShowing guards make repeated show and hide calls harmless.
     */
    private void showDialog2() {
        if (!pDialog2.isShowing())
            pDialog2.show();
    }

    private void hideDialog2() {
        if (pDialog2.isShowing())
            pDialog2.dismiss();
    }

    @Override
    public void onResume() {
        // Casts the host to MainActivity, so this fragment must be placed in MainActivity or a
        // ClassCastException is thrown when it resumes.
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle("Nuevo Venta Directa 4");
    }
}
