package print.io;

/**
 * Constants the host app and the screens share.
 */
public final class PublicConstants {

	private PublicConstants() {
	}

	/**
	 * Ids of the products that have screens of their own.
	 */
	public static final class ProductIds {

		private ProductIds() {
		}

		/** Thick prints. */
		public static final int THICK_PRINTS = 200;
		/** Magnetgrams. */
		public static final int MAGNETGRAM = 201;
		/** Metal magnets. */
		public static final int METAL_MAGNETS = 202;
		/** Coasters. */
		public static final int COASTERS = 203;
		/** Shower curtains. */
		public static final int SHOWER_CURTAINS = 204;
		/** Beach bags. */
		public static final int BEACH_BAGS = 205;
		/** Fleece blankets. */
		public static final int FLEECE_BLANKETS = 206;
		/** Woven blankets. */
		public static final int WOVEN_BLANKETS = 207;
		/** Wood prints. */
		public static final int WOOD_PRINTS = 208;
		/** Acrylic prints. */
		public static final int ACRYLIC_PRINTS = 209;
		/** Throw pillows. */
		public static final int THROW_PILLOWS = 210;
	}
}
