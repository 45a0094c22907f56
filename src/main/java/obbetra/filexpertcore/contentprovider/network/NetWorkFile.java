/*
 * A plain holder, filled through setters, for one listed item: its name, path, size, modified
 * date, mime type and file flag. NetWorkContentProviderBase.query reads its path to find the row
 * that caches the item.
 */
package obbetra.filexpertcore.contentprovider.network;

/**
 * One file or folder of a network share, as a provider lists it.
 */
public class NetWorkFile {
	private long modifiedDate;
	private String fileName;
	/**
	 * Matched with the account id against the _data column, so listing the same path again updates
	 * its existing row instead of adding another one.
	 */
	private String path;
	private int isFile;
	private long size;
	private String mime;
	private int count;
	private String uri;

	public long getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getIsFile() {
		return isFile;
	}

	public void setIsFile(int isFile) {
		this.isFile = isFile;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
}
