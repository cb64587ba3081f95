package com.evvatec.wolpepper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.models.Wallpaper;

import java.util.ArrayList;

/**
 * Rows of one Muzei list: each image (its link in name) and its author. context is the list's,
 * set once the adapter is attached.
 */
public final class MuzeiListAdapter extends RecyclerView.Adapter<MuzeiListAdapter.MuzeiViewHolder> {
    public final String listName;
    public Context context;
    public ArrayList<Wallpaper> images = new ArrayList<>();

    public MuzeiListAdapter(String listName) {
        this.listName = listName;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        context = recyclerView.getContext();
    }

    @Override
    public MuzeiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MuzeiViewHolder(LayoutInflater.from(context).inflate(R.layout.muzei_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MuzeiViewHolder holder, int position) {
        Wallpaper image = images.get(position);
        holder.author.setText(image.author);
        Glide.with(context).load(image.name).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    static final class MuzeiViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView author;

        MuzeiViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.muzei_row_image);
            author = (TextView) itemView.findViewById(R.id.muzei_row_author);
        }
    }
}
