/*
 * Performs one HTTP request on its own thread and returns the response text through a Handler. The
 * caller builds it with a base URL, path, query and reply code, adds any headers, then calls
 * start. run waits delayMs first if it is positive, then joins the three URL parts and fetches. It
 * sends a Message whose what is messageWhat and whose obj is a Result with itemId, holding the
 * body string, or null on a non-200 status or any exception.
 */
package net.almeto.vinedir.util;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class HttpRequester extends Thread {
    
    /**
     * Headers are applied in insertion order after the User-Agent and cookie, so a header with the
     * same name replaces those values.
     */
    private ArrayList headers = new ArrayList();
    private boolean post;
    private String encoding = "UTF-8";
    private String cookie = null;
    private byte[] body = null;
    private String baseUrl;
    private String path;
    private String query;
    private Handler handler;
    private int messageWhat;
    private int delayMs;
    private int itemId;
    
    public HttpRequester(String baseUrl, String path, String query, Handler handler, int messageWhat, int itemId) {
        this.baseUrl = baseUrl;
        this.path = path;
        this.query = query;
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.itemId = itemId;
    }
    
    public void addHeader(String name, String value) {
        headers.add(new Header(name, value));
    }
    
    @Override
    public void run() {
        String sdata;

        if (delayMs > 0) {
            try { 
                Thread.sleep(delayMs); 
            } catch (Exception ex) {}
        }
                    
        // The parts are joined exactly as given, so query must carry its own leading "?".
        sdata = fetch(baseUrl + path + query);

        Message m = new Message();
        m.what = messageWhat;
        m.obj = new Result(sdata, itemId);
        handler.sendMessage(m);
    }
    
    private String fetch(String url) {
        HttpURLConnection conn = null;
        BufferedReader reader;
        int ret;
        char[] cbuf;
        StringBuffer sb;

        try {
            conn = (HttpURLConnection)((new URL(url)).openConnection());
            if (post) {
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // A POST sends a body of exactly body.length bytes.
                conn.setFixedLengthStreamingMode(body.length);
            } else {
                conn.setRequestMethod("GET");
            }

            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            // A fixed desktop-browser User-Agent string is sent with every request.
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Ubuntu Chromium/28.0.1500.71 Chrome/28.0.1500.71 Safari/537.36");

            if (cookie != null)
                conn.setRequestProperty("Cookie", cookie);

            Iterator it = headers.iterator();
            while (it.hasNext()) {
                Header h = (Header)it.next();
                conn.setRequestProperty(h.name, h.value);
            }

            conn.setInstanceFollowRedirects(true);

            conn.connect();
            if (post) {
                conn.getOutputStream().write(body);
                conn.getOutputStream().close();
            }

            // Only status 200 yields text; any other status returns null, and so does any
            // exception.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), encoding));

                // The body is read in 2048-char chunks until read reports end of stream, decoded
                // with encoding, which is UTF-8 here.
                cbuf = new char[2048];
                sb = new StringBuffer();
                while ((ret = reader.read(cbuf)) > 0) sb.append(cbuf, 0, ret);

                return sb.toString();
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // This runs after either return; the empty catch also covers conn still being null
            // when the connection failed to open.
            try { conn.disconnect(); } catch (Exception ex) {}
        }

        return null;
    }

}
