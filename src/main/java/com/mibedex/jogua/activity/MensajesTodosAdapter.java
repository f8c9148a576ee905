/*
 * Binds each ChatsData in the list it shares with MensajesFragment to a list_row_mensajes row.
 * Device and profile images load through Glide from two base URLs joined with file names taken
 * from the item. Tapping a row writes that chat's seller, buyer, device, code and model name to
 * the "Chat" preferences, then replaces the content frame with ChatUsuariosDesdeMensajesFragment
 * on the back stack. Count and items are read straight from the list, so changes the fragment
 * makes show after notifyDataSetChanged.
 */
package com.mibedex.jogua.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

import java.util.List;

public class MensajesTodosAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<ChatsData> newsItems;
    /**
     * Both base URLs are prefixes; getView appends an image file name from the item to form the
     * full address.
     */
    private String urlProfileImg = "https://images.example/administrar/application/admin/usuarios/";
    private String urlDispositivosImg = "https://images.example/administrar/application/admin/modelos/";
    private static final String BACK_STACK_ROOT_TAG = "detalle_disp";
    public static String MICHAT = "Chat";
    SharedPreferences.Editor editorChat;
    private SharedPreferences chatPref;




    public MensajesTodosAdapter(Activity activity, List<ChatsData> newsItems) {
        this.newsItems = newsItems;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return newsItems.size();
    }

    @Override
    public Object getItem(int location) {

        return newsItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the ID, so IDs are not tied to a chat and shift when the list is
        // reloaded.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched once, on the first call, and kept for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row is reused as is, and its child views are looked up again on every call.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_row_mensajes, null);

        TextView txtDispositivo = convertView.findViewById(R.id.txtDispositivo);
        TextView txtVendedor = convertView.findViewById(R.id.txtVendedor);
        TextView txtComprador = convertView.findViewById(R.id.txtComprador);
        ImageView ivVendedor = convertView.findViewById(R.id.ivVendedor);
        ImageView ivDispositivo = convertView.findViewById(R.id.ivDispositivo);
        ImageView ivComprador = convertView.findViewById(R.id.ivComprador);
        Button numeromensaje = convertView.findViewById(R.id.buttonoleidos);

        // chat data for the row
        ChatsData m = newsItems.get(position);

        // The device image loads only when an icon name is present. Otherwise the image view is
        // cleared, so a recycled row does not show the image of the chat it held before.
        if (!TextUtils.isEmpty(m.geticono())) {

            Glide.with(convertView.getContext())
                    .load(urlDispositivosImg + m.geticono())
                    .into(ivDispositivo);
        } else {
            Glide.with(convertView.getContext()).clear(ivDispositivo);
        }
        // Buyer and seller photos load with no empty check; the address is the base URL plus
        // whatever name the item holds.
        Glide.with(convertView.getContext())
                .load(urlProfileImg + m.getfoto_comprador())
                .into(ivComprador);
        Glide.with(convertView.getContext())
                .load(urlProfileImg + m.getfoto_vendedor())
                .into(ivVendedor);



        String numeroDeMensajes = m.getNum_mensajes();
        String numeroDeMensajesNoLeidos = m.getNum_mensajes_no_leidos();

        // This is a string comparison, so only exactly "0" hides the badge; "3" shows it with the
        // text 3, and "00" would also show.
        if (numeroDeMensajesNoLeidos.equals("0")) numeromensaje.setVisibility(View.GONE);
        else numeromensaje.setVisibility(View.VISIBLE);

        numeromensaje.setText(numeroDeMensajesNoLeidos);

        txtDispositivo.setText(m.getmodelo());
        txtVendedor.setText(m.getvendedorU());
        txtComprador.setText(m.getcompradorU());

        Log.d("estoy en desde mensaje","estoy en mensajestodosadapter");

        // Each bind sets a new listener, replacing the one a recycled row had, and the listener
        // keeps the position it was bound with.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatPref = activity.getSharedPreferences(MICHAT, Context.MODE_PRIVATE);
                editorChat = chatPref.edit();
                String chatVendedor = newsItems.get(position).getvendedor();
                editorChat.putString("chat_vendedor", chatVendedor);
                String chatComprador = newsItems.get(position).getcomprador();

                editorChat.putString("chat_comprador", chatComprador);
                String chatDispositivo = newsItems.get(position).getdispositivo_chat();
                String chatCodigo = newsItems.get(position).getcodigo_chat();

                editorChat.putString("chat_dispositivo", chatDispositivo);
                editorChat.putString("chat_codigo", chatCodigo);

                String chatNombre = newsItems.get(position).getmodelo();
                editorChat.putString("chat_nombre", chatNombre);

                // apply updates the in-memory preferences at once, so the values are readable when
                // the chat fragment starts just below.
                editorChat.apply();

                Log.d("codigo chat","codigo chat ENV chatVendedor " + chatVendedor);
                Log.d("codigo chat","codigo chat ENV chatComprador " + chatComprador);
                Log.d("codigo chat","codigo chat ENV chatDispositivo " + chatDispositivo);
                Log.d("codigo chat","codigo chat ENV chatCodigo " + chatCodigo);
                Log.d("codigo chat","codigo chat ENV chatNombre " + chatNombre);

                Fragment fragment = new ChatUsuariosDesdeMensajesFragment ();

                // The cast needs the activity passed to the constructor to be an
                // AppCompatActivity.
                FragmentTransaction transaction = ((AppCompatActivity) activity)
                        .getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, fragment);
                // Putting the transaction on the back stack lets the back button return to the
                // chat list.
                transaction.addToBackStack(null);
                transaction.commit();

            }

        });



        return convertView;

    }
}
