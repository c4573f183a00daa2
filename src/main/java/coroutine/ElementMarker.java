/*
 * Element subtype whose only added member is the constant DEFAULT_VALUE, 0.
 */
package coroutine;

public interface ElementMarker extends Element {
    int DEFAULT_VALUE = 0;
}
