package com.valvolio.filexpert.plugins.smb;

import android.content.ContentValues;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.valvolio.filexpert.plugins.smb.db.SmbAccountTable;
import com.valvolio.filexpert.plugins.smb.db.SmbFileTable;

import valvolio.Gfile.GfileOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbSession;

import obbetra.filexpertcore.contentprovider.network.NetWorkContentProviderBase;
import obbetra.filexpertcore.contentprovider.network.NetWorkFile;
import obbetra.filexpertcore.utils.FileTypeUtils;
import obbetra.filexpertcore.utils.PathUtils;

public class SmbFileContentProvider extends NetWorkContentProviderBase{

    /**
     * Account rows, looked up by server address in netToolLogin and created in initTable.
     */
    private SmbAccountTable smbAccountTable;
    /**
     * Base url built by the latest setSmbFileName call and shared by every instance. It is
     * overwritten before the logon attempt, so a failed login also replaces it. netToolLogin
     * copies it into accountSmbFileNames, and getFiles(String, Bundle) reads it directly.
     */
    private static String smbFileName;
    /** The smb url of each account's last log-in, by account id. */
    private static final Map<Integer, String> accountSmbFileNames = new ConcurrentHashMap<Integer, String>();
    /**
     * Chunk size in bytes for every stream copy; progress steps come from the total length, not
     * from this size.
     */
    public static final int DEFAULT_COPY_BUFFER_SIZE = 8192;

    /**
     * Any exception during setup is printed and makes onCreate report false instead of
     * propagating.
     */
    @Override
    public boolean onCreate() {
	boolean isOK = true;
	try{
	   // The context must be set first, because both initTable and the receiver registration use
	   // it.
	   context = super.getContext();
	    initTable();
	    initCopyCancelSignalMap();
	}catch(Exception e){
	    isOK = false;
	    e.printStackTrace();
	}
	return isOK;
    }


    @Override
    public void initTable() {
	// Tables are created once per instance; later calls keep the existing objects.
	if(dataTable == null){
	    dataTable = new SmbFileTable(context);
	}
	if(smbAccountTable == null){
	    smbAccountTable = new SmbAccountTable(context);
	}
    }


    private void initCopyCancelSignalMap(){
	// Cancel flags keyed by task id, which downStream and uploadStream read after each chunk; the
	// receiver registered here listens for the "copy_cancel" broadcast action.
	copyCancel = new ArrayMap<Integer,Boolean>();
	copyProcessCancelSignalReceiver copysignal = new copyProcessCancelSignalReceiver();
	IntentFilter filter = new IntentFilter("copy_cancel");
	context.registerReceiver(copysignal, filter);
    }


    /**
     * Reached through call by reflection because of its (String, Bundle) signature; arg is
     * ignored. The result carries "islogin", "account_id" when it is set, and "fail_reason" from
     * smbLogin or the anonymous listing probe.
     */
    public Bundle netToolLogin(String arg, Bundle domainData) {
	Bundle ret = new Bundle();
	String domainname = domainData.getString("domainname");
	String serveraddress = domainData.getString("serveraddress");
	String byname = domainData.getString("byname");
	String account = domainData.getString("account");
	String password = domainData.getString("password");
	String anonymous = domainData.getString("anonymous");
	String _id = domainData.getString("_id");
	int oldId = -1;
	// An empty "_id" marks a new account; otherwise Integer.decode parses it, so "12" and "0x0C"
	// both give 12. The key must be present, since equals is called on its value.
	if(!_id.equals("")){
		oldId = Integer.decode(_id);
	    }
	// The base url is built before logging on because the anonymous check in smbLogin lists "/"
	// through the static smbFileName.
	setSmbFileName(domainname, account, password, serveraddress, anonymous);
	boolean isLogin = smbLogin(anonymous, serveraddress, domainname, account, password, ret);
	int smbAccountId = -1;
	if(isLogin){
	    // Accounts are identified by server address alone: a second login to the same address
	    // reuses the stored row and its id without rewriting the saved credentials.
	    Cursor smbAccountCursor = smbAccountTable.findByAddress(serveraddress);
	    if(smbAccountCursor != null && smbAccountCursor.getCount() > 0){
		smbAccountId = smbAccountCursor.getInt(smbAccountCursor.getColumnIndex("_id"));
	    }else{
		smbAccountCursor.moveToFirst();
		ContentValues values = new ContentValues();
		values.put("domainname", domainname);
		values.put("serveraddress", serveraddress);
		values.put("byname", byname);
		values.put("account", account);
		values.put("password", password);
		values.put("anonymous", anonymous);
		values.put("isscan", "false");
		// The insert's return value is not used, so the row is queried again by address to read
		// the generated _id.
		smbAccountTable.insert(values);
		smbAccountCursor.close();
		smbAccountCursor = smbAccountTable.findByAddress(serveraddress);
		smbAccountId = smbAccountCursor.getInt(smbAccountCursor.getColumnIndex("_id"));
	    }
		smbAccountCursor.close();
		ret.putString("account_id", String.valueOf(smbAccountId));
		// Later uri operations for this account take their smb url from this entry; a new login
		// for the same id overwrites it.
		accountSmbFileNames.put(smbAccountId, smbFileName);
	}else if(oldId == -1){
		ret.putString("account_id", null);
	}
	ret.putBoolean("islogin", isLogin);
	return ret;
    }
    
    /**
     * Returns true when SmbSession.logon does not throw; anonymous logins must also list the share
     * root. fail_reason is 0 for an SmbException, 1 when the host name cannot be resolved, and 2
     * (set in getFiles) when the anonymous listing fails.
     */
    private boolean smbLogin(String anonymous, String serveraddress, String domainname, String account, String password, Bundle ret){
	boolean result = true;
	try{
	    // Boolean.valueOf is true only for "true" in any letter case; null or any other text
	    // selects NTLM credentials built from domain, account and password.
	    SmbSession.logon(UniAddress.getByName(serveraddress), 
		    Boolean.valueOf(anonymous) ? NtlmPasswordAuthentication.ANONYMOUS : new NtlmPasswordAuthentication(domainname, account, password));
	    if(Boolean.valueOf(anonymous)){
	        result = getFiles("/",ret);
	    }
	}catch(SmbException e){
	    ret.putInt("fail_reason", 0);
	    e.printStackTrace();
	    result = false;
	}catch(UnknownHostException e1){
	    ret.putInt("fail_reason", 1);
	    e1.printStackTrace();
	    result = false;
	}
	return result;
    }

    @Override
    public String getCloudToken(int flag) {
	return null;
    }

    /**
     * Stats one path on the server and returns null on any IOException. Files get count 0, their
     * length and a mime type guessed from the name; anything else is reported as a directory with
     * count 1, size 0 and the directory mime type.
     */
    @Override
    public NetWorkFile getFile(int accountId, Uri uri) {
	NetWorkFile nwf = new NetWorkFile();
	AtomicBoolean flags = new AtomicBoolean(false);
	String userPath = buildPath(uri);
	// Example: for a uri whose part after the provider prefix is "3/docs/a.txt", buildPath gives
	// "/docs/a.txt", which is appended to the cached base url of the uri's account.
	String smbPath = getSmbFileName(uri) + userPath;
	try {
	    SmbFile smbFile = new SmbFile(smbPath);
	    String fileName = smbFile.getName();
	    long lastModify = smbFile.lastModified();
	    nwf.setModifiedDate(lastModify);
	    if(smbFile.isFile()){
		nwf.setFileName(fileName);
		nwf.setPath(userPath);
		nwf.setIsFile(1);
		nwf.setCount(0);
		long size = smbFile.length();
		nwf.setSize(size);
		String mime = FileTypeUtils.getMimeType(fileName);
		nwf.setMime(mime);
	    }else{
	    nwf.setFileName(fileName);
	    nwf.setPath(userPath);
	    nwf.setIsFile(0);
	    nwf.setCount(1);
	    nwf.setSize(0);
	    nwf.setMime(android.provider.DocumentsContract.Document.MIME_TYPE_DIR);
	}
	    flags.set(true);
	} catch (IOException e) {
	    flags.set(false);
	    e.printStackTrace();
	}
	return flags.get() ? nwf : null;
    }

    /**
     * Lists one directory after giving its url a trailing slash. Entries that are neither file nor
     * directory are still added with only the modified date set. On a malformed url or an
     * SmbException the list built so far is returned, possibly empty.
     */
    @Override
    public List<NetWorkFile> getFiles(Uri uri, String account_id) {
	List<NetWorkFile> fileList = new ArrayList<NetWorkFile>();
	String userUriPath = buildPath(uri);
	String userPath = PathUtils.addTrailingSeparator(getSmbFileName(uri) + userUriPath);
	try {
	    SmbFile smb = new SmbFile(userPath);
	    SmbFile[] smbFiles = smb.listFiles();
	    for(SmbFile smbFile : smbFiles){
		NetWorkFile netFile = new NetWorkFile();
		String fileName = smbFile.getName();
		long lastModify = smbFile.lastModified();
		netFile.setModifiedDate(lastModify);
		if(smbFile.isFile()){
		    netFile.setFileName(fileName);
		    netFile.setPath(PathUtils.addTrailingSeparator(userUriPath) + fileName);
		    // Child uris append the name to the parent uri, so they keep its account segment and
		    // match the path that setPath stores.
		    netFile.setUri(uri.toString() + File.separator + fileName);
		    netFile.setIsFile(1);
		    // Listing entries use count -1 for files and directories alike, unlike getFile, which
		    // uses 0 and 1.
		    netFile.setCount(-1);
		    long size = smbFile.length();
		    netFile.setSize(size);
		    String mime = FileTypeUtils.getMimeType(smbFile.getName());
		    netFile.setMime(mime);
		}else if(smbFile.isDirectory()){
		    // directory names from jcifs end with a slash
		    String name = fileName.substring(0, fileName.length() - 1);
		    netFile.setFileName(name);
		    netFile.setPath(PathUtils.addTrailingSeparator(userUriPath) + name);
		    netFile.setUri(uri.toString() + File.separator + name);
		    netFile.setIsFile(0);
		    netFile.setCount(-1);
		    netFile.setSize(0);
		    netFile.setMime(android.provider.DocumentsContract.Document.MIME_TYPE_DIR);
		
		}
		fileList.add(netFile);
	    }
	} catch (MalformedURLException e) {
	    e.printStackTrace();
	} catch (SmbException e) {
	    e.printStackTrace();
	}
	return fileList;
    }
    
    /**
     * Probe used by anonymous login: it lists uri under the static smbFileName rather than an
     * account's cached url, so it depends on setSmbFileName having just run. Any failure sets
     * fail_reason 2.
     */
    public boolean getFiles(String uri, Bundle ret){
	String userPath = PathUtils.addTrailingSeparator(getSmbFileName() + uri);
	try {
	    SmbFile smb = new SmbFile(userPath);
	    smb.listFiles();
	    return true;
		} catch (Exception e) {
		    e.printStackTrace();
		    ret.putInt("fail_reason", 2);
		    return false;
		}
    }
    

    /**
     * obj must be a NetWorkFile. PARENT stores the accountId argument, while the "accountId"
     * column is parsed from the uri; DATA holds the share path that getId and queryFileType later
     * match.
     */
    @Override
    public ContentValues getFileValues(Uri uri, Object obj, int accountId,
	    boolean isNetworkFile) {
	ContentValues values = new ContentValues();
	values.put(BaseColumns._COUNT, -1);
	values.put(MediaStore.MediaColumns.DATA, ((NetWorkFile)obj).getPath());
	values.put(MediaStore.MediaColumns.DATE_MODIFIED, ((NetWorkFile)obj).getModifiedDate());
	values.put(MediaStore.MediaColumns.SIZE, ((NetWorkFile)obj).getSize());
	values.put("is_file", ((NetWorkFile)obj).getIsFile());
	values.put(MediaStore.MediaColumns.MIME_TYPE, ((NetWorkFile)obj).getMime());
	values.put(MediaStore.Files.FileColumns.PARENT, accountId);
	values.put(MediaStore.MediaColumns.TITLE, ((NetWorkFile)obj).getFileName());
	values.put("accountId", getAccountId(uri));
	values.put("suffix", FileTypeUtils.getSuffix(((NetWorkFile)obj).getFileName(), ((NetWorkFile)obj).getIsFile()));
	return values;
    }

    @Override
    public String buildPath(Uri uri) {
	// Drops the provider prefix and then everything before the next slash. Example: "3/docs/a.txt"
	// after the prefix gives "/docs/a.txt", and "3" alone gives "/". The uri must start with the
	// prefix plus a slash, or the substring cuts the wrong characters.
	String temp = uri.toString().substring("content://obbetra.filexpertcore.contentprovider.smb.file/".length());
	int startIndex = temp.indexOf("/");
	String path = startIndex < 0 ? "/" : temp.substring(startIndex, temp.length());
	return path;
    }

    @Override
    public int getContentProviderId() {
	// Same value as SmbServer.getProviderId.
	return 4108;
    }

    /**
     * queryFileType reads the cached row: 0 means directory, so the url gets a trailing slash,
     * while 1 or -1 (no row) leaves it unchanged. For a directory the contents are removed through
     * deleteDir first and the directory itself afterwards; the returned count reflects deleteDir's
     * result only.
     */
    @Override
    public int deleteFiles(Uri uri) {
	boolean result = false;
	String userPath = buildPath(uri);
	int isFile = queryFileType(uri);
	String smbPath = getSmbFileName(uri) + userPath;
	String smbUrl = isFile == 0 ? PathUtils.addTrailingSeparator(smbPath) : smbPath;
	try {
	    SmbFile smbFile = new SmbFile(smbUrl);
	    if(!smbFile.isDirectory()){
		result = deleteSmbFile(smbFile);
	    }else{
		result = deleteDir(uri);
		deleteSmbFile(smbFile);
	    }
	} catch (MalformedURLException e) {
	    e.printStackTrace();
	} catch (SmbException e) {
	    e.printStackTrace();
	}
	
	return result ? 1 : 0;
    }
    
    /**
     * Rebuilds the url with a trailing separator and hands a file to deleteSmbFile and anything
     * else to the recursive deleteDir(SmbFile).
     */
    private boolean deleteDir(Uri uri){
	boolean result = false;
	String userPath = buildPath(uri);
	String smbPath = getSmbFileName(uri) + userPath + File.separator;
	try {
	    SmbFile smbFile = new SmbFile(smbPath);
	    if(smbFile.isFile()){
		result = deleteSmbFile(smbFile);
	    }else{
		result = deleteDir(smbFile);
	    }
	} catch (MalformedURLException e) {
	    e.printStackTrace();
	} catch (SmbException e) {
	    e.printStackTrace();
	}
	return result;
    }
    
    /**
     * Returns false and prints the trace when jcifs throws on the delete.
     */
    private boolean deleteSmbFile(SmbFile smbFile){
	boolean result = false;
	try {
	    smbFile.delete();
	    result = true;
	} catch (SmbException e) {
	    result = false;
	    e.printStackTrace();
	}
	return result;
    }
    

    @Override
    public int deleteFile(Uri uri) {
	return 0;
    }
    
    
    /**
     * An empty listing deletes dir at once. Otherwise each subdirectory recurses and each file is
     * deleted, leaving dir itself for the caller. The returned flag is the outcome of the last
     * entry handled, or of the empty-directory delete.
     */
    private boolean deleteDir(SmbFile dir){
	boolean result = true;
	try {
	    SmbFile[] files = dir.listFiles();
	    if(files != null && files.length > 0){
		result = false;
	    }else{
		dir.delete();
		result = true;
	    }
	    for(SmbFile smbFile : files){
		if(smbFile.isDirectory()){
		    result = deleteDir(smbFile);
		}else{
		    smbFile.delete();
		    result = true;
		}
	    }
	} catch (SmbException e) {
	    e.printStackTrace();
	    result = false;
	}
	return result;
    }

    /**
     * Creates an empty file named fileName inside the directory uri; returns 1 unless building the
     * url or createNewFile throws.
     */
    @Override
    public int createNewFile(Uri uri, String fileName) {
	String userPath = buildPath(uri);
	userPath = PathUtils.addTrailingSeparator(userPath) + fileName;
	String smbPath = getSmbFileName(uri) + userPath;
	boolean result = true;
	try {
	    SmbFile smbFile = new SmbFile(smbPath);
	    smbFile.createNewFile();
	} catch (MalformedURLException e) {
	    result = false;
	    e.printStackTrace();
	} catch (SmbException e) {
	    result = false;
	    e.printStackTrace();
	}
	return result ? 1 : 0;
    }

    /**
     * The directory url ends with File.separator, which is "/" on Android; returns 1 unless jcifs
     * throws.
     */
    @Override
    public int makeDir(Uri uri, String dirName) {
	String userPath = buildPath(uri);
	userPath = PathUtils.addTrailingSeparator(userPath) + dirName;
	String smbPath = getSmbFileName(uri) + userPath + File.separator;
	boolean result = true;
	try {
	    SmbFile smbFile = new SmbFile(smbPath);
	    smbFile.mkdir();
	} catch (MalformedURLException e) {
	    result = false;
	    e.printStackTrace();
	} catch (SmbException e) {
	    result = false;
	    e.printStackTrace();
	}
	return result ? 1 : 0;
    }

    /**
     * Directories go through dirRenameTo, which also rewrites cached paths in the local table; a
     * file is renamed on the server only, with no table update here. queryFileType decides whether
     * the old url gets a trailing slash before the directory test.
     */
    @Override
    public int renameTo(Uri newUri, Uri oldUri) {
	String oldUserPath = buildPath(oldUri);
	boolean result = false;
	try {
	    int isFile = queryFileType(oldUri);
	    String smbPath = getSmbFileName(oldUri) + oldUserPath;
	    String smbUrl = isFile == 0 ? PathUtils.addTrailingSeparator(smbPath) : smbPath;
	    SmbFile oldSmbFile = new SmbFile(smbUrl);
	    if(oldSmbFile.isDirectory()){
		result = dirRenameTo(newUri, oldUri);
	    }else{
		String newUserPath = buildPath(newUri);
		String newSmbPath = getSmbFileName(newUri) + newUserPath;
		oldSmbFile.renameTo(new SmbFile(newSmbPath));
		result = true;
	    }
	} catch (MalformedURLException e) {
	    result = false;
	    e.printStackTrace();
	} catch (SmbException e) {
	    result = false;
	    e.printStackTrace();
	}

	return result ? 1 : 0;

    }

    /**
     * Both uris get a trailing separator so buildPath yields directory paths. Both names are cut
     * at the index of the last "/" in the old uri string, so each keeps a leading slash. Table
     * rows are updated only after the server rename succeeds.
     */
    private boolean dirRenameTo(Uri newUri,Uri oldUri){
	boolean result = false;
	String newUriString = newUri.toString();
	String oldUriString = oldUri.toString();
	String oldName = oldUriString.substring(oldUriString.lastIndexOf("/"), oldUriString.length());
	String newName = newUriString.substring(oldUriString.lastIndexOf("/"), newUriString.length());
	String oldDirUri = PathUtils.addTrailingSeparator(oldUriString);
	String newDirUri = PathUtils.addTrailingSeparator(newUriString);
	String oldPath = buildPath(Uri.parse(oldDirUri));
	String newPath = buildPath(Uri.parse(newDirUri));
	try {
	    String oldSmbPath = getSmbFileName(oldUri) + oldPath;
	    SmbFile oldDir = new SmbFile(oldSmbPath);
	    String newSmbPath = getSmbFileName(newUri) + newPath;
	    oldDir.renameTo(new SmbFile(newSmbPath));
	    result = true;
	} catch (MalformedURLException e) {
	    result = false;
	    e.printStackTrace();
	} catch (SmbException e) {
	    result = false;
	    e.printStackTrace();
	}
	if(result){
	    modifyDirDb(newPath,oldPath,newName,oldName);
	}
	return result;
    
    }

    /**
     * Delegates to the table's updateDirPath with the directory paths and names computed by
     * dirRenameTo.
     */
    private void modifyDirDb(String newPath, String oldPath, String newName, String oldName){
	dataTable.updateDirPath(newPath,oldPath,newName,oldName);
    }
    

    /**
     * Copies on the server with jcifs copyTo, then stats the destination with getFile and returns
     * that record. Returns null when either url is malformed or the copy throws; the parent id
     * passed to getFile comes from the local table.
     */
    @Override
    public NetWorkFile copyFile(Uri src, Uri dst) {
	NetWorkFile nf = new NetWorkFile();
	String dstUserPath = buildPath(dst);
	String srcUserPath = buildPath(src);
	String dstSmbPath = getSmbFileName(dst) + dstUserPath;
	String srcSmbPath = getSmbFileName(src) + srcUserPath;
	boolean result = false;
	try {
	    SmbFile srcSmbFile = new SmbFile(srcSmbPath);
	    SmbFile dstSmbFile = new SmbFile(dstSmbPath);
	    srcSmbFile.copyTo(dstSmbFile);
	    result = true;
	} catch (MalformedURLException e) {
	    result = false;
	    e.printStackTrace();
	} catch (SmbException e) {
	    result = false;
	    e.printStackTrace();
	}
	if(result){
	    int pid = getParentIdFromUri(dst.toString());
	   nf = getFile(pid, dst);
	}else{
	    return null;
	}
	return nf;
    }

    /**
     * Strips the last uri segment and looks the parent up with getId, so the result is -2 when the
     * parent has no cached row.
     */
    @Override
    protected int getParentIdFromUri(String uri) {
	Uri parentUri = Uri.parse(uri.substring(0, uri.lastIndexOf("/")));
	int parentId = getId(parentUri);
	return parentId;
    }

    /**
     * Archive requests return false without reading anything. Otherwise the remote length sets the
     * byte count that downStream must reach for success.
     */
    @Override
    public boolean downloadFile(Uri uri, String targetDirPath, GfileOutputStream outputStream, boolean isArchive, int taskId) {
	boolean result = false;
	String userPath = buildPath(uri);
	String smbPath = getSmbFileName(uri) + userPath;
	if(!isArchive){
	try {
	    SmbFile smbFile = new SmbFile(smbPath);
	    long fileLength = smbFile.length();
		InputStream is = smbFile.getInputStream();
		result = downStream(fileLength, is, outputStream, isArchive, taskId);
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
	return result;
    }
    
    /**
     * Progress is broadcast when the bytes since the last update exceed length / 50. Example:
     * length 1,000,000 gives a step of 20,000, so with 8192-byte reads an update follows every
     * third chunk (24,576 bytes); a length below 50 gives step 0 and an update after every read.
     * Success requires the copied count to equal length exactly.
     */
    private boolean downStream(long length, InputStream is, OutputStream os, boolean isArchive, int taskId){
	byte[] bytes =  new byte[DEFAULT_COPY_BUFFER_SIZE];
	int n = 0;
	long done = 0L, up = 0L, step = length / 50L;
	try {
	    while(-1 != (n = is.read(bytes))){
		os.write(bytes, 0, n);
		done += n;
		up += n;
		if(!isArchive && up > step){
		    up = 0;
		    sendUpdateBroadcast(taskId, done);
		}
		// Checked after every chunk; on cancel the output stream is closed, and the flag is reset
		// only when that close throws.
		boolean cancel = getCopyCancel().get(taskId);
		if(cancel){
		    try {
			os.close();
		    } catch (IOException e) {
			setCopyCancel(taskId, false);
			e.printStackTrace();
		    }
		}
	    }
	    os.flush();
	    os.close();
	    is.close();
	    return done == length;
	} catch (IOException e) {
	    e.printStackTrace();
	    return false;
	} finally {
	    // Both streams are closed again on every exit path; an IOException here makes the method
	    // return false even after a successful copy.
	    try {
		os.close();
		is.close();
	    } catch (IOException e1) {
		e1.printStackTrace();
		return false;
	    }
	}
    }
    
    /**
     * Same copy loop as downStream, except that progress is always broadcast because there is no
     * archive case.
     */
    private boolean uploadStream(long length, InputStream is, OutputStream os, int taskId){
	byte[] bytes =  new byte[DEFAULT_COPY_BUFFER_SIZE];
	int n = 0;
	long done = 0L, up = 0L, step = length / 50L;
	try {
	    while(-1 != (n = is.read(bytes))){
		os.write(bytes, 0, n);
		done += n;
		up += n;
		if(up > step){
		    up = 0;
		    sendUpdateBroadcast(taskId, done);
		}
		boolean cancel = getCopyCancel().get(taskId);
		if(cancel){
		    try {
			os.close();
		    } catch (IOException e) {
			setCopyCancel(taskId, false);
			e.printStackTrace();
		    }
		}
	    }
	    os.flush();
	    os.close();
	    is.close();
	    return done == length;
	} catch (IOException e) {
	    e.printStackTrace();
	    return false;
	} finally {
	    try {
		os.close();
		is.close();
	    } catch (IOException e1) {
		e1.printStackTrace();
		return false;
	    }
	}
    }

    
    /**
     * Writes the local stream to the target path and then stats it with getFile, as copyFile does;
     * returns null when opening, writing or the byte count check fails.
     */
    @Override
    public NetWorkFile uploadFile(String localPath, Uri targetUri,
	    FileInputStream inputStream, long srcLength, int taskId) {
	NetWorkFile nf = new NetWorkFile();
	boolean result = false;
	String userPath = buildPath(targetUri);
	String smbPath = getSmbFileName(targetUri) + userPath;
	try {
	    SmbFile smbFile = new SmbFile(smbPath);
	    OutputStream smbFileOutputStream = smbFile.getOutputStream();
	    result = uploadStream(srcLength, inputStream, smbFileOutputStream, taskId);
	} catch (IOException e) {
	    result = false;
	    e.printStackTrace();
	}
	if(result){
	    int pid = getParentIdFromUri(targetUri.toString());
	    nf = getFile(pid, targetUri);
	}else{
	    return null;
	}
	return nf;
    }

    /**
     * Constant regardless of uri; buildPath and buildUri use the same prefix text.
     */
    @Override
    public String getUriPrefix(Uri uri) {
	return "content://obbetra.filexpertcore.contentprovider.smb.file";
    }


    /**
     * Turns a short path into a full content uri, dropping one leading slash. Example:
     * "/3/docs/a.txt" gives the prefix, a slash and "3/docs/a.txt"; null or empty input gives
     * null.
     */
    @Override
    public String buildUri(String smbFileName) {
	String smbFileUri = null;
	if (TextUtils.isEmpty(smbFileName)) {
	    return smbFileUri;
	}
	if (smbFileName.substring(0, 1).equals("/")) {
	    smbFileName = smbFileName.substring(1, smbFileName.length());
	}
	smbFileUri = "content://obbetra.filexpertcore.contentprovider.smb.file" + File.separator + smbFileName;
	return smbFileUri;
    }
    
    
    /**
     * Arguments are ignored; the flags and ui_type describe this plugin to the caller, and the
     * name comes from the string resources.
     */
    @Override
    public Bundle getProviderCapList(String providerId, Bundle extras) {
	Bundle ret = new Bundle();
	ret.putBoolean("isSupportStream", true);
	ret.putBoolean("isDelayLoading", true);
	ret.putBoolean("isSupportTab", true);
	ret.putBoolean("isSupportSearch", true);
	ret.putBoolean("has_account", true);
	ret.putString("plugin_name", context.getResources().getString(R.string.smb_name));
	ret.putInt("ui_type", 2);
	return ret;
    }


    /**
     * Looks up a method declared in this class, private ones included, that takes (String,
     * Bundle), invokes it and casts the result to Bundle. A missing method or a failed invocation
     * is printed and handed on to super.call.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
	try{
	    Method m =  SmbFileContentProvider.class.getDeclaredMethod(method, String.class, Bundle.class);
	    if(m != null){
		return (Bundle) m.invoke(this, arg, extras);
	    }
	}catch(NoSuchMethodException | InvocationTargetException | IllegalAccessException | NoClassDefFoundError e){
	    e.printStackTrace();
	}
	return super.call(method, arg, extras);
    }
    
    

    /**
     * Finds the cached row whose _data equals the share path and whose accountId matches the uri;
     * -2 means no row or a query failure.
     */
    @Override
    public int getId(Uri uri) {
	String path = buildPath(uri);
	String selection = "_data = ? and accountId = ? ";
	int accountId = getAccountId(uri);
	String[] selectionArgs = new String[] { path, String.valueOf(accountId) };
	int id = -2;
	Cursor cursor = null;
	try {
	    cursor = dataTable.query(null, selection, selectionArgs, null);
	    if (cursor != null && cursor.getCount() > 0) {
		id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    if (cursor != null) {
		cursor.close();
	    }
	}
	return id;
    }
    
    
    /**
     * Static base url from the latest login attempt, read only by the anonymous listing probe.
     */
    private String getSmbFileName() {
	return smbFileName;
    }

    /**
     * Null when the uri's account has not logged in since the class was loaded, because the map
     * lives only in memory.
     */
    private String getSmbFileName(Uri uri) {
	return accountSmbFileNames.get(getAccountId(uri));
    }

    private void setSmbFileName(String domainname, String account, String password, String serveraddress, String anonymous) {
	if(domainname == null){
	    domainname = "";
	}
	if(Boolean.valueOf(anonymous)){
	    smbFileName = "smb://" + domainname.trim() + serveraddress.trim();
	}
	else{
	    smbFileName = "smb://" + domainname.trim() + ";" + escape(account.trim()) + ":" + escape(password.trim()) + "@" + serveraddress.trim();
	}
    }

    /** Percent-escapes the ASCII punctuation of a user name or password for the smb url; jcifs unescapes it. */
    private static String escape(String text) {
	StringBuilder escaped = new StringBuilder();
	for (char c : text.toCharArray()) {
	    // ASCII characters other than letters and digits become uppercase two-digit hex escapes,
	    // so "a b:c" becomes "a%20b%3Ac"; non-ASCII characters pass unchanged.
	    escaped.append(c < 128 && !Character.isLetterOrDigit(c) ? String.format("%%%02X", (int) c) : String.valueOf(c));
	}
	return escaped.toString();
    }
    
    /**
     * Reads is_file from the cached row: 1 for a file, 0 for a directory, -1 when no row exists.
     */
    private int queryFileType(Uri uri){
	  String path = buildPath(uri);
	  Cursor cursor = ((SmbFileTable)dataTable).findByAccountAndPath(getAccountId(uri), path);
	  int isFile = -1;
	  try{
	      if(cursor != null && cursor.getCount() > 0){
		  cursor.moveToFirst();
		  isFile = cursor.getInt(cursor.getColumnIndex("is_file"));
	      }
	  }finally{
	      if(cursor != null){
		  cursor.close();
	      }
	  }
	  return isFile;
	  
    }
    

   /**
    * path is the short form accepted by buildUri; returns the open jcifs stream for the caller to
    * close, or null on failure.
    */
   @Override
   public InputStream getInputStream(String path) {
       Uri uri = Uri.parse(buildUri(path));
       String smbPath = buildPath(uri);
       smbPath = getSmbFileName(uri) + smbPath;
       InputStream is = null;
       try {
		SmbFile smbFile = new SmbFile(smbPath);
		is = smbFile.getInputStream();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
       return is;
   }

    /**
     * This copy has no cancel check. Any IOException stops it, and the result is true only if the
     * bytes written equal length, so an empty stream with length 0 counts as success.
     */
    @Override
    public boolean uploadFile(String path, InputStream is, long length, int taskId) {
	long filesize = 0;
	Uri uri = Uri.parse(buildUri(path));
	String smbPath = buildPath(uri);
	smbPath = getSmbFileName(uri) + smbPath;
	try {
	    SmbFile smbFile = new SmbFile(smbPath);
	    OutputStream os = smbFile.getOutputStream();
	    byte[] bytes = new byte[DEFAULT_COPY_BUFFER_SIZE];
	    int n = 0;
	    long up = 0, step = length / 50L;
	    do{
		n = is.read(bytes, 0, DEFAULT_COPY_BUFFER_SIZE);
		if(n!= -1){
		    os.write(bytes, 0, n);
		    filesize += n;
		    up +=n;
		    if(up > step) {
			up = 0;
			sendUpdateBroadcast(taskId, filesize);
		    }
		}
	    }while(n != -1);
	    os.close();
	    is.close();
	} catch (IOException e) {
	    e.printStackTrace();
	}
	return filesize == length;
    }

    /**
     * Answers from the local table only, without contacting the server. A null shortUri gives
     * null; a path with no cached row gives a null mime and size 0.
     */
    @Override
    public Bundle getFileInfo(String shortUri) {
	Bundle bundle = null;
	if(shortUri == null){
	    return bundle;
	}
	Uri uri = Uri.parse(buildUri(shortUri));
	int accountId = getAccountId(uri);
	String path = buildPath(uri);
	String mime = null;
	long size = 0L;
	Cursor cursor = ((SmbFileTable)dataTable).findByAccountAndPath(accountId, path);
	if(cursor != null && cursor.getCount() > 0){
	    cursor.moveToFirst();
	    mime = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE));
	    size = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
	}
	if(cursor != null){
	    cursor.close();
	}
	bundle = new Bundle();
	bundle.putString("pluginMimeType", mime);
	bundle.putLong("pluginFileSize", size);
	return bundle;
    }
}
