package com.evvatec.wolpepper.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.activities.ProfileMainActivity;
import com.evvatec.wolpepper.activities.SingleCollectionsActivity;
import com.evvatec.wolpepper.interfaces.ProfileTabFragment;
import com.evvatec.wolpepper.models.Collection;
import com.evvatec.wolpepper.utils.ApiUtils;
import com.evvatec.wolpepper.utils.AppUtils;
import com.evvatec.wolpepper.wolpepper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The profile's collections tab: the user's collections; a row opens that collection.
 */
public final class CollectionsFragment extends Fragment implements ProfileTabFragment {
    private final ArrayList<Collection> collections = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private boolean rateLimited;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_profile_collections, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.collection_row, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final Collection collection = collections.get(position);
                ((TextView) holder.itemView.findViewById(R.id.collection_row_title)).setText(collection.title);
                ((TextView) holder.itemView.findViewById(R.id.collection_row_count))
                        .setText(getString(R.string.collection_photo_count, collection.totalPhotos));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open(collection);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return collections.size();
            }
        };
        list.setAdapter(adapter);
        ((ProfileMainActivity) getActivity()).registerFragment(this, "collection_frag");
        return list;
    }

    private void open(Collection collection) {
        Intent intent = new Intent(getContext(), SingleCollectionsActivity.class)
                .putExtra("id", collection.id)
                .putExtra("title", collection.title)
                .putExtra("published_at", collection.publishedAt)
                .putExtra("description", collection.description)
                .putExtra("name", collection.name)
                .putExtra("profile_image", collection.profileImage)
                .putExtra("username", collection.username)
                .putExtra("total_photos", collection.totalPhotos)
                .putExtra("cover_photo", collection.coverPhoto)
                .putExtra("curated", collection.curated);
        if (collection.curated) intent.putExtra("download", collection.downloadUrl);
        startActivity(intent);
    }

    @Override
    public void refresh() {
        final String username = getActivity().getIntent().getStringExtra("username");
        final String apiKey = ((wolpepper) getActivity().getApplication()).apiKey;
        new AsyncTask<Void, Void, ArrayList<Collection>>() {
            @Override
            protected ArrayList<Collection> doInBackground(Void... none) {
                try {
                    String response = ApiUtils.fetchResponse(ApiUtils.buildUserCollectionsUrl(username, apiKey), getContext());
                    rateLimited = "X-Ratelimit-Remaining".equals(response);
                    return response == null || rateLimited ? null : parse(response);
                } catch (IOException | JSONException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<Collection> result) {
                if (getActivity() == null) return;
                if (rateLimited) {
                    AppUtils.showRateLimitAlert(getActivity());
                } else if (result == null) {
                    com.e.a.b_2.a(getActivity()).a(R.string.connection_error)
                            .b(R.string.connection_error_description).c(R.color.alert_default_error_background).b();
                }
                if (result == null) return;
                collections.clear();
                collections.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    private static ArrayList<Collection> parse(String response) throws JSONException {
        ArrayList<Collection> parsed = new ArrayList<>();
        JSONArray array = new JSONArray(response);
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            JSONObject user = json.getJSONObject("user");
            Collection collection = new Collection();
            collection.id = json.getString("id");
            collection.title = json.getString("title");
            collection.publishedAt = json.getString("published_at");
            collection.description = json.optString("description", "null");
            collection.name = user.getString("name");
            collection.profileImage = user.getJSONObject("profile_image").getString("medium");
            collection.username = user.getString("username");
            collection.totalPhotos = json.getInt("total_photos");
            collection.coverPhoto = json.getJSONObject("cover_photo").getJSONObject("urls").getString("regular");
            collection.curated = json.getBoolean("curated");
            collection.downloadUrl = json.getJSONObject("links").optString("download", null);
            parsed.add(collection);
        }
        return parsed;
    }
}
