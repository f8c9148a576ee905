/*
 * Shows and sends the chat messages tied to one device chosen earlier in the app. onCreateView
 * reads the device id, owner id and owner name from the "dispositivo" preferences and the user's
 * id and login flag from "MisDatos", then derives the chat code from the device id. It wires the
 * back and send buttons, loads the messages once and starts the repeating reload.
 * sendAndRequestResponse fetches a JSON array, keeps only matching rows and rebuilds the list
 * adapter, while creaChat posts the typed text and then reloads. Both requests read codigo_chat,
 * miID and id_usuario_dispositivo, so onCreateView must run before either is used.
 */
package com.mibedex.jogua.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.mibedex.jogua.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat about a device: shows the messages of its chat code and reloads them every 4 seconds.
 */
public class MensajesChatFragment extends Fragment {

    /**
     * Receives a new MensajesAdapter on every successful load, replacing whatever it showed
     * before.
     */
    ListView UpicksListView;
    ProgressBar progressBar;

    /**
     * Created in onCreateView and used only for the GET that loads messages; sending goes through
     * AppController's queue instead.
     */
    private RequestQueue mRequestQueue;
    private StringRequest mStringRequest;
    private String url = "https://chatapp.example/android_api/mensajes_todos.php";
    /**
     * miID is the user's id from "MisDatos", or "" when absent; it is the usuario query value, the
     * emisor filter and the sender of new messages.
     */
    private String miID,miUSUARIO, logeado,username_usuario;
    private String usuarioDis,modelo_del_dispositivo;
    private String origen_chat;
    /**
     * Read from preferences with default 0, so a missing device gives the chat code "0".
     */
    private Integer id_dispositivo;
    /**
     * codigo_chat is the decimal text of id_dispositivo; textoMensaje is set by the send button
     * just before creaChat and read later in getParams.
     */
    private String destino_chat,codigo_chat,textoMensaje;
    private String ha_donado;
    private String user_id;
    private String id_puja;
    private String id_usuario;
    /**
     * Receiver of sent messages; read in onCreateView and read again in onResume.
     */
    private String id_usuario_dispositivo;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayout;
    private Button btnNew, btnRequest;
    private Button btnVolver;
    private ProgressDialog loading;
    private ImageButton btnEnviar;
    /**
     * The handler and runnable are created together in onCreateView and onDestroyView removes the
     * runnable from this same handler.
     */
    private Handler timerHandler;
    private Runnable timerRunnable;


    //creo el chat
    public static String URL_CHAT="https://chatapp.example/android_api/crea_mensaje.php";


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    public  static String MISDATOS = "MisDatos";

    private static final String PREF_NAME = "dispositivo";
    /**
     * Holds MainActivity's simple name, so this fragment's logs appear under that tag.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Replaced by a new list on every response, so the item click handler reads whatever the
     * latest load produced.
     */
    public List<Mensaje> mensajes;

    private ProgressDialog pDialog;
    private EditText txtText;
    private SharedPreferences mPref;

    private String mParam1;
    private String mParam2;
    private static final String BACK_STACK_ROOT_TAG = "detalle_disp";

    private OnFragmentInteractionListener mListener;

    public MensajesChatFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MensajesChatFragment.
     */
    public static MensajesChatFragment newInstance(String param1, String param2)
    {
        // Arguments go in a Bundle so onCreate can read them back under ARG_PARAM1 and ARG_PARAM2.
        MensajesChatFragment fragment = new MensajesChatFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built with the bare constructor, leaving both
        // params null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Loads the chat with a GET carrying codigo_chat and miID, then filters the rows again on the
     * device and rebuilds the list in the response listener.
     */
    private void sendAndRequestResponse() {

        // The server answers only the messages of this chat that the user sent or received.
        mStringRequest = new StringRequest(Request.Method.GET, url + "?codigo_chat=" + codigo_chat + "&usuario=" + miID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // A response that is not a JSON array throws here, before mensajes is touched,
                    // so the previous list stays on screen.
                    JSONArray jsonarray = new JSONArray(response);
                    Log.d("USUARIIO", "JSON ARRAY mensjes " + jsonarray);
                    mensajes = new ArrayList<Mensaje>();
                    for (int i = 0; i < jsonarray.length(); i++) {
                        Mensaje mensaje = new Mensaje();
                        // A row missing any of the read keys throws and ends the loop; rows
                        // handled before it stay shown because the adapter was already set on the
                        // earlier pass.
                        JSONObject jsonObject = jsonarray.getJSONObject(i);
                        mensaje.setid_mensaje(jsonObject.getString("id_mensaje"));
                        mensaje.setfechahora_mensaje(jsonObject.getString("fechahora_mensaje"));
                        mensaje.settexto_mensaje(jsonObject.getString("texto_mensaje"));
                        mensaje.setemisor_mensaje(jsonObject.getString("emisor_mensaje"));
                        mensaje.setreceptor_mensaje(jsonObject.getString("receptor_mensaje"));
                        mensaje.setestado_mensaje(jsonObject.getString("estado_mensaje"));
                        mensaje.setdispositivo_mensaje(jsonObject.getString("dispositivo_mensaje"));
                        mensaje.setcodigo_chat(jsonObject.getString("codigo_chat"));

                        String emisor_mensaje = jsonObject.getString("emisor_mensaje");
                        String receptor = jsonObject.getString("receptor_mensaje");
                        String dispositivo_mensaje = jsonObject.getString("dispositivo_mensaje");

                        String cod_mensaje = jsonObject.getString("codigo_chat");

                        // Example with codigo_chat "12" and miID "7": a row with chat code "12",
                        // sender "3" and receiver "7" is kept; one with code "12", sender "3" and
                        // receiver "5" is dropped.
                        if (cod_mensaje.equals(codigo_chat) && (receptor.equals(miID) || emisor_mensaje.equals(miID))) {
                            mensajes.add(mensaje);

                        }

                        // This and the adapter below run inside the loop, once per row, so the
                        // adapter set on the last row holds the whole filtered list; an empty
                        // array skips the loop, leaving the old adapter and the progress bar as
                        // they were.
                        UpicksListView.setVisibility(View.VISIBLE);

                        //Create adapter object and pass the message list to constructor
                        if (mensajes != null) {
                            MensajesAdapter upickadapter = new MensajesAdapter(mensajes, getContext());
                            UpicksListView.setAdapter(upickadapter);

                        }
                        progressBar.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "Error :" + error.toString());
            }

        });

        // Runs asynchronously; Volley delivers the listeners on the main thread, which lets them
        // touch the views.
        mRequestQueue.add(mStringRequest);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_mensajes, container,  false);

        // The "dispositivo" preferences describe the device opened before this screen; a missing
        // id yields 0.
        mPref = getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        id_dispositivo = mPref.getInt("ID_DISPOSITIVO", 0);

        String foto_dis = mPref.getString("FOTO_DISPOSITIVO", "nodisponible.png");
        String foto2 = mPref.getString("FOTO2", "nodisponible.png");
        String foto3 = mPref.getString("FOTO3", "nodisponible.png");
        String foto4 = mPref.getString("FOTO4", "nodisponible.png");
        String foto5 = mPref.getString("FOTO5", "nodisponible.png");
        String idmodelo = mPref.getString("MODELO_id", "");
        username_usuario = mPref.getString("usuario_dis", "");
        ((MainActivity) getActivity()).setActionBarTitle("Chat con  " + username_usuario);
        modelo_del_dispositivo = mPref.getString("MODELO_nombre", "");
        id_usuario_dispositivo = mPref.getString("USUARIO_DISPOSITIVO", "");




        // Instantiate the RequestQueue.
        mRequestQueue = Volley.newRequestQueue(getContext());




        SharedPreferences misdatos = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        miID = misdatos.getString("ID", "");
        miUSUARIO = misdatos.getString("USUARIO", "");
        // A missing login flag counts as not logged in.
        logeado = misdatos.getString("LOGEADO", "NO");

        Log.d(TAG, "PARAMS MENSAJE: EMISOR " + miID);
        Log.d(TAG, "PARAMS MENSAJE: RECEPTOR " + id_usuario_dispositivo);
        Log.d(TAG, "PARAMS MENSAJE: DISPOSITIVO " + id_dispositivo);

        // Example: device id 42 gives chat code "42", so every conversation about that device
        // shares one code and only the sender/receiver check tells them apart.
        codigo_chat = String.valueOf(id_dispositivo);

        Log.d(TAG, "PARAMS MENSAJE: codigo chat " + codigo_chat);


        // Execution continues after the replacement: this view is still built and returned, and
        // the first load and the timer still start.
        if (logeado.equals("NO")) {

            NoLogeadoFragment fragment2 = new NoLogeadoFragment();
            getActivity().getSupportFragmentManager().beginTransaction()
                    .addToBackStack(BACK_STACK_ROOT_TAG)
                    .replace(R.id.content_frame, fragment2).commit();
        }

        Log.d("DATOS MENSAJE ID ", "hola miID:" + miID);
        Log.d("DATOS MENSAJE ID ", "hola miUSUARIO:" + miUSUARIO);
        Log.d("DATOS MENSAJE ID ", "LOGEADO EN MENSAJES:" + logeado);


        UpicksListView = rootView.findViewById(R.id.UpicksListView);
        progressBar = rootView.findViewById(R.id.ProgressBar1);
        btnVolver=rootView.findViewById(R.id.btnVolver);
        btnVolver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Made non-cancelable so the user cannot dismiss it while a send is in flight; both send
        // listeners hide it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setCancelable(false);

        txtText = rootView.findViewById(R.id.txtText);
        btnEnviar = rootView.findViewById(R.id.btnEnviar);

        btnEnviar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Trimmed first so a message of only spaces counts as empty and is refused.
                textoMensaje = txtText.getText().toString().trim();

                if (TextUtils.isEmpty(textoMensaje)) {
                    Toast.makeText(getActivity(), "No puedes enviar un mensaje sin texto", Toast.LENGTH_LONG).show();
                } else {

                    creaChat(miID);
                }


            }
        });




        //click en las filas
        UpicksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                String texto_mensaje = mensajes.get(position).gettexto_mensaje();
            }
        });


        // Shows messages right away; the timer's first reload follows 4 seconds later.
        sendAndRequestResponse();


        // Reload the messages every 4 seconds while the view lives; onDestroyView stops it.
        timerHandler = new Handler();
        timerRunnable = new Runnable()
        {


            // Counts milliseconds of scheduled reloads for the log only: after the third run it
            // reads 12000.
            private long time = 0;


            @Override
            public void run()
            {
                sendAndRequestResponse();

                time += 4000L;
                Log.d("TimerExample", "cargando mensajes_todos " + time);
                // Reposting itself is what repeats the task; removing the callback in
                // onDestroyView breaks this chain.
                timerHandler.postDelayed(this, 4000);
            }

        };
        timerHandler.postDelayed(timerRunnable, 4000);


        return rootView;
    }






    // Method to show/hide progress dialog
    private void showDialog() {
        // The checks keep show and dismiss from being called on a dialog already in that state.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Posts one message built from the fragment's fields, shows the dialog while waiting, and on
     * success reloads the list and clears the input.
     */
    private void creaChat(final String crea_chat)
    {

        Log.d(TAG, "Register Response: " + miID + " " + textoMensaje+ "  "+id_puja);

        pDialog.setMessage("Enviando mensaje ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                URL_CHAT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Register Response nchat: " + response.toString());
                hideDialog();


                // Reloads at once so the sent message appears without waiting for the next timer
                // tick.
                sendAndRequestResponse();
                txtText.setText("");



                try {
                    // The reply is parsed only to be logged; if it is not JSON the stack trace is
                    // printed, but the reload and the cleared input already happened.
                    JSONObject jObj = new JSONObject(response);
                    Log.d(TAG, "Register Response: " + jObj.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Registration Error: " + error.getMessage());
                hideDialog();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting the message parameters

                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the body, so the fields are read then,
                // with textoMensaje already set by the send button.
                params.put("emisor_mensaje", miID);
                params.put("texto_mensaje", textoMensaje);
                params.put("dispositivo_mensaje", String.valueOf(id_dispositivo));
                params.put("receptor_mensaje", id_usuario_dispositivo);
                params.put("codigo_chat", codigo_chat);


                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_register");

    }





    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        // Stops the reload chain; without it the runnable would keep requesting and writing into
        // views that no longer exist.
        timerHandler.removeCallbacks(timerRunnable);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();



        // Rereads the owner fields so a change in preferences while paused shows up on return.
        username_usuario = mPref.getString("usuario_dis", "");
        ((MainActivity) getActivity()).setActionBarTitle("Chat con  " + username_usuario);
        modelo_del_dispositivo = mPref.getString("MODELO_nombre", "");
        id_usuario_dispositivo = mPref.getString("USUARIO_DISPOSITIVO", "");
        ((MainActivity) getActivity()).setActionBarTitle(modelo_del_dispositivo + " de " + username_usuario);
    }

    /**
     * Callback type for the host; mListener is cleared in onDetach.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
