/*
 * Hosts the main screen: a toolbar, a left navigation drawer tied to the navigation controller,
 * and a logout action. onCreate sets the layout, then the toolbar, then the drawer, because the
 * drawer toggle is built on that toolbar. The drawer field set there is later read by back
 * handling.
 */
package com.torderix.xworkerbee_chamcongchung

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.navigation.NavigationView
import com.torderix.xworkerbee_chamcongchung.base.BaseActivity
import com.torderix.xworkerbee_chamcongchung.common.AppSettings
import com.torderix.xworkerbee_chamcongchung.common.Utils
import com.torderix.xworkerbee_chamcongchung.ui.login.LoginActivity

class MainActivity : BaseActivity() {
    private lateinit var appBarConfiguration: AppBarConfiguration

    lateinit var toolbar: Toolbar
    lateinit var drawer: DrawerLayout

    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Utils.adjustFontScale(resources.configuration, this)
        supportActionBar?.hide()
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The layout must be set before initToolbar and initDrawerLayout, because both look up its
        // views by id.
        setContentView(R.layout.activity_main)
        initToolbar()
        initDrawerLayout()
        setViewNoNetwork()
    }

    private fun initToolbar() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = ""
        // statusBarColor exists only from Lollipop, so older devices keep the theme's status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = (ContextCompat.getColor(this, R.color.colorPrimary))
        }
    }

    /**
     * Connects the drawer to the navigation graph and pushes the drawer panel down below the
     * toolbar and status bar; it needs the toolbar that initToolbar already set.
     */
    private fun initDrawerLayout() {
        val tv = TypedValue()
        var actionBarHeight = 0
        if (theme.resolveAttribute(
                android.R.attr.actionBarSize,
                tv,
                true
            )
        ) actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)

        // result becomes the panel's top margin: the action bar height plus the platform status
        // bar height. For example, 168 px plus 72 px puts the drawer 240 px down. Either part
        // counts as 0 when its lookup fails.
        var result = actionBarHeight
        val resourceId =
            resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result += resources.getDimensionPixelSize(resourceId)
        }

        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val navView = findViewById<NavigationView>(R.id.nav_view)
        val navController = findNavController(R.id.nav_host_fragment)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration.Builder(
            setOf(
                R.id.nav_home, R.id.nav_huong_dan, R.id.nav_chinh_sach
            )
        )
            .setOpenableLayout(drawerLayout)
            .setFallbackOnNavigateUpListener { // ignore
                // Returning false reports up navigation as unhandled, so onSupportNavigateUp
                // passes it on to the superclass.
                false
            }
            .build()
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)

        var nav_menu_view = findViewById<NavigationView>(R.id.nav_view)
        // A null tint list keeps the menu icons in their own colours.
        nav_menu_view.setItemIconTintList(null)
        val hearderNavigationLayout: DrawerLayout.LayoutParams = nav_menu_view.layoutParams as DrawerLayout.LayoutParams
        hearderNavigationLayout.setMargins(0, result, 0, 0)
        nav_menu_view.layoutParams = hearderNavigationLayout

        val headerNav = nav_menu_view.getHeaderView(0)
        val menuNav: Menu = nav_menu_view.getMenu()
        val tvFullName = headerNav.findViewById<TextView>(R.id.nav_header_tv_fullname)
        val sharedPreferences = AppSettings.getInstance()

        // The header shows the company name, and only when a user id is stored; otherwise the
        // layout's text stays.
        if (sharedPreferences.userId != null) {
            tvFullName.text = AppSettings.getInstance().companyName
        }

        drawer = findViewById(R.id.drawer_layout)
        val nav_header_img_close_menu = headerNav.findViewById<ImageView>(R.id.nav_header_img_close_menu)
        nav_header_img_close_menu.setOnClickListener {
            if (drawer.isDrawerOpen(Gravity.LEFT)) {
                drawer.closeDrawer(Gravity.LEFT)
            }
        }
        drawer.setScrimColor(resources.getColor(android.R.color.transparent))
        val toggle =
            ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(toggle)
        toggle.syncState()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Logout only opens a dialog, so the item still goes on to the superclass, whose result is
     * returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_logout) {
            logout()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * On confirm with a stored user id, clears the session through AppSettings, opens
     * LoginActivity and finishes this activity so back cannot return here. If no user id is
     * stored, confirming only closes the dialog. Being non-cancelable, the dialog can be left only
     * through its two buttons.
     */
    private fun logout() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Đăng xuất")
        builder.setMessage("Bạn có thật sự muốn đăng xuất?")
        builder.setCancelable(false)
        builder.setPositiveButton("Đồng ý") { dialog, id ->
            if (AppSettings.getInstance().userId != null) {
                AppSettings.getInstance().logout()
                startActivity(Intent(this, LoginActivity::class.java))
                finish()
            }
        }
        builder.setNegativeButton("Huỷ") { dialog, id -> dialog.cancel() }
        val alert = builder.create()
        alert.show()
    }

    /**
     * At a top-level destination navigateUp opens the drawer; the superclass handles up only when
     * navigateUp returns false.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        return navController.navigateUp(appBarConfiguration) ||
                super.onSupportNavigateUp()
    }

    /**
     * Back closes an open drawer first; normal back handling runs only when the drawer is closed.
     */
    override fun onBackPressed() {
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }
}
