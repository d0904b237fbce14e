package com.melvinia.core.ar.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class E3dARUtils {
	/**
	 * True while the AR activity is paused; touches are not passed to the engine then.
	 */
	public static volatile boolean isPaused = false;

	/**
	 * Text of a file under the app's assets/, or null when it cannot be read.
	 */
	public static String readAssetText(Context ctx, String assetPath) {
		try {
			return readText(ctx.getAssets().open(assetPath));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Text of a file by its absolute path, or null when it cannot be read.
	 */
	public static String readFileText(String absolutePath) {
		try {
			return readText(new FileInputStream(absolutePath));
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Closes the stream in every case, also when a read throws, so callers never have to close it.
	 */
	private static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read blocks until at least one byte arrives or the stream ends, so this loop ends
			// only at end of stream (-1).
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			// All bytes are gathered before decoding, so a UTF-8 character split across two reads
			// still decodes correctly.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
