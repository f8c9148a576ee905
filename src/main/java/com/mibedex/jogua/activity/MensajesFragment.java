/*
 * Shows the chats of the signed-in user in a list and reloads them from a backend that returns a
 * JSON array. onCreateView reads login state and user ID from the "MisDatos" preferences, wires
 * the list, its adapter and the swipe layout, then posts a first load. callNews sends a Volley
 * request through AppController's queue and rebuilds newsList in place; the adapter holds that
 * same list object, so notifying it redraws the rows. Reloads also come from pull-to-refresh and
 * from the list coming to rest at its bottom. If "LOGEADO" is "NO", NoLogeadoFragment replaces the
 * content frame.
 */
package com.mibedex.jogua.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.mibedex.jogua.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MensajesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    ListView list;
    MensajesTodosAdapter adapter;
    SwipeRefreshLayout swipe;
    /**
     * The adapter holds this exact list object, so it must be cleared and filled in place, never
     * reassigned.
     */
    List<ChatsData> newsList;
    private String logeado;
    public static String MISDATOS = "MisDatos";
    private String id_usuario;
    /**
     * Replaced with new instances each time scrolling stops at the end of the list.
     */
    Handler handler;
    Runnable runnable;
    int no;

    public static final String TAG_01 = "id_mensaje";
    /**
     * The user ID is appended to this URL as the usuario query parameter in callNews.
     */
    private static String url_list = "https://backend.example/android_api/chats_todos.php";
    private static final String BACK_STACK_ROOT_TAG = "detalle_disp";
    private static final String TAG = MainActivity.class.getSimpleName();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mensajes_todos, container, false);

        swipe = v.findViewById(R.id.swipe_refresh_layout);
        list = v.findViewById(R.id.list_news);

        newsList = new ArrayList<>();
        newsList.clear();
        // Mode private keeps the file local to the app; the fragment only reads from it, and the
        // editor is never committed.
        SharedPreferences pref = getActivity().getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // A missing key counts as not logged in because of the "NO" default; a missing ID becomes
        // the empty string.
        logeado = pref.getString("LOGEADO", "NO");
        id_usuario = pref.getString("ID", "");

        // The replace is only queued; the rest of this method still runs and the list view is
        // still built and returned.
        if (logeado.equals("NO")) {
            Fragment fragment = new NoLogeadoFragment();
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .addToBackStack(BACK_STACK_ROOT_TAG)
                    .replace(R.id.content_frame, fragment)
                    .commit();
        }
        Log.d("DISPOSITIVO", "MI ID EN DETALLE DISPO " + id_usuario);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> AdapterView, View view, int i, long l) {
                Log.d("DISPOSITIVO", "MI ID mensaje pulsado " + newsList.get(i).getcodigo_chat());
            }
        });
        // Passing newsList itself lets every later clear or add be seen by the adapter after a
        // notify call.
        adapter = new MensajesTodosAdapter(getActivity(), newsList);
        list.setAdapter(adapter);
        swipe.setOnRefreshListener(this);
        // Posting defers the first load until the view is attached, so the refresh spinner can
        // show.
        swipe.post(new Runnable() {
            @Override
            public void run() {

                swipe.setRefreshing(true);
                newsList.clear();

                adapter.notifyDataSetChanged();
                callNews();
            }
        });



        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int currentFirstVisibleItem;
            private int currentVisibleItemCount;
            private int currentScrollState;
            private int totalItem;


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                this.currentScrollState = scrollState;
                this.isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.currentFirstVisibleItem = firstVisibleItem;
                this.currentVisibleItemCount = visibleItemCount;
                this.totalItem = totalItemCount;

            }

            // When scrolling stops at the end of the list, reload the chats after a delay
            private void isScrollCompleted() {
                // The last row is on screen when total minus first visible equals the visible
                // count, e.g. 20 rows, first visible 15, 5 visible gives 20 - 15 = 5. An empty
                // list gives 0 - 0 = 0, so it also passes once the scroll state is idle.
                if (totalItem - currentFirstVisibleItem == currentVisibleItemCount && this.currentScrollState == SCROLL_STATE_IDLE) {
                    swipe.setRefreshing(true);

                    // Created inside a scroll callback on the UI thread, so the delayed reload
                    // runs on that thread's looper.
                    handler = new Handler();
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            callNews();
                        }
                    };
                    // The reload fires 3000 ms later and replaces the rows shown with the response.
                    handler.postDelayed(runnable, 3000);
                }
            }
        });


        return v;
    }

    /**
     * Pull-to-refresh loads the chats again.
     */
    @Override
    public void onRefresh() {
        callNews();
    }

    private void callNews() {
        swipe.setRefreshing(true);
        // The user ID is joined into the query string exactly as stored, with no encoding.
        JsonArrayRequest req = new JsonArrayRequest(url_list+"?usuario="+id_usuario,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        Log.e(TAG, response.toString());
                        Log.d("mensajes leidos", "mensajes leidos " + response.toString());
                        // The response replaces the rows shown; an empty array leaves the list empty.
                        newsList.clear();
                        adapter.notifyDataSetChanged();
                        // Each element is parsed on its own; a JSONException on one element is
                        // logged and only that element is skipped, and the loop goes on.
                        if (response.length() > 0) {
                            for (int i = 0; i < response.length(); i++) {
                                try {

                                    JSONObject obj = response.getJSONObject(i);
                                    ChatsData item = new ChatsData();

                                    Log.d("mensajes leidos", "mensajes leidos id_usuario " + id_usuario);

                                    // getString throws when a key is absent, so an element missing
                                    // any of these fields never reaches the list.
                                    item.setcodigo_chat(obj.getString("codigo_chat"));
                                    item.setvendedor(obj.getString("vendedor"));
                                    item.setcomprador(obj.getString("comprador"));
                                    item.setmodelo(obj.getString("modelo"));
                                    item.seticono(obj.getString("icono"));
                                    item.setcompradorU(obj.getString("usuario_comprador"));
                                    item.setvendedorU(obj.getString("usuario_vendedor"));
                                    item.setdispositivo_chat(obj.getString("dispositivo_chat"));
                                    item.setfoto_comprador(obj.getString("foto_comprador"));
                                    item.setfoto_vendedor(obj.getString("foto_vendedor"));
                                    item.setNum_mensajes(obj.getString("num_mensajes"));
                                    item.setNum_mensajes_no_leidos(obj.getString("num_mensajes_no_leidos"));


                                    String comprador = obj.getString("comprador");
                                    String vendedor = obj.getString("vendedor");
                                    String modelo = obj.getString("modelo");
                                    String icono = obj.getString("icono");
                                    String codigo_chat = obj.getString("codigo_chat");
                                    String NUM_MENSAJES = obj.getString("num_mensajes");
                                    String NUM_MENSAJES_NO_LEIDOS = obj.getString("num_mensajes_no_leidos");



                                    Log.d("mensajes leidos", "mensajes leidos comprador " + comprador);
                                    Log.d("mensajes leidos", "mensajes leidos vendedor " + vendedor);
                                    Log.d("mensajes leidos", "mensajes leidos vendedor " + vendedor);
                                    Log.d("mensajes leidos", "mensajes leidos vendedor " + modelo);
                                    Log.d("mensajes leidos", "mensajes leidos icono " + icono);
                                    Log.d("mensajes leidos", "mensajes leidos modelo " + modelo);
                                    Log.d("mensajes leidos", "mensajes leidos NUM_MENSAJES " + NUM_MENSAJES);
                                    Log.d("mensajes leidos", "mensajes leidos NUM_MENSAJES NO LEIDOS " + NUM_MENSAJES_NO_LEIDOS);


                                    // Only chats where the signed-in user is buyer or seller are
                                    // kept; with id_usuario "7", a row with comprador "7" is added
                                    // and one with comprador "3" and vendedor "5" is dropped.
                                    if (id_usuario.equals(comprador) || id_usuario.equals(vendedor)) {
                                        newsList.add(item);
                                    }

                                } catch (JSONException e) {
                                    Log.e(TAG, "JSON Parsing error: " + e.getMessage());
                                }

                                // Once the list holds at least one row, the adapter is notified
                                // after every element, so rows appear as they are parsed.
                                if (adapter.getCount() != 0){
                                    adapter.notifyDataSetChanged();
                                }


                            }
                        }
                        // The spinner turned on at the start of callNews is turned off here on
                        // success and in onErrorResponse on failure.
                        swipe.setRefreshing(false);
                    }


                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.e(TAG, "Error: " + error.getMessage());
                        swipe.setRefreshing(false);
                    }

                });


        // Volley calls both listeners on the main thread, which is why they can touch the list and
        // swipe views directly.
        AppController.getInstance().addToRequestQueue(req);

    }

            @Override
            public void onResume() {
                super.onResume();
                // The cast needs the host to be MainActivity; any other activity throws
                // ClassCastException here.
                MainActivity activity = (MainActivity) getActivity();
                String title = "Todos Mis Mensajes";
                activity.setActionBarTitle(title);
            }
}
