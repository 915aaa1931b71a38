/*
 * Checks MRExporter's file name helpers, its local export and cleanup in a temporary folder, its
 * logging and -1 result on a missing directory, and the same snapshot calls routed to a
 * ReportServer started on a free port.
 */
package com.sylelin.webreportbase;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.sylelin.webreport.ReportServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MRExporterTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static final byte[] DATA = {1, 2, 3};

  @Test
  public void fileNameHelpers() {
    String sep = File.separator;
    assertEquals("dir" + sep + "c.pdf", MRExporter.ChangeFileExt("dir" + sep + "c.txt", ".pdf"));
    // The dot belongs to the directory, so the extension is appended rather than replacing what
    // follows a.b.
    assertEquals("a.b" + sep + "c.pdf", MRExporter.ChangeFileExt("a.b" + sep + "c", ".pdf"));
    assertEquals("c.txt", MRExporter.ExtractFileName("dir" + sep + "c.txt"));
    assertEquals("dir" + sep, MRExporter.ExtractFilePath("dir" + sep + "c.txt"));
  }

  @Test
  public void localExportWritesFiles() throws Exception {
    File snap = new File(tmp.getRoot(), "snap.dat");
    MRExporter.SaveDataSnap(snap.getPath(), DATA);
    assertArrayEquals(DATA, Files.readAllBytes(snap.toPath()));
    // Local export writes DATA to folder/file plus suffix and returns 0.
    assertEquals(0, MRExporter.ExportFile("", DATA, "out", tmp.getRoot().getPath(), ".pdf", false));
    assertArrayEquals(DATA, Files.readAllBytes(new File(tmp.getRoot(), "out.pdf").toPath()));

    File old = new File(tmp.getRoot(), "old.dat");
    old.createNewFile();
    // Both files are older than the 10 seconds given to SetCleanUp and are expected to go, while
    // out.pdf, written just now, stays.
    old.setLastModified(System.currentTimeMillis() - 100000);
    snap.setLastModified(System.currentTimeMillis() - 50000);
    MRExporter.SetCleanUp(tmp.getRoot().getPath(), 10, 1);
    assertFalse(old.exists() || snap.exists());
    assertTrue(new File(tmp.getRoot(), "out.pdf").exists());

    String missing = new File(tmp.getRoot(), "no/such").getPath();
    PrintStream err = System.err;
    ByteArrayOutputStream logged = new ByteArrayOutputStream();
    // Redirects System.err to catch the logged error; finally restores it even when the call
    // throws.
    System.setErr(new PrintStream(logged, true));
    try {
      MRExporter.SaveDataSnap(missing, DATA);
    }
    finally {
      System.setErr(err);
    }
    assertTrue(logged.toString().startsWith(CodeMap.MRExporter1));
    // A missing folder is expected to give -1 rather than an exception.
    assertEquals(-1, MRExporter.ExportFile("", DATA, "out", missing, ".pdf", false));
  }

  @Test
  public void reportServerSavesAndLoadsSnapshots() throws Exception {
    // Port 0 lets the system pick a free port, read back for the base URL.
    HttpServer server = ReportServer.start(0);
    // Prop reads these properties on every call, so they take effect at once; finally clears them
    // so other tests run locally again.
    System.setProperty("webreport.useReportServer", "true");
    System.setProperty("webreport.reportServer", "http://localhost:" + server.getAddress().getPort() + "/");
    try {
      String sid = new File(tmp.getRoot(), "snap.dat").getPath();
      MRExporter.SaveDataSnap(sid, DATA);
      assertArrayEquals(DATA, MRExporter.LoadDataSnap(sid));
      // An unknown sid is expected to give null rather than an exception.
      assertNull(MRExporter.LoadDataSnap(sid + ".none"));
    }
    finally {
      System.clearProperty("webreport.useReportServer");
      System.clearProperty("webreport.reportServer");
      server.stop(0);
    }
  }
}
