/*
 * Declares a class with no fields or methods.
 */
package py.com.linco.abitapp.helpers;

public class PdfOpenHelper {
}
