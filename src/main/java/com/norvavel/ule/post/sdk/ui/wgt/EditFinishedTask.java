/*
 * Queued step run after a store's quantities were saved and the cart reloaded. It leaves edit mode
 * for that store. When some but not all products are selected, it appends a ConfirmOrderTask to
 * reprice them. It then advances the queue.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import android.util.Log;

class EditFinishedTask implements Runnable {
    
    final Cart cart;
    String storeId;
    
    public EditFinishedTask(Cart aCart, String aStoreId){
        cart = aCart;
        storeId = aStoreId;
    }

    @Override
    public void run() {
        Log.d("CART", "编辑完成，修改标题栏状态中");
        cart.mAdapter.editFinished(storeId);
        int selNum = cart.mCartInfo.getAllCartCheckedProductCount();
        int num = cart.mCartInfo.getAllCartProductCount();
        if (selNum != 0) {
            if (selNum != num) {
                ConfirmOrderTask order = new ConfirmOrderTask(cart, cart.mCartInfo.getAllCartCheckedPrds());
                cart.mTaskQueue.offer(order);
            }
        }
        cart.executeFirstQueueTask();
    }
}
