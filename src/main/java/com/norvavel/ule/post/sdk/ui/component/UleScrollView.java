/*
 * Extends ScrollView with a scroll-end signal and a float-bar signal for listeners. Scroll end is
 * found by polling: after a finger lift a message is posted every 200 ms and compares scrollY with
 * the last reading until two readings match, and then the listeners are told scrolling stopped. On
 * each scroll change, the offset is compared with a threshold derived from a window position the
 * caller supplies, and the listener is asked to pin a bar at the top or the bottom. A touch down
 * cancels a pending check, and mostly horizontal drags are not intercepted.
 */
package com.norvavel.ule.post.sdk.ui.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.norvavel.ule.util.UleLog;

/**
 * 自定义ScrollView，在原有代码的特性上，添加滑动停止事件，在滑动图片停止的时候通知使用view的载入数据的
 **/

public class UleScrollView extends ScrollView implements Handler.Callback{
	/**
	 * Scroll offset at which the float bar switches; -1 turns float-bar events off until
	 * getSelfPositionInfo sets it.
	 */
	private int mPosition=-1;
	/**
	 * scrollY seen at the previous 200 ms check; handleMessage compares the current offset with it
	 * to decide whether scrolling has stopped.
	 */
	private int nowY;
	private static final String TAG = "UleScrollView";
	/**
	 * Total absolute x and y travel since the last ACTION_DOWN, plus the last touch point, used to
	 * tell horizontal drags from vertical ones.
	 */
	private float xDistance ,yDistance, xLast, yLast;
	private int mFloatBarPosition = -1;
	private static final int MSG_SCROLL_CHECK = 12345;
	private Handler mhandler;
	private Message msg;
    private onScrollEvent mScrollEvent;
	private onScrollStateListenerEvent scrollStateListener;


    public UleScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initInfo();
	}

	public UleScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initInfo();
	}

	public UleScrollView(Context context) {
		super(context);
		initInfo();

	}
    /**
     * Turns the caller's window-space bar position into a scroll offset by subtracting this view's
     * top in the window: a bar at 500 with the view top at 100 gives mPosition 400. It runs only
     * when both a scroll listener and a bar position are set, and it uses the layout as it is at
     * call time.
     */
    private void getSelfPositionInfo(){
    	int[] w = new int[2]; 
        this.getLocationInWindow(w);
        UleLog.debug(this.toString(), "top value is :"+w[1]);
        UleLog.debug(this.toString(), "width and height value : "+this.getWidth()+"||"+this.getHeight());
        if(mScrollEvent!=null){
        	if(mFloatBarPosition!=-1){
        		mPosition=mFloatBarPosition-w[1];       		
        		UleLog.debug(this.toString(), "MPosition value is :"+mPosition);
        	}
        }
    }


	public void setFloatY(int f){

	}
	public void setFloatBarPosition(int position){
		mFloatBarPosition = position;
		getSelfPositionInfo();
	}
	/**
	 * The threshold is recomputed only when a different listener is passed, because
	 * getSelfPositionInfo needs one.
	 */
	public void setOnScrollEvent(onScrollEvent se){
		if(mScrollEvent!=se){
			mScrollEvent = se;
			getSelfPositionInfo();
		}
	}

	public void setOnScrollStateListenerEvent(onScrollStateListenerEvent se){
		scrollStateListener = se;
	}

	private void initInfo(){
		// The Handler uses this view as its callback, so MSG_SCROLL_CHECK messages are delivered
		// to handleMessage on the creating thread's looper.
		mhandler = new Handler(this);
    	nowY=this.getScrollY();

	}
	private void startHandler(){
		msg = new Message();
		msg.what=MSG_SCROLL_CHECK;
		mhandler.sendMessageDelayed(msg, 200);
	}
	/**
	 * Drops any pending check and reports scroll end to the state listener, so a touch down during
	 * a fling counts as the end of that scroll.
	 */
	private void cancelHandler(){
		if(mhandler!=null){
			mhandler.removeMessages(MSG_SCROLL_CHECK);
			if(scrollStateListener!=null){
				scrollStateListener.onScrollEndListenEvnet();
			}
		}
	}
    //判断滑动中是否显示最初的图片
	private boolean isFirstShow(int nowY){
		// True when the offset lies in [0, width*2/3). For example, width 900 gives a band of 0 to
		// 599, so nowY 400 returns true and 600 returns false.
		Rect r = new Rect();
		r.set(0, 0, this.getWidth(), this.getWidth()*2/3);
		return r.contains(0,nowY);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);


	}

	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		// Returning 0 stops ScrollView from scrolling by itself to bring a focused or requested
		// child rectangle on screen.
		return 0;
	}


	/*
	 * 去要是用标准Scrollview的滚动停止事件
	 */
    @Override
	public boolean handleMessage(Message msg) {
		if(msg.what==MSG_SCROLL_CHECK){
			// Trace: at the lift nowY is 0 and scrollY is 300, so nowY becomes 300 and the check
			// is posted again. 200 ms later scrollY is still 300, so the end events fire.
			if(nowY==this.getScrollY()){
				//滚动结束
    			if(mScrollEvent!=null){
    				mScrollEvent.onScrollEndEvent(isFirstShow(nowY));
    			}
			if(scrollStateListener!=null){
				scrollStateListener.onScrollEndListenEvnet();
			}
    		}else{
    			nowY = this.getScrollY();
    			startHandler();
    			
    		}
		}
		return false;
	}
    /*
     * 如果发生的滚动，说明scrollview正在滚动
     */
    @Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    	super.onScrollChanged(l, t, oldl, oldt);
    	// The state listener hears every offset change, whether it comes from touch, a fling or
    	// code.
    	if(scrollStateListener!=null){
    		scrollStateListener.onScrollingListenEvent();
    	}
			// t is the new scrollY. Events fire on every change past the threshold, not only when
			// it is crossed. With mPosition 400, moving from 390 to 410 asks for TOPFLOAT, and
			// moving from 410 to 390 asks for BUTTOMFLOAT.
			if(mPosition!=-1){
				if(oldt<t){
					//down
					if(mPosition<t){
						if(mScrollEvent!=null){
							mScrollEvent.onFloatBarEvent(FloatType.TOPFLOAT);
						}				
					}	
				}else if(oldt>t){
					//up
					if(mPosition>t){
						if(mScrollEvent!=null){
							mScrollEvent.onFloatBarEvent(FloatType.BUTTOMFLOAT);				
						}				
					}
				}			
		}
	}
    /*
     * 手势控制事件
     */
    @Override     
    public boolean onInterceptTouchEvent(MotionEvent ev) {     
         switch (ev.getAction()) {  
         case MotionEvent.ACTION_DOWN:     
        	 if(scrollStateListener!=null){
           		 cancelHandler();
           	 }
             yDistance = xDistance = 0f;     
             xLast = ev.getX();     
             yLast = ev.getY();     
             break;     
         case MotionEvent.ACTION_MOVE:     
             final float curX = ev.getX();     
             final float curY = ev.getY();     
                 
             xDistance += Math.abs(curX - xLast);     
             yDistance += Math.abs(curY - yLast);     
             xLast = curX;     
             yLast = curY;     
                 
             // Mostly horizontal drags are not intercepted, so children that scroll sideways keep
             // the gesture.
             if(xDistance > yDistance){     
                 return false;     
             }     
             break;
         case MotionEvent.ACTION_UP:                 
        	 // Polling starts here only when a state listener is set; onTouchEvent also starts it
        	 // on the lift.
        	 if(scrollStateListener!=null){
          		 startHandler();
          	 }
         }     
             return super.onInterceptTouchEvent(ev);     
    }     

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(ev.getAction()==MotionEvent.ACTION_UP){
			startHandler();
		}else if(ev.getAction()==MotionEvent.ACTION_MOVE){
			if(mScrollEvent!=null){
				mScrollEvent.onScrollIngEvent();
			}
		}
		return super.onTouchEvent(ev);
	}

    public enum FloatType{
    	TOPFLOAT,   //向上钉浮动条
    	BUTTOMFLOAT //向下钉浮动条
    }

	public interface onScrollEvent{
		void onFloatBarEvent(FloatType ft);
		void onScrollEndEvent(boolean isfirst);
		void onScrollIngEvent();

	}

	public interface onScrollStateListenerEvent{
		void onScrollEndListenEvnet();//滚动结束。
		void onScrollingListenEvent();//滚动中
	}
}
