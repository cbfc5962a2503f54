/*
 * Holds one list row's display text and file source, all fixed by the constructor, alongside
 * mutable download fields: a downloaded flag string, a size, a state, a progress value and a
 * position. Callers update these through setters as a download moves on. The state field is
 * volatile, so a state written on one thread is seen by a read on another.
 */
package com.velsania.cop.models;

/**
 * One downloadable row of a media list: what the row shows, where its file comes from and how far
 * its download has got.
 */
public class FileDownloadInfo {
	/**
	 * The class enforces no order between these states; any state can be set at any time.
	 */
	public enum DownloadState {
		QUEUED, DOWNLOADING, COMPLETE, ERROR
	}

	private final String id, title, contents, fileUrl, fileName, thumbUrl, desc;
	private String isDownloaded;
	private Integer fileSize;
	/**
	 * Stays null until setDownloadState is first called, because the constructor sets no state.
	 */
	private volatile DownloadState downloadState;
	/**
	 * Starts at 0 and is stored as given; the class checks no range.
	 */
	private int progress;
	private int position;

	public FileDownloadInfo(String id, String title, String contents, String isDownloaded, String fileUrl,
			String fileName, Integer fileSize, String thumbUrl, String desc) {
		this.id = id;
		this.title = title;
		this.contents = contents;
		this.isDownloaded = isDownloaded;
		this.fileUrl = fileUrl;
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.thumbUrl = thumbUrl;
		this.desc = desc;
	}

	public String getId() { return id; }
	public String getTitle() { return title; }
	public String getContents() { return contents; }
	public String getFileUrl() { return fileUrl; }
	public String getFileName() { return fileName; }
	public String getThumbUrl() { return thumbUrl; }
	public String getDesc() { return desc; }
	public String getIsDownloaded() { return isDownloaded; }
	public void setIsDownloaded(String isDownloaded) { this.isDownloaded = isDownloaded; }
	public void setFileSize(Integer fileSize) { this.fileSize = fileSize; }
	public DownloadState getDownloadState() { return downloadState; }
	public void setDownloadState(DownloadState state) { this.downloadState = state; }
	public int getProgress() { return progress; }
	public void setProgress(int progress) { this.progress = progress; }
	public void setPosition(int position) { this.position = position; }
}
