/*
 * Builds a picture from layers inside gpemContentRootView and saves it as a JPEG. The layers are
 * the cut-out bitmap in gpeCommanUtil.bitErase, extra image stickers, emoji stickers, text bubbles
 * and a chosen background. A photo picked from the gallery or camera is decoded with its EXIF
 * rotation and handed to gpecutActivity through gpeUtil.bitmap; onResume then adds whatever bitmap
 * comes back as another image sticker. Choosing an effect draws the container into gpemSnapshot on
 * the UI thread, and the GL thread of gpemEffectView uploads it, applies an android.media.effect
 * Effect, renders it and reads the pixels back into gpeeffectbitmap and the preview. Three fields
 * hold the selected view of each sticker kind, and every selection path turns the others out of
 * edit mode first. While gpeeffectflag is set, most editing buttons only show a toast, until reset
 * clears it.
 */
package com.velderia.photo.background.editor.code;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.effect.Effect;
import android.media.effect.EffectContext;
import android.media.effect.EffectFactory;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.velderia.photo.background.editor.R;
import com.velderia.photo.background.editor.code.gpeUtilities.gpeGLToolbox;
import com.velderia.photo.background.editor.code.gpeUtilities.gpeTextureRenderer;
import com.velderia.photo.background.editor.code.gpeaddimage.gpecutActivity;
import com.velderia.photo.background.editor.code.gpeaddimage.gpeUtil;
import com.velderia.photo.background.editor.code.gpefolder.gpefoldActivity;
import com.velderia.photo.background.editor.code.gpeview.gpeBubbleInputDialog;
import com.velderia.photo.background.editor.code.gpeview.gpeBubbleTextView;
import com.velderia.photo.background.editor.code.gpeview.gpeStickerView;
import com.velderia.photo.background.editor.code.gpeview.gpeStickerViewimage;
import com.velderia.photo.background.editor.code.marketing.Configuration;
import com.velderia.photo.background.editor.code.marketing.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Objects;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The activity is also the renderer of gpemEffectView, so onSurfaceCreated, onSurfaceChanged and
 * onDrawFrame run on the GL thread while click handlers run on the UI thread. gpemCurrentEffect,
 * gpemSnapshot, gpeeffectbitmap and gpevishalstate are written on one of those threads and read on
 * the other.
 */
public class gpeBackChanActivity extends Activity implements GLSurfaceView.Renderer{

    /**
     * The name of the file that a gallery pick is copied into before it is decoded. It lives in
     * the app's external files directory, or in internal storage when external storage is not
     * mounted.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * The request code for the gallery pick. The camera uses 2 and the background pick uses 1, and
     * onActivityResult tells the three results apart by these values.
     */
    private static final int GALLERY_CODE = 201;
    ImageView gpeemoji, gpetext, gpeivreset,gpeimgaftsave;
    AppCompatSeekBar gpeseekbarbri, gpeseekbarcontra, gpeseekbaropa;
    ImageView gpeimgsetback, gpeimgback, gpeieff, gpeigsave, gpeimgshare;
    HorizontalScrollView gpelinback, gpelinEff, gpehvemoji;
    Util util;

    RelativeLayout gpephotosort,gpeeffectdialog ;
    Typeface tf;
    RelativeLayout gperelAllDraw, gperelseekbri, gperelseekcn, gperelseekop;
    int i = 0;
    /**
     * Set by onEffChange and cleared only by the reset button. While it is true, the background,
     * emoji, text, photo and opacity buttons show a toast instead of acting, and save writes
     * gpeeffectbitmap when that bitmap exists.
     */
    boolean gpeeffectflag = false;
    /**
     * The last GL read-back of the effect view, written on the GL thread by takeScreenshot. Reset
     * and every onEffChange set it back to null, so save falls back to drawing the container until
     * a new frame has been read.
     */
    Bitmap gpeeffectbitmap=null;
    /**
     * Set on the GL thread by each effect case of initEffect. showInPreview posts a preview update
     * only while it is true, and the posted runnable clears it on the UI thread, so frames read
     * before that runnable runs may also post.
     */
    boolean gpevishalstate = false;
    /**
     * gpebtext, gpebflag, gpebbubid and gpebbubid1 are parallel lists indexed by bubble number.
     * They hold the text slot, the flip state "1" or "0", the normal drawable and the flipped
     * drawable. Entries are only added or overwritten, never removed, so the index a bubble
     * captured stays valid after other bubbles are deleted.
     */
    ArrayList<String> gpebtext;
    ArrayList<String> gpebflag;
    ArrayList<Integer> gpebbubid;
    ArrayList<Integer> gpebbubid1;
    /**
     * The container that gets every sticker and bubble and the chosen background. It is also the
     * view that saveCanvas and snapshotCanvas draw into a bitmap.
     */
    private RelativeLayout gpemContentRootView;
    /**
     * The selected image sticker. Creating the first one in onCreate makes it non-null from then
     * on, and the opacity, contrast and brightness seek bars act on it.
     */
    private gpeStickerViewimage gpemcutimageview;
    /**
     * Mirrors the stacking order of the stickers and bubbles in the container: the last entry is
     * the one drawn on top. The onTop handlers move a view to the end and call bringToFront so the
     * list and the container agree.
     */
    private ArrayList<View> gpemViews;
    private gpeStickerView gpemCurrentView;
    private gpeBubbleTextView gpemCurrentEditTextView;
    private gpeBubbleInputDialog gpemBubbleInputDialog;
    /**
     * The copy target for gallery picks, chosen once in onCreate.
     */
    private File gpemFileTemp;
    private EffectContext gpemEffectContext;
    private GLSurfaceView gpemEffectView;
    /**
     * 0 means no effect and makes renderResult draw the untouched texture 0. Any value with a case
     * in initEffect selects that effect. It is written on the UI thread by onEffChange and read on
     * the GL thread in onDrawFrame.
     */
    int gpemCurrentEffect;
    /**
     * Written only on the GL thread in renderResult and read in onDrawFrame to decide whether the
     * frame is read back.
     */
    private volatile boolean saveFrame;
    /**
     * The Effect built by the latest initEffect call. It is released before the next one is
     * created, and it is applied from texture 0 into texture 1.
     */
    private Effect gpemEffect;
    /**
     * gpemImageWidth and gpemImageHeight are the pixel size of the uploaded snapshot. applyEffect
     * passes them to Effect.apply, and gpeloadTextures passes them to the renderer as the texture
     * size.
     */
    private int gpemImageWidth;
    private int gpemImageHeight;
    /**
     * Two GL texture names. Slot 0 holds the uploaded composition and slot 1 is the output of the
     * effect. Both are deleted and regenerated on every gpeloadTextures call.
     */
    private int[] gpemTextures = new int[2];
    // The composition as the UI thread drew it when an effect was chosen; the GL thread uploads it.
    private volatile Bitmap gpemSnapshot;
    /**
     * The renderer is initialised on the first frame. onSurfaceChanged gives it the view size and
     * gpeloadTextures gives it the texture size.
     */
    private gpeTextureRenderer gpemTexRenderer = new gpeTextureRenderer();
    /**
     * Read and written only inside onDrawFrame, so only the GL thread touches it.
     */
    private boolean mInitialized = false;

    /**
     * Created and first loaded in onCreate. The share button shows it only when isLoaded reports
     * true.
     */
    private InterstitialAd mInterstitialAd;



    /**
     * Copies until read returns -1 and closes neither stream, so the caller owns both.
     * onActivityResult opens them in a try-with-resources. For example, a 2500-byte input is
     * written in three chunks of 1024, 1024 and 452 bytes, because each write uses only the
     * bytesRead part of the buffer.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Only stores the number. Nothing is drawn until requestRender, and then the GL thread reads
     * the value in onDrawFrame.
     */
    public void setCurrentEffect(int effect) {
        gpemCurrentEffect = effect;
    }

    /**
     * Hides the three scrollable rows and gpeeffectdialog. Each toggle button calls this before
     * showing its own panel, so at most one of these panels is visible after a toggle.
     */
    public void hideall() {
        gpelinEff.setVisibility(View.GONE);
        gpelinback.setVisibility(View.GONE);
        gpehvemoji.setVisibility(View.GONE);
        gpeeffectdialog.setVisibility(View.GONE);
    }

    /**
     * Takes the bitmap handed over in gpeUtil once: the bitmap is set to null and the flag
     * cleared before super.onResume, so coming back to this screen again does not add the same
     * image twice.
     */
    @Override
    protected void onResume() {

        if (gpeUtil.flag) {
            if (gpeUtil.bitmap != null) {
                // addStickerViewimage makes the returned bitmap the selected image sticker, so the
                // seek bars now act on it and not on the earlier one.
                addStickerViewimage(gpeUtil.bitmap);
                gpeUtil.bitmap = null;
            }
            gpeUtil.flag = false;
        }
        super.onResume();
    }

    /**
     * The order is views first, then listeners, then the first image sticker. The seek bars and
     * the reset button assume gpemcutimageview is set, which happens only in the last step, when
     * gpeCommanUtil.bitErase is added. The GL view renders only on request, so no effect is drawn
     * until onEffChange asks for a frame.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gpebackchangeact);
        // Util is created before anything else here uses it. The text button's failure path in
        // onActivityResult relies on util for its toast.
        util=new Util(this);
        util.logFirebaseEvent("Back Chain Activity");

        // Walks the whole content tree once and gives every TextView the font.ttf typeface from
        // assets.
        overrideFonts(this, findViewById(android.R.id.content));

        // The first interstitial load is requested at creation, so an ad may be ready by the time
        // share is pressed.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstital_id));
        requestNewInterstitial();

        // tf is loaded once here and reused for the three text views of the photo-source dialog.
        tf = Typeface.createFromAsset(getAssets(), "font.ttf");

        gpeivreset=findViewById(R.id.ivreset);
        // Reset empties the container, including stickers, bubbles and extra images, and adds the
        // original cut-out again. The try turns off the three selected views, and any of them may
        // be null, which the empty catch absorbs. gpemCurrentView and gpemCurrentEditTextView
        // still point at the removed views afterwards; only gpemcutimageview is replaced by
        // addStickerViewimage. The bubble lists are not cleared, so new bubbles get the next
        // higher index.
        gpeivreset.setOnClickListener(view -> {
            gpeimgaftsave.setVisibility(View.GONE);
            gpemContentRootView.removeAllViews();
            try {
                gpemCurrentView.setenable(false);
                gpemcutimageview.setenable(false);
                gpemCurrentEditTextView.setenable(false);
            } catch (Exception e) {
            }

            // The preview image is cleared only when an effect had been applied. Otherwise there
            // is nothing in it to clear.
            if (gpeeffectflag)
                gpeimgaftsave.setImageDrawable(null);

            gpeeffectflag=false;
            gpeeffectbitmap=null;
            // This runs after the flag and bitmap are cleared, so the new image sticker becomes
            // gpemcutimageview while the screen is out of effect mode.
            addStickerViewimage(gpeCommanUtil.bitErase);
        });
        // External app storage is used when it is mounted, and internal files otherwise. The file
        // name is the same in both cases.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            gpemFileTemp = new File(getExternalFilesDir(null), TEMP_PHOTO_FILE_NAME);
        } else {
            gpemFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }


        gpemEffectView = findViewById(R.id.effectsview);
        // GLSurfaceView requires the client version before setRenderer and the render mode after
        // it, so these three calls must keep this order.
        gpemEffectView.setEGLContextClientVersion(2);
        gpemEffectView.setRenderer(this);
        // With RENDERMODE_WHEN_DIRTY, onDrawFrame runs only when requestRender is called or the
        // surface changes, not continuously.
        gpemEffectView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Starting at 0 makes the first frame take the no-effect path in renderResult, which also
        // sets saveFrame.
        gpemCurrentEffect = 0;


        gpeeffectdialog = findViewById(R.id.effectdialog);

        gperelAllDraw = findViewById(R.id.relAllDraw);
        gperelseekbri = findViewById(R.id.rel_seek_bright);
        gperelseekcn = findViewById(R.id.rel_seek_cont);
        gperelseekop = findViewById(R.id.relSeekBar);

        gpeimgsetback = findViewById(R.id.imgChSetBacks);
        gpephotosort = findViewById(R.id.photosortr);
        gpeimgback = findViewById(R.id.imgChBacks);
        gpeieff = findViewById(R.id.imgChEff);
        gpeigsave = findViewById(R.id.imgChSave);
        gpeimgshare = findViewById(R.id.imgChShare);

        gpelinback = findViewById(R.id.linBacks);
        gpelinEff = findViewById(R.id.linEff);

        gpehvemoji = findViewById(R.id.hvemoji);
        gpeimgaftsave = findViewById(R.id.imgAfterSave);


        // The progress value goes to the selected image sticker unchanged. The catch covers the
        // case where no image sticker exists, for example when adding bitErase in onCreate failed.
        gpeseekbaropa = findViewById(R.id.seekBar1);
        gpeseekbaropa.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    gpemcutimageview.setOpacity(progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        gpeseekbarcontra = findViewById(R.id.seekBar_contrast);
        gpeseekbarcontra.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The progress value is shifted down by 255, so 255 becomes 0, 0 becomes -255, and
                // each step above 255 is a positive offset of the same size. The brightness bar
                // below uses the same shift.
                int cn_progress = progress - 255;
                try {
                    gpemcutimageview.setContrastProgress(cn_progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        gpeseekbarbri = findViewById(R.id.seekBar_Brightness);
        gpeseekbarbri.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The same shift as contrast: a progress of 300 becomes +45 and a progress of 200
                // becomes -55 before it reaches the image sticker.
                int br_progress = progress - 255;
                try {
                    gpemcutimageview.setBrightProgress(br_progress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The background panel can be toggled only outside effect mode. Showing it first hides the
        // other panels through hideall.
        gpeimgback.setOnClickListener(view -> {
            if (!gpeeffectflag) {
                if (gpelinback.getVisibility() == View.GONE) {
                    hideall();
                    gpelinback.setVisibility(View.VISIBLE);
                } else {
                    gpelinback.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(this, "Does't work this button after the fill Effect.", Toast.LENGTH_SHORT).show();
            }
        });

        // Unlike the other panels, the effects row is not blocked by gpeeffectflag, so another
        // effect can be picked after the first one.
        gpeieff.setOnClickListener(view -> {
            if (gpelinEff.getVisibility() == View.GONE) {
                hideall();
                gpelinEff.setVisibility(View.VISIBLE);
            } else {
                gpelinEff.setVisibility(View.GONE);
            }
        });
        // In effect mode the saved image is the GL read-back of the chosen effect. Until that frame
        // has been read back, and after the "none" effect, the container is saved as it is drawn.
        gpeigsave.setOnClickListener(view -> {
            hideall();
            if (gpeeffectflag && gpeeffectbitmap != null){
                saveBitmapFile(gpeeffectbitmap);
            }
            else {
                saveCanvas();
            }
        });
        // When an ad is loaded it is shown, and gpefoldActivity opens only in onAdClosed, which
        // also requests the next ad. Without a loaded ad the folder screen opens at once.
        gpeimgshare.setOnClickListener(view -> {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        requestNewInterstitial();
                        Intent shareintent = new Intent(gpeBackChanActivity.this, gpefoldActivity.class);
                        startActivity(shareintent);
                    }
                });
            } else {
                Intent shareintent = new Intent(this, gpefoldActivity.class);
                startActivity(shareintent);
            }


        });
        // The four bubble lists start empty. The text button grows them together so that every
        // index is present in all four.
        gpebtext = new ArrayList<>();
        gpebflag = new ArrayList<>();
        gpebbubid = new ArrayList<>();
        gpebbubid1 = new ArrayList<>();

        gpemContentRootView = findViewById(R.id.relForSave);
        gpeemoji = findViewById(R.id.ivemoji);
        gpetext = findViewById(R.id.ivtext);

        gpeemoji.setOnClickListener(view -> {
            if (!gpeeffectflag) {
                if (gpehvemoji.getVisibility() == View.GONE) {
                    hideall();
                    gpehvemoji.setVisibility(View.VISIBLE);
                } else {
                    gpehvemoji.setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(this, "Does't work this button after the fill Effect.", Toast.LENGTH_SHORT).show();
            }
        });

        // gpemViews has to exist before addStickerViewimage at the end of onCreate, which appends
        // to it.
        gpemViews = new ArrayList<>();
        gpetext.setOnClickListener(view -> {
            if (!gpeeffectflag) {

                // All four lists must be extended before addBubble, which reads gpebbubid at the
                // new index. gpebtext.size() - 1 is that index, e.g. 0 for the first bubble.
                gpebtext.add("");
                gpebflag.add("1");
                gpebbubid.add(R.drawable.gpebubble1);
                gpebbubid1.add(R.drawable.gpebubble1);
                addBubble(gpebtext.size() - 1);

            } else {
                Toast.makeText(this, "Does't work this button after the fill Effect.", Toast.LENGTH_SHORT).show();
            }
        });

        // The dialog reports the edited view, text, colour, normal and flipped drawable and the
        // bubble index p. The two drawable ids are stored at p so that onFlipClick later switches
        // between the new pair. gpebflag at p is left as it was.
        gpemBubbleInputDialog = new gpeBubbleInputDialog(this);
        gpemBubbleInputDialog.setCompleteCallBack((view, text, textColor, bubbleId, bubbleId1, p) -> {
            gpeBubbleTextView bubbleTextView = (gpeBubbleTextView) view;
            bubbleTextView.setImageResource(bubbleId);
            bubbleTextView.setText(text, textColor);
            gpebbubid.set(p, bubbleId);
            gpebbubid1.set(p, bubbleId1);

        });
        // If adding the initial image fails, the exception is printed and the screen still opens
        // without it. The seek bars' own try blocks then absorb the missing gpemcutimageview.
        try {
            addStickerViewimage(gpeCommanUtil.bitErase);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recurses into every ViewGroup and sets the font on each leaf TextView, including subclasses
     * such as Button. An exception inside one child's call is caught in that call, so the loop
     * goes on with the next sibling. A new Typeface is created for every TextView instead of
     * reusing tf.
     */
    private void overrideFonts(final Context context, final View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(context, child);
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "font.ttf"));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches on the clicked view's id. Both handled ids end in a return, and any other id
     * reaches default and does nothing.
     */
    public void topBtnOnclick(View v) {
        switch (v.getId()) {
            case R.id.img_top_cn:
                if (!gpeeffectflag) {
                    // Offers camera, gallery or cancel. Every choice dismisses the dialog after
                    // starting its action.
                    Dialog dialog = new Dialog(this);
                    // Must be requested before setContentView, or the dialog throws.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.gpecustomdialog);
                    TextView txtCam = dialog.findViewById(R.id.txtcamera);
                    TextView txtgallery = dialog.findViewById(R.id.txtgallery);
                    TextView txtcancle = dialog.findViewById(R.id.txtcancel);
                    txtCam.setTypeface(tf);
                    txtgallery.setTypeface(tf);
                    txtcancle.setTypeface(tf);
                    txtCam.setOnClickListener(v1 -> {
                        // Any old file at the fixed path is deleted, then the same path is handed
                        // to the camera as EXTRA_OUTPUT. onActivityResult decodes it from that
                        // path under request code 2.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File f = new File("/sdcard/Android/data/demo.jpg");
                        if (f.exists()) {
                            f.delete();
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                        startActivityForResult(intent, 2);
                        dialog.dismiss();
                    });
                    txtgallery.setOnClickListener(v12 -> {
                        // Picks from the external image collection. The result comes back under
                        // GALLERY_CODE and is copied into gpemFileTemp.
                        Intent pictureActionIntent2 = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pictureActionIntent2, GALLERY_CODE);
                        dialog.dismiss();
                    });
                    txtcancle.setOnClickListener(v13 -> dialog.dismiss());
                    dialog.show();
                    return;
                }
                Toast.makeText(this, "Does't work this button after the fill Effect.", Toast.LENGTH_SHORT).show();
                return;
            case R.id.img_top_op:
                if (!gpeeffectflag) {
                    // Toggles gpeeffectdialog outside effect mode, hiding the other panels before
                    // showing it.
                    if (gpeeffectdialog.getVisibility() == View.GONE) {
                        hideall();
                        gpeeffectdialog.setVisibility(View.VISIBLE);
                        return;
                    }
                    gpeeffectdialog.setVisibility(View.GONE);

                    return;
                } else {
                    Toast.makeText(this, "Does't work this button after the fill Effect.", Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
        }
    }

    /**
     * Adds an emoji sticker from a drawable and makes it the selected gpeStickerView. The listener
     * holds this sticker through the final local, so delete and raise act on it without searching
     * the container.
     */
    private void addStickerView(int drawableResId) {
        final gpeStickerView stickerView = new gpeStickerView(this);
        stickerView.setImageResource(drawableResId);
        if (gpemcutimageview != null) {
            gpemcutimageview.setInEdit(false);
        }

        stickerView
                .setOperationListener(new gpeStickerView.OperationListener() {

                    public void onDeleteClick() {
                        gpemViews.remove(stickerView);
                        gpemContentRootView.removeView(stickerView);
                    }

                    // gpemCurrentView is dereferenced without a check, because setCurrentEdit at
                    // the end of this method has already set it by the time a sticker can report
                    // an edit.
                    public void onEdit(gpeStickerView stickerView) {
                        if (gpemCurrentEditTextView != null) {
                            gpemCurrentEditTextView.setInEdit(false);
                        }
                        if (gpemcutimageview != null) {
                            gpemcutimageview.setInEdit(false);
                        }

                        gpemCurrentView.setInEdit(false);
                        gpemCurrentView = stickerView;
                        gpemCurrentView.setInEdit(true);
                    }

                    // Moves the sticker to the end of gpemViews and to the front of the container.
                    // With gpemViews [A, B, C], onTop(A) finds position 0, which is not the last
                    // index 2, removes A to give [B, C], appends it to give [B, C, A], and brings
                    // A to the front. A sticker that is already last is left alone.
                    public void onTop(gpeStickerView stickerView) {

                        int position = gpemViews.indexOf(stickerView);
                        if (position == gpemViews.size() - 1) {
                           return;
                        }
                        gpeStickerView stickerTemp = (gpeStickerView) gpemViews.remove(position);
                        gpemViews.add(gpemViews.size(), stickerTemp);
                        stickerTemp.bringToFront();



                    }
                });

        // FILL_PARENT is the older name for MATCH_PARENT, so every sticker view is laid out over
        // the whole container.
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // The view is added to the container, then to the end of gpemViews so that it counts as
        // topmost, and finally it is selected.
        gpemContentRootView.addView(stickerView, layoutParams);
        gpemViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Adds a bitmap as a gpeStickerViewimage and makes it gpemcutimageview. That field is the
     * target of the opacity, contrast and brightness seek bars. It is used for the initial
     * cut-out, for reset and for images returned in onResume.
     */
    private void addStickerViewimage(Bitmap bitmap) {
        final gpeStickerViewimage stickerView = new gpeStickerViewimage(this);
        stickerView.setBitmap(bitmap);
        if (gpemcutimageview != null) {
            gpemcutimageview.setInEdit(false);
        }

        stickerView
                .setOperationListener(new gpeStickerViewimage.OperationListener() {

                    public void onDeleteClick() {
                        gpemViews.remove(stickerView);
                        gpemContentRootView.removeView(stickerView);
                    }

                    // gpemcutimageview is already non-null here because addStickerViewimage set it
                    // through setCurrentEdit when this sticker was added.
                    public void onEdit(gpeStickerViewimage stickerView) {
                        if (gpemCurrentEditTextView != null) {
                            gpemCurrentEditTextView.setInEdit(false);
                        }
                        if (gpemCurrentView != null) {
                            gpemCurrentView.setInEdit(false);
                        }

                        gpemcutimageview.setInEdit(false);
                        gpemcutimageview = stickerView;
                        gpemcutimageview.setInEdit(true);
                    }

                    // Raises this image sticker with the same list and container reordering as the
                    // emoji stickers.
                    public void onTop(gpeStickerViewimage stickerView) {

                        int position = gpemViews.indexOf(stickerView);
                        if (position == gpemViews.size() - 1) {
                            return;
                        }
                        gpeStickerViewimage stickerTemp = (gpeStickerViewimage) gpemViews.remove(position);
                        gpemViews.add(gpemViews.size(), stickerTemp);
                        stickerTemp.bringToFront();


                    }
                });

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        gpemContentRootView.addView(stickerView, layoutParams);
        gpemViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Works like the drawable overload of addStickerView, except that the sticker shows a bitmap.
     * It becomes the selected gpeStickerView.
     */
    private void addStickerView(Bitmap bitmap) {
        final gpeStickerView stickerView = new gpeStickerView(this);
        stickerView.setBitmap(bitmap);
        if (gpemcutimageview != null) {
            gpemcutimageview.setInEdit(false);
        }

        stickerView
                .setOperationListener(new gpeStickerView.OperationListener() {

                    public void onDeleteClick() {
                        gpemViews.remove(stickerView);
                        gpemContentRootView.removeView(stickerView);
                    }

                    public void onEdit(gpeStickerView stickerView) {
                        if (gpemCurrentEditTextView != null) {
                            gpemCurrentEditTextView.setInEdit(false);
                        }
                        if (gpemcutimageview != null) {
                            gpemcutimageview.setInEdit(false);
                        }

                        gpemCurrentView.setInEdit(false);
                        gpemCurrentView = stickerView;
                        gpemCurrentView.setInEdit(true);
                    }

                    public void onTop(gpeStickerView stickerView) {

                        int position = gpemViews.indexOf(stickerView);
                        if (position == gpemViews.size() - 1) {
                            return;
                        }
                        gpeStickerView stickerTemp = (gpeStickerView) gpemViews.remove(position);
                        gpemViews.add(gpemViews.size(), stickerTemp);
                        stickerTemp.bringToFront();


                    }
                });

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        gpemContentRootView.addView(stickerView, layoutParams);
        gpemViews.add(stickerView);
        setCurrentEdit(stickerView);
    }

    /**
     * Adds a text bubble bound to slot index of the four bubble lists, and the listener captures
     * that index. Flip, edit and the input dialog keep using the same slot for as long as the
     * bubble exists.
     */
    private void addBubble(final int index) {
        if (gpemcutimageview != null) {
            gpemcutimageview.setInEdit(false);
        }

        // The bubble starts with white text and the font.ttf typeface. Its first drawable is read
        // from gpebbubid, so the lists must already hold the index.
        final gpeBubbleTextView bubbleTextView = new gpeBubbleTextView(
                this, Color.WHITE, 0L, Typeface.createFromAsset(getAssets(),
                "font.ttf"));
        bubbleTextView.setImageResource(gpebbubid.get(index));
        bubbleTextView.setOperationListener(new gpeBubbleTextView.OperationListener() {

            public void onDeleteClick() {
                gpemViews.remove(bubbleTextView);
                gpemContentRootView.removeView(bubbleTextView);
            }

            // Alternates between the two drawables stored for this slot. If the flag is "1", the
            // bubble shows gpebbubid1[index] and the flag becomes "0"; the next flip shows
            // gpebbubid[index] and sets the flag back to "1".
            public void onFlipClick() {
                if (gpebflag.get(index).contains("1")) {
                    bubbleTextView.setImageResource(gpebbubid1.get(index));
                    gpebflag.set(index, "0");
                } else {
                    bubbleTextView.setImageResource(gpebbubid.get(index));
                    gpebflag.set(index, "1");
                }
            }

            public void onEdit(gpeBubbleTextView bubbleTextView) {
                if (gpemCurrentView != null) {
                    gpemCurrentView.setInEdit(false);
                }
                if (gpemcutimageview != null) {
                    gpemcutimageview.setInEdit(false);
                }
                // gpemCurrentEditTextView is non-null here, because setCurrentEdit at the end of
                // addBubble assigned it.
                gpemCurrentEditTextView.setInEdit(false);
                gpemCurrentEditTextView = bubbleTextView;
                gpemCurrentEditTextView.setInEdit(true);
            }

            // Binds the dialog to this view and its index before showing it. The complete callback
            // set in onCreate writes the result back to that same index.
            public void onClick(gpeBubbleTextView bubbleTextView) {
                gpemBubbleInputDialog.setBubbleTextView(bubbleTextView, index);
                gpemBubbleInputDialog.show();
            }

            // Raises the bubble with the same reordering as the stickers: remove it from its
            // position in gpemViews, append it, and bring it to the front.
            public void onTop(final gpeBubbleTextView textView) {
                int position = gpemViews.indexOf(textView);
                if (position == gpemViews.size() - 1) {
                    return;
                }
                gpeBubbleTextView gpeBubbleTextViewTemp = (gpeBubbleTextView) gpemViews.remove(position);

                gpemViews.add(gpemViews.size(), gpeBubbleTextViewTemp);
                gpeBubbleTextViewTemp.bringToFront();

            }
        });
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        gpemContentRootView.addView(bubbleTextView, layoutParams);
        gpemViews.add(bubbleTextView);
        setCurrentEdit(bubbleTextView);
    }

    /**
     * There is one overload for each of the three view kinds. Each turns edit mode off on
     * whichever selected views exist, then stores the given view in the field of its kind and
     * turns its edit mode on. The other two fields keep their views, but out of edit mode.
     */
    private void setCurrentEdit(gpeStickerView stickerView) {
        if (gpemCurrentView != null) {
            gpemCurrentView.setInEdit(false);
        }
        if (gpemCurrentEditTextView != null) {
            gpemCurrentEditTextView.setInEdit(false);
        }
        if (gpemcutimageview != null) {
            gpemcutimageview.setInEdit(false);
        }
        gpemCurrentView = stickerView;
        gpemCurrentView.setInEdit(true);
    }

    private void setCurrentEdit(gpeStickerViewimage stickerView) {
        if (gpemCurrentView != null) {
            gpemCurrentView.setInEdit(false);
        }
        if (gpemCurrentEditTextView != null) {
            gpemCurrentEditTextView.setInEdit(false);
        }
        if (gpemcutimageview != null) {
            gpemcutimageview.setInEdit(false);
        }
        gpemcutimageview = stickerView;
        gpemcutimageview.setInEdit(true);
    }

    private void setCurrentEdit(gpeBubbleTextView bubbleTextView) {
        if (gpemCurrentView != null) {
            gpemCurrentView.setInEdit(false);
        }
        if (gpemCurrentEditTextView != null) {
            gpemCurrentEditTextView.setInEdit(false);
        }
        if (gpemcutimageview != null) {
            gpemcutimageview.setInEdit(false);
        }
        gpemCurrentEditTextView = bubbleTextView;
        gpemCurrentEditTextView.setInEdit(true);
    }

    /**
     * Each selected view leaves edit mode in its own try, so a null field does not stop the
     * others. Then the container is drawn at its laid-out size into an ARGB_8888 bitmap and
     * written as a quality-100 JPEG. The file is named by the current millisecond count, a
     * 13-digit number followed by .jpg, under Configuration.FINAL_IMAGE_SAVE_PATH.
     */
    private void saveCanvas() {
        try {
            gpemCurrentView.setInEdit(false);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            gpemcutimageview.setInEdit(false);
        } catch (Exception e1) {
            e1.printStackTrace();

        }
        try {
            gpemCurrentEditTextView.setInEdit(false);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The folder is created if it is missing before the file inside it is created.
        File folder = new File(Configuration.FINAL_IMAGE_SAVE_PATH);
        File file = new File(Configuration.FINAL_IMAGE_SAVE_PATH, System.currentTimeMillis()+".jpg");
        folder.mkdirs();

        Bitmap bm = Bitmap.createBitmap(gpemContentRootView.getWidth(),
                gpemContentRootView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        gpemContentRootView.draw(canvas);
        // The JPEG is encoded into memory first and then written in one call. The success toast
        // appears only after that write returns; any failure is printed and shows no toast.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bm.compress(CompressFormat.JPEG, 100, byteArrayOutputStream);
        try {
            file.createNewFile();
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(byteArrayOutputStream.toByteArray());
            }
            Toast.makeText(this, "Save Successfully",Toast.LENGTH_SHORT
                    ).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns null when createBitmap throws or memory runs out, for example before
     * gpemContentRootView has been laid out and its width is 0. It changes and draws the views, so
     * it runs on the UI thread; onEffChange keeps the result for gpeloadTextures.
     */
    private Bitmap snapshotCanvas() {
        try {
            gpemCurrentView.setInEdit(false);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            gpemcutimageview.setInEdit(false);
        } catch (Exception e1) {
            e1.printStackTrace();

        }
        try {
            gpemCurrentEditTextView.setInEdit(false);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // bm stays null if createBitmap fails. If createBitmap succeeds but draw then throws, the
        // assigned bitmap is still returned.
        Bitmap bm = null;
        try {
            bm = Bitmap.createBitmap(gpemContentRootView.getWidth(),
                    gpemContentRootView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            gpemContentRootView.draw(canvas);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
        return bm;

    }

    /**
     * Writes an already rendered bitmap to the same folder with the same naming as saveCanvas. No
     * edit-mode handling is needed because the pixels are fixed. It is used for gpeeffectbitmap
     * when save is pressed in effect mode.
     */
    private void saveBitmapFile(Bitmap bitmap) {

        File folder = new File(Configuration.FINAL_IMAGE_SAVE_PATH);
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        folder.mkdirs();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(CompressFormat.JPEG, 100, byteArrayOutputStream);
        try {
            file.createNewFile();
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                fileOutputStream.write(byteArrayOutputStream.toByteArray());
            }
            Toast.makeText(this, "Successfully save in app folder."
                    , Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each emoji button id to the drawable with the same number, so viv23 gives gpeemoji23.
     * An id without a case adds nothing. The gpeeffectflag check lives in the button that opens
     * the emoji row, not here.
     */
    public void setemoji(View v) {
        switch (v.getId()) {
            case R.id.viv1:
                addStickerView(R.drawable.gpeemoji1);
                break;
            case R.id.viv10:
                addStickerView(R.drawable.gpeemoji10);
                break;
            case R.id.viv11:
                addStickerView(R.drawable.gpeemoji11);
                break;
            case R.id.viv12:
                addStickerView(R.drawable.gpeemoji12);
                break;
            case R.id.viv13:
                addStickerView(R.drawable.gpeemoji13);
                break;
            case R.id.viv14:
                addStickerView(R.drawable.gpeemoji14);
                break;
            case R.id.viv15:
                addStickerView(R.drawable.gpeemoji15);
                break;
            case R.id.viv16:
                addStickerView(R.drawable.gpeemoji16);
                break;
            case R.id.viv17:
                addStickerView(R.drawable.gpeemoji17);
                break;
            case R.id.viv18:
                addStickerView(R.drawable.gpeemoji18);
                break;
            case R.id.viv19:
                addStickerView(R.drawable.gpeemoji19);
                break;
            case R.id.viv2:
                addStickerView(R.drawable.gpeemoji2);
                break;
            case R.id.viv20:
                addStickerView(R.drawable.gpeemoji20);
                break;
            case R.id.viv21:
                addStickerView(R.drawable.gpeemoji21);
                break;
            case R.id.viv22:
                addStickerView(R.drawable.gpeemoji22);
                break;
            case R.id.viv23:
                addStickerView(R.drawable.gpeemoji23);
                break;
            case R.id.viv24:
                addStickerView(R.drawable.gpeemoji24);
                break;
            case R.id.viv25:
                addStickerView(R.drawable.gpeemoji25);
                break;
            case R.id.viv26:
                addStickerView(R.drawable.gpeemoji26);
                break;
            case R.id.viv27:
                addStickerView(R.drawable.gpeemoji27);
                break;
            case R.id.viv28:
                addStickerView(R.drawable.gpeemoji28);
                break;
            case R.id.viv29:
                addStickerView(R.drawable.gpeemoji29);
                break;
            case R.id.viv3:
                addStickerView(R.drawable.gpeemoji3);
                break;
            case R.id.viv30:
                addStickerView(R.drawable.gpeemoji30);
                break;
            case R.id.viv31:
                addStickerView(R.drawable.gpeemoji31);
                break;
            case R.id.viv32:
                addStickerView(R.drawable.gpeemoji32);
                break;
            case R.id.viv33:
                addStickerView(R.drawable.gpeemoji33);
                break;
            case R.id.viv34:
                addStickerView(R.drawable.gpeemoji34);
                break;
            case R.id.viv35:
                addStickerView(R.drawable.gpeemoji35);
                break;
            case R.id.viv36:
                addStickerView(R.drawable.gpeemoji36);
                break;
            case R.id.viv37:
                addStickerView(R.drawable.gpeemoji37);
                break;
            case R.id.viv38:
                addStickerView(R.drawable.gpeemoji38);
                break;
            case R.id.viv39:
                addStickerView(R.drawable.gpeemoji39);
                break;
            case R.id.viv4:
                addStickerView(R.drawable.gpeemoji4);
                break;
            case R.id.viv40:
                addStickerView(R.drawable.gpeemoji40);
                break;
            case R.id.viv41:
                addStickerView(R.drawable.gpeemoji41);
                break;
            case R.id.viv42:
                addStickerView(R.drawable.gpeemoji42);
                break;
            case R.id.viv43:
                addStickerView(R.drawable.gpeemoji43);
                break;
            case R.id.viv44:
                addStickerView(R.drawable.gpeemoji44);
                break;
            case R.id.viv45:
                addStickerView(R.drawable.gpeemoji45);
                break;
            case R.id.viv46:
                addStickerView(R.drawable.gpeemoji46);
                break;
            case R.id.viv47:
                addStickerView(R.drawable.gpeemoji47);
                break;
            case R.id.viv48:
                addStickerView(R.drawable.gpeemoji48);
                break;
            case R.id.viv49:
                addStickerView(R.drawable.gpeemoji49);
                break;
            case R.id.viv5:
                addStickerView(R.drawable.gpeemoji5);
                break;
            case R.id.viv50:
                addStickerView(R.drawable.gpeemoji50);
                break;
            case R.id.viv51:
                addStickerView(R.drawable.gpeemoji51);
                break;
            case R.id.viv52:
                addStickerView(R.drawable.gpeemoji52);
                break;
            case R.id.viv53:
                addStickerView(R.drawable.gpeemoji53);
                break;
            case R.id.viv54:
                addStickerView(R.drawable.gpeemoji54);
                break;
            case R.id.viv55:
                addStickerView(R.drawable.gpeemoji55);
                break;
            case R.id.viv56:
                addStickerView(R.drawable.gpeemoji56);
                break;
            case R.id.viv57:
                addStickerView(R.drawable.gpeemoji57);
                break;
            case R.id.viv58:
                addStickerView(R.drawable.gpeemoji58);
                break;
            case R.id.viv59:
                addStickerView(R.drawable.gpeemoji59);
                break;
            case R.id.viv6:
                addStickerView(R.drawable.gpeemoji6);
                break;
            case R.id.viv60:
                addStickerView(R.drawable.gpeemoji60);
                break;
            case R.id.viv61:
                addStickerView(R.drawable.gpeemoji61);
                break;
            case R.id.viv62:
                addStickerView(R.drawable.gpeemoji62);
                break;
            case R.id.viv63:
                addStickerView(R.drawable.gpeemoji63);
                break;
            case R.id.viv64:
                addStickerView(R.drawable.gpeemoji64);
                break;
            case R.id.viv65:
                addStickerView(R.drawable.gpeemoji65);
                break;
            case R.id.viv66:
                addStickerView(R.drawable.gpeemoji66);
                break;
            case R.id.viv67:
                addStickerView(R.drawable.gpeemoji67);
                break;
            case R.id.viv68:
                addStickerView(R.drawable.gpeemoji68);
                break;
            case R.id.viv69:
                addStickerView(R.drawable.gpeemoji69);
                break;
            case R.id.viv7:
                addStickerView(R.drawable.gpeemoji7);
                break;
            case R.id.viv70:
                addStickerView(R.drawable.gpeemoji70);
                break;
            case R.id.viv71:
                addStickerView(R.drawable.gpeemoji71);
                break;
            case R.id.viv72:
                addStickerView(R.drawable.gpeemoji72);
                break;
            case R.id.viv73:
                addStickerView(R.drawable.gpeemoji73);
                break;
            case R.id.viv74:
                addStickerView(R.drawable.gpeemoji74);
                break;
            case R.id.viv75:
                addStickerView(R.drawable.gpeemoji75);
                break;
            case R.id.viv76:
                addStickerView(R.drawable.gpeemoji76);
                break;
            case R.id.viv8:
                addStickerView(R.drawable.gpeemoji8);
                break;
            case R.id.viv9:
                addStickerView(R.drawable.gpeemoji9);
                break;
        }
    }
    /**
     * finish is called before super.onBackPressed, which ends the screen as well. Nothing is saved
     * on the way out.
     */
    public void onBackPressed() {

        finish();
        super.onBackPressed();

    }
    /**
     * Each preset button sets the container background, so it is drawn in saves and snapshots. The
     * drawable number is one above the button number, so btnBack0 gives gpeback1 and btnBack15
     * gives gpeback16. The gallery button opens a chooser, and its result comes back under request
     * code 1.
     */
    public void onBackChange(View v) {
        switch (v.getId()) {
            case R.id.btnBack0:
                gpemContentRootView.setBackgroundResource(R.drawable.gpeback1);
                break;
            case R.id.btnBack1:
                gpemContentRootView.setBackgroundResource(R.drawable.gpeback2);
                break;
            case R.id.btnBack2:
                gpemContentRootView.setBackgroundResource(R.drawable.gpeback3);
                break;
            case R.id.btnBack3:
                gpemContentRootView.setBackgroundResource(R.drawable.gpeback4);
                break;
            case R.id.btnBack4:
                gpemContentRootView.setBackgroundResource(R.drawable.gpeback5);
                break;
            case R.id.btnBack5:
                gpemContentRootView.setBackgroundResource(R.drawable.gpeback6);
                break;
            case R.id.btnBack6:
                gpemContentRootView.setBackgroundResource(R.drawable.gpeback7);
                break;
            case R.id.btnBack7:
                gpemContentRootView.setBackgroundResource(R.drawable.gpeback8);
                break;
            case R.id.btnBack8:
                gpemContentRootView.setBackgroundResource(R.drawable.gpeback9);
                break;
            case R.id.btnBack9:
                gpemContentRootView.setBackgroundResource(R.drawable.gpeback10);
                break;
            case R.id.btnBack10:
                gpemContentRootView.setBackgroundResource(R.drawable.gpeback11);
                break;
            case R.id.btnBack11:
                gpemContentRootView.setBackgroundResource(R.drawable.gpeback12);
                break;
            case R.id.btnBack12:
                gpemContentRootView.setBackgroundResource(R.drawable.gpeback13);
                break;
            case R.id.btnBack13:
                gpemContentRootView.setBackgroundResource(R.drawable.gpeback14);
                break;
            case R.id.btnBack14:
                gpemContentRootView.setBackgroundResource(R.drawable.gpeback15);
                break;
            case R.id.btnBack15:
                gpemContentRootView.setBackgroundResource(R.drawable.gpeback16);
                break;
            case R.id.btnBackGallery:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");
                Intent chooserIntent = Intent.createChooser(intent, "Select Image");
                // The chooser wraps the GET_CONTENT intent, and the MediaStore PICK intent is
                // offered as an extra initial choice in the same list.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
                startActivityForResult(chooserIntent, 1);
                break;
        }
    }

    /**
     * The three request codes are checked by separate ifs. The gallery and camera paths run only
     * on RESULT_OK, while code 1 runs whatever the result code is.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GALLERY_CODE && resultCode == RESULT_OK) {
            // The picked content is copied into gpemFileTemp so that orignal can read both the
            // pixels and the EXIF orientation from a file path. A null data Intent, a missing Uri
            // or any stream or decode failure lands in the catch and shows only a toast.
            try (InputStream inputStream = getContentResolver().openInputStream(Objects.requireNonNull(data.getData()));
                 FileOutputStream fileOutputStream = new FileOutputStream(gpemFileTemp)) {
                copyStream(inputStream, fileOutputStream);
                gpeUtil.bitmap = orignal(gpemFileTemp.getPath());
                // The decoded bitmap is handed over through gpeUtil.bitmap before
                // gpecutActivity starts. onResume adds the result when gpeUtil.flag is set.
                startActivity(new Intent(this, gpecutActivity.class));
            } catch (Exception e) {
                util.toast(getString(R.string.something_went_wrong));
            }
        }
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // The camera image is read back from the same fixed path that was passed as
            // EXTRA_OUTPUT, then goes through the same cut screen hand-over as a gallery pick.
            gpeUtil.bitmap = orignal("/sdcard/Android/data/demo.jpg");
            startActivity(new Intent(this, gpecutActivity.class));
        }
        if (requestCode == 1) {
            try {
                // The _data column is queried to turn the Uri into a file path, which is then
                // decoded as the new background. On a cancelled pick data is null, and a missing
                // column makes getColumnIndex return -1; the resulting exceptions are swallowed by
                // the empty catch.
                Uri selectedImage = data.getData();
                String[] filePath = {"_data"};
                try (Cursor c = getContentResolver().query(selectedImage, filePath,
                        null, null, null)) {
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String picturePath = c.getString(columnIndex);
                    gpemContentRootView.setBackground(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(picturePath)));
                }
            }catch (Exception e){}
        }
    }

    /**
     * Enters effect mode and, for every button except btnEff0, stores the effect number, draws the
     * container into gpemSnapshot and requests one GL frame. Both fields are set before
     * requestRender so the next onDrawFrame sees them together. For example, btnEff4 stores 4 and
     * initEffect builds a contrast effect with contrast 1.4. btnEff0 stores no number and requests
     * no frame.
     */
    public void onEffChange(View v) {
        gpeeffectflag = true;
        // A read-back of an earlier frame is not this choice's result.
        gpeeffectbitmap = null;
        // Each current view that exists stops taking touches.
        if (gpemCurrentView != null) {
            gpemCurrentView.setenable(true);
        }
        if (gpemcutimageview != null) {
            gpemcutimageview.setenable(true);
        }
        if (gpemCurrentEditTextView != null) {
            gpemCurrentEditTextView.setenable(true);
        }
        if (v.getId() == R.id.btnEff0) {
            // Nothing to do
        } else {
            if (v.getId() == R.id.btnEff1) {
                setCurrentEffect(1);
                gpemSnapshot = snapshotCanvas();
                gpemEffectView.requestRender();
            } else if ((v.getId() == R.id.btnEff2)) {
                setCurrentEffect(2);
                gpemSnapshot = snapshotCanvas();
                gpemEffectView.requestRender();
            } else if (v.getId() == R.id.btnEff3) {
                setCurrentEffect(3);
                gpemSnapshot = snapshotCanvas();
                gpemEffectView.requestRender();

            } else if (v.getId() == R.id.btnEff4) {
                setCurrentEffect(4);
                gpemSnapshot = snapshotCanvas();
                gpemEffectView.requestRender();
            } else if (v.getId() == R.id.btnEff5) {
                setCurrentEffect(5);
                gpemSnapshot = snapshotCanvas();
                gpemEffectView.requestRender();
            } else if (v.getId() == R.id.btnEff6) {
                setCurrentEffect(6);
                gpemSnapshot = snapshotCanvas();
                gpemEffectView.requestRender();
            } else if (v.getId() == R.id.btnEff7) {
                setCurrentEffect(7);
                gpemSnapshot = snapshotCanvas();
                gpemEffectView.requestRender();
            } else if (v.getId() == R.id.btnEff8) {
                setCurrentEffect(8);
                gpemSnapshot = snapshotCanvas();
                gpemEffectView.requestRender();
            } else if (v.getId() == R.id.btnEff9) {
                setCurrentEffect(9);
                gpemSnapshot = snapshotCanvas();
                gpemEffectView.requestRender();
            }
            else if (v.getId() == R.id.btnEff12) {
                setCurrentEffect(12);
                gpemSnapshot = snapshotCanvas();
                gpemEffectView.requestRender();
            } else if (v.getId() == R.id.btnEff13) {
                setCurrentEffect(13);
                gpemSnapshot = snapshotCanvas();
                gpemEffectView.requestRender();
            } else if (v.getId() == R.id.btnEff14) {
                setCurrentEffect(14);
                gpemSnapshot = snapshotCanvas();
                gpemEffectView.requestRender();
            }else if (v.getId() == R.id.btnEff15) {
                setCurrentEffect(15);
                gpemSnapshot = snapshotCanvas();
                gpemEffectView.requestRender();}
             else if (v.getId() == R.id.btnEff16) {
                setCurrentEffect(16);
                gpemSnapshot = snapshotCanvas();
                gpemEffectView.requestRender();
            } else if (v.getId() == R.id.btnEff18) {
                setCurrentEffect(18);
                gpemSnapshot = snapshotCanvas();
                gpemEffectView.requestRender();
            }  else if (v.getId() == R.id.btnEff19) {
                 setCurrentEffect(19);
                 gpemSnapshot = snapshotCanvas();
                gpemEffectView.requestRender();
             }
            else if (v.getId() == R.id.btnEff20) {
                setCurrentEffect(20);
                gpemSnapshot = snapshotCanvas();
                gpemEffectView.requestRender();
            }  else if (v.getId() == R.id.btnEff21) {
                 setCurrentEffect(21);
                 gpemSnapshot = snapshotCanvas();
                 gpemEffectView.requestRender();
             }
              else if (v.getId() == R.id.btnEff22) {
                 setCurrentEffect(22);
                 gpemSnapshot = snapshotCanvas();
                 gpemEffectView.requestRender();
             } else if (v.getId() == R.id.btnEff23) {
                setCurrentEffect(23);
                gpemSnapshot = snapshotCanvas();
                gpemEffectView.requestRender();
            }
        }
        // The preview appears at once. Its image arrives asynchronously once the GL thread reads
        // back a frame and showInPreview posts it.
        gpeimgaftsave.setVisibility(View.VISIBLE);

        // The effects row closes after a choice. The preview ImageView stays visible over the
        // composition.
        gpelinEff.setVisibility(View.GONE);
    }

    /**
     * Must run with the GL context current. Index 0 of gpemTextures gets the composition snapshot
     * that onEffChange took, and index 1 is left for the effect output. The renderer's texture size
     * follows the snapshot's pixel size, which equals gpemContentRootView's laid-out size. Before
     * any snapshot, as on the first frame, nothing is uploaded.
     */
    private void gpeloadTextures() {
        // Replace the previous textures
        GLES20.glDeleteTextures(2, gpemTextures, 0);
        // Texture names are generated even when no snapshot exists yet, so the two slots are
        // always valid names.
        GLES20.glGenTextures(2, gpemTextures, 0);
                // The volatile field is read once into a local, so a new snapshot written by the
                // UI thread cannot swap bitmaps in the middle of this upload.
                Bitmap bitmap = gpemSnapshot;
        if (bitmap == null) {
            return;
        }
        // These dimensions feed both updateTextureSize and applyEffect. A 1080 by 1350 container
        // therefore gives a 1080 by 1350 texture and effect pass.
        gpemImageWidth = bitmap.getWidth();
        gpemImageHeight = bitmap.getHeight();
        gpemTexRenderer.updateTextureSize(gpemImageWidth, gpemImageHeight);

        // Upload to texture
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gpemTextures[0]);
        // The bitmap is uploaded as mip level 0 of texture 0, which is bound on the line above.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        // Set texture parameters
        gpeGLToolbox.initTexParams();
    }

    /**
     * Releases the previous Effect before creating the next, because each Effect holds GL
     * resources. Each case also reloads textures, so the effect always starts from the composition
     * snapshot rather than from an earlier effect's output. Setting gpevishalstate lets the
     * next read-back reach the preview.
     */
    private void initEffect() {
        // gpemEffectContext exists only after the first onDrawFrame. initEffect is reached only
        // from onDrawFrame after that setup, so the factory is available here.
        EffectFactory effectFactory = gpemEffectContext.getFactory();
        if (gpemEffect != null) {
            gpemEffect.release();
        }
        switch (gpemCurrentEffect) {
            case 1:
                gpeloadTextures();
                gpemEffect = effectFactory.createEffect(
                        EffectFactory.EFFECT_AUTOFIX);
                gpemEffect.setParameter("scale", .5f);
                gpevishalstate = true;
                break;

            case 2:
                gpeloadTextures();
                gpemEffect = effectFactory.createEffect(
                        EffectFactory.EFFECT_BLACKWHITE);
                gpemEffect.setParameter("black", .1f);
                gpemEffect.setParameter("white", .7f);
                gpevishalstate = true;
                break;

            case 3:
                gpeloadTextures();
                gpemEffect = effectFactory.createEffect(
                        EffectFactory.EFFECT_BRIGHTNESS);
                gpemEffect.setParameter("brightness", 2.0f);
                gpevishalstate = true;
                break;

            case 4:
                gpeloadTextures();
                gpemEffect = effectFactory.createEffect(
                        EffectFactory.EFFECT_CONTRAST);
                gpemEffect.setParameter("contrast", 1.4f);
                gpevishalstate = true;
                break;

            case 5:
                gpeloadTextures();
                gpemEffect = effectFactory.createEffect(
                        EffectFactory.EFFECT_CROSSPROCESS);
                gpevishalstate = true;
                break;

            case 6:
                gpeloadTextures();
                gpemEffect = effectFactory.createEffect(
                        EffectFactory.EFFECT_DOCUMENTARY);
                gpevishalstate = true;
                break;

            case 7:
                gpeloadTextures();
                gpemEffect = effectFactory.createEffect(
                        EffectFactory.EFFECT_DUOTONE);
                // The duotone effect takes the two colours as packed ARGB ints from Color.
                gpemEffect.setParameter("first_color", Color.YELLOW);
                gpemEffect.setParameter("second_color", Color.DKGRAY);
                gpevishalstate = true;
                break;

            case 8:
                gpeloadTextures();
                gpemEffect = effectFactory.createEffect(
                        EffectFactory.EFFECT_FILLLIGHT);
                gpemEffect.setParameter("strength", .8f);
                gpevishalstate = true;
                break;

            case 9:
                gpeloadTextures();
                gpemEffect = effectFactory.createEffect(
                        EffectFactory.EFFECT_FISHEYE);
                gpemEffect.setParameter("scale", .5f);
                gpevishalstate = true;
                break;

            case 10:
                gpeloadTextures();
                gpemEffect = effectFactory.createEffect(
                        EffectFactory.EFFECT_FLIP);
                gpemEffect.setParameter("vertical", true);
                gpevishalstate = true;
                break;

            case 11:
                gpeloadTextures();
                gpemEffect = effectFactory.createEffect(
                        EffectFactory.EFFECT_FLIP);
                gpemEffect.setParameter("horizontal", true);
                gpevishalstate = true;
                break;

            case 12:
                gpeloadTextures();
                gpemEffect = effectFactory.createEffect(
                        EffectFactory.EFFECT_GRAIN);
                gpemEffect.setParameter("strength", 1.0f);
                gpevishalstate = true;
                break;

            case 13:
                gpeloadTextures();
                gpemEffect = effectFactory.createEffect(
                        EffectFactory.EFFECT_GRAYSCALE);
                gpevishalstate = true;
                break;

            case 14:
                gpeloadTextures();
                gpemEffect = effectFactory.createEffect(
                        EffectFactory.EFFECT_LOMOISH);
                gpevishalstate = true;
                break;

            case 15:
                gpeloadTextures();
                gpemEffect = effectFactory.createEffect(
                        EffectFactory.EFFECT_NEGATIVE);
                gpevishalstate = true;
                break;

            case 16:
                gpeloadTextures();
                gpemEffect = effectFactory.createEffect(
                        EffectFactory.EFFECT_POSTERIZE);
                gpevishalstate = true;
                break;

            case 17:
                gpeloadTextures();
                gpemEffect = effectFactory.createEffect(
                        EffectFactory.EFFECT_ROTATE);
                gpemEffect.setParameter("angle", 180);
                gpevishalstate = true;
                break;

            case 18:
                gpeloadTextures();
                gpemEffect = effectFactory.createEffect(
                        EffectFactory.EFFECT_SATURATE);
                gpemEffect.setParameter("scale", .5f);
                gpevishalstate = true;
                break;

            case 19:
                gpeloadTextures();
                gpemEffect = effectFactory.createEffect(
                        EffectFactory.EFFECT_SEPIA);
                gpevishalstate = true;
                break;

            case 20:
                gpeloadTextures();
                gpemEffect = effectFactory.createEffect(
                        EffectFactory.EFFECT_SHARPEN);
                gpevishalstate = true;
                break;
                case 21:
                gpeloadTextures();
                gpemEffect = effectFactory.createEffect(
                        EffectFactory.EFFECT_TEMPERATURE);
                gpemEffect.setParameter("scale", .9f);
                gpevishalstate = true;
                break;

            case 22:
                gpeloadTextures();
                gpemEffect = effectFactory.createEffect(
                        EffectFactory.EFFECT_TINT);
                gpemEffect.setParameter("tint", Color.MAGENTA);
                gpevishalstate = true;
                break;

            case 23:
                gpeloadTextures();
                gpemEffect = effectFactory.createEffect(
                        EffectFactory.EFFECT_VIGNETTE);
                gpemEffect.setParameter("scale", .5f);
                gpevishalstate = true;
                break;

        }
    }

    /**
     * Applies the effect from texture 0 into texture 1 at the snapshot size. It runs only when
     * gpemCurrentEffect is nonzero, directly after initEffect has built the effect and reloaded
     * texture 0.
     */
    private void applyEffect() {
        gpemEffect.apply(gpemTextures[0], gpemImageWidth, gpemImageHeight, gpemTextures[1]);
    }

    /**
     * Chooses which texture the renderer draws into the view. Texture 1 is drawn when an effect is
     * active, and texture 0 holds the snapshot or nothing yet.
     */
    private void renderResult() {
        if (gpemCurrentEffect != 0) {

             // render the result of applyEffect()
            gpemTexRenderer.renderTexture(gpemTextures[1]);
        } else {
            //if no effect is chosen, just render the original bitmap
            saveFrame = true;
            gpemTexRenderer.renderTexture(gpemTextures[0]);
        }
    }

    /**
     * Runs on the GL thread, so the ImageView update is posted to the main looper, because views
     * may only be changed there. The bitmap is passed by reference, so the ImageView and
     * gpeeffectbitmap hold the same object.
     */
    private void showInPreview(final Bitmap bitmap) {

        if (gpevishalstate) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    gpeimgaftsave.setImageBitmap(bitmap);
                    gpevishalstate = false;
                }
            });

        }
    }

    /**
     * Reads back the whole effect view, not the source image: the buffer sizes come from
     * gpemEffectView's width and height, and the result also becomes gpeeffectbitmap, which the
     * save button writes out while gpeeffectflag is set.
     */
    public Bitmap takeScreenshot(GL10 mGL) {
        final int mWidth = gpemEffectView.getWidth();
        final int mHeight = gpemEffectView.getHeight();
        // Two buffers of width times height ints are allocated on every call. For a 1080 by 1920
        // view that is 2,073,600 ints, about 8.3 MB, in each buffer.
        IntBuffer ib = IntBuffer.allocate(mWidth * mHeight);
        IntBuffer ibt = IntBuffer.allocate(mWidth * mHeight);
        mGL.glReadPixels(0, 0, mWidth, mHeight, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

        // Flip the rows, since GL reads the image bottom-up.
        for (int i = 0; i < mHeight; i++) {
            for (int j = 0; j < mWidth; j++) {
                // Row i of the read-back goes to row height - 1 - i. With a height of 4, row 0
                // becomes row 3 and row 3 becomes row 0, so the bitmap is upright.
                ibt.put((mHeight - i - 1) * mWidth + j, ib.get(i * mWidth + j));
            }
        }
        Bitmap bmp = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        // copyPixelsFromBuffer copies the buffer's bytes as they are, with no channel conversion,
        // into the ARGB_8888 bitmap.
        bmp.copyPixelsFromBuffer(ibt);
        gpeeffectbitmap=bmp;
        return bmp;
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // EffectContext.createWithCurrentGlContext needs the GL context to be current on the
        // calling thread, so it is created lazily on the first frame and not in onCreate. Until
        // then gpemEffectContext is null and initEffect cannot be used.
        if (!mInitialized) {
            //Only need to do this once
            gpemEffectContext = EffectContext.createWithCurrentGlContext();
            // The renderer is initialised before the first texture load. That first load finds no
            // snapshot, so it only generates texture names.
            gpemTexRenderer.gpeinit();
            gpeloadTextures();
            mInitialized = true;
        }
        // For any nonzero effect, every frame calls initEffect again. That releases the previous
        // Effect, uploads the snapshot of the composition into texture 0, and rebuilds the
        // effect before applying it.
        if (gpemCurrentEffect != 0) {
            //if an effect is chosen initialize it and apply it to the texture
            initEffect();
            applyEffect();
        }
        renderResult();
        // saveFrame is set in renderResult when gpemCurrentEffect is 0, and gpemCurrentEffect
        // starts at 0, so the first frame sets it. From then on every frame reads pixels back, and
        // showInPreview decides whether the preview is updated.
        if (saveFrame) {
            //if bitmap is to be saved, read it into a bitmap and keep
            //the reference for saving later
            showInPreview(takeScreenshot(gl));



        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        //Do nothing.
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The view size changes when the surface is created or resized. The renderer needs it in
        // addition to the texture size set in gpeloadTextures.
        if (gpemTexRenderer != null) {
            gpemTexRenderer.updateViewSize(width, height);
        }
    }

    /**
     * Decodes the file at full size and applies its EXIF rotation. For ROTATE_90 a 4000 by 3000
     * image comes back as 3000 by 4000. Flip, transpose, normal and undefined orientations return
     * the decoded bitmap unchanged. If decoding gives null, rotateImage throws on it, the catch
     * returns null, and an EXIF read failure returns the unrotated bitmap.
     */
    public Bitmap orignal(String path) {

        Bitmap scaledBitmap = BitmapFactory.decodeFile(path);
        ExifInterface ei;
        try {
            ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            Bitmap rotatedBitmap = null;
            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotatedBitmap = rotateImage(scaledBitmap, 90, path);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotatedBitmap = rotateImage(scaledBitmap, 180, path);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotatedBitmap = rotateImage(scaledBitmap, 270, path);
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    rotatedBitmap = scaledBitmap;
            }
            scaledBitmap = rotatedBitmap;
        } catch (Exception e) {
        }
        return scaledBitmap;
    }

    /**
     * Rotates about the origin with a Matrix. Bitmap.createBitmap places the rotated result so
     * that it starts at 0,0, and filter=true smooths the resampling. The path argument is not
     * read.
     */
    public static Bitmap rotateImage(Bitmap source, float angle, String path) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Builds a plain request and starts a load. It is called once in onCreate and again each time
     * a shown ad closes, so a fresh ad is loading for the next share.
     */
    final void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()

                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
