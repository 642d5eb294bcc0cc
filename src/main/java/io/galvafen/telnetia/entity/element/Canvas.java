/*
 * Canvas element with no fields of its own, built by parseElement for elementType "canvas".
 */
package io.galvafen.telnetia.entity.element;

public class Canvas extends Common {
    public static final String TYPE = "canvas";


    @Override
    public String toString() {
        return "Canvas{}" + super.toString();
    }
}
