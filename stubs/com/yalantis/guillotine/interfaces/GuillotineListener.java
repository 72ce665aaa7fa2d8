// A small stand-in written for this project for the Guillotine menu animation library, which no
// registry serves. Callback for the stand-in GuillotineAnimation, which really shows and hides the
// menu view.
package com.yalantis.guillotine.interfaces;

public interface GuillotineListener {
    /** Called when the open animation has finished and the menu is shown. */
    void onGuillotineOpened();

    /** Called when the close animation has finished and the menu is hidden. */
    void onGuillotineClosed();
}
