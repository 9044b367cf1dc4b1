/*
 * Indexes variables in a tree of maps keyed first by argument count, then by predicate name, then
 * by each argument's text in turn, with the IntVar stored under the last argument.
 * getVariableVector matches a pattern of the same shape, in which any argument may be a wildcard,
 * by walking that tree, and caches each result under the pattern's text. Because the cache is
 * never cleared, all variables should be added before any lookup.
 */
package solving;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.antlr.v4.runtime.misc.NotNull;
import org.jacop.core.IntVar;

import parsing.HcaspParser;

/**
 * A utility class to store variables by name and arguments
 * and to look up vectors of them.
 *
 */
public class VarVectors {

    /** map[arity][name][args...] = variable */
    private TreeMap<Integer, TreeMap> map;

    /**
     * Maps pattern text to the matched variables; an empty list is cached too and is still
     * returned as null.
     */
    private HashMap<String, ArrayList> cache;

    public VarVectors() {
        map = new TreeMap<Integer, TreeMap>();
        cache = new HashMap<String, ArrayList>();
    }

    /**
     * Needs at least one argument, since the last one is read at index args.size()-1. Registering
     * the same name and arguments again replaces the earlier variable.
     */
    public void addVariable(@NotNull HcaspParser.VarsetContext ctx, IntVar v) {
        List<HcaspParser.ArgContext> args = ctx.arg();
        TreeMap<String, TreeMap> arity = map.get(args.size());
        if (arity == null) {
            arity = new TreeMap<String, TreeMap>();
            map.put(args.size(), arity);
        }
        TreeMap name = arity.get(ctx.CONST().getText());
        if (name == null) {
            // arguments are kept in natural order
            name = new TreeMap<String, TreeMap>(new NaturalOrderComparator());
            arity.put(ctx.CONST().getText(), name);
        }
        TreeMap naming = name;
        // Every argument except the last selects or creates a nested map one level deeper.
        for (int i = 0; i < args.size()-1; i++) {
            String argstr = args.get(i).getText();
            Object arg = naming.get(argstr);
            if (arg == null) {
                // arguments are kept in natural order
                arg = new TreeMap<String, TreeMap>(new NaturalOrderComparator());
                naming.put(argstr, arg);
            }
            naming = (TreeMap) arg;
        }
        naming.put(args.get(args.size()-1).getText(), v);
    }

    public IntVar[] getVariableVector(@NotNull HcaspParser.VarsetContext ctx) {
        ArrayList<IntVar> ret = cache.get(ctx.getText());
        if (ret != null) {
            if (ret.isEmpty()) {
                System.out.println("cache empty:"+ctx.getText());
                return null;
            }
            return ret.toArray(new IntVar[ret.size()]);
        }
        List<HcaspParser.ArgContext> args = ctx.arg();
        TreeMap naming;
        TreeMap arity = map.get(args.size());
        if (arity == null) return null;
        naming = (TreeMap) arity.get(ctx.CONST().getText());
        if (naming == null) return null;
        ret = mapWalker(naming, args);
        cache.put(ctx.getText(), ret);
        // No match gives null rather than an empty array.
        if (ret.isEmpty()) return null;
        return ret.toArray(new IntVar[ret.size()]);
    }

    /**
     * Consumes one argument per level: a plain argument follows only its own key, while a wildcard
     * follows every key in map order and joins the results. Example: with x(1,a), x(1,b) and
     * x(2,a) stored, a pattern with first argument 1 and a wildcard second yields [x(1,a),
     * x(1,b)].
     */
    private ArrayList<IntVar> mapWalker(TreeMap m, List<HcaspParser.ArgContext> args) {
        ArrayList<IntVar> ret = new ArrayList<IntVar>();
        // A plain argument with no matching key leads here with null, which gives an empty result.
        if (m == null) {
            System.out.println("map walker: m==null");
            return ret;
        }
        if (args.size() > 1) {
            List<HcaspParser.ArgContext> sub = new ArrayList<HcaspParser.ArgContext>();
            for (int i = 1; i < args.size(); i++)
                sub.add(args.get(i));
            if (args.get(0).all() == null) {
                // recurse into map[args[0]]
                ret = mapWalker((TreeMap) m.get(args.get(0).getText()), sub);
            } else {
                // all recurse into map values
                for (Iterator iter = m.values().iterator(); iter.hasNext(); )
                    ret.addAll(mapWalker((TreeMap) iter.next(), sub));
            }
        } else {
            if (args.get(0).all() == null) {
                // select var index and return vector with one element var or empty vector
                Object obj = m.get(args.get(0).getText());
                if (obj != null) ret.add((IntVar) obj);
            } else {
                // get vector of all vars and return
                for (Iterator iter = m.values().iterator(); iter.hasNext(); )
                    ret.add((IntVar) iter.next());
            }
        }
        return ret;
    }
}
