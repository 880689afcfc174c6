/*
 * Stand-in for the launcher's package file, which can't be had here: it writes a zip whose
 * classes.dex, classes2.dex and classes3.dex have the sizes and CRC-32s of the launcher build that
 * DockModule.verified accepts. Each entry is zeros but for its last four bytes, which are worked
 * out backwards through the CRC so that the whole entry ends on the wanted checksum. A differing
 * build leaves classes3.dex at plain zeros.
 */
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class LauncherPackageFile {
    private static final long[][] ENTRIES = {
            {8970076L, 2961142932L}, {7945636L, 552378854L}, {2482508L, 2903900748L}};
    private static final int[] TABLE = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int value = i;
            for (int bit = 0; bit < 8; bit++) value = (value >>> 1) ^ (0xEDB88320 & -(value & 1));
            TABLE[i] = value;
        }
    }

    private LauncherPackageFile() {}

    /** Writes the package file of the expected build, or of a differing one, and answers it. */
    public static File write(boolean expected) throws IOException {
        File file = File.createTempFile(expected ? "launcher" : "launcher-differs", ".apk");
        file.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < ENTRIES.length; i++) {
                byte[] data = new byte[(int) ENTRIES[i][0]];
                if (expected || i < 2) force(data, ENTRIES[i][1]);
                zip.putNextEntry(new ZipEntry(i == 0 ? "classes.dex" : "classes" + (i + 1) + ".dex"));
                zip.write(data);
                zip.closeEntry();
            }
        }
        return file;
    }

    /** Sets the last four bytes of data so that its CRC-32 is crc. */
    static void force(byte[] data, long crc) {
        CRC32 prefix = new CRC32();
        prefix.update(data, 0, data.length - 4);
        // Walking back from the wanted register, each step's top byte names the table entry that
        // produced it; what is left after four steps is the prefix's register xor the four bytes.
        int register = ~(int) crc;
        for (int step = 0; step < 4; step++) {
            int index = 0;
            while (TABLE[index] >>> 24 != register >>> 24) index++;
            register = ((register ^ TABLE[index]) << 8) | index;
        }
        int bytes = register ^ ~(int) prefix.getValue();
        for (int i = 0; i < 4; i++) data[data.length - 4 + i] = (byte) (bytes >>> (8 * i));
    }
}
