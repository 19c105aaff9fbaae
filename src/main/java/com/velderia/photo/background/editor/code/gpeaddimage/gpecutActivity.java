package com.velderia.photo.background.editor.code.gpeaddimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import com.velderia.photo.background.editor.R;

/**
 * The cut screen: shows gpeUtil.bitmap and, on done, hands back the traced part in
 * gpeUtil.bitmap with gpeUtil.flag set. Back, or a photo that could not be decoded, leaves the flag unset.
 */
public class gpecutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (gpeUtil.bitmap == null) {
            finish();
            return;
        }
        setContentView(R.layout.gpecutact);
        gpeCutView cutView = findViewById(R.id.cutview);
        cutView.setBitmap(gpeUtil.bitmap);
        findViewById(R.id.btndone).setOnClickListener(v -> {
            Bitmap cut = cutView.getCut();
            if (cut == null) {
                Toast.makeText(this, "Trace around the part to keep first", Toast.LENGTH_SHORT).show();
                return;
            }
            gpeUtil.bitmap = cut;
            gpeUtil.flag = true;
            finish();
        });
    }
}
