/*
 * Bundles a joke with the progress circle and layout that show its download. The three values are
 * set once in the constructor and have no setters, so they travel together as one object.
 */
package com.valrano.piadasdeaudio.Libs;

import android.widget.RelativeLayout;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.valrano.piadasdeaudio.Models.Piada;

public class TagDownload {
    Piada piada;
    DonutProgress circleProgress;
    RelativeLayout layoutSoundLoaded;

    public TagDownload(Piada setPiada, DonutProgress setCircleProgress, RelativeLayout setLayoutSoundLoaded) {
        piada = setPiada;
        circleProgress = setCircleProgress;
        layoutSoundLoaded = setLayoutSoundLoaded;
    }

    public Piada getPiada() {
        return piada;
    }

    public DonutProgress getCircleProgress() {
        return circleProgress;
    }

    public RelativeLayout getLayoutSoundLoaded() {
        return layoutSoundLoaded;
    }
}
