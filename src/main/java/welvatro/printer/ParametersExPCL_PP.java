/*
 * Holds mutable print settings with defaults, read and written through getter and setter pairs:
 * rotation, bold, underline, font index, line thickness, annotation, barcode type and height. The
 * font index, line thickness and barcode height setters throw IllegalArgumentException on rejected
 * input before assigning, so the field keeps its earlier value. The other setters store any value.
 */
package welvatro.printer;

//   <summary>
//   ExPCL printer parameters for the PP series of printers.
//   </summary>
public class ParametersExPCL_PP extends Parameters {

	public enum RotationAngle {
		RotationAngle_0, RotationAngle_90, RotationAngle_180, RotationAngle_270
	}

	/**
	 * The field and its getter are package-private; only the setter is public.
	 */
	RotationAngle m_Rotation = RotationAngle.RotationAngle_0;

	RotationAngle getRotate() {
		return m_Rotation;
	}

	public void setRotation(RotationAngle value) {
		this.m_Rotation = value;
	}

	public boolean m_IsBold = false;

	public boolean getIsBold() {
		return m_IsBold;
	}

	public void setIsBold(boolean value) {
		this.m_IsBold = value;
	}

	public boolean m_IsUnderline = false;

	public boolean getIsUnderline() {
		return m_IsUnderline;
	}

	public void setIsUnderline(boolean value) {
		this.m_IsUnderline = value;
	}

	public int m_FontIndex = 3;

	public int getFontIndex() {
		return m_FontIndex;
	}

	/**
	 * Accepts 0 to 99 inclusive; -1 or 100 throws.
	 */
	public void setFontIndex(int value) {
		if (value < 0 || value > 99)
			throw new IllegalArgumentException(
					String.format("Parameter 'index' must be in the range of 0 to 99, a value of %d was given.", value));
		this.m_FontIndex = value;
	}

	public int m_LineThickness = 3;

	public int getLineThickness() {
		return m_LineThickness;
	}

	/**
	 * Accepts 0 to 1664 inclusive.
	 */
	public void setLineThickness(int value) {
		if (value < 0 || value > 1664)
			throw new IllegalArgumentException(String
					.format("Parameter 'thickness' must be in the range of 0 to 1664, a value of %d was given.", value));
		this.m_LineThickness = value;
	}

	public boolean m_IsAnnotate = true;

	public boolean getIsAnnotate() {
		return m_IsAnnotate;
	}

	public void setIsAnnotate(boolean value) {
		this.m_IsAnnotate = value;
	}

	/**
	 * The getValue codes run 1 to 5 in declaration order, matching the first five codes of the LP
	 * barcode enum.
	 */
	public enum BarcodeExPCL_PP {
		Code39(1), Code128(2), Interleaved2of5(3), UPC(4), Codabar(5);

		BarcodeExPCL_PP(int value) {
			this.value = value;
		}

		private int value;

		public int getValue() {
			return value;
		}
	}

	BarcodeExPCL_PP m_BarCodeType = BarcodeExPCL_PP.Code39;

	public BarcodeExPCL_PP getBarCodeType() {
		return m_BarCodeType;
	}

	public void setBarCodeType(BarcodeExPCL_PP value) {
		this.m_BarCodeType = value;
	}

	byte m_BarCodeHeight = 25;

	public byte getBarCodeHeight() {
		return m_BarCodeHeight;
	}

	/**
	 * Only zero is rejected; any other byte, including a negative one, is stored.
	 */
	public void setBarCodeHeight(byte value) {
		if (value == 0)
			throw new IllegalArgumentException(
					String.format("Parameter 'height' must be in the range of 1 to 255, a value of %d was given.", value));
		this.m_BarCodeHeight = value;
	}

	/**
	 * Both multiplier setters pass the bounds 1 and 2 to the overloads inherited from Parameters.
	 */
	public void setHorizontalMultiplier(int value) {
		setHorizontalMultiplier(value, 1, 2);
	}

	public void setVerticalMultiplier(int value) {
		setVerticalMultiplier(value, 1, 2);
	}

}
