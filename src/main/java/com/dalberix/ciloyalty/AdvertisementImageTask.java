package com.dalberix.ciloyalty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.BasicHttpParams;

/**
 * An async task to download an advertisement picture and display it in a UI.
 */
class AdvertisementImageTask extends AsyncTask<String, Void, Bitmap> {

	private Context context;
	private ImageView imageView;
	/**
	 * May be null when cleanupEnabled is false, since the prefix is only used to name a saved
	 * file.
	 */
	private String filePrefix ;
	/**
	 * When true, the downloaded picture is scaled, saved to the cache directory, and old pictures
	 * may be purged.
	 */
	private boolean cleanupEnabled;
	/**
	 * Shared by all tasks in the process and starting at 0, so the first task that saves a picture
	 * always runs a cleanup.
	 */
	private static long lastCleanupTime ;
	private static final Object cleanupLock ;
	
	static {
		 // A fresh String object rather than the interned literal, so no other code locking on the
		 // literal can share this monitor.
		 cleanupLock = new String("");
	}
	
	private AdvertisementImageTask(Context context, ImageView imageView,
			String filePrefix, boolean cleanupEnabled) {
		this.context = context ;
		this.imageView = imageView ;
		this.filePrefix = filePrefix ;
		this.cleanupEnabled = cleanupEnabled ;
	}
	
	/**
	 * Gives the factor that fits w x h inside maxw x maxh while keeping the aspect ratio, never
	 * above 1, so small pictures are not enlarged. Example: 900x300 into 300x200 gives min(0.333,
	 * 0.667) = 0.333, while 150x100 gives 2.0, capped to 1.0.
	 */
	protected static float scaleFactor(int w, int h, int maxw, int maxh) {
		float factor = 1.0f;
		float fa = ((float) maxw) / w ;
		float fb = ((float) maxh) / h ;
		factor = fa < fb ? fa : fb ;
		return factor > 1.0f ? 1.0f : factor ;
	}
	
	/**
	 * Writes the picture as PNG, scaled down to at most 300x200, to the file for savePictureUrl
	 * and returns the bitmap to display. A failed save is only logged and the (possibly scaled)
	 * bitmap is still returned, so display does not depend on the cache.
	 */
	protected static Bitmap saveBitmap(Bitmap bitmap, Context context, String filePrefix, String savePictureUrl) {

		Bitmap scaled = bitmap ;
		try {
			File picFile = getAdFile(context, filePrefix, savePictureUrl, false) ;
			// An existing file for the same URL is removed first so the new picture replaces it.
			if (picFile.exists()) {
				boolean ok = picFile.delete() ;
				DebugLog.logDebug("ImageDownloaderTask", "Advertisement picture file " + picFile.getName() + " deleted before saving? " + ok) ;
			}
			final int maxWidth = 300 ;
			final int maxHeight = 200 ;
			int origWidth = bitmap.getWidth() ;
			int origHeight = bitmap.getHeight() ;
			float scaleFactor = scaleFactor(origWidth, origHeight, maxWidth, maxHeight) ;
			DebugLog.logDebug("ImageDownloaderTask", "Scale factor is " + scaleFactor); 
			if (scaleFactor < 1.0f) {
				// scale down to fit within the maximum size
				int reqWidth = Math.round(origWidth * scaleFactor);
				int reqHeight = Math.round(origHeight * scaleFactor);
				DebugLog.logDebug("ImageDownloaderTask", "w,h : " + origWidth + "," + origHeight + " -> " + reqWidth + "," + reqHeight);
				// Sizes are rounded, so 900x300 at 0.333 becomes 300x100; filter false means no
				// bilinear filtering.
				scaled = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, false) ; 
			} 
			FileOutputStream stream = new FileOutputStream(picFile);
			scaled.compress(Bitmap.CompressFormat.PNG, 100, stream);
			stream.flush();
			stream.close();
			DebugLog.logDebug("ImageDownloaderTask", "Saved bitmap file " + picFile.getName());
		} catch (Exception ex) {
			DebugLog.logError("ImageDownloaderTask", "Cannot save bitmap in local file", ex);
		}
		
		return scaled;
	}
	
	/**
	 * Fetches url with redirects followed and decodes the body. Returns null for any status other
	 * than 200, a missing entity, undecodable data, an exception, or an image too large for
	 * memory.
	 */
	protected static Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null ;
		final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
		final HttpGet getRequest = new HttpGet(url);
		BasicHttpParams params = new BasicHttpParams() ;
		HttpClientParams.setRedirecting(params, true) ;
		getRequest.setParams(params) ;

		try {
			HttpResponse response = client.execute(getRequest);
			final int statusCode = response.getStatusLine().getStatusCode();
			final boolean success = statusCode == HttpStatus.SC_OK;

			if (!success) {
				DebugLog.logDebug("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url);
				return bitmap;
			} 
			
			final HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					inputStream = entity.getContent() ;
					bitmap = BitmapFactory.decodeStream(inputStream);
				} finally {
					if (inputStream != null) {
						inputStream.close();  
					}
					entity.consumeContent();
				}
			}
		} catch (Exception e) {
			// Aborting releases the connection before the client is closed in the finally block.
			getRequest.abort();
			DebugLog.logError("ImageDownloader", "Error while retrieving bitmap from " + url, e);
		} catch (OutOfMemoryError memError) {
			DebugLog.logError("ImageDownloader", "Out of memory, possibly because image is too big, so just drop the image", memError);
		} finally {
			// This also runs on the early return for a non-200 status, so the client is closed on
			// every path.
			if (client != null) {
				client.close();
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Get the advertisement picture file for the given URL.
	 *  
	 * @param context The context for getting the {@link File}.
	 * @param filePrefix The prefix of the advertisement picture file name.
	 * @param url The URL for which the advertisement picture file is sought.  
	 * @param mustBeReadable The picture file must be readable if true; else it may or may not be readable. 
	 * @return The advertisement picture file.  If <code>mustBeReadable</code> is true, the file is returned only 
	 * if it exists and is readable, else null is returned.  If <code>mustBeReadable</code> is false, the advertisement 
	 * picture file returned may or may not exist.  
	 */
	public static File getAdFile(Context context, String filePrefix, String url, boolean mustBeReadable) {
		// use the absolute value of the URL hash code so that the file name has no minus sign
		if (url == null) url = "";
		// The name is prefix-hash.adpic, for example prefix "m1" and hash 1234 give
		// "m1-1234.adpic". The .adpic suffix must match OldAdvertisementFileFilter or the file is
		// never purged.
		int code = Math.abs(url.hashCode());
		File cacheDir = context.getCacheDir() ;
		File adFile = new File(cacheDir, filePrefix + "-" + code + ".adpic") ;
		return !mustBeReadable || (adFile.exists() && adFile.isFile() && adFile.canRead()) ? adFile : null ;
	}
	
	/**
	 * Display-only entry point: no prefix and no saving, so nothing is written to or purged from
	 * the cache. Errors are logged, never thrown.
	 */
	public static void loadAdvertisement(Context context, ImageView imageView, String advertUrl) {
		try {
			// Display the advertisement picture if there is any; else hide the image view
			if (advertUrl != null && advertUrl.trim().length() > 0) {
				loadAdvertisementAsync(context, imageView, null, advertUrl, false) ;
			} else {
				imageView.setVisibility(View.GONE) ;
			}
		} catch (Exception ex) {
			DebugLog.logError("ImageDownloaderTask", "Cannot handle advertisement picture (method without merchant ID)", ex);
		}
	}
	
	/**
	 * Uses the thread pool so several pictures can download in parallel instead of queueing on
	 * AsyncTask's serial default executor.
	 */
	protected static void loadAdvertisementAsync(Context context, ImageView imageView, String filePrefix, String advertUrl, boolean cleanupEnabled) {
		try {
			AdvertisementImageTask adTask = new AdvertisementImageTask(context, imageView, filePrefix, cleanupEnabled) ;
			adTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, advertUrl) ;
		} catch (Exception ex) {
			DebugLog.logError("ImageDownloaderTask", "Cannot set advertisement picture in view", ex);
		}
	}
	
	/**
	 * Returns true for at most one caller per hour across all tasks. The check and the update of
	 * lastCleanupTime share one lock, so two concurrent tasks cannot both win.
	 */
	private boolean shouldCleanupOldAds() {
		boolean cleanup = false ;
		synchronized(cleanupLock) {
			long now = System.currentTimeMillis() ;
			if (now - lastCleanupTime > DateUtils.HOUR_IN_MILLIS) {
				cleanup = true ;
				lastCleanupTime = now ;
			}
		}
		return cleanup ;
	}
	
	/**
	 * Returns only .adpic files older than a week; the result may be null if the cache directory
	 * cannot be listed.
	 */
	protected static File[] listAdvertisementFiles(Context context) {
		File cacheDir = context.getCacheDir() ;
		return cacheDir.listFiles(new OldAdvertisementFileFilter());
	}
	
	protected static void deleteOldAdvertisements(Context context) {
		File[] oldFiles = listAdvertisementFiles(context) ;
		if (oldFiles != null) {
			for (File file : oldFiles) {
				boolean deleted = file.delete() ;
				DebugLog.logDebug("ImageDownloaderTask", "Old advertisement file " + file.getName() + " deleted? " + deleted);
			}
		}
	}
	
	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null ;
		try {
			String url = params[0] ;
			// The saved file is keyed by the original params[0], not this prefixed URL, so lookups
			// through getAdFile must pass the string as given.
			if (url.indexOf("://") == -1) {
				url = "http://" + url ;
			}
			bitmap = downloadBitmap(url) ;
			// Only a successful download with cleanup enabled is saved, and only then may old
			// files be purged.
			if (this.cleanupEnabled && bitmap != null) {
				bitmap = saveBitmap(bitmap, this.context, this.filePrefix, params[0]) ;
				
				if (shouldCleanupOldAds()) {
					DebugLog.logDebug("ImageDownloaderTask", "Deleting old advertisement files ...");
					deleteOldAdvertisements(this.context);
					DebugLog.logDebug("ImageDownloaderTask", "Old advertisement files deleted");
				} else {
					DebugLog.logDebug("ImageDownloaderTask", "No deletion of old advertisements");
				}
			} // otherwise no need to cleanup/delete advertisement files
		} catch (Exception ex) {
			// Handle any exceptions that will lead to a null bitmap as a bitmap retrieval failure
			// event if the exception is not related to the bitmap retrieval
			DebugLog.logError("ImageDownloaderTask", "Advertisement picture download background task failed", ex);
			bitmap = null ;
		}
		return bitmap ;
	}

	/**
	 * Runs on the UI thread. A cancelled task or a null bitmap hides the view, and a null
	 * imageView makes this a no-op.
	 */
	protected void showBitmap(Bitmap bitmap) {
		if (isCancelled()) {
			bitmap = null;
		}
		
		// Show the downloaded (and saved) iamge if it is available; done on the UI thread
		if (this.imageView != null) {
			if (bitmap != null) {
				this.imageView.setImageBitmap(bitmap) ;
				this.imageView.setVisibility(View.VISIBLE) ;
			} else {
				this.imageView.setVisibility(View.GONE) ;
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		showBitmap(result) ;
	}

}
