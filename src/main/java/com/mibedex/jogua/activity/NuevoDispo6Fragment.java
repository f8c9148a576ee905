/*
 * Shows a summary of the device details stored earlier in the "MisDatos" preferences and asks the
 * user for a location through place suggestions. When the user picks a suggestion, a background
 * task turns the text into coordinates and then turns those coordinates back into an address. Only
 * when both look-ups succeed does it write the address line, latitude and longitude to the same
 * preferences and reveal the hidden continue button. That button swaps this fragment for
 * NuevoDispo7Fragment in the activity's content frame, so the next step is reachable only after a
 * successful save in this view.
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.mibedex.jogua.R;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class NuevoDispo6Fragment extends Fragment {


    Spinner spinner_garantia;
    Spinner spinner_estado;

    /**
     * Local copies of the stored values, each starting empty and overwritten in onCreateView; they
     * feed the labels, the log lines and the brand icon URL.
     */
    private String categoriaNuevoDisp = "";
    private String idCategoriaNuevoDisp = "";
    private String nombreMarcaNuevoDisp = "";
    private String idMarcaNuevoDisp = "";
    /**
     * Icon file name appended to the icons folder URL when the brand image is loaded.
     */
    private String idIconoMarcaNuevoDisp = "";
    private String nombreModeloNuevoDisp = "";
    private String idModeloNuevoDisp = "";
    private String colorNuevoDisp = "";
    private String garantiaNuevoDisp = "";
    private String idGarantiaNuevoDisp = "";
    private String estadoNuevoDisp = "";
    private String idEstadoNuevoDisp = "";
    private String localidad;
    ProgressDialog pDialog;
    PlacesClient placesClient;

    private ImageView ivMarca;

    private static final String URL_PRODUCTS = "https://backend.example/android_api/ApiNuevoDispModelos.php";
    private static final String URL_PRODUCTS_BUSQUEDA = "https://backend.example/android_api/ApiNuevoDispModelosBusqueda.php?id=";

    /**
     * Preferences file that onCreateView reads and the geocoding task writes back to.
     */
    public static String MISDATOS  = "MisDatos";
    public TextView txtCategoria, txtMarca, txtModelo, txtColor, txtGarantia, txtEstado;

    private static final String TAG = "MainActivity";

    Button btnContinuar;

    public static final String TAG_ID = "id";
    public static final String TAG_NOMBRE = "nombre";
    public static final String TAG_ICONO = "icono";

    public static final String url = "https://backend.example/android_api/garantia.php";
    public static final String url_estado = "https://backend.example/android_api/estado.php";
    EditText editTextEligeModelo;

    TextView tvPlaceDetails;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public NuevoDispo6Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opting into menu callbacks makes onPrepareOptionsMenu run, and that method empties the
        // menu, so this step shows no options items.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Removes every item the host or earlier fragments added, each time the menu is prepared.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v =  inflater.inflate(R.layout.nuevo_disp_6, container, false);

        txtModelo = v.findViewById(R.id.txtModelo);
        txtCategoria = v.findViewById(R.id.txtCategoria);
        txtMarca = v.findViewById(R.id.txtMarca );
        ivMarca= v.findViewById(R.id.ivMarca);
        btnContinuar = v.findViewById(R.id.btnContinuar);
        txtColor = v.findViewById(R.id.txtColor);
        txtGarantia = v.findViewById(R.id.txtGarantia);
        txtEstado = v.findViewById(R.id.txtEstado);



        tvPlaceDetails = v.findViewById(R.id.tvPlaceDetails);

        // Starts hidden; onPostExecute below is the only place that shows it, after a location has
        // been saved.
        btnContinuar.setVisibility(View.GONE);


        btnContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final NuevoDispo7Fragment disp7Fragment = new NuevoDispo7Fragment();
                // Replaces whatever is in content_frame; because the transaction is not added to
                // the back stack, Back does not undo this swap.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, disp7Fragment, "findThisFragment").commit();

            }

        });


        SharedPreferences prefs = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);

        categoriaNuevoDisp = prefs.getString("categoriaNuevoDisp", "");
        idCategoriaNuevoDisp = prefs.getString("idCategoriaNuevoDisp", "");
        nombreMarcaNuevoDisp = prefs.getString("nombreMarcaNuevoDisp", "");
        idIconoMarcaNuevoDisp = prefs.getString("idIconoMarcaNuevoDisp", "");
        // Brand and model ids are stored as ints, so a missing key defaults to 0 and becomes the
        // string "0", not an empty string.
        idMarcaNuevoDisp = String.valueOf(prefs.getInt("idMarcaNuevoDisp", 0));
        nombreModeloNuevoDisp = prefs.getString("nombreModeloNuevoDisp", "");
        idModeloNuevoDisp = String.valueOf(prefs.getInt("idModeloNuevoDisp", 0));
        // String keys default to "", so a missing value leaves its label as only the prefix, for
        // example "Color: ".
        colorNuevoDisp = String.valueOf(prefs.getString("colorNuevoDisp", ""));
        idGarantiaNuevoDisp = String.valueOf(prefs.getString("idGarantiaNuevoDisp", ""));
        garantiaNuevoDisp = String.valueOf(prefs.getString("garantiaNuevoDisp", ""));
        idEstadoNuevoDisp = String.valueOf(prefs.getString("idEstadoNuevoDisp", ""));
        estadoNuevoDisp = String.valueOf(prefs.getString("estadoNuevoDisp", ""));

        txtCategoria.setText("Categoría: " + categoriaNuevoDisp);
        txtMarca.setText("Marca: " + nombreMarcaNuevoDisp);
        txtModelo.setText("Modelo: " + nombreModeloNuevoDisp);
        txtColor.setText("Color: " + colorNuevoDisp);
        txtGarantia.setText("Garantía: " + garantiaNuevoDisp);
        txtEstado.setText("Estado: " + estadoNuevoDisp);

        Log.d("nuevo disp 2", " nuevo disp 2 " + categoriaNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 2 " + idCategoriaNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 2 " + nombreMarcaNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 2 " + idMarcaNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 2 modelo" + idModeloNuevoDisp);
        Log.d("nuevo disp 2", " nuevo disp 2 color " + colorNuevoDisp);



        // If no icon name was stored, the URL ends at the folder path and Glide is asked to load
        // that.
        Glide.with(getActivity())
                .load("https://admin.example/administrar/application/admin/iconos/"+ idIconoMarcaNuevoDisp)
                .into(ivMarca);

        // Address search field with place suggestions
        final AutoCompleteTextView autoCompleteTextView = v.findViewById(R.id.autocomplete);

        // Suggestions come from PlaceAutoSuggestAdapter. Selecting one starts geocoding in the
        // background.
        autoCompleteTextView.setAdapter(new PlaceAutoSuggestAdapter(getActivity(), android.R.layout.simple_list_item_1));
        // The handler ignores the clicked position and reads the text the field holds after the
        // selection.
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.d("Address : ",autoCompleteTextView.getText().toString());
                // Copied into a final local so the anonymous task can use it after this callback
                // returns.
                final String lugar = autoCompleteTextView.getText().toString();
                // The Geocoder waits on the network, so both look-ups run off the main thread, and
                // the button is shown back on it.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        // Two-step chain: the place text is forward-geocoded to a LatLng, and that
                        // LatLng is reverse-geocoded to an Address; a null at either step skips
                        // the save and ends in false.
                        LatLng latLng = getLatLngFromAddress(lugar);
                        if(latLng!=null){
                            Log.d("DSPO Lat Lng : "," "+latLng.latitude+" "+latLng.longitude);
                            Address address = getAddressFromLatLng(latLng);
                            if(address!=null){
                                Log.d("DSPO Address : ",""+address.toString());
                                Log.d("DSPO Address Line : ",""+address.getAddressLine(0));
                                Log.d("DSPO Phone : ",""+address.getPhone());
                                Log.d("DSPO Pin Code : ",""+address.getPostalCode());
                                Log.d("DSPO Feature : ",""+address.getFeatureName());
                                Log.d("DSPO More : ",""+address.getLocality());
                                // Written through the application-wide AppController instance
                                // rather than the fragment's activity, from the background thread.
                                SharedPreferences.Editor editor = AppController.getInstance().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE).edit();
                                // The next steps can read these three keys; the coordinates are
                                // stored as decimal strings, for example "40.4168" and "-3.7038".
                                editor.putString("localizacionNuevoDisp", address.getAddressLine(0));
                                editor.putString("latNuevoDisp", String.valueOf(latLng.latitude));
                                editor.putString("lonNuevoDisp", String.valueOf(latLng.longitude));
                                // apply updates the in-memory preferences at once and writes to
                                // disk asynchronously.
                                editor.apply();
                                // True means all three location keys were written.
                                return true;
                            } else {
                                Log.d("Adddress","Address Not Found");
                            }
                        } else {
                            Log.d("Lat Lng","Lat Lng Not Found");
                        }
                        // False leaves the button untouched, so if an earlier pick already
                        // revealed it, it stays visible even though this pick failed.
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean guardada) {
                        // Runs on the main thread, where view changes are allowed; doInBackground
                        // always returns a non-null Boolean, so unboxing here is sound.
                        if (guardada) btnContinuar.setVisibility(View.VISIBLE);
                    }
                }.execute();
            }
        });


        return v;
    }





    /**
     * Asks the Geocoder for at most one match. If nothing matches, the list is empty and get(0)
     * throws; the catch turns that, or any I/O error, into a null return. The caller treats null
     * as "not found".
     */
    private LatLng getLatLngFromAddress(String address){

        Geocoder geocoder = new Geocoder(getActivity());
        List<Address> addressList ;

        try {
            addressList = geocoder.getFromLocationName(address, 1);
            if(addressList != null) {
                // Only the first match's coordinates are used; the rest of its fields are dropped.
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
     *
     * Get Address From LatLng using Geocoder
     */
    private android.location.Address getAddressFromLatLng(LatLng latLng){

        // Built from the activity on each call; called only from the background task above.
        Geocoder geocoder = new Geocoder(getActivity());
        List<android.location.Address> addressList ;
        try {
            // Requests up to five candidate addresses but returns only the first. An empty result
            // reaches the catch through get(0) and yields null, just as a Geocoder failure does.
            addressList = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 5);
            if(addressList != null) {
                return addressList.get(0);
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onResume() {

        // Resets the toolbar title every time the fragment becomes visible; the cast requires the
        // host activity to be a MainActivity and otherwise throws ClassCastException.
        super.onResume();

        ((MainActivity) getActivity()).setActionBarTitle("Publicar anuncio 6");

    }





}
