/*
 * Shows the signed-in user's sales screen. onCreateView reads the profile saved in the MisDatos
 * preferences (photo, name, address, star rating, social handles), fills the header from it, then
 * calls getComprasFromDB. That method runs an AsyncTask: the background step downloads a JSON
 * array and parses it into a local list, and onPostExecute copies that list into compras,
 * refreshes the VentasAdapter and shows or hides the empty-list label. Both onCreateView and
 * onResume open LoginActivity when LOGEADO is missing or "NO".
 */
package com.mibedex.jogua.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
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

public class MisVentasFragment extends Fragment {


	/**
	 * Star rating as text from preferences; only the exact values "1" to "5" reveal medals.
	 */
	private String estrellas;
	private String id_usuario;
	/**
	 * Backing list handed to VentasAdapter; getComprasFromDB refills it in place with clear and
	 * addAll rather than replacing it, then notifies the adapter.
	 */
	public List<Compras> compras;
	RecyclerView recyclerView1;
	private VentasAdapter adapter;
	private GridLayoutManager gridLayout;
	private String foto;
	private TextView txtUsuario;
	private TextView txtNombre;
	private TextView txtDireccion;
	private TextView txtNohaytickets;

	/**
	 * Name of the preferences file; the model adapters write to a file with the same name.
	 */
	public static String MISDATOS = "MisDatos";
	private String usuario;
	private String direccion;
	private String correo;
	private String nombre;
	private String tel;
	private Button btnMisReparaciones;
	private Button btnMiPerfil;
	private String cuenta;
	/**
	 * Base URL; the FOTO preference value is appended to it to load the profile picture.
	 */
	private String urlProfileImg = "https://panel.example/administrar/application/admin/usuarios/";
	private String cif;
	private String token_firebase;
	ImageView ivPerfil;
	ImageView ivFacebook;
	public static String FACEBOOK_URL = "https://www.facebook.com/";
	ImageView ivTwitter;
	ImageView ivInstagram;
	private String facebook;
	private String twitter;
	private String instagram;
	private String empresa;

	ImageView medalla1;
	ImageView medalla2;
	ImageView medalla3;
	ImageView medalla4;
	ImageView medalla5;


	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	/**
	 * Runs its steps in a fixed order: list and adapter first, so that getComprasFromDB at the end
	 * has an adapter to notify; then the login check; then the header fields from preferences.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.misventas, container, false);
		// Needed for onPrepareOptionsMenu to be called, which then clears the menu.
		setHasOptionsMenu(true);


		compras = new ArrayList<>();
		recyclerView1 = view.findViewById(R.id.recyclerView1);
		// A one-column grid, so sales appear as a single vertical list.
		gridLayout = new GridLayoutManager(getActivity(), 1);
		recyclerView1.setLayoutManager(gridLayout);
		adapter = new VentasAdapter(getActivity(), compras);
		compras.clear();
		recyclerView1.setAdapter(adapter);
		SharedPreferences prefs =
				getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
		// Missing keys fall back to "NO"; for ID this means the sales request below is sent with
		// id=NO when nobody has logged in.
		String logeado = prefs.getString("LOGEADO", "NO");
		id_usuario = prefs.getString("ID", "NO");


		// startActivity does not stop this method: the header is still filled and the fetch still
		// runs while the login screen opens.
		if(logeado.equals("NO"))
		{
			Toast.makeText(getActivity(), "USUARIO NO HA INICIADO SESION", Toast.LENGTH_LONG).show();
			startActivity(new Intent(getActivity(), LoginActivity.class));

		}
		ivPerfil = view.findViewById(R.id.ivPerfil);

		foto = prefs.getString("FOTO", "NO");

		Glide.with(this).load(urlProfileImg + foto).into(ivPerfil);


		txtUsuario = view.findViewById(R.id.txtUsuario);
		txtNombre = view.findViewById(R.id.txtNombre);
		txtDireccion = view.findViewById(R.id.txtDireccion);
		ivFacebook = view.findViewById(R.id.ivFacebook);
		ivTwitter = view.findViewById(R.id.ivTwitter);
		ivInstagram = view.findViewById(R.id.ivInstagram);

		medalla1 = view.findViewById(R.id.medalla1);
		medalla2 = view.findViewById(R.id.medalla2);
		medalla3 = view.findViewById(R.id.medalla3);
		medalla4 = view.findViewById(R.id.medalla4);
		medalla5 = view.findViewById(R.id.medalla5);

		// All icons and medals start hidden, and the checks below only reveal them, so any
		// unexpected value leaves them hidden.
		ivFacebook.setVisibility(View.GONE);
		ivTwitter.setVisibility(View.GONE);
		ivInstagram.setVisibility(View.GONE);
		medalla1.setVisibility(View.GONE);
		medalla2.setVisibility(View.GONE);
		medalla3.setVisibility(View.GONE);
		medalla4.setVisibility(View.GONE);
		medalla5.setVisibility(View.GONE);


		usuario = prefs.getString("USUARIO", "NO");
		nombre = prefs.getString("NOMBRE", "NO");
		direccion = prefs.getString("DIRECCION", "NO");
		facebook = prefs.getString("FACEBOOK", "NO");
		twitter = prefs.getString("TWITTER", "NO");
		instagram = prefs.getString("INSTAGRAM", "NO");

		estrellas = prefs.getString("ESTRELLAS", "NO");
		// Each branch sets all five medals, and string equality makes the branches exclusive.
		// Example: "3" shows medalla1 to medalla3 and hides 4 and 5; the "NO" default or any value
		// outside "1" to "5" matches no branch, so all five stay hidden.
		if(estrellas.equals("5")) {
			medalla1.setVisibility(View.VISIBLE);
			medalla2.setVisibility(View.VISIBLE);
			medalla3.setVisibility(View.VISIBLE);
			medalla4.setVisibility(View.VISIBLE);
			medalla5.setVisibility(View.VISIBLE);

		}
		if(estrellas.equals("4")) {
			medalla1.setVisibility(View.VISIBLE);
			medalla2.setVisibility(View.VISIBLE);
			medalla3.setVisibility(View.VISIBLE);
			medalla4.setVisibility(View.VISIBLE);
			medalla5.setVisibility(View.GONE);

		}

		if(estrellas.equals("3")) {
			medalla1.setVisibility(View.VISIBLE);
			medalla2.setVisibility(View.VISIBLE);
			medalla3.setVisibility(View.VISIBLE);
			medalla4.setVisibility(View.GONE);
			medalla5.setVisibility(View.GONE);

		}

		if(estrellas.equals("2")) {
			medalla1.setVisibility(View.VISIBLE);
			medalla2.setVisibility(View.VISIBLE);
			medalla3.setVisibility(View.GONE);
			medalla4.setVisibility(View.GONE);
			medalla5.setVisibility(View.GONE);

		}

		if(estrellas.equals("1")) {
			medalla1.setVisibility(View.VISIBLE);
			medalla2.setVisibility(View.GONE);
			medalla3.setVisibility(View.GONE);
			medalla4.setVisibility(View.GONE);
			medalla5.setVisibility(View.GONE);

		}


		// An icon is shown for any value other than "0", including the "NO" default when the key
		// is absent.
		if(!facebook.equals("0"))
		{
			ivFacebook.setVisibility(View.VISIBLE);
		}
		if(!twitter.equals("0"))
		{
			ivTwitter.setVisibility(View.VISIBLE);
		}
		if(!instagram.equals("0"))
		{
			ivInstagram.setVisibility(View.VISIBLE);

		}
		ivFacebook.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				try {
					Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/"+facebook));
					startActivity(intent);
				} catch (Exception e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/"+facebook)));
				}

			}
		});
		ivTwitter.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {

				// Same pattern: the Twitter app scheme first, with the web profile as the fallback
				// when startActivity throws.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name="+twitter)));

				} catch (Exception e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/"+twitter)));
				}}
		});
		ivInstagram.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {

				Uri uri = Uri.parse("http://instagram.com/_u/"+instagram);
				Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

				// Restricting the intent to the Instagram app makes startActivity throw
				// ActivityNotFoundException when that app is absent, which leads to the plain
				// browser URL below.
				likeIng.setPackage("com.instagram.android");
				try {
					startActivity(likeIng);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://instagram.com/"+instagram)));
				}
			}
		});

		txtUsuario.setText(usuario);
		txtNombre.setText(nombre);
		txtDireccion.setText(direccion);

		txtNohaytickets = view.findViewById(R.id.txtNohaytickets);

		// The request URL is built from id_usuario, so this call has to come after the preferences
		// are read above.
		getComprasFromDB(0);
		return view;
	}

	/**
	 * Empties the visible list right away, then refills it when the download finishes; all network
	 * work happens in doInBackground and all list and view changes happen in onPostExecute.
	 */
	private void getComprasFromDB(final int id) {
		Log.d("HOLA ADDRESSES", "DIRECCION LEIDA SIN BUSCAR: " );
		compras.clear();
		// Written only on the background thread and read in onPostExecute, so compras itself is
		// changed only on the main thread.
		final List<Compras> encontradas = new ArrayList<>();
		new AsyncTask<Integer, Void, Void>() {

			@Override
			protected Void doInBackground(final Integer... addressesIds) {
				Log.d("HOLA ADDRESSES", "DIRECCION LEIDA SIN BUSCAR: "+ id_usuario );

				// execute() blocks until the response arrives, which is allowed here because
				// doInBackground runs off the main thread.
				final OkHttpClient client = new OkHttpClient();
				final Request request = new Request.Builder()
						.url("https://api.example/android_api/mis_ventas.php?id="+ id_usuario)
						.build();
				try {
					final Response response = client.newCall(request).execute();
					// The body must be a top-level JSON array, and every element needs every key
					// read below, since getString throws JSONException when a key is missing.
					final JSONArray jsonProducts = new JSONArray(response.body().string());

					// Converting JSON Array to Model List
					for (int i = 0; i < jsonProducts.length(); i++) {
						final JSONObject JSONProduct = jsonProducts.getJSONObject(i);
						Log.d("HOLA PERFIL", "mis compras response: " + JSONProduct.toString() );
						final Compras product = new Compras(
								JSONProduct.getString("id_ventas"),
								JSONProduct.getString("comprador"),
								JSONProduct.getString("vendedor"),
								JSONProduct.getString("fecha_compra"),
								JSONProduct.getString("estado_venta"),
								JSONProduct.getString("transaccion"),
								JSONProduct.getString("dispositivo"),
								JSONProduct.getString("marca"),
								JSONProduct.getString("modelo"),
								JSONProduct.getString("username"),
								JSONProduct.getString("precio"),
								JSONProduct.getString("id_ventas")



						);
						encontradas.add(product);
					}
				} catch (final IOException e) {

					// On a network or parse failure the loop stops, but items added before it
					// stay; a failure at element 3 still shows elements 0 to 2.
					Log.d("HOLA ADDRESSES", "DIRECCION LEIDA SIN BUSCAR:IO "+ e );
					e.printStackTrace();
				} catch (final JSONException e) {
					Log.d("HOLA ADDRESSES", "DIRECCION LEIDA SIN BUSCAR:json "+ e );
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Void aVoid) {
				// Replaces the contents on the main thread, then notifies the adapter so that
				// RecyclerView redraws.
				compras.clear();
				compras.addAll(encontradas);
				adapter.notifyDataSetChanged();
				// An empty result, whether there are no sales or the request failed, shows the
				// no-tickets label.
				if(compras.size() == 0)
				{
					txtNohaytickets.setVisibility(View.VISIBLE);
				}
				else
				{
					txtNohaytickets.setVisibility(View.GONE);

				}
			}
		}.execute(id); // NOPMD calling execute without specifying an Executor
	}

	/**
	 * Runs each time the fragment returns to the foreground. The cast requires the host activity
	 * to be a MainActivity, or it throws ClassCastException. The login check is repeated here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Set the title
		((MainActivity) getActivity()).setActionBarTitle("Mis ventas");



		SharedPreferences prefs =
				getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
		String logeado = prefs.getString("LOGEADO", "NO");


		if(logeado.equals("NO"))
		{
			Toast.makeText(getActivity(), "USUARIO NO HA INICIADO SESION", Toast.LENGTH_LONG).show();
			startActivity(new Intent(getActivity(), LoginActivity.class));

		}
	}

	/**
	 * Removes every menu item while this screen is shown; Android calls this because
	 * setHasOptionsMenu(true) was set in onCreateView.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.clear();
	}
}
