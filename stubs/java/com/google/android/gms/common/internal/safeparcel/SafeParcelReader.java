package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

/**
 * Stand-in for Google Play services' SafeParcel reader (stubs/), under the short names that
 * com.google.android.gms.plus.b calls; it reads the format SafeParcelWriter writes.
 */
public class SafeParcelReader {

	public static class ParseException extends RuntimeException {
		public ParseException(String message, Parcel parcel) {
			super(message + " Parcel: pos=" + parcel.dataPosition() + " size=" + parcel.dataSize());
		}
	}

	/** Reads the next field header. */
	public static int b(Parcel parcel) {
		return parcel.readInt();
	}

	/** The field id of a header. */
	public static int m(int header) {
		return header & 0xFFFF;
	}

	private static int size(Parcel parcel, int header) {
		int size = header >>> 16;
		return size == SafeParcelWriter.LONG_SIZE ? parcel.readInt() : size;
	}

	/** Skips the field of this header. */
	public static void b(Parcel parcel, int header) {
		int size = size(parcel, header);
		parcel.setDataPosition(parcel.dataPosition() + size);
	}

	/** Reads the envelope header; returns where the envelope ends. */
	public static int c(Parcel parcel) {
		int header = b(parcel);
		int size = size(parcel, header);
		int start = parcel.dataPosition();
		if (m(header) != SafeParcelWriter.OBJECT_HEADER) {
			throw new ParseException("Expected object header. Got 0x" + Integer.toHexString(header), parcel);
		}
		int end = start + size;
		if (end < start || end > parcel.dataSize()) {
			throw new ParseException("Size read is invalid start=" + start + " end=" + end, parcel);
		}
		return end;
	}

	public static int f(Parcel parcel, int header) {
		int size = size(parcel, header);
		if (size != 4) {
			throw new ParseException("Expected size 4 got " + size, parcel);
		}
		return parcel.readInt();
	}

	public static String l(Parcel parcel, int header) {
		int size = size(parcel, header);
		if (size == 0) return null;
		int start = parcel.dataPosition();
		String value = parcel.readString();
		parcel.setDataPosition(start + size);
		return value;
	}

	public static String[] w(Parcel parcel, int header) {
		int size = size(parcel, header);
		if (size == 0) return null;
		int start = parcel.dataPosition();
		String[] value = parcel.createStringArray();
		parcel.setDataPosition(start + size);
		return value;
	}
}
