package com.velritix.basiccore.objects;

import android.graphics.Typeface;

/** A font for drawing text, holding its Typeface until it is released. */
public final class Font {

    Typeface typeface;

    public Font(Typeface typeface) {
        this.typeface = typeface;
    }

    public void release() {
        typeface = null;
    }
}
