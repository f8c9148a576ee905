/*
 * Shows three lists for the stored user: their devices, their favourite devices and their alarms,
 * each inside its own swipe-to-refresh container. onCreateView wires two floating buttons that
 * open the new-device or new-alarm flow, or a not-logged-in screen while the stored login flag is
 * "NO". It then builds the adapters, reads the user id and stored position from the preferences
 * file, and starts three background loads. Each load fetches a JSON array for the user id on a
 * worker thread into a local list and swaps it into the field list on the main thread. A pull on
 * any of the containers reloads all three lists.
 */
package com.mibedex.jogua.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mibedex.jogua.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one instance is the refresh listener for all three swipe containers, so onRefresh cannot
 * tell which list was pulled.
 */
public class DispositivosFragment extends Fragment  implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Back-stack entry name used only when the not-logged-in screen is pushed, so that entry can
     * later be found or popped by name.
     */
    private static final String BACK_STACK_ROOT_TAG = "detalle_disp";

    private GridLayoutManager gridLayout;
    private GridLayoutManager gridLayout2;
	private MisDispositivosAdapter adapter;
	private MisDispositivosAdapter adapter2;
	private MisAlarmasAdapter adapter3;
	RecyclerView recyclerView1;
	RecyclerView recyclerView2;
	RecyclerView recyclerView3;

	/**
	 * Each list is handed to its adapter in onCreateView and afterwards only changed in place with
	 * clear and addAll, each change followed by notifyDataSetChanged on the matching adapter.
	 */
	public List<Dispositivo> dispositivos;
	public List<Dispositivo> dispositivos2;
	public List<Alarma> alarmas;
	private static final String TAG = "MainActivity";
	/**
	 * Name of the preferences file that holds the login flag "LOGEADO", the user id "ID" and the
	 * stored position.
	 */
	public static String MISDATOS = "MisDatos";
	/**
	 * Read from key "ID" with default "NO" and put unencoded into every request's query string, so
	 * with no stored id the server receives "NO".
	 */
	private String id_usuario;
	private Integer idMarca;

	SwipeRefreshLayout mSwipeRefreshLayout;
	SwipeRefreshLayout mSwipeRefreshLayout2;
	SwipeRefreshLayout mSwipeRefreshLayout3;

	/**
	 * These position fields are written on the main thread in onCreateView and again on the worker
	 * thread for each device, so after a load they hold the values from the last device processed.
	 */
	private String latitud_actual, longitud_actual;
	private Double latitud_actual_double, longitud_actual_double;
	private String latitud_dispositivo, longitud_dispositivo;
	private Double latitud_dispositivo_double, longitud_dispositivo_double;



    //Variable con la dirección del PHP que usaremos como API para sacar los datos
    private static final String URL_PRODUCTS ="https://servidor-app.example/android_api/Api.php";


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public DispositivosFragment(){
    	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the menu callbacks run for this fragment; onPrepareOptionsMenu then empties the
        // menu while this screen is shown.
        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mis_dispositivos, container, false);

		FloatingActionButton fab = view.findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The login flag is read at click time, not once at creation, so a login done
				// after the view was built is honoured; a missing flag counts as "NO".
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
				String logeado = sharedPreferences.getString("LOGEADO", "NO");
				if (logeado.equals("NO")) {
					Toast.makeText(getActivity(), "USUARIO NO HA INICIADO SESION", Toast.LENGTH_LONG).show();
					Fragment fragment = new NoLogeadoFragment();
					// Both branches replace the content frame and add the change to the back
					// stack, so Back returns to these lists.
					getActivity().getSupportFragmentManager().beginTransaction()
							.addToBackStack(BACK_STACK_ROOT_TAG)
							.replace(R.id.content_frame, fragment).commit();
				} else {
					Fragment fragment = new NuevoDispo1Fragment();
					getActivity().getSupportFragmentManager().beginTransaction()
							.replace(R.id.content_frame, fragment, "findThisFragment")
							.addToBackStack(null)
							.commit();
				}
			}
		});

		FloatingActionButton fab1 = view.findViewById(R.id.fab1);
		fab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same login check as the first button; only the screen opened for a logged-in
				// user differs.
				SharedPreferences sharedPreferences = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
				String logeado = sharedPreferences.getString("LOGEADO", "NO");
				if (logeado.equals("NO")) {
					Toast.makeText(getActivity(), "USUARIO NO HA INICIADO SESION", Toast.LENGTH_LONG).show();
					Fragment fragment = new NoLogeadoFragment();
					getActivity().getSupportFragmentManager().beginTransaction()
							.addToBackStack(BACK_STACK_ROOT_TAG)
							.replace(R.id.content_frame, fragment).commit();
				} else {
					Fragment fragment = new NuevaAlarma1Fragment();
					getActivity().getSupportFragmentManager().beginTransaction()
							.replace(R.id.content_frame, fragment, "findThisFragment")
							.addToBackStack(null)
							.commit();
				}
			}
		});

		dispositivos = new ArrayList<Dispositivo>();
		recyclerView1 = view.findViewById(R.id.recyclerView1);

		// Owned devices are laid out two per row.
		gridLayout = new GridLayoutManager(getActivity(), 2); // set it to the RecyclerView
		recyclerView1.setLayoutManager(gridLayout);
		adapter = new MisDispositivosAdapter(getActivity(), dispositivos);
		dispositivos.clear();
		recyclerView1.setAdapter(adapter);

		dispositivos2 = new ArrayList<Dispositivo>();
		recyclerView2 = view.findViewById(R.id.recyclerView2);

		gridLayout2 = new GridLayoutManager(getActivity(), 2); // set it to the RecyclerView
		recyclerView2.setLayoutManager(gridLayout2);
		adapter2 = new MisDispositivosAdapter(getActivity(), dispositivos2);
		dispositivos2.clear();
		recyclerView2.setAdapter(adapter2);

		alarmas = new ArrayList<Alarma>();
		recyclerView3 = view.findViewById(R.id.recyclerView3);

		// Alarms are shown in a single horizontally scrolling row.
		LinearLayoutManager horizontalLayoutManagaer
				= new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		recyclerView3.setLayoutManager(horizontalLayoutManagaer);
		adapter3 = new MisAlarmasAdapter(getActivity(), alarmas);
		alarmas.clear();
		recyclerView3.setAdapter(adapter3);

		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Defaults of "0.0" keep parseDouble from failing when no position is stored; a stored
		// text that is not a number would throw NumberFormatException here and abort view
		// creation.
		latitud_actual = sharedPreferences.getString("latitud_actual", "0.0");
		longitud_actual = sharedPreferences.getString("longitud_actual", "0.0");
		latitud_actual_double = Double.parseDouble(latitud_actual);
		longitud_actual_double = Double.parseDouble(longitud_actual);
		Log.d("posicion actual", "posicion latitud actual "+latitud_actual);
		Log.d("posicion actual", "posicion longitud actual "+longitud_actual);

		id_usuario = sharedPreferences.getString("ID", "NO");
		Log.d("posicion actual", "posicion longitud actual id_usuario: "+id_usuario);


		mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
				android.R.color.holo_orange_dark,
				android.R.color.holo_blue_dark);

//For refresh animation
		mSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
			}
		});


		mSwipeRefreshLayout2 = view.findViewById(R.id.swipeRefreshLayout2);
		mSwipeRefreshLayout2.setOnRefreshListener(this);
		mSwipeRefreshLayout2.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
				android.R.color.holo_orange_dark,
				android.R.color.holo_blue_dark);

//For refresh animation
		mSwipeRefreshLayout2.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout2.setRefreshing(true);
			}
		});

		mSwipeRefreshLayout3 = view.findViewById(R.id.swipeRefreshLayout3);
		mSwipeRefreshLayout3.setOnRefreshListener(this);
		mSwipeRefreshLayout3.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
				android.R.color.holo_orange_dark,
				android.R.color.holo_blue_dark);

//For refresh animation
		mSwipeRefreshLayout3.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout3.setRefreshing(true);
			}
		});

		SharedPreferences sharedPreferencesResp = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editorResp = sharedPreferencesResp.edit();

        // AsyncTask.execute runs tasks one at a time on a shared background thread, so the
        // favourites and alarms requests start only after the devices request has finished.
        getDispositivosFromDB(0);
        getFavoritosFromDB(0);
		getAlarmasFromDB(0);

        return view;
    	
    }

	/**
	 * Loads the user's own devices and gives each one its distance in kilometres from the stored
	 * position.
	 */
	private void getDispositivosFromDB(int id) {
		Log.d("HOLA ADDRESSES", "DIRECCION LEIDA SIN BUSCAR: ");
		// The list is emptied here on the main thread and the adapter told at once. The answer is
		// gathered apart and replaces the rows in onPostExecute, so loads queued one after another
		// do not pile up.
		dispositivos.clear();
		adapter.notifyDataSetChanged();
		final List<Dispositivo> encontrados = new ArrayList<>();
		mSwipeRefreshLayout.setRefreshing(true);
		new AsyncTask<Integer, Void, Void>(){
			@Override
			protected Void doInBackground(Integer... addressesIds) {
				// execute blocks until the server answers, which is why the call is made inside
				// doInBackground.
				OkHttpClient client = new OkHttpClient();
				Request request = new Request.Builder()
						.url("https://servidor-app.example/android_api/mis_dispositivos.php?id="+id_usuario)
						.build();

				try {
					Response response = client.newCall(request).execute();
					// The body must be a JSON array; any other body throws JSONException before
					// the loop and the list ends up empty. Once in the loop, a failure on item k
					// keeps items 0 to k-1 in the collected list, so a partial list is shown.
					JSONArray array = new JSONArray(response.body().string());
					for (int i=0; i< array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						Log.d("HOLA ADDRESSES", "DIRECCION LEIDA busqueda: "+i);
						Log.d("DISPOSITIVOS", "DISPOSITIVO: "+jsonObject);
						// The stored position is reread for every item, so each distance uses the
						// value stored at that moment, read through the application, which outlives
						// this screen.
						SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						latitud_actual = sharedPreferences.getString("latitud_actual", "0.0");
						longitud_actual = sharedPreferences.getString("longitud_actual", "0.0");
						// The "lat" and "lon" keys must be present: getString throws JSONException
						// when either is absent, which ends the loop at that item.
						latitud_dispositivo = jsonObject.getString("lat");
						longitud_dispositivo = jsonObject.getString("lon");
						latitud_actual_double = Double.parseDouble(latitud_actual);
						longitud_actual_double = Double.parseDouble(longitud_actual);
						// A device without a position (empty or null lat/lon) gets NaN, so its
						// distance is unknown and the device is still listed.
						latitud_dispositivo_double = jsonObject.optDouble("lat");
						longitud_dispositivo_double = jsonObject.optDouble("lon");
						LatLng posicionActual = new LatLng(latitud_actual_double, longitud_actual_double);
						LatLng posicionDispositivo = new LatLng(latitud_dispositivo_double, longitud_dispositivo_double);

						Location locationA = new Location("point A");
						locationA.setLatitude(posicionActual.latitude);
						locationA.setLongitude(posicionActual.longitude);

						Location locationB = new Location("point B");
						locationB.setLatitude(posicionDispositivo.latitude);
						locationB.setLongitude(posicionDispositivo.longitude);

						// distanceTo gives metres as a float; dividing by the int 1000 stays in
						// float and is then widened to double, e.g. 2500 m becomes 2.5 km.
						float distance = locationA.distanceTo(locationB);
						double d = distance / 1000;

						Log.d("posicion actual", "posicion distancia "+d);

						// Arguments are positional and must keep the order of the Dispositivo
						// constructor; the last one is the distance just computed. getInt and
						// getDouble also accept numeric strings, so "120" for the price parses as
						// 120.0.
						Dispositivo dispositivo = new Dispositivo(
																						jsonObject.getInt("id_dispositivo"),
																						jsonObject.getString("usuario_dispositivo"),
																						jsonObject.getString("fecha_dispositivo"),
																						jsonObject.getDouble("precio_dispositivo"),
																						jsonObject.getString("garantia"),
																						jsonObject.getString("estado"),
																						jsonObject.getString("estado_publicacion"),
																						jsonObject.getString("localizacion"),
																						jsonObject.getString("comentarios"),
																						jsonObject.getString("modelo_dispositivo"),
																						jsonObject.getString("foto_dispositivo"),
																						jsonObject.getString("foto2"),
																						jsonObject.getString("foto3"),
																						jsonObject.getString("foto4"),
																						jsonObject.getString("foto5"),
																						jsonObject.getString("hora_dispositivo"),
																						jsonObject.getString("modelo_del_dispositivo"),
																						jsonObject.getString("logo_marca"),
																						jsonObject.getString("id"),
																						jsonObject.getString("lat"),
																						jsonObject.getString("lon"),
																						d
																					);

						// Items go into the local list only; the field list is touched on the main
						// thread alone, in onPostExecute.
						encontrados.add(dispositivo);
					}
				} catch (IOException e) {
					// Network failures such as no connection or a timeout are only printed;
					// onPostExecute still runs with whatever was collected.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				// Puts the answer in the list, tells the adapter of the new contents and stops the
				// spinner, whatever the outcome of the fetch.
				dispositivos.clear();
				dispositivos.addAll(encontrados);
				adapter.notifyDataSetChanged();
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}.execute(id);
	}

	/**
	 * Loads the user's favourite devices the same way as getDispositivosFromDB, without any
	 * position or distance work.
	 */
	private void getFavoritosFromDB(int id) {
		Log.d("HOLA ADDRESSES", "DIRECCION LEIDA SIN BUSCAR: ");
		dispositivos2.clear();
		adapter2.notifyDataSetChanged();
		final List<Dispositivo> encontrados = new ArrayList<>();
		mSwipeRefreshLayout2.setRefreshing(true);
		new AsyncTask<Integer, Void, Void>(){
			@Override
			protected Void doInBackground(Integer... addressesIds) {
				OkHttpClient client = new OkHttpClient();
				Request request = new Request.Builder()
						.url("https://servidor-app.example/android_api/mis_dispositivos_favoritos.php?id="+id_usuario)
						.build();

				try {
					Response response = client.newCall(request).execute();
					JSONArray array = new JSONArray(response.body().string());
					for (int i=0; i< array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						Log.d("HOLA ADDRESSES", "DIRECCION LEIDA busqueda: "+i);
						Log.d("DISPOSITIVOS", "DISPOSITIVOs favoritos: "+jsonObject);
						// The distance argument is fixed at 0.0, since no distance is computed for
						// favourites.
						Dispositivo dispositivo = new Dispositivo(
								jsonObject.getInt("id_dispositivo"),
								jsonObject.getString("usuario_dispositivo"),
								jsonObject.getString("fecha_dispositivo"),
								jsonObject.getDouble("precio_dispositivo"),
								jsonObject.getString("garantia"),
								jsonObject.getString("estado"),
								jsonObject.getString("estado_publicacion"),
								jsonObject.getString("localizacion"),
								jsonObject.getString("comentarios"),
								jsonObject.getString("modelo_dispositivo"),
								jsonObject.getString("foto_dispositivo"),
								jsonObject.getString("foto2"),
								jsonObject.getString("foto3"),
								jsonObject.getString("foto4"),
								jsonObject.getString("foto5"),
								jsonObject.getString("hora_dispositivo"),
								jsonObject.getString("modelo_del_dispositivo"),
								jsonObject.getString("logo_marca"),
								jsonObject.getString("id"),
								jsonObject.getString("lat"),
								jsonObject.getString("lon"),
								0.0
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
				dispositivos2.clear();
				dispositivos2.addAll(encontrados);
				adapter2.notifyDataSetChanged();
				mSwipeRefreshLayout2.setRefreshing(false);
			}
		}.execute(id);
	}

	/**
	 * Loads the user's alarms into the horizontal row; every field, the numeric ones included, is
	 * read with getString, which turns a number into its text form.
	 */
	private void getAlarmasFromDB(int id) {
		Log.d("HOLA ADDRESSES", "DIRECCION LEIDA SIN BUSCAR: ");
		alarmas.clear();
		adapter3.notifyDataSetChanged();
		final List<Alarma> encontradas = new ArrayList<>();
		mSwipeRefreshLayout3.setRefreshing(true);
		new AsyncTask<Integer, Void, Void>(){
			@Override
			protected Void doInBackground(Integer... addressesIds) {
				OkHttpClient client = new OkHttpClient();
				Request request = new Request.Builder()
						.url("https://servidor-app.example/android_api/mis_alarmas.php?id="+id_usuario)
						.build();

				try {
					Response response = client.newCall(request).execute();
					JSONArray array = new JSONArray(response.body().string());
					for (int i=0; i< array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						Log.d("HOLA ADDRESSES", "DIRECCION LEIDA busqueda: "+i);
						Log.d("DISPOSITIVOS", "DISPOSITIVO: "+jsonObject);
						SharedPreferences sharedPreferences = AppController.getInstance().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						// Arguments are positional and must keep the order of the Alarma
						// constructor; any missing key throws JSONException and ends the loop at
						// that alarm.
						Alarma alarma = new Alarma(
								jsonObject.getString("id_alarma"),
								jsonObject.getString("usuario_alarma"),
								jsonObject.getString("garantia"),
								jsonObject.getString("estado"),
								jsonObject.getString("localizacion"),
								jsonObject.getString("modelo_dispositivo"),
								jsonObject.getString("lat"),
								jsonObject.getString("lon"),
								jsonObject.getString("color"),
								jsonObject.getString("distancia_alarma"),
								jsonObject.getString("precio_max_alarma"),
								jsonObject.getString("fecha_alarma")
						);
						encontradas.add(alarma);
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
				alarmas.clear();
				alarmas.addAll(encontradas);
				adapter3.notifyDataSetChanged();
				mSwipeRefreshLayout3.setRefreshing(false);
			}
		}.execute(id);
	}

	@Override
	public void onRefresh() {
		dispositivos.clear();
		getDispositivosFromDB(0);
		dispositivos2.clear();
		getFavoritosFromDB(0);
		alarmas.clear();
		getAlarmasFromDB(0);
	}

	@Override
	public void onResume() {
		// The cast to MainActivity requires this fragment to be hosted by that activity, otherwise
		// a ClassCastException is thrown. The title is set on every resume, so it comes back when
		// the user returns here from the back stack.
		super.onResume();
		SharedPreferences sharedPreferences2 = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor2 = sharedPreferences2.edit();
		((MainActivity) getActivity()).setActionBarTitle("Mis dispositivos");
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is prepared, so no items from the activity or other fragments
		// are shown while this fragment is active.
		menu.clear();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	}

}
