/*
 * Loads a binary table resource and answers lookups on it: numeric cells come from getValue and
 * getScaledValue, text from getString, indexOfString and getNote. The file holds a header,
 * fixed-width big-endian numeric rows and a trailing UTF-8 text block, and the constructor parses
 * all of it at once.
 */
package unnamed;

public final class DataTable
{
  public byte[] data;
  public String[][] table;
  public String[] notes;
  /**
   * First header value; subtracting colCount from it gives the number of text columns held in
   * table.
   */
  int totalSize;
  int rowCount;
  int rowStride;
  int colCount;
  /**
   * Byte width of each numeric column; rowStride is their sum.
   */
  byte[] colSizes;
  int dataOffset;
  int textCols;

  public DataTable(String aName)
  {
    data = GameScreen.readResource("/data" + aName);
    totalSize = (data[0] << 8 | data[1] & 0xFF);
    rowCount = (data[2] << 8 | data[3] & 0xFF);
    colCount = data[4];

    colSizes = new byte[colCount];
    dataOffset = (5 + colCount);
    for (int j = 0; j < colSizes.length; j++) {
      colSizes[j] = data[(j + 5)];
      rowStride += colSizes[j];
    }

    textCols = (totalSize - colCount);

    // Text follows the header, the size bytes, every numeric row and two more bytes. With sizes 1,
    // 2, 4 and 10 rows it starts at 5 + 3 + 70 + 2 = 80; with nothing past that point, table and
    // notes stay null.
    int i = 5 + colCount + rowCount * rowStride + 2;
    if (data.length - i > 0) {
      try {
        String mTextData = new String(data, i, data.length - i, "UTF-8");
        int mPipePos = mTextData.indexOf("^");
        String mColumnData = null;
        String mNoteData = null;
        // A caret at position 0 is not taken as a separator, so the whole text, caret included,
        // becomes column data and no notes are set.
        if (mPipePos > 0) {
          mColumnData = mTextData.substring(0, mPipePos);
        } else
          mColumnData = mTextData.substring(0, mTextData.length());
        if (mPipePos > 0) {
          mNoteData = mTextData.substring(mPipePos + 1, 
            mTextData.length());
          notes = GameScreen.wrapText(mNoteData, 9999, ';');
        }
        // The outer index is the text column and the inner index is the row; splitInto fills
        // counts 1 to 4 only, and any other count leaves every entry null.
        table = new String[textCols][rowCount];
        switch (textCols) {
        case 1:
          GameScreen.splitInto(mColumnData, table[0], null, null, null, ';');
          break;
        case 2:
          GameScreen.splitInto(mColumnData, table[0], table[1], null, null, ';');
          break;
        case 3:
          GameScreen.splitInto(mColumnData, table[0], table[1], 
            table[2], null, ';');
          break;
        case 4:
          GameScreen.splitInto(mColumnData, table[0], table[1], 
            table[2], table[3], ';');
        }
      }
      catch (Exception e) {
        // A parse failure is only printed, which can leave table or notes null; the getters check
        // for that.
        e.printStackTrace();
      }
    }
  }

  /**
   * Scans the text columns in order and returns the row index of the first exact match.
   */
  public final int indexOfString(String aTarget) {
    if (table == null)
      return -1;
    for (int i = 0; i < table.length; i++) {
      for (int j = 0; j < table[i].length; j++) {
        if (table[i][j].equals(aTarget))
          return j;
      }
    }
    return -1;
  }

  public final String getString(int aRow, int aCol)
  {
    if (table == null)
      return null;
    // The first argument indexes the outer array (the text column as built above) and the second
    // the row.
    if ((aRow < 0) || (aCol < 0) || (aRow >= table.length) || 
      (aCol >= table[aRow].length)) {
      return null;
    }
    return table[aRow][aCol];
  }

  public final int getScaledValue(int aRow, int aCol, int aMode) {
    int mBase = getValue(aRow, aCol);
    int mOriginal = mBase;
    // The step is 10 percent truncated toward zero. For 57 the step is 5, so mode 0 gives 52, mode
    // 2 gives 62, mode 3 gives 67, and mode 1 or any other mode gives 57.
    int mDelta = mBase * 10 / 100;
    switch (aMode)
    {
    case 0:
      mBase -= mDelta;
      break;
    case 2:
      mBase += mDelta;
      break;
    case 3:
      mBase += mDelta * 2;
    case 1:
    }

    // a positive value never scales to a negative one
    if ((mOriginal > 0) && (mBase < 0)) {
      mBase = 1;
    }
    return mBase;
  }

  public final int getValue(int aRow, int aCol)
  {
    int mColBase = columnOffset(aCol);
    // With sizes 1, 2, 4 (stride 7, dataOffset 8), row 2 of column 2 is at 2*7 + 3 + 8 = 25.
    int offset = aRow * rowStride + mColBase + dataOffset;
    byte size = colSizes[aCol];
    int mResult = 0;
    // One- and two-byte cells are sign-extended from their high byte, and four-byte cells are
    // assembled big-endian; any other width yields 0.
    switch (size)
    {
    case 1:
      mResult = data[offset];
      break;
    case 2:
      mResult = (data[offset] << 8 | data[(offset + 1)] & 0xFF);
      break;
    case 4:
      mResult = (
        (data[offset] & 0xFF) << 24 | 
        (data[(offset + 1)] & 0xFF) << 16 | 
        (data[(offset + 2)] & 0xFF) << 8 | 
        data[(offset + 3)] & 0xFF);
    case 3:
    }

    return mResult;
  }

  public final String getNote(int aIndex) {
    if (notes == null)
      return null;
    if ((aIndex < 0) || (aIndex >= notes.length)) {
      return null;
    }
    return notes[aIndex];
  }

  /**
   * Sums the widths of the columns before aCol; an index past the last column gives 0.
   */
  private int columnOffset(int aCol)
  {
    int mOffset = 0;
    for (int i = 0; i < colSizes.length; i++) {
      if (i == aCol)
        return mOffset;
      mOffset += colSizes[i];
    }
    return 0;
  }
}
