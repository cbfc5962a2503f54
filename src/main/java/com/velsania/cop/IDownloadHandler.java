/*
 * Callback that a download task uses to report a finished download.
 */
package com.velsania.cop;

import com.velsania.cop.models.FileDownloadInfo;

public interface IDownloadHandler
{
	public void onDownloadFinish(Object obj, FileDownloadInfo info);
}
