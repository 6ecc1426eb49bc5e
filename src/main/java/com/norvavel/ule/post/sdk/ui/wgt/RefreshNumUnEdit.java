/*
 * Queued step that, when a cart is loaded, runs asyncPrdNumUnEditStore and redraws the list. It
 * does not advance the queue.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

class RefreshNumUnEdit implements Runnable {
    
    final Cart cart;
    
    RefreshNumUnEdit(Cart aCart){
        cart = aCart;
    }

    @Override
    public void run() {
        if (cart.mCartInfo != null) {
            cart.mCartInfo.asyncPrdNumUnEditStore();
            cart.mAdapter.notifyDataSetChanged();
        }
    }
}
