/*
 * One activity hosts every screen in frame_container, opening on SearchFragment and swapping
 * fragments from the navigation drawer. The drawer and navigation view are kept in static fields,
 * which tests read directly. SearchFragment reaches the activity through the callback handed over
 * in onAttachFragment. Back is offered to the current fragment before the default handling runs.
 */
package com.seltavia.m9official;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity implements SearchFragment.searchFragmentCallBack,
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * These are static, so each onCreate overwrites them with the newest activity's views.
     */
    public static DrawerLayout drawer;
    public static NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Starts on the Search screen with the drawer locked until a customer is selected
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Neither this replace nor the one in onNavigationItemSelected is added to the back stack,
        // so Back never restores an earlier fragment through the fragment manager.
        fragmentTransaction.replace(R.id.frame_container, SearchFragment.newInstance());
        fragmentTransaction.commit();
    }

    // Hands this activity to every SearchFragment as its callback
    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        if (fragment instanceof SearchFragment) {
            ((SearchFragment) fragment).setCallBack(this);
        }
    }

    @Override
    public void changeNavigationView(int item, boolean state) {
        // item is a position in the menu, not a resource id; for example, 0 is its first entry.
        navigationView.getMenu().getItem(item).setChecked(state);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment;
        // Any other item, nav_home included, opens HomeFragment.
        if (item.getItemId() == R.id.nav_profile) {
            fragment = ProfileFragment.newInstance();
        } else {
            fragment = HomeFragment.newInstance();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment);
        fragmentTransaction.commit();
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // Back goes to the current fragment first
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // Default Back runs when the fragment lacks IOnBackPressed or returns false. A true return
        // means the fragment handled Back itself.
        if (!(fragment instanceof IOnBackPressed) || !((IOnBackPressed) fragment).onBackPressed()) {
            super.onBackPressed();
        }
    }

    public interface IOnBackPressed {
        boolean onBackPressed();
    }
}
