/*
 * Exercises MediaCryptoModule, obtained through MediaCryptoPackage, on files in a temporary
 * folder. Every Promise outcome is appended to settled, so tests compare the exact sequence of
 * resolves and rejects. The tests show encrypt reversing the first 1024 bytes and replacing the
 * file with one whose extension is swapped, decrypt undoing both, and a missing file rejecting
 * with code "error".
 */
package com.mitato;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaCryptoModuleTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Object> settled = new ArrayList<>();

    private final Promise promise = new Promise() {
        @Override
        public void resolve(Object value) {
            settled.add(value);
        }

        @Override
        public void reject(String code, String message) {
            settled.add(code + ": " + message);
        }

        @Override
        public void reject(Throwable throwable) {
            settled.add(throwable);
        }
    };

    private MediaCryptoModule module() {
        List<NativeModule> modules = new MediaCryptoPackage().createNativeModules(
                new ReactApplicationContext(RuntimeEnvironment.getApplication()));
        // The first module the package creates must be MediaCryptoModule under the name
        // MediaCrypto.
        assertEquals("MediaCrypto", modules.get(0).getName());
        return (MediaCryptoModule) modules.get(0);
    }

    /**
     * The cast keeps only the low byte, so values wrap every 256. For example, index 1023 holds
     * (byte) 1023 = -1, and index 1024 holds 0.
     */
    private static byte[] counting(int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) i;
        }
        return bytes;
    }

    @Test
    public void encryptReversesTheFirstKilobyteAndDecryptRestoresIt() throws Exception {
        byte[] original = counting(1500);
        File video = folder.newFile("a.mp4");
        Files.write(video.toPath(), original);
        MediaCryptoModule module = module();

        // The assertions follow immediately, so encrypt must finish its work and settle the
        // promise before it returns.
        module.encrypt(video.getPath(), promise);

        File encrypted = new File(folder.getRoot(), "a.dat");
        assertFalse(video.exists());
        byte[] bytes = Files.readAllBytes(encrypted.toPath());
        // The first and last bytes of the first kilobyte trade places, while byte 1024, beyond the
        // reversed region, keeps its value.
        assertEquals(original[1023], bytes[0]);
        assertEquals(original[0], bytes[1023]);
        assertEquals(original[1024], bytes[1024]);

        module.decrypt(encrypted.getPath(), promise);

        assertArrayEquals(original, Files.readAllBytes(video.toPath()));
        // One true for the encrypt and one for the decrypt.
        assertEquals(List.of(true, true), settled);
    }

    @Test
    public void shortFileIsReversedWhole() throws Exception {
        // A file shorter than 1024 bytes is reversed completely, and .mp3 becomes .enc.
        File audio = folder.newFile("b.mp3");
        Files.write(audio.toPath(), new byte[]{1, 2, 3});

        module().encrypt(audio.getPath(), promise);

        assertArrayEquals(new byte[]{3, 2, 1}, Files.readAllBytes(new File(folder.getRoot(), "b.enc").toPath()));
    }

    @Test
    public void extensionsSwapInPairsAndAnUnknownOneIsDropped() throws Exception {
        // Decrypt swaps mp3 with enc, pdf with txt, doc with epub, and mp4 with dat. An unknown
        // extension such as zip is dropped, and only the text after the last dot counts, so
        // i.j.mp4 becomes i.j.dat.
        String[][] pairs = {{"c.enc", "c.mp3"}, {"d.pdf", "d.txt"}, {"e.txt", "e.pdf"},
                {"f.epub", "f.doc"}, {"g.doc", "g.epub"}, {"h.zip", "h"}, {"i.j.mp4", "i.j.dat"}};
        for (String[] pair : pairs) {
            module().decrypt(folder.newFile(pair[0]).getPath(), promise);
            assertTrue(pair[1], new File(folder.getRoot(), pair[1]).exists());
        }
    }

    @Test
    public void missingFileRejects() {
        // Both calls reject through reject(code, message) with code "error" and message "File does
        // not exist".
        module().encrypt(new File(folder.getRoot(), "none.mp4").getPath(), promise);
        module().decrypt(new File(folder.getRoot(), "none.dat").getPath(), promise);

        assertEquals(List.of("error: File does not exist", "error: File does not exist"), settled);
    }
}
