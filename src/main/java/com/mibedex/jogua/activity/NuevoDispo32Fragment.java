/*
 * Shows a summary of the ad being published and collects two more choices, capacidad and RAM,
 * before going on to step 4. onCreateView reads the stored category, brand, model and color, fills
 * the header views and the brand icon, then starts callDataCapacidad. The success callback of
 * callDataCapacidad starts callDataRam, so the two requests run one after the other. Both requests
 * send the same stored model id, and both share the one pDialog field through showDialog and
 * hideDialog. The callbacks refill the two lists behind the spinners in place, and each spinner's
 * selection listener saves the picked name and id.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Step 3-2 of publishing an ad. It reads the earlier choices from the "MisDatos" preferences and
 * shows them. It then loads the capacidad options and, after those succeed, the RAM options for
 * the chosen model. Each spinner pick is written back to the same preferences.
 */
public class NuevoDispo32Fragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "MainActivity";

    /**
     * Name of the preferences file shared by the publishing steps. NuevoDispo3Fragment writes
     * colorNuevoDisp into this same file before it opens this step.
     */
    public static String MISDATOS = "MisDatos";

    private static final String URL_PRODUCTS = "https://api.marketplace.example/android_api/ApiNuevoDispModelos.php";
    private static final String URL_PRODUCTS_BUSQUEDA = "https://api.marketplace.example/android_api/ApiNuevoDispModelosBusqueda.php?id=";
    // JSON Node names
    public static final String TAG_ID = "id";
    public static final String TAG_NOMBRE = "nombre";
    public static final String TAG_ICONO = "icono";


    ProgressDialog pDialog;

    /**
     * Copies of values read from preferences in onCreateView. Only idModeloNuevoDisp goes into the
     * requests; the rest are shown, logged or used in the icon URL.
     */
    private String categoriaNuevoDisp = "";
    private String idCategoriaNuevoDisp = "";
    private String nombreMarcaNuevoDisp = "";
    private String idMarcaNuevoDisp = "";
    private String idIconoMarcaNuevoDisp = "";
    private String nombreModeloNuevoDisp = "";
    /**
     * Holds the model id as text. It comes from an int preference, so a missing key gives "0"
     * here.
     */
    private String idModeloNuevoDisp = "";
    private String colorNuevoDisp = "";

    private ImageView ivMarca;
    Button btnContinuar;
    EditText editTextEligeModelo;

    public TextView txtModelo;
    public TextView txtCategoria;
    public TextView txtMarca;
    public TextView txtColor;

    Spinner spinner_capacidad;
    Spinner spinner_ram;

    AdapterCapacidad adapterCapacidad;
    AdapterRam adapterRam;

    /**
     * These lists belong to this fragment and are passed to the adapters. The request callbacks
     * clear and refill these same objects and never replace them, so the adapters always see the
     * current data.
     */
    List<DataCapacidad> listCapacidad = new ArrayList<>();
    List<DataRAM> listRam = new ArrayList<>();

    /**
     * The capacidad and RAM endpoints. Each one is called with the model id appended as a modelo
     * query parameter.
     */
    public static final String url =  "https://api.marketplace.example/android_api/capacidad.php";
    public static final String url_ram =  "https://api.marketplace.example/android_api/ram.php";

    public NuevoDispo32Fragment() {

        // Required empty public constructor
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onPrepareOptionsMenu is called and can empty the menu while this step is
        // shown.
        setHasOptionsMenu(true);

    }

    /**
     * Runs once per view creation. A JSON item that fails to parse is skipped, and the rest are
     * still added. Only a successful response goes on to load RAM. After an error, RAM is
     * never requested and its spinner stays empty.
     */
    private void callDataCapacidad() {
        // Cleared first so that a rebuilt view does not add a second copy of the options to a list
        // kept from earlier.
        listCapacidad.clear();
        // A new dialog is made for each request. showDialog and hideDialog act on whichever dialog
        // pDialog points at when they run.
        pDialog = new ProgressDialog(getActivity());
        // Showing progress dialog before making http request
        pDialog.setCancelable(false);
        pDialog.setMessage("Cargando datos de capacidad...");
        showDialog();
        // Example: with idModeloNuevoDisp "57" the request goes to capacidad.php?modelo=57, and
        // the response must be a JSON array of objects.
        JsonArrayRequest capacidadReq = new JsonArrayRequest(url+"?modelo="+idModeloNuevoDisp,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e(TAG, response.toString());
                        System.out.println(response.toString());
                        Log.d("HOLA PERFIL", "response capacidad " + response.toString());
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject event = response.getJSONObject(i);

                                DataCapacidad capacidad = new DataCapacidad();
                                // id and nombre are required keys. These are the two values the
                                // spinner listener later saves.
                                capacidad.setId(event.getString("id"));
                                capacidad.setNombre(event.getString("nombre"));
                                capacidad.setIcono(event.getString("nombre"));


                                listCapacidad.add(capacidad);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        adapterCapacidad.notifyDataSetChanged();
                        // Must run before callDataRam. That call overwrites pDialog, and this
                        // dialog could then no longer be dismissed.
                        hideDialog();
                        // The user may have gone on already; a detached step has no activity.
                        if (!isAdded()) return;
                        callDataRam();

                     }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is hidden, but listCapacidad stays empty, so the capacidad spinner
                // has nothing to store.
                VolleyLog.e(TAG, "Error: " + error.getMessage());
                // hide the progress dialog
                hideDialog();
            }
        });


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(capacidadReq);

    }

    /**
     * Only reached from the capacidad success path. Its options fill listRam, and a pick is
     * saved under the "ram" keys.
     */
    private void callDataRam() {

        listRam.clear();
        // This replaces pDialog. The capacidad dialog was already hidden just before this call, so
        // no dialog is left orphaned on screen.
        pDialog = new ProgressDialog(getActivity());
        // Showing progress dialog before making http request
        pDialog.setCancelable(false);
        pDialog.setMessage("Cargando estados del dispositivo...");
        showDialog();
        // Sends the same model id as the capacidad request. The capacidad the user picked is not
        // sent.
        JsonArrayRequest ramReq = new JsonArrayRequest(url_ram+"?modelo="+idModeloNuevoDisp,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e(TAG, response.toString());
                        System.out.println(response.toString());
                        Log.d("HOLA PERFIL", "categorias " + response.toString());
                        for (int i = 0; i < response.length(); i++) {
                            try {

                                JSONObject event = response.getJSONObject(i);

                                DataRAM ram = new DataRAM();
                                ram.setId(event.getString("id"));
                                ram.setNombre(event.getString("nombre"));
                                ram.setIcono(event.getString("nombre"));


                                listRam.add(ram);


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // listRam is refilled in place, so the spinner needs this refresh.
                        adapterRam.notifyDataSetChanged();
                        hideDialog();


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // After an error the RAM spinner stays empty, and ramNuevoDisp and idRamNuevoDisp
                // are not written.
                VolleyLog.e(TAG, "Error: " + error.getMessage());
                // hide the progress dialog
                hideDialog();
            }
        });


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(ramReq);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Removes every item from the options menu while this step is visible.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.nuevo_disp_3_2, container,
                false);


        txtModelo = rootView.findViewById(R.id.txtModelo);
        txtCategoria = rootView.findViewById(R.id.txtCategoria);
        txtMarca = rootView.findViewById(R.id.txtMarca);
        ivMarca = rootView.findViewById(R.id.ivMarca);
        btnContinuar = rootView.findViewById(R.id.btnContinuar);
        txtColor = rootView.findViewById(R.id.txtColor);

        // The capacidad options go into the spinner whose layout id is spinner_garantia.
        spinner_capacidad = rootView.findViewById(R.id.spinner_garantia);




        adapterCapacidad = new AdapterCapacidad(getActivity(), listCapacidad);
        spinner_capacidad.setAdapter(adapterCapacidad);
        spinner_capacidad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A spinner fires this for its own first selection once its list fills, as well as
                // for taps, so the first option can be stored without any user action. The index i
                // points straight into listCapacidad, which has the same order as the adapter.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE).edit();
                editor.putString("capacidadNuevoDisp", listCapacidad.get(i).getNombre());
                editor.putString("idCapacidadNuevoDisp", listCapacidad.get(i).getId());
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        // The RAM options go into the spinner whose layout id is spinner_estado.
        spinner_ram = rootView.findViewById(R.id.spinner_estado);




        adapterRam = new AdapterRam(getActivity(), listRam);
        spinner_ram.setAdapter(adapterRam);
        spinner_ram.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE).edit();
                editor.putString("ramNuevoDisp", listRam.get(i).getNombre());
                editor.putString("idRamNuevoDisp", listRam.get(i).getId());
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to step 4 by replacing content_frame, without adding to the back stack.
                // Nothing is checked first, so if a list never filled, its keys keep whatever
                // value they had before.
                Fragment fragment = new NuevoDispo4Fragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment, "findThisFragment")
                        .commit();


            }
        });

        // This must stay before callDataCapacidad, which builds its URL from idModeloNuevoDisp. If
        // it ran after, the request would go out with the field's initial empty value, as ?modelo=
        // with nothing after it.
        SharedPreferences pref = getActivity().getSharedPreferences(MISDATOS,Context.MODE_PRIVATE);
        categoriaNuevoDisp = pref.getString("categoriaNuevoDisp", "");
        idCategoriaNuevoDisp = pref.getString("idCategoriaNuevoDisp", "");
        nombreMarcaNuevoDisp = pref.getString("nombreMarcaNuevoDisp", "");
        idIconoMarcaNuevoDisp = pref.getString("idIconoMarcaNuevoDisp", "");
        // The brand and model ids are stored as ints, so they are read with getInt and a default
        // of 0, then turned into text.
        idMarcaNuevoDisp = String.valueOf(pref.getInt("idMarcaNuevoDisp", 0));
        nombreModeloNuevoDisp = pref.getString("nombreModeloNuevoDisp", "");
        idModeloNuevoDisp = String.valueOf(pref.getInt("idModeloNuevoDisp", 0));
        // NuevoDispo3Fragment sets this just before it opens this step.
        colorNuevoDisp = String.valueOf(pref.getString("colorNuevoDisp", ""));

        txtCategoria.setText("Categoría: " + categoriaNuevoDisp);
        txtMarca.setText("Marca: " + nombreMarcaNuevoDisp);
        txtModelo.setText("Modelo: " + nombreModeloNuevoDisp);
        txtColor.setText("Color: " + colorNuevoDisp);

        Log.d("nuevo disp 2", " nuevo disp 2 " + categoriaNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 2 " + idCategoriaNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 2 " + nombreMarcaNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 2 " + idMarcaNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 2 modelo" + idModeloNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 2 color " + colorNuevoDisp);



        // The stored icon name is appended to the icons directory URL. If no name is stored, only
        // the bare directory URL is requested.
        Glide.with(getActivity())
                .load("https://admin.marketplace.example/administrar/application/admin/iconos/" + idIconoMarcaNuevoDisp)
                .into(ivMarca);

        // Starts the capacidad-then-RAM chain. It must stay after the preferences are read.
        callDataCapacidad();

         return rootView;
    }

    /**
     * Empty, so a refresh gesture reloads nothing. The lists load only from onCreateView.
     */
    @Override
    public void onRefresh() {


    }

    /**
     * pDialog must already be set. callDataCapacidad and callDataRam each assign it just before
     * calling this.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The isShowing check means a second call on the same dialog does nothing.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


    @Override
    public void onResume() {
        // The host must be MainActivity; any other activity makes the cast below throw
        // ClassCastException.
        super.onResume();
        ((MainActivity) getActivity())
                .setActionBarTitle("Publicar anuncio 3-2");
    }




}
