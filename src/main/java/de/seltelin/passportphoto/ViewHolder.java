package de.seltelin.passportphoto;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder for Template name and size in template list
 */
class ViewHolder {
    /**
     * The cached views of one template row, kept in that row's tag.
     */
    TextView nameView;
    TextView sizeView;
    ImageView thumbnail;
}
