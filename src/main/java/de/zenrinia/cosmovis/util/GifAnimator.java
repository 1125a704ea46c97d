/*
 * Encodes a series of BufferedImages as one animated GIF file through the JDK's GIF ImageWriter.
 * start opens the writer and stream, and every other method needs them, so start must come first.
 * addFrame must come before finish, which releases both. delay, repeat and transparent are read
 * when each frame is added, so a change applies only to later frames. Each frame is turned into an
 * 8-bit indexed image by toIndexed, which builds its own palette per frame. The frame then gets
 * graphic-control metadata, and the loop extension is added on the first frame only.
 */
package de.zenrinia.cosmovis.util;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes an animated GIF with the image writer of javax.imageio. Call start, set delay, repeat and
 * transparent colour, add the frames in order and finish.
 * <p>
 * Each frame is drawn on black and reduced to at most 256 colours: the most frequent colours,
 * counted with 5 bits per channel, form the palette and every pixel takes the nearest entry. Pixels of exactly the
 * transparent colour get an index of their own that is marked transparent.
 */
public class GifAnimator {

	/**
	 * Native metadata format of the JDK GIF writer; the per-frame extension nodes are merged into
	 * a tree of this format.
	 */
	private static final String FORMAT = "javax_imageio_gif_image_1.0";

	private ImageWriter writer;
	private ImageOutputStream out;
	/**
	 * Hundredths of a second, the unit of the GIF delayTime attribute.
	 */
	private int delay = 0;
	private int repeat = -1;
	private Color transparent = null;
	/**
	 * Set by start and cleared after each frame, so the loop extension is written once, at the
	 * head of the animation.
	 */
	private boolean firstFrame = true;

	/**
	 * Opens the output file.
	 */
	public void start(String fileName) throws IOException {
		writer = ImageIO.getImageWritersByFormatName("gif").next();
		File file = new File(fileName);
		// The old file is removed first, so the new stream starts on an empty file.
		file.delete();
		out = ImageIO.createImageOutputStream(file);
		writer.setOutput(out);
		writer.prepareWriteSequence(null);
		firstFrame = true;
	}

	/**
	 * Time each following frame is shown, in milliseconds (stored in hundredths of a second).
	 */
	public void setDelay(int ms) {
		// Rounds to the nearest hundredth: 45 ms gives 4.5, which rounds to 5, that is 50 ms.
		delay = Math.round(ms / 10.0f);
	}

	/**
	 * Number of times the animation repeats, 0 for endlessly; a negative value (the default) plays
	 * it once. Only takes effect before the first frame.
	 */
	public void setRepeat(int iter) {
		repeat = iter;
	}

	/**
	 * Colour that is written transparent in the following frames; null for none.
	 */
	public void setTransparent(Color c) {
		transparent = c;
	}

	public void addFrame(BufferedImage image) throws IOException {
		BufferedImage indexed = toIndexed(image);
		IndexColorModel icm = (IndexColorModel) indexed.getColorModel();
		IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(indexed), null);
		IIOMetadataNode root = new IIOMetadataNode(FORMAT);
		IIOMetadataNode gce = new IIOMetadataNode("GraphicControlExtension");
		// The colour model has a transparent pixel only when toIndexed was given a transparent
		// colour.
		boolean fTransparent = icm.getTransparentPixel() >= 0;
		// A transparent frame must clear the previous one, or it would show through.
		gce.setAttribute("disposalMethod", fTransparent ? "restoreToBackgroundColor" : "none");
		gce.setAttribute("userInputFlag", "FALSE");
		gce.setAttribute("transparentColorFlag", fTransparent ? "TRUE" : "FALSE");
		gce.setAttribute("delayTime", Integer.toString(delay));
		gce.setAttribute("transparentColorIndex", Integer.toString(fTransparent ? icm.getTransparentPixel() : 0));
		root.appendChild(gce);
		if (firstFrame && repeat >= 0) {
			IIOMetadataNode appExts = new IIOMetadataNode("ApplicationExtensions");
			IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
			app.setAttribute("applicationID", "NETSCAPE");
			app.setAttribute("authenticationCode", "2.0");
			// Loop count as two little-endian bytes after sub-block id 1. For example, 300 gives
			// 0x2C and 0x01.
			app.setUserObject(new byte[] { 1, (byte) (repeat & 0xff), (byte) ((repeat >> 8) & 0xff) });
			appExts.appendChild(app);
			root.appendChild(appExts);
		}
		meta.mergeTree(FORMAT, root);
		writer.writeToSequence(new IIOImage(indexed, null, meta), null);
		firstFrame = false;
	}

	/**
	 * Ends the sequence and closes the file.
	 */
	public void finish() throws IOException {
		try {
			writer.endWriteSequence();
		} finally {
			// The finally block closes the stream and disposes of the writer even when ending the
			// sequence throws.
			out.close();
			writer.dispose();
		}
	}

	private BufferedImage toIndexed(BufferedImage image) {
		int w = image.getWidth();
		int h = image.getHeight();
		// The frame is drawn on black, so fully transparent pixels (the screenshots' background)
		// become black and match a black transparent colour.
		BufferedImage opaque = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		opaque.getGraphics().drawImage(image, 0, 0, null);
		int[] rgb = opaque.getRGB(0, 0, w, h, null, 0, w);
		// Masked to 24 bits, so trans is non-negative whenever a colour is set, and -1 means none.
		// Pixels are compared without alpha.
		int trans = transparent == null ? -1 : transparent.getRGB() & 0xffffff;
		// Histogram over 5 bits per channel, with the summed colours for the bin average.
		int[] count = new int[32768];
		long[] sumR = new long[32768], sumG = new long[32768], sumB = new long[32768];
		for (int i = 0; i < rgb.length; i++) {
			int c = rgb[i] & 0xffffff;
			if (c == trans) continue;
			int bin = bin(c);
			count[bin]++;
			sumR[bin] += (c >> 16) & 0xff;
			sumG[bin] += (c >> 8) & 0xff;
			sumB[bin] += c & 0xff;
		}
		Integer[] bins = new Integer[32768];
		for (int i = 0; i < bins.length; i++) bins[i] = i;
		// The bins are sorted by descending count. The object sort is stable, so bins with equal
		// counts keep ascending bin order.
		Arrays.sort(bins, (a, b) -> count[b] - count[a]);
		// With a transparent colour, one palette slot is kept free for it.
		int maxColors = trans >= 0 ? 255 : 256;
		int n = 0;
		while (n < maxColors && count[bins[n]] > 0) n++;
		// The palette always has at least two entries; unused entries stay zero, that is black.
		int size = Math.max(2, n + (trans >= 0 ? 1 : 0));
		byte[] r = new byte[size], g = new byte[size], b = new byte[size];
		for (int i = 0; i < n; i++) {
			int k = bins[i];
			// Each entry is the average colour of its bin's pixels, so it lies inside that bin.
			// The byte cast keeps 0..255 as unsigned bits.
			r[i] = (byte) (sumR[k] / count[k]);
			g[i] = (byte) (sumG[k] / count[k]);
			b[i] = (byte) (sumB[k] / count[k]);
		}
		int transIndex = -1;
		if (trans >= 0) {
			// The transparent colour gets the entry right after the counted colours. nearest only
			// searches the first n entries, so no other colour can map to it.
			transIndex = n;
			r[n] = (byte) (trans >> 16);
			g[n] = (byte) (trans >> 8);
			b[n] = (byte) trans;
		}
		IndexColorModel icm = new IndexColorModel(8, size, r, g, b, transIndex);
		// Nearest palette entry per bin, worked out once per bin.
		int[] nearest = new int[32768];
		Arrays.fill(nearest, -1);
		byte[] pixels = new byte[rgb.length];
		for (int i = 0; i < rgb.length; i++) {
			int c = rgb[i] & 0xffffff;
			if (c == trans) {
				pixels[i] = (byte) transIndex;
				continue;
			}
			int bin = bin(c);
			// All colours in one bin share the entry found for the first of them.
			if (nearest[bin] < 0) nearest[bin] = nearest(c, r, g, b, n);
			pixels[i] = (byte) nearest[bin];
		}
		BufferedImage indexed = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, icm);
		indexed.getRaster().setDataElements(0, 0, w, h, pixels);
		return indexed;
	}

	private static int bin(int c) {
		// Packs the top 5 bits of red, green and blue into 15 bits. 0xFF8040 gives 31, 16 and 8,
		// that is 31·1024 + 16·32 + 8 = 32264.
		return ((c >> 9) & 0x7c00) | ((c >> 6) & 0x3e0) | ((c >> 3) & 0x1f);
	}

	/**
	 * Squared RGB distance over entries 0..n-1. The strict less-than keeps the lower index on
	 * ties, and n = 0 returns 0.
	 */
	private static int nearest(int c, byte[] r, byte[] g, byte[] b, int n) {
		int cr = (c >> 16) & 0xff, cg = (c >> 8) & 0xff, cb = c & 0xff;
		int best = 0;
		int bestDist = Integer.MAX_VALUE;
		for (int i = 0; i < n; i++) {
			int dr = cr - (r[i] & 0xff), dg = cg - (g[i] & 0xff), db = cb - (b[i] & 0xff);
			int d = dr * dr + dg * dg + db * db;
			if (d < bestDist) {
				bestDist = d;
				best = i;
			}
		}
		return best;
	}
}
