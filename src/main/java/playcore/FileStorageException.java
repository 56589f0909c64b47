package playcore;

/** Indicates an error occurred during initialization of the file storage. */
public final class FileStorageException extends RuntimeException {

  public FileStorageException(Throwable cause) {
    // The message is fixed; the cause carries the detail.
    super("Failed to initialize FileStorage", cause);
  }

  public FileStorageException(String message) {
    super(message);
  }
}
