/*
 * Holds one mutable set of printer settings with defaults in fields, read and written through
 * getter and setter pairs. Font index, print contrast level and auto power-down timer go through
 * private range checks that throw IllegalArgumentException before storing, so a rejected value
 * leaves the previous one in place. All other setters store whatever they receive. Two nested
 * enums map barcode kinds to integer codes, and the multiplier setters hand fixed bounds to
 * overloads inherited from Parameters.
 */
package welvatro.printer;

public class ParametersExPCL_LP extends Parameters {

	private int m_FontIndex = 0;
	private boolean m_IsUnderline = false;
	private boolean m_IsBold = false;

	public int getFontIndex() {
		return m_FontIndex;
	}

	/**
	 * Accepts 0 to 99 inclusive; for example 100 throws and the index stays at its current value.
	 */
	public void setFontIndex(int value) {
		SetFontIndex(value, 0, 99);
	}

	public boolean getIsUnderline() {
		return m_IsUnderline;
	}

	public void setIsUnderline(boolean value) {
		this.m_IsUnderline = value;
	}

	public boolean getIsBold() {
		return m_IsBold;
	}

	public void setIsBold(boolean value) {
		this.m_IsBold = value;
	}

	private boolean m_IsRightToLeftTextDirection = false;

	public boolean getIsRightToLeftTextDirection() {
		return m_IsRightToLeftTextDirection;
	}

	public void setIsRightToLeftTextDirection(boolean value) {
		this.m_IsRightToLeftTextDirection = value;
	}

	private boolean m_IsPCLineDrawCharSet = false;

	public boolean getIsPCLineDrawCharSet() {
		return m_IsPCLineDrawCharSet;
	}

	public void setIsPCLineDrawCharSet(boolean value) {
		this.m_IsPCLineDrawCharSet = value;
	}

	private int m_PrintContrastLevel = 2;

	public int getPrintContrastLevel() {
		return m_PrintContrastLevel;
	}

	/**
	 * Accepts 1 to 9; a call with 10 throws with the message ending 'range of 1 to 9, a value of
	 * 10 was given.' and the default 2 remains.
	 */
	public void setPrintContrastLevel(int value) {
		SetPrintContrastLevel(value, 1, 9);
	}

	/**
	 * The byte settings below are stored without checks, so each accepts any value from -128 to
	 * 127.
	 */
	private byte m_LineSpacing = 3;

	public byte getLineSpacing() {
		return m_LineSpacing;
	}

	public void setLineSpacing(byte value) {
		this.m_LineSpacing = value;
	}

	private byte m_VerticalTabHeight = -53;

	public byte getVerticalTabHeight() {
		return m_VerticalTabHeight;
	}

	public void setVerticalTabHeight(byte value) {
		this.m_VerticalTabHeight = value;
	}

	private byte m_HorizontalTabWidth = 100;

	public byte getHorizontalTabWidth() {
		return m_HorizontalTabWidth;
	}

	public void setHorizontalTabWidth(byte value) {
		this.m_HorizontalTabWidth = value;
	}

	private byte m_SensorSensitivity = -1;

	public byte getSensorSensitivity() {
		return m_SensorSensitivity;
	}

	public void setSensorSensitivity(byte value) {
		this.m_SensorSensitivity = value;
	}

	private byte m_PaperPresenter = 0x00;

	public byte getPaperPresenter() {
		return m_PaperPresenter;
	}

	public void setPaperPresenter(byte value) {
		this.m_PaperPresenter = value;
	}

	private int m_AutoPowerDownTimer = 0;

	public int getAutoPowerDownTimer() {
		return m_AutoPowerDownTimer;
	}

	/**
	 * Accepts 0 to 64800 inclusive; any negative value throws.
	 */
	public void setAutoPowerDownTimer(int value) {
		SetAutoPowerDownTimer(value, 0, 64800);
	}

	private boolean m_IsAnnotate = true;

	public boolean getIsAnnotate() {
		return m_IsAnnotate;
	}

	public void setIsAnnotate(boolean value) {
		this.m_IsAnnotate = value;
	}

	/**
	 * getValue returns a fixed code equal to the declaration position plus one, so Code39 is 1 and
	 * PDF417 is 8.
	 */
	public enum BarcodeExPCL_LP {
		Code39(1), Code128(2), Interleaved2of5(3), UPC(4), Codabar(5), GS1DataBar(6), QRCode(7), PDF417(8);

		BarcodeExPCL_LP(int value) {
			this.value = value;
		}

		private int value;

		public int getValue() {
			return value;
		}
	}

	private BarcodeExPCL_LP m_BarCodeType = BarcodeExPCL_LP.Code39;

	public void setBarCodeType(BarcodeExPCL_LP value) {
		this.m_BarCodeType = value;
	}

	/**
	 * Package-private, unlike the public setter, so only code in this package can read the barcode
	 * type.
	 */
	BarcodeExPCL_LP getBarCodeType() {
		return m_BarCodeType;
	}

	/**
	 * Codes run from 1 for GS1DataBarOmnidirectional to 12 for UCCEAN128CCC, again the declaration
	 * position plus one.
	 */
	public enum GS1DataBar {
		GS1DataBarOmnidirectional(1), GS1DataBarTruncated(2), GS1DataBarStacked(3), GS1DataBarStackedOmnidirectional(
				4), GS1DataBarLimited(5), GS1DataBarExpanded(6), UPCA(7), UPCE(8), EAN13(9), EAN8(10), UCCEAN128CCAB(
						11), UCCEAN128CCC(12);

		GS1DataBar(int value) {
			this.value = value;
		}

		private int value;

		public int getValue() {
			return value;
		}
	}

	/**
	 * Public field, so code can assign it directly without the setter, which itself stores any
	 * byte.
	 */
	public byte m_BarCodeHeight = 25;

	public byte getBarCodeHeight() {
		return m_BarCodeHeight;
	}

	public void setBarCodeHeight(byte value) {
		this.m_BarCodeHeight = value;
	}

	/**
	 * Each of the three private helpers checks value against min and max inclusively and assigns
	 * only after the check passes; the message reports min, max and value in that order.
	 */
	private void SetFontIndex(int value, int min, int max) {
		if (value < min || value > max)
			throw new IllegalArgumentException(
					String.format("Parameter 'value' must be in the range of %d to %d, a value of %d was given.", min,
							max, value));
		this.m_FontIndex = value;
	}

	private void SetPrintContrastLevel(int value, int min, int max) {
		if (value < min || value > max)
			throw new IllegalArgumentException(
					String.format("Parameter 'value' must be in the range of %d to %d, a value of %d was given.", min,
							max, value));
		this.m_PrintContrastLevel = value;
	}

	private void SetAutoPowerDownTimer(int value, int min, int max) {
		if (value < min || value > max)
			throw new IllegalArgumentException(
					String.format("Parameter 'value' must be in the range of %d to %d, a value of %d was given.", min,
							max, value));
		this.m_AutoPowerDownTimer = value;
	}

	/**
	 * Both multiplier setters pass the bounds 1 and 2 to the three-argument overloads declared in
	 * Parameters.
	 */
	public void setHorizontalMultiplier(int value) {
		setHorizontalMultiplier(value, 1, 2);
	}

	public void setVerticalMultiplier(int value) {
		setVerticalMultiplier(value, 1, 2);
	}

}
