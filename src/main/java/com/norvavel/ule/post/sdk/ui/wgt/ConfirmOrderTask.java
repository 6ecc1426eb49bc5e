/*
 * Queued step that asks the cart to price its selected products through Cart.confirmOrder; the
 * cart's success callback then advances the queue.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.util.Log;

import java.util.List;

class ConfirmOrderTask implements Runnable {
    
    final Cart cart;
    List prds;
    
    public ConfirmOrderTask(Cart aCart, List aPrds){
        cart = aCart;
        prds = aPrds;
    }

    @Override
    public void run() {
        Log.d("CART", "确认购物车中");
        cart.confirmOrder(prds);
    }
}
