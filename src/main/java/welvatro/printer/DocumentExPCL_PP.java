package welvatro.printer;

import java.io.ByteArrayOutputStream;

public class DocumentExPCL_PP extends Document  {

    private int m_DefaultFont = 3;
    private int m_PageWidth;
    private int m_PageHeight;
    private PaperWidth m_PaperWidth;
    private int m_LeftMargin;
    private int m_TopMargin;

    /**
     * Paper sizes supported by the ExPCL_PP language.
     */
    public enum PaperWidth {
        PaperWidth_384(384),

        PaperWidth_576(576),

        PaperWidth_834(832);

        private int value;
        PaperWidth(int value){ this.value = value;}
        public int getValue() { return value; }
    }

    /**
     * Constructor - Create a new ExPCL_PP Document.
     *
     * @param width The paper width to start with. This
     *              determines the default page width in
     *              dots.
     */
    public DocumentExPCL_PP(PaperWidth width) throws IllegalArgumentException {
        super();

        // The page width starts at the paper width value, the height at 4000 dots, and both
        // margins at 0. A null width fails on getValue().
        m_DefaultFont = 3;
        m_PaperWidth = width;
        m_PageWidth = width.getValue(); 
        m_PageHeight = 4000;
        m_LeftMargin = 0;
        m_TopMargin = 0;
    }

    /**
     * Get the default font index.
     *
     * @return The font index.
     */
    public int getDefaultFontIndex() {
        return m_DefaultFont;
    }

    /**
     * Set the default font index.
     * <p>
     * The default value is 3.
     * <p>
     * The default font index is used when the font index
     * given in the text parameters is not from 0 to 99.
     *
     * @param fontIndex The font index.
     */
    public void setDefaultFontIndex(int fontIndex) {
        m_DefaultFont = fontIndex;
    }

    /**
     * The paper width.
     *
     * @return The paper width.
     */
    public PaperWidth getPaperWidth() {
        return m_PaperWidth;
    }

    /**
     * Set the paper width to use.
     * <p>
     * The paper width is the upper bound for the page
     * width and the margins.
     *
     * @param paperWidth The paper width.
     */
    public void setPaperWidth(PaperWidth paperWidth) {
        // The current page width and margins are not changed here. Only later setter calls are
        // bounded by the new paper width.
        m_PaperWidth = paperWidth;
    }

    /**
     * Get the page width.
     *
     * @return The page width in number of dots.
     */
    public int getPageWidth() {
        return m_PageWidth;
    }

    /**
     * Set the page width.
     *
     * @param width The page width in number of dots.
     *              The range of values is from 0 to the
     *              paper width.
     * @throws IllegalArgumentException if the given width is invalid.
     */
    public void setPageWidth(int width) {
        setPageWidth(width, 0, m_PaperWidth.getValue());
    }

    /**
     * Get the page height.
     *
     * @return The page height in number of dots.
     */
    public int getPageHeight() {
        return m_PageHeight;
    }

    /**
     * Set the page height.
     *
     * @param height The page height in number of dots.
     *               The range of values is from 0 to 4000.
     * @throws IllegalArgumentException if the given height is invalid.
     */
    public void setPageHeight(int height) {
        // The height is bounded by a fixed 4000 dots rather than by the paper.
        setPageHeight(height, 0, 4000);
    }

    /**
     * The page left margin.
     *
     * @return The left margin in number of columns.
     */
    public int getLeftMargin() {
        return m_LeftMargin;
    }

    /**
     * Set the page left margin.
     *
     * @param margin The left margin in number of columns.
     * @throws IllegalArgumentException if the given value is invalid.
     */
    public void setLeftMargin(int margin) {
        // Bounded by the current paper width value.
        setLeftMargin(margin, 0, m_PaperWidth.getValue());
    }

    /**
     * Get the page top margin.
     *
     * @return The top margin in number of rows.
     */
    public int getTopMargin() {
        return m_TopMargin;
    }

    /**
     * Set the page top margin.
     *
     * @param margin The top margin in number of rows.
     * @throws IllegalArgumentException if the given value is invalid.
     */
    public void setTopMargin(int margin) {
        // This is also bounded by the paper width value rather than by the page height.
        setTopMargin(margin, 0, m_PaperWidth.getValue());
    }

    /**
     * Set the page dimensions.
     *
     * @param width The width of the page in number of dots.
     * @param height The height of the page in number of dots.
     * @throws IllegalArgumentException if the given value is invalid.
     */
    public void setPageSize(int width, int height) {
        // The width is stored before the height is checked, so an invalid height still leaves the
        // new width in place.
        setPageWidth(width, 0, m_PaperWidth.getValue());
        setPageHeight(height, 0, 4000);
    }

    /**
     * Set the starting column and row of the page to use in the
     * case not starting at the beginning of the page.
     *
     * @param leftMargin The starting column on the page.
     * @param topMargin The starting row on the page.
     * @throws IllegalArgumentException if the given value is invalid.
     */
    public void setMargins(int leftMargin, int topMargin) {
        // If the top margin is rejected, the left margin has already been updated.
        setLeftMargin(leftMargin, 0, m_PaperWidth.getValue());
        setTopMargin(topMargin, 0, m_PaperWidth.getValue());
    }
    
    /**
     * Draw text at the given x and y position. The {@code inverse} flag is
     * negated before it is stored in the text parameters.
     */
    public void drawText(int x, int y, boolean inverse, ParametersExPCL_PP.RotationAngle rotationAngle, String str) {
        ParametersExPCL_PP p = new ParametersExPCL_PP();
        // Negating here means the caller's true ends up stored as false. That false is then
        // written as invert field 1.
        p.setIsInverse(!inverse); //the flag is stored negated
        p.setRotation(rotationAngle);
        
        // x becomes the column and y the row, matching the row-first order of writeText.
        writeText(str, y, x, p);
    }
    
    /**
     * Write text to the page.
     *
     * @param textString The text to write to the page.
     * @param row The starting row for the top of the text.
     * @param col The starting column for the left of the text.
     */
    public void writeText(String textString, int row, int col) {
        ParametersExPCL_PP parameters = new ParametersExPCL_PP();
        writeText(textString, row, col, parameters);
    }

    /**
     * Write text to the page.
     *
     * @param textString The text to write to the page.
     * @param row The text start row in number of dots.
     * @param col The text start column in number of dots.
     * @param parameters The collection of parameters that describe
     *                   the appearance of the text.
     */
    public void writeText(String textString, int row, int col, ParametersExPCL_PP parameters) {
        // Position, text and parameters are all checked before anything is appended, so a rejected
        // call leaves the document unchanged.
        validatePosition(row, col);
        if (textString == null) {
            throw new IllegalArgumentException("Parameter 'textString' was null.");
        }
        if (parameters == null) {
            throw new IllegalArgumentException("Parameter 'parameters' was null.");
        }
        //DrawText(X,Y,<paramsstring>,"string");
        addToDoc(m_Document, String.format("DrawText(%d,%d,",col,row));
        byte[] paramsbuf = parameterString(parameters, PrintingType.General);
        addToDoc(m_Document, paramsbuf);
        addToDoc(m_Document, textString);
        addToDoc(m_Document, "\");");
        addToDoc(m_Document, EOL);
    }
    
    public void drawRectangle(int x1, int y1, int x2, int y2, boolean black, int thickness) {
        ParametersExPCL_PP parameters = new ParametersExPCL_PP();
        // The flag is negated in the same way as in drawText, so black true is stored as not
        // inverse.
        parameters.setIsInverse(!black); //the flag is stored negated
        parameters.setLineThickness(thickness);
        
        // Each x/y pair is passed as (row, col), so y1 and y2 become rows.
        writeRectangle(y1, x1, y2, x2, parameters);
    }
    
    /**
     * Write a rectangle to the page.
     *
     * @param row1 The topper row.
     * @param col1 The leftmost column.
     * @param row2 The bottom row.
     * @param col2 The rightmost column
     */
    public void writeRectangle(int row1, int col1, int row2, int col2) {
        ParametersExPCL_PP parameters = new ParametersExPCL_PP();
        writeRectangle(row1, col1, row2, col2, parameters);
    }

    /**
     * Write a rectangle to the page.
     *
     * @param row1 The topper row.
     * @param col1 The leftmost column.
     * @param row2 The bottom row.
     * @param col2 The rightmost column
     * @param parameters The parameters that define the
     *                   appearance of the rectangle.
     */
    public void writeRectangle(int row1, int col1, int row2, int col2, ParametersExPCL_PP parameters) {
        validatePosition(row1, col1);
        validatePosition(row2, col2);
        if (parameters == null) {
            throw new IllegalArgumentException("Parameter 'parameters' was null.");
        }
        //DrawRectangle(x1,y1,x2,y2,<paramsstring>);
        addToDoc(m_Document, String.format("DrawRectangle(%d,%d,%d,%d,", col1, row1, col2, row2));
        byte[] paramsbuf = parameterString(parameters, PrintingType.Line);
        addToDoc(m_Document, paramsbuf);
        addToDoc(m_Document, ");");
        addToDoc(m_Document, EOL);
    }

    /**
     * Write a horizontal line to the page.
     *
     * @param row The top row of the line.
     * @param col The left column of the line.
     * @param length The left to right length of the line.
     * @param thickness The thickness.
     */
    public void writeHorizontalLine(int row, int col, int length, int thickness) {
        ParametersExPCL_PP parameters = new ParametersExPCL_PP();
        parameters.setLineThickness(thickness);

        int row1 = row;
        int col1 = col;
        int row2 = row;
        // The end column is col + length. For example, col 100 with length 50 gives col2 150, and
        // writeRectangle rejects it if it passes the page width.
        int col2 = col + length;

        writeRectangle(row1, col1, row2, col2, parameters);
    }

    /**
     * Write a horizontal line to the page.
     *
     * @param row The top row of the line.
     * @param col The left column of the line.
     * @param length The left to right length of the line.
     * @param thickness The thickness.
     * @param parameters The parameters that define the
     *                   appearance of the line.
     */
    public void writeHorizontalLine(int row, int col, int length, int thickness,
                                    ParametersExPCL_PP parameters) {
        // This changes the caller's parameters object. Passing null parameters fails here, before
        // writeRectangle's null check is reached.
        parameters.setLineThickness(thickness);

        int row1 = row;
        int col1 = col;
        int row2 = row;
        int col2 = col + length;

        writeRectangle(row1, col1, row2, col2, parameters);
    }

    /**
     * Write a vertical line to the page.
     *
     * @param row The top row of the line.
     * @param col The left column of the line.
     * @param length The top to bottom length of the line.
     * @param thickness The thickness.
     */
    public void writeVerticalLine(int row, int col, int length, int thickness) {
        ParametersExPCL_PP parameters = new ParametersExPCL_PP();
        parameters.setLineThickness(thickness);

        int row1 = row;
        int col1 = col;
        // The end row is row + length. For example, row 200 with length 300 gives row2 500, which
        // must not exceed the page height.
        int row2 = row + length;
        int col2 = col;

        writeRectangle(row1, col1, row2, col2, parameters);
    }

    /**
     * Write a vertical line to the page.
     *
     * @param row The top row of the line.
     * @param col The left column of the line.
     * @param length The top to bottom length of the line.
     * @param thickness The thickness.
     * @param parameters The parameters that define the
     *                   appearance of the line.
     */
    public void writeVerticalLine(int row, int col, int length, int thickness,
                                  ParametersExPCL_PP parameters) {
        // As in the horizontal overload, this changes the caller's parameters and fails on null
        // before the null check runs.
        parameters.setLineThickness(thickness);

        int row1 = row;
        int col1 = col;
        int row2 = row + length;
        int col2 = col;

        writeRectangle(row1, col1, row2, col2, parameters);
    }
    
    /**
     * Draw a barcode at the given x and y position using the
     * font index of fresh parameters.
     */
    public void drawBarCode(int x1, int y1, ParametersExPCL_PP.RotationAngle rotationAngle, boolean showText,
                            ParametersExPCL_PP.BarcodeExPCL_PP barcodeType, byte barHeight, String textString) {
        ParametersExPCL_PP p = new ParametersExPCL_PP();
        p.setRotation(rotationAngle);
        p.setIsAnnotate(showText);
        p.setBarCodeHeight(barHeight);
        
        // The font index comes from freshly built parameters. If it lies outside 0..99, the
        // document default is written instead.
        writeBarCode(barcodeType, p.getFontIndex(), textString, y1, x1, p);
    }
    
    /**
     * Write a barcode to the page.
     *
     * @param barcodeType The type of barcode.
     * @param fontIndex The font index to use to display the text under the barcode.
     * @param barcodeString The barcode string data.
     * @param row The start row of the top of the barcode.
     * @param col The start column of the left of the barcode.
     */
    public void writeBarCode(ParametersExPCL_PP.BarcodeExPCL_PP barcodeType, int fontIndex, String barcodeString, int row, int col) {
        ParametersExPCL_PP parameters = new ParametersExPCL_PP();
        parameters.setBarCodeType(barcodeType);
        parameters.setFontIndex(fontIndex);

        writeBarCode(barcodeType, fontIndex, barcodeString, row, col, parameters);
    }
    
    /**
     * Write a barcode to the page.
     *
     * @param barcodeType The type of barcode.
     * @param fontIndex The font index to use to display the text under the barcode.
     * @param barcodeString The barcode string data.
     * @param row The start row of the top of the barcode.
     * @param col The start column of the left of the barcode.
     * @param parameters The parameters that determine the appearance of the barcode.
     */
    public void writeBarCode(ParametersExPCL_PP.BarcodeExPCL_PP barcodeType, int fontIndex, String barcodeString, int row, int col, ParametersExPCL_PP parameters) {
        validatePosition(row, col);
        if (barcodeString == null) {
            throw new IllegalArgumentException("Parameter 'textString' was null.");
        }
        if (parameters == null) {
            throw new IllegalArgumentException("Parameter 'parameters' was null.");
        }
        // The explicit barcode type and font index override whatever the caller's parameters held,
        // and they remain set on that object afterwards.
        parameters.setBarCodeType(barcodeType);
        parameters.setFontIndex(fontIndex);
        //DrawBarcode(X,Y,<paramsstring>,"datastring")
        addToDoc(m_Document, String.format("DrawBarcode(%d,%d,", col, row));
        byte[] paramsbuf = parameterString(parameters, PrintingType.Barcode);
        addToDoc(m_Document, paramsbuf);
        addToDoc(m_Document, barcodeString);
        addToDoc(m_Document, "\");");
        addToDoc(m_Document, EOL);
    }

    /**
     * Builds the argument list that follows the coordinates. The layout depends on the command
     * type. General (text) gives invert, rotation, then a quoted font tag string. Line gives
     * invert and thickness with no trailing comma, so the caller appends ");" directly. Barcode
     * gives rotation, annotate, barcode type, bar height, then the same quoted tag string. For
     * text and barcodes the opening quote is written here, and the caller closes it after the data
     * with "\");".
     */
    private byte[] parameterString(ParametersExPCL_PP parameters, PrintingType printingType) {

        ByteArrayOutputStream paramsbuffer = new ByteArrayOutputStream();

        //Invert,Rotate,
        if (printingType == PrintingType.General) {
            // The invert field is written as 0 when getIsInverse() is true and 1 otherwise.
            // drawText and drawRectangle already store their flag negated before it reaches this
            // point.
            if (parameters.getIsInverse()) {
                addToDoc(paramsbuffer, "0,");
            } else {
               addToDoc(paramsbuffer, "1,");
            }
            // Rotation maps 0, 90, 180 and 270 degrees to 0, 1, 2 and 3, each followed by a comma.
            if (parameters.getRotate() == ParametersExPCL_PP.RotationAngle.RotationAngle_0) {
               addToDoc(paramsbuffer, "0,");
            } else if (parameters.getRotate() == ParametersExPCL_PP.RotationAngle.RotationAngle_90) {
               addToDoc(paramsbuffer, "1,");
            } else if (parameters.getRotate() == ParametersExPCL_PP.RotationAngle.RotationAngle_180) {
               addToDoc(paramsbuffer, "2,");
            } else if (parameters.getRotate() == ParametersExPCL_PP.RotationAngle.RotationAngle_270) {
               addToDoc(paramsbuffer, "3,");
            }
        }

        //Invert,Linethickness
        if (printingType == PrintingType.Line) {
            if (parameters.getIsInverse()) {
               addToDoc(paramsbuffer, "0,");
            } else {
              addToDoc(paramsbuffer, "1,");
            }
            // No trailing comma here, because thickness is the last Line argument.
            addToDoc(paramsbuffer, String.format("%d", parameters.getLineThickness()));
        }

        //Rotate,Annotate,BarcodeType,BarHeight
        if (printingType == PrintingType.Barcode) {
            if (parameters.getRotate() == ParametersExPCL_PP.RotationAngle.RotationAngle_0) {
               addToDoc(paramsbuffer, "0,");
            } else if (parameters.getRotate() == ParametersExPCL_PP.RotationAngle.RotationAngle_90) {
               addToDoc(paramsbuffer, "1,");
            } else if (parameters.getRotate() == ParametersExPCL_PP.RotationAngle.RotationAngle_180) {
               addToDoc(paramsbuffer, "2,");
            } else if (parameters.getRotate() == ParametersExPCL_PP.RotationAngle.RotationAngle_270) {
               addToDoc(paramsbuffer, "3,");
            }
            // Annotate uses the opposite polarity to invert: true is written as 1.
            if (parameters.getIsAnnotate()) {
               addToDoc(paramsbuffer, "1,");
            } else {
                addToDoc(paramsbuffer, "0,");
            }
            // Barcode types map Code39, Code128, Interleaved2of5, UPC and Codabar to 1 through 5.
            if (parameters.getBarCodeType() == ParametersExPCL_PP.BarcodeExPCL_PP.Code39) {
               addToDoc(paramsbuffer, "1,");
            } else if (parameters.getBarCodeType() == ParametersExPCL_PP.BarcodeExPCL_PP.Code128) {
               addToDoc(paramsbuffer, "2,");
            } else if (parameters.getBarCodeType() == ParametersExPCL_PP.BarcodeExPCL_PP.Interleaved2of5) {
               addToDoc(paramsbuffer, "3,");
            } else if (parameters.getBarCodeType() == ParametersExPCL_PP.BarcodeExPCL_PP.UPC) {
               addToDoc(paramsbuffer, "4,");
            } else if (parameters.getBarCodeType() == ParametersExPCL_PP.BarcodeExPCL_PP.Codabar) {
               addToDoc(paramsbuffer, "5,");
            }

            addToDoc(paramsbuffer, String.format("%d,", parameters.getBarCodeHeight()));
        }

        //"<f=0><b><u><w=1><h=1>
        if (printingType == PrintingType.General || printingType == PrintingType.Barcode) {
            //Font index
            addToDoc(paramsbuffer, (byte)0x22);
            // An index outside 0..99 falls back to the document default font. For example, a font
            // index of 100 with the default left at 3 is written as <f=3>.
            if (parameters.getFontIndex() < 0 || parameters.getFontIndex() > 99) {
                addToDoc(paramsbuffer, String.format("<f=%d>", getDefaultFontIndex()));
            } else {
                addToDoc(paramsbuffer, String.format("<f=%d>", parameters.getFontIndex()));
            }
            //Bold
            if (parameters.getIsBold()) {
                // The off state is written explicitly as </b> (and </u> below), so every command
                // states its own bold and underline setting.
                addToDoc(paramsbuffer, "<b>");
            } else {
                addToDoc(paramsbuffer, "</b>");
            }
            //Underline
            if (parameters.getIsUnderline()) {
                addToDoc(paramsbuffer, "<u>");
            } else {
                addToDoc(paramsbuffer, "</u>");
            }
            //Width, Horizontal Multiplier
            addToDoc(paramsbuffer, String.format("<w=%d>", parameters.getHorizontalMultiplier()));
            //Height, Vertical Multiplier
            addToDoc(paramsbuffer, String.format("<h=%d>", parameters.getVerticalMultiplier()));
        }

        return paramsbuffer.toByteArray();
    }  //parameterString()

    /**
     * Get the ExPCL_PP document language data.
     *
     * @return Return the page as a collection of ExPCL_PP
     *         document language data.
     */
    @Override
    public byte[] getDocumentData() {
        // Assembles a complete job from the current state each time it is called. The ESC "P$" ESC
        // "PP" header comes first, then BeginPage, SetMargin, an optional SetPageSize, the drawing
        // commands in the order they were added, EndPage, and finally ESC "P#" and EOT.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        addToDoc(buffer, (byte) ESC);
        addToDoc(buffer, "P$");
        addToDoc(buffer, (byte) ESC);
        addToDoc(buffer, "PP");
        addToDoc(buffer, EOL);

        addToDoc(buffer, "BeginPage;");
        addToDoc(buffer, EOL);
        addToDoc(buffer, String.format("SetMargin(%d,%d);", m_LeftMargin, m_TopMargin));
        addToDoc(buffer, EOL);
        // SetPageSize is omitted only when both width and height are 0. If just one of them is 0,
        // the command is still sent.
        if (!(m_PageWidth == 0 && m_PageHeight == 0)) {
            addToDoc(buffer, String.format("SetPageSize(%d,%d);", m_PageWidth, m_PageHeight));
            addToDoc(buffer, EOL);
        }

        addToDoc(buffer, m_Document.toByteArray());

        addToDoc(buffer, "EndPage;");
        addToDoc(buffer, EOL);

        addToDoc(buffer, (byte) ESC);
        addToDoc(buffer, "P#");
        addToDoc(buffer, (byte) EOT);

        return buffer.toByteArray();
    }

    /**
     * Both ranges are inclusive, and they are checked against the page size in force at the time
     * of the call. Commands already added are not checked again if the page size changes later.
     */
    private void validatePosition(int row, int col) throws IllegalArgumentException {
        if (row < 0 || row > m_PageHeight) {
            throw new IllegalArgumentException(String.format("Parameter 'row' must be an integer from 0 to %d, a value of %d was given.",
                    m_PageHeight, row));
        }
        if (col < 0 || col > m_PageWidth) {
            throw new IllegalArgumentException(String.format("Parameter 'col' must be an integer from 0 to %d, a value of %d was given.",
                    m_PageWidth, col));
        }
    }

    /**
     * Shared range check used by the public setters. The value is stored only when it lies within
     * the inclusive range.
     */
    private void setPageWidth(int value, int minPageWidth,
                                           int maxPageWidth) {
        if (value < minPageWidth || value > maxPageWidth) {
            throw new IllegalArgumentException(
                    String.format("Parameter 'value' must be in the range of %d to %d, a value of %d was given.",
                            minPageWidth, maxPageWidth, value));
        }
        m_PageWidth = value;
    }

    private void setPageHeight(int value, int minPageHeight,
                                       int maxPageHeight) {
        if (value < minPageHeight || value > maxPageHeight) {
            throw new IllegalArgumentException(
                    String.format("Parameter 'value' must be in the range of %d to %d, a value of %d was given.",
                            minPageHeight, maxPageHeight, value));
        }
        m_PageHeight = value;
    }

    void setLeftMargin(int value, int minPageWidth,
                                  int maxPageWidth) {
        if (value < minPageWidth || value > maxPageWidth) {
            throw new IllegalArgumentException(
                    String.format("Parameter 'value' must be in the range of %d to %d, a value of %d was given.",
                            minPageWidth, maxPageWidth, value));
        }
        m_LeftMargin = value;
    }

    void setTopMargin(int value, int minPageHeight,
                                  int maxPageHeight) {
        if (value < minPageHeight || value > maxPageHeight) {
            throw new IllegalArgumentException(
                    String.format("Parameter 'value' must be in the range of %d to %d, a value of %d was given.",
                            minPageHeight, maxPageHeight, value));
        }
        m_TopMargin = value;
    }

}  //class
