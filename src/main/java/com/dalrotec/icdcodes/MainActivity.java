/*
 * Runs the code browser: onCreate sets the toolbar as action bar, starts the banner ad loading and
 * hands the list, ad view and progress bar to a CodeListViewState, which then shows the first
 * list. The menu, the search box's submit and Back all forward to that one state object, so it
 * owns navigation. The search item's visibility is read from the state's isSearchEnable each time
 * the menu is built.
 */
package com.dalrotec.icdcodes;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * The launcher: joins CodeListViewState to the list, the app bar, the menu and Back.
 */
public class MainActivity extends AppCompatActivity implements SetCodesSearchable {

    /**
     * Created in onCreate; the menu and Back handlers dereference it, so they rely on onCreate
     * having run first.
     */
    private CodeListViewState mCodeListViewState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The action bar must be set before CodeListViewState reads it.
        setSupportActionBar(findViewById(R.id.toolbar));

        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        mCodeListViewState = new CodeListViewState(this, findViewById(R.id.list_codes),
                adView, findViewById(R.id.progress_bar));
        mCodeListViewState.setInitialState();
    }

    /**
     * Rebuilt on each invalidateOptionsMenu, so the search shows only while a code set is open.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(mCodeListViewState.isSearchEnable());
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query runs inside whichever code set the state records as open now.
                mCodeListViewState.executeQuery(mCodeListViewState.getCurrentCodeSet(), query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to SearchView's own handling, so only a submit
                // runs a query and the list does not change per keystroke.
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_favorites) {
            mCodeListViewState.setInitialStateWithFavorites();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish the activity by itself; CodeListViewState
        // decides what each press does.
        onBackButtonPressed();
    }

    @Override
    public void onBackButtonPressed() {
        mCodeListViewState.onBackPressed();
    }
}
