/*
 * Third step of the new-alarm flow: it reads category, brand and model from the "MisDatos"
 * preferences, shows them, and offers a spinner of colours fetched for the stored model id.
 * callDataColores fills listColores, which AdapterColores shares with the spinner, and choosing an
 * entry copies its name into txtColor. The continue button needs a non-empty txtColor; it saves
 * the colour as colorNuevaAlarma through editor3 and puts NuevaAlarma4Fragment in the content
 * frame. A progress dialog covers the colour request and closes on the response, on an error, or
 * when the view is destroyed.
 */
package com.mibedex.jogua.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class NuevaAlarma3Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    Button btnContinuar;
    private static final String TAG = MainActivity.class.getSimpleName();
    public static String MISDATOS = "MisDatos";
    private String categoriaNuevaAlarma = "";
    private String idCategoriaNuevaAlarma = "";
    private String nombreMarcaNuevaAlarma = "";
    private String idMarcaNuevaAlarma = "";
    private String idIconoMarcaNuevaAlarma="";
    private String nombreModeloNuevaAlarma = "";
    private String idModeloNuevaAlarma = "";

    private static final String URL_PRODUCTS = "https://alarmas-api.example/android_api/ApiNuevoDispModelos.php";
    private static final String URL_PRODUCTS_BUSQUEDA = "https://alarmas-api.example/android_api/ApiNuevoDispModelosBusqueda.php?id=";


    //TAGS
    public static final String TAG_ID = "id";
    public static final String TAG_NOMBRE = "nombre";
    public static final String TAG_ICONO = "icono";

    /**
     * Colour list endpoint; callDataColores appends the model id as the modelo parameter.
     */
    public static final String url = "https://alarmas-api.example/android_api/colores.php";
    //widgets
    private ImageView ivMarca;

    EditText editTextEligeModelo;
    /**
     * Static fields separate from the ones in NuevaAlarma2Fragment, even though they have the same
     * names; each onCreateView overwrites them.
     */
    public static TextView txtModelo, txtCategoria, txtMarca;
    /**
     * Editor on the shared "MisDatos" file, created in onCreateView; apply writes in the
     * background, so the click does not block.
     */
    SharedPreferences.Editor editor3;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    ProgressDialog pDialog;

     AdapterColores adapterColores;

    /**
     * Created with the fragment and only cleared later, so the adapter keeps the same list object
     * when the view is recreated.
     */
    List<DataColores> listColores = new ArrayList<>();
    Spinner spinner_colores;

    EditText txtColor;

    private void  callDataColores(){
        // Emptied before the request; the spinner only sees the change when the response calls
        // notifyDataSetChanged.
        listColores.clear();
        // Creating volley request obj
        pDialog = new ProgressDialog(getActivity());
        // Showing progress dialog before making http request
        pDialog.setCancelable(false);
        // A new non-cancelable dialog is built on each call, so Back cannot close it; only the
        // response, the error or onDestroyView does.
        pDialog.setMessage("Cargando colores disponibles...");
        showDialog();
        // The model id goes in the query; if it was never stored it reads "0", and the request
        // then asks for modelo=0.
        JsonArrayRequest jsonObjReq = new JsonArrayRequest(url+"?modelo="+idModeloNuevaAlarma,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e(TAG, response.toString());
                        System.out.println(response.toString());
                        Log.d("HOLA PERFIL", "categorias " + response.toString());

                        // Each element has its own try, so a bad object is skipped and the rest
                        // still load: if the second of three lacks "icono", two colours appear.
                        for (int i = 0; i < response.length(); i++) {
                            try {
                                JSONObject oferta = response.getJSONObject(i);
                                DataColores misdatos = new DataColores();
                                misdatos.setId(oferta.getString("id"));
                                misdatos.setNombre(oferta.getString("nombre"));
                                misdatos.setIcono(oferta.getString("icono"));
                                listColores.add(misdatos);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The adapter is told once after the loop, then the dialog closes.
                        adapterColores.notifyDataSetChanged();
                        hideDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e(TAG, "Error: " + error.getMessage());
                // The toast uses the application context from AppController, which does not depend
                // on this fragment still being attached.
                Toast.makeText(AppController.getInstance(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
                hideDialog();

            }
        });
        // Like the requests of steps 1 and 2, this one goes through the shared AppController queue.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nuevo_disp_3, container, false);
        SharedPreferences preferences = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        editor3 = preferences.edit();
        txtModelo = view.findViewById(R.id.txtModelo);
        txtCategoria = view.findViewById(R.id.txtCategoria);
        txtMarca = view.findViewById(R.id.txtMarca);
        ivMarca = view.findViewById(R.id.ivMarca);
        btnContinuar = view.findViewById(R.id.btnContinuar);
        txtColor = view.findViewById(R.id.txtColor);

        spinner_colores = view.findViewById(R.id.spinner_colores);
        adapterColores = new AdapterColores(getActivity(), listColores);
        spinner_colores.setAdapter(adapterColores);

        spinner_colores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                SharedPreferences preferencia = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
                // The spinner also reports its first selection once items exist, so txtColor gets
                // the first colour without a tap; i indexes listColores, the adapter's own list.
                String colorSeleccionado = listColores.get(i).getNombre();
                txtColor.setText(colorSeleccionado);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String color = txtColor.getText().toString();
                //validaciones
                if (TextUtils.isEmpty(color) || color.length()<1){
                    Toast.makeText(getActivity(), "Es necesario el color del dispositivo!", Toast.LENGTH_LONG).show();
                }else{
                    //se guarda el color seleccionado en las preferencias
                    editor3.putString("colorNuevaAlarma", color);
                    editor3.apply();
                    //se muestra el fragment
                    NuevaAlarma4Fragment nuevadialog = new NuevaAlarma4Fragment();
                    // No back-stack entry is added, so Back does not return to this step.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,nuevadialog, "findThisFragment")
                            .commit();
                }
            }
        });

        // Same defaults as step 2; the brand and model ids are stored as ints, so absent ids
        // become "0".
        categoriaNuevaAlarma = preferences.getString("categoriaNuevaAlarma","");
        idCategoriaNuevaAlarma = preferences.getString("idCategoriaNuevaAlarma","");
        nombreMarcaNuevaAlarma = preferences.getString("nombreMarcaNuevaAlarma","");
        idIconoMarcaNuevaAlarma = preferences.getString("idIconoMarcaNuevaAlarma","");
        idMarcaNuevaAlarma = String.valueOf(preferences.getInt("idMarcaNuevaAlarma",0));
        nombreModeloNuevaAlarma = preferences.getString("nombreModeloNuevaAlarma","");
        idModeloNuevaAlarma = String.valueOf(preferences.getInt("idModeloNuevaAlarma",0));

        // Unlike step 2, each value is shown with a label in front of it.
        txtCategoria.setText("Categoría: "+categoriaNuevaAlarma);
        txtMarca.setText("Marca: "+nombreMarcaNuevaAlarma);
        txtModelo.setText("Modelo: "+nombreModeloNuevaAlarma);

        Log.d("nuevo disp 3", " nuevo disp 3 " + categoriaNuevaAlarma);
        Log.d("nuevo disp 3", " nuevo disp 3 " + idCategoriaNuevaAlarma);
        Log.d("nuevo disp 3", " nuevo disp 3 " + nombreMarcaNuevaAlarma);
        Log.d("nuevo disp 3", " nuevo disp 3 " + idMarcaNuevaAlarma);
        Log.d("nuevo disp 3", " nuevo disp 3 modelo" + idModeloNuevaAlarma);

        Glide.with(getActivity())
                .load("https://alarmas-admin.example/administrar/application/admin/iconos/" + idIconoMarcaNuevaAlarma)
                .into(ivMarca);

        // Runs on every onCreateView, so coming back to this view fetches the colours again and
        // shows the dialog again.
        callDataColores();

        return view;
    }

    @Override
    public void onRefresh() {
    }
    @Override
    public void onResume(){
        super.onResume();
        ((MainActivity)getActivity())
                .setActionBarTitle("Crear alarma 3");
    }

    /**
     * The colours dialog goes with the view, so it does not outlive a rotation.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideDialog();
    }

    /**
     * pDialog is only created in callDataColores, so showDialog and hideDialog rely on that
     * call having run first.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The isShowing check makes a second dismiss do nothing, for example when an error arrives
     * after onDestroyView has already closed the dialog.
     */
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
