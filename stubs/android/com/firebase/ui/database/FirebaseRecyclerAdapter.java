// Stand-in for FirebaseUI's FirebaseRecyclerAdapter (see FirebaseRecyclerOptions): while listening it
// keeps the query's children as objects of the model class and tells the RecyclerView of added rows.
package com.firebase.ui.database;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirebaseRecyclerOptions<T> options;
    private final List<T> items = new ArrayList<>();
    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            int before = items.size();
            items.clear();
            for (DataSnapshot child : dataSnapshot.getChildren()) items.add(child.getValue(options.modelClass));
            // Real FirebaseUI reports each added, changed, moved or removed child separately; this
            // stub rebuilds the whole list and reports only a tail insertion when the list grew,
            // and a full change otherwise.
            if (items.size() > before) notifyItemRangeInserted(before, items.size() - before);
            else notifyDataSetChanged();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        options.query.addValueEventListener(listener);
    }

    public void stopListening() {
        options.query.removeEventListener(listener);
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, items.get(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}
