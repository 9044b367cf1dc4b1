/*
 * Chooses a value heuristic per variable, with a default that starts as IndomainMin. Each indomain
 * call is delegated to that heuristic, and the variable id, the heuristic's class name and the
 * chosen value are printed. Heuristics are named by strings. The four preference-based heuristics
 * each wrap a different fallback and keep their own rule lists. Preference rules go to whichever
 * preference heuristic is assigned to the variable, or else to the default, at the time they are
 * added, so assignments should come before addPrefVal.
 */
package solving;

import java.util.HashMap;

import org.jacop.core.IntVar;
import org.jacop.search.Indomain;
import org.jacop.search.IndomainMax;
import org.jacop.search.IndomainMiddle;
import org.jacop.search.IndomainMin;
import org.jacop.search.IndomainRandom;

/**
 * This class selects, per variable or by a default, the value from the domain
 * that is to be first tried for assigning to a non-ground variable.
 *
 */
public class MyIndomainHierarchical implements Indomain<IntVar> {

    /**
     * Per-variable heuristic; variables absent from this map use indomainDef.
     */
    private final HashMap<IntVar, Indomain<IntVar>> map;

    private final IndomainMin<IntVar> indomainMin;

    private final IndomainMiddle<IntVar> indomainMiddle;

    private final IndomainMax<IntVar> indomainMax;

    private final IndomainRandom<IntVar> indomainRandom;

    /**
     * Each of these instances holds its own rules, so a rule added through one is not seen by the
     * others.
     */
    private final IndomainPreferred indomainPreferredMin;

    private final IndomainPreferred indomainPreferredMid;

    private final IndomainPreferred indomainPreferredMax;

    private final IndomainPreferred indomainPreferredRnd;

    private Indomain<IntVar> indomainDef;

    public MyIndomainHierarchical() {
        map = new HashMap<IntVar, Indomain<IntVar>>();
        indomainMin = new IndomainMin<IntVar>();
        indomainMiddle = new IndomainMiddle<IntVar>();
        indomainMax = new IndomainMax<IntVar>();
        indomainRandom = new IndomainRandom<IntVar>();
        indomainPreferredMin = new IndomainPreferred(indomainMin);
        indomainPreferredMid = new IndomainPreferred(indomainMiddle);
        indomainPreferredMax = new IndomainPreferred(indomainMax);
        indomainPreferredRnd = new IndomainPreferred(indomainRandom);
        indomainDef = indomainMin;
    }

    public void addPrefVal(IntVar var, String rel, IntVar val) {
        addPrefVal(var, rel, val, Integer.MIN_VALUE);
    }

    /**
     * Routes the rule to the variable's own preference heuristic, or else to the default if that
     * is preference-based; if neither is, the rule is dropped. Reassigning the variable later
     * leaves the rule in the old instance.
     */
    public void addPrefVal(IntVar var, String rel, IntVar val, int prio) {
        Indomain<IntVar> sel = map.get(var);
        if (sel != null && sel instanceof IndomainPreferred)
            ((IndomainPreferred) sel).addPrefVal(var, rel, val, prio);
        else if (indomainDef instanceof IndomainPreferred)
            ((IndomainPreferred) indomainDef).addPrefVal(var, rel, val, prio);
    }

    public void addPrefVal(IntVar var, String rel, int val) {
        addPrefVal(var, rel, val, Integer.MIN_VALUE);
    }

    public void addPrefVal(IntVar var, String rel, int val, int prio) {
        Indomain<IntVar> sel = map.get(var);
        if (sel != null && sel instanceof IndomainPreferred)
            ((IndomainPreferred) sel).addPrefVal(var, rel, val, prio);
        else if (indomainDef instanceof IndomainPreferred)
            ((IndomainPreferred) indomainDef).addPrefVal(var, rel, val, prio);
    }

    /**
     * Unrecognised names leave the current default unchanged; indomainPreferred alone selects the
     * instance with the IndomainMin fallback.
     */
    public void addDefault(String h) {
        if (h.equals("indomainMin"))
            indomainDef = indomainMin;
        else if (h.equals("indomainMiddle"))
            indomainDef = indomainMiddle;
        else if (h.equals("indomainMax"))
            indomainDef = indomainMax;
        else if (h.equals("indomainRandom"))
            indomainDef = indomainRandom;
        else if (h.equals("indomainPreferred"))
            indomainDef = indomainPreferredMin;
    }

    /**
     * Only acts when p is indomainPreferred; h picks the fallback, and any unlisted h, including
     * indomainMin, gets the IndomainMin one.
     */
    public void addDefault(String p, String h) {
        if (p.equals("indomainPreferred")) {
            if (h.equals("indomainMiddle"))
                indomainDef = indomainPreferredMid;
            else if (h.equals("indomainMax"))
                indomainDef = indomainPreferredMax;
            else if (h.equals("indomainRandom"))
                indomainDef = indomainPreferredRnd;
            else
                indomainDef = indomainPreferredMin;
        }
    }

    /**
     * Accepts the same names as addDefault; an unknown name leaves any earlier choice for v in
     * place.
     */
    public void addVariable(IntVar v, String h) {
        if (h.equals("indomainMin"))
            map.put(v, indomainMin);
        else if (h.equals("indomainMiddle"))
            map.put(v, indomainMiddle);
        else if (h.equals("indomainMax"))
            map.put(v, indomainMax);
        else if (h.equals("indomainRandom"))
            map.put(v, indomainRandom);
        else if (h.equals("indomainPreferred"))
            map.put(v, indomainPreferredMin);
    }

    /**
     * Same selection as the two-argument addDefault, stored for v only.
     */
    public void addVariable(IntVar v, String p, String h) {
        if (p.equals("indomainPreferred")) {
            if (h.equals("indomainMiddle"))
                map.put(v, indomainPreferredMid);
            else if (h.equals("indomainMax"))
                map.put(v, indomainPreferredMax);
            else if (h.equals("indomainRandom"))
                map.put(v, indomainPreferredRnd);
            else
                map.put(v, indomainPreferredMin);
        }
    }

    /**
     * It selects domain value for variable v.
     *
     * @param v the variable from which the value is to be selected.
     * @return the selected value for the variable.
     *
     */
    @Override
    public int indomain(IntVar v) throws RuntimeException {
        int val;
        // A per-variable choice takes precedence over the default.
        Indomain<IntVar> sel = map.get(v);
        if (sel != null) {
            System.out.println(v.id+":"+sel.getClass().getName());
            val = sel.indomain(v);
        } else {
            System.out.println(v.id+":"+indomainDef.getClass().getName());
            val = indomainDef.indomain(v);
        }
        System.out.println("value:"+val);
        return val;
    }

}
