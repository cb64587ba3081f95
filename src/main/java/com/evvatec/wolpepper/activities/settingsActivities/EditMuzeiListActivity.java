package com.evvatec.wolpepper.activities.settingsActivities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.e;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewConfiguration;

import com.evvatec.wolpepper.R;
import com.evvatec.wolpepper.adapter.MuzeiListAdapter;
import com.evvatec.wolpepper.model.WallpaperGroup;
import com.evvatec.wolpepper.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EditMuzeiListActivity extends e {

    private RecyclerView recyclerView;
    MuzeiListAdapter adapter;
    String listName;
    private WallpaperGroup muzeiList;
    /**
     * Stays -1 when the caller passed no position. It is returned as "result" once the list is
     * emptied.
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
        android.support.v7.widget.a.a_2.d callBack = new android.support.v7.widget.a.a_2.d() {
            @Override
            public final boolean c() {
                return false;
            }

            @Override
            public final void a(RecyclerView.w viewHolder) {
                // The same position is used for removing data and for the adapter notification, so
                // the two must stay in step.
                int pos = viewHolder.d();
                MuzeiListAdapter adapter1 = adapter;
                String sKey = adapter1.listName;

                Context context = adapter1.context;
                String key = sKey;
                String imageId = adapter1.images.get(pos).id;
                SharedPreferences imageListSp = context.getSharedPreferences(context.getString(R.string.muzei_image_id_base_prefs_key), MODE_PRIVATE);
                SharedPreferences dateList = context.getSharedPreferences(key + context.getString(R.string.muzei_image_date_base_pref_key), MODE_PRIVATE);
                SharedPreferences authorList = context.getSharedPreferences(key + context.getString(R.string.muzei_image_author_base_prefs_key), MODE_PRIVATE);
                SharedPreferences downloadLinks = context.getSharedPreferences(key + context.getString(R.string.muzei_image_download_links), MODE_PRIVATE);
                // The set returned by getStringSet must not be modified. It is copied into a
                // HashSet before the id is removed.
                Set imgIdSet = imageListSp.getStringSet(key, null);
                // When the key is absent, the set stays null, and putStringSet with null removes
                // the key.
                if (imgIdSet != null) {
                    boolean contains = imgIdSet.contains(imageId);
                    if (contains) {
                        imgIdSet = new HashSet(imageListSp.getStringSet(key, null));
                        imgIdSet.remove(imageId);
                    }
                }
                // The date, author and link entries live in files named list name plus base key,
                // and are keyed by image id. commit writes synchronously.
                dateList.edit().remove(imageId).commit();
                authorList.edit().remove(imageId).commit();
                downloadLinks.edit().remove(imageId).commit();
                imageListSp.edit().putStringSet(key, imgIdSet).commit();
                com.e.a.b_2.a((Activity)adapter1.context).b(adapter1.context.getString(R.string.image_deleted_from_list)).c(R.color.colorAccent).b();
                // The row is removed from the backing list before the removal is announced at the
                // same position.
                adapter1.images.remove(pos);
                adapter.d_3.b(pos);
                // Once the last image is removed, the whole list is deleted and its position is
                // returned with RESULT_OK so the caller can drop it.
                if (adapter.a() == 0) {
                    AppUtils.deleteMuzeiList(EditMuzeiListActivity.this, listName);
                    Intent backToMain = new Intent();
                    backToMain.putExtra("result",position);
                    setResult(RESULT_OK, backToMain);
                    EditMuzeiListActivity.this.finish();
                }
            }
        };

        android.support.v7.widget.a.a_2 helper = new android.support.v7.widget.a.a_2(callBack);
        // attach the swipe helper to the list, detaching it from any previous one
        RecyclerView target = EditMuzeiListActivity.this.recyclerView;
        // Attaching again to the same RecyclerView does nothing.
        if (helper.q != target) {
            if (helper.q != null) {
                helper.q.b(helper);
                helper.q.b(helper.x);
                RecyclerView previous = helper.q;
                if (previous.w_2 != null) {
                    previous.w_2.remove(helper);
                }
                for (int i = helper.o.size() - 1; i >= 0; i--) {
                    android.support.v7.widget.a.a_2.a_3.c(helper.o.get(0).h);
                }
                helper.o.clear();
                helper.t = null;
                helper.u = -1;
                helper.a();
                if (helper.w != null) {
                    helper.w.a = false;
                    helper.w = null;
                }
                if (helper.v != null) {
                    helper.v = null;
                }
            }
            helper.q = target;
            if (helper.q != null) {
                Resources resources = target.getResources();
                helper.e = resources.getDimension(android.support.v7.e.a_2.a_3.item_touch_helper_swipe_escape_velocity);
                helper.f = resources.getDimension(android.support.v7.e.a_2.a_3.item_touch_helper_swipe_escape_max_velocity);
                helper.p = ViewConfiguration.get(helper.q.getContext()).getScaledTouchSlop();
                helper.q.a(helper);
                helper.q.a(helper.x);
                RecyclerView attached = helper.q;
                if (attached.w_2 == null) {
                    attached.w_2 = new ArrayList<>();
                }
                attached.w_2.add(helper);
                helper.w = helper.new b_2();
                helper.v = new android.support.v4.view.d(helper.q.getContext(), helper.w);
            }
        }
        // If no saved list exists, adapter.images keeps whatever its constructor set.
        muzeiList = AppUtils.getMuzeiList(EditMuzeiListActivity.this, listName);
        if (muzeiList != null) {
            adapter.images = muzeiList.images;
        }

    }
}
