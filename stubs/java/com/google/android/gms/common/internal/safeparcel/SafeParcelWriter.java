package com.google.android.gms.common.internal.safeparcel;

import android.os.Parcel;

/**
 * Stand-in for Google Play services' SafeParcel writer (stubs/), under the short names that
 * com.google.android.gms.plus.b calls. Each field is a header int (field id in the low 16 bits,
 * length in the high 16 bits, or 0xFFFF there and the length in the next int) followed by its
 * data; the envelope is a field of id OBJECT_HEADER whose length covers every field in it.
 */
public class SafeParcelWriter {

	static final int OBJECT_HEADER = 20293;
	static final int LONG_SIZE = 0xFFFF;

	private static int beginField(Parcel parcel, int id) {
		parcel.writeInt(LONG_SIZE << 16 | id);
		parcel.writeInt(0);
		return parcel.dataPosition();
	}

	/** Opens the envelope; returns the start that C takes. */
	public static int d(Parcel parcel) {
		return beginField(parcel, OBJECT_HEADER);
	}

	/** Closes a field or the envelope opened at start: its length covers all written since. */
	public static void C(Parcel parcel, int start) {
		int end = parcel.dataPosition();
		parcel.setDataPosition(start - 4);
		parcel.writeInt(end - start);
		parcel.setDataPosition(end);
	}

	public static void a(Parcel parcel, int id, String value, boolean writeNull) {
		if (value == null) {
			if (writeNull) parcel.writeInt(id);
			return;
		}
		int start = beginField(parcel, id);
		parcel.writeString(value);
		C(parcel, start);
	}

	public static void a(Parcel parcel, int id, String[] value, boolean writeNull) {
		if (value == null) {
			if (writeNull) parcel.writeInt(id);
			return;
		}
		int start = beginField(parcel, id);
		parcel.writeStringArray(value);
		C(parcel, start);
	}

	public static void c(Parcel parcel, int id, int value) {
		parcel.writeInt(4 << 16 | id);
		parcel.writeInt(value);
	}
}
