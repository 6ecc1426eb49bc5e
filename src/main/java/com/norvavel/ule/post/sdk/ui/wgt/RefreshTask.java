/*
 * Queued step that reloads the cart from the server; loadData's success callback advances the
 * queue.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.util.Log;

class RefreshTask implements Runnable {
    final Cart cart;
    
    RefreshTask(Cart aCart){
        cart = aCart;
    }

    @Override
    public void run() {
        Log.d("CART", "刷新中");
        cart.loadData();
    }
}
