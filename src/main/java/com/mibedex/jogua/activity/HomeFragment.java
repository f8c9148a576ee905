/*
 * Shows a horizontal strip of Marca items and a two-column grid of Dispositivo items. The strip is
 * filled by Volley. The grid is filled by OkHttp calls run in AsyncTask background threads, and
 * each row gets a distance in kilometres from the position stored in the MISDATOS preferences.
 * onCreateView builds both lists and wires everything up: two floating buttons gated on the
 * "LOGEADO" preference, four sort labels that reorder the shared dispositivos list in place and
 * record the choice under "tipo_orden", and text watchers on two activity-owned fields that start
 * search loads. Each grid loader clears dispositivos, collects rows into its own list off the main
 * thread, and swaps them into dispositivos in onPostExecute, so the list held by the adapter is
 * changed only on the main thread. A brand picked elsewhere arrives through the
 * "nombreMarca"/"idMarca" preferences, which the brand loader resets to "0"/0 once it has shown
 * its rows.
 */
package com.mibedex.jogua.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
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
import java.net.URLEncoder;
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

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SearchView searchView = null;
    private SearchView.OnQueryTextListener queryTextListener;
    /**
     * Name of the private SharedPreferences file used everywhere here: login flag, sort choice,
     * current coordinates and the pending brand selection all live in it.
     */
    public static String MISDATOS = "MisDatos";
    /**
     * Back stack entry name used only when the not-logged-in screen is pushed.
     */
    private static final String BACK_STACK_ROOT_TAG = "detalle_disp";
    private static final String TAG = MainActivity.class.getSimpleName();
    private static final String URL_PRODUCTS = "https://tienda.example/android_api/Api.php";
    /**
     * The single list instance given to DispositivoAdapter; every loader and sort changes its
     * contents rather than replacing the reference, because the adapter keeps the reference it was
     * built with.
     */
    public List<Dispositivo> dispositivos;
    /**
     * recyclerView is the horizontal brand strip; recyclerView1 is the two-column device grid.
     */
    RecyclerView recyclerView, recyclerView1;
    /**
     * Pending brand selection read from preferences; the defaults "0" and 0 mean no brand was
     * chosen.
     */
    private String nombreMarca;
    private String cadenaN;
    private String cadenaC;
    private Integer idMarca;
    SwipeRefreshLayout mSwipeRefreshLayout;
    private GridLayoutManager gridLayout;
    List<Marca> marcaList;
    /**
     * These fields live in the activity's layout, not this fragment's, so they survive this
     * fragment's view.
     */
    EditText cadenaNf;
    EditText cadenaCf;
    /**
     * Kept in fields so onDestroyView can detach exactly the watchers this view added.
     */
    private TextWatcher watcherN, watcherC;
    private TextView txtCaro;
    private TextView txtBarato;
    private TextView txtReciente;
    private TextView txtCercano;
    private String tipo_orden;
    /**
     * Coordinate strings and their parsed doubles; onCreateView sets them once and each loader
     * overwrites them from its background thread for every row it parses.
     */
    private String latitud_dispositivo;
    private String longitud_dispositivo;
    private String latitud_actual;
    private String longitud_actual;
    private Double latitud_actual_double;
    private Double longitud_actual_double;
    private Double latitud_dispositivo_double;
    private Double longitud_dispositivo_double;
    /**
     * Created once per view in onCreateView; every loader notifies this same instance after
     * changing dispositivos.
     */
    private DispositivoAdapter adapter;
    private Button botonbuscar;
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }




    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called at all; that method adds no items of its
        // own.
        setHasOptionsMenu(true);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);


    }


    /**
     * Builds the layout, wires the buttons, sort labels and search watchers, then starts the brand
     * request and the first grid load. The adapter and mSwipeRefreshLayout must be set before any
     * grid loader runs, since each loader calls adapter.notifyDataSetChanged and setRefreshing at
     * once; that is why the initial load sits at the end.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        //Get the reference of RecyclerView

        View rootView = inflater.inflate(R.layout.home, container, false);
        // The brand strip; its horizontal LinearLayoutManager is set further down and its adapter
        // only when loadProducts gets an answer.
        recyclerView = rootView.findViewById(R.id.recyclerMarcas);

        //Setting the size of RecyclerView
        recyclerView.setHasFixedSize(true);

        // First floating button: opens the new-device flow when logged in, otherwise the
        // not-logged-in screen.
        FloatingActionButton fab = rootView.findViewById(R.id.fab);
        Log.d("ich bin in", "ich bin in HomeFragment");
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The login flag is read on every click, so logging in or out takes
                            // effect without rebuilding this view; a missing key defaults to "NO"
                            // and counts as logged out.
                            SharedPreferences sharedpreferencesreader = getActivity().getSharedPreferences(MISDATOS,
                                    Context.MODE_PRIVATE);
                            String logeado = sharedpreferencesreader.getString("LOGEADO", "NO");
                            if (logeado.equals("NO")) {

                                Toast.makeText(getActivity(),"USUARIO NO HA INICIADO SESION",Toast.LENGTH_LONG).show();
                                // Pushed with the named back stack entry, so Back returns to this
                                // fragment.
                                Fragment fragment = new NoLogeadoFragment();
                                getActivity().getSupportFragmentManager().
                                        beginTransaction()
                                        .addToBackStack(BACK_STACK_ROOT_TAG)
                                        .replace(R.id.content_frame, fragment)
                                        .commit();


                            } else {
                                // Logged-in case: replaces the content frame under the tag
                                // "findThisFragment" with an unnamed back stack entry.
                                Fragment fragment = new NuevoDispo1Fragment();
                                getActivity().getSupportFragmentManager()
                                        .beginTransaction()

                                        .replace(R.id.content_frame, fragment,"findThisFragment")
                                        .addToBackStack(null)
                                        .commit();

                            }

                        }
                    });
        // Second floating button: same login gate as the first, but opens NuevaAlarma1Fragment
        // when logged in.
        FloatingActionButton fab1 = rootView.findViewById(R.id.fab1);
        fab1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences sharedpreferencesreader = getActivity().getSharedPreferences(MISDATOS,
                            Context.MODE_PRIVATE);
                    String logeado = sharedpreferencesreader.getString("LOGEADO", "NO");
                    if (logeado.equals("NO")) {

                        Toast.makeText(getActivity(),"USUARIO NO HA INICIADO SESION",Toast.LENGTH_LONG).show();
                        Fragment fragment = new NoLogeadoFragment();
                        getActivity().getSupportFragmentManager().
                                beginTransaction()
                                .addToBackStack(BACK_STACK_ROOT_TAG)
                                .replace(R.id.content_frame, fragment)
                                .commit();


                    } else {
                        Fragment fragment = new NuevaAlarma1Fragment();
                        getActivity().getSupportFragmentManager()
                                .beginTransaction()

                                .replace(R.id.content_frame, fragment,"findThisFragment")
                                .addToBackStack(null)
                                .commit();

                    }

                }
            });
        //Setting the layout as Horizontal
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // Fresh lists each time the view is built, so brands appended by loadProducts never pile
        // onto those of an earlier view.
        marcaList = new ArrayList<>();
        dispositivos = new ArrayList<>();


        // Device grid; GridLayoutManager with span count 2 puts two cards per row.
        recyclerView1 = rootView.findViewById(R.id.recyclerView1);
        //GridLayoutManager simply divides each row into same amount of sections
        //we have 2 columns. So, a row will be divided into 2 sections
        gridLayout = new GridLayoutManager(getActivity(), 2);
        //Setting the layout to recyclerView
        recyclerView1.setLayoutManager(gridLayout);
        //Setting up the adapter to recyclerView1
        adapter = new DispositivoAdapter(getActivity(), dispositivos );
        dispositivos.clear();
        // The grid shows the empty list until the first loader's onPostExecute fills it.
        recyclerView1.setAdapter(adapter);


        // The four sort labels; the active one is shown in red, the others in gray.
        txtBarato = rootView.findViewById(R.id.txtBarato);
        txtCaro = rootView.findViewById(R.id.txtCaro);
        txtReciente = rootView.findViewById(R.id.txtReciente);
        txtCercano = rootView.findViewById(R.id.txtCercano);

        txtBarato.setTextColor(Color.GRAY);
        txtCaro.setTextColor(Color.GRAY);
        txtReciente.setTextColor(Color.GRAY);
        txtBarato.setTextColor(Color.GRAY);
        // Runs asynchronously; Volley delivers the answer on the main thread, where the brand
        // adapter is attached.
        loadProducts();
        // editor3 is shared by all four sort listeners; each apply writes whatever edits are
        // pending on it at that moment.
        SharedPreferences sharedpreferencesreader = getActivity().getSharedPreferences(MISDATOS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor3 = sharedpreferencesreader.edit();
        // Read here, but "tipo_orden" is written back as "0" before this method returns, so every
        // new view starts with no stored sort choice.
        tipo_orden = sharedpreferencesreader.getString("tipo_orden", "0");
        latitud_actual = sharedpreferencesreader.getString("latitud_actual", "0.0");
        longitud_actual = sharedpreferencesreader.getString("longitud_actual", "0.0");
        // The default "0.0" parses to 0.0; a stored value that is not a number throws
        // NumberFormatException and aborts view creation.
        latitud_actual_double = Double.parseDouble(latitud_actual);
        longitud_actual_double = Double.parseDouble(longitud_actual);
        // The nearest-first label is hidden when either coordinate is exactly the string "0.0",
        // the default when no position has been stored. For example lat "40.4" with lon "0.0"
        // still hides it, while "0" or "0.00" would leave it visible because the test compares
        // strings.
        if (latitud_actual.equals("0.0")) {
            txtCercano.setVisibility(View.GONE);

        }
        if (longitud_actual.equals("0.0")) {
            txtCercano.setVisibility(View.GONE);
        }

        Log.d("posicion actual", "posicion latitud actual " + latitud_actual);
        Log.d("posicion actual", "posicion longitud actual " + longitud_actual);
        // Cheapest first: sorts dispositivos in place by price ascending, then redraws. The order
        // lasts only until the next load, because no loader sorts its rows.
        txtBarato.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    txtBarato.setTextColor(Color.RED);

                    txtCaro.setTextColor(Color.GRAY);
                    txtReciente.setTextColor(Color.GRAY);
                    txtCercano.setTextColor(Color.GRAY);

                    // Collections.sort is stable, so devices with equal prices keep the order the
                    // server sent.
                    Collections.sort(dispositivos, new Comparator<Dispositivo>() {

                        @Override
                        public int compare(Dispositivo lhs, Dispositivo rhs) {
                                return lhs.getprecio_dispositivo().compareTo(rhs.getprecio_dispositivo());
                        }
                    });

                    adapter.notifyDataSetChanged();
                    editor3.putString("tipo_orden", "barato");
                    editor3.apply();

                }
            });
        // Dearest first: the same price comparison with the operands swapped, giving descending
        // order.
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
                                return rhs.getprecio_dispositivo().compareTo(lhs.getprecio_dispositivo());
                        }
                    });

                    adapter.notifyDataSetChanged();
                    editor3.putString("tipo_orden", "caro");
                    editor3.apply();

                }
            });
        // Newest first: sorts by the date value descending, rhs compared to lhs. The choice is put
        // before sorting but only applied afterwards.
        txtReciente.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    txtBarato.setTextColor(Color.GRAY);

                    txtCaro.setTextColor(Color.GRAY);
                    txtReciente.setTextColor(Color.RED);
                    txtCercano.setTextColor(Color.GRAY);
                    editor3.putString("tipo_orden", "reciente");

                    Collections.sort(dispositivos, new Comparator<Dispositivo>() {
                        @Override
                        public int compare(Dispositivo lhs, Dispositivo rhs) {
                            return rhs.getfecha_dispositivo().compareTo(lhs.getfecha_dispositivo());

                        }
                    });
                    adapter.notifyDataSetChanged();
                    editor3.apply();

                }
            });
        // Nearest first: sorts ascending by the kilometre distance each loader stored in the row.
        txtCercano.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    txtBarato.setTextColor(Color.GRAY);

                    txtCaro.setTextColor(Color.GRAY);
                    txtReciente.setTextColor(Color.GRAY);
                    txtCercano.setTextColor(Color.RED);
                    editor3.putString("tipo_orden", "cercano");

                    Collections.sort(dispositivos, new Comparator<Dispositivo>() {

                                @Override
                        public int compare(Dispositivo lhs, Dispositivo rhs) {
                                    // getdist holds the distance from the stored position; with no
                                    // position stored it is measured from latitude 0, longitude 0.
                                    return lhs.getdist().compareTo(rhs.getdist());

                                }

                            });

                    adapter.notifyDataSetChanged();
                    editor3.apply();

                }
            });
        // Resets the stored sort choice to "0" each time the view is built, after the listeners
        // that will later overwrite it are in place.
        editor3.putString("tipo_orden", "0");
        editor3.apply();

        //initiate views
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

        //implement setOnRefreshListener event on SwipeRefreshLayout
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // setting up SwipeRefreshLayout
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);

        // showing refresh animation before making http call
        mSwipeRefreshLayout.post(
                new Runnable() {
                    // Posting defers the call until the layout is attached, so the spinner shows
                    // while the first request is still running.
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(true);

                    }
                }
        );




        // Looked up in the activity's view tree, not rootView; if the activity layout lacks these
        // ids, findViewById returns null and adding the watcher throws NullPointerException.
        cadenaNf = this.getActivity().findViewById(R.id.cadenaNtxt);
        cadenaCf = this.getActivity().findViewById(R.id.cadenaCtxt);
        //*******************ponemos los listener para cuando escribimos*****************

        cadenaNf.addTextChangedListener(watcherN = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs after onTextChanged, so this clear follows any request
                // just started there; the grid is told at once, and the answer replaces the rows later.
                dispositivos.clear();
                adapter.notifyDataSetChanged();

                Log.d("SEARCH string", "pulsado search submit N FFF " + s);
                Log.d("SEARCH string", "pulsado search ENVIADA CADENA N " + s);

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("SEARCH string", "pulsado search ANTES DE ESCRIBIR CADENA N " + s);

            }

            // Texts longer than 3 characters start a search; "ipho" (4) does, "iph" (3) does not.
            // An empty field reloads the full list, and lengths 1 to 3 leave the grid cleared by
            // afterTextChanged. AsyncTask.execute runs tasks one at a time in submission order, so
            // the request for the latest text completes last and its rows are the ones left
            // showing.
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                Log.d("SEARCH string", "pulsado search ESCRIBIENDO CADENA N " + s);
                if (s.length() > 3) {
                    dispositivos.clear();
                    getDispositivosBusquedaFromDB(0, s.toString());
                }

                if (s.length() == 0) {
                    dispositivos.clear();
                    getDispositivosFromDB( 0);
                }
                Log.d("SEARCH string", "pulsado search submit N FFF CHANGE " + s);

            }
        });

        // Second search field: same flow as the first, but searches from 3 characters on ("abc"
        // starts a request) and calls the same search endpoint.
        cadenaCf.addTextChangedListener(watcherC = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                dispositivos.clear();
                adapter.notifyDataSetChanged();

                Log.d("SEARCH string", "pulsado search submit CCC FFF " + s);
                Log.d("SEARCH string", "pulsado search ENVIADA CADENA C " + s);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d("SEARCH string", "pulsado search ANTES DE ESCRIBIR CADENA C " + s);

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {


                Log.d("SEARCH string", "pulsado search ESCRIBIENDO CADENA C " + s);
                Log.d("SEARCH string", "pulsado search submit N FFF CHANGE " + s);
                if (s.length() > 2) {
                    dispositivos.clear();
                    getDispositivosBusquedaFromDB( 0, s.toString());
                }

                if (s.length() == 0) {
                    dispositivos.clear();
                    getDispositivosFromDB( 0);
                }
            }
        });






        // Pending brand selection. The branch tests only the name, so a stored name with idMarca 0
        // still takes the brand path, and its request then uses id 0.
        SharedPreferences misDatos = getActivity().getSharedPreferences(MISDATOS,
                Context.MODE_PRIVATE);
        nombreMarca = misDatos.getString("nombreMarca", "0");
        idMarca = misDatos.getInt("idMarca", 0);

        if (nombreMarca.equals("0")){
            getDispositivosFromDB( 0);
            Log.d("SEARCH string", "SELECCIONADA MARCA " + nombreMarca + " " + idMarca);


        } else {
            // This loader resets both brand keys after showing its rows, so the next time the view
            // is built it loads the full list.
            getDispositivosFromDBconMarca( idMarca, nombreMarca);
            Log.d("SEARCH string", "SELECCIONADA MARCA " + nombreMarca + " " + idMarca);
        }
        return rootView;
    }

    /**
     * Searches the server for a text. The text is URL-encoded as UTF-8, so "galaxy s9" is sent as
     * "galaxy+s9". The id argument is only handed to execute.
     */
    private void getDispositivosBusquedaFromDB( int id, final String busqueda) {
        Log.d("HOLA ADDRESSES", "DIRECCION LEIDA ESTOY BUSCANDO: "+ busqueda);
        dispositivos.clear();
        adapter.notifyDataSetChanged();
        // The answer is gathered apart and replaces the rows on the main thread, so answers of
        // loads queued one after another do not pile up.
        final List<Dispositivo> encontrados = new ArrayList<>();
        // make sure our SwipeRefreshLayout
        // is in refreshing status before sending http request
        mSwipeRefreshLayout.setRefreshing(true);


        Log.d("estoy en directorio= ", busqueda);
        Log.d("Texto buscado= ", busqueda);
        // doInBackground does the network and JSON work off the main thread; onPostExecute updates
        // the grid and the spinner on the main thread.
        AsyncTask<Integer, Void, Void> asyncTask = new AsyncTask<Integer, Void, Void>() {
            @Override
            protected Void doInBackground(Integer... addressesIds) {

                // A new OkHttpClient for each request, with default settings.
                OkHttpClient client = new OkHttpClient();
                try {
                    // URLEncoder.encode with "UTF-8" declares UnsupportedEncodingException, an
                    // IOException subclass, so the IOException catch below covers it.
                    String URL_ADDRESSES="https://tienda.example/android_api/dispositivos_todos_busca.php?id="
                            + URLEncoder.encode(busqueda, "UTF-8");
                    Request request = new Request.Builder()
                            .url(URL_ADDRESSES)
                            .build();
                    // Synchronous call, allowed here because it runs on the background thread; the
                    // body is parsed without checking the status code.
                    Response response = client.newCall(request).execute();
                    Log.d("Texto buscado=estoy ", busqueda);
                    // The body must be a JSON array; anything else throws JSONException, which is
                    // caught below, and the grid is then emptied by onPostExecute.
                    JSONArray jsonArray = new JSONArray(response.body().string());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Log.d("Texto buscado loop= ", busqueda);
                        JSONObject disp = jsonArray.getJSONObject(i);
                        Log.d("HOLA ADDRESSES", "DIRECCION LEIDA BUSQUEDA: "+ i);
                        // Preferences are read again for every row, so a position stored while the
                        // loop runs affects the rows after it.
                        SharedPreferences misDatos = AppController.getInstance().getSharedPreferences(MISDATOS,
                                Context.MODE_PRIVATE);
                        tipo_orden = misDatos.getString("tipo_orden", "0");
                        latitud_actual = misDatos.getString("latitud_actual", "0.0");
                        longitud_actual= misDatos.getString("longitud_actual", "0.0");
                        // A lat or lon that is not numeric throws NumberFormatException at
                        // parseDouble, which neither catch clause handles.
                        latitud_dispositivo = disp.getString("lat").toString();
                        longitud_dispositivo= disp.getString("lon").toString();
                        latitud_actual_double = Double.parseDouble(latitud_actual);
                        longitud_actual_double = Double.parseDouble(longitud_actual);
                        latitud_dispositivo_double = Double.parseDouble(latitud_dispositivo);
                        longitud_dispositivo_double = Double.parseDouble(longitud_dispositivo);

                        LatLng posicionActual = new LatLng(latitud_actual_double, longitud_actual_double);
                        LatLng posicionDispositivo = new LatLng(latitud_dispositivo_double, longitud_dispositivo_double);

                        // Location.distanceTo returns metres as a float; dividing by 1000 gives
                        // kilometres, so points 2500 m apart store 2.5.
                        Location _locationA = new Location("point A");

                        _locationA.setLatitude(posicionActual.latitude);
                        _locationA.setLongitude(posicionActual.longitude);

                        Location _locationB = new Location("point B");

                        _locationB.setLatitude(posicionDispositivo.latitude);
                        _locationB.setLongitude(posicionDispositivo.longitude);

                        Double distancia = Double.valueOf(_locationA.distanceTo(_locationB)/1000);
                        Log.d("posicion actual", "posicion distancia " + distancia);




                        // Arguments are positional and must follow the constructor's order. A
                        // missing key throws JSONException, which ends the loop; rows already
                        // parsed are still shown.
                        Dispositivo dispositivo = new Dispositivo(disp.getInt("id_dispositivo"),
                                disp.getString("usuario_dispositivo"),
                                disp.getString("fecha_dispositivo"),
                                disp.getDouble("precio_dispositivo"),
                                disp.getString("garantia"),
                                disp.getString("estado"),
                                disp.getString("estado_publicacion"),
                                disp.getString("localizacion"),
                                disp.getString("comentarios"),
                                disp.getString("modelo_dispositivo"),
                                disp.getString("foto_dispositivo"),
                                disp.getString("foto2"),
                                disp.getString("foto3"),
                                disp.getString("foto4"),
                                disp.getString("foto5"),
                                disp.getString("hora_dispositivo"),
                                disp.getString("modelo_del_dispositivo"),
                                disp.getString("logo_marca"),
                                disp.getString("id"),
                                disp.getString("lat"),
                                disp.getString("lon"),
                                distancia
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

            // Runs on the main thread even when the request failed, so the grid ends up with
            // whatever was parsed, possibly nothing, and the spinner always stops.
            @Override
            protected void onPostExecute(Void aVoid) {
                dispositivos.clear();
                dispositivos.addAll(encontrados);
                // Re-attaches the same adapter with removeAndRecycleExistingViews true, so the
                // grid drops its current item views and binds again from the replaced list.
                recyclerView1.swapAdapter(adapter, true);


                // stopping swipe refresh
                mSwipeRefreshLayout.setRefreshing(false);
            }
        };

        // Queued on AsyncTask's default executor, which runs one task at a time in the order they
        // were started.
        asyncTask.execute(id);
    }

    /**
     * Loads the unfiltered list with the same per-row parsing and distance calculation as the
     * search loader. It is used at start when no brand is pending, on pull-to-refresh and when a
     * search field is emptied.
     */
    private void getDispositivosFromDB(int id) {
        Log.d("HOLA ADDRESSES", "DIRECCION LEIDA SIN BUSCAR: ");
        dispositivos.clear();
        adapter.notifyDataSetChanged();
        final List<Dispositivo> encontrados = new ArrayList<>();
        // make sure our SwipeRefreshLayout
        // is in refreshing status before sending http request
        mSwipeRefreshLayout.setRefreshing(true);
        AsyncTask<Integer, Void, Void> asyncTask = new AsyncTask<Integer, Void, Void>() {
            @Override
            protected Void doInBackground(Integer... addressesIds) {
                String URL_ADDRESSES = "https://tienda.example/android_api/dispositivos_todos.php?id=0";

                // The request is built outside the try block because nothing before the network
                // call throws a checked exception.
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(URL_ADDRESSES)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    JSONArray jsonArray = new JSONArray(response.body().string());

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject disp = jsonArray.getJSONObject(i);
                        Log.d("HOLA ADDRESSES", "DIRECCION LEIDA busqueda: "+ i);
                        Log.d("DISPOSITIVOS", "DISPOSITIVO: "+ disp);
                        SharedPreferences misDatos = AppController.getInstance().getSharedPreferences(MISDATOS,
                                Context.MODE_PRIVATE);
                        tipo_orden = misDatos.getString("tipo_orden", "0");
                        latitud_actual = misDatos.getString("latitud_actual", "0.0");
                        longitud_actual= misDatos.getString("longitud_actual", "0.0");
                        latitud_dispositivo = disp.getString("lat").toString();
                        longitud_dispositivo= disp.getString("lon").toString();
                        latitud_actual_double = Double.parseDouble(latitud_actual);
                        longitud_actual_double = Double.parseDouble(longitud_actual);
                        latitud_dispositivo_double = Double.parseDouble(latitud_dispositivo);
                        longitud_dispositivo_double = Double.parseDouble(longitud_dispositivo);

                        LatLng posicionActual = new LatLng(latitud_actual_double, longitud_actual_double);
                        LatLng posicionDispositivo = new LatLng(latitud_dispositivo_double, longitud_dispositivo_double);

                        Location _locationA = new Location("point A");

                        _locationA.setLatitude(posicionActual.latitude);
                        _locationA.setLongitude(posicionActual.longitude);

                        Location _locationB = new Location("point B");

                        _locationB.setLatitude(posicionDispositivo.latitude);
                        _locationB.setLongitude(posicionDispositivo.longitude);

                        Double distancia = Double.valueOf(_locationA.distanceTo(_locationB)/1000);
                        Log.d("posicion actual", "posicion distancia " + distancia);



                        Dispositivo dispositivo = new Dispositivo(disp.getInt("id_dispositivo"),
                                disp.getString("usuario_dispositivo"),
                                disp.getString("fecha_dispositivo"),
                                disp.getDouble("precio_dispositivo"),
                                disp.getString("garantia"),
                                disp.getString("estado"),
                                disp.getString("estado_publicacion"),
                                disp.getString("localizacion"),
                                disp.getString("comentarios"),
                                disp.getString("modelo_dispositivo"),
                                disp.getString("foto_dispositivo"),
                                disp.getString("foto2"),
                                disp.getString("foto3"),
                                disp.getString("foto4"),
                                disp.getString("foto5"),
                                disp.getString("hora_dispositivo"),
                                disp.getString("modelo_del_dispositivo"),
                                disp.getString("logo_marca"),
                                disp.getString("id"),
                                disp.getString("lat"),
                                disp.getString("lon"),
                                distancia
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
                dispositivos.clear();
                dispositivos.addAll(encontrados);
                // A plain notify is enough here because the list object is the one the adapter
                // already holds.
                adapter.notifyDataSetChanged();

                // stopping swipe refresh
                mSwipeRefreshLayout.setRefreshing(false);
            }
        };

        asyncTask.execute(id);
    }

    /**
     * Loads the devices of one brand. The query uses the field idMarca rather than the id
     * argument; onCreateView passes that same field, so the two agree. The nombreMarca argument is
     * only logged.
     */
    private void getDispositivosFromDBconMarca( int id, String nombreMarca) {
        Log.d("HOLA ADDRESSES", "DIRECCION LEIDA SIN BUSCAR: ");
        Log.d("SEARCH string", "SELECCIONADA MARCA estoy en conMarca" + nombreMarca + " " + idMarca);
        dispositivos.clear();
        adapter.notifyDataSetChanged();
        final List<Dispositivo> encontrados = new ArrayList<>();
        // make sure our SwipeRefreshLayout
        // is in refreshing status before sending http request
        mSwipeRefreshLayout.setRefreshing(true);
        AsyncTask<Integer, Void, Void> asyncTask = new AsyncTask<Integer, Void, Void>() {
            @Override
            protected Void doInBackground(Integer... addressesIds) {
                // For example idMarca 7 requests the listing with id=7.
                String URL_ADDRESSES="https://tienda.example/android_api/dispositivos_todos.php?id=" + String.valueOf(idMarca) ;

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder()
                        .url(URL_ADDRESSES)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    JSONArray jsonArray = new JSONArray(response.body().string());

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject disp = jsonArray.getJSONObject(i);
                        Log.d("HOLA ADDRESSES", "DIRECCION LEIDA busqueda: "+ i);
                        Log.d("DISPOSITIVOS", "DISPOSITIVO: "+ disp);
                        SharedPreferences misDatos = AppController.getInstance().getSharedPreferences(MISDATOS,
                                Context.MODE_PRIVATE);
                        tipo_orden = misDatos.getString("tipo_orden", "0");
                        latitud_actual = misDatos.getString("latitud_actual", "0.0");
                        longitud_actual= misDatos.getString("longitud_actual", "0.0");
                        latitud_dispositivo = disp.getString("lat").toString();
                        longitud_dispositivo= disp.getString("lon").toString();
                        latitud_actual_double = Double.parseDouble(latitud_actual);
                        longitud_actual_double = Double.parseDouble(longitud_actual);
                        latitud_dispositivo_double = Double.parseDouble(latitud_dispositivo);
                        longitud_dispositivo_double = Double.parseDouble(longitud_dispositivo);

                        LatLng posicionActual = new LatLng(latitud_actual_double, longitud_actual_double);
                        LatLng posicionDispositivo = new LatLng(latitud_dispositivo_double, longitud_dispositivo_double);

                        Location _locationA = new Location("point A");

                        _locationA.setLatitude(posicionActual.latitude);
                        _locationA.setLongitude(posicionActual.longitude);

                        Location _locationB = new Location("point B");

                        _locationB.setLatitude(posicionDispositivo.latitude);
                        _locationB.setLongitude(posicionDispositivo.longitude);

                        Double distancia = Double.valueOf(_locationA.distanceTo(_locationB)/1000);
                        Log.d("posicion actual", "posicion distancia " + distancia);



                        Dispositivo dispositivo = new Dispositivo(disp.getInt("id_dispositivo"),
                                disp.getString("usuario_dispositivo"),
                                disp.getString("fecha_dispositivo"),
                                disp.getDouble("precio_dispositivo"),
                                disp.getString("garantia"),
                                disp.getString("estado"),
                                disp.getString("estado_publicacion"),
                                disp.getString("localizacion"),
                                disp.getString("comentarios"),
                                disp.getString("modelo_dispositivo"),
                                disp.getString("foto_dispositivo"),
                                disp.getString("foto2"),
                                disp.getString("foto3"),
                                disp.getString("foto4"),
                                disp.getString("foto5"),
                                disp.getString("hora_dispositivo"),
                                disp.getString("modelo_del_dispositivo"),
                                disp.getString("logo_marca"),
                                disp.getString("id"),
                                disp.getString("lat"),
                                disp.getString("lon"),
                                distancia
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
                dispositivos.clear();
                dispositivos.addAll(encontrados);
                adapter.notifyDataSetChanged();

                // stopping swipe refresh
                mSwipeRefreshLayout.setRefreshing(false);
                // Clears the pending brand only after its rows are shown, so onResume, which runs
                // before this, still sees the brand name.
                SharedPreferences misDatos = AppController.getInstance().getSharedPreferences(MISDATOS,
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = misDatos.edit();
                editor.putString("nombreMarca", "0");
                editor.putInt("idMarca", 0);
                editor.apply();

            }
        };

        asyncTask.execute(id);
    }



    /**
     * Requests the brand list with Volley and, on success, appends one Marca per array element to
     * marcaList and attaches a new MarcasAdapter to the strip. The error listener does nothing, so
     * a failed request leaves the strip empty.
     */
    private void loadProducts() {



        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, URL_PRODUCTS,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // If parsing fails partway, the brands already appended stay in
                            // marcaList, but the adapter below is never attached because it comes
                            // after the loop inside the try.
                            JSONArray array = new JSONArray(response);
                            Log.d("HOLA PERFIL", "RESPONSE 2 valor=" + response);

                            for (int i = 0; i < array.length(); i++) {

                                JSONObject o = array.getJSONObject(i);

                                Marca marca = new Marca(
                                        o.getInt("id"),
                                        o.getString("nombre"),
                                        o.getString("icono")
                                );

                                marcaList.add(marca);
                            }

                            // This local variable hides the adapter field; the device grid adapter
                            // is not touched here.
                            MarcasAdapter adapter = new MarcasAdapter(getActivity(), marcaList);
                          recyclerView.setAdapter(adapter);


                            }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }


                });

        //Creating a request queue
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        //Adding request to the queue
        requestQueue.add(stringRequest);



    }

    /**
     * This method is called by swipe refresh
     * layout when it's refreshed. This happen
     * when we swipe down to refresh current screen
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh always loads the unfiltered list, whatever is typed in the search fields
        // or pending as a brand.
        dispositivos.clear();
        getDispositivosFromDB( 0);
    }
    /**
     * Reads the pending brand only to choose the action bar title; the two titles differ by one
     * leading tab. The cast assumes the host activity is MainActivity and otherwise throws
     * ClassCastException.
     */
    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences misDatos = getActivity().getSharedPreferences(MISDATOS,
                Context.MODE_PRIVATE);
        nombreMarca = misDatos.getString("nombreMarca", "0");
        idMarca = misDatos.getInt("idMarca", 0);
        Log.d("HOLA PERFIL", "BUSCANDO ONCREATEA CCAA:ONRESUME ANTES DE CLEAR ");
        Log.d("HOLA PERFIL", "BUSCANDO ONCREATEA CCAA:ONRESUME DESPUES DE CLEAR ");


            if (nombreMarca.equals("0")){
                ((MainActivity) getActivity()).setActionBarTitle("\t\t\t\t\t\t\t\t\t JOGUA");
            } else {
                ((MainActivity) getActivity()).setActionBarTitle("\t\t\t\t\t\t\t\t\t\t JOGUA");
            }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The search fields belong to the activity: take this view's watchers off them.
        cadenaNf.removeTextChangedListener(watcherN);
        // When the fragment comes back from the back stack, onCreateView runs again and adds new
        // watchers; without this removal the old ones would keep starting loads against the
        // discarded list and adapter.
        cadenaCf.removeTextChangedListener(watcherC);
    }
}
