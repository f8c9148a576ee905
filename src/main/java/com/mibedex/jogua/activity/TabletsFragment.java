/*
 * Shows a two-column grid of tablet listings loaded from a web backend, plus a horizontal strip of
 * brands, four sort labels, two search fields and two publish buttons that first check a stored
 * login flag. onCreateView wires all views, requests the brands through Volley, then runs one of
 * three loaders: all listings, a text search, or one brand. Each loader clears the list, fetches a
 * JSON array on an AsyncTask with OkHttp, and builds Dispositivo rows with a distance in
 * kilometres from the stored position. Back on the main thread it replaces the rows in
 * dispositivos and refreshes the grid. The "MisDatos" preferences carry the login flag, sort
 * choice, position and brand between this screen and others.
 */
package com.mibedex.jogua.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mibedex.jogua.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so a pull on the swipe layout calls onRefresh, which reloads the
 * full, unfiltered list.
 */
public class TabletsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    //the URL having the json data
    private static final String URL_PRODUCTS = "https://backend.example/android_api/Api.php";
    /**
     * Name of the SharedPreferences file read here for the keys LOGEADO, tipo_orden,
     * latitud_actual, longitud_actual, nombreMarca and idMarca; the same name must be used
     * wherever those keys are written.
     */
    public static String MISDATOS = "MisDatos";



    //an array of marcas
    List<Marca> marcaList;
    /**
     * Horizontal list of brands; its adapter is set only once the brand request in loadProducts
     * answers.
     */
    RecyclerView  recyclerView;
    /**
     * Rows shown in the grid. Every loader, sort label and search watcher clears, refills or
     * reorders this one list and then notifies adapter1, so it must exist before any of them runs.
     */
    public List<Dispositivo> dispositivos;
    /**
     * Pull-to-refresh container; its spinner is turned on when a load starts and off in that
     * load's onPostExecute.
     */
    SwipeRefreshLayout mSwipeRefreshLayout;
    private GridLayoutManager gridLayout;
    /**
     * Adapter of the two-column grid, built over dispositivos in onCreateView.
     */
    private DispositivoAdapter adapter1;
    RecyclerView recyclerView1;
    // BOTONES DE ORDENAR
    private TextView txtBarato;
    private TextView txtCaro;
    private TextView txtReciente;
    private TextView txtCercano;
    /**
     * Sort choice read from preferences: "0" for none, or "barato", "caro", "reciente" or
     * "cercano" as written by the sort labels.
     */
    private String tipo_orden;
    /**
     * Back stack name used when a publish button sends a user who is not logged in to the login
     * screen.
     */
    private static final String BACK_STACK_ROOT_TAG = "detalle_disp";
    /**
     * Stored position as text, "0.0" when none was saved; the loaders parse it again for each row
     * to measure distance.
     */
    private String longitud_actual;
    private String latitud_actual;
    /**
     * Parsed forms of the stored position, rewritten by each loader for every row it reads.
     */
    private Double latitud_actual_double;
    private Double longitud_actual_double;
    private String longitud_dispositivo;
    private String latitud_dispositivo;
    private Double longitud_dispositivo_double;
    private Double latitud_dispositivo_double;
    /**
     * Selected brand name, "0" meaning no brand; read in onCreateView and onResume.
     */
    private String nombreMarca;
    /**
     * Selected brand id, 0 when none; getDispositivosFromDBconMarca puts this field, not its id
     * argument, into the request.
     */
    private Integer idMarca;
    private String cadenaN;
    private String cadenaC;
    private Button botonbuscar;
    /**
     * Search fields looked up in the activity's view, not this fragment's layout, so they outlive
     * this view and need their watchers removed in onDestroyView.
     */
    EditText cadenaNf;
    EditText cadenaCf;
    /**
     * References to the watchers added in onCreateView, kept so the same instances can be removed
     * later.
     */
    private TextWatcher watcherN, watcherC;

    private static final String TAG = "MainActivity";
    private SearchView.OnQueryTextListener queryTextListener;
    private SearchView searchView = null;


    public TabletsFragment() {
    }


    @Override
    public void onViewCreated(View view, Bundle saveInstaceState){
        super.onViewCreated(view ,saveInstaceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Asks the host to call onCreateOptionsMenu; that method only calls super and adds no
        // items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){
        super.onCreateOptionsMenu(menu, menuInflater);
    }


    /**
     * Builds the screen in a fixed order: brand strip and brand request, sort labels, publish
     * buttons, stored sort and position, refresh spinner, search watchers, then the grid and its
     * adapter, and last the first load chosen by the stored brand.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The third argument false leaves attaching the view to the container to the fragment
        // manager.
        View rootView = inflater.inflate(R.layout.home, container, false);

        // MARCAS RV
        //getting the recyclerview from xml
        recyclerView = rootView.findViewById(R.id.recyclerMarcas);
        // setHasFixedSize lets the strip skip re-measuring itself when its items change.
        recyclerView.setHasFixedSize(true);
        // Brands scroll sideways in one row; false keeps the normal left-to-right order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        //initializing the marca list
        marcaList = new ArrayList<>();

        // BOTONES DE ORDEN
        txtBarato = rootView.findViewById(R.id.txtBarato);
        txtCaro = rootView.findViewById(R.id.txtCaro);
        txtReciente = rootView.findViewById(R.id.txtReciente);
        txtCercano = rootView.findViewById(R.id.txtCercano);

        // Sort labels start grey; a click turns the chosen one red and the others grey.
        txtBarato.setTextColor(Color.GRAY);
        txtCaro.setTextColor(Color.GRAY);
        txtReciente.setTextColor(Color.GRAY);
        txtBarato.setTextColor(Color.GRAY);

        // FAB BOTON DE PUBLICAR
        FloatingActionButton fab = rootView.findViewById(R.id.fab);
        // Publishing needs a login. Without one, a toast is shown and the login screen replaces
        // the content; with one, the form for a new listing opens. Both go on the back stack, so
        // Back returns here.
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SharedPreferences MisLogeado = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
                // The flag defaults to "NO", so a device that never stored LOGEADO counts as
                // logged out; any other value counts as logged in.
                String hemosLogeado = MisLogeado.getString("LOGEADO", "NO");
                if (hemosLogeado.equals("NO")) {
                    // SI NO ESTÁ LOGEADO ABRE EL FRAGMENT NOLOGEADO PARA LOGEARSE
                    Toast.makeText(getActivity(), "USUARIO NO HA INICIADO SESION", Toast.LENGTH_LONG).show();
                    Fragment newFragment = new NoLogeadoFragment();
                    // The login screen is pushed under BACK_STACK_ROOT_TAG; the publish form below
                    // goes on the back stack with no name.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .addToBackStack(BACK_STACK_ROOT_TAG)
                            .replace(R.id.content_frame, newFragment).commit();
                } else {
                    // SI ESTÁ LOGEADO PUEDE PUBLICAR, ASÍ QUE SE ABRE EL FRAGMENT
                    Fragment newFragment = new NuevoDispo1Fragment();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, newFragment, "findThisFragment")
                            .addToBackStack(null)
                            .commit();
                }
            }
        });



        // FAB BOTON DE PUBLICAR ALARMA
        FloatingActionButton fab1 = rootView.findViewById(R.id.fab1);
        // Same login check as the first button, but a logged-in user is sent to the alarm form
        // instead of the new-listing form.
        fab1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                SharedPreferences MisLogeado = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
                String hemosLogeado = MisLogeado.getString("LOGEADO", "NO");
                if(hemosLogeado.equals("NO")){
                    // SI NO ESTÁ LOGEADO ABRE EL FRAGMENT NOLOGEADO PARA LOGEARSE
                    Toast.makeText(getActivity(),"USUARIO NO HA INICIADO SESION",Toast.LENGTH_LONG).show();
                    Fragment newFragment = new NoLogeadoFragment();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .addToBackStack(BACK_STACK_ROOT_TAG)
                            .replace(R.id.content_frame, newFragment).commit();
                } else {
                    // SI ESTÁ LOGEADO PUEDE PUBLICAR, ASÍ QUE SE ABRE EL FRAGMENT
                    Fragment newFragment = new NuevaAlarma1Fragment();
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, newFragment, "findThisFragment")
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

        // LEER LAS PREFERENCIAS DE ORDEN Y POSICION ACTUAL
        SharedPreferences MisOpciones = getActivity().getSharedPreferences(MISDATOS,Context.MODE_PRIVATE);
        // One editor, made here, is captured by all four sort labels and by the reset further
        // down; each apply writes the edits made since the last apply.
        SharedPreferences.Editor MisOpcionesEdit = MisOpciones.edit();

        // Read before the reset to "0" below, so this reading still holds the choice saved during
        // the previous view.
        tipo_orden = MisOpciones.getString("tipo_orden","0");
        latitud_actual = MisOpciones.getString("latitud_actual","0.0");
        longitud_actual = MisOpciones.getString("longitud_actual","0.0");
        // Double.parseDouble needs the stored text to be a number; both defaults are "0.0", which
        // gives 0.0.
        latitud_actual_double = Double.parseDouble(latitud_actual);
        longitud_actual_double = Double.parseDouble(longitud_actual);

        // A position of exactly "0.0" in either coordinate counts as no position, and the
        // "nearest" label is hidden, since distances would then be measured from latitude 0,
        // longitude 0.
        if (latitud_actual.equals("0.0")) {
            txtCercano.setVisibility(View.GONE);
        }
        if (longitud_actual.equals("0.0")) {
            txtCercano.setVisibility(View.GONE);
        }

        Log.d("posicion actual", "posicion latitud actual " + latitud_actual);
        Log.d("posicion actual","posicion longitud actual "+longitud_actual);

        // Cheapest first: sorts the loaded rows in place by ascending price, redraws the grid and
        // stores "barato". Only rows already loaded are reordered; the next load arrives in server
        // order.
        txtBarato.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Perform action on click
                txtBarato.setTextColor(Color.RED);
                txtCaro.setTextColor(Color.GRAY);
                txtReciente.setTextColor(Color.GRAY);
                txtCercano.setTextColor(Color.GRAY);
                // Collections.sort is stable, so rows with equal prices keep the order they had
                // before the click.
                Collections.sort(dispositivos, new Comparator<Dispositivo>() {
                    @Override
                    public int compare(Dispositivo lhs, Dispositivo rhs)
                    {
                        // Ascending order: prices 120, 80 and 300 become 80, 120, 300.
                        return lhs.getprecio_dispositivo().compareTo(rhs.getprecio_dispositivo());
                    }
                });
                adapter1.notifyDataSetChanged();
                // Saves the choice so tipo_orden holds it until the next view creation resets it.
                MisOpcionesEdit.putString("tipo_orden","barato");
                MisOpcionesEdit.apply();
            }
        });

        // Most expensive first: same steps as the cheapest label with the two operands of the
        // comparison swapped.
        txtCaro.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Perform action on click
                txtBarato.setTextColor(Color.GRAY);
                txtCaro.setTextColor(Color.RED);
                txtReciente.setTextColor(Color.GRAY);
                txtCercano.setTextColor(Color.GRAY);
                Collections.sort(dispositivos, new Comparator<Dispositivo>() {
                    @Override
                    public int compare(Dispositivo lhs, Dispositivo rhs)
                    {
                        // Swapping lhs and rhs reverses the order: prices 120, 80 and 300 become
                        // 300, 120, 80.
                        return rhs.getprecio_dispositivo().compareTo(lhs.getprecio_dispositivo());
                    }
                });
                adapter1.notifyDataSetChanged();
                MisOpcionesEdit.putString("tipo_orden","caro");
                MisOpcionesEdit.apply();
            }
        });

        // Most recent first: sorts by date from greatest to smallest and stores "reciente". Here
        // the put comes before the sort and the apply after it; the same editor writes it either
        // way.
        txtReciente.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Perform action on click
                txtBarato.setTextColor(Color.GRAY);
                txtCaro.setTextColor(Color.GRAY);
                txtReciente.setTextColor(Color.RED);
                txtCercano.setTextColor(Color.GRAY);
                MisOpcionesEdit.putString("tipo_orden","reciente");
                Collections.sort(dispositivos, new Comparator<Dispositivo>() {
                    @Override
                    public int compare(Dispositivo lhs, Dispositivo rhs)
                    {
                        // Reverse of the natural order of the date values, so the greatest date is
                        // listed first.
                        return rhs.getfecha_dispositivo().compareTo(lhs.getfecha_dispositivo());
                    }
                });
                adapter1.notifyDataSetChanged();
                MisOpcionesEdit.apply();
            }
        });

        // Nearest first: sorts by the distance each row got at load time and stores "cercano". The
        // label is hidden when no position was stored.
        txtCercano.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Perform action on click
                txtBarato.setTextColor(Color.GRAY);
                txtCaro.setTextColor(Color.GRAY);
                txtReciente.setTextColor(Color.GRAY);
                txtCercano.setTextColor(Color.RED);
                MisOpcionesEdit.putString("tipo_orden","cercano");
                Collections.sort(dispositivos, new Comparator<Dispositivo>() {
                    @Override
                    public int compare(Dispositivo lhs, Dispositivo rhs)
                    {
                        // Ascending distance in km: 4.2, 0.8 and 12.0 become 0.8, 4.2, 12.0.
                        return lhs.getdist().compareTo(rhs.getdist());
                    }
                });
                adapter1.notifyDataSetChanged();
                MisOpcionesEdit.apply();
            }
        });

        // Resets the stored sort to "0" every time the view is built. It runs after the value was
        // read above, so that read still saw the previous choice, but the choice does not
        // carry over to the next view creation.
        MisOpcionesEdit.putString("tipo_orden","0");
        MisOpcionesEdit.apply();

        // Starts the brand request; Volley calls back on the main thread, where the brand strip
        // gets its adapter.
        loadProducts();

        // Swipe refresh is wired after the first request has started; the first grid load itself
        // is started at the end of this method.
        mSwipeRefreshLayout=rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
        // Posting delays setRefreshing(true) until the layout has been attached, so the spinner is
        // shown for the first load.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });

        // cadenaNf and cadenaCf come from the activity's layout. The watchers touch dispositivos
        // and adapter1, which are created below; they run only when the text later changes.
        cadenaNf= getActivity().findViewById(R.id.cadenaNtxt);
        // Search in the first field. Each edit calls beforeTextChanged, onTextChanged and
        // afterTextChanged in turn, so a new load started in onTextChanged is followed at once by
        // afterTextChanged emptying the list; the load's onPostExecute later fills it.
        cadenaNf.addTextChangedListener(watcherN = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence editable, int start, int before, int count)   {
                Log.d( "SEARCH string", "pulsado search ANTES DE ESCRIBIR CADENA N " +editable );
            }

            public void onTextChanged(CharSequence editable, int start, int before, int count)   {
                Log.d( "SEARCH string", "pulsado search ESCRIBIENDO CADENA N " +editable );
                // Searching needs more than three characters: "ipad" (4) starts a search, while
                // "ipa" (3) leaves the grid empty after afterTextChanged clears it. Clearing the
                // field to 0 characters reloads all listings.
                if (editable.length()>3) {
                    dispositivos.clear();
                    getDispositivosBusquedaFromDB (0,editable.toString());
                }
                if (editable.length()==0) {
                    dispositivos.clear();
                    getDispositivosFromDB (0);
                }
                Log.d( "SEARCH string", "pulsado search submit N FFF CHANGE " +editable.toString() );

            }

            // Runs after every edit of any length, leaving the grid empty until a started load
            // finishes.
            public void afterTextChanged(Editable editable) {
                dispositivos.clear();
                adapter1.notifyDataSetChanged();
                Log.d( "SEARCH string", "pulsado search submit N FFF " +editable );
                Log.d( "SEARCH string", "pulsado search ENVIADA CADENA N " +editable );

            }
        });

        cadenaCf= getActivity().findViewById(R.id.cadenaCtxt);
        // Second search field: same steps as the first, with a lower threshold and the same search
        // request.
        cadenaCf.addTextChangedListener(watcherC = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence editable, int start, int before, int count)   {
                Log.d( "SEARCH string", "pulsado search ANTES DE ESCRIBIR CADENA C " +editable );
            }

            public void onTextChanged(CharSequence editable, int start, int before, int count)   {
                Log.d( "SEARCH string", "pulsado search ESCRIBIENDO CADENA C " +editable );
                Log.d( "SEARCH string", "pulsado search submit N FFF CHANGE " +editable.toString() );
                // Here more than two characters are enough: "tab" (3) starts a search, "ta" (2)
                // shows an empty grid.
                if (editable.length()>2) {
                    dispositivos.clear();
                    getDispositivosBusquedaFromDB (0,editable.toString());
                }
                if (editable.length()==0) {
                    dispositivos.clear();
                    getDispositivosFromDB (0);
                }
            }

            // Empties the grid after each edit, as in the first field.
            public void afterTextChanged(Editable editable) {
                dispositivos.clear();
                adapter1.notifyDataSetChanged();
                Log.d( "SEARCH string", "pulsado search submit CCC FFF " +editable );
                Log.d( "SEARCH string", "pulsado search ENVIADA CADENA C " +editable );

            }
        });

        // LISTA DE DISPOSITIVOS EN REJILLA DE DOS COLUMNAS
        recyclerView1 = rootView.findViewById(R.id.recyclerView1);
        // The grid's list and adapter are created only here, after the watchers; the loads below
        // are the first calls that use them.
        dispositivos = new ArrayList<>();
        // Two columns per row.
        gridLayout = new GridLayoutManager(getActivity(), 2);
        recyclerView1.setLayoutManager(gridLayout);
        // The sort labels, watchers and loaders reach the grid only through this adapter and the
        // dispositivos list.
        adapter1 = new DispositivoAdapter(getActivity(), dispositivos);
        dispositivos.clear();
        recyclerView1.setAdapter(adapter1);


        // A brand picked on another screen is stored under nombreMarca and idMarca; "0" and 0 mean
        // no brand.
        SharedPreferences MisDatosMarca = getActivity().getSharedPreferences(MISDATOS,Context.MODE_PRIVATE);
        SharedPreferences.Editor MisDatosMarcaEdit = MisDatosMarca.edit();
        nombreMarca= MisDatosMarca.getString("nombreMarca","0");
        idMarca= MisDatosMarca.getInt("idMarca",0);
        // No brand stored: load all listings; with a brand, load only that brand, whose loader
        // then resets the stored brand.
        if (nombreMarca.equals("0")) {
            getDispositivosFromDB(0);
            Log.d("SEARCH string", "SELECCIONADA MARCA " + nombreMarca+" "+idMarca);
        } else {
            getDispositivosFromDBconMarca(idMarca, nombreMarca);
            Log.d("SEARCH string", "SELECCIONADA MARCA " + nombreMarca+" "+idMarca);
        }


        return rootView;


    }


    /**
     * Loads listings that match the search text. The grid is emptied at once, the request runs on
     * an AsyncTask, and the rows replace the list only in onPostExecute. The id argument is passed
     * to execute, and doInBackground does not read it.
     */
    private void getDispositivosBusquedaFromDB(int id, final String busqueda) {

        Log.d("HOLA ADDRESSES", "DIRECCION LEIDA ESTOY BUSCANDO: "+busqueda);
        // Empties the grid right away so stale rows are not shown while the request runs.
        dispositivos.clear();
        adapter1.notifyDataSetChanged();
        // The answer is gathered apart and replaces the rows on the main thread, so answers of
        // loads queued one after another do not pile up.
        final List<Dispositivo> encontrados = new ArrayList<>();
        // Shows the spinner; onPostExecute turns it off even when the request or parsing failed.
        mSwipeRefreshLayout.setRefreshing(true);
        Log.d("estoy en directorio= ",busqueda);
        Log.d("Texto buscado= ",busqueda);

        // doInBackground runs off the main thread and only fills encontrados; the list and views
        // are changed only in onPostExecute on the main thread.
        new AsyncTask<Integer, Void, Void>(){

            @Override
            protected Void doInBackground(Integer... addressesIds) {

                String url;
                // Uri.encode percent-encodes the search text so spaces and symbols keep the query
                // valid: "galaxy tab" is sent as "galaxy%20tab".
                url = "https://backend.example/android_api/dispositivos_todos_busca_tablets.php?id="+Uri.encode(busqueda);
                Request request = new Request.Builder()
                        .url(url)
                        .build();

                try {

                    // execute() blocks this worker thread until the server answers or the call
                    // fails with an IOException.
                    Response response = new OkHttpClient()
                            .newCall(request)
                            .execute();

                    Log.d("Texto buscado="+"estoy ",busqueda);
                    // Reads the whole body as text and expects a JSON array of listing objects;
                    // any other shape raises JSONException.
                    JSONArray dispositivos1 = new JSONArray(response.body().string());

                    for (int i = 0; i < dispositivos1.length(); i++) {

                        Log.d("Texto buscado loop= ",busqueda);
                        JSONObject dispositivo1 = dispositivos1.getJSONObject(i);


                        // Position is read again for each row, so a position saved while the loop
                        // runs is used for the rows that follow.
                        SharedPreferences MisDatos = AppController.getInstance().getSharedPreferences(MISDATOS,Context.MODE_PRIVATE);
                        SharedPreferences.Editor MisDatosEdit = MisDatos.edit();
                        tipo_orden = MisDatos.getString("tipo_orden","0");
                        latitud_actual = MisDatos.getString("latitud_actual","0.0");
                        longitud_actual = MisDatos.getString("longitud_actual","0.0");

                        latitud_dispositivo = dispositivo1.getString("lat");
                        longitud_dispositivo = dispositivo1.getString("lon");

                        // Parses the stored position and the row's "lat" and "lon" text; each must
                        // be numeric text.
                        latitud_actual_double = Double.parseDouble(latitud_actual);
                        longitud_actual_double = Double.parseDouble(longitud_actual);
                        latitud_dispositivo_double = Double.parseDouble(latitud_dispositivo);
                        longitud_dispositivo_double = Double.parseDouble(longitud_dispositivo);

                        // Distance from the stored position to the listing: Location.distanceTo
                        // gives metres, and dividing by 1000 gives kilometres, so 2500 m becomes
                        // 2.5. With no stored position it is measured from latitude 0, longitude
                        // 0.
                        LatLng a = new LatLng(latitud_actual_double, longitud_actual_double);
                        LatLng b = new LatLng(latitud_dispositivo_double, longitud_dispositivo_double);

                        Location locationA = new Location("point A");

                        locationA.setLatitude(a.latitude);
                        locationA.setLongitude(a.longitude);

                        Location locationB = new Location("point B");

                        locationB.setLatitude(b.latitude);
                        locationB.setLongitude(b.longitude);

                        // distancia en kilometros
                        double distance = locationA.distanceTo(locationB)/1000;

                        Log.d("HOLA ADDRESSES","DIRECCION LEIDA BUSQUEDA: "+i);

                        // Each row maps the JSON fields in this fixed order onto the Dispositivo
                        // constructor, plus the computed distance; a missing key raises
                        // JSONException and ends the loop.
                        Dispositivo dispositivo = new Dispositivo(
                                dispositivo1.getInt("id_dispositivo"),
                                dispositivo1.getString("usuario_dispositivo"),
                                dispositivo1.getString("fecha_dispositivo"),
                                dispositivo1.getDouble("precio_dispositivo"),
                                dispositivo1.getString("garantia"),
                                dispositivo1.getString("estado"),
                                dispositivo1.getString("estado_publicacion"),
                                dispositivo1.getString("localizacion"),
                                dispositivo1.getString("comentarios"),
                                dispositivo1.getString("modelo_dispositivo"),
                                dispositivo1.getString("foto_dispositivo"),
                                dispositivo1.getString("foto2"),
                                dispositivo1.getString("foto3"),
                                dispositivo1.getString("foto4"),
                                dispositivo1.getString("foto5"),
                                dispositivo1.getString("hora_dispositivo"),
                                dispositivo1.getString("modelo_del_dispositivo"),
                                dispositivo1.getString("logo_marca"),
                                dispositivo1.getString("id"),

                                dispositivo1.getString("lat"),
                                dispositivo1.getString("lon"),

                                distance
                        );
                        // Rows go to the local list, never straight to dispositivos, off the main
                        // thread.
                        encontrados.add(dispositivo);

                    }

                } catch (IOException e) {
                    // On a network or parsing failure the error is only printed; rows parsed
                    // before it stay in encontrados and are still shown.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The result is passed through encontrados, not through the return value.
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Replaces the rows in place with this load's result, so an empty result leaves an
                // empty grid.
                dispositivos.clear();
                dispositivos.addAll(encontrados);
                // Swapping to the same adapter with removeAndRecycleExistingViews true recycles
                // the existing row views and binds every row again.
                recyclerView1.swapAdapter(adapter1,true);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }.execute(id);
    }



    /**
     * Loads all listings with the same steps as the search loader, using a fixed request for id 0;
     * it is the default load, the reload when a search field is cleared, and the pull-to-refresh
     * action.
     */
    private void getDispositivosFromDB(int id) {
        Log.d("HOLA ADDRESSES", "DIRECCION LEIDA SIN BUSCAR: ");
        dispositivos.clear();
        adapter1.notifyDataSetChanged();
        final List<Dispositivo> encontrados = new ArrayList<>();
        mSwipeRefreshLayout.setRefreshing(true);

        new AsyncTask<Integer, Void, Void>(){

            @Override
            protected Void doInBackground(Integer... addressesIds) {

                String url;
                // The id argument is not put into this request; it is always sent with id=0.
                url = "https://backend.example/android_api/dispositivos_todos_tablets.php?id=0";

                Request request = new Request.Builder()
                        .url(url)
                        .build();

                try {

                    Response response = new OkHttpClient()
                            .newCall(request)
                            .execute();

                    // Expects a JSON array, parsed one object at a time into encontrados.
                    JSONArray dispositivos1 = new JSONArray(response.body().string());

                    for (int i = 0; i < dispositivos1.length(); i++) {

                        JSONObject dispositivo1 = dispositivos1.getJSONObject(i);

                        Log.d("HOLA ADDRESSES","DIRECCION LEIDA busqueda: "+i);
                        Log.d("DISPOSITIVOS","DISPOSITIVO: "+dispositivo1);

                        // Stored position is read again for each row, as in the search loader.
                        SharedPreferences MisDatos = AppController.getInstance().getSharedPreferences(MISDATOS,Context.MODE_PRIVATE);
                        SharedPreferences.Editor MisDatosEdit = MisDatos.edit();
                        tipo_orden = MisDatos.getString("tipo_orden","0");
                        latitud_actual = MisDatos.getString("latitud_actual","0.0");
                        longitud_actual = MisDatos.getString("longitud_actual","0.0");

                        latitud_dispositivo=dispositivo1.getString("lat");
                        longitud_dispositivo=dispositivo1.getString("lon");

                        latitud_actual_double = Double.parseDouble(latitud_actual);
                        longitud_actual_double = Double.parseDouble(longitud_actual);

                        latitud_dispositivo_double = Double.parseDouble(latitud_dispositivo);
                        longitud_dispositivo_double = Double.parseDouble(longitud_dispositivo);

                        LatLng a = new LatLng(latitud_actual_double, longitud_actual_double);
                        LatLng b = new LatLng(latitud_dispositivo_double, longitud_dispositivo_double);

                        Location locationA = new Location("point A");

                        locationA.setLatitude(a.latitude);
                        locationA.setLongitude(a.longitude);

                        Location locationB = new Location("point B");

                        locationB.setLatitude(b.latitude);
                        locationB.setLongitude(b.longitude);

                        // distancia en kilometros
                        double distance = locationA.distanceTo(locationB)/1000;

                        // Same field mapping as the search loader, so a change to the JSON keys or
                        // to the Dispositivo constructor must be made in all three loaders.
                        Dispositivo dispositivo;
                        dispositivo = new Dispositivo(
                                dispositivo1.getInt("id_dispositivo"),
                                dispositivo1.getString("usuario_dispositivo"),
                                dispositivo1.getString("fecha_dispositivo"),
                                dispositivo1.getDouble("precio_dispositivo"),
                                dispositivo1.getString("garantia"),
                                dispositivo1.getString("estado"),
                                dispositivo1.getString("estado_publicacion"),
                                dispositivo1.getString("localizacion"),
                                dispositivo1.getString("comentarios"),
                                dispositivo1.getString("modelo_dispositivo"),
                                dispositivo1.getString("foto_dispositivo"),
                                dispositivo1.getString("foto2"),
                                dispositivo1.getString("foto3"),
                                dispositivo1.getString("foto4"),
                                dispositivo1.getString("foto5"),
                                dispositivo1.getString("hora_dispositivo"),
                                dispositivo1.getString("modelo_del_dispositivo"),
                                dispositivo1.getString("logo_marca"),
                                dispositivo1.getString("id"),

                                dispositivo1.getString("lat"),
                                dispositivo1.getString("lon"),

                                distance
                        );
                        // Collected apart and copied into dispositivos in onPostExecute on the
                        // main thread.
                        encontrados.add(dispositivo);

                    }

                } catch (IOException e) {
                    // Failures are only printed; onPostExecute still runs and shows what was
                    // parsed.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Replaces the previous rows; a stored sort is not reapplied, so rows keep the
                // server's order.
                dispositivos.clear();
                dispositivos.addAll(encontrados);

                // A full notify, since the whole list may have changed.
                adapter1.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);

            }
        }.execute(id);
    }


    /**
     * Loads the listings of one brand and then clears the stored brand, so the filter applies to
     * one load only. The nombreMarca argument shadows the field and is used only for logging.
     */
    private void getDispositivosFromDBconMarca(int id, String nombreMarca) {
        Log.d("HOLA ADDRESSES", "DIRECCION LEIDA SIN BUSCAR: ");
        Log.d("SEARCH string", "SELECCIONADA MARCA estoy en conMarca"+nombreMarca+" "+idMarca);
        dispositivos.clear();
        adapter1.notifyDataSetChanged();
        final List<Dispositivo> encontrados = new ArrayList<>();
        mSwipeRefreshLayout.setRefreshing(true);

        new AsyncTask<Integer, Void, Void>(){

            @Override
            protected Void doInBackground(Integer... addressesIds) {

                String url;
                // The URL takes the idMarca field, read from preferences just before this call;
                // with idMarca 7 the query ends in id=7.
                url = "https://backend.example/android_api/dispositivos_todos_tablets.php?id="+String.valueOf(idMarca);

                Request request = new Request.Builder()
                        .url(url)
                        .build();

                try {

                    Response response = new OkHttpClient()
                            .newCall(request)
                            .execute();

                    // Same response format and per-row parsing as the other two loaders.
                    JSONArray dispositivos1 = new JSONArray(response.body().string());

                    for (int i = 0; i < dispositivos1.length(); i++) {

                        JSONObject dispositivo1 = dispositivos1.getJSONObject(i);

                        Log.d("HOLA ADDRESSES","DIRECCION LEIDA busqueda: "+i);
                        Log.d("DISPOSITIVOS","DISPOSITIVO: "+dispositivo1);

                        SharedPreferences MisDatos = AppController.getInstance().getSharedPreferences(MISDATOS,Context.MODE_PRIVATE);
                        SharedPreferences.Editor MisDatosEdit = MisDatos.edit();
                        // Position is read again for each row, so distances use the latest stored
                        // position.
                        tipo_orden = MisDatos.getString("tipo_orden","0");
                        latitud_actual = MisDatos.getString("latitud_actual","0.0");
                        longitud_actual = MisDatos.getString("longitud_actual","0.0");

                        latitud_dispositivo=dispositivo1.getString("lat");
                        longitud_dispositivo=dispositivo1.getString("lon");

                        latitud_actual_double = Double.parseDouble(latitud_actual);
                        longitud_actual_double = Double.parseDouble(longitud_actual);

                        latitud_dispositivo_double = Double.parseDouble(latitud_dispositivo);
                        longitud_dispositivo_double = Double.parseDouble(longitud_dispositivo);

                        LatLng a = new LatLng(latitud_actual_double, longitud_actual_double);
                        LatLng b = new LatLng(latitud_dispositivo_double, longitud_dispositivo_double);

                        Location locationA = new Location("point A");

                        locationA.setLatitude(a.latitude);
                        locationA.setLongitude(a.longitude);

                        Location locationB = new Location("point B");

                        locationB.setLatitude(b.latitude);
                        locationB.setLongitude(b.longitude);

                        // distancia en kilometros
                        double distance = locationA.distanceTo(locationB)/1000;

                        Dispositivo dispositivo;
                        dispositivo = new Dispositivo(
                                dispositivo1.getInt("id_dispositivo"),
                                dispositivo1.getString("usuario_dispositivo"),
                                dispositivo1.getString("fecha_dispositivo"),
                                dispositivo1.getDouble("precio_dispositivo"),
                                dispositivo1.getString("garantia"),
                                dispositivo1.getString("estado"),
                                dispositivo1.getString("estado_publicacion"),
                                dispositivo1.getString("localizacion"),
                                dispositivo1.getString("comentarios"),
                                dispositivo1.getString("modelo_dispositivo"),
                                dispositivo1.getString("foto_dispositivo"),
                                dispositivo1.getString("foto2"),
                                dispositivo1.getString("foto3"),
                                dispositivo1.getString("foto4"),
                                dispositivo1.getString("foto5"),
                                dispositivo1.getString("hora_dispositivo"),
                                dispositivo1.getString("modelo_del_dispositivo"),
                                dispositivo1.getString("logo_marca"),
                                dispositivo1.getString("id"),

                                dispositivo1.getString("lat"),
                                dispositivo1.getString("lon"),

                                distance
                        );
                        encontrados.add(dispositivo);

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Replaces the rows with this brand's listings.
                dispositivos.clear();
                dispositivos.addAll(encontrados);

                adapter1.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
                // la marca seleccionada solo se aplica una vez
                SharedPreferences MisDatosMarca = AppController.getInstance().getSharedPreferences(MISDATOS,Context.MODE_PRIVATE);
                SharedPreferences.Editor MisDatosMarcaEdit = MisDatosMarca.edit();
                // Writing "0" and 0 makes the next view creation and onResume treat no brand as
                // selected. This happens only after the load finishes, even when it failed.
                MisDatosMarcaEdit.putString("nombreMarca","0");
                MisDatosMarcaEdit.putInt("idMarca",0);
                MisDatosMarcaEdit.apply();

            }
        }.execute(id);
    }


    /**
     * Fetches the brand list with Volley. The answer, a JSON array of objects with "id", "nombre"
     * and "icono", is appended to marcaList, which onCreateView creates empty each time, and a new
     * adapter is set on the strip.
     */
    private void loadProducts() {
        //creating a string request to send request to the url
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, URL_PRODUCTS,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            //getting the json array from the response
                            JSONArray obj = new JSONArray(response);
                            Log.d("HOLA PERFIL", "RESPONSE 2 valor="+response);

                            //we have to extract the information from the json array
                            for (int i = 0; i < obj.length(); i++) {
                                    // A JSONException on any item stops the loop before the
                                    // adapter is set, so the strip stays without an adapter.
                                    JSONObject marcaJSON = obj.getJSONObject(i);

                                    //creating a marca object and giving them the values from json object
                                    Marca marca = new Marca(
                                            marcaJSON.getInt("id"),
                                            marcaJSON.getString("nombre"),
                                            marcaJSON.getString("icono")
                                    );
                                    // Appends to the list made fresh in onCreateView, so brands
                                    // are not doubled when the view is rebuilt.
                                    marcaList.add(marca);
                            }

                            //creating custom adapter object
                            MarcasAdapterTablets adapter = new MarcasAdapterTablets(getActivity(), marcaList);

                            //adding the adapter to the recyclerview
                            recyclerView.setAdapter(adapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    // Network or server errors are dropped here and the brand strip is left empty.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        //adding our stringrequest to queue
        Volley.newRequestQueue(getActivity()).add(stringRequest);
    }


    /**
     * Pull to refresh always reloads all listings, whatever search text or brand was in use.
     */
    @Override
    public void onRefresh() {
        dispositivos.clear();
        getDispositivosFromDB (0);
    }

    /**
     * Reads the stored brand on each resume and sets the action bar title; the host must be
     * MainActivity for the cast to work.
     */
    @Override
    public void onResume() {
        super.onResume();

        // LEER LA MARCA SELECCIONADA

        SharedPreferences MisDatosMarca = getActivity().getSharedPreferences(MISDATOS,Context.MODE_PRIVATE);
        SharedPreferences.Editor MisDatosMarcaEdit = MisDatosMarca.edit();
        // These reads happen after onCreateView, so a brand already consumed by
        // getDispositivosFromDBconMarca may already read "0" here.
        nombreMarca= MisDatosMarca.getString("nombreMarca","0");
        idMarca= MisDatosMarca.getInt("idMarca",0);

        Log.d("HOLA PERFIL", "BUSCANDO ONCREATEA CCAA:ONRESUME ANTES DE CLEAR ");

        Log.d("HOLA PERFIL", "BUSCANDO ONCREATEA CCAA:ONRESUME DESPUES DE CLEAR ");

        // Both branches set the same title, so the shown title does not depend on the brand.
        if(nombreMarca.equals("0")) {
            ((MainActivity) getActivity()).setActionBarTitle("Todas las tablets");

        }else{
            ((MainActivity) getActivity()).setActionBarTitle("Todas las tablets");

        }

    }

    /**
     * The search fields outlive this view because they are in the activity; removing the watchers
     * keeps edits from reaching this fragment's list and adapter after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The search fields belong to the activity: take this view's watchers off them.
        cadenaNf.removeTextChangedListener(watcherN);
        cadenaCf.removeTextChangedListener(watcherC);
    }
}
