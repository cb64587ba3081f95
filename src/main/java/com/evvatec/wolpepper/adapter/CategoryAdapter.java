package com.evvatec.wolpepper.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.models.CategoryItem;

import java.util.ArrayList;

/**
 * Shows each category's title over its image. The list is the caller's own, so a reshuffle shows
 * once the adapter is notified.
 */
public final class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    public ArrayList<CategoryItem> categories = new ArrayList<>();

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.category_row, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        CategoryItem category = categories.get(position);
        holder.title.setText(category.title);
        Glide.with(holder.image.getContext()).load(category.imageUrl).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static final class CategoryViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        CategoryViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.category_image);
            title = (TextView) itemView.findViewById(R.id.category_title);
        }
    }
}
