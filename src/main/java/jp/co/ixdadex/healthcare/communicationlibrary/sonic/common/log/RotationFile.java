package jp.co.ixdadex.healthcare.communicationlibrary.sonic.common.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream over a set of files of limited size.<br>
 * Writing goes to "base0ext"; when it is full, the files are renamed to the next number
 * ("base0ext" to "base1ext" and so on, the last one is deleted) and a new "base0ext" is begun.<br>
 */
public class RotationFile extends OutputStream {
    private final String dir;
    private final String base;
    private final String ext;
    private final int maxFiles;
    private final int bytesPerFile;
    private FileOutputStream out;
    private long written;

    /**
     * Constructor. Opens the current file for appending.<br>
     * @param dir Folder of the files
     * @param base Start of the file names
     * @param ext End of the file names (e.g. ".log")
     * @param maxFiles Number of files kept
     * @param bytesPerFile Size limit of one file in bytes
     * @throws IOException The file could not be opened
     */
    public RotationFile(String dir, String base, String ext, int maxFiles, int bytesPerFile) throws IOException {
        this.dir = dir;
        this.base = base;
        this.ext = ext;
        this.maxFiles = maxFiles;
        this.bytesPerFile = bytesPerFile;
        open();
    }

    private File file(int index) {
        return new File(dir, base + index + ext);
    }

    private void open() throws IOException {
        out = new FileOutputStream(file(0), true);
        written = file(0).length();
    }

    /**
     * Get the file being written.<br>
     * @return Current file
     */
    public File getCurrentFile() {
        return file(0);
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (written > 0 && written + len > bytesPerFile) {
            rotate();
        }
        out.write(b, off, len);
        written += len;
    }

    private void rotate() throws IOException {
        out.close();
        file(maxFiles - 1).delete();
        for (int i = maxFiles - 2; i >= 0; i--) {
            file(i).renameTo(file(i + 1));
        }
        open();
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
