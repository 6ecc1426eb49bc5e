package com.peldelia.emp.client.core.component.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.android.volley.RequestQueue;
import com.android.volley.config.BitmapCache;
import com.android.volley.config.VolleyCacheConfig;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.peldelia.emp.client.core.component.net.imple.HttpUtil;
import com.peldelia.emp.client.core.nativeui.EmpImageView;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;

/**
 * Description : 图片加载；网络图片通过volley缓存到本地，bitmap缓存到内存中。
 */
public class IImageCacheImpl implements IImageCache {


	/**
	 * Holds bitmaps keyed by resolved path, resized copies keyed by path plus width and height,
	 * and the not-found fallback under the key wutupian; it also serves as the image cache of
	 * every Volley ImageLoader created here.
	 */
	private BitmapCache memoryCache = new BitmapCache();
	/**
	 * Kept as a field so setFileCacheSize changes the same config object the request queue was
	 * built with.
	 */
	private VolleyCacheConfig fileCacheConfig = new VolleyCacheConfig();
	private RequestQueue requestQueue;
	/**
	 * Written by each constructor from the default display and read by calculateInSampleSize;
	 * being static, all instances share the last display size.
	 */
	private static int screenWidth;
	private static int screenHeight;
	/**
	 * Sample size read by Bitmap_process; calculateInSampleSize resets it and getImageBitmap's
	 * size loop raises it, and it keeps its last value between calls.
	 */
	private static int inSampleSize;
	/**
	 * Set from the view's layout params by the overloads without a memoryCache flag; being static,
	 * the last call's values are kept for all instances.
	 */
	private static int viewWidth = 1;
	private static int viewHeight = 1;

	private String TAG = IImageCacheImpl.class.getSimpleName();
	/**
	 * 20 * 1024 * 1024 = 20,971,520 bytes, the pixel-memory limit getImageBitmap allows for one
	 * decoded bitmap.
	 */
	private static final int MAX_IMAGE_MEMARY_SIZE = 20 * 1024 * 1024;//最大单个图片尺寸

	static {
		inSampleSize = 1;
	}

	public IImageCacheImpl(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		// The config gives the file cache size in megabytes, and empty or non-numeric values fall
		// back to 50; for example "80" yields 80 * 1024 * 1024 = 83,886,080 bytes.
		int imageCache = 50;
		String imageCacheStr = ConfigManager.getClientConfig().getMaxImageCache();
		if (!TextUtils.isEmpty(imageCacheStr)) {
			try {
				imageCache = Integer.parseInt(imageCacheStr);
			} catch (NumberFormatException e) {
				imageCache = 50;
			}
		}
		fileCacheConfig.setCacheSize(imageCache * 1024 * 1024);
		requestQueue = Volley.newRequestQueue(context, fileCacheConfig, new HttpClientStack(HttpUtil.getHttpsClient()));
		// The queue is started here, so requests can be dispatched as soon as construction ends.
		requestQueue.start();
	}

	/**
	 * Tags the view with the url, then routes by its first four characters: "http" (which also
	 * covers https) goes through Volley, and anything else, including urls shorter than four
	 * characters, is decoded synchronously by getBitmapFromLocal.
	 */
	@Override
	public void loadImage(NetworkImageView imageView, String url, int defaultImage, boolean memoryCache) {
		imageView.setTag(url);
		int flag = 0;
		String prefixString = "";
		if (url.length() >= 4) {
			prefixString = url.substring(0, 4);
		}
		if ("http".equals(prefixString)) {
			flag = 1;
		} else {
			flag = 3;
		}
		switch (flag) {
			case 1:
				imageView.setNetImage(true);
				imageView.setmImageContainer(null);
				loadNetImage(url, imageView, memoryCache);
				break;
			case 3:
				Log.e(TAG, "flag == 3");
				Bitmap bitmap = getBitmapFromLocal(url, imageView.getContext(), memoryCache);
				imageView.setNetImage(false);
				// A null bitmap from an empty or failed source clears the image.
				imageView.setImageBitmap(bitmap);
				break;
			default:
				break;
		}

	}

	/**
	 * Decodes through getBitmapFromLocal and sets the result as the background via getDrawable,
	 * using setBackground on API 16+ and setBackgroundDrawable below; a null bitmap leaves the
	 * current background untouched.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void setViewsBackGround(View view, String url, boolean memoryCache) {
		if (Tools.isStrEmpty(url)) {
			Bitmap notFoundBmp = BitmapFactory.decodeResource(view.getContext().getResources(), ResourceUtil.getDrawableId(view.getContext(), "nofound"));
		}

		Bitmap bitmap = getBitmapFromLocal(url, view.getContext(), memoryCache);
		if (bitmap != null) {
			int sdk = Build.VERSION.SDK_INT;
			if (sdk >= 16) {
				view.setBackground(getDrawable(bitmap));
			} else {
				view.setBackgroundDrawable(getDrawable(bitmap));
			}
		}
	}

	/**
	 * Base64 sources are decoded here directly and never cached, and all others come through
	 * getBitmapFromLocal. With a positive corner radius dip, the bitmap is scaled to width x
	 * height and then rounded with half of borderWidth as inset; with dip 0 or less, both steps
	 * leave it as it is.
	 */
	public void setViewsBackGround(final View view, String url, boolean memoryCache, int width, int height, int dip, int borderWidth) {
		if (Tools.isStrEmpty(url)) {
			Bitmap notFoundBmp = BitmapFactory.decodeResource(view.getContext().getResources(), ResourceUtil.getDrawableId(view.getContext(), "nofound"));
			// An empty url returns early and leaves the background unchanged.
			return;
		}
		Bitmap bitmap;
		if (url.startsWith("base64://")) {
			byte[] imgBytes = Base64.decode(url.substring("base64://".length()), Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
		} else {
			bitmap = getBitmapFromLocal(url, view.getContext(), memoryCache);
		}
		if (bitmap != null) {
			if (dip > 0) {
				bitmap = resizeImage(bitmap, width, height, url);
			}
			bitmap = setBackgroundCorner(bitmap, dip, borderWidth / 2);

			view.setBackgroundDrawable(getDrawable(bitmap));
		}
	}

	/**
	 * Scales each axis independently; for example 200x100 to 100x50 gives factors 0.5 and 0.5. The
	 * result is cached under url followed by both sizes, such as a.png10050, so repeat calls reuse
	 * it.
	 */
	private Bitmap resizeImage(Bitmap bmp, int newWidth, int newHeight, String url) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Bitmap resizedBitmap;

		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		resizedBitmap = memoryCache.getBitmap(url + newWidth + newHeight);
		if (null == resizedBitmap) {
			resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
			memoryCache.putBitmap(url + newWidth + newHeight, resizedBitmap);
		}
		return resizedBitmap;

	}

	/**
	 * With radius 0 or less, returns bmp unchanged. Otherwise it draws an anti-aliased rounded
	 * rectangle, inset by borderWidth on every side, into a new transparent ARGB_8888 bitmap, then
	 * draws bmp with SRC_IN so only pixels inside that shape remain; for example a 100x100 bitmap
	 * with borderWidth 2 keeps the rounded area from (2,2) to (98,98). Returns null on
	 * OutOfMemoryError or null input.
	 */
	private Bitmap setBackgroundCorner(Bitmap bmp, float disPlayRounded, int borderWidth) {
		if (disPlayRounded > 0) {
		} else {
			return bmp;
		}
		Bitmap output = null;
		if (bmp != null) {
			try {
				output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(output);

				final Paint paint = new Paint();
				final Rect rect = new Rect(borderWidth + 0, borderWidth + 0, bmp.getWidth() - borderWidth, bmp.getHeight() - borderWidth);
				final RectF rectF = new RectF(rect);

				paint.setAntiAlias(true);
				canvas.drawARGB(0, 0, 0, 0);
				// This color only forms the mask; SRC_IN takes the visible colors from the bitmap
				// where the mask is opaque.
				paint.setColor(0xff424242);
				canvas.drawRoundRect(rectF, disPlayRounded, disPlayRounded, paint);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				// The same rect is used as source and destination, so the kept area is drawn at
				// its own position without scaling.
				canvas.drawBitmap(bmp, rect, rect, paint);
			} catch (OutOfMemoryError err) {
				Log.d("iamge", "图片加载异常");
				output = null;
			}
		}
		return output;

	}

	/**
	 * Bitmaps with a valid nine-patch chunk become NinePatchDrawables so they stretch by their
	 * patch regions; all others go through ImageUtil.bitmap2Drawable.
	 */
	@SuppressLint("NewApi")
	public Drawable getDrawable(Bitmap bitmap) {
		byte[] chunk = bitmap.getNinePatchChunk();
		Drawable drawable;
		if (NinePatch.isNinePatchChunk(chunk)) {
			NinePatch np = new NinePatch(bitmap, chunk, bitmap.toString());
			drawable = new NinePatchDrawable(np);
		} else {
			drawable = ImageUtil.bitmap2Drawable(bitmap);
		}
		return drawable;

	}

	/**
	 * Only entries keyed exactly by url are removed; resized copies stored under url plus sizes
	 * stay in memory.
	 */
	@Override
	public void removeImage(String url, int type) {
		if (type == 1) {// remove volley
			requestQueue.getCache().remove(url);
		} else if (type == 2) {
			requestQueue.getCache().remove(url);
			memoryCache.remove(url);
		} else {
			memoryCache.remove(url);
		}
	}

	@Override
	public void setMemoryCacheSize(int size) {
		memoryCache.setMaxSize(size);
	}

	@Override
	public void setFileCacheSize(int size) {
		fileCacheConfig.setCacheSize(size);
	}

	@Override
	public void clear(int type, String url) {
		if (Tools.isStrEmpty(url)) {
			if (type == 1) {// clear volley
				requestQueue.getCache().clear();
			} else if (type == 2) {
				requestQueue.getCache().clear();
				memoryCache.clear();
			} else {
				memoryCache.clear();
			}
		} else {// remove
			if (type == 1) {
				requestQueue.getCache().remove(url);
			} else if (type == 2) {
				requestQueue.getCache().remove(url);
				memoryCache.remove(url);
			} else {
				memoryCache.remove(url);
			}
		}
	}

	/**
	 * @return the requestQueue
	 */
	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	/**
	 * Description :获取图片
	 */
	private void loadNetImage(String url, NetworkImageView imageView, boolean memoryCache) {
		// The memoryCache parameter shadows the field: the flag is passed on to setImageUrl, while
		// this.memoryCache is the shared BitmapCache given to a new ImageLoader on every call.
		imageView.setImageUrl(url, new ImageLoader(requestQueue, this.memoryCache), memoryCache);
	}

	/**
	 * Records the view's layout size in the static fields, then loads with memory caching on.
	 */
	@Override
	public void loadImage(NetworkImageView imageView, String url, int defaultImage) {
		viewWidth = imageView.getLayoutParams().width;
		viewHeight = imageView.getLayoutParams().height;
		loadImage(imageView, url, defaultImage, true);
	}

	/**
	 * Same as the three-argument overload with memoryCache true, after storing the layout size.
	 */
	@Override
	public void setViewsBackGround(View view, String url) {
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		setViewsBackGround(view, url, true);
	}

	@Override
	public void setViewsBackGround(final View view, String url, int width, int height, int dip, int borderWidth) {
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		setViewsBackGround(view, url, true, width, height, dip, borderWidth);
	}

	/**
	 * The three sources are decoded as local images without adding them to the memory cache.
	 */
	@Override
	public void setViewsBackGround(View view, String normalId, String pressdId, String focuseId) {
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		StateListDrawable drawable = getDrawableByState(view.getContext(), normalId, pressdId, focuseId);
		view.setBackgroundDrawable(drawable);
	}

	/**
	 * 获得StateListDrawable
	 *
	 * @param normalId
	 * @param pressdId
	 * @param focuseId
	 * @return
	 */
	public StateListDrawable getDrawableByState(Context context, String normalId, String pressdId, String focuseId) {
		// The normal id is always decoded; pressed and focused ids only when non-null, otherwise
		// their state entries get a null drawable.
		Drawable normalDrawable = ImageUtil.bitmap2Drawable(getBitmapFromLocal(normalId, context, false));
		Drawable pressdDrawable = null;
		Drawable focuseDrawable = null;
		if (pressdId != null) {
			pressdDrawable = ImageUtil.bitmap2Drawable(getBitmapFromLocal(pressdId, context, false));
		}
		if (focuseId != null) {
			focuseDrawable = ImageUtil.bitmap2Drawable(getBitmapFromLocal(focuseId, context, false));
		}
		return getDrawableByState(context, normalDrawable, pressdDrawable,
				focuseDrawable);
	}

	/**
	 * StateListDrawable uses the first state set the view matches, so combined sets come first and
	 * the empty set comes last as the catch-all. For example, a pressed, enabled, unfocused view
	 * fails the first set and gets the pressed drawable from the second.
	 */
	public StateListDrawable getDrawableByState(Context context, Drawable normalDrawable, Drawable pressdDrawable,
												Drawable focuseDrawable) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused},
				focuseDrawable);
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled},
				pressdDrawable);
		stateListDrawable.addState(new int[]{android.R.attr.state_focused}, focuseDrawable);
		stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressdDrawable);
		stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
		stateListDrawable.addState(new int[]{}, normalDrawable);
		return stateListDrawable;
	}


	@Override
	public Bitmap getBitmapFromLocal(String urlStr, Context context, boolean cacheMemory) {
		if (Tools.isStrEmpty(urlStr)) {
			return null;
		}
		Bitmap resource;
		if (urlStr.startsWith("base64://")) {
			byte[] imgBytes = Base64.decode(urlStr.substring("base64://".length()), Base64.DEFAULT);
			resource = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
		} else {
			String url = ResourceManager.getResourcePathFormRes(urlStr);
			if (url.startsWith("http")) {
				return getHttpBitmap(url);
			} else if (!FileUtil.isFileExist(url)) {
				url = ResourceManager.convertToAssetPath(url);
				Log.e(TAG, "url:" + url);
			}
			resource = memoryCache.getBitmap(url);
			if (null == resource) {
				try {
					// Must run before getImageBitmap, which decodes with the static inSampleSize
					// set here.
					calculateInSampleSize(url);
					resource = getImageBitmap(url);
					if (cacheMemory) {
						if (memoryCache != null && url != null && resource != null)
							memoryCache.putBitmap(url, resource);
					}
				} catch (IOException e) {
					// On a read failure the nofound drawable is decoded once and kept under the
					// key wutupian. It is not stored under url, so the next request for url tries
					// the file again.
					resource = memoryCache.getBitmap("wutupian");
					if (null == resource) {
						resource = BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getDrawableId(context, "nofound"));
						memoryCache.putBitmap("wutupian", resource);
					}
				}
			}
		}
		return resource;
	}

	/**
	 * The default sample size 2 halves both dimensions, so a 1200x800 image decodes to 600x400.
	 */
	public static Bitmap getHttpBitmap(String url) {
		return getHttpBitmap(url, 2);
	}

	/**
	 * Blocking fetch with a 6-second connect timeout; any exception, such as a malformed URL or
	 * failed read, is printed and yields null, as does an undecodable stream.
	 */
	public static Bitmap getHttpBitmap(String url, int sample_size) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
			URLConnection conn = myFileUrl.openConnection();
			conn.setConnectTimeout(6 * 1000);
			conn.setDoInput(true);
			conn.setUseCaches(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sample_size;
			bitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap getImageBitmap(String pathName) throws IOException {
		if (!pathName.startsWith("assets://")) {

			File file = new File(pathName);
			// 访问文件
			RandomAccessFile raf = new RandomAccessFile(file, "rws");
			try {
			FileChannel fc = raf.getChannel();// 得到对应的文件通道
			int size = (int) fc.size();
			byte[] bBuff = new byte[size];
			ByteBuffer buffer = ByteBuffer.allocate(size);
			fc.position(0L);
			fc.read(buffer);
			((Buffer) buffer).flip();
			buffer.get(bBuff);

			// The loop below re-decodes the same bytes with a larger sample size until the bitmap
			// needs less than 20 MiB. For example, 4000x3000 ARGB_8888 needs 16000 x 3000 =
			// 48,000,000 bytes, so the size goes from 1 to 2, and 2000x1500 needs 12,000,000
			// bytes. The raised value stays in the static field.
			Bitmap resource = Bitmap_process(bBuff);
			// 获取到的bitmap很大时，重新设定获取的bitmap inSampleSize 重新获取bitmap
			while (resource != null && (resource.getRowBytes() * resource.getHeight()) >= MAX_IMAGE_MEMARY_SIZE) {
				inSampleSize = inSampleSize + 1;
				if (!resource.isRecycled()) {
					// The oversized bitmap is freed first so the next decode need not fit
					// alongside it.
					resource.recycle();
				}
				resource = Bitmap_process(bBuff);
			}
			return resource;
			} finally {
				// The finally block closes the file on every exit, including exceptions from
				// reading or decoding.
				raf.close();
			}
		}
		InputStream fileInputStream = null;
		try {
			fileInputStream = FileUtil.getFileInputStream(pathName);
			BitmapFactory.Options op = new BitmapFactory.Options();
			return BitmapFactory.decodeStream(fileInputStream, null, op);
		} catch (OutOfMemoryError oe) {

			Log.d("image", "图片加载异常");
		} finally {
			if (fileInputStream != null)
				fileInputStream.close();

		}
		return null;

	}

	/**
	 * 按当前的inSampleSize解码图片字节
	 *
	 * @param bBuff
	 * @return
	 */
	public static Bitmap Bitmap_process(byte[] bBuff) {
		// The result depends on the static inSampleSize at call time, so callers set it first
		// through calculateInSampleSize or the size loop.
		BitmapFactory.Options op = new BitmapFactory.Options();
		// 设置图片可以被回收,创建Bitmap用于存储Pixel的内存空间在系统内存不足时可以被回收
		op.inDither = false;
		op.inPurgeable = true;
		op.inInputShareable = true;
		// 用于缓存图片不需要编译的字节数组
		op.inTempStorage = new byte[32 * 1024];
		// 设置Bitmap的大小
		op.inSampleSize = inSampleSize;
		Bitmap resource = BitmapFactory.decodeByteArray(bBuff, 0, bBuff.length, op);
		return resource;
	}

	/**
	 * 根据屏幕的长和宽调整读取图片的压缩比
	 *
	 * @param path
	 */
	public static void calculateInSampleSize(String path) {
		// Reads only the image bounds, then uses the larger of the rounded width and height ratios
		// to the screen. For example, a 2160x3840 image on a 1080x1920 screen gives 2 on both
		// axes, so the value is 2.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int height = options.outHeight;
		int width = options.outWidth;

		if (Math.round((float) width / (float) screenWidth) > Math
				.round((float) height / (float) screenHeight)) {
			inSampleSize = Math.round((float) width / (float) screenWidth);
		} else {
			inSampleSize = Math.round((float) height / (float) screenHeight);
		}

		// Images under about half the screen in both directions round to 0, for example 500x500 on
		// 1080x1920; 0 becomes 1 so they decode at full size.
		inSampleSize = (inSampleSize == 0 ? 1 : inSampleSize);

	}

	@Override
	public Map<String, Bitmap> getMemoryCache() {
		// Returns what BitmapCache.getSnapshot gives, or null when no cache is set.
		if (memoryCache != null) {
			return memoryCache.getSnapshot();
		} else {
			return null;
		}
	}

	/**
	 * Always uses Glide, sized to half the view's current width and height. Non-http sources are
	 * resolved as in getBitmapFromLocal, and isCircle equal to "true" crops them with CircleCrop.
	 * Remote circular images are wrapped in a circular RoundedBitmapDrawable by a custom target.
	 * Plain remote images show the preload drawable while loading and on error.
	 */
	@Override
	public void loadNetImage(final EmpImageView imageView, final String urlStr, final String isCircle, final String loadingImg, final String loadErrorImg) {


		imageView.setTag(urlStr);
		final Context context = imageView.getContext();
		String loadingPath = ResourceManager.getResourcePathFormRes(loadingImg);
		String loadErrorPath = ResourceManager.getResourcePathFormRes(loadErrorImg);
		TextUtils.isEmpty(loadingPath);
		TextUtils.isEmpty(loadErrorPath);
		Drawable defaultImg = ContextCompat.getDrawable(context, ResourceUtil.getDrawableId(context, "preload"));

		if (!urlStr.startsWith("http") && !urlStr.startsWith("https")) {
			String path = ResourceManager.getResourcePathFormRes(urlStr);
			if (!FileUtil.isFileExist(path)) {
				path = ResourceManager.convertToAssetPath(path);
			}
			String newUrl = path.replace("assets://", "file:///android_asset/");
			if (TextUtils.equals(isCircle, "true")) {
				Glide.with(context).asBitmap().override((int) (imageView.getWidth() * 0.5), (int) (imageView.getHeight() * 0.5)).load(newUrl).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imageView);
			} else {
				Glide.with(context).asBitmap().override((int) (imageView.getWidth() * 0.5), (int) (imageView.getHeight() * 0.5)).load(newUrl).into(imageView);
			}
		} else {
			if (TextUtils.equals(isCircle, "true")) {
				Glide.with(context).asBitmap().override((int) (imageView.getWidth() * 0.5), (int) (imageView.getHeight() * 0.5)).load(urlStr).into(new BitmapImageViewTarget(imageView) {
					@Override
					protected void setResource(Bitmap resource) {
						RoundedBitmapDrawable circularBitmapDrawable =
								RoundedBitmapDrawableFactory.create(context.getResources(), resource);
						circularBitmapDrawable.setCircular(true);
						WeakReference<Drawable> imageReference = new WeakReference<Drawable>(circularBitmapDrawable);
						imageView.setImageDrawable(imageReference.get());
					}
				});
			} else {

				Glide.with(context).load(urlStr).override((int) (imageView.getWidth() * 0.5), (int) (imageView.getHeight() * 0.5)).placeholder(defaultImg).error(defaultImg).into(imageView);
			}
		}

	}

	@Override
	public Bitmap getImage(String urlStr) {
		return null;
	}

}
