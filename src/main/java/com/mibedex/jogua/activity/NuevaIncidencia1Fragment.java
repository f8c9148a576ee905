/*
 * Collects a new incident report from a form, loads incident categories from a web service into a
 * spinner, and either moves on to a photo screen or posts the report to the server. onCreateView
 * sets everything up: it resets the stored form keys in the "MisDatos" preferences to "0",
 * prepares the fixed values, wires the two buttons and the spinner, and starts the category
 * download. The spinner writes the chosen category to preferences, and both buttons read it back
 * from there. Both buttons check the same four text fields and copy every value into preferences
 * under keys named like the fields. The send button then calls crear_incidencia, whose POST body
 * is built from those same fields.
 */
package com.mibedex.jogua.activity;

import static android.content.Context.MODE_PRIVATE;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.mibedex.jogua.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the swipe-refresh callback interface, but its onRefresh does nothing, so a swipe does
 * not reload the categories.
 */
public class NuevaIncidencia1Fragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {


    public static TextView txtMarca;
    Button btnContinuar;
    TextView txtCat;
    /**
     * Shown while the incident is being posted; pDialog below is the one shown while categories
     * load.
     */
    private ProgressDialog pDialog2;
    private ProgressDialog pDialog;
    private Integer idMarca;
    AdapterCategorias adapterCategoria;
    Spinner spinner_categoria;

    TextView txt_categoria;
    private String numeroTicket="";

    List<Marca> marcaList;
    MarcasAdapterNuevoTicket adapter;
    /**
     * The same list object is handed to the spinner adapter, so callDataCategorias refills it in
     * place and then notifies the adapter. Spinner positions index straight into this list.
     */
    List<DataCategorias> listCategorias = new ArrayList<DataCategorias>();

    LinearLayout layout_categorias;
    EditText et2,et3,et4,et6;
    /**
     * Values sent with the report; the numbered POST parameter c2 to c11 takes the field with the
     * same number. ic7, ic8, ic9 and ic11 are fixed in onCreateView, while the rest are read when
     * a button is pressed.
     */
    private String ic2,ic3,ic4,ic5,ic6,ic7,ic8,ic9,ic10,ic11;
    RecyclerView recyclerView;
    ImageView ivCat, ivMar;
    private Button btnFoto;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }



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
     * Builds an 18-character code by picking uniformly from the 36 letters and digits. nextFloat
     * is in [0,1), so the index is always 0 to 35; for example 0.5 * 36 = 18 picks 'S'. A new
     * Random is made on each call.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.nueva_incidencia_1, container, false);


        layout_categorias = view.findViewById(R.id.layout_categorias);
        et2 = view.findViewById(R.id.et2);
        et3 = view.findViewById(R.id.et3);
        et4 = view.findViewById(R.id.et4);
        et6 = view.findViewById(R.id.et6);
        btnFoto = view.findViewById(R.id.btnFoto);


        SharedPreferences prefs = getActivity().getSharedPreferences(MISDATOS, MODE_PRIVATE);

       //EDITOR SHARED PREFERENCES
        SharedPreferences.Editor editor = prefs.edit();

        // Writes "0" to all ten form keys each time the view is built, so values saved by an
        // earlier form are replaced before this one is filled. The category keys are not reset
        // here.
        editor.putString("ic2",  "0");
        editor.putString("ic3",  "0");
        editor.putString("ic4",  "0");
        editor.putString("ic6",  "0");
        editor.putString("ic10", "0");
        editor.putString("ic5",  "0");
        editor.putString("ic9",  "0");
        editor.putString("ic7",  "0");
        editor.putString("ic8",  "0");
        editor.putString("ic11",  "0");
        editor.apply();
        // The user id saved under "ID" elsewhere in the app; "0" if it was never stored.
        ic9 = prefs.getString("ID", "0");
        // The timestamp is taken when the form opens, not when it is sent, in year-month-day and
        // 24-hour form.
        SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ic11 = formato.format(new Date());
        // ic7 starts as this fixed file name, and neither button here changes it, so the send
        // button posts it as is.
        ic7 = "nofoto.png";
        // Generated once per view, so pressing send twice on the same form posts the same code
        // again.
        ic8 = getSaltString();


        // Checks and saves the form like the send button, but instead of posting it opens
        // FotoIncidenciaFragment. That screen can only reach these values through the preferences
        // written below.
        btnFoto.setOnClickListener(      new View.OnClickListener() {
                                             @Override
                                             public void onClick(View v) {

                                                 ic2 = et2.getText().toString();
                                                 ic3 = et3.getText().toString();
                                                 ic4 = et4.getText().toString();
                                                 ic6 = et6.getText().toString();


                                                 // Checks name, email, phone and text in that order.
                                                 // The first empty one shows a toast and stops the
                                                 // click. Only emptiness is tested, so a single space
                                                 // passes.
                                                 if (TextUtils.isEmpty(ic2)) {
                                                     Toast.makeText(getActivity(), "Es necesario el nombre de contacto!", Toast.LENGTH_LONG).show();
                                                     return;
                                                 }
                                                 if (TextUtils.isEmpty(ic3)) {
                                                     Toast.makeText(getActivity(), "Es necesario el email de contacto!", Toast.LENGTH_LONG).show();
                                                     return;
                                                 }
                                                 if (TextUtils.isEmpty(ic4)) {
                                                     Toast.makeText(getActivity(), "Es necesario el teléfono de contacto!", Toast.LENGTH_LONG).show();
                                                     return;
                                                 }
                                                 if (TextUtils.isEmpty(ic6)) {
                                                     Toast.makeText(getActivity(), "Es necesario el texto de objeciones", Toast.LENGTH_LONG).show();
                                                     return;
                                                 }


                                                 SharedPreferences settings = getActivity().getSharedPreferences(MISDATOS, MODE_PRIVATE);

                                                 SharedPreferences.Editor editor = settings.edit();
                                                 // Category chosen in the spinner, read from
                                                 // preferences; "0" if no selection was ever stored.
                                                 ic10 = settings.getString("tipo_incidencia", "0");
                                                 ic5 = settings.getString("idtipo_incidencia", "0");
                                                 editor.putString("ic2", ic2);
                                                 editor.putString("ic3", ic3);
                                                 editor.putString("ic4", ic4);
                                                 editor.putString("ic6", ic6);
                                                 editor.putString("ic7", ic7);
                                                 editor.putString("ic10", ic10);
                                                 editor.putString("ic5", ic5);
                                                 editor.putString("ic11", ic11);
                                                 editor.putString("ic9", ic9);
                                                 editor.putString("ic8", ic8);
                                                 editor.apply();


                                                 FotoIncidenciaFragment ldf = new FotoIncidenciaFragment();

                                                 // The form is replaced in content_frame with no
                                                 // back-stack entry, so this transaction adds nothing
                                                 // for Back to undo.
                                                 getActivity().getSupportFragmentManager().beginTransaction()
                                                         .replace(R.id.content_frame, ldf, "findThisFragment").commit();
                                             }
                                         });


        btnContinuar = view.findViewById(R.id.btnContinuar);

        pDialog2 = new ProgressDialog(getActivity());
        // Not cancelable, so the user cannot dismiss it while the POST is in flight; only
        // hideDialog2 closes it.
        pDialog2.setCancelable(false);


        btnContinuar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                            // prefs is the object captured in onCreateView, and it still returns
                            // the latest category saved by the spinner listener.
                            ic10 = prefs.getString("tipo_incidencia", "0");
                            ic5 = prefs.getString("idtipo_incidencia", "0");
                            ic2 = et2.getText().toString();
                            ic3 = et3.getText().toString();
                            ic4 = et4.getText().toString();
                            ic6 = et6.getText().toString();


                        if (TextUtils.isEmpty(ic2)) {
                            Toast.makeText(getActivity(), "Es necesario el nombre de contacto!", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (TextUtils.isEmpty(ic3)) {
                            Toast.makeText(getActivity(), "Es necesario el email de contacto!", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (TextUtils.isEmpty(ic4)) {
                            Toast.makeText(getActivity(), "Es necesario el teléfono de contacto!", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (TextUtils.isEmpty(ic6)) {
                            Toast.makeText(getActivity(), "Es necesario el texto de objeciones", Toast.LENGTH_LONG).show();
                            return;
                        }


                        // Preferences are updated before the request is sent, so the entered
                        // values stay stored even if the POST fails.
                        SharedPreferences settings = getActivity().getSharedPreferences(MISDATOS, MODE_PRIVATE);

                        //EDITOR SHARED PREFERENCES
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("ic2", ic2);
                        editor.putString("ic3", ic3);
                        editor.putString("ic4", ic4);
                        editor.putString("ic6", ic6);
                        editor.putString("ic10", ic10);
                        editor.putString("ic5", ic5);
                        editor.putString("ic9", ic9);
                        editor.putString("ic7", ic7);
                        editor.putString("ic8", ic8);
                        editor.putString("ic11", ic11);
                        editor.apply();

                        // Volley reads the ic fields when it builds the body, so they must already
                        // hold the checked values at this point.
                        crear_incidencia();


                    }
                });







        spinner_categoria = view.findViewById(R.id.spinner_categorias);
        // The list is empty until callDataCategorias fills it.
        adapterCategoria = new AdapterCategorias(getActivity(), listCategorias);
        spinner_categoria.setAdapter(adapterCategoria);
        spinner_categoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                SharedPreferences settings = getActivity().getSharedPreferences(MISDATOS, MODE_PRIVATE);

                //EDITOR SHARED PREFERENCES
                SharedPreferences.Editor editor = settings.edit();
                // position comes from the adapter backed by listCategorias, so it is valid only
                // while the list and the adapter hold the same items.
                editor.putString("tipo_incidencia", listCategorias.get(position).getNombre());
                editor.putString("idtipo_incidencia", listCategorias.get(position).getId());
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });




        // Called after the adapter is attached, so the refilled list appears as soon as
        // notifyDataSetChanged runs.
        callDataCategorias();


        return view;


    }


    /**
     * Posts the report to AppConfig.URL_CREAR_INCIDENCIA with a progress dialog showing. The reply
     * must be JSON with a "user" object holding "id_incidencia". A positive id counts as success
     * and opens MisIncidenciasFragment.
     */
    private void crear_incidencia() {
        pDialog2.setMessage("Creando incidencia ...");
        showDialog2();


        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_CREAR_INCIDENCIA, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Respuesta dispositivo: " + response.toString());

                hideDialog2();

                try {

                    JSONObject jObj = new JSONObject(response);
                    // A reply without "user" or "id_incidencia" throws JSONException. The catch
                    // below then only hides the dialog, and no toast is shown.
                    JSONObject user = jObj.getJSONObject("user");

                    String id_recuperado = user.getString("id_incidencia");
                    Integer idIncidencia = Integer.parseInt(id_recuperado);
                    Log.d(TAG, "Register Response: exito:" + id_recuperado);


                    // For example "42" parses to 42, which counts as success and opens the list.
                    // "0" gives 0, which shows the error toast and leaves the user on this form.
                    if (idIncidencia>0){
                        // The toast shows the locally generated code ic8, not the id the server
                        // returned.
                        Toast.makeText(getActivity(), "Incidencia "+ic8+" enviada con éxito.", Toast.LENGTH_LONG).show();
                        hideDialog2();
                        MisIncidenciasFragment ldf = new MisIncidenciasFragment();

                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.content_frame, ldf, "findThisFragment").commit();

                    } else {

                        Toast.makeText(getActivity(), "Se ha producido un error al enviar el Ticket de incidencia.", Toast.LENGTH_LONG).show();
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
                Log.e(TAG, "Registration Error: " + error.getMessage());
                Toast.makeText(getActivity(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog2();
            }
        })
        {

            // Volley calls this when it writes the body, so each parameter takes its field's value
            // at send time.
            @Override
            protected Map<String, String> getParams() {
                // Añadimos los parámetros POST
                Map<String, String> params = new HashMap<String, String>();

                params.put("c2", ic2);
                params.put("c3", ic3);
                params.put("c4", ic4);
                params.put("c5", ic5);
                params.put("c6", ic6);
                params.put("c7", ic7);
                params.put("c8", ic8);
                params.put("c9", ic9);
                params.put("c10", ic10);
                params.put("c11", ic11);

                return params;
            }
        };

        // Each attempt may wait up to 500000 ms (500 seconds), with Volley's default retry count
        // and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(500000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_register");
    }

    /**
     * Both helpers check isShowing first, so the repeated hideDialog2 calls in the reply handler
     * do no harm.
     */
    private void showDialog2() {
        if (!pDialog2.isShowing())
            pDialog2.show();
    }

    private void hideDialog2() {
        if (pDialog2.isShowing())
            pDialog2.dismiss();
    }






    public static final String url = "https://api.example/android_api/categorias_incidencias.php";
    private static final String TAG = "MainActivity";
    public static String  MISDATOS = "MisDatos";
    /**
     * JSON keys read from each element of the category array.
     */
    public static final String TAG_ID = "id_categoria_incidencia";
    public static final String TAG_NOMBRE = "nombre";


    /**
     * Clears the shared list, then shows a new progress dialog. It fetches the category array with
     * a GET and adds one DataCategorias per element. Elements are handled one by one, so a bad
     * element is skipped and the rest still load.
     */
    private void callDataCategorias(){

        listCategorias.clear();

        // pDialog is created here, so showDialog and hideDialog work only after this method has
        // run.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);
        pDialog.setMessage("Cargando categorías...");
        showDialog();


        // Creating volley request obj
        JsonArrayRequest movieReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e(TAG, response.toString());
                        System.out.println(response.toString());



                        Log.d("HOLA PERFIL","categorias "+response.toString());
                        // For example, with
                        // [{"id_categoria_incidencia":"3","nombre":"A"},{"id_categoria_incidencia":"4"}]
                        // the first element is added. The second throws on the missing "nombre"
                        // and is not added, since add comes after both reads.
                        for (int i = 0; i < response.length(); i++) {
                            try {



                                JSONObject obj = response.getJSONObject(i);


                                DataCategorias dm = new DataCategorias();
                                dm.setId(obj.getString(TAG_ID));
                                dm.setNombre(obj.getString(TAG_NOMBRE));
                                listCategorias.add(dm);



                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // The adapter is notified once, after the whole loop, so the spinner
                        // redraws a single time with the full list.
                        adapterCategoria.notifyDataSetChanged();

                        hideDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or parse error the list stays empty, so the spinner has nothing to
                // choose and the category keys keep whatever was stored before.
                VolleyLog.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage() , Toast.LENGTH_LONG).show();
                hideDialog();
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(movieReq);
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
     * The host activity must be MainActivity, or the cast throws. The title is set again each time
     * the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity())
                .setActionBarTitle("Nueva Incidencia 1");

    }

    /**
     * The menu is emptied each time it is prepared, so this screen shows no option items even
     * though onCreate turns the menu on.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();

    }




    /**
     * Does nothing; the categories are loaded only from onCreateView.
     */
    @Override
    public void onRefresh() {

    }
}
