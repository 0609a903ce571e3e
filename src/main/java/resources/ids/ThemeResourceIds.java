/*
 * Four int constants written as hex literals; as compile-time constants, their values are copied
 * into every class that reads them.
 */
package resources.ids;

public final class ThemeResourceIds {
    public static final int ID_7F130006 = 0x7f130006;
    public static final int ID_7F13025E = 0x7f13025e;
    public static final int ID_7F13026A = 0x7f13026a;
    public static final int ID_7F13026B = 0x7f13026b;
}
