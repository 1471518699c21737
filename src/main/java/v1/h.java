/*
 * Holds one shared numeric-text pattern: optional padding, sign, NaN, Infinity, decimal or
 * hexadecimal forms, and an optional float or double suffix.
 */
package v1;

/** kotlin.text.ScreenFloatValueRegEx.value: text java's Double.parseDouble accepts, and no other. */
public final class h {
   public static final f_2 a = new f_2("[\\x00-\\x20]*[+-]?(NaN|Infinity|((((\\p{Digit}+)(\\.)?((\\p{Digit}+)?)([eE][+-]?(\\p{Digit}+))?)|(\\.((\\p{Digit}+))([eE][+-]?(\\p{Digit}+))?)|(((0[xX](\\p{XDigit}+)(\\.)?)|(0[xX](\\p{XDigit}+)?(\\.)(\\p{XDigit}+)))[pP][+-]?(\\p{Digit}+)))[fFdD]?))[\\x00-\\x20]*");
}
