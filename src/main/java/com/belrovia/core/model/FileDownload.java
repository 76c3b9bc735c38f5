/*
 * Describes one file to download: its name, a directory prefix, whether it is an image, and its
 * source URL. getFullFilePath turns these into a relative path with an extension picked by type.
 */
package com.belrovia.core.model;

public class FileDownload
{
	private String fileName;
	private String filePathPrefix;
	private boolean image;
	private String url;

	public FileDownload(String fileName, String filePathPrefix, boolean image, String url)
	{
		this.fileName = fileName;
		this.filePathPrefix = filePathPrefix;
		this.image = image;
		this.url = url;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getFilePathPrefix()
	{
		return filePathPrefix;
	}

	public void setFilePathPrefix(String filePathPrefix)
	{
		this.filePathPrefix = filePathPrefix;
	}

	public boolean isImage()
	{
		return image;
	}

	public void setImage(boolean image)
	{
		this.image = image;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getFullFilePath()
	{
		// The replace runs on the joined string, so every '>' in the prefix or the name becomes a
		// directory separator. For example, prefix "a>b", name "c" and image false give
		// "a/b/c.json".
		String partialPath = (getFilePathPrefix() + "/" + getFileName()).replace(">", "/");
		String ext = isImage() ? ".png" : ".json";
		return partialPath + ext;
	}
}
