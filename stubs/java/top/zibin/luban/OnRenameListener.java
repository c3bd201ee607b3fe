/*
 * Stand-in for Luban's OnRenameListener, which Maven Central does not serve: names the compressed
 * file (a file name, not a path) from the source's path.
 */
package top.zibin.luban;

public interface OnRenameListener {
    String rename(String filePath);
}
