package com.sylelin.webreportbase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * DataPacket 类似于ADO Recordset 的XML 描述。
 * 数据以ZIP 分块形式保存，数据过大时缓存到临时文件。
 */

public class MRDataPacket {

  private static final String EMPTY_DS_XML =
    "<?xml version=\"1.0\" standalone=\"yes\"?>  " +
    "<DATAPACKET Version=\"2.0\">" +
    "<METADATA>" +
    "<FIELDS><FIELD attrname=\"foo\" fieldtype=\"string\" " +
    " WIDTH=\"10\"/>" +
    "</FIELDS>" +
    "<PARAMS/>" +
    "</METADATA>" +
    "<ROWDATA></ROWDATA>" +
    "</DATAPACKET>";
  // keys used in zip files;
  private final String META_KEY = "MR_METADATA";
  /**
   * Each block entry gets the running block number appended to this key, e.g. MR_BLOCK0,
   * MR_BLOCK1. Readers treat every entry except META_KEY as row data, in archive order.
   */
  private final String BLOCK_KEY = "MR_BLOCK";
  private final String APPENDED_KEY = "MR_APPENDED";
  // buffer size in byte
  private final int BUFFER_SIZE = 2048;
  // block size in KB
  private final int BLOCK_SIZE = 512;
  /**
   * getXMLData wraps the metadata and the joined block text between these in this order: prefix,
   * metadata, rows, suffix.
   */
  private final String XML_PREFIX = "<?xml version=\"1.0\" standalone=\"yes\"?>   <DATAPACKET Version=\"2.0\">";
  private final String XML_SUFFIX = "</DATAPACKET>";
  private final String XML_META_PREFIX = "<METADATA>";
  private final String XML_META_SUFFIX = "</METADATA>";
  private final String XML_ROW_PREFIX = "<ROWDATA>";
  private final String XML_ROW_SUFFIX = "</ROWDATA>";
  /**
   * <FIELDS><FIELD attrname="name" fieldtype="string" WIDTH="40"/></FIELDS>
   * <PARAMS readonly="true/false" ProviderFlags="65" />
   */
  private String _metaData = "";
  /**
   * Row text builds up here until it passes 5*1024*1024 = 5242880 characters. It is then zipped as
   * one entry, so an entry always holds whole rows.
   */
  private StringBuffer _block = new StringBuffer();
  /**
   * _recordCount also includes rows taken over by addDataPacket. _rowCount is reset to 0 only when
   * addRow writes a block.
   */
  private int _rowCount = 0;
  private int _recordCount = 0;
  /**
   * Number for the next block entry name. addRow, flush and addDataPacket all use it, so entry
   * names never repeat.
   */
  private int _blockCount = 0;
  private int _appendedCount = 0;
  // stores the zip data
  private ByteArrayOutputStream _dataArray;
  // cache when _dataArray is large
  private File cacheFile = null;
  /**
   * Writes into _dataArray until checkBigData moves the archive to cacheFile.
   */
  private MRZipOut _dataZip;
  // limit XMLData output limit
  private int _outputLimit = -1;
  /**
   * close runs only once. getInputStream and getXMLData both call it, so reading a packet finishes
   * its archive.
   */
  private boolean _closed = false;
  /**
   * When false, zipString encodes with the platform default charset.
   */
  private boolean _utf8 = false;

  public MRDataPacket() {
    _dataArray = new ByteArrayOutputStream();
    _dataZip = new MRZipOut(_dataArray);
  }

  public MRDataPacket(boolean useUTF8) {
    this(); _utf8 = useUTF8;
  }

  private boolean compareMeta(String cols1, String cols2) {
    StringTokenizer st = new StringTokenizer(cols1, " ");
    int pos = 0;
    String tk;
    while (st.hasMoreTokens()) {
      tk = st.nextToken();
      if (tk.startsWith("attrname=\"")) {
        pos = cols2.indexOf(tk, pos);
        if (pos == -1)
          return false;
      }
    }
    return true;
  }
  /**
   * 获取MetaData 部分
   * <p>
   * 例如：
   * MetaData = <FIELDS><FIELD attrname="name" fieldtype="string" WIDTH="40"/>
   * </FIELDS><PARAMS readonly="true/false" ProviderFlags="65" />
   * @return String
   */
  public String getMetaData() {
    return _metaData;
  }

  /**
   * 设置MetaData 部分
   * 例如：
   * MetaData = <FIELDS><FIELD attrname="name" fieldtype="string" WIDTH="40"/>
   * </FIELDS><PARAMS readonly="true/false" ProviderFlags="65" />
   * @param metaData String
   * @throws IOException
   */
  public void setMetaData(String metaData) throws IOException {
    _metaData = metaData;
    // The metadata becomes its own zip entry. A second call adds a second MR_METADATA entry, and
    // ZipOutputStream rejects it with a ZipException.
    zipString(_dataZip, META_KEY, _metaData);
  }

  /**
   * Once the in-memory archive passes 10*1024*1024 = 10485760 bytes, its bytes move to a temp file
   * named mrtmp*.dat. This is checked only from addRow, before a block is written, so the limit
   * can be passed by one block. The file is deleted when the JVM exits. If the move fails, it is
   * logged, the partial file is closed and deleted, cacheFile is set to null and the data stays
   * where it was.
   */
  private void checkBigData() {
    if (_dataArray != null && _dataArray.size() > 10 * 1024 * 1024) {
      BufferedOutputStream bo = null;
      try {
        cacheFile = File.createTempFile("mrtmp", ".dat");
        cacheFile.deleteOnExit();
        bo = new BufferedOutputStream(new FileOutputStream(cacheFile));
        _dataArray.writeTo(bo);
        _dataZip.changeUnderly(bo);
        // getInputStream reads cacheFile once this is null. It also stops further checks.
        _dataArray = null;
        try {
          Debug.logR("Cache data to file: " + cacheFile);
        }
        catch (Exception ex) {}
      }
      catch (Exception ex) {
        Debug.logR("Faild to create cache file for DataPacket.");
        try {
          if (bo != null) bo.close();
        }
        catch (IOException ex1) {}
        if (cacheFile != null) cacheFile.delete();
        cacheFile = null;
      }
    }
  }

  /**
   * 添加一行数据
   * 例如：
   * <ROWDATA>
   * <ROW name="Object Oriented Programming" publishdate="1993-01-01T00:00:00"
   * costprice="57.5000" status="1" memo="********" /><ROW name=
   * "Object Oriented Design Using UML" publishdate="1992-01-01T00:00:00"
   * costprice="60.0000" status="1" memo="" /><ROW name="Visual Database Tools"
   * publishdate="1993-01-01T00:00:00" costprice="69.0000" status="2" memo="" />
   * </ROWDATA>
   * @param row String
   * @throws IOException
   */
  public void addRow(String row) throws IOException {
    _recordCount += 1;
    _rowCount += 1;
    _block.append(row);
    if (_block.length() > (5 * 1024 * 1024)) {
      // Checked before zipping, so a block that follows a move lands in the file.
      checkBigData();
      zipString(_dataZip, BLOCK_KEY + (_blockCount++), _block.toString());
      _rowCount = 0;
      _block.setLength(0);
    }
  }

  /**
   * 把另一个DataPacket 的数据块直接追加到本DataPacket（不含其MetaData）。
   * @param dp MRDataPacket
   * @throws IOException
   */
  public void addDataPacket(MRDataPacket dp) throws IOException {
    // The count is taken before dp is read, because reading dp closes it.
    _recordCount += dp.getRecordCount();
    // Pending rows go first, so blocks keep the order they were added in.
    flush();

    ZipInputStream zi = new ZipInputStream(dp.getInputStream());
    ZipEntry entry;
    while ( (entry = zi.getNextEntry()) != null) {
      // dp's metadata is dropped and this packet keeps its own. dp's blocks are renamed with this
      // packet's counter.
      if(META_KEY.equals(entry.getName())) continue;
      ZipEntry oEntry = new ZipEntry(BLOCK_KEY + (_blockCount++) );
      _dataZip.putNextEntry(oEntry);
      int len = 0;
      byte[] buf = new byte[BUFFER_SIZE];
      while ( (len = zi.read(buf, 0, BUFFER_SIZE)) != -1) {
        _dataZip.write(buf, 0, len);
      }
    }
    zi.close();
  }

  public int getRecordCount() {
    return _recordCount;
  }

  /**
   * 强制把已经添加的数据缓存添加到ZIP中。
   * @throws IOException
   */
  public void flush() throws IOException {
    // An empty buffer writes no entry, so calling flush repeatedly adds nothing.
    if (_block.length() > 0) {
      zipString(_dataZip, BLOCK_KEY + (_blockCount++), _block.toString());
      _block.setLength(0);
    }
  }

  /**
   * Prints the current call stack to standard error without stopping the caller.
   */
  public static void printStack(){
    try {
      throw new Exception();
    }
    catch (Exception ex1) {
      ex1.printStackTrace();
    }
  }

  /**
   * Finish and close the datapacket, flush all data into underlying stream.
   * @throws IOException
   */
  public void close() throws IOException {
    if(_closed) return;
    _closed = true;
    flush();
    _dataZip.close();
  }

  /**
   * Get the data as InputStream
   * @return InputStream of the data.
   * @throws IOException
   */
  public InputStream getInputStream() throws IOException {
    // Closing first completes the archive. Each call returns a fresh stream over the same bytes.
    close();
    if (_dataArray != null)
      return new ByteArrayInputStream(_dataArray.toByteArray());
    else {
      try {
        return new BufferedInputStream(new FileInputStream(cacheFile));
      }
      catch (FileNotFoundException ex) {
        Debug.logR("Cache file for datapacket can not be found.");
        // A missing cache file yields an empty stream instead of an error.
        return new ByteArrayInputStream(new byte[0]);
      }
    }
  }

  /**
   * Caps how many block entries getXMLData() reads; -1 means no cap.
   */
  public void setOutputLimit(int limit) {
    _outputLimit = limit;
  }

  public String getXMLData() throws java.io.IOException {
    return getXMLData(_outputLimit);
  }
  /**
   * 获取XML部分，limit 为读取的数据块上限，-1 表示不限。
   * <p>
   * 例如：
   * XMLData = <?xml version="1.0" standalone="yes"?>
   * <DATAPACKET Version="2.0">XML MetaData ... </DATAPACKET>
   *
   * @return String
   */
  public String getXMLData(int limit) throws java.io.IOException {
    close();
    String meta = "";
    String data = "";
    ZipInputStream zis;
    ZipEntry entry;
    zis = new ZipInputStream(getInputStream());
    int len = 0;
    int nBlock = 0;

    // limit counts block entries, not rows, and the metadata entry is not counted. With limit 0
    // the loop never runs, so both metadata and rows come out empty. Once limit blocks are read,
    // later entries are skipped, including a metadata entry written after them.
    while ( ( (entry = zis.getNextEntry()) != null) && (nBlock < limit || limit == -1)) {
      byte[] buf;
      buf = new byte[BUFFER_SIZE];
      ByteArrayOutputStream oos = new ByteArrayOutputStream();
      while ( (len = zis.read(buf, 0, BUFFER_SIZE)) != -1) {
        oos.write(buf, 0, len);
      }
      oos.flush();
      oos.close();
      // Decoded with the charset zipString encoded with.
      String text = _utf8 ? oos.toString("UTF-8") : oos.toString();
      if(META_KEY.equals(entry.getName())) {
        meta = text;
      } else {
        nBlock++;
        data = data + text;
      }
    }
    zis.close();
    return XML_PREFIX + XML_META_PREFIX + meta + XML_META_SUFFIX +
            XML_ROW_PREFIX + data + XML_ROW_SUFFIX + XML_SUFFIX;
  }

  /**
   * Closes the packet. Returns null if reading fails.
   */
  public String toString() {
    try {
      return getXMLData();
    }
    catch (IOException ex) {
      return null;
    }
  }

  private void zipBuffer(ZipOutputStream zo, String key, InputStream is) throws
      IOException {
    int len;
    byte[] buf = new byte[BUFFER_SIZE];
    ZipEntry entry = new ZipEntry(key);
    zo.putNextEntry(entry);
    while ( (len = is.read(buf, 0, BUFFER_SIZE)) != -1) {
      zo.write(buf, 0, len);
    }
    // Only the input is closed. The zip entry stays open until the next putNextEntry or close.
    is.close();
  }

  private void zipBuffer(ZipOutputStream zo, String key, byte[] content) throws
      IOException {
    zipBuffer(zo, key
          , new BufferedInputStream(new ByteArrayInputStream(content),
                BUFFER_SIZE));
  }

  private void zipString(ZipOutputStream zo, String key, String content) throws
      IOException {
    byte[] buf;
    if(_utf8) {
      try {
        buf = content.getBytes("UTF-8");
      } catch (java.io.UnsupportedEncodingException ex2) {
        buf = content.getBytes();
      }
    } else {
      buf = content.getBytes();
    }
    zipBuffer(zo, key, buf);
  }
}
