/* Stand-in for the pgyer crash-report and update SDK (com.pgyersdk), written from the app's calls. Nothing leaves the device: no crash is reported and no update is ever found. */
package com.pgyersdk.javabean;

/**
 * A version found by the update check.
 */
public class AppBean {
	private String downloadURL;

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}
}
