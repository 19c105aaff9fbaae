package com.velderia.photo.background.editor.code.gpeview;

import android.content.Context;

/** An emoji or picture sticker on the editor's canvas. */
public class gpeStickerView extends gpeBaseStickerView<gpeStickerView> {

    public interface OperationListener extends Listener<gpeStickerView> {
    }

    public gpeStickerView(Context context) {
        super(context);
    }
}
