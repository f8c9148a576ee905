/*
 * Shows the user's saved profile data from the MisDatos preferences and lets them pick a new
 * picture. Choosing an image opens the system picker. The returned image goes to SubirImagen.subir
 * together with the user's ID. The file name that comes back is saved as FOTO, and
 * MiPerfilFragment then replaces this screen.
 */
package com.mibedex.jogua.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

/**
 * Cambia la foto de perfil: el usuario elige una imagen, se sube a la carpeta usuarios, se guarda
 * su nombre en MisDatos (FOTO) y se vuelve a MiPerfilFragment.
 */
public class CambiarFotoPerfilFragment extends Fragment {

    public static String MISDATOS = "MisDatos";
    private static final int ELEGIR_FOTO = 1;
    /**
     * Profile-picture folder; the stored FOTO file name is appended to it to build the image
     * address.
     */
    private String urlProfileImg = "https://panel.example/administrar/application/admin/usuarios/";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cambiar_foto_perfil, container, false);
        SharedPreferences misDatos = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        // With no FOTO saved, the default "NO" is appended as the file name.
        Glide.with(this).load(urlProfileImg + misDatos.getString("FOTO", "NO")).into((ImageView) view.findViewById(R.id.ivPerfil));
        ((TextView) view.findViewById(R.id.txtUsuario)).setText(misDatos.getString("USUARIO", "NO"));
        ((TextView) view.findViewById(R.id.txtNombre)).setText(misDatos.getString("NOMBRE", "NO"));
        ((TextView) view.findViewById(R.id.txtDireccion)).setText(misDatos.getString("DIRECCION", "NO"));
        // Hides the social icons and the five medals so only the picture and the basic data show.
        for (int id : new int[]{R.id.ivFacebook, R.id.ivTwitter, R.id.ivInstagram, R.id.medalla1, R.id.medalla2, R.id.medalla3, R.id.medalla4, R.id.medalla5}) {
            view.findViewById(id).setVisibility(View.GONE);
        }
        view.findViewById(R.id.btnElegirFoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ELEGIR_FOTO tags this request so onActivityResult can tell the picker's answer
                // from any other result.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), ELEGIR_FOTO);
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A different request code, a cancelled picker or a missing intent ends here: nothing is
        // uploaded and FOTO is unchanged.
        if (requestCode != ELEGIR_FOTO || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // The activity is captured because the upload answers later; the callback needs it for
        // preferences, toasts and the fragment switch.
        final Context context = getActivity();
        SharedPreferences misDatos = context.getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        // The user's ID from MisDatos goes with the "usuarios" folder; an empty string is passed
        // when no ID is stored.
        SubirImagen.subir(context, data.getData(), "usuarios", misDatos.getString("ID", ""), new Response.Listener<String>() {
            @Override
            public void onResponse(String nombre) {
                // A null name is how the upload reports failure; FOTO keeps its old value and the
                // screen stays.
                if (nombre == null) {
                    Toast.makeText(context, "No se ha podido subir la foto", Toast.LENGTH_LONG).show();
                    return;
                }
                // FOTO is written before the switch, so anything reading MisDatos afterwards sees
                // the new file name.
                context.getSharedPreferences(MISDATOS, Context.MODE_PRIVATE).edit().putString("FOTO", nombre).apply();
                Toast.makeText(context, "Foto actualizada", Toast.LENGTH_LONG).show();
                ((MainActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new MiPerfilFragment(), "findThisFragment").commit();
            }
        });
    }

}
