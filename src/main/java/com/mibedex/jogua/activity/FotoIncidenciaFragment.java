/*
 * Final step of a new incident. The user picks an image, SubirImagen.subir uploads it, and the
 * incident is posted only when a file name comes back. The form values wait in MisDatos, so the
 * upload callback writes the name to ic7 and crear_incidencia then reads ic2 to ic11 into the
 * request. One progress dialog stays up across both calls and is dismissed when either call fails
 * or the creation answers.
 */
package com.mibedex.jogua.activity;

import static android.content.Context.MODE_PRIVATE;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mibedex.jogua.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Photo step of a new incident. NuevaIncidencia1Fragment has stored the form as ic2..ic11; the
 * picked photo is uploaded to the "incidencias" folder, its file name replaces ic7, and the incident
 * is sent as c2..c11. On success MisIncidenciasFragment opens.
 */
public class FotoIncidenciaFragment extends Fragment {

    public static String MISDATOS = "MisDatos";
    private ProgressDialog pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onPrepareOptionsMenu to be called, which empties the menu on this step.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.foto_incidencia, container, false);
        pDialog = new ProgressDialog(getActivity());
        // Not cancellable, so the user cannot dismiss it while the upload and the submission run.
        pDialog.setCancelable(false);
        view.findViewById(R.id.btnElegirFoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code and the returned URI are checked. A cancelled picker or no image
        // leaves everything unchanged and shows no dialog.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        // Final so that the upload callback and crear_incidencia can read it later.
        final SharedPreferences prefs = getActivity().getSharedPreferences(MISDATOS, MODE_PRIVATE);
        pDialog.setMessage("Subiendo foto ...");
        pDialog.show();
        SubirImagen.subir(getActivity(), data.getData(), "incidencias", "", new Response.Listener<String>() {
            @Override
            public void onResponse(String nombre) {
                // A null name means the upload failed: the incident is not sent, and the form
                // values stay in MisDatos.
                if (nombre == null) {
                    pDialog.dismiss();
                    Toast.makeText(getActivity(), "No se ha podido subir la foto.", Toast.LENGTH_LONG).show();
                    return;
                }
                prefs.edit().putString("ic7", nombre).apply();
                // Runs only after ic7 is saved, so getParams sends the new file name as c7.
                crear_incidencia(prefs);
            }
        });
    }

    private void crear_incidencia(final SharedPreferences prefs) {
        // Reuses the dialog still showing from the upload and only changes its text.
        pDialog.setMessage("Creando incidencia ...");
        StringRequest strReq = new StringRequest(Request.Method.POST, AppConfig.URL_CREAR_INCIDENCIA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();
                        try {
                            // Success needs a "user" object whose id_incidencia parses to a number
                            // above 0. For example, "15" opens MisIncidenciasFragment, while "0",
                            // a non-number or a missing key falls through to the error toast.
                            JSONObject user = new JSONObject(response).getJSONObject("user");
                            if (Integer.parseInt(user.getString("id_incidencia")) > 0) {
                                // ic8 is read back only to name the incident in the message.
                                Toast.makeText(getActivity(), "Incidencia " + prefs.getString("ic8", "") + " enviada con éxito.", Toast.LENGTH_LONG).show();
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.content_frame, new MisIncidenciasFragment(), "findThisFragment").commit();
                                return;
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(getActivity(), "Se ha producido un error al enviar el Ticket de incidencia.", Toast.LENGTH_LONG).show();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                // Shows the Volley error text directly in the toast.
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Copies ic2 to ic11 into c2 to c11, so ic5 goes out as c5. Any missing key is
                // sent as "0".
                for (int i = 2; i <= 11; i++) {
                    params.put("c" + i, prefs.getString("ic" + i, "0"));
                }
                return params;
            }
        };
        // Tagged "req_register" in the shared queue.
        AppController.getInstance().addToRequestQueue(strReq, "req_register");
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle("Foto Incidencia");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing the menu here removes the activity's options items while this step is shown.
        menu.clear();
    }
}
