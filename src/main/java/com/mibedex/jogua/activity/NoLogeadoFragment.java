/*
 * Inflates the no_logeado layout and connects its one button to the login screen.
 */
package com.mibedex.jogua.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.mibedex.jogua.R;

/**
 * Pantalla para el visitante que no ha iniciado sesion: lo dice y lleva al login.
 */
public class NoLogeadoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.no_logeado, container, false);

        Button btnLogin = view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts LoginActivity on top of the host activity, using it as the context; this
                // fragment is neither removed nor replaced here.
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });

        return view;
    }
}
