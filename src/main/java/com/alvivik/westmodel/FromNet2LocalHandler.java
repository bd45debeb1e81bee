/*
 * Downloads one URL into a local file on its own thread, then notifies the given Handler. run
 * opens the connection and copies the body through buffered streams. On an I/O error it closes
 * what it opened and removes the partial file. In every path that reaches the end, a message with
 * what = 1 is sent last, so the receiver learns the attempt ended but not whether it succeeded.
 */
package com.alvivik.westmodel;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FromNet2LocalHandler extends Thread{
	private String netUrl;
	private String goalLocalPath;
	
	private Handler handler;

	public FromNet2LocalHandler(String netUrl, String goalLocalPath, Handler handler) {
		this.netUrl =  netUrl;
		this.goalLocalPath =  goalLocalPath;
		this.handler = handler;
		Log.i("neturl + local", netUrl + ":" + goalLocalPath);
	}

	public void run() {
		
			Log.i("neturl1 + local1", netUrl + ":" + goalLocalPath);
			InputStream input = null;
			try {
				URL url =  new URL(netUrl);
				URLConnection ucon =  url.openConnection();
				input =  ucon.getInputStream();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(
						goalLocalPath);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				BufferedInputStream bis = new BufferedInputStream(input);
				// Copies in 8 KB chunks; read returns -1 at end of stream, and only the i bytes
				// actually read are written.
				byte b[] = new byte[8192];
				int i;
				while ((i = bis.read(b)) != -1) {
					bos.write(b, 0, i);
				}
				//close stream
				Log.i("neturl2 + local2", netUrl + ":" + goalLocalPath);
				if (bis != null) bis.close();
				// Closing the buffered output stream flushes its remaining bytes into the file
				// before the underlying stream is closed.
				if (bos != null) bos.close();
				if (input != null) input.close();
				if (fos != null) fos.close();
				Log.i("neturl3 + local3", netUrl + ":" + goalLocalPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
				// A failed or cut-off download leaves no file, so a later visit fetches it again.
				try {
					if (fos != null) fos.close();
					if (input != null) input.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				new File(goalLocalPath).delete();
			}		
		
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		
	}
}
