/*
 * Implemented by the panel layouts, which animate their position.
 */
package com.peldelia.emp.client.core.nativeui;

/** A view that a page can move (px, over during ms). */
public interface IMoveable {
    void moveTo(int x, int y, int during);

    void moveToX(int x, int during);

    void moveToY(int y, int during);
}
