/*
 * Groups three public int constants with the consecutive values 8, 9 and 10.
 */
package app.download;

public class ViewTypeConstants {
    public static final int TYPE_A = 8;
    public static final int TYPE_B = 9;
    public static final int TYPE_C = 10;
}
