/*
 * Obscures media and document files for a React Native app by reversing their leading bytes in
 * place and renaming them to a paired extension. The encrypt and decrypt methods run identical
 * steps: reverseBytes flips the prefix, the prefix is written back over the same position, and
 * getNewPath supplies the new name. Since reversal undoes itself and the extension pairs map both
 * ways, for a paired extension either method restores what the other produced. Results reach
 * JavaScript through the promise.
 */
package com.mitato;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.List;

public class MediaCryptoModule extends ReactContextBaseJavaModule {

    /**
     * Maximum number of leading bytes reversed; any shorter file has all of its bytes reversed.
     */
    public static final int REVERSE_BYTE_COUNT = 1024;

    // Swaps a known extension for its paired one; an unknown extension is dropped.
    private static String getNewPath(String inPath) {
        if (inPath != null) {
            List<String> dirParts = Arrays.asList(inPath.split("/"));

            String fileName = dirParts.get(dirParts.size() - 1);

            List<String> parts = Arrays.asList(fileName.split("\\."));
            // All dot-separated parts but the last are rejoined; Math.max keeps the first part
            // when there is no dot, so "a.b.mp4" gives "a.b" and "clip" stays "clip".
            String baseFileName = String.join(".", parts.subList(0, Math.max(1, parts.size() - 1)));

            // With no dot the name is left as it was, so the returned path equals the input.
            if (parts.size() > 1) {
                if (parts.get(parts.size() - 1).equals("mp4")) {
                    baseFileName = baseFileName + ".dat";
                } else if (parts.get(parts.size() - 1).equals("dat")) {
                    baseFileName = baseFileName + ".mp4";
                } else if (parts.get(parts.size() - 1).equals("mp3")) {
                    baseFileName = baseFileName + ".enc";
                } else if (parts.get(parts.size() - 1).equals("enc")) {
                    baseFileName = baseFileName + ".mp3";
                } else if (parts.get(parts.size() - 1).equals("pdf")) {
                    baseFileName = baseFileName + ".txt";
                } else if (parts.get(parts.size() - 1).equals("txt")) {
                    baseFileName = baseFileName + ".pdf";
                } else if (parts.get(parts.size() - 1).equals("epub")) {
                    baseFileName = baseFileName + ".doc";
                } else if (parts.get(parts.size() - 1).equals("doc")) {
                    baseFileName = baseFileName + ".epub";
                }

            }
            // Dropping the file name from the path leaves the directory prefix with its trailing
            // slash, to which the new name is appended: "/sd/clip.mp4" becomes "/sd/clip.dat".
            return inPath.replace(fileName, "").concat(baseFileName);
        } else {
            return "";
        }
    }

    private static String getFileExtension(String inPath) {
        if (inPath != null) {
            List<String> dirParts = Arrays.asList(inPath.split("/"));
            String fileName = dirParts.get(dirParts.size() - 1);

            List<String> parts = Arrays.asList(fileName.split("\\."));
            return parts.get(parts.size() - 1);
        }

        return "null";
    }

    /**
     * Reverses in place by swapping from both ends toward the middle; an odd length leaves the
     * middle byte where it is, and arrays of zero or one byte are untouched.
     */
    private static void reverseBytes(byte[] array) {
        if (array == null) {
            return;
        }
        int i = 0;
        int j = array.length - 1;
        byte tmp;
        while (j > i) {
            tmp = array[j];
            array[j] = array[i];
            array[i] = tmp;
            j--;
            i++;
        }
    }

    private final ReactApplicationContext reactContext;

    public MediaCryptoModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @Override
    public String getName() {
        return "MediaCrypto";
    }

    @ReactMethod
    public void encrypt(String path, Promise promise) {
        if (path != null) {
            try {
                File file = new File(path);
                if (file.exists()) {
                    // "rw" opens without truncating, so bytes after the reversed prefix keep their
                    // content and the file keeps its length.
                    RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
                    randomAccessFile.seek(0);

                    int readSize = REVERSE_BYTE_COUNT;
                    // For a 300-byte file readSize becomes 300, so the int cast only sees values
                    // below 1024.
                    if (file.length() < REVERSE_BYTE_COUNT) {
                        readSize = (int) file.length();
                    }

                    byte[] bArray = new byte[readSize];
                    randomAccessFile.read(bArray);
                    // Seeking back to the start makes the write land over the same bytes that were
                    // just read.
                    randomAccessFile.seek(0);

                    reverseBytes(bArray);

                    randomAccessFile.write(bArray);
                    randomAccessFile.seek(0);
                    randomAccessFile.read(new byte[readSize]);
                    randomAccessFile.close();

                    // The rename runs only after the handle is closed, and a failed rename leaves
                    // the reversed bytes under the old name.
                    String newPath = getNewPath(path);

                    if (file.renameTo(new File(newPath))) {
                        promise.resolve(true);
                    } else {
                        promise.reject("error", "File could not be renamed");
                    }
                } else {
                    promise.reject("error", "File does not exist");
                }

            } catch(Exception e) {
                promise.reject(e);
            }
        }
    }

    /**
     * Runs the same steps as encrypt: "clip.dat" produced from "clip.mp4" has its prefix reversed
     * again and is renamed back to "clip.mp4".
     */
    @ReactMethod
    public void decrypt(String inpath, Promise promise) {
        if (inpath != null) {
            try {
                File file = new File(inpath);
                if (file.exists()) {
                    int readSize = REVERSE_BYTE_COUNT;
                    if (file.length() < REVERSE_BYTE_COUNT) {
                        readSize = (int) file.length();
                    }

                    RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
                    randomAccessFile.seek(0);

                    byte[] bArray = new byte[readSize];
                    randomAccessFile.read(bArray);
                    randomAccessFile.seek(0);

                    reverseBytes(bArray);

                    randomAccessFile.write(bArray);
                    randomAccessFile.seek(0);
                    randomAccessFile.read(new byte[readSize]);
                    randomAccessFile.close();

                    String newPath = getNewPath(inpath);
                    if (file.renameTo(new File(newPath))) {
                        promise.resolve(true);
                    } else {
                        promise.reject("error", "File could not be renamed");
                    }
                } else {
                    promise.reject("error", "File does not exist");
                }

            } catch(Exception e) {
                promise.reject(e);
            }
        }
    }
}
