/*
 * Shows a swipeable gallery of photos shipped as app assets, one PhotoViewerFragment per page,
 * taking file names, titles and captions from three parallel string arrays. The pager adapter
 * keeps weak references to the fragments it creates, so the caption toggle in the options menu can
 * reach pages that are already loaded. Page-change callbacks push the current caption state to the
 * page in view. Setting a wallpaper always starts with a storage-permission check, then either
 * streams the asset to WallpaperManager or copies it to the public Pictures folder, finds or
 * creates its MediaStore row and offers it through an ACTION_ATTACH_DATA chooser. A receiver
 * registered in onCreate and unregistered in onDestroy shows a toast only after a wallpaper change
 * that this screen started through WallpaperManager.
 */
package com.telmevia.store.songhyekyowallpapers;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery195511_Content extends AndromoActivity
        implements ViewPager.OnPageChangeListener {
    /**
     * Bundle key for captionsVisible; written in onSaveInstanceState and read back in both
     * onCreate and onRestoreInstanceState, each defaulting to true when the key is absent.
     */
    private static final String STATE_SAVED_CAPTION = "CaptionState";

    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int currentPosition = -1;

    /**
     * Passed to requestPermissions from the rationale dialog; setWallpaperWithPermission sets it
     * to 2, the only code onRequestPermissionsResult acts on.
     */
    private int permissionRequestCode;

    /**
     * When true, onCreate opens the pager on the page given by the "index_position" Intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Computed once per instance; when false the wallpaper menu items are removed and
     * setPhotoAsWallpaper does nothing.
     */
    private boolean wallpaperSupported = !DeviceCheck.isWallpaperUnsupported();
    private boolean shareSupported = true;
    private boolean captionsSupported = true;
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared either on failure or by
     * the receiver after its toast, so wallpaper changes made elsewhere raise no toast.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Starts from captionsSupported; onCreate overwrites it from saved state when there is any.
     */
    private boolean captionsVisible = captionsSupported;
    /**
     * Obtained in onCreate, before the adapter exists, and handed to every fragment the adapter
     * creates.
     */
    private ImageCache imageCache = null;

    /**
     * Static, so one helper is shared by all instances of this screen; shouldShowDialog asks it
     * with the key "none".
     */
    private static AndromoActivity.DialogHelper dialogHelper = new AndromoActivity.DialogHelper();

    /**
     * Supplies one PhotoViewerFragment per entry of the photo files array and records the live
     * fragment for each position.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Position to the most recently instantiated fragment. Weak, so fragments the pager has
         * dropped can be collected. Entries are cleared, not removed, so the map holds at most one
         * reference per position, and ref.get() can return null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public final int getCount() {
            // Page count comes from the files array only; the titles and captions arrays are read
            // at the same index in getItem, so they must be at least as long.
            return getResources().getStringArray(R.array.Gallery195511_photo_files).length;
        }

        public final Fragment getItem(int position) {
            Fragment fragment = null;

            Resources res = getResources();
            if (res != null) {
                String[] fileList = res.getStringArray(R.array.Gallery195511_photo_files);
                String[] titleList = res.getStringArray(R.array.Gallery195511_photo_titles);
                String[] captionList = res.getStringArray(R.array.Gallery195511_photo_captions);
                if (fileList != null && titleList != null && captionList != null) {
                    // Asset path is the same folder prefix getPhotoPath uses, plus the file entry.
                    // The current captionsVisible is passed in, so a page created after a toggle
                    // starts in the new state.
                    fragment = PhotoViewerFragment.newInstance("Gallery195511/gallery_710218_623844_195511/" + fileList[position], titleList[position], captionList[position], captionsVisible, imageCache);
                }
            }
            // Null when resources or any of the three arrays are unavailable.
            return fragment;
        }

        public final Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter returns the fragment it already holds for this position,
            // or else builds one through getItem. This is why applyFragmentState can call it as a
            // lookup.
            Object created = super.instantiateItem(container, position);
            if (created != null) {
                // The cast relies on getItem producing only PhotoViewerFragment instances.
                PhotoViewerFragment fragment = (PhotoViewerFragment) created;

                // remove the original fragment reference (if any)
                WeakReference<Fragment> gone = fragmentRefs.get(position);
                if (gone != null) {
                    gone.clear();
                }

                // save a fresh fragment reference
                fragmentRefs.put(position, new WeakReference<>(fragment));
            }

            return created;
        }

        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // clear the fragment reference for this position
            WeakReference<Fragment> gone = fragmentRefs.get(position);
            if (gone != null) {
                gone.clear();
            }
        }
    }

    /**
     * Receives ACTION_WALLPAPER_CHANGED. The flag check limits the toast to one per request
     * started through the direct WallpaperManager route.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
        // During a drag, position is the left page and position + 1 the one coming into view, so
        // both get the current caption state. For the last page, position + 1 equals getCount and
        // applyFragmentState ignores it.
        applyFragmentState(position, captionsVisible, false);
        applyFragmentState(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // reset the pager's tracked item for the newly selected page
        pager.trackedItem = null;

        // pinCaption stays false here; only the options-menu toggle pins the caption of the
        // current page.
        applyFragmentState(position, captionsVisible, false);
    }

    /**
     * Ignores indexes outside 0 to getCount() - 1, for example -1 or getCount. Otherwise it
     * fetches the page's fragment through instantiateItem, which creates one if none is held, and
     * applies the caption flags.
     */
    private void applyFragmentState(int index, boolean showCaption, boolean pinCaption) {
        if (index < 0 || index >= pagerAdapter.getCount()) {
            return;
        }

        PhotoViewerFragment fragment = (PhotoViewerFragment)  pagerAdapter.instantiateItem(pager, index);
        if (fragment != null) {
            fragment.setCaptionState(showCaption, pinCaption);
        }
    }

    /**
     * Copies in 8 KB chunks until read returns -1. IOExceptions are printed and rethrown so
     * copyAssetToPictures can return null; the finally block closes whichever streams were opened.
     */
    private static void copyAsset(AssetFileDescriptor afd, File file) throws IOException {
        InputStream is = null;
        OutputStream os = null;

        try {
            int count;
            byte[] buffer = new byte[8192];
            is = new BufferedInputStream(afd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(file));
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private static String uniqueFilePath(String dir, String baseName, String extension) {
        int n = 0;
        String postfix = "";

        File testFile = new File(dir, baseName + postfix + extension);
        while (testFile.exists()) {
            postfix = String.valueOf(++n);

            testFile = new File(dir, baseName + postfix + extension);
        }
        String filename = baseName + postfix + extension;

        return "file://" + dir + File.separator + filename;
    }

    private Uri copyAssetToPictures(int position, boolean forWallpaper) {
        String assetPath = getPhotoPath(position);
        if (assetPath != "") {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its leading dot: "beach.png" gives ".png".
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));

                if (forWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                File picturesFolder;
                // API 8 and up ask the system for the public Pictures directory, while older
                // builds join the path by hand. Both routes end in the same app-named subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    picturesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Song Hye-kyo Wallpapers");
                } else {
                    //noinspection deprecation
                    picturesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Song Hye-kyo Wallpapers");
                }
                if (!picturesFolder.exists()) {
                    // mkdirs also creates any missing parent folders.
                    picturesFolder.mkdirs();
                }

                String filePath = picturesFolder.getAbsolutePath();
                if (filePath != null) {
                    filePath = uniqueFilePath(filePath, fileName, fileExtension);
                }
                Uri localUri = (filePath != null) ? Uri.parse(filePath) : null;
                File localFile = null;
                if (localUri != null) {
                    localFile = new File(localUri.getPath());
                }
                if (localFile != null) {
                    try {
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                        copyAsset(afd, localFile);

                        // Add the file we just created to the media content database
                        Intent fileCopiedNotification = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                        // Asks the media scanner to index the new file so gallery apps list it.
                        // The broadcast returns before scanning is done, so setPhotoAsWallpaper
                        // also handles a missing MediaStore row.
                        sendBroadcast(fileCopiedNotification);
                    } catch (IOException e) {
                        // Problem executing the copy
                        e.printStackTrace();
                        return null;
                    }
                }

                return localUri;
            }
        }

        return null;
    }

    /**
     * Wraps an ACTION_SEND in a chooser. The stream URI is the app's FileAssetProvider authority
     * followed by the asset path. The type is always image/jpeg whatever the file extension. Null
     * when sharing is off or the index has no photo.
     */
    private Intent createShareIntent(int index) {
        if (shareSupported) {
            Intent shareIntent = null;
            if (shareSupported) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String photoPath = getPhotoPath(index);
                if (photoPath != "") {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.telmevia.store.songhyekyowallpapers.provider.FileAssetProvider/" + photoPath));
                } else {
                    shareIntent = null;
                }
            }

            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return null;
    }

    /**
     * There are two routes. Below API 9, when LegacyWallpaperHelper needs no chooser, the asset is
     * streamed straight to WallpaperManager and the receiver reports success. Otherwise the asset
     * is copied to Pictures, turned into a MediaStore content URI and handed to an
     * ACTION_ATTACH_DATA chooser.
     */
    private void setPhotoAsWallpaper(int index) {
        if (wallpaperSupported) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !LegacyWallpaperHelper.isChooserRequired()) {
                // Use the WallpaperManager API directly (pre-2.3)
                String imagePath = getPhotoPath(index);
                if (imagePath != "") {
                    try (InputStream is = getResources().getAssets().open(imagePath)) {
                        // The flag is set before setStream because the wallpaper-changed broadcast
                        // may arrive while or after setStream runs; the catch clears it again.
                        wallpaperSetPending = true;

                        WallpaperManager.getInstance(this).setStream(is);
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperSupported) {
                // Use the ACTION_ATTACH_DATA intent approach
                String assetPath = getPhotoPath(index);
                if (assetPath != "") {
                    // Copy the asset to the user's Pictures folder first
                    Uri localUri = copyAssetToPictures(index, wallpaperSupported);
                    // localUri is null when the copy failed.
                    if (localUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // First try to locate a MediaStore image _ID by looking into the MediaStore using a URI for the filename
                    Uri imageUri = null;
                    File imageFile = new File(localUri.getPath());
                    String filePath = imageFile.getAbsolutePath();
                    ContentResolver cr = getContentResolver();
                    // Looks up a row whose _data column equals the copy's absolute path. The first
                    // match's _ID is appended to the images content URI; ID 42 gives
                    // .../images/media/42.
                    Cursor c = cr.query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{android.provider.MediaStore.Images.Media._ID}, "_data=? ", new String[]{filePath}, null);
                    if (c != null && c.moveToFirst()) {
                        int imageID = c.getInt(c.getColumnIndex(android.provider.MediaStore.Images.Media._ID));
                        imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageID));
                    } else {
                        // If that fails, try to insert the file into the MediaStore and get a URI back
                        if (imageFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            // The media scanner may not have indexed the copy yet, so a row
                            // holding only the DATA path is inserted and its content URI used.
                            imageUri = getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }
                    // The cursor is closed after either branch, including when the insert was
                    // taken.
                    if (c != null) {
                        c.close();
                    }

                    // If neither lookup nor insert produced a URI, no chooser is shown and no
                    // message appears.
                    if (imageUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Lets the receiving app access the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // The chooser is started with FLAG_ACTIVITY_NEW_TASK.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(chooser);
                        } catch (android.content.ActivityNotFoundException ex) {
                            // no activity handles the chooser; let the helper handle it if it can
                            if (LegacyWallpaperHelper.isPickerAvailable()) {
                                LegacyWallpaperHelper.openPicker(this);

                                // Once the picker is shown, the direct WallpaperManager fallback is
                                // skipped.
                                return;
                            }

                            // otherwise fall back to the WallpaperManager API
                            try {
                                if (assetPath != "") {
                                    try (InputStream is = getResources().getAssets().open(assetPath)) {
                                        wallpaperSetPending = true;

                                        WallpaperManager.getInstance(this).setStream(is);
                                    } catch (IOException e) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the prefixed asset path for an index within the array with a non-empty entry,
     * otherwise "". Example: index 3 with three entries gives "". Callers test for "" to skip
     * work.
     */
    private String getPhotoPath(int index) {
        String[] fileList = getResources().getStringArray(R.array.Gallery195511_photo_files);
        String imagePath = "";
        if (index >= 0 && index < fileList.length) {
            String photoPath = fileList[index];
            if (photoPath != "") {
                imagePath = "Gallery195511/gallery_710218_623844_195511/" + photoPath;
            }
        }

        return imagePath;
    }

    @Override
    protected final boolean isDetailScreen() {
        // Marks this as a detail screen for AndromoActivity.
        return true;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery195511_activity_title);
    }

    @Override
    protected final boolean shouldShowDialog() {
        return dialogHelper.shouldShow(this, "none");
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Swaps the two unpinned detail themes for their pinned forms; any other theme passes through
     * unchanged.
     */
    @Override
    protected final int getThemeStyle() {
        int theme = super.getThemeStyle();

        if (theme == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            theme = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (theme == R.style.DetailOverrides_UnpinnedNoImage) {
            theme = R.style.DetailOverrides_PinnedNoImage;
        }

        return theme;
    }

    @Override
    public final void refreshAds() {
        super.refreshAds();

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // After the base refresh, reloads the content-placement banner into the layout's
        // contentAdLayout.
        AdManager.loadBanner(this, contentAdLayout, AdSettings.Placement.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Both context actions act on the page currently shown, not on the view that opened the
        // menu.
        final int imageIndex = pager.getCurrentItem();

        if (imageIndex != -1) {
            switch (item.getGroupId()) {
                // The group IDs match those added in onCreateContextMenu: FIRST for wallpaper,
                // FIRST + 2 for share. FIRST + 1 is accepted but does nothing.
                case Menu.FIRST:
                    if (wallpaperSupported) {
                        // The wallpaper action goes through the permission check first, as the
                        // non-direct route writes to external storage.
                        setWallpaperWithPermission();
                    }
                    break;

                case Menu.FIRST + 1:
                    break;

                case Menu.FIRST + 2:
                    if (shareSupported) {
                        Intent shareIntent = createShareIntent(imageIndex);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initToolbar();

        // get any saved caption state
        if (savedInstanceState != null) {
            // Saved state wins over the configured default; a missing key reads as true.
            captionsVisible = savedInstanceState.getBoolean(STATE_SAVED_CAPTION, true);
        } else {
            // default to the state allowed by the app config
            captionsVisible = captionsSupported;
        }

        // keep the shared image cache for the pages
        imageCache = ImageCache.getInstance(this);

        // register for wallpaper-changed intents
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Must stay paired with the unregisterReceiver call in onDestroy.
        registerReceiver(wallpaperChangedReceiver, filter);

        // create the pager adapter
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // find the ViewPager
        pager = (PhotoViewPager) findViewById(R.id.pager);

        // set the page margin
        int marginDp = 16;
        Resources r = getResources();
        // Converts 16 dp to pixels for the gap between pages; on a display with density 2.0 this
        // is 32 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp, r.getDisplayMetrics());
        pager.setPageMargin(px);

        // connect the ViewPager to the pager adapter
        pager.setAdapter(pagerAdapter);

        // and connect the listeners (so we're notified as events fire)
        pager.setOnPageChangeListener(this);

        // if supported, set the initial page (from the Intent's extras, if any, or -1 if none)
        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            int index = -1;
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }

            if (index != -1) {
                // Jumps without animation; ViewPager clamps an index beyond the last page to the
                // last page.
                pager.setCurrentItem(index, false);
            }
        }

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, contentAdLayout, AdSettings.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperSupported) {
            // The group IDs FIRST and FIRST + 2 are the values onContextItemSelected dispatches
            // on.
            menu.add(Menu.FIRST, Menu.NONE, Menu.NONE, R.string.photo_context_menu_wallpaper);
        }
        if (shareSupported) {
            menu.add(Menu.FIRST + 2, Menu.NONE, Menu.NONE, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the menu itself
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // remove the 'Captions' and 'Set as wallpaper' items when they are not supported
        if (menu != null) {
            if (!captionsSupported) {
                // Items are removed after inflation, so the XML menu declares them all and support
                // flags trim them.
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperSupported) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // add a 'Share' item (if supported) by creating it manually, as it's not declared in 'photo_viewer_options_menu.xml'
        if (shareSupported) {
            // Added in code with the R.id.share ID so onOptionsItemSelected handles it, and always
            // shown as an action with the share icon.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                // Material design icon on the menu.
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        // let the superclass finish the menu
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // de-register for wallpaper-changed intents
        super.onDestroy();
        // Releases the receiver registered in onCreate; unregistering it twice would throw, so the
        // two calls must stay paired.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle the options menu selections
        switch (item.getItemId()) {
            case R.id.captions:
                // toggle the captions visibility flag
                captionsVisible = !captionsVisible;

                // apply the appropriate captions visibility immediately to the current view
                int imageIndex = pager.getCurrentItem();
                // Only the current page gets pinCaption = true.
                applyFragmentState(imageIndex, captionsVisible, true);

                // apply the new caption visibility state to the other loaded photos
                for (int position = 0; position < pagerAdapter.getCount(); ++position) {
                    PhotoViewerFragment fragment = null;

                    // Other pages are reached through the weak references. Any that were collected
                    // are skipped and pick up captionsVisible when recreated through getItem.
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(position);
                    if (ref != null) {
                        fragment = (PhotoViewerFragment)ref.get();
                    }

                    if (position != imageIndex && fragment != null) {
                        fragment.setCaptionState(captionsVisible, false);
                    }
                }
                return true;

            case R.id.set_as_wallpaper:
                // Goes through the same permission check as the context-menu action.
                setWallpaperWithPermission();
                return true;


            case R.id.share:
                // Shares the page currently shown.
                startActivity(createShareIntent(pager.getCurrentItem()));
                return true;
        }

        // or handle as usual if we didn't recognise it
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // An empty grantResults, as when the request is interrupted, or a denial does
                // nothing. A grant sets the page shown at that moment.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPhotoAsWallpaper(pager.getCurrentItem());
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the caption flag again on recreation, defaulting to true when absent.
            captionsVisible = savedInstanceState.getBoolean(STATE_SAVED_CAPTION, true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Uses the current page directly if write access is held. Otherwise, when Android asks for a
     * rationale, a dialog is shown whose OK starts the request; Cancel is not handled by the
     * listener and so does nothing. Without a rationale the request starts at once. The result
     * arrives in onRequestPermissionsResult under code 2.
     */
    private void setWallpaperWithPermission() {
        // the wallpaper is copied to external storage first, so ask for write access (request code 2)
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Gallery195511_Content.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            break;
                    }
                };
                new AlertDialog.Builder(this).
                        setMessage(message).
                        setPositiveButton(android.R.string.ok, listener).
                        setNegativeButton(android.R.string.cancel, listener).
                        create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setPhotoAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Stored after super so the caption flag travels with the rest of the saved state.
            savedInstanceState.putBoolean(STATE_SAVED_CAPTION, captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
