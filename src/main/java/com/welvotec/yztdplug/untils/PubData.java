/*
 * Holds a record as two parallel strings, a list of heads and a list of values separated by "#|",
 * and keeps a parsed form of it in two maps. A collection is written as a head "#*NAME=columns"
 * with value "#*rows", then its column heads once and every row's values; the last head and the
 * final value carry a trailing "#*", and collections can nest. ParseValue turns the strings into
 * the maps, using ParseCollectValue for collections, and ValueToString with CollectToString writes
 * the maps back. Two flags tell which side is newer: setters of the strings mark needParse,
 * setters of the maps mark needToStr, and readers call ParseValue or ValueToString first to bring
 * the other side up to date.
 */
package com.welvotec.yztdplug.untils;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PubData implements Cloneable
{
  /**
   * The methods use the instance copies cSplitStr and cCollStr of these separators, plus the
   * literal "#-" that joins a collection's row and column counts in the map.
   */
  public static final String SPLITSTR = "#|";
  public static final String COLLSTR = "#*";
  public static final String RACSTR = "#-";
  public static final String HEAD_TAG = "HEAD=";
  public static final String BODY_TAG = "BODYDATA=";
  public static final String SEND_TAG = "1";
  public static final String RECV_TAG = "2";
  private static final String DEBUG_TAG = "";
  private String mCode;
  private Context mContext;
  private String cSplitStr = "#|";
  private String cCollStr = "#*";
  /**
   * Serialized head list, paired by position with the values string.
   */
  private String heads;
  private String values;
  /**
   * Maps a top-level position, counted from 0, to the name of the plain entry or collection there;
   * ValueToString writes the strings back in this order.
   */
  private HashMap firstRow;
  /**
   * Flat map: a plain entry under its head, a collection under its full name (plus "-row-col" when
   * nested) with value "#*rows#-cols", and each item under "collection-column-row-col".
   */
  private HashMap valueMap;
  /**
   * True when the strings changed after the maps were built; ParseValue does nothing while it is
   * false.
   */
  private Boolean needParse;
  /**
   * True when the maps changed after the strings were built; ValueToString rebuilds only while it
   * is true.
   */
  private Boolean needToStr;
  /**
   * Set when the record's first head is a collection; among the methods only clear resets it to
   * false.
   */
  private Boolean isColl;

  public PubData()
  {
    this.heads = new String();
    this.values = new String();
    this.firstRow = new HashMap();
    this.valueMap = new HashMap();
    this.needParse = Boolean.valueOf(false);
    this.needToStr = Boolean.valueOf(false);
    this.isColl = Boolean.valueOf(false);
  }

  public PubData(Context context)
  {
    this.heads = new String();
    this.values = new String();
    this.firstRow = new HashMap();
    this.valueMap = new HashMap();
    this.needParse = Boolean.valueOf(false);
    this.needToStr = Boolean.valueOf(false);
    this.isColl = Boolean.valueOf(false);
    this.mContext = context;
  }

  /**
   * Starts from given strings and marks them for parsing, so the first reader fills the maps.
   */
  public PubData(String head, String value)
  {
    this.heads = new String(head);
    this.values = new String(value);
    this.firstRow = new HashMap();
    this.valueMap = new HashMap();
    this.needParse = Boolean.valueOf(true);
    this.needToStr = Boolean.valueOf(false);
    this.isColl = Boolean.valueOf(false);
  }

  // Appends the items of a collection (and of nested collections) to heads and values.
  private Boolean CollectToString(String collectName, int rowCount, int colCount)
  {
    for (int row = 0; row < rowCount; row++)
      for (int col = 0; col < colCount; col++)
      {
        String itemKey = GetCollectItem(collectName, row, col);
        if (itemKey == null)
        {
          Log.e("", "");
          return Boolean.valueOf(false);
        }
        // For collectName "LIST" and key "LIST-A-1-0", the column name is the text between "LIST-"
        // and "-1-0", here "A".
        String colName = itemKey.substring(collectName.length() + 1, itemKey.indexOf("-" + row + "-" + col));
        String itemValue = (String)this.valueMap.get(itemKey);
        // A value holding "#-" is a nested collection's "#*rows#-cols" entry; any other value is a
        // plain item.
        int sepIndex = itemValue.indexOf("#-");
        if (sepIndex < 0)
        {
          // Column heads are written only for row 0, since the format lists them once for all
          // rows.
          if (row == 0)
          {
            if (this.heads.length() > 0)
              this.heads += this.cSplitStr;
            this.heads += colName;
          }
          if (this.values.length() > 0)
            this.values += this.cSplitStr;
          this.values += itemValue;
        }
        else
        {
          // A shape "#*3#-2" gives 3 rows and 2 columns; a non-positive count aborts.
          int subRows = Integer.parseInt(itemValue.substring(this.cCollStr.length(), sepIndex));
          int subCols = Integer.parseInt(itemValue.substring(sepIndex + "#-".length()));
          if ((subRows <= 0) || (subCols <= 0))
          {
            Log.e("", "");
            return Boolean.valueOf(false);
          }
          String rowHeads = this.heads;
          if (this.heads.length() > 0)
            this.heads += this.cSplitStr;
          this.heads = (this.heads + this.cCollStr + colName + "=" + subCols);
          if (this.values.length() > 0)
            this.values += this.cSplitStr;
          this.values = (this.values + this.cCollStr + subRows);
          // The nested items are keyed under the outer name joined by "-" with the column name, as
          // ParseCollectValue stored them.
          if (!CollectToString(collectName + "-" + colName, subRows, subCols).booleanValue())
            return Boolean.valueOf(false);
          // the heads of a nested collection are written once, with the first row
          if (row > 0)
            this.heads = rowHeads;
        }
      }
    // The trailing marker closes the collection in both strings, so the last head reads like "B#*"
    // and the last value like "b2#*".
    this.heads += this.cCollStr;
    this.values += this.cCollStr;
    return Boolean.valueOf(true);
  }

  /**
   * Returns the first key of the form "collectName-X-row-col" where X has no "-", or null; with
   * several matches the result follows HashMap iteration order.
   */
  private String GetCollectItem(String collectName, int row, int col)
  {
    Iterator keyIterator = this.valueMap.keySet().iterator();
    while (keyIterator.hasNext())
    {
      String key = (String)keyIterator.next();
      if (key.indexOf(collectName + "-") != 0)
        continue;
      String suffix = "-" + row + "-" + col;
      int suffixIndex = key.indexOf(suffix);
      // The suffix must follow the name, end the key and leave one dash-free column name between,
      // so "LIST-A-1-0" matches LIST, row 1, col 0, while "LIST-SUB-A-1-0" does not.
      if ((suffixIndex > 0) && (collectName.length() < suffixIndex) && (suffix.length() + suffixIndex >= key.length()) && (key.substring(1 + collectName.length(), suffixIndex).indexOf('-') < 0))
        return key;
    }
    return null;
  }

  // Parses one collection starting at the positions held in the map; on success the map holds the positions after it.
  private boolean ParseCollectValue(String[] headItems, String[] valueItems, String prefix, String suffix, Map position)
  {
    // The map carries the head and value indices in and out, so the caller can continue right
    // after this collection.
    int headIndex = ((Integer)position.get("head")).intValue();
    int valueIndex = ((Integer)position.get("value")).intValue();
    if ((headIndex >= headItems.length) || (valueIndex >= valueItems.length))
      return false;
    String collectHead = headItems[headIndex].toString();
    String collectValue = valueItems[valueIndex].toString();
    int eqIndex = headItems[headIndex].indexOf('=');
    if (eqIndex <= 0)
    {
      Log.e("", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00fb\ufffd\ufffd\ufffd\ufffd\"#*\ufffd\ufffd\ufffd=\ufffd\ufffd\ufffd\ufffd\"\ufffd\ufffd\u02bd\ufffd\ufffd\u0434.");
      return false;
    }
    // For head "#*LIST=2" the column count is 2 and the name "LIST"; a value "#*3" then gives 3
    // rows.
    int colCount = Integer.parseInt(collectHead.substring(1 + eqIndex));
    String collectName = collectHead.substring(this.cCollStr.length(), eqIndex);
    int collIndex = collectValue.indexOf(this.cCollStr);
    if (collIndex < 0)
    {
      Log.e("", "");
      return false;
    }
    int rowCount = Integer.parseInt(collectValue.substring(collIndex + this.cCollStr.length()));
    String fullName = prefix + collectName;
    // Records the shape, e.g. "#*3#-2", under the full name plus the suffix, which is empty at top
    // level and "-row-col" when nested.
    this.valueMap.put(fullName + suffix, this.cCollStr + rowCount + "#-" + colCount);
    int col = 0;
    int row = 0;
    // Items start right after the collection's own head and value.
    int curHead = 1 + headIndex;
    int curValue = 1 + valueIndex;
    while ((curHead < headItems.length) && (curValue < valueItems.length))
    {
      // More cells than rows times columns means the record is malformed.
      if (row >= rowCount)
        return false;
      String head = headItems[curHead].toString();
      String value = valueItems[curValue].toString();
      int markIndex = head.indexOf(this.cCollStr);
      if (markIndex < 0)
      {
        // A plain column is stored as "full-head-row-col" and both indices move on; the heads are
        // rewound only at the marked last head.
        this.valueMap.put(fullName + "-" + head + "-" + row + "-" + col, value);
        col++;
        curHead++;
        curValue++;
        if (col < colCount)
          continue;
        col = 0;
        row++;
        continue;
      }
      // A head starting with the marker opens a nested collection in this cell, parsed recursively
      // with the current row and column as its suffix; parsing resumes where it stopped.
      if (markIndex == 0)
      {
        Map subPosition = new HashMap();
        subPosition.put("head", Integer.valueOf(curHead));
        subPosition.put("value", Integer.valueOf(curValue));
        if (!ParseCollectValue(headItems, valueItems, fullName + "-", "-" + row + "-" + col, subPosition))
          return false;
        curHead = ((Integer)subPosition.get("head")).intValue();
        curValue = ((Integer)subPosition.get("value")).intValue();
        col++;
        if (col < colCount)
          continue;
        col = 0;
        row++;
        continue;
      }
      // The last head of a collection ends with the collection marker.
      if (col == colCount - 1)
      {
        // Strips the trailing marker, so "B#*" gives "B".
        String lastName = head.substring(0, markIndex);
        int valueMark = value.indexOf(this.cCollStr);
        if (valueMark < 0)
        {
          // A value without the marker means more rows follow: store it, rewind to the first
          // column head and start the next row; reaching the last cell of the last row without the
          // marker is an error.
          if ((col == colCount - 1) && (row == rowCount - 1))
          {
            Log.e("", "\ufffd\ufffd\ufffd\ufffd\u05b5\u00fb\ufffd\ufffd\ufffd\ufffd\"#*\"\ufffd\ufffd\u02bd\ufffd\ufffd\ufffd\ufffd.");
            return false;
          }
          this.valueMap.put(fullName + "-" + lastName + "-" + row + "-" + col, value);
          curHead = 1 + headIndex;
          curValue++;
          col = 0;
          row++;
        }
        else
        {
          // A marked value is allowed only in the last cell of the last row; it is stripped and
          // this collection ends.
          if ((col != colCount - 1) || (row != rowCount - 1))
          {
            Log.e("", "");
            return false;
          }
          String lastValue = value.substring(0, valueMark);
          this.valueMap.put(fullName + "-" + lastName + "-" + row + "-" + col, lastValue);
          curHead++;
          curValue++;
          break;
        }
      }
      else
      {
        Log.e("", "\ufffd\ufffd\ufffd\ufffd\u05b5\ufffd\ufffd\u00fb\ufffd\ufffd\ufffd\ufffd\u0237\ufffd\ufffd\ufffd\ufffd.");
        return false;
      }
    }
    // Positions left just past the collection's last head and value.
    position.put("head", Integer.valueOf(curHead));
    position.put("value", Integer.valueOf(curValue));
    return true;
  }

  /**
   * Inserts a new top-level entry right after keyName in firstRow order; fails for keys containing
   * "-", which separates parts of item keys, a newKey containing "#|", or an unknown keyName.
   */
  public Boolean AddCol(final String keyName, String newKey, String newValue)
  {
    ParseValue();
    if (keyName.indexOf("-") >= 0)
      return false;
    if (newKey.indexOf("-") >= 0)
      return false;
    if (newKey.indexOf(this.cSplitStr) >= 0)
      return false;
    if (GetValue(keyName) == null)
      return false;
    int keyRow = -1;
    Iterator rowIterator = this.firstRow.keySet().iterator();
    while (rowIterator.hasNext())
    {
      keyRow = ((Integer)rowIterator.next()).intValue();
      if (keyName.equals(this.firstRow.get(keyRow)))
        break;
    }
    if (keyRow == -1)
      return false;
    // Shifts later positions up by one: with {0:A,1:B,2:C} and keyName A, 3 takes C, 2 takes B,
    // then 1 gets the new key.
    for (int i = this.firstRow.size(); i > 1 + keyRow; i--)
    {
      this.firstRow.put(i, this.firstRow.get(i - 1));
    }
    this.firstRow.put(1 + keyRow, newKey);
    this.valueMap.put(newKey, newValue);
    // Clearing needParse keeps the next ParseValue from rebuilding the maps from the old strings
    // and losing the insert; needToStr makes GetHead and GetValue rewrite the strings.
    this.needParse = Boolean.valueOf(false);
    this.needToStr = Boolean.valueOf(true);
    return true;
  }

  /**
   * ParseValue pairs heads and values by position, so heads and values must be added in matching
   * order.
   */
  public void AddHead(String head)
  {
    if (this.heads.length() > 0)
      this.heads += this.cSplitStr;
    this.heads += head;
    this.needParse = Boolean.valueOf(true);
  }

  /**
   * Appends the other record's data when both have the same head string; GetHead first rewrites
   * the other's strings from its maps if they changed.
   */
  public boolean AddPubData(PubData other)
  {
    String otherHead = other.GetHead();
    if (!this.heads.equals(otherHead))
      return false;
    ParseValue();
    other.ParseValue();
    // Unless both are collections, the two records become two rows of a new collection FIRSTCOLL
    // whose columns are this record's top-level entries: heads "A#|B" with values "1#|2" and
    // "3#|4" become "#*FIRSTCOLL=2#|A#|B#*" and "#*2#|1#|2#|3#|4#*".
    if ((!other.isColl.booleanValue()) || (!this.isColl.booleanValue()))
    {
      int colCount = this.firstRow.size();
      this.heads = (this.cCollStr + "FIRSTCOLL=" + colCount + this.cSplitStr + this.heads + this.cCollStr);
      this.values = (this.cCollStr + "2" + this.cSplitStr + this.values + this.cSplitStr + other.values + this.cCollStr);
      this.needParse = Boolean.valueOf(true);
      ParseValue();
      return true;
    }
    // Both are collections: the row counts of the first collection, looked up by its name in each
    // record, are summed below.
    String collectName = (String)this.firstRow.get(Integer.valueOf(0));
    String otherValues = other.GetValue();
    int rowCount = GetCollectRow(collectName);
    int otherRowCount = other.GetCollectRow(collectName);
    int lastCollIndex = this.values.lastIndexOf(this.cCollStr);
    if (lastCollIndex <= 0)
      return false;
    int splitIndex = otherValues.indexOf(this.cSplitStr);
    if (splitIndex <= 0)
      return false;
    // Joins this values without its final "#*" to the other's values from its first "#|", dropping
    // the other's "#*rows": "#*2#|a1#|b1#|a2#|b2#*" and "#*1#|a3#|b3#*" give
    // "#*2#|a1#|b1#|a2#|b2#|a3#|b3#*".
    String merged = this.values.substring(0, lastCollIndex) + otherValues.substring(splitIndex);
    int firstSplit = merged.indexOf(this.cSplitStr);
    // The first "#|" must follow "#*" and at least one digit and come before index 15, which
    // bounds the leading row count replaced next.
    if ((firstSplit <= 2) || (firstSplit >= 15))
      return false;
    // In the example the result starts "#*3#|a1".
    this.values = (this.cCollStr + (otherRowCount + rowCount) + merged.substring(firstSplit));
    this.needParse = Boolean.valueOf(true);
    ParseValue();
    return true;
  }

  public void AddRow()
  {
  }

  public void AddValue(String value)
  {
    if (this.values.length() > 0)
      this.values += this.cSplitStr;
    this.values += value;
    this.needParse = Boolean.valueOf(true);
  }

  /**
   * replaceAll takes the tag texts as regular expressions, which here hold no special characters;
   * needParse is not set, so the maps keep their old content.
   */
  public void DeleteHeads()
  {
    this.values = this.values.replaceAll("HEAD=", "");
    this.values = this.values.replaceAll("BODYDATA=", "");
  }

  /**
   * Removes one row from the first collection in values, found by its first "#*", using
   * collectName only for the counts; does nothing for a single-row or unknown collection (count
   * -1) or a row out of range.
   */
  public void DeleteRow(String collectName, int row)
  {
    int rowCount = GetCollectRow(collectName);
    if ((rowCount != 1) && (row < rowCount))
    {
      int colCount = GetCollectCol(collectName);
      int collIndex = this.values.indexOf(this.cCollStr);
      int rowStart = collIndex;
      int firstSplit = 0;
      // Steps over colCount*row+1 separators so rowStart lands on the "#|" before the row's first
      // item; firstSplit is the one after "#*rows".
      for (int i = 0; i <= colCount * row; i++)
      {
        rowStart = this.values.indexOf(this.cSplitStr, rowStart + this.cSplitStr.length());
        if (i == 0)
          firstSplit = rowStart;
      }
      // Steps over colCount more separators to the "#|" after the row; the last row has none, so
      // its end is the trailing "#*".
      int rowEnd = rowStart;
      for (int i = 0; i < colCount; i++)
      {
        rowEnd = this.values.indexOf(this.cSplitStr, rowEnd + this.cSplitStr.length());
        if ((rowEnd < 0) && (i == colCount - 1))
          rowEnd = this.values.length() - this.cCollStr.length();
      }
      String before = this.values.substring(firstSplit, rowStart);
      String after = this.values.substring(rowEnd);
      // Deleting row 1 of "#*2#|a1#|b1#|a2#|b2#*" keeps before "#|a1#|b1" and after "#*", giving
      // "#*1#|a1#|b1#*"; row 0 gives "#*1#|a2#|b2#*".
      this.values = (this.values.substring(0, collIndex) + this.cCollStr + (rowCount - 1) + before + after);
      this.needParse = Boolean.valueOf(true);
      ParseValue();
    }
  }

  /**
   * Drops the plain entries before the first collection so the record starts with it; both strings
   * must contain "#*", since indexOf returning -1 makes substring throw.
   */
  public void DeleteTopContent()
  {
    this.heads = this.heads.substring(this.heads.indexOf(this.cCollStr));
    this.values = this.values.substring(this.values.indexOf(this.cCollStr));
    this.isColl = Boolean.valueOf(true);
    this.needParse = Boolean.valueOf(true);
    ParseValue();
  }

  public String GetCode()
  {
    return this.mCode;
  }

  /**
   * Reads the columns from the collection's own "#*rows#-cols" entry, otherwise from the first
   * entry keyed "collectName-digits-digits", a nested collection stored with its row and column;
   * -1 if neither exists.
   */
  public int GetCollectCol(String collectName)
  {
    String collectValue = (String)this.valueMap.get(collectName);

    if ((collectValue != null) && (collectValue.indexOf(this.cCollStr) == 0))
    {
      int sepIndex = collectValue.indexOf("#-");
      if (sepIndex > 0)
        return Integer.parseInt(collectValue.substring(sepIndex + "#-".length()));
    }

    // Otherwise look for an entry keyed "<collectName>-<row>-<col>".
    Iterator keyIterator = this.valueMap.keySet().iterator();
    while (keyIterator.hasNext())
    {
      String key = (String)keyIterator.next();
      if (key.indexOf(collectName + "-") != 0)
        continue;
      String rest = key.substring(1 + collectName.length());
      int dashIndex = rest.indexOf('-');
      // The rest must be exactly digits, "-", digits, like "0-1"; item keys such as "A-0-1" are
      // skipped.
      if (dashIndex <= 0)
        continue;
      int firstEnd = 0;

      while ((firstEnd < dashIndex) && (rest.charAt(firstEnd) >= '0') && (rest.charAt(firstEnd) <= '9'))
        firstEnd++;

      if (firstEnd != dashIndex)
        continue;
      int secondEnd = dashIndex + 1;

      while ((secondEnd < rest.length()) && (rest.charAt(secondEnd) >= '0') && (rest.charAt(secondEnd) <= '9'))
        secondEnd++;

      if (secondEnd != rest.length())
        continue;
      String itemValue = (String)this.valueMap.get(key);
      if (itemValue == null)
        return -1;
      int sepIndex = itemValue.indexOf("#-");
      // An entry without "#-" is not a collection shape and is skipped.
      if (sepIndex <= 0)
        continue;
      return Integer.parseInt(itemValue.substring(sepIndex + "#-".length()));
    }
    return -1;
  }

  /**
   * Same search as GetCollectCol but returns the number before "#-", e.g. 3 for "#*3#-2".
   */
  public int GetCollectRow(String collectName)
  {
    String collectValue = (String)this.valueMap.get(collectName);
    if ((collectValue != null) && (collectValue.indexOf(this.cCollStr) == 0))
    {
      int sepIndex = collectValue.indexOf("#-");
      if (sepIndex > 0)
        return Integer.parseInt(collectValue.substring(this.cCollStr.length(), sepIndex));
    }
    // Otherwise look for an entry keyed "<collectName>-<row>-<col>".
    Iterator keyIterator = this.valueMap.keySet().iterator();
    while (keyIterator.hasNext())
    {
      String key = (String)keyIterator.next();
      if (key.indexOf(collectName + "-") != 0)
        continue;
      String rest = key.substring(1 + collectName.length());
      int dashIndex = rest.indexOf('-');
      if (dashIndex <= 0)
        continue;
      int firstEnd = 0;
      while ((firstEnd < dashIndex) && (rest.charAt(firstEnd) >= '0') && (rest.charAt(firstEnd) <= '9'))
        firstEnd++;
      if (firstEnd != dashIndex)
        continue;
      int secondEnd = dashIndex + 1;
      while ((secondEnd < rest.length()) && (rest.charAt(secondEnd) >= '0') && (rest.charAt(secondEnd) <= '9'))
        secondEnd++;
      if (secondEnd != rest.length())
        continue;
      String itemValue = (String)this.valueMap.get(key);
      if (itemValue == null)
        return -1;
      int sepIndex = itemValue.indexOf("#-");
      if (sepIndex <= 0)
        continue;
      return Integer.parseInt(itemValue.substring(this.cCollStr.length(), sepIndex));
    }
    return -1;
  }

  /**
   * Rebuilds the strings from the maps if they changed, then returns the heads.
   */
  public String GetHead()
  {
    ValueToString();
    return this.heads;
  }

  /**
   * Returns one row's items joined by "#|", located in the first collection in values as DeleteRow
   * does; "" when row is not below the row count.
   */
  public String GetRow(String collectName, int row)
  {
    if (row < GetCollectRow(collectName))
    {
      int col = GetCollectCol(collectName);
      int start = this.values.indexOf(this.cCollStr);
      for (int i = 0; i <= col * row; i++)
      {
        start = this.values.indexOf(this.cSplitStr, start + this.cSplitStr.length());
      }
      int end = start;
      for (int i = 0; i < col; i++)
      {
        end = this.values.indexOf(this.cSplitStr, end + this.cSplitStr.length());
        if ((end < 0) && (i == col - 1))
          end = this.values.length() - this.cCollStr.length();
      }
      // Row 1 of "#*2#|a1#|b1#|a2#|b2#*" starts after the separator at index 11 and ends at the
      // marker at 19, giving "a2#|b2".
      return this.values.substring(start + this.cSplitStr.length(), end);
    }
    return "";
  }

 public String GetValue(){
    ValueToString();
    return this.values;
  }

  /**
   * Reads without parsing first; a collection's position yields its "#*rows#-cols" shape, an
   * unused position "".
   */
  public String GetValue(int index)
  {
    String str = (String)this.firstRow.get(index);
    if (str == null)
      return "";
    return (String)this.valueMap.get(str);
  }

  /**
   * Reads from the first collection only when the record starts with one; otherwise "".
   */
  public String GetValue(int row, int col)
  {
    ParseValue();
    if (this.isColl.booleanValue())
      return GetValue((String)this.firstRow.get(Integer.valueOf(0)), row, col);
    return "";
  }

  public String GetValue(String keyName)
  {
    ParseValue();
    return (String)this.valueMap.get(keyName);
  }

  /**
   * An item that is not found gives "".
   */
  public String GetValue(String collectName, int row, int col)
  {
    ParseValue();
    String str = GetCollectItem(collectName, row, col);
    if (this.valueMap.get(str) == null)
      return "";
    return (String)this.valueMap.get(str);
  }

  /**
   * Builds both maps from the strings when needParse is set; on malformed strings it returns false
   * and needParse stays true.
   */
  public boolean ParseValue()
  {
    String[] headItems = this.heads.split(java.util.regex.Pattern.quote(this.cSplitStr));
    String[] valueItems = this.values.split(java.util.regex.Pattern.quote(this.cSplitStr));
    if (!this.needParse.booleanValue())
      return true;
    if ((headItems.length == 0) || (valueItems.length == 0))
      return false;

    this.valueMap.clear();
    this.firstRow.clear();
    int i = 0;
    int valueIndex = 0;
    int headIndex = 0;
    while (headIndex < headItems.length)
    {
      String head = headItems[headIndex].toString();
      String value = "";
      // Heads beyond the last value get "".
      if (valueIndex < valueItems.length)
        value = valueItems[valueIndex].toString();
      int markIndex = head.indexOf(this.cCollStr);
      if (markIndex < 0)
      {
        this.valueMap.put(head, value);
        this.firstRow.put(i, head);
        i++;
        valueIndex++;
        headIndex++;
      }
      else
      {
        // A marker anywhere but at the start of a top-level head is malformed.
        if (markIndex != 0)
        {
          Log.e("", "\ufffd\ufffd\u02bd\ufffd\ufffd\u0434\ufffd\ufffd\ufffd\ufffd.");
          return false;
        }
        if (headIndex == 0)
          this.isColl = Boolean.valueOf(true);

        // A whole collection takes one firstRow position, named by the text between "#*" and "=".
        int next = i + 1;
        this.firstRow.put(i, head.substring(this.cCollStr.length(), head.indexOf('=')));
        HashMap position = new HashMap();
        position.put("head", Integer.valueOf(headIndex));
        position.put("value", Integer.valueOf(valueIndex));
        if (!ParseCollectValue(headItems, valueItems, "", "", position))
        {
          return false;
        }
        // Continues after the collection's last head and value.
        headIndex = ((Integer)position.get("head")).intValue();
        valueIndex = ((Integer)position.get("value")).intValue();
        i = next;
      }
    }
    this.needParse = Boolean.valueOf(false);
    return true;
  }

  /**
   * The heads are replaced without setting needParse, so the maps are not rebuilt for them until
   * something else sets it.
   */
  public void SetCode(String code, String head)
  {
    this.mCode = code;
    this.heads = head;
  }

  public void SetValue(String value)
  {
    this.values = value;
    this.needParse = Boolean.valueOf(true);
  }

  /**
   * Parses first so the item key can be found, then changes it in the map; the strings are rebuilt
   * on the next GetHead or GetValue.
   */
  public void SetValue(String collectName, int row, int col, String value)
  {
    ParseValue();
    String str = GetCollectItem(collectName, row, col);
    this.valueMap.put(str, value);
    this.needToStr = Boolean.valueOf(true);
  }

  /**
   * Writes straight to the map without parsing first; ValueToString writes back only names reached
   * from firstRow.
   */
  public void SetValue(String keyName, String value)
  {
    this.valueMap.put(keyName, value);
    this.needToStr = Boolean.valueOf(true);
  }

  /**
   * Logs every map entry as key=value after parsing.
   */
  public void ShowData()
  {
    ParseValue();
    Iterator keyIterator = this.valueMap.keySet().iterator();
    while (keyIterator.hasNext())
    {
      String str = (String)keyIterator.next();
      Log.d("", str + "=" + (String)this.valueMap.get(str));
    }
  }

  public void ShowFirstRow()
  {
    ParseValue();
    Iterator rowIterator = this.firstRow.keySet().iterator();
    while (rowIterator.hasNext())
    {
      int i = ((Integer)rowIterator.next()).intValue();
      Log.d("", i + "=" + (String)this.firstRow.get(Integer.valueOf(i)));
    }
  }

  /**
   * Rebuilds both strings from the maps in firstRow order when needToStr is set, and returns the
   * values.
   */
  public String ValueToString()
  {
    if (this.needToStr.booleanValue())
    {
      this.values = "";
      this.heads = "";
      int i = 0;
      while (i < this.firstRow.size())
      {
        String name = (String)this.firstRow.get(i);
        int rowCount = GetCollectRow(name);
        // A name without a collection shape (row count -1) is written as a plain head and value.
        if (rowCount <= 0)
        {
          if (this.heads.length() > 0)
            this.heads += this.cSplitStr;
          this.heads += name;
          if (this.values.length() > 0)
            this.values += this.cSplitStr;
          this.values += GetValue(name);
        }
        else
        {
          int colCount = GetCollectCol(name);
          if (this.heads.length() > 0)
            this.heads += this.cSplitStr;
          this.heads = (this.heads + this.cCollStr + name + "=" + colCount);
          if (this.values.length() > 0)
            this.values = (this.values + this.cSplitStr);
          this.values = (this.values + this.cCollStr + rowCount);
          // On failure the loop stops, the strings keep what was written so far, and needToStr is
          // still cleared.
          if (!CollectToString(name, rowCount, colCount).booleanValue())
            break;
        }
        i++;
      }
      this.needToStr = Boolean.valueOf(false);
      return this.values;
    }
    return this.values;
  }

  public void clear()
  {
    this.heads = "";
    this.values = "";
    this.firstRow.clear();
    this.valueMap.clear();
    this.needParse = Boolean.valueOf(false);
    this.needToStr = Boolean.valueOf(false);
    this.isColl = Boolean.valueOf(false);
  }

  @Override
  public PubData clone()throws CloneNotSupportedException
  {
    // HashMap.clone copies the maps but shares their String entries, which are immutable; the copy
    // then parses if its strings were pending.
    PubData copy = (PubData)super.clone();
    copy.firstRow = (HashMap)this.firstRow.clone();
    copy.valueMap = (HashMap)this.valueMap.clone();
    copy.ParseValue();
    return copy;
  }
}
