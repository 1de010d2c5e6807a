/*
 * Shows the app's bundled image assets as a scrolling grid of square thumbnails. Tapping a
 * thumbnail opens a detail screen at that index, and a long press offers a context menu to set the
 * image as wallpaper or share it. To set a wallpaper, the code first checks storage permission,
 * then either streams the asset straight to WallpaperManager or copies it into public Pictures
 * storage, registers it with MediaStore and opens a "Set as" chooser. selectedPosition carries the
 * chosen index across the asynchronous permission request. wallpaperSetPending links a direct
 * wallpaper write to the receiver that later shows a success toast.
 */
package com.telmevia.store.songhyekyowallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Activity Diagram
 * +==========+   +========+   +=======================+
 * | Activity |-->| Screen |-->| openContentAt(index:) |
 * +==========+   +========+   +=======================+
 */
public class Gallery195511 extends AndromoActivity implements ItemClickListener {

    /* Private constants */
    private static final int     REQUEST_WRITE_STORAGE_PHOTO          = 2;
    /**
     * Computed once when the class loads. It gates the wallpaper menu entry, the context-menu
     * listener and every path in setAsWallpaper.
     */
    private static       boolean WALLPAPER_ENABLED                    = !DeviceCheck.isWallpaperUnsupported();
    /**
     * Gates the share entry in the context menu and its handling in onContextItemSelected.
     */
    private static       boolean SHARE_ENABLED                        = true;
    /**
     * One static helper shared by every instance, queried by isAdAllowed.
     */
    private static       AndromoActivity.AdHelper ADVERT_HELPER        = new AndromoActivity.AdHelper();

    /* Private variables */
    int                  categoryId   = -1;
    /**
     * Assigned in onCreate only when the inflated layout contains R.id.recycler; it stays null
     * otherwise.
     */
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoGridAdapter              adapter;
    /**
     * Index picked from the context menu. It is kept across the permission dialog so
     * onRequestPermissionsResult can resume with the same photo.
     */
    private int selectedPosition;
    private int              pendingIndex           = -1;
    /**
     * Set to true just before a direct WallpaperManager.setStream call and cleared on failure or
     * by WallpaperChangeReceiver after its toast.
     */
    private boolean          wallpaperSetPending    = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private final BroadcastReceiver      wallpaperChangeReceiver = new WallpaperChangeReceiver();
    /**
     * Both values are derived in onCreate from the display size; columnWidth becomes the side of
     * each square thumbnail.
     */
    private int columnWidth = 0;
    private int spanCount = 0;

    /**
     * A value of 1 selects the grid layout; 0 or any other value falls to the linear list in
     * onCreate.
     */
    private int layoutMode = 1;
    /**
     * Holds the request code that the rationale dialog passes to requestPermissions, so the result
     * comes back to the REQUEST_WRITE_STORAGE_PHOTO case.
     */
    int pendingPermissionRequestCode;

    private Uri prepareImageUri(int index, boolean setAsWallpaper) {

        String filePath = getPhotoPath(index);
        if (filePath != "") {

            Uri assetUri = Uri.parse(filePath);
            if (assetUri != null) {

                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its leading dot, e.g. "photo.png" gives ".png".
                String extName = fileName.substring(fileName.lastIndexOf("."));

                // For wallpapers the base name is replaced with "wallpaper" and the asset's
                // extension is kept. For example, "a.png" is saved as "wallpaper.png", or as
                // "wallpaper1.png" if that name is taken.
                if (setAsWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extName = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extName = ".jpg";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extName = ".jpg";
                    }
                }

                File targetDir;
                // From Froyo onward the public Pictures directory comes from the platform. Older
                // versions build the same path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Song Hye-kyo Wallpapers");
                } else {
                    targetDir = new File(Environment.getExternalStorageDirectory() + File.separator +
                            "Pictures" + File.separator + "Song Hye-kyo Wallpapers");
                }
                if (!targetDir.exists()) {
                    // Creates the folder and any missing parents the first time a photo is saved.
                    targetDir.mkdirs();
                }

                String baseDir = targetDir.getAbsolutePath();

                String targetUrl = null;
                if (baseDir != null) {
                    targetUrl = uniqueFileUrl(baseDir, fileName, extName);
                }

                Uri targetFileUrl = null;
                File targetFile = null;
                if (targetUrl != null) {
                    targetFileUrl = Uri.parse(targetUrl);
                    if (targetFileUrl != null) {
                        targetFile = new File(targetFileUrl.getPath());
                    }
                }

                if (targetFile != null) {
                    try {
                        // openFd only works for assets stored uncompressed in the APK. A
                        // compressed asset throws here, and the method then returns null.
                        copyAssetToFile(getResources().getAssets().openFd(filePath), targetFile);
                        // Lets the media scanner index the new file so gallery apps and the
                        // MediaStore lookup in setAsWallpaper can see it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetFileUrl));
                        return targetFileUrl;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                return targetFileUrl;
            }
        }

        return null;
    }

    private static String uniqueFileUrl(String baseDir, String seedName, String extName) {

        String testName = seedName + extName;
        File fileTester = new File(baseDir, testName);
        int n = 0;
        while (fileTester.exists()) {
            n++;
            testName = seedName + n + extName;
            fileTester = new File(baseDir, testName);
        }

        return "file://" + baseDir + File.separator + testName;
    }

    /**
     * Streams the asset into outFile through buffered streams in 8 KB chunks. Any IOException is
     * printed and rethrown to the caller. The finally block closes the input before the output.
     */
    private static void copyAssetToFile(AssetFileDescriptor aFd, File outFile) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new BufferedInputStream(aFd.createInputStream());
            os = new BufferedOutputStream(new FileOutputStream(outFile));
            byte[] buf = new byte[8192];
            int nBytesRead;
            // read returns -1 at the end of the asset, and only the bytes actually read are
            // written, so the last partial chunk is copied exactly.
            while ((nBytesRead = is.read(buf)) != -1) {
                os.write(buf, 0, nBytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (is != null)  {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e){
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a grid position to the full-size asset path by looking up photo_files and prefixing the
     * gallery's asset folder. An empty entry yields "". Adapter positions index both this array
     * and the adapter's thumbnail array, so the two must list the same photos in the same order
     * and position must be in range.
     */
    private String getPhotoPath(int position) {
        String [] photoFiles = getResources().getStringArray(R.array.Gallery195511_photo_files);
        if (photoFiles[position] != "") {
            return "Gallery195511/gallery_710218_623844_195511/" + photoFiles[position];
        }
        return "";
    }

    /**
     * Chooses one of two strategies. Before Gingerbread, when no chooser is required, the asset
     * stream goes straight to WallpaperManager. Otherwise the photo is copied to public storage, a
     * MediaStore content URI is found or created for it, and a "Set as" chooser is launched. If no
     * app handles the chooser, it falls back to the legacy picker or a direct stream write.
     */
    private void setAsWallpaper(int position) {

        if (WALLPAPER_ENABLED) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !LegacyWallpaperHelper.isChooserRequired()) {
                // On pre-Gingerbread devices, set the wallpaper directly from the asset stream...

                String photoFile = getPhotoPath(position);
                if (photoFile != "") {
                    try (InputStream is = getResources().getAssets().open(photoFile)) {
                        // The flag is raised before setStream so the wallpaper-changed broadcast
                        // that follows finds it set and shows the success toast.
                        wallpaperSetPending = true;
                        WallpaperManager.getInstance(this).setStream(is);
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

            } else {

                if (WALLPAPER_ENABLED) {

                    String photoFile = getPhotoPath(position);
                    if (photoFile != "") {

                        // Copy the image to public storage and let the user pick the app
                        // that sets it as wallpaper...
                        Uri targetFileUrl = prepareImageUri(position, WALLPAPER_ENABLED);
                        // prepareImageUri returns null when the copy failed.
                        if (targetFileUrl == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File targetFile = new File(targetFileUrl.getPath());

                        final String absolutePath = targetFile.getAbsolutePath();
                        final String[] projection = new String[] { MediaStore.Images.Media._ID };
                        // Looks the file up by its absolute path in the DATA column to reuse an
                        // existing MediaStore row rather than add a duplicate.
                        final String selection = MediaStore.Images.Media.DATA + "=? ";
                        final String[] selArgs = new String[] { absolutePath };
                        final Cursor query = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selArgs, null);

                        Uri uri = null;
                        // Only the first matching row is used.
                        if (query != null && query.moveToFirst()) {
                            //This file exists. Just use it.
                            int id = query.getInt(query.getColumnIndex(MediaStore.MediaColumns._ID));
                            // Builds the row's content URI, i.e. the images collection URI
                            // followed by "/<id>".
                            uri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (targetFile.exists()) {
                            //The file doesn't exist in the MediaStore yet. Add it.
                            final ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, absolutePath);
                            // Registers the file with only its path. insert may return null, in
                            // which case no chooser is shown.
                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (query != null) {
                            query.close();
                        }

                        if (uri != null) {

                            // ATTACH_DATA with an image type reaches apps that offer "Set as". The
                            // grant flags let the chosen app open the content URI.
                            final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // If the "Set as" intent was not handled by any app on the
                                // user's device, use the legacy way of setting the wallpaper...
                                if (LegacyWallpaperHelper.isPickerAvailable()) {
                                    // Falls back to the legacy picker when it is available;
                                    // otherwise the asset is streamed directly as on old devices.
                                    LegacyWallpaperHelper.openPicker(this);
                                } else {
                                    try {
                                        if (photoFile != "") {
                                            try (InputStream is = getResources().getAssets().open(photoFile)) {
                                                wallpaperSetPending = true;
                                                WallpaperManager.getInstance(this).setStream(is);
                                            } catch (IOException e1) {
                                                wallpaperSetPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e1) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the detail activity, looked up by class name, at the tapped index via the
     * "index_position" extra. FLAG_ACTIVITY_CLEAR_TOP reuses an instance already in the task and
     * finishes the activities above it. If the class cannot be found, the tap does nothing.
     */
    @Override
    public final void openContentAt(int itemPosition) {

        Class<?> contentClass = null;

        try {
            contentClass = Class.forName("com.telmevia.store.songhyekyowallpapers.Gallery195511_Content");
            Intent intent = new Intent(this, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", itemPosition);
            ActivityLauncher.start(this, intent);

        } catch (ClassNotFoundException e) {
        }
    }

    /* Protected methods */

    @Override
    protected final boolean isBannerDisabled() {
        // Returning false keeps the banner enabled for this screen.
        return false;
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
    protected final boolean isAdAllowed() {
        // Delegates to the shared ad helper with the "none" key.
        return ADVERT_HELPER.isAdAllowed(this,"none");
    }



    @Override
    protected final void initLayout() {
        // The layout must provide R.id.recycler and R.id.contentAdLayout, which onCreate and
        // setupAds look up.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void setupAds() {
        // The parent setup runs first, then the banner is loaded into the content ad container.
        super.setupAds();
        final LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, contentAdLayout);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Context-menu items encode the action in the group id and the adapter position in the item
     * id. Handled groups always return true, even when nothing could be done.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {


        // The context menu stores the adapter position in the item id, not a menu id (see
        // onCreateContextMenu). NO_POSITION means the holder had no adapter position.
        final int position = item.getItemId();

        // NO_POSITION means the holder had no adapter position.
        if (position != RecyclerView.NO_POSITION) {

            final int groupId = item.getGroupId();

            switch (groupId) {

                // Menu.FIRST means set as wallpaper, asking for storage permission first if
                // needed.
                case Menu.FIRST:
                    // Set as wallpaper, asking for storage permission first if needed
                    if (WALLPAPER_ENABLED) {

                        // Both values are stored before any request because the permission result
                        // arrives later in onRequestPermissionsResult.
                        pendingPermissionRequestCode = REQUEST_WRITE_STORAGE_PHOTO;
                        selectedPosition = position;

                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                final String msg = getString(R.string.file_save_permission_request);
                                // One listener serves both buttons. Only OK triggers the system
                                // request, so Cancel leaves the wallpaper unchanged.
                                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery195511.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionRequestCode);
                                                break;
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this)
                                        .setMessage(msg)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create()
                                        .show();
                            } else {
                                // Without a rationale to show, the system permission prompt is
                                // requested directly.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        REQUEST_WRITE_STORAGE_PHOTO);
                            }
                            // Consumes the item while permission is pending; setAsWallpaper
                            // resumes from onRequestPermissionsResult if the request is granted.
                            return true;
                        }
                        // Permission is already granted, so the wallpaper is set immediately.
                        setAsWallpaper(selectedPosition);
                    }
                    break;

                // The view holder never adds this group, so this case only ends the switch.
                case Menu.FIRST + 1:
                    break;

                case Menu.FIRST + 2:
                    if (SHARE_ENABLED) {

                        Intent shareIntent = null;
                        if (SHARE_ENABLED) {

                            Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sendIntent.setType("image/jpeg");
                            String filePath = getPhotoPath(position);
                            if (filePath != "") {

                                // Shares through the app's file provider by appending the asset
                                // path to its authority, so no copy to storage or permission is
                                // needed.
                                sendIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.telmevia.store.songhyekyowallpapers.provider.FileAssetProvider/" + filePath));
                                shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                            }
                        }

                        // shareIntent stays null for an empty asset path, which falls through to
                        // break and the final return true.
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            return true;
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }

        return super.onContextItemSelected(item);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is registered first so a wallpaper change during this session can be
        // matched to wallpaperSetPending.
        super.onCreate(savedInstanceState);

        // Register the Broadcast Receiver that listens for "Wallpaper Changed" events...
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangeReceiver, intentFilter);


        // categoryId starts at -1, so the provider is consulted only when no id is set yet.
        if (categoryId == -1) {
            categoryId = WallpaperIdProvider.getId(this);
        }



        this.initActivity();

        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (this.recyclerView != null) {

            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Each column is a third of the shorter screen side. On 1080x1920: min(360, 640) =
            // 360, 1080/360 = 3 columns, width 360. On 1920x1080: width starts at 360, 1920/360 =
            // 5 but the exact ratio is 5.33, so span becomes 6 and width becomes 1920/6 = 320.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / columnWidth;
            double spanGuestimate = (double) display.getWidth() / columnWidth;
            // Rounding the span up and then recomputing the width makes the columns fill the full
            // screen width with no leftover strip.
            if (spanCount < spanGuestimate) {
                spanCount++;
            }
            columnWidth = display.getWidth() / spanCount;

            this.recyclerView.setHasFixedSize(true);

            switch (this.layoutMode) {
                // The default label sits on case 0, so any unknown layoutMode produces a
                // single-column list.
                default:
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, spanCount);
                    break;
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            // The adapter uses columnWidth as the thumbnail side and this activity as its click
            // listener.
            this.adapter = new PhotoGridAdapter(this, columnWidth, this);
            if (layoutMode == 1) {
                // The spacing decoration is added only for the grid layout.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            this.recyclerView.setAdapter(this.adapter);
        }

        final LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadBanner(this, contentAdLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only the storage request is handled here. A grant resumes setAsWallpaper at the saved
     * position; a denial or an empty result (e.g. a cancelled request) does nothing. Other codes
     * go to the parent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case REQUEST_WRITE_STORAGE_PHOTO: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // User granted WRITE_EXTERNAL_STORAGE permission...
                    setAsWallpaper(selectedPosition);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }



    /**
     * Broadcast Receiver to listen for wallpaper changes so we can display a Toast
     * after the wallpaper was set directly...
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        /**
         * Shows the toast only when the change followed this activity's direct setStream call.
         * Changes from the chooser path or from other apps leave the flag false, so no toast
         * appears. The flag is reset so one write produces one toast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Backs the grid with one item per entry of the thumbnail array. Each item is a square
     * ImageView sized by the activity and filled through the shared ImageCache. Taps and context
     * menus are routed back to the listener passed in.
     */
    public static final class PhotoGridAdapter extends RecyclerView.Adapter {


        private final LayoutInflater inflater;
        private ItemClickListener clickListener = null;
        /**
         * Thumbnails come from photo_index_files, while full-size paths come from photo_files in
         * getPhotoPath.
         */
        int thumbnailArrayId = R.array.Gallery195511_photo_index_files;
        String[] photoFiles;
        Resources resources;
        private ImageCache imageLoader = null;
        private int thumbSize;


        /**
         * The file list is read once here, so the item count is fixed for the adapter's lifetime.
         */
        public PhotoGridAdapter(Context context, int requestedThumbSize, ItemClickListener listener) {

            this.inflater = LayoutInflater.from(context);
            this.imageLoader = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.photoFiles = this.resources.getStringArray(thumbnailArrayId);
            this.thumbSize = requestedThumbSize;
            this.clickListener = listener;
        }


        /**
         * Forwards taps to openContentAt and builds the long-press menu that onContextItemSelected
         * decodes.
         */
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private ItemClickListener clickListener = null;
            ImageView thumbnail = null;


            public ThumbnailViewHolder(View itemView, int thumbSize, ItemClickListener listener) {
                super(itemView);
                this.clickListener = listener;
                itemView.setOnClickListener(this);
                // The context menu is attached only when at least one of its actions is enabled.
                if (WALLPAPER_ENABLED || SHARE_ENABLED) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // The LinearLayout params give a square thumbnail of thumbSize; they assume
                    // the thumbnail's parent in index_grid_entry is a LinearLayout.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }


            @Override
            public void onClick(View v) {
                if (this.clickListener != null) {
                    int position = getAdapterPosition();
                    this.clickListener.openContentAt(position);
                }
            }


            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (WALLPAPER_ENABLED) {
                    // The position goes in the item id and the action in the group id. Menu.FIRST
                    // means wallpaper and Menu.FIRST + 2 means share, matching the cases in
                    // onContextItemSelected.
                    menu.add(Menu.FIRST, position, Menu.NONE, R.string.photo_context_menu_wallpaper);
                }
                if (SHARE_ENABLED) {
                    menu.add(Menu.FIRST + 2, position, Menu.NONE, R.string.photo_context_menu_share);
                }
            }
        }


        @Override
        public int getItemCount() {

            return this.photoFiles.length;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ThumbnailViewHolder myHolder = (ThumbnailViewHolder) holder;

            if (myHolder != null) {
                if (myHolder.thumbnail != null) {

                    // Uses the same asset folder prefix as getPhotoPath, but with the thumbnail
                    // file name.
                    String photoFilePath = "Gallery195511/gallery_710218_623844_195511/" + this.photoFiles[position];
                    ImageLoadTask task = new ImageLoadTask(myHolder.thumbnail, photoFilePath);
                    // The tag records the path this view now expects while its image may still be
                    // loading.
                    myHolder.thumbnail.setTag(photoFilePath);
                    BitmapDrawable drawable = this.imageLoader.loadDrawable(photoFilePath, task);
                    // When the cache returns a drawable right away it is shown and the tag
                    // cleared. Otherwise the view keeps its tag and current image.
                    if (drawable != null) {
                        myHolder.thumbnail.setImageDrawable(drawable);
                        myHolder.thumbnail.setTag(null);
                    }
                }
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflating against the parent without attaching gives the entry correct layout
            // params; the RecyclerView attaches it later.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(view, this.thumbSize, this.clickListener);
        }
    }


}
