/*
 * Lists the images in the final save folder as a two-column grid, opens a tapped image in a dialog
 * where it can be shared or deleted, and shows a banner ad while there are images. setAdapter
 * reads and reverse-sorts the paths and binds them to gpeAdapter. A tap either returns the path to
 * the caller, when the "from" extra is "Post", or opens bmpOpenImage for that position. Opening
 * the dialog starts a background copy of the bitmap into the cache, which the share button hands
 * to FileProvider. A delete clears the list and reruns setAdapter, which shows either the grid or
 * the empty view.
 */
package com.velderia.photo.background.editor.code.gpefolder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velderia.photo.background.editor.R;
import com.velderia.photo.background.editor.code.marketing.Configuration;
import com.velderia.photo.background.editor.code.marketing.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Objects;

public class gpefoldActivity extends Activity {
    private Activity activity;

    RelativeLayout linearMain, llNoImage;

    RecyclerView rv_saved_images;
    /**
     * Paths in the order the grid shows them. Taps and the image dialog index into this list by
     * adapter position, so it must always match what the adapter holds; it is replaced only in
     * setAdapter and cleared just before a rebuild.
     */
    ArrayList<String> imageList = new ArrayList<String>();
    gpeAdapter folderAdapter;
    Util util;

    /**
     * banner_container for holding ad layout
     */
    private LinearLayout banner_container;

    /**
     * mAdView adview object
     */
    private AdView mAdView;
    /**
     * is isAdLoaded flag for ad loading for check once
     */
    private boolean isAdLoaded = false;
    /**
     * _disposables for rxjava
     */
    private CompositeDisposable _disposables = new CompositeDisposable();
    /**
     * caller tag from the intent; "Post" returns the picked file path as result
     */
    private String from;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.gpelalofctivity);
        rv_saved_images = findViewById(R.id.rv_saved_images);
        llNoImage = findViewById(R.id.ll_nofav);
        linearMain = findViewById(R.id.linearMain);

        banner_container = findViewById(R.id.banner_container);
        // The AdView is created in code with only its unit id; size and request are applied later
        // by loadBanner, and only when the folder has images.
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.banner));
        banner_container.addView(mAdView);
        activity = gpefoldActivity.this;
        util = new Util(activity);
        util.logFirebaseEvent("Folder Activity");
        // Read before setAdapter so the tap handler it installs already knows whether to return a
        // result or open the dialog.
        from = getIntent().getStringExtra("from");
        setAdapter();
    }

    public void setAdapter() {
        // A failure reading the folder is swallowed, leaving imageList unchanged, and the empty
        // check below then picks the grid or the placeholder.
        try {
            imageList = util.getImageFromFolder(Configuration.FINAL_IMAGE_SAVE_PATH);
        } catch (Exception e) {
        }
        if (!Util.isListNullOrEmpty(imageList)) {

            // isAdLoaded turns true only in onAdLoaded, so reruns after a delete request another
            // banner until one has actually loaded.
            if (!isAdLoaded) {
                loadBanner(true);
            }
            // The sorted list replaces imageList, so every position used by the tap handler and
            // the dialog refers to this order.
            imageList = util.getArrayListInSortingOrderReverse(imageList);
            if (Util.isListNullOrEmpty(imageList))
                return;

            folderAdapter = new gpeAdapter(this, imageList);

            rv_saved_images.setVisibility(View.VISIBLE);
            rv_saved_images.setAdapter(folderAdapter);
            rv_saved_images.setLayoutManager(new GridLayoutManager(this, 2));
            rv_saved_images.addOnItemTouchListener(new RecyclerItemClickListener(gpefoldActivity.this, rv_saved_images, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onLongItemClick(View view, int position) {
                }

                @Override
                public void onItemClick(View view, int position) {
                    // A position outside imageList, possible if the list changed after the grid
                    // was laid out, is caught and ignored.
                    try {
                        // A null or empty tag, or any tag other than "Post" (compared ignoring
                        // case), opens the dialog; "Post" sends the path back as "filePath" with
                        // RESULT_OK and finishes.
                        if (from != null && !from.equalsIgnoreCase("")) {
                            if (from.equalsIgnoreCase("Post")) {
                                Intent intent = new Intent();
                                intent.putExtra("filePath", imageList.get(position));
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                bmpOpenImage(position);
                            }
                        } else {
                            bmpOpenImage(position);
                        }

                    } catch (IndexOutOfBoundsException e) {
                    }
                }
            }));
        } else {
            // Empty folder: loadBanner(false) does nothing, util fills linearMain with its
            // "folder" ad, and the placeholder takes the grid's place.
            loadBanner(false);
            util.refreshUnifiedAd(gpefoldActivity.this, linearMain, "folder");
            rv_saved_images.setVisibility(View.GONE);
            llNoImage.setVisibility(View.VISIBLE);
        }

    }

    private void bmpOpenImage(final int position) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.gpeimagezoom);

        final ImageView imgZoom = dialog.findViewById(R.id.imageView1);
        // decodeFile returns null when the file cannot be decoded; the ImageView then stays empty
        // and saveImageToBitmapRX starts no copy, so share shows the error toast.
        final Bitmap bitmap = BitmapFactory.decodeFile(imageList.get(position));
        imgZoom.setImageBitmap(bitmap);
        if (activity != null && !dialog.isShowing())
            dialog.show();
        final ImageView imgShare = dialog.findViewById(R.id.img_share);
        imgShare.setOnClickListener(v -> {

            // Must match the folder and name that _getObservable writes. It must also lie under a
            // path exposed by the FileProvider for the authority below. Until this image's copy is
            // complete there is none.
            File imagePath = new File(getCacheDir(), "images");
            File newFile = new File(imagePath, "share.jpg");
            // This Uri only records whether the cached copy exists; the Uri actually shared comes
            // from FileProvider below.
            Uri contentUri = newFile.exists() ? Uri.fromFile(newFile) : null;

            if (contentUri != null) {

                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpg");
                    // getUriForFile throws if the file is not under a configured provider path;
                    // that exception, like a failure to start the chooser, ends in the no-app
                    // toast.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                            getApplicationContext(), "com.velderia.photo.background.editor", newFile));
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_img)));
                } catch (Exception e) {
                    util.toast(getString(R.string.no_app_found));
                }


            } else {
                util.toast(getString(R.string.something_went_wrong));
            }


        });

        final ImageView delete_img = dialog.findViewById(R.id.img_delete);
        delete_img.setOnClickListener(v -> new AlertDialog.Builder(gpefoldActivity.this)
                .setMessage(R.string.delete_like)
                .setTitle(R.string.delete)
                .setCancelable(true)
                .setPositiveButton(R.string.ok,
                        (dialogInterface, i) -> {
                            try {
                                // The list is rebuilt from the folder instead of removing one
                                // entry, so the grid matches what is left on disk whether or not
                                // this delete succeeded.
                                new File(imageList.get(position)).delete();
                                try {
                                    if (imageList != null && imageList.size() > 0) {
                                        imageList.clear();
                                    }
                                    setAdapter();
                                } catch (Exception ignored) {

                                }
                                dialog.dismiss();
                            } catch (Exception ee) {
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        (dialog1, which) -> dialog.dismiss())
                .show());

        // Starts the cache copy for this image once the dialog is wired up; a share tap before the
        // copy finishes finds no file and shows the error toast.
        saveImageToBitmapRX(bitmap);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void loadBanner(boolean show) {
        // Only show=true requests an ad; the call with false in the empty case leaves the AdView
        // untouched.
        if (show) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdSize adSize = getAdSize();
                mAdView.setAdSize(adSize);
                mAdView.loadAd(adRequest);
                mAdView.setVisibility(View.VISIBLE);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        isAdLoaded = true;
                        super.onAdLoaded();
                    }
                });
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * @return adsize
     */
    private AdSize getAdSize() {
        // Banner width in dp is screen pixels divided by density, e.g. 1080 px at density 3.0
        // gives 360; 350 is kept only if reading the metrics throws.
        int defaultWidth = 350;
        try {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            float widthPixels = displayMetrics.widthPixels;
            float density = displayMetrics.density;
            defaultWidth = (int) (widthPixels / density);
        } catch (NullPointerException ignored) {
        }

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, defaultWidth);
    }

    /**
     * @param bitmap save bitmap to file for share
     */
    private void saveImageToBitmapRX(Bitmap bitmap) {
        // The previous image's copy goes first. A null bitmap starts no write.
        new File(getCacheDir(), "images/share.jpg").delete();
        if (bitmap != null) {
            // The write runs on the io scheduler and reports on the main thread; keeping the
            // observer in _disposables lets onDestroy dispose a write still pending.
            final DisposableObserver<Boolean> disposableObserver = _getDisposableObserver();
            _getObservable(bitmap).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(disposableObserver);

            _disposables.add(disposableObserver);
        }
    }

    /**
     * @param bitmap  Observable for saving bitmap to cache for share
     * @return flow returns values
     */
    private Observable<Boolean> _getObservable(Bitmap bitmap) {
        // The map body runs per subscription on the io thread; write failures are caught and only
        // printed, so they never reach the observer's onError.
        return Observable.just(true).map(aBoolean -> {
            try {
                File imagePath = new File(getCacheDir(), "images");
                imagePath.mkdirs();
                // Always the same file, so each opened image overwrites the previous share copy.
                // It is written under another name and renamed once complete.
                File part = new File(imagePath, "share.part");
                try (FileOutputStream fos = new FileOutputStream(part)) {
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                }
                // The rename happens after the stream is closed, so share.jpg is either absent or
                // a complete image.
                part.renameTo(new File(imagePath, "share.jpg"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return aBoolean;
        });
    }

    @Override
    protected void onDestroy() {
        try {
            // Disposing pending writes means their observers no longer run once the activity is
            // gone.
            _disposables.clear();
            super.onDestroy();
        } catch (Exception ignored) {
        }

    }

    /**
     * @return  disposableobserver for rxjava call for file saving
     */
    private DisposableObserver<Boolean> _getDisposableObserver() {
        return new DisposableObserver<Boolean>() {
            @Override
            public void onNext(Boolean value) {

            }

            @Override
            public void onError(Throwable e) {
                // Only errors that escape the catch in _getObservable's map reach this toast.
                util.toast(getString(R.string.something_went_wrong));
            }

            @Override
            public void onComplete() {

            }
        };
    }

}
