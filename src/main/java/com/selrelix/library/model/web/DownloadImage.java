/*
 * Downloads a URL with an HTTP GET and writes the response body to a target file, keeping the file
 * only if ImageUtils accepts it as an image. getRequest records the URL and builds the request.
 * processResult copies the stream and closes both streams; if the image check fails it deletes the
 * file and throws, so a true result means an image was stored.
 */
package com.selrelix.library.model.web;

import com.selrelix.library.utils.ImageUtils;

import correct.org.apache.commons.io.IOUtils;
import correct.org.apache.http.HttpResponse;
import correct.org.apache.http.client.methods.HttpGet;
import correct.org.apache.http.client.methods.HttpRequestBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DownloadImage extends SuperRequest<Boolean>{

	private final String imageurl;
	private final File file;
	
	public DownloadImage(String imageurl, File file){
		this.imageurl = imageurl;
		this.file = file;
	}
	
	public DownloadImage(String imageurl, String filePath){
		this(imageurl, new File(filePath));
	}
	
	@Override
	public HttpRequestBase getRequest() throws Exception{
		requestStr = imageurl;
		return new HttpGet(imageurl);
	}
	
	@Override
	public Boolean processResult(HttpResponse response) throws Exception{
		// resultStr holds the absolute path, so getResponseStr reports where the file was written.
		resultStr = file.getAbsolutePath();
		
		InputStream is = null;
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(file);
			is = response.getEntity().getContent();
			IOUtils.copy(is, os);
		} finally {
			IOUtils.closeQuietly(is);
			IOUtils.closeQuietly(os);
		}
		
		if(!ImageUtils.isImageFile(file)){
			file.delete();
			throw new Exception("Could not download image file");
		}
		
		return true;
	}
	
	public interface DownloadImageComplete extends OnComplete<Boolean>{
		public void complete(Boolean result);
	}

}
