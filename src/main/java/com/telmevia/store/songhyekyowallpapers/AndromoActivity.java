package com.telmevia.store.songhyekyowallpapers;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: applies the theme, the layout, the title with its action bar and
 * the ads that each screen's settings allow.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /** Answers whether a screen may show ads, from the ad network that it names ("none" for no ads). */
    public static class AdHelper {
        public boolean isAdAllowed(Context context, String adNetwork) {
            return !"none".equals(adNetwork);
        }
    }

    /** Answers whether a screen shows its ads (and the dialogs that come with them) for the ad network it names. */
    public static class DialogHelper {
        public boolean shouldShow(Context context, String adNetwork) {
            return !"none".equals(adNetwork);
        }
    }

    public abstract String[] getActivityClasses();

    protected abstract String getActivityTitle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, because that call builds the window and its
        // decor from it.
        setTheme(getThemeStyle());
        super.onCreate(savedInstanceState);
        initLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only at creation.
        refreshAds();
    }

    /** Up, on a detail screen, returns to the screen below it. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing, rather than starting a parent, returns to whichever screen started this
            // one.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The app theme from the manifest; a screen may swap it for a variant. */
    protected int getThemeStyle() {
        // This is 0 when the manifest sets no application theme.
        return getApplicationInfo().theme;
    }

    protected void initLayout() {
        setContentLayout();
    }

    protected void setContentLayout() {
    }

    /**
     * Not called from onCreate here. A screen calls it once its layout is in place.
     */
    protected void initActivity() {
        initToolbar();
        setupAds();
    }

    protected void initToolbar() {
        setTitle(getActivityTitle());
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null under a theme with no action bar.
        if (actionBar != null && isDetailScreen()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    protected boolean isDetailScreen() {
        return false;
    }

    /**
     * Ads follow shouldShowDialog, which is false unless a screen overrides it.
     */
    protected boolean isAdAllowed() {
        return shouldShowDialog();
    }

    protected boolean shouldShowDialog() {
        return false;
    }

    protected boolean isBannerDisabled() {
        return false;
    }

    public void setupAds() {
    }

    public void refreshAds() {
    }
}
