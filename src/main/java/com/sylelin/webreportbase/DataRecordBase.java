/*
 * Turns JDBC rows into the text pieces of a DATAPACKET. A record built from ResultSetMetaData
 * holds only the column labels, JDBC types and display sizes, and each row record shares those
 * arrays and adds its values as text. fieldsXML writes the FIELDS element from one record, rowXML
 * writes one ROW, and toDataPacket feeds the metadata and then every row, in order, into an
 * MRDataPacket. The flag picks the escaping and, at 2, a UTF-8 packet. resolveResultSet reads rows
 * until the set ends or fails, so a failure yields a shorter array, not an exception.
 */
package com.sylelin.webreportbase;

import com.sylelin.OoO0o0ooOo00000o00OOO.Oo0OOoOo00ooooO00oo0O;

import java.io.IOException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.format.DateTimeFormatter;
import java.util.Vector;

/**
 * 一行数据。字段（名称、JDBC 类型、宽度）按列顺序保存，值保存为 DATAPACKET 中的文本，NULL 为 null。
 */
public class DataRecordBase implements Oo0OOoOo00ooooO00oo0O, Serializable {

  /**
   * Drops fractional seconds: a TIMESTAMP of 1992-01-01 08:30:00.5 is written as
   * 1992-01-01T08:30:00.
   */
  private static final DateTimeFormatter DATE_TIME =
    DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

  /**
   * Column labels, java.sql.Types codes and display sizes, one entry per column in column order;
   * row records share these arrays with their header record, and they are only assigned in the
   * constructors.
   */
  private String[] names;
  private int[] types;
  private int[] widths;
  /**
   * Null in a header record, which is only used for fieldsXML; in a row record a SQL NULL stays
   * null so rowXML can leave it out.
   */
  private String[] values;

  /**
   * Fields only, from the metadata of a ResultSet.
   */
  private DataRecordBase(ResultSetMetaData md) throws SQLException {
    int n = md.getColumnCount();
    names = new String[n];
    types = new int[n];
    widths = new int[n];
    for (int i = 0; i < n; i++) {
      // JDBC columns count from 1 while the arrays count from 0. The label, not the column name,
      // becomes the attribute name, so an SQL alias shows up in the packet.
      names[i] = md.getColumnLabel(i + 1);
      types[i] = md.getColumnType(i + 1);
      widths[i] = md.getColumnDisplaySize(i + 1);
    }
  }

  /**
   * The current row of rs, with the fields of head.
   */
  private DataRecordBase(DataRecordBase head, ResultSet rs) throws SQLException {
    names = head.names;
    types = head.types;
    widths = head.widths;
    values = new String[names.length];
    for (int i = 0; i < values.length; i++) {
      // TIMESTAMP goes through getTimestamp and DATE_TIME so the text has a fixed pattern; every
      // other type uses the driver's getString text, e.g. DECIMAL(10,2) 57.5 reads back as 57.50
      // with the H2 test data.
      if (types[i] == Types.TIMESTAMP) {
        Timestamp ts = rs.getTimestamp(i + 1);
        values[i] = (ts == null) ? null : DATE_TIME.format(ts.toLocalDateTime());
      }
      else
        values[i] = rs.getString(i + 1);
    }
  }

  /**
   * Maps a JDBC type to a DATAPACKET fieldtype; any type not listed, such as VARCHAR, CLOB or
   * BINARY, falls back to string.
   */
  private static String fieldType(int type) {
    switch (type) {
      case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: return "i4";
      case Types.BIGINT: return "i8";
      case Types.REAL: case Types.FLOAT: case Types.DOUBLE: return "r8";
      case Types.DECIMAL: case Types.NUMERIC: return "fixed";
      case Types.BIT: case Types.BOOLEAN: return "boolean";
      case Types.DATE: return "date";
      case Types.TIME: return "time";
      case Types.TIMESTAMP: return "dateTime";
      default: return "string";
    }
  }

  /**
   * Escapes s for an XML attribute. With flag 0 every character above 127 becomes &#N;.
   */
  static String escape(String s, int flag) {
    StringBuffer sb = new StringBuffer();
    // Steps by code point, so a character outside the BMP becomes one &#N; with its full code
    // point rather than two surrogate entities; e.g. with flag 0, Café becomes Caf&#233;. Only
    // flag 0 makes entities; -1 and 2 keep the characters. A null s throws NullPointerException at
    // s.length().
    for (int i = 0; i < s.length(); i = s.offsetByCodePoints(i, 1)) {
      int c = s.codePointAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        default:
          if (flag == 0 && c > 127)
            sb.append("&#").append(c).append(';');
          else
            sb.appendCodePoint(c);
      }
    }
    return sb.toString();
  }

  /**
   * <FIELDS><FIELD attrname="name" fieldtype="string" WIDTH="40"/></FIELDS>
   */
  private String fieldsXML(int flag) {
    StringBuffer sb = new StringBuffer("<FIELDS>");
    for (int i = 0; i < names.length; i++) {
      String type = fieldType(types[i]);
      sb.append("<FIELD attrname=\"").append(escape(names[i], flag))
        .append("\" fieldtype=\"").append(type).append('"');
      // Only string fields carry a WIDTH, taken from the column's display size, e.g. VARCHAR(20)
      // gives WIDTH="20".
      if ("string".equals(type))
        sb.append(" WIDTH=\"").append(widths[i]).append('"');
      sb.append("/>");
    }
    return sb.append("</FIELDS>").toString();
  }

  /**
   * <ROW name="value" .../>, a null value left out.
   */
  private String rowXML(int flag) {
    StringBuffer sb = new StringBuffer("<ROW");
    for (int i = 0; i < names.length; i++) {
      // A null value drops the whole attribute, so the reader sees the field as missing rather
      // than as an empty string.
      if (values[i] != null)
        sb.append(' ').append(escape(names[i], flag)).append("=\"")
          .append(escape(values[i], flag)).append('"');
    }
    return sb.append("/>").toString();
  }

  /**
   * flag 2 makes a UTF-8 packet.
   */
  private static MRDataPacket toDataPacket(String metaData, DataRecordBase[] rows, int flag)
      throws IOException {
    MRDataPacket dp = (flag == 2) ? new MRDataPacket(true) : new MRDataPacket();
    dp.setMetaData(metaData);
    for (int i = 0; i < rows.length; i++)
      dp.addRow(rows[i].rowXML(flag));
    return dp;
  }

  /**
   * 读取ResultSet 余下的每一行。出错时记录错误，返回已读取的行。
   * @param rs ResultSet
   * @return DataRecordBase[]
   */
  public static DataRecordBase[] resolveResultSet(ResultSet rs) {
    // Each row is stored as soon as it is read, so an SQLException partway keeps the rows before
    // it; a closed ResultSet fails at getMetaData and gives an empty array.
    Vector rows = new Vector();
    try {
      DataRecordBase head = new DataRecordBase(rs.getMetaData());
      while (rs.next())
        rows.add(new DataRecordBase(head, rs));
    }
    catch (SQLException ex) {
      Debug.err("Can not resolve ResultSet: " + ex);
    }
    return (DataRecordBase[])rows.toArray(new DataRecordBase[0]);
  }

  /**
   * ResultSet 转换为DataPacket。metadata that can not be read gives null.
   * @param flag int -1, 0 or 2, see MRDataSetBase.unicodeFlag
   * @return MRDataPacket
   */
  public static MRDataPacket resultSetToDataPacket(ResultSet rs, String resultSetName,
      String tabName, int flag, boolean readOnly) throws IOException {
    DataRecordBase head;
    try {
      // Reading the metadata first lets a failure give null before any row is read;
      // resolveResultSet then reads the metadata again for its own header.
      head = new DataRecordBase(rs.getMetaData());
    }
    catch (SQLException ex) {
      Debug.err("Can not read ResultSet metadata: " + ex);
      return null;
    }
    // The metadata text is FIELDS followed by a PARAMS element whose readonly is the boolean's
    // text, true or false. resultSetName and tabName must not be null, since escape reads their
    // length.
    return toDataPacket(head.fieldsXML(flag) + "<PARAMS name=\"" + escape(resultSetName, flag)
        + "\" table=\"" + escape(tabName, flag) + "\" readonly=\"" + readOnly + "\"/>",
        resolveResultSet(rs), flag);
  }

  /**
   * 数据行转换为DataPacket，字段取自第一行。
   * @param flag int -1, 0 or 2, see MRDataSetBase.unicodeFlag
   * @return MRDataPacket
   */
  public static MRDataPacket dataRecordToDataPacket(DataRecordBase[] rows, int flag)
      throws IOException {
    // An empty array still gives an empty FIELDS element, and later rows are written with their
    // own names even if they differ from the first row's fields.
    return toDataPacket(((rows.length == 0) ? "<FIELDS></FIELDS>" : rows[0].fieldsXML(flag))
        + "<PARAMS/>", rows, flag);
  }
}
