/*
 * Shows the images of one named Muzei list and lets the user delete them by swiping left or right.
 * The intent supplies the list name and the list's position in the caller. After the swipe helper
 * is attached, the list's images are loaded from AppUtils.getMuzeiList into the adapter. A swipe
 * removes the image's id from the stored id set and its date, author and download-link entries
 * from per-list preferences, then removes the item from the adapter. Deleting the last image also
 * deletes the list itself and finishes with RESULT_OK, returning the position under "result".
 */
package com.evvatec.wolpepper.activities.settingsActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.ViewConfiguration;

import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.adapter.MuzeiListAdapter;
import com.evvatec.wolpepper.models.WallpaperGroup;
import com.evvatec.wolpepper.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EditMuzeiListActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    MuzeiListAdapter adapter;
    String listName;
    private WallpaperGroup muzeiList;
    /**
     * The list's position in the calling screen; it stays -1 when the extra is missing and is sent
     * back unchanged.
     */
    int position = -1;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_muzei_list);

        com.e.a.b_2.a(EditMuzeiListActivity.this).b(getString(R.string.muzei_swipe_to_delete_notification)).c(R.color.colorAccent).a(3000L).b();
        recyclerView = (RecyclerView) findViewById(R.id.muzei_list_content);
        LinearLayoutManager layoutManager = new LinearLayoutManager(EditMuzeiListActivity.this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        listName = getIntent().getStringExtra("list_name");
        position = getIntent().getIntExtra("position", -1);
        adapter = new MuzeiListAdapter(listName);
        recyclerView.setAdapter(adapter);
        // Drag flags of 0 disable reordering, while swipes in either horizontal direction trigger
        // deletion.
        ItemTouchHelper.SimpleCallback callBack = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Read before anything is removed, so the same index addresses the images list and
                // the removal notice.
                int pos = viewHolder.getAdapterPosition();
                MuzeiListAdapter adapter1 = adapter;
                String sKey = adapter1.listName;

                Context context = adapter1.context;
                String key = sKey;
                String imageId = adapter1.images.get(pos).id;
                // Image ids share one preferences file, keyed by list name. Dates, authors and
                // download links each sit in a file named after the list plus a base key, keyed by
                // image id.
                SharedPreferences imageListSp = context.getSharedPreferences(context.getString(R.string.muzei_image_id_base_prefs_key), MODE_PRIVATE);
                SharedPreferences dateList = context.getSharedPreferences(key + context.getString(R.string.muzei_image_date_base_pref_key), MODE_PRIVATE);
                SharedPreferences authorList = context.getSharedPreferences(key + context.getString(R.string.muzei_image_author_base_prefs_key), MODE_PRIVATE);
                SharedPreferences downloadLinks = context.getSharedPreferences(key + context.getString(R.string.muzei_image_download_links), MODE_PRIVATE);
                Set imgIdSet = imageListSp.getStringSet(key, null);
                if (imgIdSet != null) {
                    boolean contains = imgIdSet.contains(imageId);
                    if (contains) {
                        // The set returned by getStringSet must not be modified in place, so the
                        // id is removed from a fresh copy. If the id was absent, the original set
                        // is written back unchanged.
                        imgIdSet = new HashSet(imageListSp.getStringSet(key, null));
                        imgIdSet.remove(imageId);
                    }
                }
                // commit writes synchronously, so the entries are gone from disk before the item
                // leaves the screen.
                dateList.edit().remove(imageId).commit();
                authorList.edit().remove(imageId).commit();
                downloadLinks.edit().remove(imageId).commit();
                imageListSp.edit().putStringSet(key, imgIdSet).commit();
                com.e.a.b_2.a((Activity)adapter1.context).b(adapter1.context.getString(R.string.image_deleted_from_list)).c(R.color.colorAccent).b();
                // Removing from memory after storage keeps the adapter and the preferences in
                // agreement.
                adapter1.images.remove(pos);
                adapter.notifyItemRemoved(pos);
                // An emptied list is deleted outright, and the caller learns its position so it
                // can drop that entry.
                if (adapter.getItemCount() == 0) {
                    AppUtils.deleteMuzeiList(EditMuzeiListActivity.this, listName);
                    Intent backToMain = new Intent();
                    backToMain.putExtra("result",position);
                    setResult(RESULT_OK, backToMain);
                    EditMuzeiListActivity.this.finish();
                }
            }
        };

        ItemTouchHelper helper = new ItemTouchHelper(callBack);
        // attach the swipe helper to the list, detaching it from any previous one
        helper.attachToRecyclerView(recyclerView);
        // If no list is stored under the name, the adapter's images are left as they are.
        muzeiList = AppUtils.getMuzeiList(EditMuzeiListActivity.this, listName);
        if (muzeiList != null) {
            adapter.images = muzeiList.wallpapers;
        }

    }
}
