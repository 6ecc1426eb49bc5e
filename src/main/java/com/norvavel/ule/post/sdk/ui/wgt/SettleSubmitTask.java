/*
 * Final step of the settle button. Once confirmOrder has stored mSettleInfo, this step opens the
 * order confirmation widget in the parent container and hands it that data. Without settle info or
 * a parent nothing happens, and the queue is not advanced.
 */
package com.norvavel.ule.post.sdk.ui.wgt;

import com.norvavel.ule.post.sdk.ui.WGTContainer;

class SettleSubmitTask implements Runnable {
    
    final Cart cart;
    
    SettleSubmitTask(Cart aCart){
        cart = aCart;
    }

    @Override
    public void run() {
        if (cart.mSettleInfo != null) {
            WGTContainer container = (WGTContainer)cart.getParent();
            if (container != null) {
                OrderComfirm comfirm = (OrderComfirm) container.Add(OrderComfirm.class);
                if (comfirm != null) {
                    comfirm.setData(cart.mSettleInfo);
                }
            }
        }
    }
}
