package com.velderia.photo.background.editor.code.marketing;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velderia.photo.background.editor.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Util {
    private final Context context;

    public Util(Context context) {
        this.context = context;
    }

    /** Firebase event names take letters, digits and underscores only. */
    public void logFirebaseEvent(String event) {
        FirebaseAnalytics.getInstance(context).logEvent(event.replace(' ', '_'), null);
    }

    /** Full paths of the image files in the folder; empty when the folder does not exist yet. */
    public ArrayList<String> getImageFromFolder(String path) {
        ArrayList<String> images = new ArrayList<>();
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
                    images.add(file.getPath());
                }
            }
        }
        return images;
    }

    public static boolean isListNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /** Saved names are save times in milliseconds, so the reverse order puts the newest first. */
    public ArrayList<String> getArrayListInSortingOrderReverse(ArrayList<String> list) {
        Collections.sort(list, Collections.reverseOrder());
        return list;
    }

    /** Asks the ads service for the screen's banner and puts it at the bottom of the layout. */
    public void refreshUnifiedAd(Activity activity, RelativeLayout layout, String screen) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(activity.getString(R.string.banner));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(adView, params);
        adView.loadAd(new AdRequest.Builder().addKeyword(screen).build());
    }

    public void toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
