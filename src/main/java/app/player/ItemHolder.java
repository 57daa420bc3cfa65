package app.player;

import java.util.ArrayList;

/**
 * Holds a list; the no-argument constructor starts it empty rather than null.
 */
public final class ItemHolder {
    public final ArrayList items;
    public ItemHolder(ArrayList items) {
        this.items = items;
    }

    public ItemHolder() {
        this.items = new ArrayList();
    }
}
