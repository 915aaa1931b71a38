/*
 * Holds report data rows in a Vector and turns either a ResultSet or a set of rows into packet
 * XML. Rows are added one at a time, in bulk, or by replacing everything from a ResultSet, and
 * getRows copies them out as a DataRecordBase array. The two static dataSetToXML methods map the
 * unicode option to a flag, build an MRDataPacket through DataRecordBase and read back its
 * complete XML.
 */
package com.sylelin.webreportbase;

import com.sylelin.OoO0o0ooOo00000o00OOO.Oo0OOoOo00ooooO00oo0O;

import java.io.IOException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

public class MRDataSetBase implements Serializable, Cloneable {

  /**
   * Vector keeps insertion order and allows duplicates, so a row added twice is counted and
   * returned twice.
   */
  private Vector rows = new Vector();
  /**
   * 克隆MRDataSet
   * @return Object
   */
  public Object clone() {
    try {
      // Object.clone is shallow, so the clone shares this rows Vector and adding to one adds to
      // both.
      return super.clone();
    }
    catch (CloneNotSupportedException ex) {
      Debug.err("Can not clone MRDataSet.");
      return null;
    }
  }

  /**
   * 添加一行数据
   * @param dr DataRecordBase
   */
  public void addRow(DataRecordBase dr) {
    rows.add(dr);
  }

  public void addRow(Oo0OOoOo00ooooO00oo0O dr) {
	    addRow((DataRecordBase)dr);
  }
  
  public void addRows(Oo0OOoOo00ooooO00oo0O[] drs) {
    // Copying into a DataRecordBase array throws ArrayStoreException if any element is not a
    // DataRecordBase.
    addRows(Arrays.asList(drs).toArray(new DataRecordBase[0]));
  }
  
  /**
   * 添加一组数据
   * @param coll Collection
   */
  public void addRows(Collection coll) {
    rows.addAll(coll);
  }

  /**
   * 添加一组数据
   * @param drs DataRecordBase[]
   */
  public void addRows(DataRecordBase[] drs) {
    rows.addAll(Arrays.asList(drs));
  }

  /**
   * 返回数据的行数
   * @return int
   */
  public int getRecordCount() {
    return rows.size();
  }

  public void resolveResultSet(ResultSet rs) {
    // Existing rows are dropped first, so the result set replaces the data rather than extending
    // it.
    rows.clear();
    rows.addAll(Arrays.asList(DataRecordBase.resolveResultSet(rs)));
  }

  /**
   * 返回数据行
   * @return 数据行DataRecordBase[]
   */
  public DataRecordBase[] getRows() {
    return (DataRecordBase[])rows.toArray(new DataRecordBase[0]);
  }

  /**
   * 清空数据
   */
  public void clear() {
    rows.clear();
  }
  private static int unicodeFlag(int unicodeOption) {
    int flag = -1;
    // Option 0 and any unlisted value give -1, 1 gives 2, and 2 gives 0; for example, option 3
    // falls through and returns -1.
    switch (unicodeOption) {
      case 0: flag = -1; break;
      case 1: flag = 2; break;
      case 2: flag = 0; break;
    }
    return flag;
  }
  /**
   * 返回ResultSet 的XML 表示。
   * @param rs ResultSet
   * @param resultSetName String
   * @param tabName String
   * @param unicodeOption int
   * @return String
   */
  public static String dataSetToXML(ResultSet rs, String resultSetName,
                                    String tabName, int unicodeOption) {
    try {
      int flag = unicodeFlag(unicodeOption);

      MRDataPacket response = DataRecordBase.resultSetToDataPacket(rs, resultSetName,
        tabName, flag, false);
      if (response != null) {
        // A limit of -1 reads every stored block into the XML.
        return response.getXMLData(-1);
      }
      else {
        return null;
      }
    }
    catch (IOException ex) {
      System.out.println(ex);
      return null;
    }
  }

  /**
   * 返回由MRDataSet 转换而来的XML。
   * @param dataSet MRDataSetBase
   * @param unicodeOption int
   * @return MRDataPacket 的XML 表示。
   */
  public static String dataSetToXML(MRDataSetBase dataSet, int unicodeOption) {
    try {
      int flag = unicodeFlag(unicodeOption);
      MRDataPacket response = DataRecordBase.dataRecordToDataPacket(dataSet.
        getRows(), flag);
      if (response != null) {
        return response.getXMLData(-1);
      }
      else {
        return null;
      }
    }
    catch (IOException ex) {
      System.out.println(ex);
      return null;
    }
  }
}
