/*
 * Stand-in for the controlP5 GUI library (see ControlP5.java): the sketch only declares fields of
 * this type and never makes one.
 */
package controlP5;

public class ListBox {
}
