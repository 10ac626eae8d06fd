/*
 * Shared base for screens with a toolbar and navigation drawer. A subclass calls setup after
 * setting its layout. Given a drawer id, setup installs the toolbar as the action bar, hooks a
 * drawer toggle, tints the menu icons and labels the second item Login or Logout from the saved
 * state flag. Drawer taps close the drawer and, after a short delay, open the chosen screen,
 * sending logged-out users to the login screen for most entries. The toggle built in setup is also
 * used by onPostCreate and onConfigurationChanged, so setup has to run first.
 */
package com.belnodex.paintmaster;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.belnodex.paintmaster.base.Constant;
import com.belnodex.paintmaster.base.QuickStartPreferences;
import com.belnodex.paintmaster.imageList.ImageListActiviy;
import com.belnodex.paintmaster.profile.Profile_Activity;

import org.json.JSONObject;

public class Parent_Activity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    AppCompatActivity activity;
    /**
     * Both ids start at -1, meaning no drawer; setup skips all wiring while drawerID is -1.
     */
    int toolbarID = -1;
    Toolbar toolbar;
    int drawerID = -1;
    DrawerLayout myDrawer;
    ActionBarDrawerToggle drawerListener;
    JSONObject jsonObject;
    MenuItem target;

    static {
        // Runs once at class load so vector drawables referenced from resources work through the
        // AppCompat compatibility layer on older versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public void setup(AppCompatActivity activity,
                      int toolbarId, int drawerId) {
        this.activity = activity;
        this.toolbarID = toolbarId;
        this.drawerID = drawerId;
        if (drawerID != -1) {
            toolbar = findViewById(toolbarId);
            toolbar.setTitle("");
            // The toolbar becomes the action bar, with the home button shown, only from Lollipop
            // on; on earlier versions it is still passed to the drawer toggle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            myDrawer = findViewById(drawerId);
            drawerListener = new ActionBarDrawerToggle(this, myDrawer,
                    toolbar, R.string.navigation_drawer_open,
                    R.string.navigation_drawer_close) {
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }

                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                }
            };

            myDrawer.setDrawerListener(drawerListener);

            NavigationView navigationView = findViewById(R.id.nav_view);
            // Clearing the tint list lets the per-icon colour filters below take effect instead of
            // the default tint.
            navigationView.setItemIconTintList(null);

            // Assumes the menu has at least eight items. Each of the first eight icons, and the
            // share icon looked up by id, gets the same colour filter.
            for (int i = 0; i < 8; i++) {
                navigationView.getMenu().getItem(i).getIcon()
                        .setColorFilter(Color.parseColor("#72471d"), PorterDuff.Mode.SRC_ATOP);
            }
            navigationView.getMenu().findItem(R.id.nav_share).getIcon()
                    .setColorFilter(Color.parseColor("#72471d"), PorterDuff.Mode.SRC_ATOP);
            // Position 1 is taken to be the login entry. Its title reflects the saved state flag
            // when setup runs and is changed again on logout.
            if (QuickStartPreferences.get_Boolean(getApplicationContext(),"state")){navigationView.getMenu().getItem(1).setTitle("Logout");} else{navigationView.getMenu().getItem(1).setTitle("Login");}
            navigationView.setNavigationItemSelectedListener(this);

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the toggle's icon in step after rotation or another configuration change.
        drawerListener.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer's restored open or closed state; drawerListener
        // exists only once setup has run with a drawer id.
        drawerListener.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (myDrawer.isDrawerOpen(GravityCompat.START)) {
            myDrawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings action is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(final MenuItem item) {

        // The drawer is looked up by the fixed drawer_layout id rather than the id given to setup.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Let the drawer close before switching screens
        drawer.postDelayed(new Runnable() {
            @Override
            public void run() {
                int id = item.getItemId();
                if (id == R.id.nav_login) {
                    // When logged in, this entry logs out: it clears the state flag, renames
                    // itself Login, opens the login screen and finishes the current screen. When
                    // logged out, it just opens the login screen.
                    if (QuickStartPreferences.get_Boolean(getApplicationContext(), "state")) {

                        QuickStartPreferences.set_Boolean(Parent_Activity.this.getApplicationContext(), "state", false);
                        Constant.toast(Parent_Activity.this.getApplicationContext(), "You have successfully logged Out");
                        item.setTitle("Login");
                        startActivity(new Intent(Parent_Activity.this,Login_Activity.class));
                        finish();
                    } else {
                        Intent intent = new Intent(getApplicationContext(), Login_Activity.class);
                        startActivity(intent);
                    }
                } else if (id == R.id.nav_profile) {
                    Intent intent = new Intent(getApplicationContext(), Profile_Activity.class);
                    // Profile, paint, video list and image list follow the same gate. With the
                    // state flag set they open their screen; otherwise a toast asks the user to
                    // log in and the login screen opens.
                    if (QuickStartPreferences.get_Boolean(getApplicationContext(), "state")) {
                        startActivity(intent);
                    } else {
                        Intent intent1 = new Intent(Parent_Activity.this, Login_Activity.class);
                        Constant.toast(getApplicationContext(), "Please Login First");
                        startActivity(intent1);
                    }

                } else if (id == R.id.nav_paint) {
                    if (QuickStartPreferences.get_Boolean(getApplicationContext(), "state")) {
                        Intent intent = new Intent(getApplicationContext(), PaintActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Parent_Activity.this, Login_Activity.class);
                        Constant.toast(getApplicationContext(), "Please Login First");
                        startActivity(intent);
                    }

                } else if (id == R.id.nav_contact) {
                    Intent intent = new Intent(getApplicationContext(), Contact_Activity.class);
                    startActivity(intent);
                } else if (id == R.id.nav_forget_password) {
                    // This entry acts only for logged-out users, by sending them to log in; for a
                    // logged-in user it does nothing.
                    if (!QuickStartPreferences.get_Boolean(getApplicationContext(), "state")){
                        Intent intent1 = new Intent(Parent_Activity.this, Login_Activity.class);
                        Constant.toast(getApplicationContext(), "Please Login First");
                        startActivity(intent1);
                    }
                } else if (id == R.id.nav_videolistActivity) {
                    if (QuickStartPreferences.get_Boolean(getApplicationContext(), "state")) {
                        Intent intent = new Intent(getApplicationContext(), VideoList2.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Parent_Activity.this, Login_Activity.class);
                        Constant.toast(getApplicationContext(), "Please Login First");
                        startActivity(intent);
                    }

                } else if (id == R.id.nav_imagelistActivity) {
                    if (QuickStartPreferences.get_Boolean(getApplicationContext(), "state")) {
                        Intent intent = new Intent(getApplicationContext(), ImageListActiviy.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Parent_Activity.this, Login_Activity.class);
                        Constant.toast(getApplicationContext(), "Please Login First");
                        startActivity(intent);
                    }
                } else if (id == R.id.nav_share) {
                    // Shares a plain-text store link through the system chooser.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.belnodex.paintmaster");
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent,"Send to"));

                }

            }
        }, 300);
        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Returning true lets the options menu be shown unchanged.
        return true;
    }


}
