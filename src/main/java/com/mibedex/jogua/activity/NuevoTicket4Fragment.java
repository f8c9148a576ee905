/*
 * Runs the fourth screen of a new repair ticket: it reads the category, brand and model picked on
 * earlier screens from the "MisDatos" shared preferences, shows them with the brand icon, and
 * collects the customer's contact data. onCreateView inflates the layout, wires the Continue
 * listener, then loads and shows the stored values. On Continue the listener checks the required
 * fields one at a time and writes each to the same preferences under a "ticket" key. Only when all
 * of them are present does it replace the content frame with NuevoTicket5Fragment.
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

import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

public class NuevoTicket4Fragment extends Fragment {

    private static final String TAG = "MainActivity";

    /**
     * Customer input fields: the Continue listener requires et2, et3, et41 and et4, and et8 may be
     * left blank.
     */
    private EditText et2, et3, et4, et8, et41;
    EditText editTextEligeModelo;

    private ImageView ivMarca;


    public static final String TAG_ID = "id";
    public static final String TAG_NOMBRE = "nombre";
    public static final String TAG_ICONO = "icono";
    private static final String URL_PRODUCTS = "https://api.service.example/android_api/ApiNuevoDispModelos.php";
    private static final String URL_PRODUCTS_BUSQUEDA = "https://api.service.example/android_api/ApiNuevoDispModelosBusqueda.php?id=";

    /**
     * Selections made on earlier steps, filled from preferences in onCreateView; the brand and
     * model ids are stored as ints and kept here as their decimal strings, so a missing id becomes
     * "0".
     */
    private String categoriaNuevoTicket = "";
    private String idCategoriaNuevoTicket = "";
    private String nombreMarcaNuevoTicket = "";
    private String idMarcaNuevoTicket = "";
    private String idIconoMarcaNuevoTicket = "";
    private String nombreModeloNuevoTicket = "";
    private String idModeloNuevoTicket = "";

    Button btnContinuar;

    /**
     * Static, so these references are shared by every instance of the fragment and point at the
     * views of the most recently inflated layout.
     */
    public static TextView txtModelo, txtCategoria, txtMarca, txtColor, txtGarantia, txtEstado;

    public static String MISDATOS = "MisDatos";
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    ProgressDialog pDialog;

    /**
     * Flags read from preferences with default "0" in onCreateView, where they are written to the
     * debug log.
     */
    private String nuevoTicketcb10 = "";
    private String nuevoTicketcb11 = "";
    private String nuevoTicketcb12 = "";
    private String nuevoTicketcb13 = "";
    private String nuevoTicketcb14 = "";
    private String nuevoTicketcb15 = "";
    private String nuevoTicketcb16 = "";
    private String nuevoTicketcb17 = "";
    private String nuevoTicketcb18 = "";
    private String nuevoTicketcb19 = "";
    private String nuevoTicketcb20 = "";
    private String nuevoTicketcb21 = "";
    private String nuevoTicketcb22 = "";
    private String nuevoTicketcb23 = "";
    private String nuevoTicketcb24 = "";

    private String nuevoTicket25 = "";
    private String nuevoTicket36 = "";
    private String nuevoTicket41 = "";

    Spinner spinner_garantia, spinner_estado;
    public static final String url = "https://api.service.example/android_api/garantia.php";
    public static final String url_estado = "https://api.service.example/android_api/estado.php";

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the framework to call the options-menu callbacks below for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing the menu here hides every item that the host activity or other fragments added
        // while this screen is shown.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.nuevo_ticket_4, container, false);

        // SharedPreferences
        prefs = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        // The editor is created once and reused by the Continue listener; each apply() updates the
        // in-memory preferences at once and writes to disk in the background, so a screen opened
        // next sees the values immediately.
        editor = prefs.edit();



        txtModelo = view.findViewById(R.id.txtModelo);
        txtCategoria = view.findViewById(R.id.txtCategoria);
        txtMarca = view.findViewById(R.id.txtMarca);
        ivMarca = view.findViewById(R.id.ivMarca);
        btnContinuar = view.findViewById(R.id.btnContinuar);

        txtColor = view.findViewById(R.id.txtColor);
        txtGarantia = view.findViewById(R.id.txtGarantia);
        txtEstado = view.findViewById(R.id.txtEstado);

        et2 = view.findViewById(R.id.et2);
        et3 = view.findViewById(R.id.et3);
        et4 = view.findViewById(R.id.et4);
        et8 = view.findViewById(R.id.et8);
        et41 = view.findViewById(R.id.et41);

        // Continue handler: all five fields are read trimmed, so input made only of spaces counts
        // as empty.
        btnContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final String et2c = et2.getText().toString().trim();
                final String et3c = et3.getText().toString().trim();
                final String et41c = et41.getText().toString().trim();
                final String et4c = et4.getText().toString().trim();
                final String et8c = et8.getText().toString().trim();


                // Required fields are checked in the order et2, et3, et41, et4, and the first
                // empty one stops the handler with its toast; values already applied stay saved.
                // Example: et2 and et3 filled, et41 blank: ticket2 and ticket3 are written, the
                // town toast shows, and no navigation happens.
                if (!et2c.isEmpty()) {
                    editor.putString("ticket2", et2c);
                    editor.apply();

                    if (!et3c.isEmpty()) {
                        editor.putString("ticket3", et3c);
                        editor.apply();

                        if (!et41c.isEmpty()) {
                            editor.putString("ticket41", et41c);
                            editor.apply();

                            if (!et4c.isEmpty()) {
                                editor.putString("ticket4", et4c);
                                editor.apply();

                                // et8 is optional: left empty, no IMEI of an earlier ticket is kept
                                if (!et8c.isEmpty()) {
                                    editor.putString("ticket8", et8c);
                                    editor.apply();
                                } else {
                                    editor.remove("ticket8");
                                    editor.apply();
                                }



                                // Reached only when all four required fields are non-empty; the
                                // replace is not added to the back stack, so Back does not return
                                // to this step through the fragment manager.
                                Fragment fragment = new NuevoTicket5Fragment();
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                fragmentManager.beginTransaction().replace(R.id.content_frame,
                                        fragment, "findThisFragment").commit();

                            } else {
                                Toast.makeText(getActivity(), "Por favor, introduce teléfono de contacto del cliente", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            Toast.makeText(getActivity(), "Por favor, introduce población del cliente", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(getActivity(), "Por favor, introduce dirección de contacto del cliente", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getActivity(), "Por favor, introduce nombre de contacto del cliente", Toast.LENGTH_LONG).show();
                }


            }
        });



        // Reads the same "MisDatos" file as prefs; string values default to "", while the checkbox
        // flags and ticket25/36/41 default to "0".
        SharedPreferences preferences_nuevoticket = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        categoriaNuevoTicket = preferences_nuevoticket.getString("categoriaNuevoTicket", "");
        idCategoriaNuevoTicket = preferences_nuevoticket.getString("idCategoriaNuevoTicket", "");
        nombreMarcaNuevoTicket = preferences_nuevoticket.getString("nombreMarcaNuevoTicket", "");
        idIconoMarcaNuevoTicket = preferences_nuevoticket.getString("idIconoMarcaNuevoTicket", "");
        // Brand and model ids must have been saved with putInt, since getInt throws
        // ClassCastException on a value of another type; a missing id gives 0, kept as "0".
        idMarcaNuevoTicket = String.valueOf(preferences_nuevoticket.getInt("idMarcaNuevoTicket", 0));
        nombreModeloNuevoTicket = preferences_nuevoticket.getString("nombreModeloNuevoTicket", "");
        idModeloNuevoTicket = String.valueOf(preferences_nuevoticket.getInt("idModeloNuevoTicket", 0));

        nuevoTicketcb10 = preferences_nuevoticket.getString("ticketcb10", "0");
        nuevoTicketcb11 = preferences_nuevoticket.getString("ticketcb11", "0");
        nuevoTicketcb12 = preferences_nuevoticket.getString("ticketcb12", "0");
        nuevoTicketcb13 = preferences_nuevoticket.getString("ticketcb13", "0");
        nuevoTicketcb14 = preferences_nuevoticket.getString("ticketcb14", "0");
        nuevoTicketcb15 = preferences_nuevoticket.getString("ticketcb15", "0");
        nuevoTicketcb16 = preferences_nuevoticket.getString("ticketcb16", "0");
        nuevoTicketcb17 = preferences_nuevoticket.getString("ticketcb17", "0");
        nuevoTicketcb18 = preferences_nuevoticket.getString("ticketcb18", "0");
        nuevoTicketcb19 = preferences_nuevoticket.getString("ticketcb19", "0");
        nuevoTicketcb20 = preferences_nuevoticket.getString("ticketcb20", "0");
        nuevoTicketcb21 = preferences_nuevoticket.getString("ticketcb21", "0");
        nuevoTicketcb22 = preferences_nuevoticket.getString("ticketcb22", "0");
        nuevoTicketcb23 = preferences_nuevoticket.getString("ticketcb23", "0");
        nuevoTicketcb24 = preferences_nuevoticket.getString("ticketcb24", "0");

        nuevoTicket25 = preferences_nuevoticket.getString("ticket25", "0");
        nuevoTicket36 = preferences_nuevoticket.getString("ticket36", "0");
        // Read when the view is built, so it holds any town saved earlier, not what this screen's
        // Continue click writes later.
        nuevoTicket41 = preferences_nuevoticket.getString("ticket41", "0");


        txtCategoria.setText("Categoría: " + categoriaNuevoTicket);
        txtMarca.setText("Marca: " + nombreMarcaNuevoTicket);
        txtModelo.setText("Modelo: " + nombreModeloNuevoTicket);

        Log.d("nuevo disp 2", " nuevo disp 4 " + categoriaNuevoTicket);
        Log.d("nuevo disp 2", " nuevo disp 4 " + idCategoriaNuevoTicket);
        Log.d("nuevo disp 2", " nuevo disp 4 " + nombreMarcaNuevoTicket);
        Log.d("nuevo disp 2", " nuevo disp 4 " + idMarcaNuevoTicket);
        Log.d("nuevo disp 2", " nuevo disp 4 modelo" + idModeloNuevoTicket);

        Log.d("nuevo disp 2", " nuevo disp 4 nuevoTicketcb10 " + nuevoTicketcb10);
        Log.d("nuevo disp 2", " nuevo disp 4 nuevoTicketcb11 " + nuevoTicketcb11);
        Log.d("nuevo disp 2", " nuevo disp 4 nuevoTicketcb12 " + nuevoTicketcb12);
        Log.d("nuevo disp 2", " nuevo disp 4 nuevoTicketcb13 " + nuevoTicketcb13);
        Log.d("nuevo disp 2", " nuevo disp 4 nuevoTicketcb14 " + nuevoTicketcb14);
        Log.d("nuevo disp 2", " nuevo disp 4 nuevoTicketcb15 " + nuevoTicketcb15);
        Log.d("nuevo disp 2", " nuevo disp 4 nuevoTicketcb16 " + nuevoTicketcb16);
        Log.d("nuevo disp 2", " nuevo disp 4 nuevoTicketcb17 " + nuevoTicketcb17);
        Log.d("nuevo disp 2", " nuevo disp 4 nuevoTicketcb18 " + nuevoTicketcb18);
        Log.d("nuevo disp 2", " nuevo disp 4 nuevoTicketcb19 " + nuevoTicketcb19);
        Log.d("nuevo disp 2", " nuevo disp 4 nuevoTicketcb20 " + nuevoTicketcb20);
        Log.d("nuevo disp 2", " nuevo disp 4 nuevoTicketcb21 " + nuevoTicketcb21);
        Log.d("nuevo disp 2", " nuevo disp 4 nuevoTicketcb22 " + nuevoTicketcb22);
        Log.d("nuevo disp 2", " nuevo disp 4 nuevoTicketcb23 " + nuevoTicketcb23);
        Log.d("nuevo disp 2", " nuevo disp 4 nuevoTicketcb24 " + nuevoTicketcb24);

        Log.d("nuevo disp 2", " nuevo disp 4 nuevoTicket25 " + nuevoTicket25);
        Log.d("nuevo disp 2", " nuevo disp 4 nuevoTicket36 " + nuevoTicket36);


        // Glide loads the brand icon asynchronously, tied to the activity's lifecycle, from the
        // icon path with the stored icon id appended.
        Glide.with(getActivity()).load("https://admin.service.example/administrar/application/admin/iconos/"+
                idIconoMarcaNuevoTicket).into(ivMarca);

        return view;
    }

    /**
     * The isShowing guards let show and hide be called repeatedly without showing the dialog twice
     * or dismissing one that is already hidden.
     */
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
        // Casts the host to MainActivity, so this fragment must be placed in MainActivity or a
        // ClassCastException is thrown when it resumes.
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle("Nuevo Ticket reparación 4");
    }


}
