/*
 * Lays out downloaded images in a grid of square cells, columns wide and growing downward. Cells
 * are numbered row by row (cell = row*columns + column), and wide or tall images take two cells.
 * Construction sizes the cells from the screen width, resets BitmapLoader and requests the item
 * list. On success the list goes into datas, and a START_LOAD_BITMAP message queues one download
 * task per item. Each task answers on _handler, which claims cells in usedPoints, places an
 * ImageView at absolute coordinates and counts results, so it can release held-back normal images
 * and end the loading indicator.
 */
package com.norvavel.ule.post.sdk.ui.component.picturewall;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.norvavel.ule.api.httptaskresult;
import com.norvavel.ule.api.service.ShoppingGetIndexService;
import com.norvavel.ule.api.service.android.AsyncShoppingGetIndexService;
import com.norvavel.ule.common.domain.IndexItem;
import com.norvavel.ule.common.domain.IndexViewModleV4;
import com.norvavel.ule.post.sdk.sdkcontext;
import com.norvavel.ule.post.sdk.util.UtilTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PictureWall extends AbsoluteLayout{

	public static final int BMP_NORMAL = 0x00;
	public static final int BMP_HONRIZONTAL = 0x01;
	public static final int BMP_VERTICAL = 0x02;
	public static final int DEFAULT_BACKGROUND = 0xFF4B483F;
	public static final int SELECT_BACKGROUND = 0xFF9A0000;
	public static final int START_LOAD_BITMAP = 0x3E9;
	public static final int FINISH_LOAD_BITMAP = 0x3EA;
	public static final int ALL_TASK_FINISHED = 0x3EB;
	public static final int MSG_FOR_TAIL = 0x3EC;
	public boolean recycled = false;
	private PictureWallEventLinstener _linstener;
	private int screenWidth = -1;
	private int spacing = -1;
	private int unit = -1;
	int columns = 4;
	int nextPoint = 0;
	int position = 0;
	int finishedCount = 0;
	int heldCount = 0;

	private List images = new ArrayList();
	List usedPoints = new ArrayList();
	List datas = new ArrayList();
	List forSpecial = new ArrayList();

	/**
	 * The Handler binds to the looper of the thread that builds the view, so placements and
	 * counter updates run there one message at a time.
	 */
	private Handler _handler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			if(msg.what == BitmapLoader.BITMAP_LOADED){
				finishedCount++;
				BmpObj bmp = (BmpObj) msg.obj;
				int point = nextPoint;
				switch (bmp.type) {
				case BMP_HONRIZONTAL:
					point = getNextHorizontalDoublePoint(nextPoint);
					break;
				case BMP_VERTICAL:
					point = getNextVerticalDoublePoint(nextPoint);
					break;
				case BMP_NORMAL:
					// hold back up to one row of normal images until all tasks finish, to fill remaining gaps
					if(forSpecial.size() < columns && msg.arg1 != MSG_FOR_TAIL){
						// A fresh copy is stored because the Looper recycles the delivered Message
						// once handleMessage returns.
						Message m = obtainMessage(msg.what,msg.obj);
						m.arg1 = MSG_FOR_TAIL;
						forSpecial.add(m);
						heldCount++;
						if(finishedCount == datas.size())
							obtainMessage(ALL_TASK_FINISHED).sendToTarget();
						return;
					}else{
						// point here is nextPoint, the lowest free cell being tracked; it is
						// claimed, and nextPoint then skips past any claimed cells.
						usedPoints.add(point);
						nextPoint = calculateNextPoint(point);
					}
					break;
				default:
					break;
				}
				Log.d("handleMessage", "point: "+point);
				// finishedCount counts successes and errors alike. Held-back messages are counted
				// again when re-delivered, so datas.size()+heldCount is reached only after those
				// have come back.
				if(finishedCount == datas.size())
					obtainMessage(ALL_TASK_FINISHED).sendToTarget();
				if(finishedCount == datas.size()+heldCount)
					obtainMessage(FINISH_LOAD_BITMAP).sendToTarget();
				addImage(point, bmp.type, (IndexItem)bmp.attr, bmp.bmp);
			}else if(msg.what == START_LOAD_BITMAP){
				try {
					sdkcontext.startLoading(getContext());
				} catch (Exception e1) {
				}
				// position is a field, so a later START_LOAD_BITMAP only queues items not yet
				// handed to BitmapLoader.
				while(position < datas.size()){
					try {
						BitmapLoader.loaderBitmap(((IndexItem)datas.get(position)).imgUrl, this, datas.get(position));
						position++;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if(msg.what == BitmapLoader.BITMAP_LOAD_ERR){
				// A failed item places nothing but still counts toward the totals, so the held
				// images are still released.
				finishedCount++;
				if(finishedCount == datas.size())
					obtainMessage(ALL_TASK_FINISHED).sendToTarget();
				if(finishedCount == datas.size()+heldCount)
					obtainMessage(FINISH_LOAD_BITMAP).sendToTarget();
			}else if(msg.what == FINISH_LOAD_BITMAP){
				sdkcontext.endLoading();
			}else if(msg.what == ALL_TASK_FINISHED){
				// Each held copy carries arg1 MSG_FOR_TAIL, so when it returns as BITMAP_LOADED it
				// is placed instead of being held again.
				while(forSpecial.size()>0){
					Message m = (Message) forSpecial.remove(0);
					m.sendToTarget();
				}
			}
		};
	};

	public PictureWall(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		getSourceData();
	}

	public PictureWall(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		getSourceData();
	}

	public PictureWall(Context context) {
		super(context);
		init();
		getSourceData();
	}

	final void addImage(int point,int type,final IndexItem item,Bitmap img){
		LayoutParams lp = buildLayoutParams(point, type);
		ImageView image = new ImageView(getContext());
		image.setImageBitmap(img);
		image.setBackgroundColor(DEFAULT_BACKGROUND);
		image.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onImageClick(v,item);
			}
		});
		addView(image, lp);
		images.add(image);
	}

	private LayoutParams buildLayoutParams(int point,int type){
		// With columns 4, spacing 6 and unit 262, point 6 is row 1, column 2: x = 2*268+6 = 542
		// and y = 268. A horizontal image there is 2*262+6 = 530 wide, covering the gap between
		// its two cells.
		int x = point % columns * (spacing + unit) + spacing;
		int y = point / columns * (spacing + unit);
		int w = unit;
		int h = unit;
		switch (type) {
		case BMP_HONRIZONTAL:
			w = unit*2 + spacing;
			break;
		case BMP_VERTICAL:
			h = unit*2 + spacing;
			break;
		default:
			break;
		}
		return new LayoutParams(w,h,x,y);
	}

	final int calculateNextPoint(int point){
		// Scans forward to the first cell at or after point that is not in usedPoints; usedPoints
		// holds boxed Integers, so contains compares by value.
		while(usedPoints.contains(point)){
			point++;
		}
		return point;
	}

	/**
	 * Claims the first free cell at or after point whose right neighbour in the same row is also
	 * free, together with that neighbour. A last-column cell is skipped because its neighbour
	 * would wrap to the next row. For example, with columns 4 and cells 0 and 2 used, starting at
	 * 1 finds 2 taken and jumps to 3. Cell 3 is in the last column, so cells 4 and 5 are claimed.
	 */
	final int getNextHorizontalDoublePoint(int point){
		if(usedPoints.contains(point)){
			return getNextHorizontalDoublePoint(point+1);
		}else{
			if((point+1) % columns == 0){
				return getNextHorizontalDoublePoint(point+1);
			}else{
				if(usedPoints.contains(point+1)){
					return getNextHorizontalDoublePoint(point+2);
				}else{
					usedPoints.add(point);
					usedPoints.add(point+1);
					// nextPoint moves only when the claimed pair starts at it; otherwise that free
					// cell stays available for the next normal image.
					if(point == nextPoint)
						nextPoint = calculateNextPoint(point);
					return point;
				}
			}
		}
	}

	/**
	 * Claims the first free cell at or after point whose cell directly below (point + columns) is
	 * also free. Rows are unbounded, so the lower cell may open a new row; with columns 4,
	 * claiming 1 also claims 5.
	 */
	final int getNextVerticalDoublePoint(int point){
		if(usedPoints.contains(point)){
			return getNextVerticalDoublePoint(point+1);
		}else{
			int pos = point+columns;
			if(usedPoints.contains(pos)){
				return getNextVerticalDoublePoint(point+1);
			}else{
				usedPoints.add(point);
				usedPoints.add(pos);
				if(point == nextPoint)
					nextPoint = calculateNextPoint(point);
				return point;
			}
		}
	}

	private void getSourceData(){
		AsyncShoppingGetIndexService service = new AsyncShoppingGetIndexService(sdkcontext.config.SERVER_ULE, sdkcontext.appinfo, sdkcontext.user, sdkcontext.config.PPJ_KEY, sdkcontext.device.deviceInfo, "clmID", sdkcontext.config.marketId,sdkcontext.device.deviceInfo.deviceinfojson());
		service.setGetIndexServiceLinstener(new ShoppingGetIndexService.GetIndexServiceLinstener() {
			public void Start(httptaskresult t) {
				sdkcontext.startLoading(getContext());
			}
			public void Failure(httptaskresult t) {
				sdkcontext.endLoading();
			}
			public void Success(httptaskresult t,IndexViewModleV4 data) {
				// "0000" parses to 0, so loading starts only for a zero return code with a
				// non-empty item list; any other reply just ends the loading indicator.
				if(data != null && data.returnCode == Integer.valueOf("0000").intValue() && data.indexInfo != null && data.indexInfo.size() > 0){
					datas = data.indexInfo;
					startAddImage();
				}else
					sdkcontext.endLoading();
			}
		});
		try {
			service.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init(){
		screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		spacing = UtilTools.dip2Px(getContext(),2);
		// Integer division: at 1080 px wide with spacing 6, unit = (1080 - 30)/4 = 262, leaving a
		// 2 px remainder at the right edge.
		unit = (screenWidth - spacing*(columns+1))/columns;
		// One thread means downloads run one at a time in queue order; calling init again replaces
		// the pool that an earlier PictureWall set up.
		BitmapLoader.init(unit,spacing,1);
	}

	final void onImageClick(View image,IndexItem item){
		// Every image is reset before the clicked one is highlighted, so only one shows the
		// selected colour.
		for(Iterator it = images.iterator();it.hasNext();){
			ImageView v = (ImageView) it.next();
			v.setBackgroundColor(DEFAULT_BACKGROUND);
		}
		image.setBackgroundColor(SELECT_BACKGROUND);
		if(_linstener != null){
			_linstener.onImageClick(image, item);
		}
	}

	final void startAddImage(){
		_handler.obtainMessage(START_LOAD_BITMAP).sendToTarget();
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears the selection highlight when the view leaves the window; the image views stay in
		// images.
		for (Iterator iterator = images.iterator(); iterator.hasNext();) {
			ImageView image = (ImageView) iterator.next();
			image.setBackgroundColor(DEFAULT_BACKGROUND);
		}
	}

	public void release(){
		recycled = true;
		// Only the lists are cleared; views already added remain children of the layout.
		images.clear();
		datas.clear();
	}

	public void setPictureWallEventLinstener(PictureWallEventLinstener l){
		_linstener = l;
	}

	public interface PictureWallEventLinstener{
		void onImageClick(View v,IndexItem item);
	}

}
