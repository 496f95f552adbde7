/*
 * Fills the settings list from ObjectConfigurate rows. onCreateViewHolder inflates
 * list_item_configurate and its holder keeps the two text views, so onBindViewHolder only sets
 * texts and a click handler for the row at each position. The list is held as given, so later
 * changes to it show only once the adapter is notified.
 */
package com.dalrirex.lockapporactivity.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrirex.lockapporactivity.R;
import com.dalrirex.lockapporactivity.objects.ObjectConfigurate;

import java.util.ArrayList;

/**
 * Rows of the lock's settings (title and description). A tap on a row reports its position to
 * the listener.
 */
public class AdapterConfigurateLists extends RecyclerView.Adapter<AdapterConfigurateLists.ConfigurateViewHolder> {

    private Context context;
    private ArrayList<ObjectConfigurate> arrayConfigurations;
    private ItemsAdapterListener listener;

    public interface ItemsAdapterListener {
        /**
         * Position of the tapped row in the list given to the adapter.
         */
        void onRowClicked(int position);
    }

    public AdapterConfigurateLists(Context context, ArrayList<ObjectConfigurate> arrayConfigurations, ItemsAdapterListener listener) {
        this.context = context;
        this.arrayConfigurations = arrayConfigurations;
        this.listener = listener;
    }

    static class ConfigurateViewHolder extends RecyclerView.ViewHolder {
        TextView title, description;

        ConfigurateViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.titleConfigurate);
            description = (TextView) view.findViewById(R.id.descConfigurate);
        }
    }

    @Override
    public ConfigurateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // applies the row's layout params.
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_configurate, parent, false);
        return new ConfigurateViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ConfigurateViewHolder holder, int position) {
        ObjectConfigurate configurate = arrayConfigurations.get(position);
        holder.title.setText(configurate.getTitle());
        holder.description.setText(configurate.getDescription());

        // Holders are recycled, so each bind replaces the click handler left from the row this
        // holder showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at the tap, so it stays right if rows moved after binding
                int position = holder.getAdapterPosition();
                // NO_POSITION comes when the row was removed before the tap; a null listener makes
                // taps do nothing.
                if (listener != null && position != RecyclerView.NO_POSITION) listener.onRowClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown and onBindViewHolder is never called.
        return arrayConfigurations == null ? 0 : arrayConfigurations.size();
    }
}
