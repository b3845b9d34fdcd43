/*
 * Sizes a memory budget as a share of the heap limit, dividing by 100 before multiplying.
 */
package priberix.util;

public class Utils {

    /**
     * The given percentage of the heap the VM may use, in bytes: 30 gives 30% of maxMemory.
     */
    public static int getMemorySize(int percent) {
        return (int) (Runtime.getRuntime().maxMemory() / 100 * percent);
    }
}
