/*
 * Shows the fifth step of creating an alarm. It reads everything stored so far under the MisDatos
 * preferences, including the warranty and state picked in step four, and displays it with the
 * brand icon. The user types a place into an autocomplete box. Choosing a suggestion geocodes the
 * text to coordinates, reverse-geocodes those to an address, and stores the address line, latitude
 * and longitude. Only after that succeeds does the continue button appear; pressing it stores the
 * seek bar's distance and replaces this fragment with step six in content_frame.
 */
package com.mibedex.jogua.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.mibedex.jogua.R;

import java.util.List;

public class NuevaAlarma5Fragment extends Fragment {
    public static final String TAG_ID = "id";
    public static final String TAG_NOMBRE = "nombre";
    public static final String TAG_ICONO = "icono";
    Button btnContinuar;
    public static final String url = "https://backend.example/android_api/garantia.php";
    public static final String url_estado = "https://backend.example/android_api/estado.php";
    public static String MISDATOS = "MisDatos";
    ProgressDialog pDialog;
    private String categoriaNuevaAlarma = "";
    private String idCategoriaNuevaAlarma = "";
    private String nombreMarcaNuevaAlarma = "";
    private String idMarcaNuevaAlarma = "";
    private String idIconoMarcaNuevaAlarma = "";
    private String nombreModeloNuevaAlarma = "";
    private String idModeloNuevaAlarma = "";
    private String colorNuevaAlarma = "";
    private String garantiaNuevaAlarma = "";
    private String idGarantiaNuevaAlarma = "";
    private String estadoNuevaAlarma = "";
    private String idEstadoNuevaAlarma = "";

    Spinner spinner_garantia, spinner_estado;

    private static final String URL_PRODUCTS = "https://backend.example/android_api/ApiNuevoDispModelos.php";
    private static final String URL_PRODUCTS_BUSQUEDA = "https://backend.example/android_api/ApiNuevoDispModelosBusqueda.php?id=";
    private static final String TAG = "MainActivity";
    EditText editTextEligeModelo;
    private ImageView ivMarca;
    /**
     * These are static, so they belong to the class and are reassigned each time a new view is
     * created.
     */
    public static TextView txtModelo, txtCategoria, txtMarca, txtColor, txtGarantia, txtEstado;
    TextView tvPlaceDetails;

    TextView txtDistancia;
    /**
     * Its progress runs from 0 to max - min and is shown in txtDistancia as min + progress.
     */
    SeekBar seekBar;
    int min = 0;  // valor mínimo de la SeekBar
    int max = 1200; // valor máximo de la SeekBar
    int current = 50; // valor actual de la SeekBar

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    public NuevaAlarma5Fragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables onPrepareOptionsMenu, which clears the menu for this step.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Removes every menu item before each display, including any the activity added.
        menu.clear();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.nueva_alarma_5, container, false);

        txtModelo = rootView.findViewById(R.id.txtModelo);
        txtCategoria = rootView.findViewById(R.id.txtCategoria);
        txtMarca = rootView.findViewById(R.id.txtMarca);
        ivMarca = rootView.findViewById(R.id.ivMarca);
        btnContinuar = rootView.findViewById(R.id.btnContinuar);
        txtColor = rootView.findViewById(R.id.txtColor);
        txtGarantia = rootView.findViewById(R.id.txtGarantia);
        txtEstado = rootView.findViewById(R.id.txtEstado);
        tvPlaceDetails = rootView.findViewById(R.id.tvPlaceDetails);

        // The continue handler and the reads below share this handle. The geocoding result handler
        // fetches its own handle because it runs later.
        final SharedPreferences prefs3 = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);

        final AutoCompleteTextView autoCompleteTextView = rootView.findViewById(R.id.autocomplete);
        // Suggestions come from PlaceAutoSuggestAdapter. Clicking one puts its text in the box,
        // and that text is what gets geocoded.
        autoCompleteTextView.setAdapter(new PlaceAutoSuggestAdapter(getActivity(), android.R.layout.simple_list_item_1));
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Log.d("Address : ", autoCompleteTextView.getText().toString());
                // Both lookups may go to the network, so they run off the main thread and their
                // result is handled back on it, while this screen is still shown.
                new AsyncTask<String, Void, Address>() {
                    LatLng location;

                    @Override
                    protected Address doInBackground(String... texto) {
                        // location is a field of the task, so onPostExecute can tell a failed
                        // forward lookup (null location) from a failed reverse lookup (null
                        // address).
                        location = getLatLngFromAddress(texto[0]);
                        return location != null ? getAddressFromLatLng(location) : null;
                    }

                    @Override
                    protected void onPostExecute(Address gCoderAddress) {
                        // If the fragment was detached while the lookups ran, getActivity would
                        // return null and the views would be gone, so the result is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        if (location != null) {
                            Log.d("DSPO Lat Lng : ", " " + location.latitude + " " + location.longitude);
                            if (gCoderAddress != null) {

                                Log.d("DSPO Address : ", "" + gCoderAddress.toString());

                                Log.d("DSPO Address Line : ", "" + gCoderAddress.getAddressLine(0));
                                Log.d("DSPO Phone : ", "" + gCoderAddress.getPhone());
                                Log.d("DSPO Pin Code : ", "" + gCoderAddress.getPostalCode());
                                Log.d("DSPO Feature : ", "" + gCoderAddress.getFeatureName());
                                Log.d("DSPO More : ", "" + gCoderAddress.getLocality());

                                // Stores the first address line as the place name, together with
                                // the coordinates as decimal strings; for example, latitude -25.3
                                // is stored as "-25.3".
                                SharedPreferences prefs3 = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs3.edit();
                                editor.putString("localizacionNuevaAlarma", gCoderAddress.getAddressLine(0));
                                editor.putString("latNuevaAlarma", String.valueOf(location.latitude));
                                editor.putString("lonNuevaAlarma", String.valueOf(location.longitude));
                                editor.apply();

                                // The button becomes visible only here, so step six can be reached
                                // only after a location has been stored while this view was shown.
                                btnContinuar.setVisibility(View.VISIBLE);

                            } else {
                                // When a lookup fails, nothing is stored and the button stays
                                // hidden; the user can pick another suggestion.
                                Log.d("Adddress", "Address Not Found");
                            }
                        } else {
                            Log.d("Lat Lng", "Lat Lng Not Found");

                        }
                    }
                }.execute(autoCompleteTextView.getText().toString());

            }
        });

        // Only shown once a location has been chosen
        btnContinuar.setVisibility(View.GONE);

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = prefs3.edit();
                // Stores the raw progress, which equals the shown distance only while min is 0; if
                // the bar is never moved, it stores "50".
                editor.putString("distanciaNuevaAlarma", String.valueOf(seekBar.getProgress()));
                editor.apply();
//                Nos pasamos a crear una alarma 6
                NuevaAlarma6Fragment nuevaAlarma6 = new NuevaAlarma6Fragment();
                FragmentManager fragmentManager1 = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager1
                        .beginTransaction();
                // Replaces this screen with step six without adding the transaction to the back
                // stack.
                transaction.replace(R.id.content_frame, nuevaAlarma6, "findThisFragment").commit();
            }
        });

        // Missing keys read as empty strings, and the brand and model ids, kept as ints, read as
        // "0".
        categoriaNuevaAlarma = prefs3.getString("categoriaNuevaAlarma", "");
        idCategoriaNuevaAlarma = prefs3.getString("idCategoriaNuevaAlarma", "");
        nombreMarcaNuevaAlarma = prefs3.getString("nombreMarcaNuevaAlarma", "");
        idIconoMarcaNuevaAlarma = prefs3.getString("idIconoMarcaNuevaAlarma", "");
        idMarcaNuevaAlarma = String.valueOf(prefs3.getInt("idMarcaNuevaAlarma", 0));
        nombreModeloNuevaAlarma = prefs3.getString("nombreModeloNuevaAlarma", "");
        idModeloNuevaAlarma = String.valueOf(prefs3.getInt("idModeloNuevaAlarma", 0));
        colorNuevaAlarma = String.valueOf(prefs3.getString("colorNuevaAlarma", ""));

        // The warranty and state keys are the ones written by the step-four spinners, under the
        // same names.
        idGarantiaNuevaAlarma = String.valueOf(prefs3.getString("idGarantiaNuevaAlarma", ""));
        garantiaNuevaAlarma = String.valueOf(prefs3.getString("garantiaNuevaAlarma", ""));

        idEstadoNuevaAlarma = String.valueOf(prefs3.getString("idEstadoNuevaAlarma", ""));
        estadoNuevaAlarma = String.valueOf(prefs3.getString("estadoNuevaAlarma", ""));

        txtCategoria.setText("Categor\u00eda: " + categoriaNuevaAlarma);
        txtMarca.setText("Marca: " + nombreMarcaNuevaAlarma);
        txtModelo.setText("Modelo: " + nombreModeloNuevaAlarma);
        txtColor.setText("Color: " + colorNuevaAlarma);

        txtGarantia.setText("Garant\u00eda: " + garantiaNuevaAlarma);
        txtEstado.setText("Estado: " + estadoNuevaAlarma);

        Log.d("nueva alarma 5", " nueva alarma 5 " + categoriaNuevaAlarma);
        Log.d("nueva alarma 5", " nueva alarma 5 " + idCategoriaNuevaAlarma);
        Log.d("nueva alarma 5", " nueva alarma 5 " + nombreMarcaNuevaAlarma);
        Log.d("nueva alarma 5", " nueva alarma 5 " + idMarcaNuevaAlarma);
        Log.d("nueva alarma 5", " nueva alarma 5 modelo" + idModeloNuevaAlarma);
        Log.d("nueva alarma 5", " nueva alarma 5 color " + colorNuevaAlarma);

        Log.d("nueva alarma 5", " nueva alarma 5 modelo" + garantiaNuevaAlarma);
        Log.d("nueva alarma 5", " nueva alarma 5 color " + estadoNuevaAlarma);

        // Loads the brand icon by appending the stored icon id to the fixed base URL, as in step
        // four.
        Glide.with(getActivity()).load("https://admin-panel.example/administrar/application/admin/iconos/" + idIconoMarcaNuevaAlarma).into(ivMarca);


        txtDistancia = rootView.findViewById(R.id.txtDistancia);
        seekBar = rootView.findViewById(R.id.seekBar);
        // A SeekBar starts at 0, so the range is shifted by min: max becomes 1200 - 0 = 1200 and
        // the starting progress 50 - 0 = 50, which is also written to the label. setMax comes
        // first so the starting progress is never clamped to the default maximum.
        seekBar.setMax(max - min);
        seekBar.setProgress(current - min);
        txtDistancia.setText(current + "");

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int valor, boolean fromUser) {
                // Maps progress back to the shown value; for example, progress 300 gives current
                // 300 and the label "300". It runs for user drags and programmatic changes alike.
                current = min + valor;
                txtDistancia.setText(current + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        return rootView;
    }

    /**
     * Shows pDialog only if it is not already showing; hideDialog dismisses it only if it is
     * showing.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Asks Geocoder for at most one match for the typed text and returns its coordinates. It may
     * block on the network, which is why it is called from doInBackground. An empty result list
     * makes get(0) throw, and like any I/O failure that lands in the catch and yields null.
     */
    private LatLng getLatLngFromAddress(String address) {

        // Uses the application instance from AppController as the context, so the lookup does not
        // depend on the fragment still being attached.
        Geocoder geocoder = new Geocoder(AppController.getInstance());

        try {

            List<Address> addressList = geocoder.getFromLocationName(address, 1);
            if (addressList != null) {

                Address singleaddress = addressList.get(0);
                return new LatLng(singleaddress.getLatitude(), singleaddress.getLongitude());
            } else {

                return null;
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return null;
    }

    /**
     * Requests up to five addresses for the point and returns the first. An empty list or a lookup
     * failure ends in the catch or the null branch and yields null, the same way as the forward
     * lookup.
     */
    private android.location.Address getAddressFromLatLng(LatLng latLng) {

        Geocoder geocoder = new Geocoder(AppController.getInstance());

        try {

            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 5);

            if (addresses != null) {

                return addresses.get(0);

            } else {

                return null;
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onResume() {
        // Requires a MainActivity host, since any other host throws ClassCastException on the
        // cast. The title is set again on every resume.
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle("Crear alarma 5");
    }
}
