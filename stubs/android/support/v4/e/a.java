/*
 * Stand-in for the Android support library's array map (android.support.v4.util.ArrayMap, shipped
 * under its shrunk name), which no registry serves here: a map handing on to java.util.HashMap.
 */
package android.support.v4.e;

public class a<K, V> extends java.util.HashMap<K, V> {
}
