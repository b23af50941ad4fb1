/*
 * RecyclerView adapter showing one row per damage with title, description and a fixed placeholder
 * picture. DamageActivity hands it a list through setDamages and then calls notifyDataSetChanged
 * itself, since setDamages only swaps the reference.
 */
package de.fenvonia.flinkster.damage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.melbevan.carsharing.R;

import java.util.ArrayList;
import java.util.List;

import galrofen.de.broker.model.damage.Damage;

public class DamageListAdapter extends RecyclerView.Adapter<DamageListAdapter.DamageViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before data arrives; a list passed to setDamages is
     * kept by reference, so later changes to it appear on the next rebind.
     */
    private List<Damage> damages = new ArrayList<>();

    /**
     * Holds the row's views, looked up once in the constructor, so binding does no repeated
     * findViewById.
     */
    public static class DamageViewHolder extends RecyclerView.ViewHolder {

        public View itemLayout;
        public TextView title;
        public TextView description;
        public ImageView itemAvatar;

        public DamageViewHolder(View v) {
            super(v);
            itemLayout = v;
            title = (TextView) v.findViewById(R.id.pager_damage_title);
            description = (TextView) v.findViewById(R.id.listItemDamageDescription);
            itemAvatar = (ImageView) v.findViewById(R.id.listItemDamageAvatar);
        }
    }

    @Override
    public DamageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_damage, parent, false);
        return new DamageViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(DamageViewHolder holder, int position) {
        final Damage damage = damages.get(position);
        holder.title.setText(damage.getTitle());
        holder.description.setText(damage.getDescription());
        // Every row gets the same not-available drawable through Picasso; no per-damage image is
        // loaded here.
        Picasso.with(holder.title.getContext()).load(R.drawable.ic_photo_na).into(holder.itemAvatar);
    }

    @Override
    public int getItemCount() {
        return damages.size();
    }

    /**
     * Does not notify the RecyclerView; the caller must call notifyDataSetChanged, and a null list
     * would make getItemCount throw.
     */
    public void setDamages(final List<Damage> damages) {
        this.damages = damages;
    }
}
