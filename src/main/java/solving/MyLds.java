package solving;

import java.util.HashMap;

import org.jacop.constraints.PrimitiveConstraint;
import org.jacop.core.Var;
import org.jacop.search.ExitChildListener;

/**
 * A simple version of limited discrepancy search. It counts the
 * discrepancies (right branches) taken on the current search path in one
 * counter. It works with a default limit, and has the ability to specify
 * limits for a specific variable.
 */
public class MyLds<T extends Var> implements ExitChildListener<T> {

    /** default limit for all variables */
    int defaultLimit = Integer.MAX_VALUE;

    /** per variable discrepancy limit */
    HashMap<T, Integer> limitMap = new HashMap<T, Integer>();

    /** discrepancies on the current search path */
    int discrepancies = 0;

    public void setDefault(int defaultLimit) {
        // The assert runs only with assertions enabled; otherwise a negative limit is stored as
        // given.
        assert defaultLimit >= 0;
        this.defaultLimit = defaultLimit;
    }

    public void setVariable(T var, int i) { limitMap.put(var, i); }

    /**
     * Counts the discrepancy of the right branch that follows a failed
     * left branch and checks it against the variable's limit.
     *
     * @return false if the limit for the variable is reached, true otherwise.
     */
    @Override
    public boolean leftChild(T var, int value, boolean status) {
        if (!status) {
            // A variable with no entry of its own falls back to the default limit.
            Integer limit = limitMap.get(var);
            if (limit == null)
                limit = defaultLimit;
            // The check comes before the increment, so a limit of n allows n discrepancies on one
            // path, and a limit of 0 forbids every right branch.
            if (discrepancies >= limit)
                return false;
            discrepancies++;
            return true;
        }
        // A left branch that succeeded is passed through as is and costs no discrepancy.
        return status;
    }

    public void rightChild(T var, int value, boolean status) {
        // Each call undoes one increment made in leftChild, so the count only covers the current
        // path.
        discrepancies--;
    }

    /**
     * Not supported.
     */
    @Override
    public boolean leftChild(PrimitiveConstraint choice, boolean status) {
        throw new RuntimeException("MyLds: Not implemented!");
    }

    /**
     * Not supported.
     */
    public void rightChild(PrimitiveConstraint choice, boolean status) {
        throw new RuntimeException("MyLds: Not implemented!");
    }

    /**
     * Not supported.
     */
    public void setChildrenListeners(ExitChildListener<T>[] children) {
        throw new RuntimeException("MyLds: Not implemented!");
    }

    /**
     * Not supported.
     */
    public void setChildrenListeners(ExitChildListener<T> child) {
        throw new RuntimeException("MyLds: Not implemented!");
    }

}
