/*
 * Final step of a multi-screen flow that creates an alarm. onCreateView reads the choices that
 * earlier steps saved in the "MisDatos" preferences and shows them. It then fetches price
 * estimates for the chosen model, sets up a budget slider, and wires the continue button. When the
 * button is pressed, the budget is saved, the alarm is POSTed through publicar_alarma, and the
 * screen is replaced by HomeFragment. Order matters here: the preferences must be loaded before
 * callDataPrecios builds its URL, and callDataPrecios creates the pDialog that publicar_alarma,
 * showDialog and hideDialog reuse.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NuevaAlarma6Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener  {
	/**
	 * Name of the SharedPreferences file shared with the earlier steps; onCreateView reads every
	 * key from it, and the continue button writes the budget back into it.
	 */
	public static String MISDATOS = "MisDatos";
	private static final String TAG = "MainActivity";
	public static final String TAG_NOMBRE = "nombre";
	public static final String TAG_ID = "id";
	public static final String TAG_ICONO = "icono";
	/**
	 * These static view fields point at the views of the most recently inflated layout; each
	 * onCreateView call reassigns them.
	 */
	public static TextView txtModelo;
	public static TextView txtCategoria;
	public static TextView txtMarca;
	private ImageView ivMarca;
	public static TextView txtColor;
	public static TextView txtGarantia;
	public static TextView txtEstado;

	/**
	 * Filled only by the price response in callDataPrecios, either with a price plus the euro sign
	 * or with a no-price message.
	 */
	public static TextView txtPrecioRecomendadoV;

	SeekBar seekBar;
	/**
	 * Shows the slider value as min plus progress, so it reads from 10 to 5000.
	 */
	public static TextView txtPresupuesto;

	/**
	 * Copies of the preference values loaded in onCreateView. Brand and model ids come from int
	 * preferences with default 0, so a missing value becomes the string "0".
	 */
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
	private String localizacionNuevaAlarma = "";
	private String latNuevaAlarma = "";
	private String lonNuevaAlarma = "";
	/**
	 * Values handed to publicar_alarma; garantia, estado, localizacion, lat, lon and color are
	 * only filled in the click handler just before the call.
	 */
	private String usuario_dispositivo = "";
	private String precio_dispositivo = "";
	private String garantia = "";
	private String estado = "";
	private String localizacion= "";
	private String comentarios= "";
	private String modelo_dispositivo = "";
	private String foto_dispositivo = "";
	private String foto2= "";
	private String foto3= "";
	private String foto4= "";
	private String foto5= "";
	private String fecha_dispositivo = "";
	private String hora_dispositivo = "";
	private String lat = "";
	private String lon = "";

	private String color = "";
	private String distanciaNuevaAlarma = "";
	private String presupuestoNuevaAlarma = "";

	EditText txtPrecio;
	EditText txtComentarios;
	Spinner spinner_garantia;
	Spinner spinner_estado;

	Button btnContinuar;

	/**
	 * The model id is appended as the query value, so model id 42 requests
	 * "...precios.php?modelo=42".
	 */
	public static final String url_precios = "https://api-alarmas.example/android_api/precios.php?modelo=";

	/**
	 * Price columns taken from the first row of the price response; the displayed estimate uses
	 * only p2 to p5, chosen by the state id.
	 */
	private String p1;
	private String p2;
	private String p3;
	private String p4;
	private String p5;

	/**
	 * Cleared at the start of every callDataPrecios call, so rows from an earlier request are not
	 * mixed in.
	 */
	List<DataPrecios> listPrecios = new ArrayList<DataPrecios>();

	// Volley
	ProgressDialog pDialog;

	public static final String url = "https://api-alarmas.example/android_api/garantia.php";

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	// Declare variables
	int min = 10;
	/**
	 * The slider runs from 0 to max - min (4990), and the shown value is progress + min. The
	 * default current of 200 therefore starts the slider at progress 190. current is overwritten
	 * by the change listener.
	 */
	int max = 5000;
	int current = 200; // current default progress and display

	/**
	 * Enabling the options menu makes the framework call onPrepareOptionsMenu, which empties the
	 * menu for this screen.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	/**
	 * Requests price rows for idModeloNuevaAlarma and shows a modal dialog until the response or
	 * error arrives. The dialog created here is kept in pDialog and reused later by
	 * publicar_alarma.
	 */
	private void callDataPrecios() {
		listPrecios.clear();

		pDialog = new ProgressDialog(getActivity());
		// Not cancelable, so the user cannot leave the dialog until a callback dismisses it.
		pDialog.setCancelable(false);

		pDialog.setMessage("Cargando precios estimados del dispositivo...");
		showDialog();

		JsonArrayRequest req = new JsonArrayRequest(url_precios+ idModeloNuevaAlarma,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						Log.e(TAG, response.toString());
						System.out.println(response.toString());
						Log.d("HOLA PERFIL","precios "+response.toString());
						//Parsing json
						for (int i = 0; i < response.length(); i++) {
							try {
								JSONObject obj = response.getJSONObject(i);
								DataPrecios data = new DataPrecios();

								data.setId_precio(obj.getString("id_precio"));
								data.setModelo_id(obj.getString("modelo_id"));
								data.setP1(obj.getString("p1"));
								data.setP2(obj.getString("p2"));
								data.setP3(obj.getString("p3"));
								data.setP4(obj.getString("p4"));
								data.setP5(obj.getString("p5"));

								listPrecios.add(data);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// With no usable rows a fixed message replaces the price. Both branches
						// dismiss the dialog.
						if (listPrecios.size() == 0) {
							txtPrecioRecomendadoV.setText("No disponemos de precio aproximado para este modelo,");
							hideDialog();

						} else {
							// Only the first row is used, even if the server returns several.
							p1 = listPrecios.get(0).getp1();
							p2 = listPrecios.get(0).getp2();
							p3 = listPrecios.get(0).getp3();
							p4 = listPrecios.get(0).getp4();
							p5 = listPrecios.get(0).getp5();

							Log.d("nuevo disp 7", " nuevo disp 7 "+estadoNuevaAlarma+" p2 p3"+p3+" p4"+p4+" p5"+p5);
							// Mapping from state id to price column: "1" uses p2, "2" p3, "3" p4,
							// "4" p5. For example, state "3" with p4 "150" shows "150 €". Any
							// other id, including the empty default, leaves the text as the layout
							// set it.
							if (idEstadoNuevaAlarma.equals("1")) {
								txtPrecioRecomendadoV.setText(p2+" \u20ac");
							}
							if (idEstadoNuevaAlarma.equals("2")) {
								txtPrecioRecomendadoV.setText(p3+" \u20ac");
							}
							if (idEstadoNuevaAlarma.equals("3")) {
								txtPrecioRecomendadoV.setText(p4+" \u20ac");
							}
							if (idEstadoNuevaAlarma.equals("4")) {
								txtPrecioRecomendadoV.setText(p5+" \u20ac");
							}
							hideDialog();
						}
			 }
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the toast uses the application context and the dialog is
						// dismissed; the recommended price text is left untouched.
						VolleyLog.e(TAG, "Error: " + error.getMessage());
						Toast.makeText(AppController.getInstance(), error.getMessage(), Toast.LENGTH_LONG).show();
						hideDialog();
					}
				});
		// Adding request to request queue
		AppController.getInstance().addToRequestQueue(req);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is prepared, removing any items inflated by the activity or
		// other fragments.
		menu.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	// The steps below run in a fixed order: bind views, install the click handler, load
    	// preferences, render labels, compute date and time, load the brand icon, request prices,
    	// and finally configure the slider.
    	View v = inflater.inflate(R.layout.nueva_alarma_6, container,false);

    	final SharedPreferences prefs = getActivity().getSharedPreferences(
				MISDATOS, Context.MODE_PRIVATE);

    	txtModelo = v.findViewById(R.id.txtModelo);
    	txtCategoria = v.findViewById(R.id.txtCategoria);
    	txtMarca = v.findViewById(R.id.txtMarca);
    	ivMarca = v.findViewById(R.id.ivMarca);
    	btnContinuar = v.findViewById(R.id.btnContinuar);
    	txtColor = v.findViewById(R.id.txtColor);
    	txtGarantia = v.findViewById(R.id.txtGarantia);
    	txtEstado = v.findViewById(R.id.txtEstado);
    	txtPrecioRecomendadoV= v.findViewById(R.id.txtPrecioRecomendadoV);

		txtPresupuesto = v.findViewById(R.id.txtPresupuesto);
		seekBar = v.findViewById(R.id.seekBar);

    	btnContinuar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Runs only on user click, after onCreateView has finished, so preferences are
				// loaded and pDialog exists by then.
				SharedPreferences.Editor editor = prefs.edit();

				// el valor mostrado es el progreso mas el minimo
				int precioRef = seekBar.getProgress() + min;
				Log.d("nueva alarma 6", " nueva alarma presupuesto "+precioRef);
				presupuestoNuevaAlarma = String.valueOf(precioRef);

				// apply() writes asynchronously, so the saved budget is available to later screens
				// through the same preferences file.
				editor.putString("presupuestoNuevaAlarma", String.valueOf(precioRef));
				editor.apply();

				// The displayed budget is read before the display is reset to "0.0". A comma is
				// then turned into a dot so a decimal comma such as "12,5" parses as 12.5.
				String s = txtPresupuesto.getText().toString();
				txtPresupuesto.setText("0.0");

				if (s.isEmpty()) {
					txtPrecio.setText("0.0");
					s="0.0";
				}

				s = s.replace(",", ".");

				// Any value that is not negative goes on to publishing; a negative value only
				// shows the format message.
				if (!(Double.parseDouble(s) < 0)) {

					if (TextUtils.isEmpty(s) || s.length() < 1) {

						Toast.makeText(getActivity(),"Es necesario el precio del dispositivo!",
								Toast.LENGTH_LONG).show();
					} else {

						// Copies the loaded preference values into the variables passed to
						// publicar_alarma.
						garantia = idGarantiaNuevaAlarma;
						estado = idEstadoNuevaAlarma;
						localizacion = localizacionNuevaAlarma;
						modelo_dispositivo = idModeloNuevaAlarma;
						lat = latNuevaAlarma;
						lon = lonNuevaAlarma;
						color = colorNuevaAlarma;

						// getParams reads presupuestoNuevaAlarma directly instead of the
						// precio_max_alarma argument; both hold the same value here because it was
						// set at the top of this handler.
						publicar_alarma(usuario_dispositivo,presupuestoNuevaAlarma,garantia,estado,localizacion,comentarios,
								modelo_dispositivo,fecha_dispositivo,lat,lon,color,distanciaNuevaAlarma);

						// alarma creada, ir al home
						Fragment fragment = new HomeFragment();
						// publicar_alarma only queues the POST, and the fragment is replaced right
						// away. Its response and error callbacks therefore run after this screen
						// has been left, so they toast through the application.
						getActivity().getSupportFragmentManager().beginTransaction()
								.replace(R.id.content_frame, fragment, "findThisFragment").commit();
					}
				}else
				Toast.makeText(getActivity(),"El precio tiene un formato incorrecto!",
						Toast.LENGTH_LONG).show();
			}

		});

    	// Brand and model ids are read with getInt; all other keys are read as strings with an
    	// empty default.
    	categoriaNuevaAlarma = prefs.getString("categoriaNuevaAlarma", "");
		idCategoriaNuevaAlarma = prefs.getString("idCategoriaNuevaAlarma", "");
		nombreMarcaNuevaAlarma = prefs.getString("nombreMarcaNuevaAlarma", "");
		idIconoMarcaNuevaAlarma = prefs.getString("idIconoMarcaNuevaAlarma", "");
		idMarcaNuevaAlarma = String.valueOf(prefs.getInt("idMarcaNuevaAlarma", 0));
		nombreModeloNuevaAlarma = prefs.getString("nombreModeloNuevaAlarma", "");
		idModeloNuevaAlarma = String.valueOf(prefs.getInt("idModeloNuevaAlarma", 0));
		colorNuevaAlarma = String.valueOf(prefs.getString("colorNuevaAlarma", ""));
		idGarantiaNuevaAlarma = String.valueOf(prefs.getString("idGarantiaNuevaAlarma", ""));
		garantiaNuevaAlarma = String.valueOf(prefs.getString("garantiaNuevaAlarma", ""));
		idEstadoNuevaAlarma = String.valueOf(prefs.getString("idEstadoNuevaAlarma", ""));
		estadoNuevaAlarma = String.valueOf(prefs.getString("estadoNuevaAlarma", ""));
		localizacionNuevaAlarma = String.valueOf(prefs.getString("localizacionNuevaAlarma", ""));
		latNuevaAlarma = String.valueOf(prefs.getString("latNuevaAlarma", ""));
		lonNuevaAlarma = String.valueOf(prefs.getString("lonNuevaAlarma", ""));
		foto_dispositivo = String.valueOf(prefs.getString("foto1NuevaAlarma", ""));
		foto2 = String.valueOf(prefs.getString("foto2NuevaAlarma", ""));
		foto3 = String.valueOf(prefs.getString("foto3NuevaAlarma", ""));
		foto4 = String.valueOf(prefs.getString("foto4NuevaAlarma", ""));
		foto5 = String.valueOf(prefs.getString("foto5NuevaAlarma", ""));
		distanciaNuevaAlarma = String.valueOf(prefs.getString("distanciaNuevaAlarma", ""));
		// The user id sent as usuario_alarma comes from the "ID" key of the same preferences file.
		usuario_dispositivo = String.valueOf(prefs.getString("ID", ""));


		txtCategoria.setText("Categor\u00eda: "+categoriaNuevaAlarma);
		txtMarca.setText("Marca: "+nombreMarcaNuevaAlarma);
		txtModelo.setText("Modelo: "+nombreModeloNuevaAlarma);
		txtColor.setText("Color: "+colorNuevaAlarma);
		txtGarantia.setText("Garant\u00eda: "+garantiaNuevaAlarma);
		txtEstado.setText("Estado: "+estadoNuevaAlarma);
		
		// Obtener fecha y hora del sistema
		Date date = new Date();
		// The date is zero-padded year-month-day. The time string below is not padded, so 9 hours,
		// 5 minutes and 7 seconds give "9:5:7".
		SimpleDateFormat fecha = new SimpleDateFormat("yyyy-MM-dd");
		String strfecha = fecha.format(date);
		
		Date today = new Date();
		String strHours = today.getHours() +":"+today.getMinutes()+":"+today.getSeconds();
		
		hora_dispositivo = strHours;
		fecha_dispositivo = strfecha;

		Log.d("nueva alarma 6", " nueva alarma 6 "+categoriaNuevaAlarma);
		Log.d("nueva alarma 6", " nueva alarma 6 "+idCategoriaNuevaAlarma);
		Log.d("nueva alarma 6", " nueva alarma 6 "+nombreMarcaNuevaAlarma);
		Log.d("nueva alarma 6", " nueva alarma 6 "+idMarcaNuevaAlarma);
		Log.d("nueva alarma 6", " nueva alarma 6 modelo"+idModeloNuevaAlarma);
		Log.d("nueva alarma 6", " nueva alarma 6 color "+colorNuevaAlarma);
		Log.d("nueva alarma 6", " nueva alarma 6 localizacion "+localizacionNuevaAlarma);
		Log.d("nueva alarma 6", " nueva alarma 6 lat "+latNuevaAlarma);
		Log.d("nueva alarma 6", " nueva alarma 6 lat "+lonNuevaAlarma);
		Log.d("nueva alarma 6", " nueva alarma 6 dist "+distanciaNuevaAlarma);

		// The icon file name from preferences is appended to the icon folder URL; Glide ties the
		// load to the activity's lifecycle.
		Glide.with(getActivity()).load("https://panel-alarmas.example/administrar/application/admin/iconos/"+idIconoMarcaNuevaAlarma).into(ivMarca);

		// This must stay after the preference reads because it builds its URL from
		// idModeloNuevaAlarma, and before any click because it creates pDialog.
		callDataPrecios();

		Log.d("nuevo disp 7", " publicar dispositivo "+usuario_dispositivo);

		// Set max and default values
		seekBar.setMax(max - min);
		// The slider works from 0, so the minimum is subtracted here and added back in the
		// listener.
		seekBar.setProgress(current - min);

		// Display the value upon initialization
		txtPresupuesto.setText("" + current);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Keeps current and the label in step with the slider; for example, progress 490
				// shows 500.
				current = progress + min;
				txtPresupuesto.setText("" + current);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		return v;
    }

	/**
	 * Función para publicar alarma
	 * */
	private void publicar_alarma(final String usuario_dispositivo,final String precio_max_alarma,String garantia,String estado,String localizacion,String comentarios,
								String modelo_dispositivo,String fecha_dispositivo,String lat,String lon,String color,String distanciaNuevaAlarma) {
		pDialog.setMessage("Publicando alarma ...");
		showDialog();

		StringRequest strReq = new StringRequest(Request.Method.POST,
				AppConfig.URL_PUBLICAR_ALARMA, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.d(TAG, "alarma "+ " usuario_alarma "+usuario_dispositivo);
						Log.d(TAG, "alarma "+ " fecha_alarma "+fecha_dispositivo);
						Log.d(TAG, "alarma "+ " precio_max_alarma "+presupuestoNuevaAlarma);
						Log.d(TAG, "alarma "+ " garantia "+garantia);
						Log.d(TAG, "alarma "+ " estado "+estado);
						Log.d(TAG, "alarma "+ " localizacion "+localizacion);
						Log.d(TAG, "alarma "+ " modelo_dispositivo "+modelo_dispositivo);
						Log.d(TAG, "alarma "+ " distancia_alarma "+distanciaNuevaAlarma);
						Log.d(TAG, "alarma "+ " lat "+lat);
						Log.d(TAG, "alarma "+ " lon "+lon);
						Log.d(TAG, "alarma "+ " color "+color);

						Log.d(TAG, "Respuesta dispositivo: " + response.toString());
						hideDialog();

						try {
							JSONObject jObj = new JSONObject(response);
							JSONObject dis = jObj.getJSONObject("user");
							int iddisp = Integer.parseInt(dis.getString("id"));
							Log.d(TAG, "alarma "+ " color "+iddisp);

							if (iddisp > 0 ) {
								Log.d(TAG, "alarma "+ " publicada "+iddisp);

							} else {
								// Error al publicar alarma. Obtenemos mensaje de respuesta JSON
								String errorMsg = jObj.getString("error_msg");
								Toast.makeText(AppController.getInstance(),errorMsg, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							// ERROR al obtener respuesta JSON
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "Registration Error: " + error.getMessage());
						Toast.makeText(AppController.getInstance(),
								error.getMessage(), Toast.LENGTH_LONG).show();
						hideDialog();
					}
				}) {

			// Volley calls this when it builds the request body, so the values are read at send
			// time from the captured arguments and fields.
			@Override
			protected Map<String, String> getParams() {
				// Creamos mapa de parametros con valores para publicar alarma
				Map<String, String> params = new HashMap<String, String>();
				params.put("usuario_alarma", usuario_dispositivo);
				params.put("fecha_alarma", fecha_dispositivo);
				params.put("precio_max_alarma", presupuestoNuevaAlarma);
				params.put("garantia", garantia);
				params.put("estado", estado);
				params.put("localizacion", localizacion);
				params.put("modelo_dispositivo", modelo_dispositivo);
				params.put("distancia_alarma", distanciaNuevaAlarma);
				params.put("lat", lat);
				params.put("lon", lon);
				params.put("color", color);

				return params;
			}

		};

		// Añadimos petición a la cola
		AppController.getInstance().addToRequestQueue(strReq, "req_register");

	}

	/**
	 * The isShowing guards make repeated show or hide calls harmless; both methods need pDialog to
	 * have been created by callDataPrecios first.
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
	 * Required by SwipeRefreshLayout.OnRefreshListener; a refresh has no effect on this screen.
	 */
	public void onRefresh() {


	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).setActionBarTitle("Crear alarma 6");
	}
}
