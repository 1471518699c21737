/*
 * Immutable value that holds a success flag, city, name, error text and a pending-confirmation
 * flag. Equality and hashing cover all five fields.
 */
package app.ixrebex.overlay;

import util.StringFormat;

public final class DiceRollResult {
   public final boolean success;
   public final String city;
   public final String name;
   public final String error;
   public final boolean confirmationPending;

   /**
    * The defaults bitmask replaces omitted arguments: bit 2 blanks city, bit 4 blanks name, bit 8
    * blanks error, and bit 16 forces confirmationPending to false. For example, defaults=12 keeps
    * city but sets name and error to empty strings.
    */
   public DiceRollResult(boolean success, String city, String name, String error, boolean confirmationPending, int defaults) {
      if ((defaults & 2) != 0) {
         city = "";
      }

      if ((defaults & 4) != 0) {
         name = "";
      }

      if ((defaults & 8) != 0) {
         error = "";
      }

      boolean pending = false;
      if ((defaults & 16) == 0) {
         pending = confirmationPending;
      }

      this.success = success;
      this.city = city;
      this.name = name;
      this.error = error;
      this.confirmationPending = pending;
   }

   @Override
   public boolean equals(Object other) {
      if (this != other) {
         if (other instanceof DiceRollResult) {
            DiceRollResult result = (DiceRollResult)other;
            // Strings are compared with equals, so city, name and error must be non-null here.
            if (this.success != result.success || !this.city.equals(result.city) || !this.name.equals(result.name) || !this.error.equals(result.error) || this.confirmationPending != result.confirmationPending) {
               return false;
            }
         } else {
            return false;
         }
      }

      return true;
   }

   @Override
   public int hashCode() {
      // Starts from success's hash times 31, then chains StringFormat.combineHash over city, name
      // and error in that order, and finally adds the pending flag's hash.
      return StringFormat.combineHash(this.error, StringFormat.combineHash(this.name, StringFormat.combineHash(this.city, Boolean.hashCode(this.success) * 31, 31), 31), 31) + Boolean.hashCode(this.confirmationPending);
   }

   @Override
   public String toString() {
      return "DiceRollResult(success=" + this.success + ", city=" + this.city + ", name=" + this.name + ", error=" + this.error + ", confirmationPending=" + this.confirmationPending + ")";
   }
}
