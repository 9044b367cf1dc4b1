package solving;

import java.util.HashMap;

import org.jacop.constraints.PrimitiveConstraint;
import org.jacop.core.Var;
import org.jacop.search.ExitChildListener;

/**
 * A simple version of a limit counter for the search. It limits the search
 * on individual variable levels, counting failed left branches per variable.
 * It works with a default limit, and has the ability to specify limits for
 * a specific variable.
 */
public class MyLimited<T extends Var> implements ExitChildListener<T> {

    boolean timeOut = false;

    /** default limit for all variables */
    int defaultLimit = Integer.MAX_VALUE;

    /** per variable search limit */
    HashMap<T, Integer> limitMap = new HashMap<T, Integer>();

    /** per variable search count */
    HashMap<T, Integer> countMap = new HashMap<T, Integer>();

    public void setDefault(int defaultLimit) {
        assert defaultLimit >= 0;
        this.defaultLimit = defaultLimit;
    }

    /**
     * Overrides the default limit for this variable only.
     */
    public void setVariable(T var, int i) { limitMap.put(var, i); }

    /**
     * Counts a failed left branch for the variable and checks it against
     * the variable's limit.
     *
     * @return false if the limit for the variable is reached, true otherwise.
     */
    @Override
    public boolean leftChild(T var, int value, boolean status) {
        // Only failed left branches are counted; successful ones pass through unchanged.
        if (!status) {
            // increment search count
            Integer count = countMap.get(var);
            if (count == null)
                count = 0;
            count = count + 1;
            countMap.put(var, count);
            // check for a time out
            Integer limit = limitMap.get(var);
            if (limit == null)
                limit = defaultLimit;
            // Once the count reaches the limit, the increment is undone and false is returned, so
            // every further failure also returns false. Example: with limit 3, the first two
            // failures return true and the third returns false, leaving the count at 2.
            if (count >= limit) {
                count = count - 1;
                countMap.put(var, count);
                return false;
            }
            return true;
        }
        return status;
    }

    /**
     * Each right branch takes back one counted failure. It needs an existing count for var,
     * because unboxing a missing one throws.
     */
    public void rightChild(T var, int value, boolean status) {
        Integer count = countMap.get(var);
        count = count - 1;
        countMap.put(var, count);
    }

    /**
     * Not supported.
     */
    @Override
    public boolean leftChild(PrimitiveConstraint choice, boolean status) {
        throw new RuntimeException("MyLimited: Not implemented!");
    }


    /**
     * Not supported.
     */
    public void rightChild(PrimitiveConstraint choice, boolean status) {
        throw new RuntimeException("MyLimited: Not implemented!");
    }


    /**
     * Not supported.
     */
    public void setChildrenListeners(ExitChildListener<T>[] children) {
        throw new RuntimeException("MyLimited: Not implemented!");
    }

    /**
     * Not supported.
     */
    public void setChildrenListeners(ExitChildListener<T> child) {
        throw new RuntimeException("MyLimited: Not implemented!");

    }

}
