/*
 * Maps each of the four negative packaged-category ids to a fixed list of remote image URLs and
 * returns null for any other id.
 */
package com.nordetix.stickers;

public class PackagedStickers {
	/**
	 * 获得预置贴图的url
	 */
	public static final String[] getPackagedStickerPathsById(int id) {
		// Stays null when no case matches, which is what the method returns then.
		String paths[] = null;
		// The case labels are compile-time constants from Constants, so changing those values
		// changes which lists match here.
		switch (id) {
		case Constants.PACKAGED_STICKER_CATE_ID_1:
			// 32 entries, numbered 01 to 32 in order.
			paths = new String[] {
			"http://images.stickers.example/sticker/01Deco/01.png",
					"http://images.stickers.example/sticker/01Deco/02.png",
					"http://images.stickers.example/sticker/01Deco/03.png",
					"http://images.stickers.example/sticker/01Deco/04.png",
					"http://images.stickers.example/sticker/01Deco/05.png",
					"http://images.stickers.example/sticker/01Deco/06.png",
					"http://images.stickers.example/sticker/01Deco/07.png",
					"http://images.stickers.example/sticker/01Deco/08.png",
					"http://images.stickers.example/sticker/01Deco/09.png",
					"http://images.stickers.example/sticker/01Deco/10.png",
					"http://images.stickers.example/sticker/01Deco/11.png",
					"http://images.stickers.example/sticker/01Deco/12.png",
					"http://images.stickers.example/sticker/01Deco/13.png",
					"http://images.stickers.example/sticker/01Deco/14.png",
					"http://images.stickers.example/sticker/01Deco/15.png",
					"http://images.stickers.example/sticker/01Deco/16.png",
					"http://images.stickers.example/sticker/01Deco/17.png",
					"http://images.stickers.example/sticker/01Deco/18.png",
					"http://images.stickers.example/sticker/01Deco/19.png",
					"http://images.stickers.example/sticker/01Deco/20.png",
					"http://images.stickers.example/sticker/01Deco/21.png",
					"http://images.stickers.example/sticker/01Deco/22.png",
					"http://images.stickers.example/sticker/01Deco/23.png",
					"http://images.stickers.example/sticker/01Deco/24.png",
					"http://images.stickers.example/sticker/01Deco/25.png",
					"http://images.stickers.example/sticker/01Deco/26.png",
					"http://images.stickers.example/sticker/01Deco/27.png",
					"http://images.stickers.example/sticker/01Deco/28.png",
					"http://images.stickers.example/sticker/01Deco/29.png",
					"http://images.stickers.example/sticker/01Deco/30.png",
					"http://images.stickers.example/sticker/01Deco/31.png",
					"http://images.stickers.example/sticker/01Deco/32.png",
			};
			// Each case ends with a break so that a matched list is not replaced by the next
			// case's array.
			break;

		// Category id -2.
		case Constants.PACKAGED_STICKER_CATE_ID_2:
			// 28 entries, numbered 01 to 28 in order.
			paths = new String[] {
			"http://images.stickers.example/sticker/02Pop/01.png",
					"http://images.stickers.example/sticker/02Pop/02.png",
					"http://images.stickers.example/sticker/02Pop/03.png",
					"http://images.stickers.example/sticker/02Pop/04.png",
					"http://images.stickers.example/sticker/02Pop/05.png",
					"http://images.stickers.example/sticker/02Pop/06.png",
					"http://images.stickers.example/sticker/02Pop/07.png",
					"http://images.stickers.example/sticker/02Pop/08.png",
					"http://images.stickers.example/sticker/02Pop/09.png",
					"http://images.stickers.example/sticker/02Pop/10.png",
					"http://images.stickers.example/sticker/02Pop/11.png",
					"http://images.stickers.example/sticker/02Pop/12.png",
					"http://images.stickers.example/sticker/02Pop/13.png",
					"http://images.stickers.example/sticker/02Pop/14.png",
					"http://images.stickers.example/sticker/02Pop/15.png",
					"http://images.stickers.example/sticker/02Pop/16.png",
					"http://images.stickers.example/sticker/02Pop/17.png",
					"http://images.stickers.example/sticker/02Pop/18.png",
					"http://images.stickers.example/sticker/02Pop/19.png",
					"http://images.stickers.example/sticker/02Pop/20.png",
					"http://images.stickers.example/sticker/02Pop/21.png",
					"http://images.stickers.example/sticker/02Pop/22.png",
					"http://images.stickers.example/sticker/02Pop/23.png",
					"http://images.stickers.example/sticker/02Pop/24.png",
					"http://images.stickers.example/sticker/02Pop/25.png",
					"http://images.stickers.example/sticker/02Pop/26.png",
					"http://images.stickers.example/sticker/02Pop/27.png",
					"http://images.stickers.example/sticker/02Pop/28.png",
			};
			break;

		// Category id -3.
		case Constants.PACKAGED_STICKER_CATE_ID_3:
			// 40 entries; the file numbers skip 09, 16, 37 and 43, so an entry's array index does
			// not match the number in its name.
			paths = new String[] {
			"http://images.stickers.example/sticker/03White/01.png",
					"http://images.stickers.example/sticker/03White/02.png",
					"http://images.stickers.example/sticker/03White/03.png",
					"http://images.stickers.example/sticker/03White/04.png",
					"http://images.stickers.example/sticker/03White/05.png",
					"http://images.stickers.example/sticker/03White/06.png",
					"http://images.stickers.example/sticker/03White/07.png",
					"http://images.stickers.example/sticker/03White/08.png",
					"http://images.stickers.example/sticker/03White/10.png",
					"http://images.stickers.example/sticker/03White/11.png",
					"http://images.stickers.example/sticker/03White/12.png",
					"http://images.stickers.example/sticker/03White/13.png",
					"http://images.stickers.example/sticker/03White/14.png",
					"http://images.stickers.example/sticker/03White/15.png",
					"http://images.stickers.example/sticker/03White/17.png",
					"http://images.stickers.example/sticker/03White/18.png",
					"http://images.stickers.example/sticker/03White/19.png",
					"http://images.stickers.example/sticker/03White/20.png",
					"http://images.stickers.example/sticker/03White/21.png",
					"http://images.stickers.example/sticker/03White/22.png",
					"http://images.stickers.example/sticker/03White/23.png",
					"http://images.stickers.example/sticker/03White/24.png",
					"http://images.stickers.example/sticker/03White/25.png",
					"http://images.stickers.example/sticker/03White/26.png",
					"http://images.stickers.example/sticker/03White/27.png",
					"http://images.stickers.example/sticker/03White/28.png",
					"http://images.stickers.example/sticker/03White/29.png",
					"http://images.stickers.example/sticker/03White/30.png",
					"http://images.stickers.example/sticker/03White/31.png",
					"http://images.stickers.example/sticker/03White/32.png",
					"http://images.stickers.example/sticker/03White/33.png",
					"http://images.stickers.example/sticker/03White/34.png",
					"http://images.stickers.example/sticker/03White/35.png",
					"http://images.stickers.example/sticker/03White/36.png",
					"http://images.stickers.example/sticker/03White/38.png",
					"http://images.stickers.example/sticker/03White/39.png",
					"http://images.stickers.example/sticker/03White/40.png",
					"http://images.stickers.example/sticker/03White/41.png",
					"http://images.stickers.example/sticker/03White/42.png",
					"http://images.stickers.example/sticker/03White/44.png",
			};
			break;

		// Category id -4.
		case Constants.PACKAGED_STICKER_CATE_ID_4:
			// 32 entries; from 14 on the names end in upper-case .PNG, so code matching on the
			// extension must not assume lower case.
			paths = new String[] {
					"http://images.stickers.example/sticker/04Words/01.png",
					"http://images.stickers.example/sticker/04Words/02.png",
					"http://images.stickers.example/sticker/04Words/03.png",
					"http://images.stickers.example/sticker/04Words/04.png",
					"http://images.stickers.example/sticker/04Words/05.png",
					"http://images.stickers.example/sticker/04Words/06.png",
					"http://images.stickers.example/sticker/04Words/07.png",
					"http://images.stickers.example/sticker/04Words/08.png",
					"http://images.stickers.example/sticker/04Words/09.png",
					"http://images.stickers.example/sticker/04Words/10.png",
					"http://images.stickers.example/sticker/04Words/11.png",
					"http://images.stickers.example/sticker/04Words/12.png",
					"http://images.stickers.example/sticker/04Words/13.png",
					"http://images.stickers.example/sticker/04Words/14.PNG",
					"http://images.stickers.example/sticker/04Words/15.PNG",
					"http://images.stickers.example/sticker/04Words/16.PNG",
					"http://images.stickers.example/sticker/04Words/17.PNG",
					"http://images.stickers.example/sticker/04Words/18.PNG",
					"http://images.stickers.example/sticker/04Words/19.PNG",
					"http://images.stickers.example/sticker/04Words/20.PNG",
					"http://images.stickers.example/sticker/04Words/21.PNG",
					"http://images.stickers.example/sticker/04Words/22.PNG",
					"http://images.stickers.example/sticker/04Words/23.PNG",
					"http://images.stickers.example/sticker/04Words/24.PNG",
					"http://images.stickers.example/sticker/04Words/25.PNG",
					"http://images.stickers.example/sticker/04Words/26.PNG",
					"http://images.stickers.example/sticker/04Words/27.PNG",
					"http://images.stickers.example/sticker/04Words/28.PNG",
					"http://images.stickers.example/sticker/04Words/29.PNG",
					"http://images.stickers.example/sticker/04Words/30.PNG",
					"http://images.stickers.example/sticker/04Words/31.PNG",
					"http://images.stickers.example/sticker/04Words/32.PNG"
			};
			break;

		// Any other id, including STICKER_CATE_RECENTLY, falls through here and the method returns
		// null, so callers must check for it.
		default:
			break;
		}

		// Each matching call creates a new array, so a caller may change the one it gets without
		// affecting later calls.
		return paths;
	}

}
