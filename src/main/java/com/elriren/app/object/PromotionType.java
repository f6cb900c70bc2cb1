/*
 * Maps the integer promotion type codes 0 to 4 to constants with display labels; fromInt is the
 * decoder Promotion.valueOf uses, returning UNKNOWN for codes outside that range.
 */
package com.elriren.app.object;

public enum PromotionType {
	UNKNOWN(0), VOUCHER(1), SPECIAL(2), FREE_GIFT(3), SURPRISE(4);

	public static PromotionType MAX = SURPRISE;
	
	private String[] strValue = {"UNKNOWN", "Voucher", "Special", "Free Gift", "Surprise"};
	private int intValue;

	private PromotionType(int value) {
		this.intValue = value;
	}

	public int valueOf() {
		return this.intValue;
	}

	/**
	 * Zero-based index for the non-UNKNOWN types: VOUCHER gives 0, SURPRISE gives 3, and UNKNOWN
	 * gives -1.
	 */
	public int indexOf() {
		return this.intValue - 1;
	}

	@Override
	public String toString() {
		return strValue[intValue];
	}

	public static PromotionType fromInt(int status) {
		PromotionType lang = PromotionType.UNKNOWN;
		
		switch (status) {
		case 0:
			lang = PromotionType.UNKNOWN;
			break;
		case 1:
			lang = PromotionType.VOUCHER;
			break;
		case 2:
			lang = PromotionType.SPECIAL;
			break;
		case 3:
			lang = PromotionType.FREE_GIFT;
			break;
		case 4:
			lang = PromotionType.SURPRISE;
			break;
		}
		
		return lang;
	}
}
