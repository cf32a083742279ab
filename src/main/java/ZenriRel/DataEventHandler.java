/*
 * Handler contract for file and directory operations, addressed either by a path or by a handle
 * string. Results go back through caller-supplied arrays that the implementation fills, such as
 * int[] status, String[] result and String[] fileName, rather than through return values.
 */
package ZenriRel;

abstract interface DataEventHandler
{
  public abstract void openFile(String path, boolean create, int flags, FileAttributes attributes, int[] status);

  public abstract void getAttributes(String path, boolean followLinks, FileAttributes attributes, int[] status);

  public abstract void setAttributes(String path, FileAttributes attributes, int[] status);

  public abstract void removeFile(String path, int[] status);

  public abstract void resolvePath(String path, String[] result, int[] status);

  public abstract void readDirectoryEntry(String path, int index, int flags, FileAttributes attributes, String[] fileName, int[] status);

  public abstract void removeDirectory(String path, int[] status);

  /**
   * This is the one method here that returns a value; it also fills the caller's buffer and
   * reports through status.
   */
  public abstract int readFile(String handle, long offset, int length, byte[] buffer, int[] status);

  public abstract void writeFile(String handle, byte[] data, long offset, int[] status);

  public abstract void renameFile(String oldPath, String newPath, int flags, int[] status);

  public abstract void closeFile(String handle, int[] status);

  public abstract void setEncoder(Encoder encoder, boolean enabled);
}
