package com.evvatec.wolpepper.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evvatec.wolpepper.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * A photo's detail screen: the photo ("regular"), its author ("name") and date ("created_at").
 * Tapping the author opens the profile with the extras this screen was given.
 */
public class MainWallpapersActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_wallpapers);
        Glide.with(this).load(getIntent().getStringExtra("regular")).into((ImageView) findViewById(R.id.detail_photo));
        TextView author = (TextView) findViewById(R.id.detail_author);
        author.setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.detail_date)).setText(getIntent().getStringExtra("created_at"));
        author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainWallpapersActivity.this, ProfileMainActivity.class).putExtras(getIntent()));
            }
        });
    }
}
