/*
 * Base Callable that fetches a URL with an Apache HTTP GET, reads the response body as a string
 * and gives it to the subclass's processContent, whose value becomes the result. By default call()
 * uses httpParameterized, which appends the entity's name/value pairs as a query string. httpGet
 * requests the URL unchanged, and subclasses select it by overriding call(). Both paths share
 * mEntity, which supplies the URL and the parameters. A static helper writes a string to a file on
 * external storage.
 */
package hu.bririlio.hir24.async.callable;

import android.net.Uri;
import android.os.Environment;

import hu.bririlio.hir24.async.tasks.AbstractTask;
import hu.bririlio.hir24.util.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public abstract class AbstractCallable<E> implements Callable<E> {

	/**
	 * The request description: its url is always read, and its params list may be null or empty.
	 */
	private AbstractTask.Entity mEntity;

    public AbstractCallable(AbstractTask.Entity entity) {
        mEntity = entity;
    }

    @Override
    public E call() throws Exception {
        return httpParameterized();
    }

    /**
     * Uses mEntity.url as is and ignores mEntity.params.
     */
    protected E httpGet() throws Exception {
        DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(mEntity.url);
        HttpResponse httpResponse = httpClient.execute(httpGet);
        BufferedInputStream incomingStream = readBufferedStream(httpResponse);
		String content = NetworkUtil.readString(incomingStream);
        return processContent(content);
    }

    protected E httpParameterized() throws Exception {
        String url = mEntity.url + getParameters();
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse = httpClient.execute(httpGet);
		BufferedInputStream incomingStream = readBufferedStream(httpResponse);
        String content = NetworkUtil.readString(incomingStream);
		return processContent(content);
    }
    
    /**
     * This method must be implemented in each subclass to process the data received from the
     * Internet.
     * 
     * @param result The result got from the web server.
     */
    protected abstract E processContent(String result);
    
    private String getParameters() {
    	final StringBuilder sb = new StringBuilder();
    	
    	// A null list counts as zero pairs, so the URL is left unchanged.
    	final int paramCount = mEntity.params == null ? 0 : mEntity.params.size();
    	if (paramCount == 0) {
    		return "";
    	} else {
            final char firstSeparator = (mEntity.url.contains("?") ? '&' : '?'); 
    		for (int i = 0; i < paramCount; i ++) {
    			final BasicNameValuePair keyValuePair = mEntity.params.get(i);
                sb.append(i == 0 ? firstSeparator : '&').append(keyValuePair.getName());
                // Only values go through Uri.encode, so a space becomes %20. Names are appended
                // raw.
                sb.append('=').append(Uri.encode(keyValuePair.getValue()));
    		}
    		
    		return sb.toString();
    	}
    }
    
    private BufferedInputStream readBufferedStream(HttpResponse httpResponse) throws IllegalStateException, IOException {
		HttpEntity entity = httpResponse.getEntity();
	    InputStream incomingStream = entity.getContent();
	    return new BufferedInputStream(incomingStream);
    }
    
    /**
     * Creates the Hir24DebugFiles folder under the external storage root if needed, and replaces
     * any file of the same name with the content in UTF-8.
     */
    public static void writeStringToFile(String fileName, String content) throws IOException {
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + "/Hir24DebugFiles");
        dir.mkdirs();
        File file = new File(dir, fileName);

        // The stream is opened before the try, so if opening fails there is nothing to close.
        FileOutputStream f = new FileOutputStream(file);
        try {
            Writer out = new BufferedWriter(new OutputStreamWriter(f, "UTF8"));
            
            out.append(content);
            out.flush();
            out.close();
        } finally {
            // Closes the file also when writing fails; after out.close() this does nothing.
            f.close();
        }
    }
}
