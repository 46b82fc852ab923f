/*
 * Mutable pair linking a StickerViewEdit to a Bitmap. Both fields are public and set by the
 * constructor, and they can be reassigned later.
 */
package taltetor.photovideomaker.ui.edit.entity;

import android.graphics.Bitmap;

import taltetor.photovideomaker.ui.widget.StickerViewEdit;

/** A text sticker and the snapshot of the text it was made from. */
public class ItemView {
    public StickerViewEdit view;
    public Bitmap bitmap;

    public ItemView(StickerViewEdit view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }
}
