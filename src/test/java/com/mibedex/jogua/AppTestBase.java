package com.mibedex.jogua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.NetworkDispatcher;
import com.android.volley.RequestQueue;
import com.mibedex.jogua.activity.AppController;
import com.mibedex.jogua.activity.LoginActivity;
import com.mibedex.jogua.activity.MainActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;

import stub.StubServer;

/**
 * Starts the stand-in server; waits for answers on the main looper; logs in through the app's own login screen.
 * A test fails if anything crashed on a background thread (on a device that closes the app).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    static final List<Throwable> caidas = new CopyOnWriteArrayList<>();
    /** See contarPeticiones. */
    protected final AtomicInteger enviadas = new AtomicInteger(), pendientes = new AtomicInteger();

    @Before
    public void startServer() {
        StubServer.start();
        caidas.clear();
        Thread.setDefaultUncaughtExceptionHandler((hilo, e) -> caidas.add(e));
    }

    @After
    public void nothingCrashed() {
        assertEquals(Collections.emptyList(), caidas);
    }

    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached in time", condition.getAsBoolean());
    }

    /** Waits until every background load queued so far has answered, and its answer has been handled. */
    protected static void esperarCargas() {
        CountDownLatch hecho = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(hecho::countDown);
        waitUntil(() -> hecho.getCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a list with its background load held back until the screen is up; returns once that load has run. */
    protected static void conCargaRetenida(Runnable abrir) throws Exception {
        CompletableFuture<Void> suelta = new CompletableFuture<>();
        AsyncTask.SERIAL_EXECUTOR.execute(suelta::join);
        abrir.run();
        CompletableFuture<Void> cargada = new CompletableFuture<>();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> cargada.complete(null));
        suelta.complete(null);
        cargada.get(30, TimeUnit.SECONDS);
    }

    /** Volley's network threads now running. */
    protected static long hilosVolley() {
        return Thread.getAllStackTraces().keySet().stream().filter(h -> h instanceof NetworkDispatcher).count();
    }

    /** Counts from now on the requests sent through the app's queue and those not answered yet. */
    protected void contarPeticiones() {
        AppController.getInstance().getRequestQueue().addRequestEventListener((peticion, evento) -> {
            if (evento == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                enviadas.incrementAndGet();
                pendientes.incrementAndGet();
            }
            if (evento == RequestQueue.RequestEvent.REQUEST_FINISHED) pendientes.decrementAndGet();
        });
    }

    protected static String misDatos(String key) {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("MisDatos", Context.MODE_PRIVATE).getString(key, null);
    }

    protected static void login(String correo, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(correo);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        waitUntil(() -> "SI".equals(misDatos("LOGEADO")));
    }

    protected static MainActivity mainActivity() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The device's place finder, on the host's side (robolectric.properties registers it for every test):
     * every text and position is found as one street in Madrid.
     */
    @Implements(Geocoder.class)
    public static class Lugar {
        @Implementation
        protected List<Address> getFromLocationName(String nombre, int max) {
            Address a = new Address(Locale.ROOT);
            a.setAddressLine(0, "Calle Mayor 1, Madrid");
            a.setLatitude(40.4168);
            a.setLongitude(-3.7038);
            return Collections.singletonList(a);
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            return getFromLocationName("", max);
        }
    }
}
