/*
 * Builds the category grid from a bundled JSON resource. Each array element's title and image
 * fields become a CategoryItem, the list is shuffled, and a two-column staggered grid displays it.
 * The adapter receives this fragment's own list object, so reshuffling that list while the page is
 * hidden changes what the adapter shows after notifyDataSetChanged. Flings on the grid slide the
 * host activity's bottom bar out of view or back in.
 */
package com.evvatec.wolpepper.fragments.categories;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.adapter.CategoryAdapter;
import com.evvatec.wolpepper.models.CategoryItem;
import com.roughike.bottombar.BottomBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CategoriesFragment extends Fragment {
    public RecyclerView recyclerView;
    /**
     * Shared by reference with the adapter; filled in onCreateView and reshuffled in
     * setUserVisibleHint.
     */
    private ArrayList<CategoryItem> categories = new ArrayList<>();

    private View categoriesView;
    private BottomBar bottomBar;
    public CategoryAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        categoriesView = inflater.inflate(R.layout.fragment_categories, container, false);

        InputStream caInput = getResources().openRawResource(R.raw.walls_catg);
        // Starts at zero length so the buffer is not null if sizing through available() throws;
        // otherwise one read call fills it.
        byte[] buffer = new byte[0];
        try {
            buffer = new byte[caInput.available()];
            caInput.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closing sits in its own try so it still runs after a failed read.
        try {
            caInput.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A view made again, as when the pager brings the page back, starts from an empty list.
        categories.clear();
        try {
            // A missing title or image key, or a malformed element, throws and ends the loop.
            // Items added before that point stay in the list, unshuffled.
            JSONArray categoryArray = new JSONArray(new String(buffer));
            for (int i = 0; i < categoryArray.length(); i ++){
                JSONObject object = categoryArray.getJSONObject(i);

                String imageUrl = object.getString("image");
                String title = object.getString("title");

                categories.add(new CategoryItem(title, imageUrl));
            }
            Collections.shuffle(categories);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The bottom bar belongs to the host activity's layout, not to this fragment's view.
        bottomBar = (BottomBar) getActivity().findViewById(R.id.bottomBar);

        recyclerView = (RecyclerView) categoriesView.findViewById(R.id.category_list);
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);

        adapter = new CategoryAdapter();
        adapter.categories = categories;
        recyclerView.setAdapter(adapter);

        // Hide the bottom bar on a forward fling, show it again otherwise
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                if (velocityY > 0) {
                    // The bar moves down by its own height, which takes it fully out of its place.
                    bottomBar.animate().translationY(bottomBar.getHeight()).start();
                } else {
                    bottomBar.animate().translationY(0).start();
                }
                // Returning false leaves the fling to RecyclerView, so the list still scrolls
                // normally.
                return false;
            }
        });

        return categoriesView;
    }

    // Reshuffles the categories whenever the page is no longer visible
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // adapter stays null until onCreateView runs, and a pager can call this method earlier, so
        // the check skips that case.
        if (!isVisibleToUser && adapter != null) {
            Collections.shuffle(categories);
            adapter.categories = categories;
            adapter.notifyDataSetChanged();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
