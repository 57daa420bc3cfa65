/*
 * Holds an episode list, either the given list itself or a new empty one.
 */
package app.player;

import java.util.ArrayList;

public final class ItemHolder {
    public final ArrayList episodes;
    public ItemHolder(ArrayList items) {
        this.episodes = items;
    }

    public ItemHolder() {
        this.episodes = new ArrayList();
    }
}
