/*
 * Third step of the direct-sale flow. It reads the category, brand and model stored in the
 * "MisDatos" shared preferences and shows them as labelled text with the brand icon. It also
 * collects contact name, address, email, phone and price. On continue, price is saved at once, and
 * then the four contact fields are checked in order, each one saved as soon as it is non-empty.
 * The first empty field shows a toast and stops. When all four are present, NuevoVD4Fragment
 * replaces this step in content_frame.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

public class NuevoVentaDirecta3Fragment extends Fragment {

    private static final String URL_PRODUCTS = "https://servicio.example/android_api/ApiNuevoDispModelos.php";
    private static final String URL_PRODUCTS_BUSQUEDA = "https://servicio.example/android_api/ApiNuevoDispModelosBusqueda.php?id=";
    private static final String TAG = "MainActivity";

    ProgressDialog pDialog;
    Button btnContinuar;
    /**
     * Fields of this instance, separate from the same-named ones in step 2.
     */
    public TextView txtCategoria, txtMarca, txtModelo;
    public TextView txtColor, txtEstado, txtGarantia;
    EditText txtNombre, txtEmail, txtDireccion, txtTel, txtPrecio;
    Spinner spinner_estado, spinner_garantia;
    /**
     * Both are created once in onCreateView; the click handler reuses this editor for each write.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    public static String MISDATOS = "MisDatos";

    private String categoriaNuevoVD = "";
    private String idCategoriaNuevoVD = "";
    private String nombreMarcaNuevoVD = "";
    private String idMarcaNuevoVD = "";
    private String idIconoMarcaNuevoVD = "";
    private String nombreModeloNuevoVD = "";
    private String idModeloNuevoVD = "";
    private String nombre;
    private String direccion;
    private String email;
    private String tel;
    private String precio;

    public static final String url = "https://servicio.example/android_api/garantia.php";
    public static final String url_estado = "https://servicio.example/android_api/estado.php";


    public static final String TAG_ID = "id";
    public static final String TAG_NOMBRE = "nombre";
    public static final String TAG_ICONO = "icono";
    private ImageView ivMarca;

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // inflate the resource layout
        View v = inflater.inflate(R.layout.nuevo_vd_3, container, false);
        prefs = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        editor = prefs.edit();


        txtModelo = v.findViewById(R.id.txtModelo);
        txtCategoria = v.findViewById(R.id.txtCategoria);
        txtMarca = v.findViewById(R.id.txtMarca);
        txtNombre = v.findViewById(R.id.txtNombre);
        txtDireccion = v.findViewById(R.id.txtDireccion);
        txtEmail = v.findViewById(R.id.txtEmail);
        txtTel = v.findViewById(R.id.txtTel);
        txtPrecio = v.findViewById(R.id.txtPrecio);
        ivMarca = v.findViewById(R.id.ivMarca);
        btnContinuar = v.findViewById(R.id.btnContinuar);

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Trimming makes a field of only spaces count as empty.
                nombre = txtNombre.getText().toString().trim();
                direccion = txtDireccion.getText().toString().trim();
                tel = txtTel.getText().toString().trim();
                email = txtEmail.getText().toString().trim();
                precio = txtPrecio.getText().toString().trim();

                // Price is stored before any check, so an empty price saves "" and replaces any
                // earlier value, even when a later check fails.
                editor.putString("precioVD", precio);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the next step reading MisDatos sees the value.
                editor.apply();
                // Fields are saved as they pass: with name and address filled but email empty,
                // nombreVD and direccionVD are stored, the email toast shows, and the screen
                // stays.
                if (!nombre.isEmpty()) {

                    editor.putString("nombreVD", nombre);
                    editor.apply();

                    if (!direccion.isEmpty()) {

                        editor.putString("direccionVD", direccion);
                        editor.apply();

                        if (!email.isEmpty()) {

                            editor.putString("emailVD", email);
                            editor.apply();

                            if (!tel.isEmpty()) {

                                editor.putString("telVD", tel);
                                editor.apply();

                                Fragment fragment = new NuevoVD4Fragment();
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                // Not added to the back stack, so this step is removed rather than
                                // kept under step 4.
                                ft.replace(R.id.content_frame, fragment, "findThisFragment").commit();


                            } else {
                                Toast.makeText(getActivity(), "Por favor, introduce telefono de contacto", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(getActivity(), "Por favor, introduce email de contacto", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(getActivity(), "Por favor, introduce direccion de contacto", Toast.LENGTH_LONG).show();
                    }


                } else {
                    Toast.makeText(getActivity(), "Por favor, introduce nombre de contacto", Toast.LENGTH_LONG).show();
                }


            }
        });

        SharedPreferences settings = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        categoriaNuevoVD = settings.getString("categoriaNuevoVD", "");
        idCategoriaNuevoVD = settings.getString("idCategoriaNuevoVD", "");
        nombreMarcaNuevoVD = settings.getString("nombreMarcaNuevoVD", "");
        idIconoMarcaNuevoVD = settings.getString("idIconoMarcaNuevoVD", "");
        // Ids are stored as ints; a missing key becomes "0". A string under either key makes
        // getInt throw ClassCastException.
        idMarcaNuevoVD = String.valueOf(settings.getInt("idMarcaNuevoVD", 0));
        nombreModeloNuevoVD = settings.getString("nombreModeloNuevoVD", "");
        idModeloNuevoVD = String.valueOf(settings.getInt("idModeloNuevoVD", 0));

        // Unlike step 2, the values are shown with a label prefix.
        txtCategoria.setText("Categoría: " + categoriaNuevoVD);
        txtMarca.setText("Marca: " + nombreMarcaNuevoVD);
        txtModelo.setText("Modelo: " + nombreModeloNuevoVD);
        Log.d("nuevo disp 2", " nuevo disp 3 " + categoriaNuevoVD);
        Log.d("nuevo disp 2", " nuevo disp 3 " + idCategoriaNuevoVD);
        Log.d("nuevo disp 2", " nuevo disp 3 " + nombreMarcaNuevoVD);
        Log.d("nuevo disp 2", " nuevo disp 3 " + idMarcaNuevoVD);
        Log.d("nuevo disp 2", " nuevo disp 3 modelo" + idModeloNuevoVD);

        // An empty stored icon name loads the bare icon base path.
        Glide.with(getActivity()).load("https://panel.example/administrar/application/admin/iconos/" + idIconoMarcaNuevoVD).into(ivMarca);


        return v;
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
        // Este método se llama cuando el fragmento vuelve a mostrarse al usuario
        super.onResume();

        ((MainActivity) getActivity()).setActionBarTitle("Nuevo Venta Directa 3");
    }


}
