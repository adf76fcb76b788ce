// Replacement for the APK expansion zip library: reads the stored (uncompressed) entries of one
// or more zip files in place, a later file's entry taking precedence.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class ZipResourceFile
{
	static class Entry
	{
		File file;
		long offset;
		long length;
	}

	HashMap<String, Entry> entries = new HashMap<String, Entry>();

	/**
	 * Reads the zip's central directory: where each stored entry's bytes lie in the file
	 */
	void addZipFile(File file) throws IOException
	{
		RandomAccessFile zip = new RandomAccessFile(file, "r");
		try
		{
			// the end of central directory record: 22 bytes and a comment of up to 65535
			int tail = (int) Math.min(zip.length(), 22 + 65535);
			ByteBuffer end = read(zip, zip.length() - tail, tail);
			int eocd = tail - 22;
			while (eocd >= 0 && end.getInt(eocd) != 0x06054b50)
				eocd--;
			if (eocd < 0)
				throw new IOException("not a zip file: " + file);
			int count = end.getShort(eocd + 10) & 0xffff;
			ByteBuffer directory = read(zip, end.getInt(eocd + 16) & 0xffffffffL, end.getInt(eocd + 12));
			int at = 0;
			for (int i = 0; i < count; i++)
			{
				int method = directory.getShort(at + 10) & 0xffff;
				long size = directory.getInt(at + 20) & 0xffffffffL;
				int nameLength = directory.getShort(at + 28) & 0xffff;
				int extraLength = directory.getShort(at + 30) & 0xffff;
				int commentLength = directory.getShort(at + 32) & 0xffff;
				long header = directory.getInt(at + 42) & 0xffffffffL;
				String name = new String(directory.array(), at + 46, nameLength, StandardCharsets.UTF_8);
				at += 46 + nameLength + extraLength + commentLength;
				if (method != 0)
					continue; // only stored entries can be read in place
				ByteBuffer local = read(zip, header, 30);
				Entry entry = new Entry();
				entry.file = file;
				entry.offset = header + 30 + (local.getShort(26) & 0xffff) + (local.getShort(28) & 0xffff);
				entry.length = size;
				entries.put(name, entry);
			}
		}
		finally
		{
			zip.close();
		}
	}

	static ByteBuffer read(RandomAccessFile file, long position, int length) throws IOException
	{
		byte[] bytes = new byte[length];
		file.seek(position);
		file.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * A descriptor over the stored entry's bytes, null where there is no such entry
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath)
	{
		Entry entry = entries.get(assetPath);
		if (entry == null)
			return null;
		try
		{
			ParcelFileDescriptor fd = ParcelFileDescriptor.open(entry.file, ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(fd, entry.offset, entry.length);
		}
		catch (IOException ex)
		{
			return null;
		}
	}
}
