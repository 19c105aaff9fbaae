package com.velderia.photo.background.editor.code.gpeview;

import android.content.Context;

/** An emoji or picture sticker on the editor's canvas. */
public class gpeStickerView extends gpeBaseStickerView {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(gpeStickerView stickerView);

        void onTop(gpeStickerView stickerView);
    }

    private OperationListener gpelistener;

    public gpeStickerView(Context context) {
        super(context);
    }

    public void setOperationListener(OperationListener listener) {
        gpelistener = listener;
    }

    @Override
    protected void gpeonDelete() {
        gpelistener.onDeleteClick();
    }

    @Override
    protected void gpeonSelect() {
        gpelistener.onEdit(this);
        gpelistener.onTop(this);
    }
}
