package com.dalberix.ciloyalty;

import android.text.format.DateUtils;

import java.io.File;
import java.io.FileFilter;

/**
 * File filter for getting old advertisement files (to be deleted).  
 * <p>
 * An advertisement file is old (and to be deleted) if it is older than a week. 
 */
final class OldAdvertisementFileFilter implements FileFilter {
	
	@Override
	public boolean accept(File file) {
		boolean accept = false ;
		String filename = file.getName() ;
		if (filename.endsWith(".adpic")) {
			long now = System.currentTimeMillis() ;
			long lastModified = file.lastModified() ;
			// A missing file has lastModified 0 and so counts as old.
			if (now - lastModified > DateUtils.WEEK_IN_MILLIS) {
				accept = true;
			} 
			DebugLog.logDebug("ImageDownloaderTask", "Checking advertisement file " + filename + ".  Is file old? " + accept);
		} // otherwise no need to cleanup/delete advertisement files
		return accept;
	}
}
