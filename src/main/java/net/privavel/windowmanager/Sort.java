/*
 * Orders views by ascending Z, then Y, then X, then descending width and then height. The first
 * key that differs decides the order.
 */
package net.privavel.windowmanager;

import java.util.Comparator;

import net.privavel.windowmanager.wminterface.IView;

public class Sort implements Comparator<IView> {

	@Override
	public int compare(IView item0, IView item1) {
		int result = 0;

		// If either view is null, or every key matches, the result stays 0 and the pair counts as
		// equal.
		if (item0 != null && item1 != null) {

			// Z軸を比較
			if (item0.getZ() != item1.getZ()) {
				result = Float.valueOf(item0.getZ()).compareTo(
						Float.valueOf(item1.getZ()));
			}
			// Y軸を比較
			else if (item0.getY() != item1.getY()) {
				result = Float.valueOf(item0.getY()).compareTo(
						Float.valueOf(item1.getY()));
			}
			// X軸を比較
			else if (item0.getX() != item1.getX()) {
				result = Float.valueOf(item0.getX()).compareTo(
						Float.valueOf(item1.getX()));
			}
			// 横幅を比較
			else if (item0.getWidth() != item1.getWidth()) {
				// The result is negated so wider views sort first. For widths 100 and 50,
				// compareTo gives 1, which becomes -1, so the 100-wide view goes ahead.
				result = Integer.valueOf(item0.getWidth()).compareTo(
						Integer.valueOf(item1.getWidth())) * -1;
			}
			// 高さを比較
			else if (item0.getHeight() != item1.getHeight()) {
				result = Integer.valueOf(item0.getHeight()).compareTo(
						Integer.valueOf(item1.getHeight()))
						* -1;
			}
		}

		return result;
	}
	
}
