/*
 * Shows a phone-listing screen with two parts: a horizontal strip of brands loaded through Volley,
 * and a two-column grid of devices. The devices are fetched with OkHttp on AsyncTask workers, and
 * each is tagged with its distance in km from the position stored in shared preferences. Every
 * device load follows the same steps: clear the shared `dispositivos` list, start the spinner,
 * parse the JSON array into a local list off the main thread, then swap the rows in on the main
 * thread. Four sort labels reorder that list in place and record the choice under "tipo_orden".
 * Two search fields that live in the activity start keyword loads, and pull-to-refresh reloads the
 * full list. The "MisDatos" preferences carry state in and out of this screen: the login flag, the
 * current position, and a brand choice that the first load consumes and the brand load resets.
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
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

public class TelefoniaFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Back-stack name used only when the login-required screen is pushed; the new-device and
     * new-alert screens go on the back stack with a null name.
     */
    private static final String BACK_STACK_ROOT_TAG = "detalle_disp";
    private static final String TAG = "MainActivity";
    /**
     * Brand list endpoint, fetched once per view build by loadProducts.
     */
    private static final String URL_PRODUCTS = "https://marketplace-api.example/android_api/Api.php";
    private SearchView searchView = null;
    private SearchView.OnQueryTextListener queryTextListener;
    private Button botonbuscar;
    /**
     * Name of the preferences file behind every read and write here; being public and static, code
     * outside this class can open the same file.
     */
    public static String MISDATOS = "MisDatos";
    private String cadenaC;
    private String cadenaN;
    private String tipo_orden;
    private String nombreMarca;
    private Integer idMarca;
    /**
     * Current and device positions as read strings and their parsed doubles; the load workers
     * overwrite them for every device they parse.
     */
    private String latitud_actual;
    private String longitud_actual;
    private String latitud_dispositivo;
    private String longitud_dispositivo;
    private Double latitud_dispositivo_double;
    private Double longitud_dispositivo_double;
    private Double latitud_actual_double;
    private Double longitud_actual_double;
    /**
     * The adapter is built over this very list object, so clearing or sorting `dispositivos` and
     * then notifying the adapter is how the grid changes.
     */
    private DispositivoAdapter adapter;
    public List<Dispositivo> dispositivos;
    RecyclerView recyclerView;
    List<Marca> marcaList;
    RecyclerView recyclerView1;
    private GridLayoutManager gridLayout;
    EditText cadenaCf;
    private TextWatcher watcherN, watcherC;
    EditText cadenaNf;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private TextView txtBarato;
    private TextView txtCaro;
    private TextView txtReciente;
    private TextView txtCercano;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so the framework calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.home, container, false);


        // Brand strip; its adapter is attached later, by loadProducts, once the brands arrive.
        recyclerView = rootView.findViewById(R.id.recyclerMarcas);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager1
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager1);
        marcaList = new ArrayList<>();

        txtBarato = rootView.findViewById(R.id.txtBarato);
        txtCaro = rootView.findViewById(R.id.txtCaro);
        txtReciente = rootView.findViewById(R.id.txtReciente);
        txtCercano = rootView.findViewById(R.id.txtCercano);
        // All four sort labels start gray; each click handler turns its own label red and the
        // other three gray, so at most one stays highlighted.
        txtBarato.setTextColor(Color.GRAY);
        txtCaro.setTextColor(Color.GRAY);
        txtReciente.setTextColor(Color.GRAY);
        txtCercano.setTextColor(Color.GRAY);

        FloatingActionButton btn = rootView.findViewById(R.id.fab);
        // Add-device button: a stored "LOGEADO" of "NO", or no stored value at all since "NO" is
        // the default, shows a toast and the login-required screen; any other value opens the
        // new-device screen.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences loginPreferences = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);

                String logeado = loginPreferences.getString("LOGEADO", "NO");

                if (logeado.equals("NO")) {
                    Toast.makeText(getActivity(),
                            "USUARIO NO HA INICIADO SESION", Toast.LENGTH_LONG).show();

                    NoLogeadoFragment newFragment = new NoLogeadoFragment();


                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .addToBackStack(BACK_STACK_ROOT_TAG)
                            .replace(R.id.content_frame, newFragment)
                            .commit();
                } else {
                    NuevoDispo1Fragment newFragment = new NuevoDispo1Fragment();

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();


                    // Replacing content_frame and adding to the back stack lets the back button
                    // bring this listing back.
                    transaction.replace(R.id.content_frame, newFragment, "findThisFragment");
                    transaction.addToBackStack(null);

                    // Commit the transaction
                    transaction.commit();
                }


            }
        });

        FloatingActionButton btn1 = rootView.findViewById(R.id.fab1);
        // Same login gate as the add-device button, but the logged-in path opens the new-alert
        // screen.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences loginPreferences = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);

                String logeado = loginPreferences.getString("LOGEADO", "NO");

                if (logeado.equals("NO")) {
                    Toast.makeText(getActivity(),
                            "USUARIO NO HA INICIADO SESION", Toast.LENGTH_LONG).show();

                    NoLogeadoFragment newFragment = new NoLogeadoFragment();


                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .addToBackStack(BACK_STACK_ROOT_TAG)
                            .replace(R.id.content_frame, newFragment)
                            .commit();
                } else {
                    NuevaAlarma1Fragment newFragment = new NuevaAlarma1Fragment();

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();


                    transaction.replace(R.id.content_frame, newFragment, "findThisFragment");
                    transaction.addToBackStack(null);

                    // Commit the transaction
                    transaction.commit();
                }


            }
        });

        // Final so the sort handlers below can write the chosen order through this editor.
        final SharedPreferences preferences = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();

        // Stored strings default to "0.0"; Double.parseDouble throws NumberFormatException if a
        // stored position is not numeric text.
        tipo_orden = preferences.getString("tipo_orden", "0");
        latitud_actual = preferences.getString("latitud_actual", "0.0");
        longitud_actual = preferences.getString("longitud_actual", "0.0");

        latitud_actual_double = Double.parseDouble(latitud_actual);
        longitud_actual_double = Double.parseDouble(longitud_actual);

        // The text is compared, not the number, so either coordinate stored as exactly "0.0" hides
        // the "nearest" label. For example, latitude "40.4" with longitude "0.0" still hides it,
        // while "0" or "0.00" would not.
        if (latitud_actual.equals("0.0")) {
            txtCercano.setVisibility(View.GONE);
        }

        if (longitud_actual.equals("0.0")) {
            txtCercano.setVisibility(View.GONE);
        }

        Log.d("posicion actual", "posicion latitud actual " + latitud_actual);
        Log.d("posicion actual", "posicion longitud actual " + longitud_actual);

        // Cheapest first: sorts by ascending getprecio_dispositivo() over whatever rows are loaded
        // now. Later loads refill the list in server order without re-sorting.
        txtBarato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtBarato.setTextColor(Color.RED);
                txtCaro.setTextColor(Color.GRAY);
                txtReciente.setTextColor(Color.GRAY);
                txtCercano.setTextColor(Color.GRAY);
                // Sorts the adapter's own list in place, so notifyDataSetChanged is enough to
                // redraw every cell in the new order.
                Collections.sort(dispositivos, new Comparator<Dispositivo>() {
                    @Override
                    public int compare(Dispositivo lhs, Dispositivo rhs) {
                        return lhs.getprecio_dispositivo().compareTo(rhs.getprecio_dispositivo());
                    }
                });
                adapter.notifyDataSetChanged();
                editor.putString("tipo_orden", "barato");
                editor.apply();

            }
        });


        txtCaro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtBarato.setTextColor(Color.GRAY);
                txtCaro.setTextColor(Color.RED);
                txtReciente.setTextColor(Color.GRAY);
                txtCercano.setTextColor(Color.GRAY);

                Collections.sort(dispositivos, new Comparator<Dispositivo>() {
                    @Override
                    public int compare(Dispositivo lhs, Dispositivo rhs) {
                        // Swapping the operands gives descending price: most expensive first.
                        return rhs.getprecio_dispositivo().compareTo(lhs.getprecio_dispositivo());
                    }
                });
                adapter.notifyDataSetChanged();
                editor.putString("tipo_orden", "caro");
                editor.apply();


            }
        });


        txtReciente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtBarato.setTextColor(Color.GRAY);
                txtCaro.setTextColor(Color.GRAY);
                txtReciente.setTextColor(Color.RED);
                txtCercano.setTextColor(Color.GRAY);
                // The order is put into the editor before sorting but only saved by the apply
                // below; the sort does not read it.
                editor.putString("tipo_orden", "reciente");
                Collections.sort(dispositivos, new Comparator<Dispositivo>() {
                    @Override
                    public int compare(Dispositivo lhs, Dispositivo rhs) {
                        // Reversed operands put the largest getfecha_dispositivo() value first.
                        return rhs.getfecha_dispositivo().compareTo(lhs.getfecha_dispositivo());
                    }
                });
                adapter.notifyDataSetChanged();

                editor.apply();

            }
        });


        txtCercano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtBarato.setTextColor(Color.GRAY);
                txtCaro.setTextColor(Color.GRAY);
                txtReciente.setTextColor(Color.GRAY);
                txtCercano.setTextColor(Color.RED);
                editor.putString("tipo_orden", "cercano");
                Collections.sort(dispositivos, new Comparator<Dispositivo>() {
                    @Override
                    public int compare(Dispositivo lhs, Dispositivo rhs) {
                        // Ascending getdist(), the km value each load computed from the stored
                        // position, so the closest device comes first.
                        return lhs.getdist().compareTo(rhs.getdist());
                    }
                });
                adapter.notifyDataSetChanged();

                editor.apply();

            }
        });


        // Every view build resets the stored order to "0", after the handlers are wired but before
        // any click, so the stored order starts with no choice.
        editor.putString("tipo_orden", "0");
        editor.apply();


        // Starts the asynchronous brand load; it only touches marcaList and the brand strip, so it
        // may run before the device list exists.
        loadProducts();

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // Posted to the view's message queue so the spinner is switched on after the layout is
        // attached, instead of inside onCreateView.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });

        // Looked up in the activity, not in rootView. The field outlives this view, which is why
        // onDestroyView detaches the watcher.
        cadenaNf = getActivity().findViewById(R.id.cadenaNtxt);
        cadenaNf.addTextChangedListener(watcherN = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("SEARCH string", "pulsado search ANTES DE ESCRIBIR CADENA N " + s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("SEARCH string", "pulsado search ESCRIBIENDO CADENA N " + s);
                // More than 3 characters starts a keyword load, e.g. "sams" (4). Emptying the
                // field reloads the full list. For 1 to 3 characters, e.g. "sam", nothing loads,
                // and afterTextChanged leaves the grid empty.
                if (s.length() > 3) {
                    dispositivos.clear();
                    getDispositivosBusquedaFromDB(0, s.toString());
                }

                if (s.length() == 0) {

                    dispositivos.clear();
                    getDispositivosFromDB(0);
                }
                Log.d("SEARCH string", "pulsado search submit N FFF CHANGE " + s);
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Runs after onTextChanged for the same edit, so the grid empties at once; a load
                // started above refills it later in its onPostExecute.
                dispositivos.clear();
                adapter.notifyDataSetChanged();
                Log.d("SEARCH string", "pulsado search submit N FFF " + s);
                Log.d("SEARCH string", "pulsado search ENVIADA CADENA N " + s);
            }
        });

        cadenaCf = getActivity().findViewById(R.id.cadenaCtxt);

        cadenaCf.addTextChangedListener(watcherC = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("SEARCH string", "pulsado search ANTES DE ESCRIBIR CADENA C " + s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("SEARCH string", "pulsado search ESCRIBIENDO CADENA C " + s);
                Log.d("SEARCH string", "pulsado search submit N FFF CHANGE " + s);
                // Lower threshold than the other field: more than 2 characters, e.g. "abc" (3),
                // starts the same keyword load. An empty field reloads everything.
                if (s.length() > 2) {
                    dispositivos.clear();
                    getDispositivosBusquedaFromDB(0, s.toString());
                }
                if (s.length() == 0) {

                    dispositivos.clear();
                    getDispositivosFromDB(0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                dispositivos.clear();
                adapter.notifyDataSetChanged();
                Log.d("SEARCH string", "pulsado search submit CCC FFF " + s);
                Log.d("SEARCH string", "pulsado search ENVIADA CADENA C " + s);
            }
        });


        recyclerView1 = rootView.findViewById(R.id.recyclerView1);
        // Created after the watchers are registered; that order works because the watchers only
        // fire on later typing, by which time the list and adapter exist.
        dispositivos = new ArrayList<>();


        gridLayout = new GridLayoutManager(getActivity(), 2);
        recyclerView1.setLayoutManager(gridLayout);
        adapter = new DispositivoAdapter(getActivity(), dispositivos);
        dispositivos.clear();

        recyclerView1.setAdapter(adapter);


        final SharedPreferences preferences1 = this.getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = preferences1.edit();

        // A brand name other than "0" makes the first load brand-filtered. That load then resets
        // both keys, so the next build of this view loads all phones.
        nombreMarca = preferences1.getString("nombreMarca", "0");
        idMarca = preferences1.getInt("idMarca", 0);



        if (nombreMarca.equals("0")) {
            getDispositivosFromDB(0);

            Log.d("SEARCH string", "SELECCIONADA MARCA " + nombreMarca + " " + idMarca);

        } else {
            getDispositivosFromDBconMarca(idMarca, nombreMarca);

            Log.d("SEARCH string", "SELECCIONADA MARCA " + nombreMarca + " " + idMarca);
        }


        return rootView;
    }

    /**
     * Keyword load. It empties the grid, starts the spinner, fetches and parses on AsyncTask's
     * worker thread, and replaces the rows in onPostExecute. Each call builds a new task and list,
     * so overlapping calls from fast typing each refill the grid when they finish.
     */
    private void getDispositivosBusquedaFromDB(final int id, final String busqueda) {

        Log.d("HOLA ADDRESSES", "DIRECCION LEIDA ESTOY BUSCANDO: " + busqueda);

        dispositivos.clear();
        adapter.notifyDataSetChanged();
        // The answer is gathered apart and replaces the rows on the main thread, so answers of
        // loads queued one after another do not pile up.
        final List<Dispositivo> encontrados = new ArrayList<>();

        mSwipeRefreshLayout.setRefreshing(true);

        Log.d("estoy en directorio= ", busqueda);

        Log.d("Texto buscado= ", busqueda);

        AsyncTask<Integer, Void, Void> task = new AsyncTask<Integer, Void, Void>() {
            @Override
            protected Void doInBackground(Integer... addressesIds) {

                // The search text is encoded so it cannot add or break query parameters
                String url = "https://marketplace-api.example/android_api/dispositivos_todos_busca_telefonos.php?id=" + Uri.encode(busqueda);

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                try {
                    // execute() blocks until the response arrives, which is why the request runs
                    // inside doInBackground and not on the main thread.
                    Response response = client.newCall(request).execute();
                    Log.d("Texto buscado=estoy ", busqueda);

                    // An IOException, a body that is not a JSON array, or a missing key in any
                    // element ends the loop in a catch. Rows already parsed stay in `encontrados`
                    // and are still shown, and the error is only printed.
                    JSONArray array = new JSONArray(response.body().string());

                    for (int i = 0; i < array.length(); i++) {

                        Log.d("Texto buscado loop= ", busqueda);
                        JSONObject dispo = array.getJSONObject(i);

                        Log.d("HOLA ADDRESSES", "DIRECCION LEIDA BUSQUEDA: " + i);

                        // Preferences are re-read for every element, so the position used is the
                        // one stored at that moment, read through the application, which outlives
                        // this screen.
                        final SharedPreferences preferences1 = AppController.getInstance().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = preferences1.edit();

                        tipo_orden = preferences1.getString("tipo_orden", "0");
                        latitud_actual = preferences1.getString("latitud_actual", "0.0");
                        longitud_actual = preferences1.getString("longitud_actual", "0.0");

                        latitud_dispositivo = dispo.getString("lat");
                        longitud_dispositivo = dispo.getString("lon");

                        // The stored position falls back to "0.0"/"0.0", so with no saved position
                        // each distance is measured from latitude 0, longitude 0.
                        latitud_actual_double = Double.parseDouble(latitud_actual);
                        longitud_actual_double = Double.parseDouble(longitud_actual);

                        latitud_dispositivo_double = Double.parseDouble(latitud_dispositivo);
                        longitud_dispositivo_double = Double.parseDouble(longitud_dispositivo);

                        LatLng myLocation = new LatLng(latitud_actual_double, longitud_actual_double);
                        LatLng posicionDispositivo = new LatLng(latitud_dispositivo_double, longitud_dispositivo_double);

                        Location locationA = new Location("point A");
                        locationA.setLatitude(myLocation.latitude);
                        locationA.setLongitude(myLocation.longitude);

                        Location locationB = new Location("point B");
                        locationB.setLatitude(posicionDispositivo.latitude);
                        locationB.setLongitude(posicionDispositivo.longitude);

                        // distanceTo returns metres as a float; dividing by 1000 gives km, e.g.
                        // 2500 m becomes 2.5 km.
                        float distanceMeters = locationA.distanceTo(locationB);
                        double distanceKm = distanceMeters / 1000f;
                        Log.d("posicion actual", "posicion distancia " + distanceKm);


                        // Arguments are positional: price is read as a double, the raw "lat"/"lon"
                        // strings are kept alongside the computed km distance, and "id" is read as
                        // a string next to the integer "id_dispositivo".
                        Dispositivo dispositivo = new Dispositivo(
                                dispo.getInt("id_dispositivo"),
                                dispo.getString("usuario_dispositivo"),
                                dispo.getString("fecha_dispositivo"),
                                dispo.getDouble("precio_dispositivo"),
                                dispo.getString("garantia"),
                                dispo.getString("estado"),
                                dispo.getString("estado_publicacion"),
                                dispo.getString("localizacion"),
                                dispo.getString("comentarios"),
                                dispo.getString("modelo_dispositivo"),
                                dispo.getString("foto_dispositivo"),
                                dispo.getString("foto2"),
                                dispo.getString("foto3"),
                                dispo.getString("foto4"),
                                dispo.getString("foto5"),
                                dispo.getString("hora_dispositivo"),
                                dispo.getString("modelo_del_dispositivo"),
                                dispo.getString("logo_marca"),
                                dispo.getString("id"),
                                dispo.getString("lat"),
                                dispo.getString("lon"),
                                distanceKm);

                        // Appended to the task-local list, not to `dispositivos`, so the adapter's
                        // list is never modified off the main thread.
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
                // onPostExecute runs on the main thread. Swapping in the same adapter with true
                // recycles the current cell views, so every cell is rebound to the new rows.
                dispositivos.clear();
                dispositivos.addAll(encontrados);
                recyclerView1.swapAdapter(adapter, true);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        };
        task.execute(id);

    }
    /**
     * Full listing with a fixed id=0 query and the same parsing as the keyword load. Called on the
     * first build when no brand is stored, on pull-to-refresh, and when either search field is
     * emptied.
     */
    private void getDispositivosFromDB(final int id) {

        Log.d("HOLA ADDRESSES", "DIRECCION LEIDA SIN BUSCAR: ");

        dispositivos.clear();
        adapter.notifyDataSetChanged();
        final List<Dispositivo> encontrados = new ArrayList<>();

        mSwipeRefreshLayout.setRefreshing(true);

        AsyncTask<Integer, Void, Void> task = new AsyncTask<Integer, Void, Void>() {
            @Override
            protected Void doInBackground(Integer... addressesIds) {

                OkHttpClient client = new OkHttpClient();
                // The brand load calls this same endpoint and puts the brand id in place of 0.
                Request request = new Request.Builder().url("https://marketplace-api.example/android_api/dispositivos_todos_telefonos.php?id=0").build();

                try {
                    Response response = client.newCall(request).execute();

                    JSONArray array = new JSONArray(response.body().string());

                    for (int i = 0; i < array.length(); i++) {

                        JSONObject dispo = array.getJSONObject(i);

                        Log.d("HOLA ADDRESSES", "DIRECCION LEIDA busqueda: " + i);
                        Log.d("DISPOSITIVOS", "DISPOSITIVO: " + dispo);
                        final SharedPreferences preferences1 = AppController.getInstance().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = preferences1.edit();

                        tipo_orden = preferences1.getString("tipo_orden", "0");
                        latitud_actual = preferences1.getString("latitud_actual", "0.0");
                        longitud_actual = preferences1.getString("longitud_actual", "0.0");

                        latitud_dispositivo = dispo.getString("lat");
                        longitud_dispositivo = dispo.getString("lon");

                        latitud_actual_double = Double.parseDouble(latitud_actual);
                        longitud_actual_double = Double.parseDouble(longitud_actual);

                        latitud_dispositivo_double = Double.parseDouble(latitud_dispositivo);
                        longitud_dispositivo_double = Double.parseDouble(longitud_dispositivo);

                        LatLng myLocation = new LatLng(latitud_actual_double, longitud_actual_double);
                        LatLng posicionDispositivo = new LatLng(latitud_dispositivo_double, longitud_dispositivo_double);

                        Location locationA = new Location("point A");
                        locationA.setLatitude(myLocation.latitude);
                        locationA.setLongitude(myLocation.longitude);

                        Location locationB = new Location("point B");
                        locationB.setLatitude(posicionDispositivo.latitude);
                        locationB.setLongitude(posicionDispositivo.longitude);

                        float distanceMeters = locationA.distanceTo(locationB);
                        double distanceKm = distanceMeters / 1000f;
                        Log.d("posicion actual", "posicion distancia " + distanceKm);


                        Dispositivo dispositivo = new Dispositivo(
                                dispo.getInt("id_dispositivo"),
                                dispo.getString("usuario_dispositivo"),
                                dispo.getString("fecha_dispositivo"),
                                dispo.getDouble("precio_dispositivo"),
                                dispo.getString("garantia"),
                                dispo.getString("estado"),
                                dispo.getString("estado_publicacion"),
                                dispo.getString("localizacion"),
                                dispo.getString("comentarios"),
                                dispo.getString("modelo_dispositivo"),
                                dispo.getString("foto_dispositivo"),
                                dispo.getString("foto2"),
                                dispo.getString("foto3"),
                                dispo.getString("foto4"),
                                dispo.getString("foto5"),
                                dispo.getString("hora_dispositivo"),
                                dispo.getString("modelo_del_dispositivo"),
                                dispo.getString("logo_marca"),
                                dispo.getString("id"),
                                dispo.getString("lat"),
                                dispo.getString("lon"),
                                distanceKm);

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
                dispositivos.clear();
                dispositivos.addAll(encontrados);
                // Unlike the keyword load, this refreshes the existing cell views with
                // notifyDataSetChanged instead of swapping the adapter.
                adapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        };
        task.execute(id);

    }
    /**
     * Brand-filtered listing; parsing and row handover match the full listing.
     */
    private void getDispositivosFromDBconMarca(final int id, String nombreMarca) {

        Log.d("HOLA ADDRESSES", "DIRECCION LEIDA SIN BUSCAR: ");

        Log.d("SEARCH string", "SELECCIONADA MARCA estoy en conMarca" + nombreMarca + " " + idMarca);

        dispositivos.clear();
        adapter.notifyDataSetChanged();
        final List<Dispositivo> encontrados = new ArrayList<>();

        mSwipeRefreshLayout.setRefreshing(true);

        AsyncTask<Integer, Void, Void> task = new AsyncTask<Integer, Void, Void>() {
            @Override
            protected Void doInBackground(Integer... addressesIds) {

                OkHttpClient client = new OkHttpClient();
                // The query value comes from the field idMarca, which onCreateView reads from
                // preferences just before calling this method.
                Request request = new Request.Builder().url("https://marketplace-api.example/android_api/dispositivos_todos_telefonos.php?id=" + String.valueOf(idMarca)).build();

                try {
                    Response response = client.newCall(request).execute();

                    JSONArray array = new JSONArray(response.body().string());

                    for (int i = 0; i < array.length(); i++) {

                        JSONObject dispo = array.getJSONObject(i);

                        Log.d("HOLA ADDRESSES", "DIRECCION LEIDA busqueda: " + i);
                        Log.d("DISPOSITIVOS", "DISPOSITIVO: " + dispo);
                        final SharedPreferences preferences1 = AppController.getInstance().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = preferences1.edit();

                        tipo_orden = preferences1.getString("tipo_orden", "0");
                        latitud_actual = preferences1.getString("latitud_actual", "0.0");
                        longitud_actual = preferences1.getString("longitud_actual", "0.0");

                        latitud_dispositivo = dispo.getString("lat");
                        longitud_dispositivo = dispo.getString("lon");

                        latitud_actual_double = Double.parseDouble(latitud_actual);
                        longitud_actual_double = Double.parseDouble(longitud_actual);

                        latitud_dispositivo_double = Double.parseDouble(latitud_dispositivo);
                        longitud_dispositivo_double = Double.parseDouble(longitud_dispositivo);

                        LatLng myLocation = new LatLng(latitud_actual_double, longitud_actual_double);
                        LatLng posicionDispositivo = new LatLng(latitud_dispositivo_double, longitud_dispositivo_double);

                        Location locationA = new Location("point A");
                        locationA.setLatitude(myLocation.latitude);
                        locationA.setLongitude(myLocation.longitude);

                        Location locationB = new Location("point B");
                        locationB.setLatitude(posicionDispositivo.latitude);
                        locationB.setLongitude(posicionDispositivo.longitude);

                        float distanceMeters = locationA.distanceTo(locationB);
                        double distanceKm = distanceMeters / 1000f;
                        Log.d("posicion actual", "posicion distancia " + distanceKm);


                        Dispositivo dispositivo = new Dispositivo(
                                dispo.getInt("id_dispositivo"),
                                dispo.getString("usuario_dispositivo"),
                                dispo.getString("fecha_dispositivo"),
                                dispo.getDouble("precio_dispositivo"),
                                dispo.getString("garantia"),
                                dispo.getString("estado"),
                                dispo.getString("estado_publicacion"),
                                dispo.getString("localizacion"),
                                dispo.getString("comentarios"),
                                dispo.getString("modelo_dispositivo"),
                                dispo.getString("foto_dispositivo"),
                                dispo.getString("foto2"),
                                dispo.getString("foto3"),
                                dispo.getString("foto4"),
                                dispo.getString("foto5"),
                                dispo.getString("hora_dispositivo"),
                                dispo.getString("modelo_del_dispositivo"),
                                dispo.getString("logo_marca"),
                                dispo.getString("id"),
                                dispo.getString("lat"),
                                dispo.getString("lon"),
                                distanceKm);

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
                dispositivos.clear();
                dispositivos.addAll(encontrados);
                adapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(false);

                // Once the brand rows are shown, the brand keys go back to "0" and 0, so a later
                // build of this view loads all phones unless a brand is stored again.
                final SharedPreferences preferences1 = AppController.getInstance().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = preferences1.edit();
                editor1.putString("nombreMarca", "0");
                editor1.putInt("idMarca", 0);
                editor1.apply();

            }
        };
        task.execute(id);

    }

    /**
     * Brand strip load. Volley delivers the listener on the main thread. Each array element
     * becomes a Marca built from "id", "nombre" and "icono", and the strip gets a new
     * MarcasAdapterTelefonia only after the whole array has parsed.
     */
    private void loadProducts() {
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET,
                URL_PRODUCTS,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray array = new JSONArray(response);
                            Log.d("HOLA PERFIL", "RESPONSE 2 valor=" + response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject marcaJson = array.getJSONObject(i);
                                Marca marca = new Marca(
                                        marcaJson.getInt("id"),
                                        marcaJson.getString("nombre"),
                                        marcaJson.getString("icono")
                                );

                                // marcaList is recreated in each onCreateView, so a rebuilt view
                                // starts its strip from an empty list.
                                marcaList.add(marca);
                            }

                            MarcasAdapterTelefonia adapter = new MarcasAdapterTelefonia(getActivity(), marcaList);
                            recyclerView.setAdapter(adapter);

                        } catch (JSONException e) {
                            // A bad element aborts before setAdapter, so the strip keeps no
                            // adapter and stays empty.
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        // A new request queue is created on every call and used for this single request.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        requestQueue.add(stringRequest);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always reloads the full list; any stored brand or typed search text is
        // ignored.
        dispositivos.clear();
        getDispositivosFromDB(0);
    }

    @Override
    public void onResume() {
        super.onResume();


        final SharedPreferences preferences = this.getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Read here only to choose the action bar title. The cast requires the hosting activity to
        // be a MainActivity, or it throws ClassCastException.
        nombreMarca = preferences.getString("nombreMarca", "0");
        idMarca = preferences.getInt("idMarca", 0);


        Log.d("HOLA PERFIL", "BUSCANDO ONCREATEA CCAA:ONRESUME ANTES DE CLEAR ");
        Log.d("HOLA PERFIL", "BUSCANDO ONCREATEA CCAA:ONRESUME DESPUES DE CLEAR ");
        if (nombreMarca.equals("0")) {
            ((MainActivity) getActivity()).setActionBarTitle("Todos los teléfonos");
        } else {
            ((MainActivity) getActivity()).setActionBarTitle("Todos los teléfonos");
        }


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The search fields belong to the activity: take this view's watchers off them.
        cadenaNf.removeTextChangedListener(watcherN);
        cadenaCf.removeTextChangedListener(watcherC);
    }
}
