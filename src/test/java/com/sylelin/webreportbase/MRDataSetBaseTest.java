/*
 * Runs DataRecordBase and MRDataSetBase against a fresh in-memory H2 table of two rows, comparing
 * the XML tail for each output option, the empty and closed ResultSet cases, and how rows are
 * added, counted and shared.
 */
package com.sylelin.webreportbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sylelin.OoO0o0ooOo00000o00OOO.Oo0OOoOo00ooooO00oo0O;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MRDataSetBaseTest {

  /**
   * VARCHAR columns become string fields with their length as WIDTH, INT becomes i4, DECIMAL fixed
   * and TIMESTAMP dateTime.
   */
  private static final String FIELDS = "<FIELDS><FIELD attrname=\"NAME\" fieldtype=\"string\" WIDTH=\"20\"/>"
      + "<FIELD attrname=\"QTY\" fieldtype=\"i4\"/><FIELD attrname=\"PRICE\" fieldtype=\"fixed\"/>"
      + "<FIELD attrname=\"AT\" fieldtype=\"dateTime\"/><FIELD attrname=\"MEMO\" fieldtype=\"string\" WIDTH=\"10\"/></FIELDS>";
  /**
   * MEMO is NULL in this row, so it has no attribute; the name shows &, <, > and the quotes
   * escaped.
   */
  private static final String ROW1 = "<ROW NAME=\"A&amp;B &lt;&quot;x&quot;&gt;\" QTY=\"1\" PRICE=\"57.50\" AT=\"1993-01-01T00:00:00\"/>";

  private Connection con;

  @Before
  public void open() throws Exception {
    // An unnamed in-memory H2 database belongs to this one connection, so each test starts from
    // the two inserted rows and close discards them.
    con = DriverManager.getConnection("jdbc:h2:mem:");
    con.createStatement().execute("CREATE TABLE ITEMS(NAME VARCHAR(20), QTY INT, PRICE DECIMAL(10,2),"
        + " AT TIMESTAMP, MEMO VARCHAR(10));"
        + "INSERT INTO ITEMS VALUES('A&B <\"x\">', 1, 57.5, '1993-01-01 00:00:00', NULL),"
        + "('Café', 2, 60, '1992-01-01 08:30:00', 'm')");
  }

  @After
  public void close() throws Exception {
    con.close();
  }

  private ResultSet query() throws Exception {
    // Sorting by QTY makes ROW1 come before the row built by row2.
    return con.createStatement().executeQuery("SELECT * FROM ITEMS ORDER BY QTY");
  }

  private static String row2(String name) {
    return "<ROW NAME=\"" + name + "\" QTY=\"2\" PRICE=\"60.00\" AT=\"1992-01-01T08:30:00\" MEMO=\"m\"/>";
  }

  @Test
  public void resultSetAndDataSetToXML() throws Exception {
    // Options 0 and 1 expect the accented character kept, option 2 expects it as the entity
    // &#233;.
    String[] names = {"Café", "Café", "Caf&#233;"};
    for (int option = 0; option < 3; option++) {
      String rows = "</METADATA><ROWDATA>" + ROW1 + row2(names[option]) + "</ROWDATA></DATAPACKET>";
      assertTrue(MRDataSetBase.dataSetToXML(query(), "rs1", "ITEMS", option)
          .endsWith(FIELDS + "<PARAMS name=\"rs1\" table=\"ITEMS\" readonly=\"false\"/>" + rows));
      MRDataSetBase ds = new MRDataSetBase();
      ds.resolveResultSet(query());
      // A data set built from rows takes its fields from the first row and writes an empty PARAMS
      // element.
      assertTrue(MRDataSetBase.dataSetToXML(ds, option).endsWith(FIELDS + "<PARAMS/>" + rows));
    }
  }

  @Test
  public void emptyResultKeepsFieldsAndUnreadableResultGivesNull() throws Exception {
    ResultSet rs = con.createStatement().executeQuery("SELECT * FROM ITEMS WHERE QTY > 5");
    assertTrue(MRDataSetBase.dataSetToXML(rs, "rs1", "ITEMS", 0).contains(FIELDS + "<PARAMS"));
    // A data set with no rows is expected to give an empty FIELDS element.
    assertTrue(MRDataSetBase.dataSetToXML(new MRDataSetBase(), 0).contains("<FIELDS></FIELDS><PARAMS/>"));
    // After close, getMetaData fails, so the ResultSet form gives null and resolveResultSet an
    // empty array.
    rs.close();
    assertNull(MRDataSetBase.dataSetToXML(rs, "rs1", "ITEMS", 0));
    assertEquals(0, DataRecordBase.resolveResultSet(rs).length);
  }

  @Test
  public void rowsAreAddedInEveryFormAndCloneSharesThem() throws Exception {
    DataRecordBase[] records = DataRecordBase.resolveResultSet(query());
    MRDataSetBase ds = new MRDataSetBase();
    ds.addRow(records[0]);
    ds.addRow((Oo0OOoOo00ooooO00oo0O)records[1]);
    ds.addRows(new Oo0OOoOo00ooooO00oo0O[] {records[0]});
    ds.addRows(Arrays.asList(records));
    ds.addRows(records);
    // 1 + 1 + 1 + 2 + 2 rows from the five add calls.
    assertEquals(7, ds.getRecordCount());
    // Rows are expected to be kept by reference, not copied.
    assertSame(records[1], ds.getRows()[1]);
    MRDataSetBase copy = (MRDataSetBase)ds.clone();
    copy.clear();
    // Clearing the clone also empties the original, so the clone is expected to share row storage.
    assertEquals(0, ds.getRecordCount());
  }
}
