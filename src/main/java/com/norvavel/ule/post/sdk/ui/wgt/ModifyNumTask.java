/*
 * Queued step that sends one quantity request per listed product without waiting between them.
 * Cart.modifyNum counts the replies down through MODIFY_NUM.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.util.Log;

import com.norvavel.ule.common.domain.PrdItemInfos;

import java.util.List;

class ModifyNumTask implements Runnable {
    
    final Cart cart;
    List mPrds;
    
    public ModifyNumTask(Cart aCart, List aPrds){
        cart = aCart;
        mPrds = aPrds;
    }

    @Override
    public void run() {
        Log.d("CART", "修改数量中");
        for (int i = 0; i < mPrds.size(); i++) {
            cart.modifyNum((PrdItemInfos) mPrds.get(i));
        }
    }
}
