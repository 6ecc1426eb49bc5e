/*
 * Queued step run after a selection was priced: it syncs the checked state, refreshes the button
 * and select-all box, then advances the queue.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.util.Log;

class PrdCheckFinishedTask implements Runnable {
    
    final Cart cart;
    
    PrdCheckFinishedTask(Cart aCart){
        cart = aCart;
    }

    @Override
    public void run() {
        Log.d("CART", "确认购物车完成中，同步修改状态中");
        cart.confirmFinished();
        cart.executeFirstQueueTask();
    }
}
