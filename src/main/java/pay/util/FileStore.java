/*
 * Reads and writes whole text files in the app's private storage, converting bytes with the
 * platform default charset both ways.
 */
package pay.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileStore {
	
	public String readFile(Context context, String filename) throws IOException {
	    
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
	
		// A missing file throws FileNotFoundException here.
		FileInputStream fis = context.openFileInput(filename);
		byte[] buf = new byte[1024];
	
	    int l = 0;
	    while( (l = fis.read(buf))!= -1) {
	    	bos.write(buf, 0, l);
	    }
	    
	    String content = bos.toString();
	    
	    fis.close();
	    bos.close();
	    
	    return content;
		    
	}

	/**
	 * type is the openFileOutput mode, for example MODE_PRIVATE to overwrite or MODE_APPEND to add
	 * to the end.
	 */
	public void writeFile(Context context, String filename, String data, int type) throws IOException {
		FileOutputStream fos = context.openFileOutput(filename, type);
		
		fos.write(data.getBytes());
		
		fos.close();
		
		
	}
}
