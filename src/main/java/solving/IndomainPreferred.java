/*
 * Picks the first value to try for a variable from per-variable preference rules, each made of a
 * relation, a target value (a constant or another variable's current minimum) and a priority. The
 * add methods keep each rule list in descending priority order. indomain walks the list one
 * equal-priority group at a time and returns the first domain value that a rule allows. With an
 * IndomainMin or IndomainMax fallback, each group is first sorted by target, ascending or
 * descending; when no rule yields a value, the fallback chooses.
 */
package solving;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.jacop.core.IntVar;
import org.jacop.search.Indomain;
import org.jacop.search.IndomainMax;
import org.jacop.search.IndomainMin;

/**
 * 
 * Selects first a preferred value for the decision variable
 * from the domain. If the decision variable has no preferred values,
 * uses the provided alternate indomain instead to break ties.
 *
 */
public class IndomainPreferred implements Indomain<IntVar> {

    private final HashMap<IntVar, ArrayList<PrefVal>> prefVals;

    private final Indomain<IntVar> defIndomain;

    /**
     * 1 sorts each priority group by ascending target, -1 by descending target, and 0 leaves the
     * list as stored; it is derived only from the fallback's class.
     */
    private int setOrder;

    /**
     * Creates a search heuristic with secondary alternative.
     */
    public IndomainPreferred(Indomain<IntVar> defIndomain) {
        prefVals = new HashMap<IntVar, ArrayList<PrefVal>>();
        if (defIndomain != null && defIndomain instanceof IndomainMin)
            setOrder = 1;
        else if (defIndomain != null && defIndomain instanceof IndomainMax)
            setOrder = -1;
        else
            setOrder = 0;
        this.defIndomain = defIndomain;
    }

    public void addPrefVal(IntVar var, String rel, IntVar val) {
        addPrefVal(var, rel, val, Integer.MIN_VALUE);
    }


    /**
     * Inserts before the first entry whose priority is not greater, so the list stays in
     * descending priority and a new rule goes ahead of earlier rules of equal priority. Example:
     * adding 3@5, then 1@5, then 7@2 gives [1@5, 3@5, 7@2].
     */
    public void addPrefVal(IntVar var, String rel, IntVar val, int prio) {
        if (!prefVals.containsKey(var))
            prefVals.put(var, new ArrayList<PrefVal>());
        ArrayList<PrefVal> vals = prefVals.get(var);
        int pos = 0;
        while (pos < vals.size() && vals.get(pos).prio > prio) {
            pos++;
        }
        vals.add(pos, new PrefVal(rel, val, prio));
    }

    public void addPrefVal(IntVar var, String rel, int v) {
        addPrefVal(var, rel, v, Integer.MIN_VALUE);
    }

    public void addPrefVal(IntVar var, String rel, int v, int prio) {
        if (!prefVals.containsKey(var))
            prefVals.put(var, new ArrayList<PrefVal>());
        ArrayList<PrefVal> vals = prefVals.get(var);
        int pos = 0;
        while (pos < vals.size() && vals.get(pos).prio > prio) {
            pos++;
        }
        vals.add(pos, new PrefVal(rel, v, prio));
    }

   /**
    * Collects the run of entries from index that share its priority and returns them sorted by
    * ascending target; index must be inside the list. For [1@5, 3@5, 7@2] from index 0 it returns
    * [1, 3] and stops at 7 because its priority differs.
    */
   private ArrayList<PrefVal> asc(ArrayList<PrefVal> list, int index) {
        ArrayList<PrefVal> ret = new ArrayList<PrefVal>();
        int prio = list.get(index).prio;
        while (index < list.size() && list.get(index).prio == prio) {
            PrefVal p = list.get(index);
            int i = 0;
            while (i < ret.size() && ret.get(i).getVal() < p.getVal())
                i++;
            ret.add(i, p);
            index++;
        }
        return ret;
    }

   private ArrayList<PrefVal> dsc(ArrayList<PrefVal> list, int index) {
        ArrayList<PrefVal> ret = new ArrayList<PrefVal>();
        int prio = list.get(index).prio;
        while (index < list.size() && list.get(index).prio == prio) {
            PrefVal p = list.get(index);
            int i = 0;
            while (i < ret.size() && ret.get(i).getVal() > p.getVal())
                i++;
            ret.add(i, p);
            index++;
        }
        return ret;
    }

   /**
    * Returns null once index passes the end, which ends the loop in indomain. With setOrder 0 the
    * whole list comes back as one group, so indomain moves past it after a single pass.
    */
   private ArrayList<PrefVal> getVarGroup(IntVar var, int index) {
       ArrayList<PrefVal> vals = prefVals.get(var);
       if (vals == null || index >= vals.size())
           return null;
       if (setOrder == 0)
           return vals;
       else if (setOrder == 1)
           return asc(vals, index);
       else
           return dsc(vals, index);
   }

   /**
    * This method should return the value from the domain which is used first
    * to try to assign the value to a decision variable.
    * @param var the variable from which the value is to be selected.
    * @return the selected value from the domain.
    */
    @Override
    public int indomain(IntVar var) throws RuntimeException {
        int index = 0;
        ArrayList<PrefVal> vals = getVarGroup(var, index);
        while (vals != null) {
            Iterator<PrefVal> iter = vals.iterator();
            while (iter.hasNext()) {
                PrefVal prefVal = iter.next();
                // For a variable target this reads its current minimum on every call, so the
                // chosen value can change as search narrows that variable.
                int v = prefVal.getVal();
                if (prefVal.rel.equals("neq")) {
                    for (int i = var.domain.min(); i <= var.domain.max(); i++) {
                        if (var.domain.contains(i) && i != v) return i;
                    }
                } else if (prefVal.rel.equals("lteq")) {
                    // lteq scans down from the target and gives the largest domain value not above
                    // it; lt does the same starting one below the target.
                    for (int i = v; i >= var.domain.min(); i--) {
                        if (var.domain.contains(i) && i <= v) return i;
                    }
                } else if (prefVal.rel.equals("lt")) {
                    for (int i = v - 1; i >= var.domain.min(); i--) {
                        if (var.domain.contains(i) && i < v) return i;
                    }
                } else if (prefVal.rel.equals("gteq")) {
                    // gteq scans up from the target and gives the smallest domain value not below
                    // it; gt starts one above the target.
                    for (int i = v, m = var.domain.max(); i <= m; i++) {
                        if (var.domain.contains(i)) return i;
                    }
                } else if (prefVal.rel.equals("gt")) {
                    for (int i = v + 1, m = var.domain.max(); i <= m; i++) {
                        if (var.domain.contains(i)) return i;
                    }
                } else if (var.domain.contains(v)) {
                    System.out.println("domVal eq prefVal "+v);
                    return v;
                }
            }
            // No rule in this group matched, so skip past the group to the next priority.
            index += vals.size();
            vals = getVarGroup(var, index);
        }
        // Reached when the variable has no rules, or none of its rules found a value in the
        // current domain.
        return defIndomain.indomain(var);
    }

    private static class PrefVal {

        String rel;
        IntVar val;
        int v;
        boolean isVarVal;
        Integer prio;
        PrefVal(String rel, IntVar val, int prio) {
            this.rel = rel;
            this.val = val;
            this.prio = prio;
            isVarVal = true;
        }
        PrefVal(String rel, int v, int prio) {
            this.rel = rel;
            this.v = v;
            this.prio = prio;
            isVarVal = false;
        }
        int getVal() {
            if (isVarVal)
                return val.min();
            return v;
        }
    }
}
