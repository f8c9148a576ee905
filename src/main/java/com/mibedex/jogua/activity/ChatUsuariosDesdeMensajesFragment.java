/*
 * Shows one chat conversation and sends new messages into it. The chat's seller, buyer, device,
 * code and name are read from the "Chat" preferences. Messages are children of the Firebase node
 * named by the chat code, filtered by codigo_chat and shown through a FirebaseRecyclerAdapter that
 * displayComment rebuilds on creation, on resume and on every data change. Sending pushes a Post
 * to Firebase and also posts the same message to the backend through crear_mensaje, and opening
 * the chat asks the backend to mark it read for the current user. Login state from "MisDatos"
 * decides whether NoLogeadoFragment or LoginActivity is shown.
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
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChatUsuariosDesdeMensajesFragment extends Fragment {

    RecyclerView recyclerView;
    ImageButton btn_post;
    EditText edt_mensaje;
    DatabaseReference databaseReference;
    FirebaseDatabase firebaseDatabase;
    /**
     * Replaced on every displayComment call; the previous instance is stopped first, so only one
     * adapter listens at a time.
     */
    FirebaseRecyclerAdapter<Post, MyRecyclerViewHolder> adapter;
    FirebaseRecyclerOptions<Post> options;
    Query query;
    /**
     * Kept so that onDestroyView removes the same listener that onCreateView added to query.
     */
    ValueEventListener cambios;
    SharedPreferences.Editor editorChat;
    public static String MICHAT = "Chat";
    private SharedPreferences chatPref;
    private String id_dispositivo;
    /**
     * id_usuario is the logged-in user; it decides which side each message is drawn on and who
     * receives a sent message.
     */
    private String chatDispositivo,chatCodigo, chatVendedor,chatNombre,chatComprador,logeado,id_usuario;
    public static String MISDATOS = "MisDatos";
    public static String URL_CHAT = "https://backend.example/android_api/crea_mensaje.php";

    /**
     * Back stack entry name used when NoLogeadoFragment replaces this screen.
     */
    private static final String BACK_STACK_ROOT_TAG = "detalle_disp";

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.chat_usuarios, container, false);
        Log.d("estoy en desde mensaje", "ChauUsuariosDesdeMensajes dddd");
        setHasOptionsMenu(true);

        // Every chat value falls back to "0" when the key is absent, so a missing code makes the
        // database reference and query use node "0".
        chatPref = getActivity().getSharedPreferences(MICHAT, Context.MODE_PRIVATE);
        editorChat = chatPref.edit();

        chatVendedor = chatPref.getString("chat_vendedor", "0");
        chatComprador = chatPref.getString("chat_comprador", "0");
        chatDispositivo = chatPref.getString("chat_dispositivo", "0");
        chatCodigo = chatPref.getString("chat_codigo", "0");
        chatNombre = chatPref.getString("chat_nombre", "0");

        edt_mensaje = rootView.findViewById(R.id.edt_mensaje);
        btn_post = rootView.findViewById(R.id.btn_post);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        Log.d("codigo chat", "codigo chat recibido chatVendedor " + chatVendedor);
        Log.d("codigo chat", "codigo chat recibido chatComprador " + chatComprador);
        Log.d("codigo chat", "codigo chat recibido chatDispositivo " + chatDispositivo);
        Log.d("codigo chat", "codigo chat recibido chatCodigo " + chatCodigo);
        Log.d("codigo chat", "codigo chat recibido chatNombre " + chatNombre);

        //RecyclerView
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // Lays items out from the bottom, so the last messages are visible when the list opens.
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);

        //Firebase
        firebaseDatabase = FirebaseDatabase.getInstance();
        // Messages are stored under a node named by the chat code and also filtered by their
        // codigo_chat child, so only children whose field matches that code are shown.
        databaseReference = firebaseDatabase.getReference(chatCodigo);
        query = databaseReference.orderByChild("codigo_chat").equalTo(chatCodigo);
        // Each change under the query rebuilds the whole adapter through displayComment;
        // cancellation is ignored.
        cambios = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                displayComment();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        //Post
        btn_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });

        // Shows the current messages right away instead of waiting for the first listener
        // callback.
        displayComment();

        SharedPreferences misDatos = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        final SharedPreferences.Editor misDatosEditor = misDatos.edit();
        logeado = misDatos.getString("LOGEADO", "NO");
        id_usuario = misDatos.getString("ID", "");

        Log.d("MARCAR LEIDOS", "MARCAR LEIDOS DESDE CHATS CODIGO  " + chatCodigo+ " Y USUARIO " + id_usuario);
        // Runs before the login check, so it is sent even when no user is logged in, with the
        // empty default ID.
        marcar_leidos(chatCodigo,id_usuario);

        // Replaces this screen with NoLogeadoFragment and adds it to the back stack, after the
        // chat has already been set up.
        if (logeado.equals("NO")){
            Fragment fragment = new NoLogeadoFragment();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .addToBackStack(BACK_STACK_ROOT_TAG)
                    .replace(R.id.content_frame, fragment)
                    .commit();
        }

        return rootView;

    }

    /**
     * Posts "codigo" and "usuario" to AppConfig.URL_MARCAR_LEIDOS through the shared AppController
     * queue. The response is only logged and errors are ignored, so the screen behaves the same
     * whether or not the call succeeds.
     */
    private void marcar_leidos(final String codigo_chat,final String usuario) {
        // Tag used to cancel the request
        String tag_string_req = "req_register";

        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST,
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("codigo", codigo_chat);
                params.put("usuario", usuario);


                return params;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Sends one message to AppConfig.URL_CREAR_MENSAJE_CHAT as c2 to c8, in order: text, sender,
     * receiver, read flag, device, formatted time and chat code. The response is only logged and
     * errors are ignored.
     */
    private void crear_mensaje(final String texto_mensaje, final String emisor_mensaje, final String receptor_mensaje, final String leido_mensaje, final String dispositivo_mensaje, final String fechahora_mensaje, final String codigo_chat) {
        // Tag used to cancel the request
        String tag_string_req = "req_register";

        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST,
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
                Map<String, String> params = new HashMap<String, String>();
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

        //para aumentar el tiempo de espera de la respuesta del servidor.
        strReq.setRetryPolicy(new DefaultRetryPolicy(500000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    @Override
    public void onStop() {
        // Stops the Firebase updates while the screen is not visible; onResume builds and starts a
        // new adapter.
        if (adapter!=null)
            adapter.stopListening();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // query is assigned in onCreateView, so it is set by the time the view is destroyed; this
        // stops further rebuilds after the view is gone.
        query.removeEventListener(cambios);
        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();

    }

    /**
     * Builds a new adapter from the same query, starts it listening and attaches it, so the list
     * always reflects the current data. A previous adapter is stopped first so it no longer
     * receives updates.
     */
    private void displayComment(){
        if (adapter != null)
            adapter.stopListening();
        options = new FirebaseRecyclerOptions.Builder<Post>()
                .setQuery(query,Post.class)
                .build();
        adapter = new FirebaseRecyclerAdapter<Post, MyRecyclerViewHolder>(options){
            @Override
            protected void onBindViewHolder(MyRecyclerViewHolder holder, int position, Post model) {

                Log.d("MENSAJES RECIBIDO", "mensaje recibido: " + model.getMensaje());
                String emisorMensaje = model.getEmisor();
                String receptorMensaje = model.getReceptor();

                    // Both TextViews are set on every bind because view holders are reused. Hiding
                    // only one side would leave text from an earlier message visible in a recycled
                    // row.
                    if (emisorMensaje.equals(id_usuario)) {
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
                // Inflates one post_item row, which holds both the left and the right message
                // view.
                View view =  LayoutInflater.from(getActivity().getBaseContext()).inflate(R.layout.post_item, parent, false);

                return new MyRecyclerViewHolder(view);
            }
        };
        adapter.startListening();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Chooses the receiver from the two chat parties: if the logged-in user is the seller, the
     * buyer receives the message, otherwise the seller does. For example, with seller "12" and
     * user "12" the receiver is chatComprador; with user "34" it is chatVendedor.
     */
    private void postComment(){
        String txt_msg = edt_mensaje.getText().toString();
        String codigo_chat = chatCodigo;
        // Negated whole seconds since the epoch, with integer division truncating toward zero;
        // 1,234,567 ms becomes -1234567 / 1000 = -1234.
        String timestamp = Long.valueOf(System.currentTimeMillis() * (-1) / 1000).toString();
        if (chatVendedor.equals(id_usuario)){
            Log.d("MENSAJES RECIBIDO", "mensaje enviado: " + "soy yo, hay que poner al cmprador en receptor " + timestamp);

            Post post = new Post(txt_msg,codigo_chat,id_usuario,chatComprador,timestamp);
            Log.d("MENSAJES RECIBIDO", "mensaje enviado: " + txt_msg);
            Log.d("MENSAJES RECIBIDO", "mensaje enviado dispositivo 1: " + codigo_chat);
            Log.d("MENSAJES RECIBIDO", "mensaje enviado: " + id_usuario);
            Log.d("MENSAJES RECIBIDO", "mensaje enviado: " + chatComprador);
            Log.d("MENSAJES RECIBIDO", "mensaje enviado: " + timestamp);


            // A separate local-time string in "yyyy-MM-dd HH:mm:ss" form is sent to the backend,
            // while the Firebase post keeps the negative seconds value.
            Date date = Calendar.getInstance().getTime();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            final String fecha_y_hora = dateFormat.format(date);

            Log.d("MENSAJES RECIBIDO", "mensaje guardar texto_mensaje: " + txt_msg);
            Log.d("MENSAJES RECIBIDO", "mensaje guardar emisor_mensaje: " + id_usuario);
            Log.d("MENSAJES RECIBIDO", "mensaje guardar receptor_mensaje: " + chatComprador);
            Log.d("MENSAJES RECIBIDO", "mensaje guardar estado_mensaje: " + "1");
            Log.d("MENSAJES RECIBIDO", "mensaje guardar dispositivo_mensaje: " + chatDispositivo);
            Log.d("MENSAJES RECIBIDO", "mensaje guardar fechahora_mensaje: " + fecha_y_hora);
            Log.d("MENSAJES RECIBIDO", "mensaje guardar codigo_chat: " + chatCodigo);



            // push() adds the post under a new generated child key of the chat node; the value
            // listener then rebuilds the list.
            databaseReference.push().setValue(post);

            adapter.notifyDataSetChanged();
            edt_mensaje.setText(null);


            //guarda el mensaje en el servidor.
            //id de comprador de este mensaje es esta variable: chatComprador

            crear_mensaje(txt_msg,id_usuario,chatComprador,"1",chatDispositivo,fecha_y_hora,chatCodigo);


        }else {

            //id de vendedor en este mensaje es esta variable: chatVendedor

            Post post = new Post(txt_msg, codigo_chat,id_usuario,chatVendedor,timestamp);

            Log.d("MENSAJES RECIBIDO", "mensaje enviado: " + txt_msg);
            Log.d("MENSAJES RECIBIDO", "mensaje enviado dispositivo 2: " + chatDispositivo);
            Log.d("MENSAJES RECIBIDO", "mensaje enviado: " + id_usuario);
            Log.d("MENSAJES RECIBIDO", "mensaje enviado: " + chatVendedor);
            Log.d("MENSAJES RECIBIDO", "mensaje enviado: " + timestamp);

            Date date = Calendar.getInstance().getTime();
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            final String fecha_y_hora = dateFormat.format(date);

            Log.d("MENSAJES RECIBIDO", "mensaje guardar texto_mensaje: " + txt_msg);
            Log.d("MENSAJES RECIBIDO", "mensaje guardar emisor_mensaje: " + id_usuario);
            Log.d("MENSAJES RECIBIDO", "mensaje guardar receptor_mensaje: " + chatVendedor);
            Log.d("MENSAJES RECIBIDO", "mensaje guardar estado_mensaje: " + "1");
            Log.d("MENSAJES RECIBIDO", "mensaje guardar dispositivo_mensaje: " + chatDispositivo);
            Log.d("MENSAJES RECIBIDO", "mensaje guardar fechahora_mensaje: " + fecha_y_hora);
            Log.d("MENSAJES RECIBIDO", "mensaje guardar codigo_chat: " + chatCodigo);
            databaseReference.push().setValue(post);

            adapter.notifyDataSetChanged();
            edt_mensaje.setText(null);

            // Backend copy for the buyer-side branch, with the seller as receiver.
            crear_mensaje(txt_msg,id_usuario,chatVendedor,"1",chatDispositivo,fecha_y_hora,chatCodigo);


        }


    }

    @Override
    public void onResume() {
        super.onResume();

        // Read again on every resume so the action bar title matches the chat currently stored in
        // preferences.
        chatNombre = chatPref.getString("chat_nombre", "0");

        ((MainActivity) getActivity()).setActionBarTitle(chatNombre);

        // A new adapter is needed because onStop stopped the previous one.
        displayComment();

        SharedPreferences misDatos = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);

        String logeado = misDatos.getString("LOGEADO", "NO");


        // Starts LoginActivity on each resume while the stored flag is "NO".
        if (logeado.equals("NO")){
            Toast.makeText(getActivity(), "USUARIO NO HA INICIADO SESION", Toast.LENGTH_LONG).show();
            Intent i = new Intent(getActivity(), LoginActivity.class);
            startActivity(i);
        }


    }

}
