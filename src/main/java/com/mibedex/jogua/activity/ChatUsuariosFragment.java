/*
 * Shows one buyer–seller chat stored in Firebase Realtime Database and sends new messages to both
 * Firebase and a web server. onCreateView reads the chat's seller, buyer, device, code and name
 * from the "Chat" preferences, and the user's id and login flag from "MisDatos". It then builds a
 * query for the chat's messages and adds a value listener that rebuilds the list through
 * displayComment on every change. postComment pushes a Post to Firebase and posts the same message
 * to the server with crear_mensaje, while marcar_leidos tells the server the chat was read. The
 * query must exist before onResume, onStop or onDestroyView use it, which holds because
 * onCreateView runs first.
 */
package com.mibedex.jogua.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mibedex.jogua.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChatUsuariosFragment extends Fragment {

    SharedPreferences.Editor editorChat;
    private SharedPreferences chatPref;
    /**
     * Names of the SharedPreferences files read here: MICHAT holds the chat being opened, MISDATOS
     * the signed-in user's data.
     */
    public static String MICHAT = "Chat";
    public static String MISDATOS = "MisDatos";
    /**
     * Chat details are loaded in onCreateView, and each falls back to "0" when its preference key
     * is missing.
     */
    private String chatNombre, chatVendedor, chatComprador, chatDispositivo, chatCodigo, id_dispositivo, id_usuario;
    private String logeado;
    private static final String BACK_STACK_ROOT_TAG = "detalle_disp";
    public static String URL_CHAT = "https://marketplace.example/android_api/crea_mensaje.php";
    DatabaseReference databaseReference;
    FirebaseDatabase firebaseDatabase;
    EditText edt_mensaje;
    ImageButton btn_post;
    RecyclerView recyclerView;
    FirebaseRecyclerOptions<Post> options;
    /**
     * Current list adapter. It is null until displayComment first runs and is replaced on each
     * later call.
     */
    FirebaseRecyclerAdapter<Post, MyRecyclerViewHolder>adapter;
    Query query;
    /**
     * Listener returned by addValueEventListener, kept so onDestroyView can detach it from the
     * query.
     */
    ValueEventListener cambios;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.chat_usuarios, container, false);

        Log.d("estoy en desde mensaje", "ChauUsuarios dddd");

        // Needed for onPrepareOptionsMenu below to be called, which then clears the menu.
        setHasOptionsMenu(true);

        chatPref = getActivity().getSharedPreferences(MICHAT, Context.MODE_PRIVATE);
        editorChat = chatPref.edit();
        chatVendedor = chatPref.getString("chat_vendedor", "0");
        chatComprador = chatPref.getString("chat_comprador", "0");
        chatDispositivo = chatPref.getString("chat_dispositivo", "0");
        chatCodigo = chatPref.getString("chat_codigo", "0");
        chatNombre = chatPref.getString("chat_nombre", "0");

        edt_mensaje = view.findViewById(R.id.edt_mensaje);
        btn_post = view.findViewById(R.id.btn_post);
        recyclerView = view.findViewById(R.id.recycler_view);

        Log.d("codigo chat", "codigo chat reecibidochatVendedor "+chatVendedor);
        Log.d("codigo chat", "codigo chat reecibido chatComprador "+chatComprador);
        Log.d("codigo chat", "codigo chat reecibido chatDispositivo "+chatDispositivo);
        Log.d("codigo chat", "codigo chat reecibido chatCodigo "+chatCodigo);
        Log.d("codigo chat", "codigo chat reecibido chatNombre "+chatNombre);

        //FIREBASE
        //show message from database
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps the list anchored at the bottom, so the latest messages are
        // in view when it opens.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        //CONECTAR A LA BASE DE DATOS FIREBASE
        firebaseDatabase = FirebaseDatabase.getInstance();

        //DIRECCIONAR AL NODO DEL CHAT
        databaseReference = firebaseDatabase.getReference(chatCodigo);

        //OBTENER MENSAJES REFERIDOS AL CODIGO DE ESTE CHAT
        query = databaseReference.orderByChild("codigo_chat").equalTo(chatCodigo);

        // Each change to the query result rebuilds the adapter through displayComment, which stops
        // the one before. The listener is removed with the view in onDestroyView.
        cambios = query.addValueEventListener(new ValueEventListener() {
            // Fires once with the current result when attached and again on each change, and each
            // call swaps in a fresh adapter.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // data has been changed
                displayComment();
            }
            // A cancelled listener is ignored: no error is shown and the list stops receiving
            // updates.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        btn_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postComment();
            }
        });

        // Builds the first adapter right away instead of waiting for the listener's first
        // callback.
        displayComment();

        //COMPROBAR USUARIO LOGEADO
        SharedPreferences misdatos = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor08 = misdatos.edit();
        // Missing keys give "NO" for the login flag and an empty user id.
        logeado = misdatos.getString("LOGEADO", "NO");
        id_usuario = misdatos.getString("ID", "");

        //MARCAMOS LOS MENSAJES DE ESTE CHAT COMO LEIDOS
        Log.d("MARCAR LEIDOS","MARCAR LEIDOS CHAT DIRECTO CODIGO  "+chatCodigo+" Y USUARIO "+id_usuario);
        // Runs on every view creation, before the login check below, and its reply is only logged.
        marcar_leidos(chatCodigo, id_usuario);

        // Without a session the chat is replaced in content_frame by NoLogeadoFragment, pushed on
        // the back stack under BACK_STACK_ROOT_TAG so Back returns here.
        if (logeado.equals("NO")) {
            NoLogeadoFragment fragment = new NoLogeadoFragment();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .addToBackStack(BACK_STACK_ROOT_TAG)
                    .replace(R.id.content_frame, fragment)
                    .commit();
        }

        return view;
    }

    /**
     * Asks the server to mark this chat's messages as read for the given user by POSTing codigo
     * and usuario to AppConfig.URL_MARCAR_LEIDOS through the AppController queue. Success is
     * logged and errors are ignored.
     */
    private void marcar_leidos(final String codigo_chat, final String usuario) {
        // Tag used to cancel the request
        String cancel_req_tag = "req_register";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_MARCAR_LEIDOS, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("MENSAJES RECIBIDO", "mensaje guardar respuesta: " + response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();
                params.put("codigo", codigo_chat);
                params.put("usuario", usuario);
                return params;
            }
        };
        // This request and crear_mensaje are both queued under the tag "req_register".
        AppController.getInstance().addToRequestQueue(strReq, cancel_req_tag);
    };
 //AL PARAR PARAMOS EL ADAPTADOR
    @Override
    public void onStop() {
        // adapter is null if displayComment never ran. Stopping it here halts Firebase updates
        // until onResume builds a new one.
        if (adapter!= null) {
            adapter.stopListening();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Detaches the listener so it stops calling displayComment once the view is gone.
        query.removeEventListener(cambios);
        super.onDestroyView();
    }

    /**
     * Builds a new adapter over the same query on every call, starts it, and replaces the one on
     * the recycler view, after stopping the one it replaces.
     */
    private void displayComment() {
        if (adapter != null) {
            adapter.stopListening();
        }
        // Binds the new adapter to the chat query and maps each matching child to a Post.
        options = new FirebaseRecyclerOptions.Builder<Post>().setQuery(query, Post.class).build();
        adapter = new FirebaseRecyclerAdapter<Post, MyRecyclerViewHolder>(options) {
            @Override
            protected void onBindViewHolder(MyRecyclerViewHolder holder, int i, Post model) {
                Log.d("MENSAJES RECIBIDO", "mensaje recibido: " + model.getMensaje());

                String usuario_emisor = model.getEmisor(); //EMISOR DEL MENSAJE
                String usuario_receptor = model.getReceptor(); //RECEPCTOR DEL MENSAJE

                // Messages sent by the current user go in the right-hand bubble and all others in
                // the left. Both bubbles' visibility is set in each branch because holders are
                // reused: a holder last used for a sent message would otherwise keep its right
                // bubble showing.
                if (usuario_emisor.equals(id_usuario)) {
                    holder.txt_mensaje_right.setText(model.getMensaje());
                    holder.txt_mensaje_left.setVisibility(View.GONE);
                    holder.txt_mensaje_right.setVisibility(View.VISIBLE);
                } else {
                    holder.txt_mensaje_left.setText(model.getMensaje());
                    holder.txt_mensaje_right.setVisibility(View.GONE);
                    holder.txt_mensaje_left.setVisibility(View.VISIBLE);

                }

            }

            @Override
            public MyRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each row is inflated from post_item and holds both bubbles, so onBindViewHolder
                // only toggles which one shows.
                View itemView = LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.post_item, parent, false);
                return new MyRecyclerViewHolder(itemView);
            }
        };
        // Starts listening so the adapter loads the query's data, then attaches it in place of the
        // old one.
        adapter.startListening();
        recyclerView.setAdapter(adapter);
    }

    private void postComment() {
        // The text is sent as typed, including an empty string when the field is blank.
        String texto_mensaje = edt_mensaje.getText().toString();
        String emisor_mensaje = id_usuario;
        // The receiver is the other party: the buyer when the seller writes, else the seller.
        String receptor_mensaje = chatVendedor.equals(id_usuario) ? chatComprador : chatVendedor;
        String dispositivo_mensaje = chatDispositivo;
        // The read flag is sent as the fixed value "1".
        String leido_mensaje = "1";
        // Seconds since the epoch, negated. For example, 1,700,000,000,123 ms becomes
        // -1,700,000,000,123, and integer division truncating toward zero gives -1700000000.
        String tiempo = String.valueOf(System.currentTimeMillis() * (-1) / 1000);
        String codigo_chat = chatCodigo;


        // Post arguments go as text, chat code, sender, receiver and time; this is the object
        // stored in Firebase.
        Post post = new Post(texto_mensaje, codigo_chat,emisor_mensaje, receptor_mensaje, tiempo);

        Date currentTime = Calendar.getInstance().getTime();
        // Local date and time in the device's default time zone, sent only to the server and not
        // to Firebase.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String fechahora_mensaje_string = formatter.format(currentTime);

        Log.d("MENSAJES RECIBIDO", "mensaje guardar texto_mensaje: " + texto_mensaje);
        Log.d("MENSAJES RECIBIDO", "mensaje guardar emisor_mensaje: " + emisor_mensaje);
        Log.d("MENSAJES RECIBIDO", "mensaje guardar receptor_mensaje: " + receptor_mensaje);
        Log.d("MENSAJES RECIBIDO", "mensaje guardar estado_mensaje: " + leido_mensaje);
        Log.d("MENSAJES RECIBIDO", "mensaje guardar dispositivo_mensaje: " + dispositivo_mensaje);
        Log.d("MENSAJES RECIBIDO", "mensaje guardar fechahora_mensaje: " + fechahora_mensaje_string);
        Log.d("MENSAJES RECIBIDO", "mensaje guardar codigo_chat: " + chatCodigo);

        // push() adds a child with a generated unique key under the chat node, after which the
        // value listener fires and rebuilds the list.
        databaseReference.push().setValue(post);
        adapter.notifyDataSetChanged();

        //CLEAR EDIT TEXT
        edt_mensaje.setText(null);

        //CREAR EL MENSAJE Y GUARDAR EN LA BOSE DE DATOS
        crear_mensaje(texto_mensaje, emisor_mensaje, receptor_mensaje, leido_mensaje, dispositivo_mensaje, fechahora_mensaje_string, chatCodigo);

        Log.d("MENSAJES RECIBIDO", "mensaje enviado: " + texto_mensaje);
        Log.d("MENSAJES RECIBIDO", "mensaje enviado: " + codigo_chat);
        Log.d("MENSAJES RECIBIDO", "mensaje enviado: " + emisor_mensaje);
        Log.d("MENSAJES RECIBIDO", "mensaje enviado: " + receptor_mensaje);
        Log.d("MENSAJES RECIBIDO", "mensaje enviado: " + tiempo);
        Log.d("MENSAJES RECIBIDO", "mensaje enviado: " + leido_mensaje);

    }

    /**
     * POSTs one message to AppConfig.URL_CREAR_MENSAJE_CHAT with its fields sent as c2 to c8 in
     * parameter order: text, sender, receiver, read flag, device, date-time and chat code. The
     * reply is only logged and errors are ignored.
     */
    private void crear_mensaje(final String texto_mensaje, final String emisor_mensaje, final String receptor_mensaje,
                             final String leido_mensaje, final String dispositivo_mensaje, final String fechahora_mensaje, final String codigo_chat) {
        // Tag used to cancel the request
        String cancel_req_tag = "req_register";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_CREAR_MENSAJE_CHAT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("MENSAJES RECIBIDO", "mensaje guardar respuesta: " + response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();

                params.put("c2", texto_mensaje);
                params.put("c3", emisor_mensaje);
                params.put("c4", receptor_mensaje);
                params.put("c5", leido_mensaje);
                params.put("c6", dispositivo_mensaje);
                params.put("c7", fechahora_mensaje);
                params.put("c8", codigo_chat);
                return params;
            }
        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued after the retry policy above, which gives each attempt a 500,000 ms (500 s)
        // initial timeout with Volley's default retry count and backoff multiplier.
        AppController.getInstance().addToRequestQueue(strReq, cancel_req_tag);
    }
/**
 * Re-reads the chat name for the action bar title, which requires the host to be MainActivity, and
 * rebuilds the adapter that onStop stopped. Without a session it shows a toast and opens
 * LoginActivity on top.
 */
@Override
    public void onResume() {
        super.onResume();
        chatNombre = chatPref.getString("chat_nombre", "0");
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setActionBarTitle(chatNombre);
        displayComment();

        SharedPreferences misdatos = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);

        if (misdatos.getString("LOGEADO", "NO").equals("NO")) {

            Toast.makeText(getActivity(), "USUARIO NO HA INICIADO SESION", Toast.LENGTH_LONG).show();
            Intent i = new Intent(getActivity(), LoginActivity.class);
            startActivity(i);
        }
    }
  /**
   * Clears every item already in the menu, so no options show while this chat is open.
   */
  @Override
    public void onPrepareOptionsMenu(Menu menu) {
      // Clear the informations from the menu when this fragment loads
      menu.clear();
    }
}
