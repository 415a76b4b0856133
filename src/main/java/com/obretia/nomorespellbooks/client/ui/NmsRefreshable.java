package com.obretia.nomorespellbooks.client.ui;

/**
 * Implemented by screens that can rebuild themselves from the current client data.
 */
public interface NmsRefreshable {
    /**
     * Rebuilds the screen from the current client data.
     */
    void nmsRefresh();
}
