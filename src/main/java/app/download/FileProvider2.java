package app.download;

import f.m0;

import java.io.File;

public interface FileProvider2 {
  @m0 File getFile();
}
