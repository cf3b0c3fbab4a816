/*
 * Declares an adapter class with no members or behaviour.
 */
package com.net.sordy.adapter;

public class TejiaAdapter {
}
