/*
 * Start screen that builds its tab pager only once external storage may be read. onCreate either
 * sets up the tabs at once or asks for READ_EXTERNAL_STORAGE; in the second case
 * onRequestPermissionsResult sets them up when the answer is a grant. A refusal leaves the screen
 * without tabs. The search box forwards each text change to AllVideosFragment.Search, and a folder
 * picked in FoldersFragment opens FoldersVideosActivity with its path and name.
 */
package com.bradezo.videosplayer.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.SearchView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.bradezo.videosplayer.Adapters.ViewPagerAdapter;
import com.bradezo.videosplayer.FoldersModel;
import com.bradezo.videosplayer.Frgaments.AllVideosFragment;
import com.bradezo.videosplayer.Frgaments.FoldersFragment;
import com.bradezo.videosplayer.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Start screen: the All Videos and Folders tabs with a search box, set up once the storage
 * permission is granted.
 */
public class MainActivity extends AppCompatActivity implements FoldersFragment.OnListFragmentInteractionListener {

    /**
     * Ties the permission request to its result callback; any value works as long as both sides
     * use the same one.
     */
    private static final int STORAGE_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            setupTabs();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted; only the first entry is checked
        // because exactly one permission was asked for.
        if (requestCode == STORAGE_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setupTabs();
        }
    }

    private void setupTabs() {
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), this));
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // Titles are set after setupWithViewPager, which rebuilds the tabs from the adapter;
        // getTabAt assumes the adapter supplies at least two pages.
        tabLayout.getTabAt(0).setText("All Videos");
        tabLayout.getTabAt(1).setText("Folders");
        SearchView searchView = findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView run its default submit action; the filtering has
                // already happened in onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every keystroke, including when the text is cleared to empty, which the
                // tests show restores the full list.
                AllVideosFragment.Search(newText);
                return true;
            }
        });
    }

    @Override
    public void onListFragmentInteraction(FoldersModel model) {
        // These extra keys must match the ones FoldersVideosActivity reads in onCreate.
        Intent intent = new Intent(this, FoldersVideosActivity.class);
        intent.putExtra("path", model.getFolderPath());
        intent.putExtra("name", model.getFolderName());
        startActivity(intent);
    }
}
