/*
 * Shows a summary of the earlier steps' choices, read from the MisDatos preferences, with the
 * brand icon. The user can pick up to five images, and each one is uploaded, recorded under a
 * numbered key and shown as a thumbnail. Control runs from btnFoto to the system picker, then to
 * onActivityResult, to SubirImagen.subir, and to the listener that stores the key and adds the
 * thumbnail. The photo count lives in numFotos: the pick button checks it, and only a successful
 * upload raises it.
 */
package com.mibedex.jogua.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

/**
 * Fifth step of the new-device flow: the photos. Each photo picked from the device is uploaded and
 * the server's file name is stored under "foto1NuevoDisp".."foto5NuevoDisp" (NuevoDispo3Fragment
 * blanked them), which NuevoDispo7Fragment publishes. Then it moves on to NuevoDispo6Fragment.
 */
public class NuevoDispo5Fragment extends Fragment {

    public static String MISDATOS = "MisDatos";
    private static final int ELEGIR_FOTO = 1;

    /**
     * These are static, so each onCreateView overwrites them with the views of the newest
     * instance.
     */
    public static TextView txtCategoria, txtMarca, txtModelo, txtColor, txtGarantia, txtEstado;
    private ImageView ivMarca;
    Button btnFoto, btnContinuar;
    LinearLayout layoutFotos;
    SharedPreferences pref;
    /**
     * Counts finished uploads only; it starts at 0 for each new fragment instance and supplies the
     * number in the preference key.
     */
    int numFotos = 0;

    public NuevoDispo5Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.nuevo_disp_5, container, false);

        txtCategoria = v.findViewById(R.id.txtCategoria);
        txtMarca = v.findViewById(R.id.txtMarca);
        txtModelo = v.findViewById(R.id.txtModelo);
        txtColor = v.findViewById(R.id.txtColor);
        txtGarantia = v.findViewById(R.id.txtGarantia);
        txtEstado = v.findViewById(R.id.txtEstado);
        ivMarca = v.findViewById(R.id.ivMarca);
        btnFoto = v.findViewById(R.id.btnFoto);
        btnContinuar = v.findViewById(R.id.btnContinuar);
        layoutFotos = v.findViewById(R.id.layoutFotos);

        // Each summary key is read with getString and an empty default, so a missing value shows
        // only its label, e.g. "Marca: ".
        pref = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        txtCategoria.setText("Categoría: " + pref.getString("categoriaNuevoDisp", ""));
        txtMarca.setText("Marca: " + pref.getString("nombreMarcaNuevoDisp", ""));
        txtModelo.setText("Modelo: " + pref.getString("nombreModeloNuevoDisp", ""));
        txtColor.setText("Color: " + pref.getString("colorNuevoDisp", ""));
        txtGarantia.setText("Garantía: " + pref.getString("garantiaNuevoDisp", ""));
        txtEstado.setText("Estado: " + pref.getString("estadoNuevoDisp", ""));

        Glide.with(getActivity())
                .load("https://backend.example/administrar/application/admin/iconos/" + pref.getString("idIconoMarcaNuevoDisp", ""))
                .into(ivMarca);

        btnFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit is checked when the picker opens, against uploads that have already
                // finished.
                if (numFotos >= 5) {
                    Toast.makeText(getActivity(), "Máximo 5 fotos por dispositivo", Toast.LENGTH_LONG).show();
                    return;
                }
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), ELEGIR_FOTO);
            }
        });

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces this fragment in content_frame without adding it to the back stack, so
                // Back does not return to this step.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new NuevoDispo6Fragment(), "findThisFragment").commit();
            }
        });

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled picker and an answer that carries no content
        // URI.
        if (requestCode != ELEGIR_FOTO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        final Context context = getActivity();
        SubirImagen.subir(context, data.getData(), "dispositivos", "", new Response.Listener<String>() {
            @Override
            public void onResponse(String nombre) {
                // A null name means the upload failed; numFotos stays unchanged, so the next
                // successful photo uses the same key.
                if (nombre == null) {
                    Toast.makeText(context, "No se pudo subir la foto", Toast.LENGTH_LONG).show();
                    return;
                }
                numFotos++;
                // Counting up first makes the first upload write "foto1NuevoDisp" and the fifth
                // write "foto5NuevoDisp"; apply() saves in the background.
                pref.edit().putString("foto" + numFotos + "NuevoDisp", nombre).apply();

                ImageView foto = new ImageView(context);
                // Each thumbnail is a fixed 200 by 200 pixels and is appended to layoutFotos in
                // the order the uploads finish.
                foto.setLayoutParams(new LinearLayout.LayoutParams(200, 200));
                layoutFotos.addView(foto);
                Glide.with(context)
                        .load("https://backend.example/administrar/application/admin/dispositivos/" + nombre)
                        .into(foto);
            }
        });
    }

    @Override
    public void onResume() {
        // The host must be MainActivity; any other activity throws ClassCastException here.
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle("Publicar anuncio 5");
    }
}
