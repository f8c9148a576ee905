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

/**
 * Adapter listing the device models.
 */
public class ModelosAdapterNuevoTicket extends RecyclerView.Adapter<ModelosAdapterNuevoTicket.ProductViewHolder> {
    private Context mCtx;

    private SharedPreferences mPref;
    private List<Modelo> modeloList;
    private NuevoTicket2Fragment fragment;
    private MiInterface iClickListener;

    public FragmentManager f_manager;
    public static String MISDATOS = "MisDatos";

    /**
     * Listener for changes in the data size
     */
    public interface OnDataChangeListener{
        public void onDataChanged(int size);
    }

    /**
     * Instantiates a new model adapter.
     *
     * @param fragment   the owning fragment
     * @param modeloList the model list
     */
    public ModelosAdapterNuevoTicket(NuevoTicket2Fragment fragment, List<Modelo> modeloList) {
        // The activity is read once here, so the fragment must already be attached. A detached
        // fragment gives a null context.
        this.mCtx = fragment.getActivity();
        this.fragment = fragment;
        this.modeloList = modeloList;
    }
    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the row layout's own root layout params.
        final View view = LayoutInflater.from(mCtx).inflate(R.layout.modelos_list, null);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        final Modelo modelo = modeloList.get(position);
        final String nombre = modelo.getnombre();
        Log.d("HOLA PERFIL", "RESPONSE modelos 2 modeolos adapter=" +  modelo.geticono());

        holder.txtModelo.setText(nombre);

        // geticono is a file name relative to the models image folder.
        Glide.with(mCtx)
                .load("https://panel.example/administrar/application/admin/modelos/" + modelo.geticono())
                .into(holder.imageView);

    }




    /**
     * Gets item count.
     *
     * @return the item count
     */
    @Override
    public int getItemCount() {
        return modeloList.size();
    }

    /**
     * The model view holder.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The Image view.
         */
        ImageView imageView;

        TextView txtModelo;


        /**
         * Instantiates a new model view holder.
         *
         * @param itemView the item view
         */
        public ProductViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            txtModelo = itemView.findViewById(R.id.txtModelo);



            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // This is NO_POSITION (-1) while the row is being removed or laid out again; such a tap
            // is ignored, as modeloList.get needs a valid index.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) return;
            final String nombre = modeloList.get(adapterPosition).getnombre();
            final Integer id = modeloList.get(adapterPosition).getId();
            Log.d("HOLA PERFIL", "RESPONSE 2 valor=" + adapterPosition);
            // Stores the chosen name and id under the NuevoTicket keys of MisDatos. apply writes
            // to disk later, but other readers of the same file see the values at once.
            final SharedPreferences mPref = mCtx.getSharedPreferences(MISDATOS, Context.MODE_PRIVATE);
            final SharedPreferences.Editor mEditor = mPref.edit();
            mEditor.putString("nombreModeloNuevoTicket", nombre);
            mEditor.putInt("idModeloNuevoTicket", id);

            mEditor.apply();

            // A pick only updates the stored keys and this label. The owning fragment stays on
            // screen.
            fragment.txtModelo.setText(nombre);

        }




    }
}
