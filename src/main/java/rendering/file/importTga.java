package rendering.file;

import rendering.platform.myBitmap;
import rendering.platform.myFile;

// read a .tga image into the pixel bytes of a myBitmap: image types 2 and 3
// (true colour and grey) and their run-length encoded forms 10 and 11, with
// 8, 24 or 32 bits a pixel; the rows come out in the order myBitmap keeps
// (kTextureTopToBottom), with the alpha premultiplied if myBitmap asks for it
public class importTga {
	public static final int RGBA = 4; // 4 bytes a pixel: red, green, blue, alpha

	public static boolean read(myFile tgaFile, myBitmap bmp, int mode) {
		byte[] data = tgaFile.fileBytes;
		int imageType = data[2] & 0xFF;
		// Header numbers are 16-bit little-endian.
		int width = (data[12] & 0xFF) | ((data[13] & 0xFF) << 8);
		int height = (data[14] & 0xFF) | ((data[15] & 0xFF) << 8);
		// 8, 24 or 32 bits give 1, 3 or 4 bytes; 16-bit pixels give 2 and are refused.
		int bytesPerPixel = (data[16] & 0xFF) / 8;
		int descriptor = data[17] & 0xFF;
		boolean isRLE = (imageType == 10) || (imageType == 11);

		if ((imageType != 2) && (imageType != 3) && (!isRLE)) return false;
		if ((bytesPerPixel != 1) && (bytesPerPixel != 3) && (bytesPerPixel != 4)) return false;

		// the pixels follow the header, the image id and the colour map (if any)
		int colorMapLength = (data[5] & 0xFF) | ((data[6] & 0xFF) << 8);
		// Example: a 5-char image id and a 256-entry 24-bit colour map start the pixels at 18 + 5
		// + 768 = 791.
		int src = 18 + (data[0] & 0xFF) + colorMapLength * (((data[7] & 0xFF) + 7) / 8);

		// descriptor bit 5 set: the first row is the top one; bit 4 set: pixels run right to left
		boolean flipRows = (((descriptor & 0x20) != 0) != myBitmap.kTextureTopToBottom);
		boolean flipColumns = ((descriptor & 0x10) != 0);
		boolean premultiply = (bytesPerPixel == 4) && myBitmap.kPremultiplyAlpha;

		byte[] pixels = new byte[width * height * RGBA];
		int count = 0;
		boolean repeat = false;

		for (int n = 0; n < width * height; n++) {
			if (isRLE) {
				// a packet header gives 1-128 pixels, either one repeated or each stored
				if (count == 0) {
					int header = data[src++] & 0xFF;
					count = (header & 0x7F) + 1;
					repeat = ((header & 0x80) != 0);
				}
				else if (repeat) src -= bytesPerPixel;
				count--;
			}

			int x = n % width, y = n / width;
			int dst = (((flipRows) ? height - 1 - y : y) * width + ((flipColumns) ? width - 1 - x : x)) * RGBA;
			int alpha = (bytesPerPixel == 4) ? data[src + 3] & 0xFF : 255;

			for (int c = 0; c < 3; c++) {
				// BGR(A) to RGB(A); grey gives the same value to all three
				int value = data[src + ((bytesPerPixel == 1) ? 0 : 2 - c)] & 0xFF;
				// Rounded: 200 at alpha 128 gives (25600 + 127) / 255 = 100.
				if (premultiply) value = (value * alpha + 127) / 255;
				pixels[dst + c] = (byte) value;
			}
			pixels[dst + 3] = (byte) alpha;
			src += bytesPerPixel;
		}

		bmp.specWidth = width;
		bmp.specHeight = height;
		bmp.specHasAlpha = (bytesPerPixel == 4);
		bmp.specPremultiplied = myBitmap.kPremultiplyAlpha;
		bmp.pixelNumChannels = RGBA;
		bmp.pixelBytes = pixels;
		return true;
	}
}
