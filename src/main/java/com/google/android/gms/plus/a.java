/*
 * Stores its eight constructor arguments in final fields and hands each one back through its own
 * getter, exactly as given: the arrays are returned as the same references the caller passed in,
 * with no copy and no check.
 */
package com.google.android.gms.plus;

/**
 * The values that b writes to and reads from a parcel: a version code, an account name, three
 * string arrays and three strings.
 */
public class a {
   private final int versionCode;
   private final String accountName;
   private final String[] field2Values;
   private final String[] field3Values;
   private final String[] field4Values;
   private final String field5Value;
   private final String field6Value;
   private final String field7Value;

   /**
    * Arguments come in the same order as the fields. Nothing is validated, so a null name, array
    * or string is stored and later returned as null.
    */
   public a(int versionCode, String accountName, String[] field2Values, String[] field3Values, String[] field4Values,
         String field5Value, String field6Value, String field7Value) {
      this.versionCode = versionCode;
      this.accountName = accountName;
      this.field2Values = field2Values;
      this.field3Values = field3Values;
      this.field4Values = field4Values;
      this.field5Value = field5Value;
      this.field6Value = field6Value;
      this.field7Value = field7Value;
   }

   public String getAccountName() {
      return accountName;
   }

   /**
    * The single-letter getters map to fields in order: by, bz and bA return the three arrays, and
    * bB, bC and bD return the three strings.
    */
   public int i() {
      return versionCode;
   }

   public String[] by() {
      return field2Values;
   }

   public String[] bz() {
      return field3Values;
   }

   public String[] bA() {
      return field4Values;
   }

   public String bB() {
      return field5Value;
   }

   public String bC() {
      return field6Value;
   }

   public String bD() {
      return field7Value;
   }
}
