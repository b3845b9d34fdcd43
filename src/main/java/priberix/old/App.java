/*
 * Prints a fixed greeting to standard output when run as the entry point.
 */
package priberix.old;

public class App {
    public static void main(String[] args) {
        System.out.println("Hello World!");
    }
}
