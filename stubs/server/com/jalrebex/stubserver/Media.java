package com.jalrebex.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The files the server hands out, made in code: solid PNGs, small PDFs, HTML pages, the update package. */
final class Media {

	/** A 96x64 PNG of one colour, chosen by the seed. */
	static byte[] png(String seed) throws IOException {
		int w = 96, h = 64, c = (seed.hashCode() & 0x7f7f7f) | 0x303030;
		byte[] raw = new byte[h * (w * 3 + 1)];
		for (int i = 0; i < raw.length; i++) {
			int x = i % (w * 3 + 1);
			raw[i] = x == 0 ? 0 : (byte) (c >> (16 - 8 * ((x - 1) % 3)));
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
		chunk(o, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(o, "IDAT", z.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return o.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream o, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		o.write(ByteBuffer.allocate(4).putInt(data.length).array());
		o.write(t);
		o.write(data);
		o.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** A valid PDF of the given pages, each showing the lines and its page number (text kept to ASCII). */
	static byte[] pdf(int pages, String... lines) {
		List<String> objs = new ArrayList<String>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages; i++)
			kids.append(4 + 2 * i).append(" 0 R ");
		objs.add("<< /Type /Catalog /Pages 2 0 R >>");
		objs.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
		objs.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		for (int i = 0; i < pages; i++) {
			StringBuilder s = new StringBuilder("BT /F1 11 Tf 40 800 Td");
			for (String l : lines)
				s.append(" (").append(l.replaceAll("[^ -~]", "?").replaceAll("([()\\\\])", "\\\\$1")).append(") Tj 0 -18 Td");
			s.append(" (Page ").append(i + 1).append(" of ").append(pages).append(") Tj ET");
			objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (5 + 2 * i) + " 0 R >>");
			objs.add("<< /Length " + s.length() + " >>\nstream\n" + s + "\nendstream");
		}
		StringBuilder b = new StringBuilder("%PDF-1.4\n");
		List<Integer> off = new ArrayList<Integer>();
		for (int i = 0; i < objs.size(); i++) {
			off.add(b.length());
			b.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
		}
		int xref = b.length();
		b.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
		for (int o : off)
			b.append(String.format("%010d 00000 n \n", o));
		b.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return b.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	static byte[] html(String title, String... paras) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(esc(title))
				.append("</title></head><body><h1>").append(esc(title)).append("</h1>");
		for (String p : paras)
			b.append("<p>").append(esc(p)).append("</p>");
		return b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The update package: a zip holding a manifest with the version. */
	static byte[] apk(String version) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(o)) {
			// The package is a plain zip holding only this text manifest, with no
			// AndroidManifest.xml, compiled code or signature, so Android cannot install it,
			// unlike a real APK.
			z.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			z.write(("Manifest-Version: 1.0\nVersion-Name: " + version + "\n").getBytes(StandardCharsets.UTF_8));
		}
		return o.toByteArray();
	}
}
