package COM.RalbeTo.tools;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * <code>RouterEnumeration</code> is a simple enumeration over an array
 * with a count.
 *
 * @see         Enumeration
 */
public class RouterEnumeration implements Enumeration {
    protected Object[] array;
    /**
     * length caps how far index may go, and index never goes back, so an enumeration is used only
     * once.
     */
    protected int index = 0, length;

    /**
     * Create an enumeration.
     *
     * @param array the array to enumerate.
     */
    RouterEnumeration(Object[] array) {
	// A null array throws NullPointerException here.
	this(array, array.length);
    } // RouterEnumeration

    /**
     * Create an enumeration.
     *
     * @param array the array to enumerate.
     * @param length the number of elements to use.
     */
    RouterEnumeration(Object[] array, int length) {
	// length is not checked. The caller must keep it within 0..array.length.
	this.array = array;
	this.length = length;
    } // RouterEnumeration

    /**
     * Are there more elements?
     */
    public boolean hasMoreElements() {
        return index < length;
    } // hasMoreElements

    /**
     * Get the next element.
     */
    public Object nextElement() {
        // Once exhausted, every further call throws NoSuchElementException.
        if (index < length)
            return array[index++];
	throw new NoSuchElementException();
    } // nextElement
} // RouterEnumeration
