/*
 * Shows the services layout, whose direct-sale button swaps NuevoVentaDirectaFragment into the
 * main content frame. While this screen is visible, it clears the activity's options menu.
 */
package com.mibedex.jogua.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.mibedex.jogua.R;

/**
 * Services screen, opened from the menu and shown again after a direct-sale request is sent. It
 * starts the direct-sale wizard.
 */
public class ServiciosFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called for this fragment; without it the host's
        // menu items would stay visible.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.servicios, container, false);
        view.findViewById(R.id.btnVentaDirecta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transaction is not added to the back stack, so Back does not return to this
                // screen from the wizard.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new NuevoVentaDirectaFragment(), "findThisFragment").commit();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle("Servicios");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
    }
}
