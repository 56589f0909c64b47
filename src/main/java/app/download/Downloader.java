package app.download;

import f.h1_2;
import f.m0;

import java.io.IOException;

public interface Downloader {
  /**
   * Failures surface as IOException from fetch.
   */
  @h1_2 @m0 Response fetch(@m0 String url) throws IOException;
}
