/*
 * Sends a GET for the given URL and returns the connected request wrapped as a Response.
 */
package app.download;

import f.m0;
import f.x0_2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

@x0_2(x0_2.a_2.LIBRARY)
public class HttpDownloader implements Downloader {

  @m0
  @Override public Response fetch(@m0 String url) throws IOException {
    // A malformed URL throws MalformedURLException, which is an IOException.
    URL loc = new URL(url);
    HttpURLConnection connection = (HttpURLConnection) loc.openConnection();
    connection.setRequestMethod("GET");
    connection.connect();
    return new HttpResponse(connection);
  }
}
