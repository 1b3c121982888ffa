/*
 * Hosts the pager of joke fragments under tabs, after starting analytics, the interstitial ad and
 * the rating check. The category from the start intent is kept in public fields, and the fragments
 * read those fields to filter their lists.
 */
package com.valrano.piadasdeaudio;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.valrano.piadasdeaudio.Fragments.SimpleFragmentPagerAdapter;
import com.valrano.piadasdeaudio.Libs.Ads;
import com.valrano.piadasdeaudio.Libs.Analytics;
import com.valrano.piadasdeaudio.Libs.Utils;

/**
 * The launcher: the two tabs of jokes. Started from a category chip with the extras
 * "categoria_id" and "categoria_nome", its fragments list only that category.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * 0 when the intent has no "categoria_id"; that is the plain launch that lists every joke.
     */
    public int porCategoriaId;
    /**
     * null on a plain launch. The category test expects the activity title to show this name.
     */
    public String porCategoriaNome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Read before the fragments are created, since they read both in onCreateView.
        porCategoriaId = getIntent().getIntExtra("categoria_id", 0);
        porCategoriaNome = getIntent().getStringExtra("categoria_nome");

        Analytics.initialize(this);
        Ads.startInterstitial(this);
        Utils.verifyAppRate(this);

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new SimpleFragmentPagerAdapter(getSupportFragmentManager()));

        TabLayout tabLayout = findViewById(R.id.sliding_tabs);
        // The tab titles come from the adapter. The tests expect "Mais Recentes" and then "Mais
        // Compartilhados".
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The fragments handle R.id.action_refresh.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
}
