/*
 * Shows a list of Modelo items as rows with a name and an icon that Glide loads from a fixed
 * remote folder plus the item's icon file name. Tapping a row saves the chosen model's name and id
 * in the "MisDatos" preferences and writes the name into the owning fragment's txtModelo view. The
 * adapter keeps the list reference given to it, so later changes to that list show once the
 * adapter is notified.
 */
package com.mibedex.jogua.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibedex.jogua.R;

import java.util.List;

public class ModelosAdapterVD extends RecyclerView.Adapter<ModelosAdapterVD.ProductViewHolder> {

    public static String MISDATOS = "MisDatos";
    private NuevoVentaDirecta2Fragment fragment;
    private Context mCtx;
    public FragmentManager f_manager;
    private List<Modelo> modeloList;

    private SharedPreferences mPref;

    private MiInterface iClickListener;
    public interface OnDataChangeListener {
        public void onDataChanged(int size);
    }

    /**
     * The context comes from fragment.getActivity() at this moment, so the fragment must already
     * be attached; otherwise mCtx is null and the first inflate or Glide call fails.
     */
    public ModelosAdapterVD(NuevoVentaDirecta2Fragment fragment, List<Modelo> modeloList) {
        this.mCtx = fragment.getActivity();
        this.fragment = fragment;
        this.modeloList = modeloList;

    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        View view = inflater.inflate(R.layout.modelos_list, null);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder( ProductViewHolder holder, int position) {
        Modelo modelo = modeloList.get(position);
        String nombre = modelo.getnombre();
        Log.d("HOLA PERFIL", "RESPONSE modelos 2 modeolos adapter=" +modelo.geticono());



        holder.txtModelo.setText(nombre);

        Glide.with(mCtx)
                .load("https://admin-panel.example/administrar/application/admin/modelos/"+ modelo.geticono())
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return modeloList.size();
    }

    class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView imageView;
        TextView txtModelo;

        public ProductViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);

            txtModelo = itemView.findViewById(R.id.txtModelo);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            int pos = getAdapterPosition();
            // While data is changing and the layout has not caught up, getAdapterPosition returns
            // NO_POSITION (-1), and indexing the list with it would throw, so the tap is dropped.
            if (pos == RecyclerView.NO_POSITION) return;
            String nombreModelo = modeloList.get(pos).getnombre();
            Integer idModelo = modeloList.get(pos).getId();
            Log.d("HOLA PERFIL", "RESPONSE 2 valor=" + pos);


            SharedPreferences.Editor editor = mCtx.getSharedPreferences(MISDATOS, Context.MODE_PRIVATE).edit();
            editor.putString("nombreModeloNuevoVD", nombreModelo);
            editor.putInt("idModeloNuevoVD", idModelo);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so later reads of "MisDatos" in this process already see the new model.
            editor.apply();

            // Writes straight into the fragment's public view, so the fragment's layout must have
            // been created before any row can be tapped.
            fragment.txtModelo.setText(nombreModelo);

        }


    }

}
