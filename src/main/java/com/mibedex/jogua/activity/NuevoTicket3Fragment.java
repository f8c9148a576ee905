/*
 * A form screen that reads earlier choices from the "MisDatos" preferences file, shows them, and
 * collects a further set of answers before moving on. onCreateView reads the category, brand and
 * model saved under fixed keys, shows them in three labels, and loads the brand icon by its saved
 * file id. Each time the view is built it also resets the answer keys to "0". The continue button
 * then writes the current checkbox states and two trimmed text fields to the same file and
 * replaces the content frame with NuevoTicket4Fragment, which can read them from there. The
 * preferences file is the only channel between these screens shown here.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

public class NuevoTicket3Fragment extends Fragment {
    Button btnContinuar;
    EditText editTextEligeModelo;

    /**
     * Copies of earlier screens' answers, filled from preferences in onCreateView. The two ids are
     * read as ints and turned into strings, and the rest are read as strings.
     */
    private String categoriaNuevoTicket = "";
    private String idCategoriaNuevoTicket = "";
    private String nombreMarcaNuevoTicket = "";
    private String idMarcaNuevoTicket = "";
    private String idIconoMarcaNuevoTicket = "";
    private String nombreModeloNuevoTicket = "";
    private String idModeloNuevoTicket = "";

    public static final String TAG_ID = "id";
    public static final String TAG_NOMBRE = "nombre";
    public static final String TAG_ICONO = "icono";

    ProgressDialog pDialog;

    private static final String URL_PRODUCTS_BUSQUEDA = "https://app-server.example/android_api/ApiNuevoDispModelosBusqueda.php?id=";

    private static final String URL_PRODUCTS ="https://app-server.example/android_api/ApiNuevoDispModelos.php";

    private static final String TAG = "MainActivity";

    public static TextView txtCategoria;
    public static TextView txtMarca;
    public static TextView txtModelo;

    private ImageView ivMarca;

    public static TextView txtColor;
    public static TextView txtGarantia;
    public static TextView txtEstado;
    Spinner spinner_estado;
    Spinner spinner_garantia;

    //checkbox
    private CheckBox cb10;
    private CheckBox cb11;
    private CheckBox cb12;
    private CheckBox cb13;
    private CheckBox cb14;
    private CheckBox cb15;
    private CheckBox cb16;
    private CheckBox cb17;
    private CheckBox cb18;
    private CheckBox cb19;
    private CheckBox cb20;
    private CheckBox cb21;
    private CheckBox cb22;
    private CheckBox cb23;
    private CheckBox cb24;
    private CheckBox cb31;
    private CheckBox cb32;
    private EditText txt25;
    private EditText txt36;


    /**
     * Name of the private preferences file shared by this and the other ticket screens; `prefs`
     * and `editor` are bound to it in onCreateView.
     */
    public static String MISDATOS = "MisDatos";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;



    public static final String url = "https://app-server.example/android_api/garantia.php";
    public static final String url_estado = "https://app-server.example/android_api/estado.php";






    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's options-menu callbacks are never called, so
        // onPrepareOptionsMenu could not clear the menu.
        this.setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);


    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Removes every item the activity or other fragments added, so no options menu entries
        // appear while this screen is shown.
        menu.clear();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.nuevo_ticket_3, container, false);

        // `editor` is taken once here and reused by the reset block and the click listener, so
        // every write in this fragment goes through the same editor object.
        prefs = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        editor = prefs.edit();

        txtModelo = view.findViewById(R.id.txtModelo);
        txtCategoria = view.findViewById(R.id.txtCategoria);
        txtMarca = view.findViewById(R.id.txtMarca);
        ivMarca = view.findViewById(R.id.ivMarca);
        btnContinuar = view.findViewById(R.id.btnContinuar);

        txtColor = view.findViewById(R.id.txtColor);
        txtGarantia = view.findViewById(R.id.txtGarantia);
        txtEstado = view.findViewById(R.id.txtEstado);

        //checkbox
        cb10 = view.findViewById(R.id.cb10);
        cb11 = view.findViewById(R.id.cb11);
        cb12 = view.findViewById(R.id.cb12);
        cb13 = view.findViewById(R.id.cb13);
        cb14 = view.findViewById(R.id.cb14);
        cb15 = view.findViewById(R.id.cb15);
        cb16 = view.findViewById(R.id.cb16);
        cb17 = view.findViewById(R.id.cb17);
        cb18 = view.findViewById(R.id.cb18);
        cb19 = view.findViewById(R.id.cb19);
        cb20 = view.findViewById(R.id.cb20);
        cb21 = view.findViewById(R.id.cb21);
        cb22 = view.findViewById(R.id.cb22);
        cb23 = view.findViewById(R.id.cb23);
        cb24 = view.findViewById(R.id.cb24);
        cb31 = view.findViewById(R.id.cb31);
        cb32 = view.findViewById(R.id.cb32);

        txt25 = view.findViewById(R.id.txt25);
        txt36 = view.findViewById(R.id.txt36);

        //inicializar las preferencias
        editor.putString("ticketcb10", "0");
        editor.putString("ticketcb11", "0");
        editor.putString("ticketcb12", "0");
        editor.putString("ticketcb13", "0");
        editor.putString("ticketcb14", "0");
        editor.putString("ticketcb15", "0");
        editor.putString("ticketcb16", "0");
        editor.putString("ticketcb17", "0");
        editor.putString("ticketcb18", "0");
        editor.putString("ticketcb19", "0");
        editor.putString("ticketcb20", "0");
        editor.putString("ticketcb21", "0");
        editor.putString("ticketcb22", "0");
        editor.putString("ticketcb23", "0");
        editor.putString("ticketcb24", "0");
        editor.putString("ticket25", "0");
        editor.putString("ticket36", "0");
        // Commits the reset above, so keys ticketcb10 to ticketcb24, ticket25 and ticket36 read
        // "0" until the button writes new values, even if an earlier pass stored "1". Keys
        // ticketcb31 and ticketcb32 are not part of this reset and keep whatever was stored
        // before.
        editor.apply();

        // The order inside the listener matters: all answers are written to the editor first, then
        // the next fragment is created. Otherwise it could be built before its inputs are stored.
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each of cb10 to cb24 is mapped the same way: checked stores "1", unchecked
                // stores "0". For example, with only cb12 ticked, ticketcb12 becomes "1" and the
                // other fourteen become "0".
                if (cb10.isChecked() == true)
                {
                    editor.putString("ticketcb10", "1");
                    editor.apply();

                } else {
                    editor.putString("ticketcb10", "0");
                    editor.apply();

                }

                if (cb11.isChecked() == true)
                {
                    editor.putString("ticketcb11", "1");
                    editor.apply();

                } else {
                    editor.putString("ticketcb11", "0");
                    editor.apply();

                }

                if (cb12.isChecked() == true)
                {
                    editor.putString("ticketcb12", "1");
                    editor.apply();

                } else {
                    editor.putString("ticketcb12", "0");
                    editor.apply();

                }

                if (cb13.isChecked() == true)
                {
                    editor.putString("ticketcb13", "1");
                    editor.apply();

                } else {
                    editor.putString("ticketcb13", "0");
                    editor.apply();

                }

                if (cb14.isChecked() == true)
                {
                    editor.putString("ticketcb14", "1");
                    editor.apply();

                } else {
                    editor.putString("ticketcb14", "0");
                    editor.apply();

                }

                if (cb15.isChecked() == true)
                {
                    editor.putString("ticketcb15", "1");
                    editor.apply();

                } else {
                    editor.putString("ticketcb15", "0");
                    editor.apply();

                }

                if (cb16.isChecked() == true)
                {
                    editor.putString("ticketcb16", "1");
                    editor.apply();

                } else {
                    editor.putString("ticketcb16", "0");
                    editor.apply();

                }

                if (cb17.isChecked() == true)
                {
                    editor.putString("ticketcb17", "1");
                    editor.apply();

                } else {
                    editor.putString("ticketcb17", "0");
                    editor.apply();

                }

                if (cb18.isChecked() == true)
                {
                    editor.putString("ticketcb18", "1");
                    editor.apply();

                } else {
                    editor.putString("ticketcb18", "0");
                    editor.apply();

                }

                if (cb19.isChecked() == true)
                {
                    editor.putString("ticketcb19", "1");
                    editor.apply();

                } else {
                    editor.putString("ticketcb19", "0");
                    editor.apply();

                }

                if (cb20.isChecked() == true)
                {
                    editor.putString("ticketcb20", "1");
                    editor.apply();

                } else {
                    editor.putString("ticketcb20", "0");
                    editor.apply();

                }

                if (cb21.isChecked() == true)
                {
                    editor.putString("ticketcb21", "1");
                    editor.apply();

                } else {
                    editor.putString("ticketcb21", "0");
                    editor.apply();

                }

                if (cb22.isChecked() == true)
                {
                    editor.putString("ticketcb22", "1");
                    editor.apply();

                } else {
                    editor.putString("ticketcb22", "0");
                    editor.apply();

                }

                if (cb23.isChecked() == true)
                {
                    editor.putString("ticketcb23", "1");
                    editor.apply();

                } else {
                    editor.putString("ticketcb23", "0");
                    editor.apply();

                }

                if (cb24.isChecked() == true)
                {
                    editor.putString("ticketcb24", "1");
                    editor.apply();

                } else {
                    editor.putString("ticketcb24", "0");
                    editor.apply();

                }
                // These two use a conditional expression instead of if/else and are not applied on
                // their own. They become visible when the apply call after ticket36 runs.
                editor.putString("ticketcb31", cb31.isChecked() ? "1" : "0");
                editor.putString("ticketcb32", cb32.isChecked() ? "1" : "0");


                // Reading right after apply returns the new values, because
                // SharedPreferences.apply updates the in-memory copy at once and only writes to
                // disk in the background. These two reads feed the debug log only.
                String nuevoTicketcb10 =  prefs.getString("ticketcb10", "0");
                String nuevoTicketcb11 =  prefs.getString("ticketcb11", "0");

                Log.d("nuevo disp 2", " nuevo disp 33 nuevoTicketcb10 " + nuevoTicketcb10);
                Log.d("nuevo disp 2", " nuevo disp 33 nuevoTicketcb11 " + nuevoTicketcb11);


                // The trimmed text replaces the "0" set at startup. An empty field is stored as an
                // empty string, not as "0", and "  abc " is stored as "abc".
                String ticket25 = txt25.getText().toString().trim();
                editor.putString("ticket25", ticket25);
                String ticket36 = txt36.getText().toString().trim();
                editor.putString("ticket36", ticket36);
                // One apply covers ticketcb31, ticketcb32, ticket25 and ticket36, which were only
                // put into the editor above.
                editor.apply();

                // replace removes the current fragment from content_frame, so this screen's views
                // are gone after the commit. No addToBackStack call is made, so this transaction
                // is not recorded on the back stack.
                NuevoTicket4Fragment fragment = new NuevoTicket4Fragment();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, fragment, "findThisFragment")
                        .commit();

            }


        });



        // This local variable hides the field of the same name, but it opens the same file in the
        // same mode, so both see the same data.
        SharedPreferences prefs = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        categoriaNuevoTicket = prefs.getString("categoriaNuevoTicket", "");
        idCategoriaNuevoTicket = prefs.getString("idCategoriaNuevoTicket", "");
        nombreMarcaNuevoTicket = prefs.getString("nombreMarcaNuevoTicket", "");
        idIconoMarcaNuevoTicket = prefs.getString("idIconoMarcaNuevoTicket", "");
        // The brand and model ids are stored as ints, so getInt is used and the result is turned
        // into a string. A missing key gives the default 0, which becomes "0".
        idMarcaNuevoTicket = String.valueOf(prefs.getInt("idMarcaNuevoTicket", 0));
        nombreModeloNuevoTicket = prefs.getString("nombreModeloNuevoTicket", "");
        idModeloNuevoTicket = String.valueOf(prefs.getInt("idModeloNuevoTicket", 0));

        // Each label is a fixed prefix plus the stored value. If the category was never saved, the
        // label reads just "Categoría: " with nothing after it.
        txtCategoria.setText("Categoría: " + categoriaNuevoTicket);
        txtMarca.setText("Marca: " + nombreMarcaNuevoTicket);
        txtModelo.setText("Modelo: " + nombreModeloNuevoTicket);


        Log.d("nuevo disp 2", " nuevo disp 3 " + categoriaNuevoTicket);
        Log.d("nuevo disp 2", " nuevo disp 3 " + idCategoriaNuevoTicket);
        Log.d("nuevo disp 2", " nuevo disp 3 " + nombreMarcaNuevoTicket);
        Log.d("nuevo disp 2", " nuevo disp 3 " + idMarcaNuevoTicket);
        Log.d("nuevo disp 2", " nuevo disp 3 modelo" + idModeloNuevoTicket);

        // The icon URL is a fixed directory with the stored icon id appended as the file name.
        // Glide fetches it off the main thread and sets the image on ivMarca when loaded.
        Glide.with(getActivity())
                .load("https://admin-server.example/administrar/application/admin/iconos/" + idIconoMarcaNuevoTicket)
                .into(ivMarca);


        return view;
    }



    /**
     * Method to show the progress bar
     * */
    private void showDialog() {
        // Requires pDialog to be assigned before the call, since isShowing is invoked on it. The
        // check stops show from running on a dialog that is already visible.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Method to hide the progressbar
     * */
    private void hideDialog() {
        // Same precondition as showDialog. Dismiss runs only when the dialog is visible, so
        // calling this twice does nothing the second time.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setActionBarTitle("Nuevo Ticket reparación 3");
    }



}
