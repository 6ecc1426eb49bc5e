/*
 * Queued step that deletes one product on the server. The queue advances only when the deletion
 * returns code 0.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.util.Log;

import com.norvavel.ule.common.domain.PrdItemInfos;

class RemoveTask implements Runnable {
    
    final Cart cart;
    public PrdItemInfos mPrdInfos;
    
    public RemoveTask(Cart aCart, PrdItemInfos aPrdInfos){
        cart = aCart;
        mPrdInfos = aPrdInfos;
    }

    @Override
    public void run() {
        Log.d("CART", "删除中");
        cart.remove(mPrdInfos);
    }
}
