package net.privavel.windowmanager.wminterface;

/**
 * Gravity codes are plain sequential values from 0x00 to 0x0F, not bit flags, so they cannot be
 * combined with OR.
 */
public interface IGravity {

	// ニュートラル
	public static final int NONE = 0x00;

	// 中央
	public static final int CENTER = 0x01;

	// 垂直中央揃え
	public static final int CENTER_VERTICAL = 0x02;

	// 右寄せ
	public static final int CENTER_RIGHT = 0x03;

	// 左寄せ
	public static final int CENTER_LEFT = 0x04;

	// 水平中央揃え
	public static final int CENTER_HORIZONTAL = 0x05;

	// 上寄せ
	public static final int CENTER_UP = 0x06;

	// 下寄せ
	public static final int CENTER_DOWN = 0x07;

	// 左寄せ
	public static final int LEFT = 0x08;

	// 右寄せ
	public static final int RIGHT = 0x09;

	// 上寄せ
	public static final int TOP = 0x0A;

	// 下寄せ
	public static final int DOWN = 0x0B;

	// 垂直上寄せ 水平左寄せ
	public static final int LEFT_TOP = 0x0C;

	// 垂直下寄せ　水平左寄せ
	public static final int LEFT_DOWN = 0x0D;

	// 垂直上寄せ　水平右寄せ
	public static final int RIGHT_TOP = 0x0E;

	// 垂直下寄せ　水平右寄せ
	public static final int RIGHT_DOWN = 0x0F;

	/**
	 * 座標対象を設定
	 * 
	 * @param gravity
	 */
	public abstract void setGravity(int gravity);

	/**
	 * 座標対象を取得
	 * 
	 * @return
	 */
	public abstract int getGravity();

}
