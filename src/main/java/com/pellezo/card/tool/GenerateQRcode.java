package com.pellezo.card.tool;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pellezo.card.entity.Card;
import com.pellezo.cardmj.weixin.WeixinUtil;
import com.yn.framework.data.UserSharePreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR codes on zxing. A card's QR code holds its save-card link (the one shared as text, with the
 * scode the camera's scanner looks for) and is kept as "<cardID>.jpg" in the QR image folder.
 */
public class GenerateQRcode {

	private static final int QR_SIZE = 400;

	private final Card mCard;

	public GenerateQRcode(Card card) {
		mCard = card;
	}

	/**
	 * Writes the card's QR image and returns its path, or null when the card has no ID or the
	 * image cannot be made or written.
	 */
	public String generateQRCodeImage() {
		if (mCard == null || TextUtils.isEmpty(mCard.cardID)) {
			return null;
		}
		Bitmap bitmap = createQRCodeBitmap(WeixinUtil.formUrl(mCard.cardID, UserSharePreferences.getId()));
		if (bitmap == null) {
			return null;
		}
		File file = qrFile(mCard.cardID);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			return file.getAbsolutePath();
		} catch (IOException e) {
			DebugLog.logd("GenerateQRcode", "write failed", e);
			return null;
		} finally {
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The path of the card's QR image, or null while no image has been written for it.
	 */
	public static String getQRImagePath(String cardID) {
		if (TextUtils.isEmpty(cardID)) {
			return null;
		}
		File file = qrFile(cardID);
		return file.exists() ? file.getAbsolutePath() : null;
	}

	private static File qrFile(String cardID) {
		return new File(Common.getQRCodeImageDir(), cardID + ".jpg");
	}

	/**
	 * A black on white QR code of the text, QR_SIZE pixels square, or null when it cannot be
	 * encoded.
	 */
	public static Bitmap createQRCodeBitmap(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			DebugLog.logd("GenerateQRcode", "encode failed", e);
			return null;
		}
	}
}
