/*
 * Tests for the parcel format that b.a writes and read() parses through b.createFromParcel. One
 * test checks that every value of an a survives a round trip, with null and empty arrays kept
 * apart; the others build parcels by hand with SafeParcelWriter to check that an unknown field id
 * is skipped, that an absent int field reads as 0, and that a field running past the envelope's
 * declared length fails with ParseException.
 */
package com.google.android.gms.plus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlusParcelTest {

	static a read(Parcel parcel) {
		// Writing leaves the position at the end, so parsing must start again from 0.
		parcel.setDataPosition(0);
		return (a) new b().createFromParcel(parcel);
	}

	@Test
	public void roundTripKeepsValuesAndNulls() {
		Parcel parcel = Parcel.obtain();
		// Two nulls and an empty array are among the values: nulls must come back null and the
		// empty array empty, not the other way round.
		b.a(new a(3, "ana@loja.example", new String[] {"x", "y"}, null, new String[0], "five", null, "seven"), parcel, 0);
		a back = read(parcel);
		assertEquals(3, back.i());
		assertEquals("ana@loja.example", back.getAccountName());
		assertArrayEquals(new String[] {"x", "y"}, back.by());
		assertNull(back.bz());
		assertEquals(0, back.bA().length);
		assertEquals("five", back.bB());
		assertNull(back.bC());
		assertEquals("seven", back.bD());
		assertEquals(4, ((Object[]) new b().newArray(4)).length);
		assertTrue(new b().newArray(1) instanceof a[]);
	}

	@Test
	public void unknownFieldIsSkippedAndMissingVersionIsZero() {
		Parcel parcel = Parcel.obtain();
		// Field 42 is one nothing reads, and no int field is written, so the version falls back to
		// 0.
		int start = SafeParcelWriter.d(parcel);
		SafeParcelWriter.a(parcel, 42, "extra", false);
		SafeParcelWriter.a(parcel, 1, "bia", false);
		SafeParcelWriter.C(parcel, start);
		a back = read(parcel);
		assertEquals("bia", back.getAccountName());
		assertEquals(0, back.i());
	}

	@Test
	public void fieldRunningPastTheEnvelopeIsRefused() {
		Parcel parcel = Parcel.obtain();
		int start = SafeParcelWriter.d(parcel);
		// The envelope holds only this int field: a 4-byte header and a 4-byte value, so C writes
		// 8 as its length; the string after C lies outside it.
		SafeParcelWriter.c(parcel, 1000, 7);
		SafeParcelWriter.C(parcel, start);
		SafeParcelWriter.a(parcel, 1, "outside", false);
		// start - 4 is the envelope's length slot; writing 6 there over 8 makes the int field's
		// value end 2 bytes past the envelope.
		parcel.setDataPosition(start - 4);
		parcel.writeInt(6);
		try {
			read(parcel);
			fail();
		} catch (SafeParcelReader.ParseException e) {
			assertTrue(e.getMessage().startsWith("Overread allowed size end="));
		}
	}
}
