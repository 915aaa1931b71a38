/*
 * Pins the XML and zip forms of MRDataPacket: the exact text of whole and row-limited output,
 * UTF-8 packets, merging another packet's rows, and a packet large enough to be read back through
 * a buffered stream.
 */
package com.sylelin.webreportbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.util.Random;
import java.util.zip.ZipInputStream;
import org.junit.Test;

public class MRDataPacketTest {

  /**
   * One string field; the same text is expected back inside METADATA.
   */
  private static final String META = "<FIELDS><FIELD attrname=\"name\" fieldtype=\"string\" WIDTH=\"40\"/></FIELDS><PARAMS/>";
  /**
   * The exact prefix getXMLData is expected to produce, spaces included, before the metadata.
   */
  private static final String HEAD = "<?xml version=\"1.0\" standalone=\"yes\"?>   <DATAPACKET Version=\"2.0\"><METADATA>";

  /**
   * Flushes after every row, so each row is expected to become its own block in the zipped stream.
   */
  private static MRDataPacket packet(String... names) throws Exception {
    MRDataPacket dp = new MRDataPacket();
    dp.setMetaData(META);
    for (String name : names) {
      dp.addRow("<ROW name=\"" + name + "\"/>");
      dp.flush();
    }
    return dp;
  }

  @Test
  public void packetReadsBackWholeLimitedAndZipped() throws Exception {
    MRDataPacket dp = packet("a", "b");
    assertEquals(2, dp.getRecordCount());
    assertEquals(HEAD + META + "</METADATA><ROWDATA><ROW name=\"a\"/><ROW name=\"b\"/></ROWDATA></DATAPACKET>",
        dp.getXMLData());
    assertEquals(dp.getXMLData(), dp.toString());
    // A limit of 1 is expected to cut getXMLData to the first row, while the zipped stream below
    // still lists both blocks.
    dp.setOutputLimit(1);
    assertTrue(dp.getXMLData().endsWith("<ROWDATA><ROW name=\"a\"/></ROWDATA></DATAPACKET>"));
    ZipInputStream zi = new ZipInputStream(dp.getInputStream());
    assertEquals("MR_METADATA", zi.getNextEntry().getName());
    assertEquals("MR_BLOCK0", zi.getNextEntry().getName());
    assertEquals("MR_BLOCK1", zi.getNextEntry().getName());
    assertEquals(null, zi.getNextEntry());
  }

  @Test
  public void utf8PacketReadsBackTextThePlatformCharsetCannotHold() throws Exception {
    // The tests run with file.encoding ISO-8859-1 (pom.xml argLine).
    MRDataPacket dp = new MRDataPacket(true);
    // The name and value use characters above U+00FF, which ISO-8859-1 cannot encode, so reading
    // them back intact shows the packet kept UTF-8.
    dp.setMetaData("<FIELDS><FIELD attrname=\"\u540d\" fieldtype=\"string\" WIDTH=\"4\"/></FIELDS><PARAMS/>");
    dp.addRow("<ROW \u540d=\"\u62a5\u8868\"/>");
    assertTrue(dp.getXMLData().endsWith("<FIELD attrname=\"\u540d\" fieldtype=\"string\" WIDTH=\"4\"/></FIELDS>"
        + "<PARAMS/></METADATA><ROWDATA><ROW \u540d=\"\u62a5\u8868\"/></ROWDATA></DATAPACKET>"));
  }

  @Test
  public void addDataPacketAppendsRowsAndKeepsOwnMetadata() throws Exception {
    MRDataPacket dp = packet("a");
    MRDataPacket other = new MRDataPacket();
    other.setMetaData("<FIELDS></FIELDS><PARAMS/>");
    other.addRow("<ROW name=\"b\"/>");
    other.addRow("<ROW name=\"c\"/>");
    // The other packet's empty FIELDS is expected to be ignored: only its rows are appended after
    // a.
    dp.addDataPacket(other);
    assertEquals(3, dp.getRecordCount());
    assertEquals(HEAD + META + "</METADATA><ROWDATA><ROW name=\"a\"/><ROW name=\"b\"/><ROW name=\"c\"/></ROWDATA></DATAPACKET>",
        dp.getXMLData());
  }

  @Test
  public void bigPacketMovesToTempFileAndReadsBackWhole() throws Exception {
    MRDataPacket dp = packet();
    // A fixed seed gives the same data on every run: 24000 rows of over 1000 characters each, some
    // 24 million characters.
    Random random = new Random(1);
    char[] text = new char[1000];
    int rows = 24000;
    for (int i = 0; i < rows; i++) {
      for (int j = 0; j < text.length; j++)
        text[j] = (char)('0' + random.nextInt(75));
      dp.addRow("<ROW n=\"" + i + "\" v=\"" + new String(text) + "\"/>");
    }
    String xml = dp.getXMLData();
    assertTrue(dp.getInputStream() instanceof BufferedInputStream);
    // Splitting on "<ROW " gives one piece more than the number of rows.
    assertEquals(rows, xml.split("<ROW ").length - 1);
    assertTrue(xml.contains("<ROW n=\"0\" ") && xml.contains("<ROW n=\"" + (rows - 1) + "\" "));
  }
}
