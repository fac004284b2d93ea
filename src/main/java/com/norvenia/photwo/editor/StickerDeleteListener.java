/*
 * PlusControl calls this after removing a sticker released over it.
 */
package com.norvenia.photwo.editor;

import com.norvenia.stickers.controls.StickerItem;

public interface StickerDeleteListener {
	void onStickerDeleted(StickerItem stickerItem);
}
