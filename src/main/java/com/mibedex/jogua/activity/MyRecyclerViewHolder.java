/*
 * Holds the right and left message text views of a row, found once when the view is created so
 * each later bind reuses them.
 */
package com.mibedex.jogua.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibedex.jogua.R;

public class MyRecyclerViewHolder extends RecyclerView.ViewHolder {

    TextView txt_mensaje_right, txt_mensaje_left;

    public MyRecyclerViewHolder(View itemView) {
        super(itemView);

            txt_mensaje_right = itemView.findViewById(R.id.txt_mensaje_right);
            txt_mensaje_left = itemView.findViewById(R.id.txt_mensaje_left);



    }
}
