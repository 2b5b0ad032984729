package welvatro.printer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/**
 * Builds a command stream for the printer. Setters and writers append ESC commands and data to
 * m_Document in call order. getDocumentData prepends a header that starts with ESC "EN" and
 * carries only the settings that differ from their defaults.
 */
public class DocumentExPCL_LP extends Document 
{
  private int m_DefaultFont;												//K command for fonts
  private byte m_LineSpacing = 3;											//a command for line spacing
  private int m_PageLength;												//TF command for page length
  private CharacterSetExPCL m_CharacterRemap;								//F command for character remap 
  private int m_PrintContrastLevel;										//P command for print contrast level
  private byte m_VerticalTabHeight;										//TV command for vertical tab height
  private byte m_HorizontalTabWidth;										//TH command for horizontal tab width
  private byte m_SensorSensitivity;										//QQ command for sensor sensitivity
  private byte m_PaperPresenter;											//QD command for paper presenter
  private int m_AutoPowerDownTimer;										//M command for auto power down timer
  
	/**
	 * Initializes a new instance of the DocuementExPCL class.
	 * 
	 * @param defaultFontIndex    An integer [0-66]. 
	 *                            This value is the desired default font index (character type and size) for the document.
	 */
  public DocumentExPCL_LP(int defaultFontIndex)
        throws IllegalArgumentException
  {
    this.m_DefaultFont = defaultFontIndex;
    this.m_LineSpacing = 3;
    this.m_PageLength = 2030;
    this.m_CharacterRemap = CharacterSetExPCL.International;
    this.m_PrintContrastLevel = 2;
    // Stored as a signed byte; -53 is sent as 0xCB, which is 203. getDocumentData treats -53 as
    // the default and omits TV while the value is unchanged.
    this.m_VerticalTabHeight = -53;
    this.m_HorizontalTabWidth = 100;
    // -1 is sent as 0xFF. Per the setter's Javadoc, -1 selects auto adjustment, and
    // getDocumentData omits QQ while it stays -1.
    this.m_SensorSensitivity = -1;
    // -66 is sent as 0xBE, which is 190. getDocumentData compares against 0 rather than this
    // value, so QD+ is in the header unless the value is set to 0.
    this.m_PaperPresenter = -66;
    this.m_AutoPowerDownTimer = 0;
  }

  /**
	 * Gets the default font index for the document.
	 * 
	 * @return				An integer [0-66].
	 *	 					The default font index for the document. A value of 0 specifies that there
	 *             			is no default font.
	 */
  public int getDefaultFontIndex()
  {
    return this.m_DefaultFont;
  }

  /**
	 * Sets the default font index for the document.
	 * 
	 * @param value  An integer [0-66].
	 *               The desired default font index for the document. A value of 0 specifies that 
	 *               there is no default font.
	 */
  public void setDefaultFontIndex(int value)
  {
    this.m_DefaultFont = value;
  }

  /**
	 * Gets the page length for the document. This property only applies to the DP601, M-4206, and
     * M-4210 printers. To adjust the page length for the D-2000 and D-4208 printers, use the 
     * PrinterExPCL.Qi property. For other printers, this property is ignored.
	 * 
	 * @return				An integer [1-4320].
	 * 			 			The page length value for the document.
	 */
  public int getPageLength()
  {
    return this.m_PageLength;
  }

  /**
	 * Sets the page length for the document. This property only applies to the DP601, M-4206, and
     * M-4210 printers. To adjust the page length for the D-2000 and D-4208 printers, use the 
     * PrinterExPCL.vli property. For other printers, this property is ignored.
	 * 
	 * @param value  An integer in the range of [0-4320].
	 *               The desired page length value of the document. A value of 0 specifies that no 
	 *               page length will be used.
	 */
  public void setPageLength(int value)
  {
    this.m_PageLength = value;
  }

  /**
	 * Gets the print contrast level for the D-4208 and LP printers. For the DP601, M-4206, and M-4210 
     * printers, this property is ignored. For the D-2000 printer, the Printer.PrintContrastLevel 
     * property should be used.
	 * 
	 * @return				An integer [1-9].
	 * 			 			The print contrast value for the document.
	 */
  public int getPrintContrastLevel()
  {
    return this.m_PrintContrastLevel;
  }

  /**
	 * Sets the print contrast level for the D-4208 and LP printers. For the DP601, M-4206, and M-4210 
     * printers, this property is ignored. For the D-2000 printer, the Printer.PrintContrastLevel 
     * property should be used.
	 * 
	 * @param value  An integer in the range of [1-9].
	 *               The desired print contrast value for the document.
	 * 
	 * @throws 		IllegalArgumentException    The contrast level value was invalid.
	 */
  public void setPrintContrastLevel(int value)
  {
    setPrintContrastLevel(value, 1, 9);
  }

  /**
	 * Gets the line feed value for the document. This property only applies to the D-4208 and LP 
     * printers. To adjust the line feed for the D-2000 printer, use the Printer.AutoLineFeed property.
     * For other printers, this property is ignored.
	 * 
	 * @return				An integer [1-255].
	 * 			 			The line feed value for the document.
	 */
  public byte getLineSpacing()
  {
    return this.m_LineSpacing;
  }

  /**
	 * Sets the line feed value for the document. This property only applies to the D-4208 and LP 
     * printers. To adjust the line feed for the D-2000 printer, use the Printer.AutoLineFeed property.
     * For other printers, this property is ignored.
	 * 
	 * @param value  An integer in the range of [0-255].
	 *               The desired line feed value for the document.
	 */
  public void setLineSpacing(byte value)
  {
    // The value is stored and the command is also appended to the body at the current position.
    // getDocumentData separately puts a copy in the header when the value differs from its
    // default.
    this.m_LineSpacing = value;
    addToDoc(m_Document, (byte)ESC);
    addToDoc(m_Document, String.format("a%c", value & 0xFF));
  }

  /**
	 * Gets the vertical tabulation height for the document. This property applies to all the 
     * supported printers.
	 * 
	 * @return				An integer [145 to 255].
	 * 			 			The vertical tabulation height for the document.
	 */
  public byte getVerticalTabHeight()
  {
    return this.m_VerticalTabHeight;
  }

  /**
	 * Sets the vertical tabulation height for the document. This property applies to all the 
     * supported printers.
	 * 
	 * @param value  An integer in the range of [0-255].
	 *               The desired vertical tabulation height value for the document.
	 */
  public void setVerticalTabHeight(byte value)
  {
    this.m_VerticalTabHeight = value;
    addToDoc(m_Document, (byte)ESC);
    addToDoc(m_Document, String.format("TV%c", value & 0xFF));
  }

  /**
	 * Gets the horizontal tabulation width of the document. This property applies to all the 
     * supported printers.
	 * 
	 * @return				An integer [100].
	 * 			 			The horizontal tabulation width of the document.
	 */
  public byte getHorizontalTabWidth()
  {
    return this.m_HorizontalTabWidth;
  }

  /**
	 * Sets the horizontal tabulation width of the document. This property applies to all the 
     * supported printers.
	 * 
	 * @param value  An integer [100].
	 *               The desired horizontal tabulation width value for the document.
	 */
  public void setHorizontalTabWidth(byte value)
  {
    this.m_HorizontalTabWidth = value;
    addToDoc(m_Document, (byte)ESC);
    addToDoc(m_Document, String.format("TH%c", value));
  }

  /**
	 * Gets the sensitivity value for the black mark sensor. This property applies to all the 
     * supported printers except for the LP printer.
	 * 
	 * @return				An integer [0-254].
	 * 			 			The sensitivity value for the black mark sensor.
	 */
  public byte getSensorSensitivity()
  {
    return this.m_SensorSensitivity;
  }

  /**
	 * Sets the sensitivity value for the black mark sensor. This property applies to all the 
     * supported printers except for the LP printer.
	 * 
	 * @param value  An integer in the range of [0-254] or -1 to indicate auto adjustment.
	 *               The desired sensitivity value for the black mark sensor.
	 */
  public void setSensorSensitivity(byte value)
  {
    this.m_SensorSensitivity = value;
    addToDoc(m_Document, (byte)ESC);
    addToDoc(m_Document, String.format("QQ%c", value & 0xFF));
  }

  /**
	 * Gets the paper presentation option value for the document. This property applies to all the 
     * supported printers except for the LP printer.
	 * 
	 * @return				The presentation option. Valid values are: 
     *			0					The default value for the printer.
     *			1					Retract the paper completely.
     *			5					No retraction.
     *			9					Partial retract and allow partial TOF.
     *			13					Partial retract and allow partial BOF.
     *			17					No retraction and allow partial TOF.
     *			21					No retraction and allow partial BOF.
     *			25					No retraction.
     *	 			
	 */
  public byte getPaperPresenter()
  {
    return this.m_PaperPresenter;
  }

  /**
	 * Sets the paper presentation option value for the document. This property applies to all the 
     * supported printers except for the LP printer.
	 * 
	 * @param value  The desired presentation option value for the document. Valid values are: 
     *			0					The default value for the printer.
     *			1					Retract the paper completely.
     *			5					No retraction.
     *			9					Partial retract and allow partial TOF.
     *			13					Partial retract and allow partial BOF.
     *			17					No retraction and allow partial TOF.
     *			21					No retraction and allow partial BOF.
     *			25					No retraction.
	 */
  public void setPaperPresenter(byte value)
  {
    this.m_PaperPresenter = value;
    addToDoc(m_Document, (byte)ESC);
    addToDoc(m_Document, String.format("QD+%c", value));
  }

  /**
	 * Gets the auto power down timer value for the document. This property applies to the D-2000 
     * and D-4208 devices. For other printers, see the similar property in their appropriate printer 
     * class.
	 * 
	 * @return				An integer [0-64800].
	 * 			 			The auto power down timer value for the document. A value of 0 specifies no
     *                          auto power down timer.
	 */
  public int getAutoPowerDownTimer()
  {
    return this.m_AutoPowerDownTimer;
  }

  /**
	 * Sets the auto power down timer value for the document. This property applies to the D-2000 and
     * D-4208 devices. For other printers, see the similar property in their appropriate printer class.
	 * 
	 * @param value  An integer in the range of [0-64800].
	 *               The desired auto power down timer value in seconds. A value of 0 specifies no auto 
     *                  power down timer.
	 * 
	 * @throws 		IllegalArgumentException    The auto power down value was invalid.
	 */
  public void setAutoPowerDownTimer(int value)
  {
    setAutoPowerDownTimer(value, 0, 64800);
  }

  /**
	 * Gets the character set base used by the printer when using  EXPL and FQ commands 
     * for printed text.
	 * 
	 * @return				The character set base for EXPL and FQ commands for printed text.
	 */
  public CharacterSetExPCL getCharacterRemap()
  {
    return this.m_CharacterRemap;
  }

  /**
	 * Sets the character set base used by the printer when using EXPL and FQ commands for printed text.
	 * 
	 * @param value  The character set base to use for the EXPL and FQ commands for printed text.
	 */
  public void setCharacterRemap(CharacterSetExPCL value)
  {
    this.m_CharacterRemap = value;
  }

  /**
	 * Writes the given string using the default text parameters. This is the same as 
	 * writeText(textString, new ParametersExPCL_LP()).
	 * 
	 * @param textString    A string. This is the text to write to the document.
	 * 
	 * @throws              IllegalArgumentException    A null value was passed as the textString parameter. 
	 */
  public void writeText(String textString) {
	  writeText(textString, new ParametersExPCL_LP());
  }
  
  /**
	 * Writes the given string using the given text parameters. After the string is written, a 
     * carriage return will be written to the end of the document.
	 * 
	 * @param textString    A string. This is the text to write to the document.
	 * @param parameters    A ParametersExPCL_LP value. This is the parameters to apply to the 
     *                         text printed by the string. If the string is printed at multiple 
     *                         sizes or with multiple font options, WriteText(string, TParametersExPCL)
     *                         should be called multiple times.
	 * 
	 * @throws              IllegalArgumentException    A null value was passed as the textString 
     *                                                     parameter or the parameters parameter. 
	 */
  public void writeText(String textString, ParametersExPCL_LP parameters) {
	  if (textString == null)
	    {
	      throw new IllegalArgumentException("Parameter 'textString' was null.");
	    }
	    if (parameters == null)
	    {
	      throw new IllegalArgumentException("Parameter 'parameters' was null.");
	    }
	    // The order is: formatting on, then the text, then formatting off, then EOL. This keeps
	    // every style reset ahead of the line end.
	    byte[] cmd = parameterString(parameters, PrintingType.General);
	    addToDoc(m_Document, cmd);
	    addToDoc(m_Document, textString);
	    cmd = parameterEndString(parameters, PrintingType.General);  
	    addToDoc(m_Document, cmd);
	    addToDoc(m_Document, Document.EOL);
  }
  
  /**
	 * Writes the given string using default text parameters. This method of writing text does not 
     * automatically add an EOL command to the document.
	 * 
	 * @param textString    A string. This is the text to write to the document.
	 * 
	 * @throws              IllegalArgumentException    A null value was passed as the textString parameter. 
	 */
  public void writeTextPartial(String textString) {
	  writeTextPartial(textString, new ParametersExPCL_LP());
  }
  
  /**
	 * Writes the given string using the given text parameters. This method of writing text does 
     * not automatically add an EOL command to the document.
	 * 
	 * @param textString    A string. This is the text to write to the document.
	 * @param parameters    A ParametersExPCL_LP value. This is the parameters to apply to the text 
     *                          printed by the string. If the string is printed at multiple sizes or 
     *                          with multiple font options, WriteText(string, TParametersExPCL) should 
     *                          be called multiple times.
	 * 
	 * @throws              IllegalArgumentException    A null value was passed as the textString 
     *                                                      parameter or the parameters parameter. 
	 */
  public void writeTextPartial(String textString, ParametersExPCL_LP parameters) {
	  if (textString == null)
	    {
	      throw new IllegalArgumentException("Parameter 'textString' was null.");
	    }
	    if (parameters == null)
	    {
	      throw new IllegalArgumentException("Parameter 'parameters' was null.");
	    }
	    // Without an EOL, consecutive partial writes can share one line, each with its own
	    // formatting.
	    byte[] cmd = parameterString(parameters, PrintingType.General);
	    addToDoc(m_Document, cmd);
	    addToDoc(m_Document, textString);
	    cmd = parameterEndString(parameters, PrintingType.General);  
	    addToDoc(m_Document, cmd);
  }
  
  /**
	 * Writes a barcode to the document using the specified information.
	 * 
	 * @param barcode    TBarcodeExPCL value. This is the type of bar code to print.
	 * @param textString    A string. This is the data for the bar code.
     * @param isASCIISet    A boolean value. Specifies the character set selection for the data of 
     *                          textString.
     * @param option        UInt8. This is a collective byte wherein every bit determines whether and
     *                          how the human readable text will be printed.
	*/
  public void writeBarCode(ParametersExPCL_LP.BarcodeExPCL_LP barcode, String textString, boolean isASCIISet, byte option) {
	  writeBarCode(barcode, textString, isASCIISet, option, new ParametersExPCL_LP());
  }
  
  /**
	 * Writes a barcode to the document using the specified information.
	 * 
	 * @param barcode    TBarcodeExPCL value. This is the type of bar code to print.
	 * @param textString    A string. This is the data for the bar code.
     * @param isASCIISet    A boolean value. Specifies the character set selection for the data of 
     *                          textString.
     * @param option        UInt8. This is a collective byte wherein every bit determines whether and
     *                          how the human readable text will be printed.
     * @param parameters    A ParametersExPCL_LP value. This is the parameters to apply to the text 
     *                          parameter string.
	*/
  public void writeBarCode(ParametersExPCL_LP.BarcodeExPCL_LP barcode, String textString, boolean isASCIISet, byte option, ParametersExPCL_LP parameters) {
	  if (textString == null)
	    {
	      throw new IllegalArgumentException("Parameter 'textString' was null.");
	    }
	    if (parameters == null)
	    {
	      throw new IllegalArgumentException("Parameter 'parameters' was null.");
	    }
	    // 'z' (122) starts the bar code command for non-ASCII data and 'Z' (90) for the ASCII set.
	    int barChar = 122;
	    if (isASCIISet) {
	      barChar = 90;
	    }
	    byte[] cmdString = parameterString(parameters, PrintingType.Barcode);
	    addToDoc(m_Document, cmdString);
	    addToDoc(m_Document, (byte)ESC);
	    // The bar code type is written as decimal digits. The data length is written as a single
	    // character, not as digits, and option follows as a raw character.
	    addToDoc(m_Document, String.format("%c%d%c%c", (byte)barChar, barcode.getValue(), textString.length(), option & 0xFF));
	    addToDoc(m_Document, textString);
	    addToDoc(m_Document, Document.EOL);
  }
  
public void writeBarCodeGS1DataBar(ParametersExPCL_LP.GS1DataBar barcode, String textString, boolean isASCIISet, byte textTilde, byte trailingBlankLength, byte separatorX, byte separatorY)
{
  writeBarCodeGS1DataBar(barcode, textString, isASCIISet, textTilde, trailingBlankLength, separatorX, separatorY, new ParametersExPCL_LP());
}

  /**
	 * Writes a barcode to the document using the specified information.
	 * 
	 * @param barcode                      TBarcodeExPCL value. This is the type of bar code to print.
	 * @param textString                 A string. This is the data for the bar code.
     * @param isASCIISet               A boolean value. Specifies the character set selection for 
     *                                       the data of textString.
     * @param textTilde                A byte value [1-18] . It gives the vertical height of the first 
     *                                        two rows or the last two rows of the text-tilde.
     * @param trailingBlankLength    A byte value [0-3]. It gives the width of the trailing blank, 
     *                                        in rows.	  
     * @param separatorX               A byte value [0-3]. It gives the width of the vertical lines
     *                                        of the separator pattern, in rows.
     * @param separatorY               A byte value [1-18]. It gives the height of the separator 
     *                                       pattern, in rows.
     * @param parameters               A ParametersExPCL_LP value. This is the parameters to apply 
     *                                       to the text parameter string.
	*/
  public void writeBarCodeGS1DataBar(ParametersExPCL_LP.GS1DataBar barcode, String textString, boolean isASCIISet, byte textTilde, byte trailingBlankLength, byte separatorX, byte separatorY, ParametersExPCL_LP parameters) {
	  if (textString == null) {
	      throw new IllegalArgumentException("Parameter 'textString' was null.");
	    }
	    if (parameters == null) {
	      throw new IllegalArgumentException("Parameter 'parameters' was null.");
	    }
	    if ((textTilde < 1) || (textTilde > 18)) {
	      throw new IllegalArgumentException(String.format("Parameter 'thickness' must be a character from 0x01 to 0x12. Value given was %x.", textTilde));
	    }
	    if (trailingBlankLength > 3) {
	      throw new IllegalArgumentException(String.format("Parameter 'xUndercut' must be a character from 0x00 to 0x03, a value given was %x.", trailingBlankLength));
	    }
	    if (separatorX > 3) {
	      throw new IllegalArgumentException(String.format("Parameter 'yUndercut' must be a character from 0x00 to 0x03,  a value given was %x.", separatorX));
	    }
	    if ((separatorY < 1) || (separatorY > 18)) {
	      throw new IllegalArgumentException(String.format("Parameter 'rowHeight' must be a character from 0x01 to 0x12, a value given was %x.", separatorY));
	    }
	    int barChar = 122;
	    if (isASCIISet) {
	      barChar = 90;
	    }
	    byte[] cmdString = parameterString(parameters, PrintingType.Barcode);
	    addToDoc(m_Document, cmdString);
	    addToDoc(m_Document, (byte)ESC);
	    // A literal '6' follows the command letter. The GS1 type, the data length and textTilde
	    // are then sent as single characters.
	    addToDoc(m_Document, String.format("%c6%c%c%c", (byte)barChar, barcode.getValue(), textString.length(), textTilde));
	    // The field order is fixed: trailing blank, separator X, separator Y, then the constant
	    // byte 22, and only then the data.
	    byte[] bres = { trailingBlankLength, separatorX };
	    addToDoc(m_Document, bres);
	    addToDoc(m_Document, separatorY);
	    addToDoc(m_Document, (byte)22);
	    addToDoc(m_Document, textString);
	    addToDoc(m_Document, Document.EOL);
  }
  
  /**
	 * Writes a barcode to the document using the specified information.
	 *
	 * @param textString    String This is the data for the bar code.
     * @param isASCIISet    boolean value. If true, ASCII data mode is used. If false, bytewise mode 
     *                           is used.
     * @param model         int value [1-2]. This value is the model number of the bar code.
     * @param correctLevel  byte value. The error correction level: 'L', 'M', 'Q' or 'H'.
     * @param mulitplier    int value [0-4]. This value is the pixel multiplier of the bar code.
	*/
  public void writeBarCodeQRCode(String textString, boolean isASCIISet, int model, byte correctLevel, int mulitplier) {
	  writeBarCodeQRCode(textString, isASCIISet, model, correctLevel, mulitplier, new ParametersExPCL_LP());
  }
  
  /**
	 * Writes a barcode to the document using the specified information.
	 * 
	 * @param textString    String This is the data for the bar code.
     * @param isASCIISet    boolean value. If true, ASCII data mode is used. If false, bytewise mode 
     *                           is used.
     * @param model         int value [1-2]. This value is the model number of the bar code.
     * @param correctLevel  byte value. The error correction level: 'L', 'M', 'Q' or 'H'.
     * @param multiplier    int value [0-4]. This value is the pixel multiplier of the bar code.
     * @param parameters    A TParametersExPCL value. This is the PrintingType.General parameters 
     *                        for the text to apply to the text parameter string.
	*/ 
  public void writeBarCodeQRCode(String textString, boolean isASCIISet, int model, byte correctLevel, int multiplier, ParametersExPCL_LP parameters) {
	  if (textString == null)
	    {
	      throw new IllegalArgumentException("Parameter 'textString' was null.");
	    }
	    if (parameters == null)
	    {
	      throw new IllegalArgumentException("Parameter 'parameters' was null.");
	    }
	    if ((model < 1) || (model > 2)) {
	      throw new IllegalArgumentException(String.format("Parameter 'model' must be an integer from 1 to 2, a value of %d was given.", model));
	    }
	    // These are the ASCII codes 72 'H', 81 'Q', 77 'M' and 76 'L'. The check is case
	    // sensitive, so lowercase letters are rejected.
	    if ((correctLevel != 72) && (correctLevel != 81) && (correctLevel != 77) && (correctLevel != 76)) {
	      throw new IllegalArgumentException(String.format("Parameter 'correctionLevel' must be a 'L', 'M', 'Q' or 'H' char, value given was %c.", correctLevel));
	    }
	    if ((multiplier < 0) || (multiplier > 4)) {
	      throw new IllegalArgumentException(String.format("Parameter 'pixelMultiplier' must be an integer from 0 to 4, value given was %d.", multiplier));
	    }
	    int barChar = 122;
	    if (isASCIISet) {
	      barChar = 90;
	    }
	    byte[] cmdString = parameterString(parameters, PrintingType.Barcode);
	    addToDoc(m_Document, cmdString);
	    addToDoc(m_Document, (byte)ESC);
	    // The model is sent as one decimal digit and the correction level as its letter, followed
	    // by a literal 'A'.
	    addToDoc(m_Document, String.format("%c7%d%cA", (byte)barChar, model, correctLevel));
	    // The data length goes out high byte first, the opposite order to the TF page length. For
	    // example, 300 characters are sent as 1, 44. The count is in UTF-16 chars of the string,
	    // and lengths above 65535 lose their upper bits.
	    byte[] bres = { (byte)(textString.length() / 256), (byte)(textString.length() % 256) };
	    addToDoc(m_Document, bres);
	    // The multiplier is sent as one ASCII digit from 0 to 4, placed after the two length
	    // bytes.
	    addToDoc(m_Document, String.format("%d", multiplier));
	    addToDoc(m_Document, textString);
	    addToDoc(m_Document, Document.EOL);
  }
  
  /**
	 * Writes a PDF417 barcode to the document using the specified information.
	 * 
	 * @param textString            String This is the data for the bar code.
     * @param redundencyLevel    integer value. This value is the redundency level, and can be a 
     *                                  number between 0 and 8.
	*/ 
  public void writeBarCodePDF417(String textString, int redundencyLevel) {
	  writeBarCodePDF417(textString, redundencyLevel, new ParametersExPCL_LP());
  }
  
  /**
	 * Writes a PDF417 barcode to the document using the specified information.
	 * 
	 * @param textString           String This is the data for the bar code.
     * @param redundencyLevel     integer value. This value is the redundency level, and can be a
     *                                  number between 0 and 8.
     * @param parameters             A TParametersExPCL value. This is the PrintingType.General 
     *                                   parameters for the text to apply to the text parameter string.
	*/  
  public void writeBarCodePDF417(String textString, int redundencyLevel, ParametersExPCL_LP parameters) {
	  if (textString == null)
	    {
	      throw new IllegalArgumentException("Parameter 'textString' was null.");
	    }
	    if ((redundencyLevel < 0) || (redundencyLevel > 8)) {
	      throw new IllegalArgumentException(String.format("Parameter 'redundancyLevel' must be an integer from 0 to 8, value given was %d.", redundencyLevel));
	    }
	    // Unlike the other bar code writers, parameters is not checked for null here; a null value
	    // throws from parameterString when it reads the font index.
	    byte[] cmdString = parameterString(parameters, PrintingType.Barcode);
	    addToDoc(m_Document, cmdString);
	    addToDoc(m_Document, (byte)ESC);
	    // PDF417 always uses the 'z' command letter, with the redundancy level as one digit. The
	    // fixed text "002" and the byte 6 come before the two length bytes.
	    addToDoc(m_Document, String.format("z91%d002%c", redundencyLevel, (byte)6));
	    byte[] bres = { (byte)(textString.length() / 256), (byte)(textString.length() % 256) };
	    addToDoc(m_Document, bres);
	    addToDoc(m_Document, textString);
	    addToDoc(m_Document, Document.EOL);
  }
  
  /**
	 * Convert an image file to a byte array and send to printer.
	 * 
	 * @param filePath         A String value. This is the file loaction of the image file.
     * @param maxWidthInDots    An int value. This specifies the maximum number of dots wide the 
     *                                image can be for printing.
	 */
  public void writeImage(String filePath, int maxWidthInDots) {
	  // BitmapFactory.decodeFile returns null when the file cannot be read or decoded; that case
	  // is reported as an IllegalArgumentException.
	  Bitmap bm = BitmapFactory.decodeFile(filePath);
	  if (bm == null) {
		  throw new IllegalArgumentException("Unable to load image file.");
	  }
	  writeImage(bm, maxWidthInDots);
  }
  
  /**
	 * Convert a Bitmap value to a byte array and send to printer.
	 * 
	 * @param imageData         A Bitmap value. This is the image to print.
     * @param maxWidthInDots    An int value. This specifies the maximum number of dots wide the 
     *                                image can be for printing.
	 */
  public void writeImage(Bitmap imageData, int maxWidthInDots) {
	    if (imageData == null)
	    {
	      throw new IllegalArgumentException("Parameter 'imageObject' was null.");
	    }
	    int height = imageData.getHeight();
	    int width = imageData.getWidth();
	    // Rounds the width up to a multiple of 32 dots, then converts it to bytes; `+` binds
	    // tighter than `&`, so this is (width + 31) & ~31. For example, 100 pixels becomes 128
	    // dots, which is 16 bytes per row, and 384 dots stays 384, which is 48 bytes.
	    int calcWidth = (width + 31 & 0xFFFFFFE0) / 8;
	    int printerWidth = (maxWidthInDots + 31 & 0xFFFFFFE0) / 8;
	    byte[] byteImage = new byte[calcWidth * height];
	    for (int y = 0; y < height; y++) {
	      for (int x = 0; x < width; x++)
	      {
	        // Bits are packed most significant first: x = 0 sets 0x80, x = 7 sets 0x01, and x = 8
	        // starts the next byte.
	        int bitPlane = 128 >> (x & 0x7);
	        // Rows are stored bottom-up, so source row 0 lands in the last stored row. The send
	        // loop below walks the stored rows from height - 1 down to 0, so the top of the image
	        // still goes out first.
	        int pos = (height - y - 1) * calcWidth + x / 8;
	        int pixel = imageData.getPixel(x, y);
	        int R = Color.red(pixel);
	        int G = Color.green(pixel);
	        int B = Color.blue(pixel);
	        double intensity = 255;
	        if (Color.alpha(pixel) >= 128) {
	          // This is the weighted luma sum, 0.299 R + 0.587 G + 0.114 B. Pure red gives about
	          // 76, which is below 185 and prints as a dot. Pixels with alpha under 128 never
	          // reach this line and count as white.
	          intensity = (R * 0.299D + G * 0.587D + B * 0.114D); 
	        }
	        else
	        {
	        	//transparent color, set intensity to white
	        	intensity = 255;
	        }
	        
	        // A set bit prints a dot. Bytes start at zero, so light pixels and the round-up
	        // padding at the right edge stay blank.
	        if (intensity < 185) {
	          byteImage[pos] = ((byte)(byteImage[pos] | bitPlane));
	        }
	      }
	    }
	    for (int y = height - 1; y >= 0; y--) {
	      // Every raster row carries its own four-byte header: ESC, 86 ('V'), 1, 0.
	      addToDoc(m_Document, (byte)ESC);
	      addToDoc(m_Document, (byte)86);
	      addToDoc(m_Document, (byte)1);
	      addToDoc(m_Document, (byte)0);
	      int rowWidth = 0;
	      // rowWidth is the larger of the image row width and the printer row width, both in bytes.
	      if (calcWidth > printerWidth) {
	    	  rowWidth = calcWidth;
	      } else {
	    	  rowWidth = printerWidth;
	      }
	      for (int x = 0; x < rowWidth; x++)
	      {
	        int pos = 0;
	        // Both branches index with a stride of calcWidth, because rowWidth equals calcWidth
	        // whenever the first branch is not taken.
	        if (calcWidth < rowWidth) {
	          pos = y * calcWidth + x;
	        } else {
	        	pos = y * rowWidth + x;
	        }
	        // Exactly printerWidth bytes follow each row header. An image wider than
	        // maxWidthInDots is cut at the right edge, and a narrower one is padded with zero
	        // bytes.
	        if (x < printerWidth) {
	          if (x < calcWidth) {
	            addToDoc(m_Document, byteImage[pos]);
	          } else {
	        	  addToDoc(m_Document, (byte)0);
	          }
	        }
	      }
	    }
  }
  
  /**
	 * Convert a PDF file to a byte array and send to printer.
	 * 
	 * @param pdfPath          A String value. This is the path to the PDF file.
     * @param maxWidthInDots    An int value. This specifies the width in dots each page is scaled to.
	 */
  public void writePDF(String pdfPath, int maxWidthInDots) throws Exception {
	  MuPDFCore mupdf = new MuPDFCore(pdfPath);
	  
	  int pages = mupdf.countPages();
	  float width = 0f;
	  float height = 0f;
	  int finalWidth = 0, finalHeight = 0;
	  
	  // A PDF with zero pages writes nothing.
	  for(int i = 0; i < pages; i++) {
		  width = mupdf.getPageSize(i).x;
		  height = mupdf.getPageSize(i).y;
		  // Each page is scaled to maxWidthInDots while keeping its aspect ratio. For example, a
		  // 612 by 792 page at 576 dots gives a factor of about 0.941 and a height of about 745.
		  float multiplier = maxWidthInDots/width;
		  
		  finalWidth = (int) (multiplier * width);
		  finalHeight = (int) (multiplier * height);
		  
		  Bitmap bitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888);		  
		  mupdf.drawPage(bitmap, i, finalWidth, finalHeight, 0, 0, finalWidth, finalHeight, mupdf.new Cookie());
		  // Each page is emitted as its own raster image, one after another, with no form feed
		  // between them.
		  writeImage(bitmap,maxWidthInDots);
	  }
	
  }
  
  /**
	 * Advances to the top of the next page. A FormFeed is sent.
	 */
  public void advanceToNextPage() {
	  // Byte 12 is the ASCII form feed.
	  addToDoc(m_Document, (byte)12);
  }
  
  /**
	 * Advances to the next queue mark from current position.
	 */
  public void advanceToQueueMark(byte markNumber) {
	  addToDoc(m_Document, String.valueOf(ESC) + "QF");
	  // The mark number is sent as a raw byte, not as digits.
	  addToDoc(m_Document, markNumber);
  }
  
  /**
	 * Returns the parameter string for the given parameters that can be used for general text 
     * writing operations.
	 * 
	 * @param parameters    TParametersExPCL_LP value. The parameters to apply to the text
	 * @param					       printType    PrintngType value.
	 */
  private byte[] parameterString(ParametersExPCL_LP parameters, Document.PrintingType printType)  {
	  ByteArrayOutputStream b = new ByteArrayOutputStream( );
	    if (printType == Document.PrintingType.General)
	    {
	      // A font index of 0 in the parameters falls back to the document's default font. The
	      // index is sent as decimal digits ended by a carriage return.
	      if (parameters.getFontIndex() == 0) {
	    	  addToDoc(b, (byte)ESC);
	    	  addToDoc(b, String.format("K%d\r", getDefaultFontIndex()));
	      }
	      else {
	    	  addToDoc(b, (byte)ESC);
	    	  addToDoc(b, String.format("K%d\r", parameters.getFontIndex()));
	      }
	      if (parameters.getIsInverse()) {
	    	  addToDoc(b, (byte)ESC);
	    	  addToDoc(b, "UR");
	      }
	      if ((parameters.getHorizontalMultiplier() == 2) || (parameters.getVerticalMultiplier() == 2))
	      {
	        byte[] multiplierBytes = new byte[2];
	        if (parameters.getHorizontalMultiplier() == 2) {
	          multiplierBytes[0] = 0x0E;
	        } else { 
	          multiplierBytes[0] = 0x0F;
	        }
	        if (parameters.getVerticalMultiplier() == 2) {
	          multiplierBytes[1] = 0x1C;
	        } else {
	          multiplierBytes[1] = 0x1D;	
	        }
	        addToDoc(b, multiplierBytes);
	      }
	      if (parameters.getIsUnderline()) {
	    	  addToDoc(b, (byte)ESC);
	    	  addToDoc(b, "UU");
	      }
	      if (parameters.getIsBold()) {
	    	  addToDoc(b, (byte)ESC);
	    	  addToDoc(b, "U1");
	      }
	      if (parameters.getIsUnderline()) {
	    	  addToDoc(b, (byte)ESC);
	    	  addToDoc(b, "P-");
	      }
	      if (parameters.getIsRightToLeftTextDirection()) {
	    	  addToDoc(b, (byte)ESC);
	    	  addToDoc(b, "FR");
	      }
	      if (parameters.getIsPCLineDrawCharSet()) {
	    	  addToDoc(b, (byte)ESC);
	    	  addToDoc(b, "F2");
	      }
	    }
	    // Bar codes receive only the font command, never the text styling commands.
	    if (printType == Document.PrintingType.Barcode) {
	      if (parameters.getFontIndex() == 0) {
	    	  addToDoc(b, (byte)ESC);
	    	  addToDoc(b, String.format("K%d\r", getDefaultFontIndex()));
	      } else  {
	    	  addToDoc(b, (byte)ESC);
	    	  addToDoc(b, String.format("K%d\r", parameters.getFontIndex()));
	      }
	    }
	    if (parameters.getAutoPowerDownTimer() < 100) {
	    	addToDoc(b, (byte)ESC);
	    	// The same encoding as setAutoPowerDownTimer, taken from the parameters. It is emitted
	    	// only for values below 100, so for example 45 becomes "M450\r".
	    	addToDoc(b, String.format("M%02d0\r", parameters.getAutoPowerDownTimer()));
	    }
	    return b.toByteArray();
  }
  
  /**
	 * Returns the parameter string that ends the formatting set by the given parameters.
	 * 
	 * @param parameters    TParametersExPCL_LP value. The parameters to apply to the text
	 * @param					   printType    PrintngType value.
	 */
  private byte[] parameterEndString(ParametersExPCL_LP parameters, Document.PrintingType printType) {
	  ByteArrayOutputStream b = new ByteArrayOutputStream( );
	  
		// Each reset mirrors a setting made in parameterString and is emitted under the same
		// condition, in the same order.
		if (parameters.getIsInverse()) {
			addToDoc(b, (byte)ESC);
			addToDoc(b, "Un");
		}
		// The same two bytes, 15 and 29, are sent whenever either multiplier is 2, matching the
		// test in parameterString.
		if ((parameters.getHorizontalMultiplier() == 2) || (parameters.getVerticalMultiplier() == 2)) {
			byte[] multiplierBytes = { 15, 29 };

			addToDoc(b, multiplierBytes);
		}
		if (parameters.getIsUnderline()) {
			addToDoc(b, (byte)ESC);
		    addToDoc(b, "Uu");
		}
		if (parameters.getIsBold()) {
			addToDoc(b, (byte)ESC);
		    addToDoc(b, "U0");
		}
		if (parameters.getIsUnderline()) {
			addToDoc(b, (byte)ESC);
		    addToDoc(b, "P+");
		}

		if (parameters.getIsRightToLeftTextDirection()) {
			addToDoc(b, (byte)ESC);
		    addToDoc(b, "FL");
		}
		if (parameters.getIsPCLineDrawCharSet()) {
			addToDoc(b, (byte)ESC);
		    addToDoc(b, "F1");
		}
	
		
		return b.toByteArray();
  }
  
  /**
	 * Returns the compiled printer data needed to successfully print the document.
	 * 
	 * @return A byte array value. All the data stored in the document.
	 */
  @Override
  public byte[] getDocumentData() {
	  ByteArrayOutputStream b = new ByteArrayOutputStream( );
	  
      // ESC "EN" is always the first command, ahead of every other header setting and the whole
      // body.
      addToDoc(b, (byte)ESC);
      addToDoc(b,"EN");
	
      // A page length of 0 drops the whole block, including the default font command, so the
      // header then selects no font.
      if (getPageLength() != 0) {
    	  addToDoc(b, (byte)ESC);
    	  addToDoc(b, String.format("K%d\r", getDefaultFontIndex()));
    	  addToDoc(b, (byte)ESC);
    	  addToDoc(b, "TF");
    	  // The page length goes out low byte first. The default 2030 is sent as 238, 7 (7 * 256 +
    	  // 238 = 2030).
    	  byte[] res = { (byte)(getPageLength() % 256), (byte)(getPageLength() / 256) };
    	  addToDoc(b, res);
      }
      
      // ESC 'a' (97) with the raw spacing byte; a spacing of 0 sends nothing.
      if (getLineSpacing() != 0) {
    	  byte[] res = {(byte)ESC,(byte)97,getLineSpacing()};
    	  addToDoc(b, res);
      }
      if (getCharacterRemap() != CharacterSetExPCL.International) {
    	  // ESC 'F' (70) with the enum value; International (1) is treated as the default and not
    	  // sent.
    	  byte[] res = {(byte)ESC,(byte)70,(byte)getCharacterRemap().getValue()};
    	  addToDoc(b, res);
      }
      
      if (getPrintContrastLevel() != 2) {
    	  addToDoc(b, (byte)ESC);
    	  addToDoc(b, String.format("P%d", getPrintContrastLevel()));
      }
      if (getVerticalTabHeight() != -53) {
    	  byte[] res = {(byte)ESC,(byte)84,(byte)86,getVerticalTabHeight()};
    	  addToDoc(b, res);
      }
      if (getHorizontalTabWidth() != 100) {
    	  byte[] res = {(byte)ESC,(byte)84,(byte)72,getHorizontalTabWidth()};
    	  addToDoc(b, res);
      }
      
      if (getSensorSensitivity() != -1) {
    	byte[] res = {(byte)ESC,(byte)81,(byte)81,getSensorSensitivity()};
    	addToDoc(b, res);
      }
      // The test is against 0, so the constructor default of -66 is always emitted here.
      if (getPaperPresenter() != 0) {
    	byte[] res = {(byte)ESC,(byte)81,(byte)68,(byte)43,getPaperPresenter()};
    	addToDoc(b, res);
      }
      // The default timer of 0 passes this test, so every document header carries ESC "M000\r"
      // unless the timer is 100 or more.
      if (getAutoPowerDownTimer() < 100) {
    	  addToDoc(b, (byte)ESC);
    	  addToDoc(b, String.format("M%02d0\r", getAutoPowerDownTimer()));
      }
      
      
      // The body goes after the header, so any command a setter appended to the body runs after
      // the header settings.
      addToDoc(b, m_Document.toByteArray());
      
      return b.toByteArray();
  }

  /**
	 * Sets the print contrast level for the D-4208 and LP printers. For the DP601, M-4206, and M-4210 printers, this property is ignored. For the D-2000 printer, the Printer.PrintContrastLevel property should be used.
	 * 
	 * @param value        The desired print contrast value for the document.
     * @param minValue  An integer.
     * @param maxValue  An integer.
	 * 
	 * @throws              IllegalArgumentException    The contrast level value was invalid.
	 */
  private void setPrintContrastLevel(int value, int minValue, int maxValue) 
  {
    // Both bounds are inclusive.
    if ((value < minValue) || (value > maxValue)) {
      throw new IllegalArgumentException(String.format("Parameter 'value' must be in the range of %d to %d, a value of %d was given.", minValue, maxValue, value));
    }
    this.m_PrintContrastLevel = value;
    addToDoc(m_Document, (byte)ESC);
    addToDoc(m_Document, String.format("P%d", value));
  }

  /**
	 * Sets the auto power down timer value for the document. This property applies to the D-2000 and D-4208 devices. For other printers, see the similar property in their appropriate printer class.
	 * 
	 * @param value        The desired auto power down timer value in seconds. A value of 0 specifics no auto power down timer.
     * @param minValue  The minimum auto power down timer value.
     * @param maxValue  The maximum auto power down timer value.
	 * 
	 * @throws              IllegalArgumentException    The auto power down value was invalid.
	 */
  private void setAutoPowerDownTimer(int value, int minValue, int maxValue) 
  {
    if ((value < minValue) || (value > maxValue)) {
      throw new IllegalArgumentException(String.format("Parameter 'value' must be in the range of %d to %d, a value of %d was given.", minValue, maxValue, value));
    }
    this.m_AutoPowerDownTimer = value;
    addToDoc(m_Document, (byte)ESC);
    // %02d pads to two digits and a literal '0' follows. For example, 7 becomes "M070\r" and 300
    // becomes "M3000\r".
    addToDoc(m_Document, String.format("M%02d0\r", value));
  }

  /**
	 * Specifies a set of character type bases that determine the printable glyphs sent to the printer with the EXPL and FQ commands.
	 */
  public static enum CharacterSetExPCL {
	  /**
	   * These values are the bytes sent after ESC F in the header.
	   */
	  International(1), PCLineDraw(2);
    
	  private int value;
	  private CharacterSetExPCL(int value) {
		  this.value = value;
	  }
	  
	  public int getValue() {
		  return value;
	  }
  }
}
