/*
 * Turns state changes into listener calls on the main thread: notify posts a task to the main
 * looper, and that task picks the listener method from the state.
 */
package com.norvavel.ule.post.sdk.net.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Tells its listener, on the main thread, how a download goes. */
public class DownloadNotifier {
	public interface OnDownLoadEventListener {
		void OnReady(DownloadState state);

		void OnStart(DownloadState state);

		void OnProgress(DownloadState state);

		void OnComplete(DownloadState state);

		void OnError(DownloadState state);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnDownLoadEventListener listener;

	public DownloadNotifier(Context context) {
	}

	public void setOnDownLoadEventListener(OnDownLoadEventListener l) {
		listener = l;
	}

	void notify(final DownloadState state) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the task runs, so one set or cleared after notify
				// still applies; with none, the event is dropped.
				if (listener == null) {
					return;
				}
				switch (state) {
				case READY:
					listener.OnReady(state);
					break;
				case STARTED:
					listener.OnStart(state);
					break;
				case LOADING:
					listener.OnProgress(state);
					break;
				case COMPLETED:
					listener.OnComplete(state);
					break;
				// FAILED reaches OnError here, as would any value added to DownloadState.
				default:
					listener.OnError(state);
					break;
				}
			}
		});
	}
}
