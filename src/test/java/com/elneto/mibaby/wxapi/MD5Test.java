/*
 * Checks MD5 on one known input: the UTF-8 bytes of "abc" and a temporary file holding the same
 * bytes must give the same lowercase hex digest, and a missing file must give null.
 */
package com.elneto.mibaby.wxapi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The WeChat pay signing digests: bytes and files give the lowercase hex MD5; a missing file gives none. */
public class MD5Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void bytesAndFilesGiveTheHexDigest() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMessageDigest("abc".getBytes("UTF-8")));
        File file = tmp.newFile("order.txt");
        Files.write(file.toPath(), "abc".getBytes("UTF-8"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getFileMD5(file.getPath()));
        // none.txt is only built as a path and never created, so the temporary folder holds no
        // such file.
        assertNull(MD5.getFileMD5(new File(tmp.getRoot(), "none.txt").getPath()));
    }
}
