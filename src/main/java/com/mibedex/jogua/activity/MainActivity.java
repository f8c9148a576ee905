/*
 * Hosts every section in content_frame and switches between them from the navigation drawer.
 * Drawer picks close the drawer and go through onOptionsItemSelected, the same method that handles
 * the action-bar toggle, so one chain maps menu ids to fragments. On creation the activity stores
 * the newest last-known location in MisDatos. On a fresh start it also opens HomeFragment.
 */
package com.mibedex.jogua.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.mibedex.jogua.R;

/**
 * Pantalla principal: aloja las secciones en content_frame y las abre desde el menú lateral.
 */
public class MainActivity extends AppCompatActivity {

    public static String MISDATOS = "MisDatos";
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawer = findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the action bar's home button.
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.abrir_menu, R.string.cerrar_menu);
        drawer.addDrawerListener(toggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Called after the listener is added, so the home icon matches the drawer's current open
        // or closed state.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // The drawer is closed before the section changes.
                drawer.closeDrawers();
                // Reusing onOptionsItemSelected keeps the item ids in one place; an unknown id
                // goes to the superclass.
                return onOptionsItemSelected(item);
            }
        });
        // Runs on every creation, including recreation, so the stored position is refreshed each
        // time.
        guardarPosicion();
        // After recreation the fragment manager restores the current section, so Home is opened
        // only on a fresh start.
        if (savedInstanceState == null) {
            abrir(new HomeFragment());
        }
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toggle gets the first chance: a tap on the home button opens or closes the drawer
        // and stops here.
        if (toggle.onOptionsItemSelected(item)) {
            return true;
        } else if (id == R.id.nav_home) {
            abrir(new HomeFragment());
        } else if (id == R.id.nav_telefonia) {
            abrir(new TelefoniaFragment());
        } else if (id == R.id.nav_tablets) {
            abrir(new TabletsFragment());
        } else if (id == R.id.nav_dispositivos) {
            abrir(new DispositivosFragment());
        } else if (id == R.id.nav_mensajes) {
            abrir(new MensajesFragment());
        } else if (id == R.id.nav_micuenta) {
            abrir(new MiCuentaFragment());
        } else if (id == R.id.nav_servicios) {
            abrir(new ServiciosFragment());
        } else {
            // Any other id is left to the framework, and its result is returned.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void abrir(Fragment fragment) {
        // No back-stack entry is added, so Back does not return to the previous drawer section.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "findThisFragment").commit();
    }

    /**
     * Guarda la última posición conocida en MisDatos (latitud_actual / longitud_actual), que leen los listados.
     */
    private void guardarPosicion() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            // Checks every enabled provider and keeps the fix with the newest time. For example, a
            // fix timed 2000 beats one timed 1500.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            // Without location permission the call throws, nothing is stored, and any values saved
            // earlier stay.
            return;
        }
        // When no provider has a last fix, the old latitud_actual and longitud_actual are left as
        // they were.
        if (location != null) {
            SharedPreferences.Editor editor = getSharedPreferences(MISDATOS, Context.MODE_PRIVATE).edit();
            // Stored as text through String.valueOf, so 40.4168 becomes "40.4168" and readers must
            // parse it back.
            editor.putString("latitud_actual", String.valueOf(location.getLatitude()));
            editor.putString("longitud_actual", String.valueOf(location.getLongitude()));
            editor.apply();
        }
    }
}
