/*
 * Serializes and rebuilds instances of a through a Parcel in the tagged-field layout of
 * SafeParcelWriter and SafeParcelReader. The static writer and the reader u use the same field
 * ids: 1, 5, 6 and 7 carry single strings, 2 to 4 carry string arrays, and 1000 carries the int
 * that u passes as the first constructor argument. createFromParcel and newArray are the
 * Parcelable.Creator entry points and delegate to u and U.
 */
package com.google.android.gms.plus;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class b implements Parcelable.Creator {
   /**
    * headerStart from the first writer call is passed to the closing call, so every field write
    * must sit between them.
    */
   static void a(a value, Parcel parcel, int flags) {
      int headerStart = SafeParcelWriter.d(parcel);
      SafeParcelWriter.a(parcel, 1, value.getAccountName(), false);
      SafeParcelWriter.c(parcel, 1000, value.i());
      SafeParcelWriter.a(parcel, 2, value.by(), false);
      SafeParcelWriter.a(parcel, 3, value.bz(), false);
      SafeParcelWriter.a(parcel, 4, value.bA(), false);
      SafeParcelWriter.a(parcel, 5, value.bB(), false);
      SafeParcelWriter.a(parcel, 6, value.bC(), false);
      SafeParcelWriter.a(parcel, 7, value.bD(), false);
      SafeParcelWriter.C(parcel, headerStart);
   }
   
   public a[] U(int size) {
      return new a[size];
   }
   
   /**
    * Fields may arrive in any order, so each is held in a local until the loop ends; ids not
    * listed go to the default branch, and fields that never appear stay null or 0.
    */
   public a u(Parcel parcel) {
      int versionCode = 0;
      String accountName = null;
      String[] field2Values = null;
      String[] field3Values = null;
      String[] field4Values = null;
      String field5Value = null;
      String field6Value = null;
      String field7Value = null;
      int end = SafeParcelReader.c(parcel);
      while (parcel.dataPosition() < end) {
          int header = SafeParcelReader.b(parcel);
          switch (SafeParcelReader.m(header)) {
              case 1:
                  accountName = SafeParcelReader.l(parcel, header);
                  break;
              case 2:
                  field2Values = SafeParcelReader.w(parcel, header);
                  break;
              case 3:
                  field3Values = SafeParcelReader.w(parcel, header);
                  break;
              case 4:
                  field4Values = SafeParcelReader.w(parcel, header);
                  break;
              case 5:
                  field5Value = SafeParcelReader.l(parcel, header);
                  break;
              case 6:
                  field6Value = SafeParcelReader.l(parcel, header);
                  break;
              case 7:
                  field7Value = SafeParcelReader.l(parcel, header);
                  break;
              case 1000:
                  versionCode = SafeParcelReader.f(parcel, header);
                  break;
              default:
                  SafeParcelReader.b(parcel, header);
                  break;
          }
      }
      // Ending past end means the last field ran beyond the block, so parsing fails instead of
      // returning a partial object.
      if (parcel.dataPosition() != end) {
          throw new SafeParcelReader.ParseException("Overread allowed size end=" + end, parcel);
      } else {
          return new a(versionCode, accountName, field2Values, field3Values, field4Values, field5Value, field6Value, field7Value);
      }
  }
   
   @Override
   public Object createFromParcel(Parcel parcel) {
      return this.u(parcel);
   }
   
   @Override
   public Object[] newArray(int size) {
      return this.U(size);
   }
}
